package bplist;

import java.util.ArrayList;
import logging2.TagLogger;

public abstract class BplistBase {
//	File header for binary property lists:
//	    uint8_t magic[8]; /* "bplist00", identifies version as 00 */

//	Trailer, located in the last 32 bytes of the file:
//	    uint8_t unused[5];
//	    uint8_t format version;
//	    uint8_t offset table offset size; /* in bytes */
//	    uint8_t object reference size; /* in bytes */
//	    uint64_t object count;
//	    uint64_t top object reference number;
//	    uint64_t offset table start offset; /* from beginning of file */
//	The bytes in multibyte integers are in MSB (most significant byte) first order.

//	Sections of the binary format:
//	Header
//	Object Table
//	Offset Table
//	Trailer
	protected byte unusedByte = 0;
	int reserved = 0;	
	/**
	 * These are trailer fields. The parser reads them from the file, and the writer computes them
	 * before it writes the trailer.
	 */
	protected int offsetIntSize; // in bytes
	protected int objectRefSize;
	protected int numObjects;
	protected int topObject;
	protected int offsetTableOffset; // from beginning

	/**
	 * Holds a container whose children are still object numbers. Call resolve only after every
	 * object has been placed in the cache.
	 */
	protected interface Template {
		JsonNode resolve(ArrayList<Object> cache);
	}		

	protected static class ArrayTemplate implements Template {

		ArrayTemplate(int count){
			objectRefs = new int[count];
		}

		/**
		 * Non-template children, including null, are wrapped in PlistPrimitive. Each template is
		 * resolved once, so a shared child is the same node at every reference.
		 */
		public JsonNode resolve(ArrayList<Object> cache){
			if(resolved != null){
				return resolved;
			}
			BplistArray rv = new BplistArray();
			for(int i = 0; i < objectRefs.length; i++){
				Object w = cache.get(objectRefs[i]);
				if(w instanceof Template){
					rv.add(((Template)w).resolve(cache));
				} else {
					rv.add(new PlistPrimitive(w));				
				}
			}
			resolved = rv;
			return rv;
		}
		/* object id numbers to objects */
		int[] objectRefs;
		private JsonNode resolved;
	}

	protected static class DictTemplate implements Template {

		DictTemplate(int count){
			keys = new int[count];
			values = new int[count];
		}

		public JsonNode resolve(ArrayList<Object> cache){
			if(resolved != null){
				return resolved;
			}
			PlistDict d = new PlistDict();
			// Unlike array items, dictionary values are stored raw rather than wrapped, so
			// PlistDict's typed getters can cast them directly.
			for(int i = 0; i < values.length; i++){
				Object w = cache.get(values[i]);
				if(w instanceof Template){
					w = ((Template)w).resolve(cache);
				}
				// A non-String key is only logged here; the cast below still applies.
				if(!(cache.get(keys[i]) instanceof String)) {
					TagLogger.verbose("============= getExpanded(): ");
				}
				d.put((String)cache.get(keys[i]), w);
			}
			resolved = d;
			return d;
		}

		private JsonNode resolved;

		/** key ids */
		int[] keys;
		/** value ids array in the Obj Cache*/
		int[] values;
	}				
}
