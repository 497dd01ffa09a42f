package model;

import annotation.Column;

public class TypedModel {

    /**
     * The annotation gives "type" as the column name for this field.
     */
    @Column("type")
    public int typeCode;

}
