package app.collections;

/**
 * Holds no members.
 */
public abstract class AbstractSizeBase extends app.update.HttpUtils {

}
