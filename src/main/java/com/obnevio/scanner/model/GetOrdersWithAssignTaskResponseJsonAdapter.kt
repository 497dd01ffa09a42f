/*
 * Converts GetOrdersWithAssignTaskResponse to and from a JSON object with one key, data. The
 * adapter for GetOrdersWithAssignTaskData parses that value, so decoding a response recurses into
 * the gift list adapter. Unknown keys are skipped, and a null or missing data value throws, so a
 * successful read always yields non-null data.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetOrdersWithAssignTaskResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetOrdersWithAssignTaskResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val getOrdersWithAssignTaskDataAdapter: JsonAdapter<GetOrdersWithAssignTaskData> = moshi.adapter(GetOrdersWithAssignTaskData::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): GetOrdersWithAssignTaskResponse? {
        var data: GetOrdersWithAssignTaskData? = null   
    	reader.beginObject()   
        while (reader.hasNext()) {   
        	when (reader.selectName(options)) {   
                0 -> {   
                    // The error names data_ as the property but data as the JSON key, and a later
                    // duplicate key overwrites the first.
                    data = getOrdersWithAssignTaskDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                }
                -1 -> {   
                    // Unknown name, skip it.   
                    reader.skipName()   
                    reader.skipValue()   
                }
            }   
      
        }   
        // endObject must follow the loop so that the reader is positioned past this object for any
        // enclosing adapter.
        reader.endObject()   
        return GetOrdersWithAssignTaskResponse(   
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )   
    }
    
    override fun toJson(writer: JsonWriter, value: GetOrdersWithAssignTaskResponse?) {
    	if (value == null) {   
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")   
        }   
        writer.beginObject()   
        writer.name("data")   
        getOrdersWithAssignTaskDataAdapter.toJson(writer, value.data)   
        writer.endObject()   
    }
    
    override fun toString(): String = buildString(53) {   
        append("GeneratedJsonAdapter(").append("GetOrdersWithAssignTaskResponse").append(')')   
    }

}
