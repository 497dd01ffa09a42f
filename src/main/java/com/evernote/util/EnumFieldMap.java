/*
 * Base for objects that keep one value per enum constant, where each constant names through type()
 * the class its values must have. Values live in an EnumMap, while a long bit mask separately
 * records which fields are marked as set. The two are updated independently, so a stored value
 * need not have its bit on. The protected getters and setters check types on the way in, and the
 * setters return getSelf() so calls can be chained.
 */
package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public abstract class EnumFieldMap<FieldT extends Enum<FieldT> & EnumFieldMap.FieldType, SelfT extends EnumFieldMap<FieldT, SelfT>> {

    public interface FieldType {
        Class<?> type();
    }

    private final Map<FieldT, Object> valueMap;
    // One bit per field, indexed by the field's ordinal
    private long presentFlags;

    protected EnumFieldMap(Class<FieldT> fieldType) {
        this.valueMap = new EnumMap<>(fieldType);
    }

    /**
     * Null always passes. Otherwise the value must be an instance of the field's type(), so
     * passing a String for a field whose type() is Integer.class throws IllegalArgumentException.
     */
    private <T> T checkValueType(FieldT field, T value) {
        if(value == null) return null;
        FieldType ft = field;
        if (!ft.type().isInstance(value)) {
            throw new IllegalArgumentException("expected a " + ft.type()
                    + " for field " + field + " but got a " + value.getClass());
        }
        return value;
    }

    /**
     * A stored non-null value wins. Otherwise the default is type-checked and returned, so
     * getIntOr on a field whose type() is not Integer.class throws even when nothing is stored.
     */
    private <T> T getOrCheckValue(FieldT field, T value) {
        Object val = valueMap.get(field);
        if (val == null) {
            val = checkValueType(field, value);
        }
        return (T) val;
    }

    /**
     * One bit per ordinal in a long, so the mask covers enums of at most 64 constants.
     */
    private long bitOf(FieldT field) {
        return 1L << field.ordinal();
    }

    protected final boolean getBoolean(FieldT field) {
        return getBooleanOr(field, false);
    }

    protected final boolean getBooleanOr(FieldT field, boolean defVal) {
        Boolean val = (Boolean) getOrCheckValue(field, defVal);
        return val;
    }

    protected final int getInt(FieldT field) {
        return getIntOr(field, 0);
    }

    protected final int getIntOr(FieldT field, int defVal) {
        Integer val = (Integer) getOrCheckValue(field, defVal);
        return val;
    }

    protected final long getLong(FieldT field) {
        return getLongOr(field, 0);
    }

    protected final long getLongOr(FieldT field, long defVal) {
        Long val = (Long) getOrCheckValue(field, defVal);
        return val;
    }

    protected final <T> T getObject(FieldT field) {
        return (T) getObjectOr(field, null);
    }

    protected final <T> T getObjectOr(FieldT field, T defVal) {
        return getOrCheckValue(field, defVal);
    }

    public final boolean hasAnyField() {
        return presentFlags != 0;
    }

    protected final boolean isFieldSet(FieldT field) {
        return (presentFlags & bitOf(field)) == bitOf(field);
    }

    /**
     * Keys ever put in the map, including those stored with null, independent of the set bits.
     */
    public final Set<FieldT> getFields() {
        return valueMap.keySet();
    }

    /**
     * Only the bit mask is reset; stored values stay, and the getters still return them.
     */
    public final void clearAll() {
        presentFlags = 0;
    }

    /**
     * Stores a type-checked value and clears the field's set bit.
     */
    protected SelfT setValue(FieldT field, Object value) {
        Object item = checkValueType(field, value);
        valueMap.put(field, item);
        markFieldUnset(field);
        return getSelf();
    }

    protected final void markFieldSet(FieldT field) {
        presentFlags |=  bitOf(field);
    }

    protected final void markFieldUnset(FieldT field) {
        presentFlags &=  ~bitOf(field);
    }

    /**
     * Writes the value and sets the bit only when the value differs both by reference and by
     * equals. An equal value leaves the map and the bit untouched.
     */
    protected final SelfT setValueIfChanged(FieldT field, Object value) {
        Object oldVal = valueMap.get(field);
        if (oldVal != value && (oldVal == null || value == null || !oldVal.equals(value))) {
            valueMap.put(field, checkValueType(field, value));
            markFieldSet(field);
        }
        return getSelf();
    }

    protected abstract SelfT getSelf();

    @Override
    public String toString() {
        return "MapBasedObject{"
                + "mValues=" + valueMap
                + "}";
    }


}
