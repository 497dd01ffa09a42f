/*
 * Contract for comparing two strings, with a case-sensitive and an ignore-case variant.
 */
package text.compare;

public interface StringComparator
{
    int compareTo(String textA, String textB);
    int compareIgnoreCase(String textA, String textB);
}
