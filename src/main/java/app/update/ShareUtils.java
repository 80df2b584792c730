/*
 * Declares an abstract class in this package with no members.
 */
package app.update;

public abstract class ShareUtils {
}
