/*
 * Converts OrdersWithAssignGift to and from a JSON object by hand, handing each field to an
 * adapter taken from the Moshi instance at construction. fromJson gathers fields by name into
 * nullable locals and builds the object only after the closing brace, so key order in the input
 * does not matter. toJson always writes the five fields in one fixed order.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OrdersWithAssignGiftJsonAdapter(moshi:Moshi) : JsonAdapter<OrdersWithAssignGift>(){
    /**
     * The capacity of 42 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 20 for the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(").append("OrdersWithAssignGift").append(')') }
    /**
     * One String adapter is shared by orderNumber and orderTitle.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "orderNumber")

    /**
     * Uses the primitive long type and is shared by both timestamps.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "orderCreated")


    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches 0 to 4; reordering it would put values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("orderNumber", "orderTitle", "orderCreated", "giftCodeExpireAt", "assignGifts")

    /**
     * Builds the List<AssignGift> type so that Moshi can resolve the element adapter for the list.
     */
    private val listOfAssignGiftAdapter: JsonAdapter<List<AssignGift>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, AssignGift::class.java)
        , emptySet(), "assignGifts")

    /**
     * A null local means the key has not been seen yet, and an explicit JSON null for any field
     * throws unexpectedNull at once. If a key appears twice, the later value wins.
     */
    override fun fromJson(reader: JsonReader): OrdersWithAssignGift? {
        var orderNumber: String? = null
        var orderTitle: String? = null
        var orderCreated: Long? = null
        var giftCodeExpireLong: Long? = null
        var assignGifts: List<AssignGift>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> orderNumber =  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderNumber", "orderNumber", reader)
                1 -> orderTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderTitle", "orderTitle", reader)
                2 -> orderCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderCreated", "orderCreated", reader)
                3 -> giftCodeExpireLong = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("giftCodeExpireAt", "giftCodeExpireAt", reader)
                4 -> assignGifts = listOfAssignGiftAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assignGifts", "assignGifts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // A key missing from the input only surfaces here; for example, an object without
        // "assignGifts" reads cleanly but then throws missingProperty during construction.
        reader.endObject()
        return OrdersWithAssignGift(
            orderNumber = orderNumber ?: throw Util.missingProperty("orderNumber", "orderNumber", reader),
            orderTitle = orderTitle ?: throw Util.missingProperty("orderTitle", "orderTitle", reader),
            orderCreated = orderCreated ?: throw Util.missingProperty("orderCreated", "orderCreated", reader),
            giftCodeExpireAt = giftCodeExpireLong ?: throw Util.missingProperty("giftCodeExpireAt", "giftCodeExpireAt", reader),
            assignGifts = assignGifts ?: throw Util.missingProperty("assignGifts", "assignGifts", reader)
            )
    }

    /**
     * Rejects a null value instead of writing JSON null; callers need nullSafe() to write one.
     */
    override fun toJson(writer: JsonWriter, value: OrdersWithAssignGift?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orderNumber")
        stringAdapter.toJson(writer, value.orderNumber)
        writer.name("orderTitle")
        stringAdapter.toJson(writer, value.orderTitle)
        writer.name("orderCreated")
        longAdapter.toJson(writer, value.orderCreated)
        writer.name("giftCodeExpireAt")
        longAdapter.toJson(writer, value.giftCodeExpireAt)
        writer.name("assignGifts")
        listOfAssignGiftAdapter.toJson(writer,value.assignGifts)
        writer.endObject()
    }

}
