package com.evernote.thrift;

/**
 * Implemented by the field enums of generated structs.
 */
public interface TFieldIdEnum {

    /**
     * The field id used on the wire.
     */
    short getThriftFieldId();

    /**
     * The field name as declared in the interface definition.
     */
    String getFieldName();
}
