package com.evernote.thrift;

/**
 * A struct that, besides reading and writing itself, gives access to its fields through a field
 * enum.
 *
 * @param <T> the implementing struct type
 * @param <F> the struct's field enum
 */
public interface TFieldBase<T, F extends TFieldIdEnum> extends TBase<T> {

    /**
     * Returns the field with the given wire id, or null if there is none.
     */
    F fieldForId(int fieldId);

    /**
     * Whether the field has been assigned a value.
     */
    boolean isSet(F field);

    /**
     * Returns the field's value, boxed for primitives.
     */
    Object getFieldValue(F field);

    /**
     * Sets the field's value. A null value unsets it.
     */
    void setFieldValue(F field, Object value);

    /**
     * Returns a copy that shares no mutable state with this struct.
     */
    T deepCopy();

    /**
     * Unsets every field and restores the defaults.
     */
    void clear();
}
