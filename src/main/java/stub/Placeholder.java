/*
 * Empty final class with no members, visible only inside its package.
 */
package stub;

final class Placeholder {
}
