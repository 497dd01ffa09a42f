/*
 * Chains comparisons so the first unequal step decides the result. DEFAULT means "equal so far":
 * each compare method on it returns LESS, GREATER or DEFAULT again. LESS and GREATER are
 * ConstantResult instances that ignore every later comparison. Example:
 * getDefault().compareInts(2, 2).compareBooleans(true, false) gives DEFAULT, then LESS, so
 * getValue() returns -1.
 */
package com.evernote.util;

import java.util.Comparator;

public abstract class CompareResult {

    protected static final CompareResult DEFAULT = new CompareResult() {
        private CompareResult fromSign(int sign) {
            if (sign < 0) return LESS;
            else if (sign > 0) return GREATER;
            else return DEFAULT;
        }

        @Override
        public CompareResult compareInts(int i1, int i2) {
            // Uses relational comparisons rather than subtraction, so Integer.MIN_VALUE against 1
            // still yields LESS instead of overflowing.
            return fromSign(i1 < i2 ? -1 : i1 == i2 ? 0 : 1);
        }

        @Override
        public <T> CompareResult compareWith(T t1, T t2, Comparator<T> comparator) {
            return fromSign(comparator.compare(t1, t2));
        }

        @Override
        public CompareResult compareBooleans(boolean boolean1, boolean boolean2) {
            // Orders true before false: (true, false) gives LESS.
            return fromSign(boolean1 == boolean2 ? 0 : (boolean1 ? -1 : 1));
        }

        @Override
        public int getValue() {
            return 0;
        }
    };

    protected static final CompareResult LESS = new ConstantResult(-1);
    protected static final CompareResult GREATER = new ConstantResult(1);

    public static CompareResult getDefault() {
        return DEFAULT;
    }

    public abstract CompareResult compareInts(int i1, int i2);

    public abstract <T> CompareResult compareWith(T t1, T t2, Comparator<T> comparator);

    public abstract CompareResult compareBooleans(boolean boolean1, boolean boolean2);

    public abstract int getValue();

    /**
     * Once a chain is decided it stays decided, because every compare method returns this same
     * instance.
     */
    private final static class ConstantResult extends CompareResult {
        private final int value;

        protected ConstantResult(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public CompareResult compareInts(int i1, int i2) {
            return this;
        }

        @Override
        public <T> CompareResult compareWith(T t1, T t2, Comparator<T> comparator) {
            return this;
        }

        @Override
        public CompareResult compareBooleans(boolean boolean1, boolean boolean2) {
            return this;
        }
    }
}
