package text.compare;

/**
 * Plain String ordering: compareTo by UTF-16 code units, compareIgnoreCase as
 * String.compareToIgnoreCase.
 */
final class DefaultStringComparator implements StringComparator
{
    @Override
    public int compareTo(String textA, String textB)
    {
        return textA.compareTo(textB);
    }

    @Override
    public int compareIgnoreCase(String textA, String textB)
    {
        return textA.compareToIgnoreCase(textB);
    }
}
