/*
 * fail always throws a RuntimeException with the message boom.
 */
package app.guard;

public class Guard {

    public static void fail() {
        throw new RuntimeException("boom");
    }
}
