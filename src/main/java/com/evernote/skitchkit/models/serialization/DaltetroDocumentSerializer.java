/*
 * Turns a single-page or multipage document into a JSON string with Gson. Both overloads register
 * the same four adapters: layers go through DaltetroStampTextMacHack, and alignment, text
 * direction and text style are written as their toString values. A fresh Gson and fresh adapter
 * instances are built on every call, so no serializer state carries over between calls.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroAlignment;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.google.gson.GsonBuilder;

public class DaltetroDocumentSerializer
{
	/**
	 * Builds a new Gson on each call with custom adapters for layers and the three text enums.
	 * Layers go through DaltetroStampTextMacHack, so stamp text is written as separate text nodes.
	 */
	public String serialize(DaltetroDomDocument daltetroDocument) {
		return new GsonBuilder()
            	.registerTypeAdapter(DaltetroDomLayer.class, new DaltetroStampTextMacHack())
            	.registerTypeAdapter(DaltetroAlignment.class, new DaltetroTextAlignmentSerializer())
            	.registerTypeAdapter(DaltetroTextDirection.class, new DaltetroTextDirectionSerializer())
            	.registerTypeAdapter(DaltetroTextStyle.class, new DaltetroTextStyleSerializer())
                .create()
                .toJson(daltetroDocument);
	}

	/**
	 * Builds the same Gson as the single-page overload, so an adapter added to one must also be
	 * added here to keep both outputs alike.
	 */
	public String serialize(DaltetroMultipageDomDocument daltetroDocument) {
		return new GsonBuilder()
            	.registerTypeAdapter(DaltetroDomLayer.class, new DaltetroStampTextMacHack())
            	.registerTypeAdapter(DaltetroAlignment.class, new DaltetroTextAlignmentSerializer())
            	.registerTypeAdapter(DaltetroTextDirection.class, new DaltetroTextDirectionSerializer())
            	.registerTypeAdapter(DaltetroTextStyle.class, new DaltetroTextStyleSerializer())
                .create()
                .toJson(daltetroDocument);
	}
}
