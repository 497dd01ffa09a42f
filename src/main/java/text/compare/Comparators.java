/*
 * Static holder that exposes one shared DefaultStringComparator instance.
 */
package text.compare;

public final class Comparators
{
    private static StringComparator comparator = new DefaultStringComparator();

    public static StringComparator getComparator()
    {
        return comparator;
    }
}
