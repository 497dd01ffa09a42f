/*
 * Supplies week-day labels from a fixed array of seven entries.
 */
package calendar;

public class ArrayDayLabels implements DayLabels {

    private final CharSequence[] labels;

    public ArrayDayLabels(CharSequence[] labels) {
        if (labels == null) throw new IllegalArgumentException("Cannot be null");
        if (labels.length != 7) throw new IllegalArgumentException("Array must contain exactly 7 elements");
        this.labels = labels;
    }

    @Override
    public CharSequence getLabel(int weekDay) {
        // Week day 1 reads labels[0] and 7 reads labels[6]; any value outside 1 to 7 throws an
        // index error.
        return labels[weekDay - 1];
    }
}
