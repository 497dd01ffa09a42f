package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.DaltetroAlignment;
import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomBitmapImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomPageNumberImpl;
import com.evernote.skitchkit.models.DaltetroDomPixelateBitmap;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.DaltetroDomWaterMarkImpl;
import com.evernote.skitchkit.models.DaltetroMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.DaltetroDomSignImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Reads back the JSON that DaltetroDocumentSerializer writes. Each node's "type" picks its class;
 * a vector whose extension says "Arrow" is read as an arrow. The text nodes written in front of
 * stamps as their labels are dropped, since the stamps carry their text themselves.
 */
public class SkitchDomDocumentParser
{
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DaltetroDomNode.class, new NodeDeserializer())
            .registerTypeAdapter(DaltetroAlignment.class, new JsonDeserializer<DaltetroAlignment>() {
                @Override
                public DaltetroAlignment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    String value = json.getAsString();
                    for (DaltetroAlignment alignment : DaltetroAlignment.values()) {
                        if (alignment.toString().equals(value) || alignment.name().equals(value)) {
                            return alignment;
                        }
                    }
                    return DaltetroAlignment.LEFT;
                }
            })
            .registerTypeAdapter(DaltetroTextDirection.class, new JsonDeserializer<DaltetroTextDirection>() {
                @Override
                public DaltetroTextDirection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return DaltetroTextDirection.getDirectionFromString(json.getAsString());
                }
            })
            .registerTypeAdapter(DaltetroTextStyle.class, new JsonDeserializer<DaltetroTextStyle>() {
                @Override
                public DaltetroTextStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return DaltetroTextStyle.getStyleFromString(json.getAsString());
                }
            })
            .create();

    public DaltetroDomDocument parse(Reader reader) throws JsonParseException
    {
        return gson.fromJson(reader, DaltetroDomDocumentImpl.class);
    }

    public DaltetroMultipageDomDocument parserMutlipageDocument(Reader reader) throws JsonParseException
    {
        return gson.fromJson(reader, DaltetroMultiPageDomDocumentImpl.class);
    }

    private static Class<? extends DaltetroDomNode> classOf(JsonObject node)
    {
        String type = node.has(DaltetroDomNode.TYPE_KEY) && !node.get(DaltetroDomNode.TYPE_KEY).isJsonNull()
                ? node.get(DaltetroDomNode.TYPE_KEY).getAsString() : "";
        switch (type)
        {
            case "Document":
                return DaltetroDomDocumentImpl.class;
            case "Layer":
                return DaltetroDomLayer.class;
            case "Bitmap":
                return DaltetroDomBitmapImpl.class;
            case DaltetroDomPixelateBitmap.TYPE:
                return DaltetroDomPixelateBitmap.class;
            case DaltetroDomText.TYPE:
                return DaltetroDomTextImpl.class;
            case "Stamp":
                return DaltetroDomStampImpl.class;
            case DaltetroDomPageNumber.TYPE:
                return DaltetroDomPageNumberImpl.class;
            case DaltetroDomWaterMark.TYPE:
                return DaltetroDomWaterMarkImpl.class;
            case DaltetroDomSign.TYPE:
                return DaltetroDomSignImpl.class;
            default:
                JsonElement extension = node.get("extension");
                if (extension != null && extension.isJsonObject()
                        && extension.getAsJsonObject().has(DaltetroDomNode.TYPE_KEY)
                        && "Arrow".equals(extension.getAsJsonObject().get(DaltetroDomNode.TYPE_KEY).getAsString()))
                {
                    return DaltetroDomArrowImpl.class;
                }
                return DaltetroDomVectorImpl.class;
        }
    }

    private static class NodeDeserializer implements JsonDeserializer<DaltetroDomNode>
    {
        @Override
        public DaltetroDomNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            JsonObject object = json.getAsJsonObject();
            DaltetroDomNode node = context.deserialize(object, classOf(object));
            if (node instanceof DaltetroDomLayer && node.hasChildren())
            {
                for (DaltetroDomNode child : node.getChildren())
                {
                    if (child instanceof DaltetroDomText && ((DaltetroDomText) child).getLabelParent() != null)
                    {
                        node.getChildren().remove(child);
                    }
                }
            }
            return node;
        }
    }
}
