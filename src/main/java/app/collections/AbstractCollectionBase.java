package app.collections;

/**
 * Holds no members.
 */
public abstract class AbstractCollectionBase extends app.update.HttpUtils {

}
