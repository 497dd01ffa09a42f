/*
 * Gson model holding the numeric "type" field of serialized JSON.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class TypedModel {

    @SerializedName("type")
    public int typeCode;

}
