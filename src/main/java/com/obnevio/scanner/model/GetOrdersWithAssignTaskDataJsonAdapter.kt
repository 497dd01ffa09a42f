/*
 * Reads and writes GetOrdersWithAssignTaskData as a JSON object whose one known key, gift, holds
 * an array of OrdersWithAssignGift. Each element is handled by the list adapter obtained from
 * Moshi. Reading loops over the object's keys, keeps the last gift value seen and skips unknown
 * keys. It fails if gift was null or absent.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetOrdersWithAssignTaskDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetOrdersWithAssignTaskData>() {

    /**
     * selectName returns index 0 for gift and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gift")

    private val listOfOrdersWithAssignGiftAdapter: JsonAdapter<List<OrdersWithAssignGift>> = moshi.adapter(Types.newParameterizedType(List::class.java, OrdersWithAssignGift::class.java), emptySet(), "gift")

    override fun fromJson(reader: JsonReader): GetOrdersWithAssignTaskData? {
        var gift: List<OrdersWithAssignGift>? = null   
    	reader.beginObject()   
        while (reader.hasNext()) {   
        	when (reader.selectName(options)) {   
                0 -> {   
                    // A duplicate gift key replaces the earlier list, and an explicit null throws
                    // rather than being stored.
                    gift = listOfOrdersWithAssignGiftAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gift", "gift", reader)
                }
                -1 -> {   
                    // Unknown name, skip it.   
                    reader.skipName()   
                    reader.skipValue()   
                }
            }   
      
        }   
        reader.endObject()   
        return GetOrdersWithAssignTaskData(   
            gift = gift ?: throw Util.missingProperty("gift", "gift", reader)
        )   
    }
    
    override fun toJson(writer: JsonWriter, value: GetOrdersWithAssignTaskData?) {
    	if (value == null) {   
            // A null root value is refused, so callers who need nullable values must wrap this
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")   
        }   
        writer.beginObject()   
        writer.name("gift")   
        listOfOrdersWithAssignGiftAdapter.toJson(writer, value.gift)   
        writer.endObject()   
    }
    
    override fun toString(): String = buildString(49) {   
        append("GeneratedJsonAdapter(").append("GetOrdersWithAssignTaskData").append(')')   
    }

}
