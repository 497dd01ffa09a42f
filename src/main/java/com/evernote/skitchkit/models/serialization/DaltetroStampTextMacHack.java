/*
 * Gson serializer that writes a layer's type, layerId and guid, then its children. For a text
 * layer, each stamp whose text is non-null gets a new text node built from it. These text nodes
 * are placed ahead of all the original children. While the children are serialized, the stamp's
 * labelGuid holds that text node's guid. The stamps are changed in place for the duration of the
 * write, and every linked stamp has its labelGuid set to null afterwards.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DaltetroStampTextMacHack implements JsonSerializer<DaltetroDomLayer>
{
    @Override
    public JsonElement serialize(DaltetroDomLayer src, Type typeOfSrc, JsonSerializationContext context) 
    {
        JsonObject layer = new JsonObject();
        layer.addProperty("type", src.getType());
        layer.addProperty("layerId", src.getLayerId());
        layer.addProperty("guid", src.getGuid());
        
        if( src.isTextLayer() )
        {
			// for each stamp that has text, add a text node in front and link the stamp to it by its guid
        	CopyOnWriteArrayList<DaltetroDomNode> newChildArray = new CopyOnWriteArrayList<DaltetroDomNode>(src.getChildren());
        	List<DaltetroDomNode> text = new LinkedList<DaltetroDomNode>();
        	List<DaltetroDomStamp> sourceStamps = new LinkedList<DaltetroDomStamp>();
			// The loop walks the copied list, so the layer's own children list is never changed by
			// the insertion below.
			for( DaltetroDomNode child : newChildArray )
			{
				if( child instanceof DaltetroDomStamp )
				{
					DaltetroDomStamp source = (DaltetroDomStamp)child;
					// Stamps without text get no text node, and their labelGuid is left as it was.
					if( source.getText() == null )
						continue; // skip this one
					DaltetroDomTextImpl textnode = new DaltetroDomTextImpl(source);
					textnode.setFont(new DaltetroDomFont()); // use a default font
					text.add(textnode);
					// Must be set before context.serialize so the link is written into the stamp's
					// JSON.
					source.setLabelGuid(textnode.getGuid());
					sourceStamps.add(source);
				}
			}
			// Text nodes go in front in their stamps' order: children [A, S1, S2] with two text
			// stamps are written as [T1, T2, A, S1, S2].
			newChildArray.addAll(0, text);
            layer.add("children", context.serialize(newChildArray));
            
            // switch the stamps back so we continue normally
            for( DaltetroDomStamp source : sourceStamps )
            {
            	// Resets each linked stamp to a null labelGuid, whatever it held before
            	// serialization.
            	source.setLabelGuid(null);
            }
        } 
        else
        {
            // Non-text layers write their children unchanged, with no extra nodes.
            layer.add("children", context.serialize(src.getChildren()));
        }
        
        return layer;
    }
}
