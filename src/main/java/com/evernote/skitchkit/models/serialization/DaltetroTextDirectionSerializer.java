/*
 * Gson serializer that writes a DaltetroTextDirection as a JSON string of its toString value.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DaltetroTextDirectionSerializer implements JsonSerializer<DaltetroTextDirection>
{
    @Override
    public JsonElement serialize(DaltetroTextDirection src, Type typeOfSrc, JsonSerializationContext context) 
    {
        // The saved JSON follows toString, so changing toString changes stored documents.
        return new JsonPrimitive(src.toString());
    }
}
