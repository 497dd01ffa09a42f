/*
 * Serializes a JsonNode tree into binary property list bytes in two phases. The constructor
 * flattens the tree into the objects list, with containers as ArrayTemplate or DictTemplate
 * holding indices and with equal primitives sharing one entry; the root lands at index 0. writeTo
 * then emits the magic, each object in list order while recording its offset, the offset table and
 * the 32 byte trailer. writeObject also serves as a size calculator when given a null stream,
 * which computeSize uses.
 */
package bplist;

import graphics.CertifyState;
import app.graphics.ByteCodec;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BplistWriter extends BplistBase {
	/**
	 * Returns false without writing when os is null.
	 */
	static public boolean write(JsonNode node, OutputStream os) throws IOException {
		BplistWriter plist = new BplistWriter(node);
		return plist.writeTo(os);
	}

	/**
	 * Maps each primitive already added to its index so equal values share one entry; it is set
	 * only while prepare runs.
	 */
	Map<Object,Integer> indexes;
	ArrayList<Object> objects = new ArrayList<>();
	public BplistWriter(JsonNode root) {
		prepare(root);
	}
	
	/**
	 * Returns the index of object in objects. A container's template is added before its children,
	 * so its index is below theirs and the first call puts the root at 0. Containers get a new
	 * entry on every call, even when equal; primitives are looked up in indexes first. byte[] keys
	 * compare by identity, so equal arrays are stored twice.
	 */
	private int addObject(Object object){
		if(object instanceof Number){
			object = normalizeNumber((Number)object);
		}
		else if(object instanceof PlistPrimitive){
			return addObject(((PlistPrimitive)object).value);
		}
		else if(object instanceof PlistDict){
			PlistDict from = (PlistDict) object;
			// Keys and values are walked in the same keySet order of an unchanged map, so keys[i]
			// and values[i] pair up.
			Set<String> keys = from.map.keySet();
			int count = keys.size();
			DictTemplate template = new DictTemplate(count);
			objects.add(template);
			int top = objects.size()-1;

			int index = 0;
			for(String key : keys){
				template.keys[index++] = addObject(key);
			}
			index = 0;
			for(String key : keys){
				template.values[index++] = addObject(from.map.get(key));
			}			
			return top;
		}
		else if(object instanceof BplistArray){
			BplistArray array = (BplistArray)object;
			int count = array.size();
			ArrayTemplate template = new ArrayTemplate(count);
			objects.add(template);
			int top = objects.size()-1;
			int index = 0;
			for(Object item : array){
				int ref = addObject(item);
				template.objectRefs[index++] = ref;
			}
			return top;
		}
		// Numbers are normalized before the lookup, so Integer 3 and Long 3 share one entry. A
		// null value is stored too and written as marker 0x00.
		Integer item = indexes.get(object);
		if(item != null){
			return item.intValue();
		}
		indexes.put(object, objects.size());
		objects.add(object);
		return objects.size()-1;
	}
	/**
	 * For example, 3.0 becomes Long 3; 0.5 becomes Float because it is exact as a float; 0.1 stays
	 * Double. Byte, Short and Integer widen to Long keeping their sign, so (byte)-1 becomes -1L. Other Number
	 * types pass through and writeObject rejects them.
	 */
	private static Number normalizeNumber(Number n){
		if(n instanceof Long){
			return n;
		}
		long a = n.longValue();
		if(n instanceof Double){
			double t = n.doubleValue();
			// a is n truncated toward zero, so equality means the value has no fraction.
			if(t != (double)a){
				if(t == n.floatValue()){
					return Float.valueOf(n.floatValue());
				} else {
					return n;
				}
			} else {
				return Long.valueOf(a);
			}
		}
		else if(n instanceof Float){
			if(n.floatValue() != (float)a){
				return n;
			} else {
				return Long.valueOf(a);
			}
		}
		else if(n instanceof Byte){
			return Long.valueOf(a);
		}
		else if(n instanceof Short){
			return Long.valueOf(a);
		}
		else if(n instanceof Integer){
			return Long.valueOf(a);
		}
		return n;
	}
	private void prepare(JsonNode node) {
		indexes = new HashMap<Object,Integer>();
		addObject(node);
		indexes = null;
		// byteCountFor uses signed ranges: with 128 objects the largest index 127 fits 1 byte,
		// with 129 objects index 128 needs 2.
		objectRefSize = byteCountFor(objects.size()-1);
		switch(objectRefSize){
		case 1:
		case 2:
		case 4:
			break;
		default:
			throw new BplistException("writePlist: unsupported objectRefSize: "+objectRefSize);
		}
	}
	private static boolean isLatin1(String s){
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(c<0 || 0x7f < c){
				return false;
			}
		}
		return true;
	}
	// Writes one object (when os is not null) and returns its size in bytes.
	private int writeObject(Object o, DataOutputStream os) throws IOException {
		// Each branch returns exactly the number of bytes it writes, so computeSize and the
		// offsets in writeBplist match the output.
		if(o == null){
			if(os != null){
				os.writeByte(0x00);
			}
			return 1;
		}
		if(o instanceof Boolean){
			if(os != null){
				os.writeByte(((Boolean)o).booleanValue() ? 0x09 : 0x08);
			}
			return 1;
		}
		else if(o instanceof Long){
			// Long goes through writeInteger, which chooses the width.
			return writeInteger(((Long)o).longValue(), os);
		}
		else if(o instanceof Short){ // 16 bit integer
			if(os != null){
				os.writeByte(0x11);
				os.writeShort(((Short)o).shortValue());
			}
			return 3;
		}
		else if(o instanceof Integer){ // 32 bit integer
			if(os != null){
				os.writeByte(0x12);
				os.writeInt(((Integer)o).intValue());
			}
			return 5;
		}
		else if(o instanceof Long){ // 64 bit integer
			if(os != null){
				os.writeByte(0x13);
				os.writeLong(((Long)o).longValue());
			}
			return 9;
		}
		else if(o instanceof Float){ // 32 bit float
			if(os != null){
				os.writeByte(0x22);
				os.writeFloat(((Float)o).floatValue());
			}
			return 5;
		}
		else if(o instanceof Double){ // 64 bit float
			if(os != null){
				os.writeByte(0x23);
				os.writeDouble(((Double)o).doubleValue());
			}
			return 9;
		}
		else if(o instanceof Date){ // date
			if(os != null){
				os.writeByte(0x33);
				os.writeDouble(CertifyState.toDouble(((Date)o)));
			}
			return 9;
		}
		else if(o instanceof byte[]){ // data
			byte[] bs = (byte[])o;
			int length = bs.length;
			int headerLength = writeHeader(0x40, length, os);
			if(os != null){
				os.write(bs);
			}
			return headerLength+length;
		}
		else if(o instanceof String){ // one byte or UTF-16 string
			String s = (String)o;
			// Chars up to 0x7f are written one byte each. Any other char switches the whole string
			// to UTF-16 at two bytes per char. The header counts chars in both cases.
			boolean isLatin1 = isLatin1(s);
			int length = s.length();
			int headerLength = writeHeader(isLatin1 ? 0x50 : 0x60, length, os);
			if(isLatin1){
				if(os != null){
					os.writeBytes(s);
				}
				return headerLength+length;
			}
			else {
				if(os != null){
					os.writeChars(s);
				}
				return headerLength+length*2;
			}
		}
		else if(o instanceof ArrayTemplate){ // array
			ArrayTemplate t = (ArrayTemplate)o;
			int count = t.objectRefs.length;
			// The header carries the element count; each reference then takes objectRefSize bytes,
			// big-endian as DataOutputStream writes.
			int headerLength = writeHeader(0xA0, count, os);
			switch(objectRefSize){
			case 1:
				for(int ref : t.objectRefs){
					if(os != null){
						os.writeByte(ref);
					}
				}
				break;
			case 2:
				for(int ref : t.objectRefs){
					if(os != null){
						os.writeShort(ref);
					}
				}
				break;
			case 4:
				for(int ref : t.objectRefs){
					if(os != null){
						os.writeInt(ref);
					}
				}
				break;
			default:
				throw new BplistException("writeFlatten: unsupported objectRefSize: "+objectRefSize);
			}
			return headerLength+objectRefSize*count;
		}
		else if(o instanceof DictTemplate){ // dictionary
			DictTemplate t = (DictTemplate)o;
			int count = t.values.length;
			int pairs = count*2; // keys+values
			// All keys are written before all values, the layout parseDict reads; the header
			// carries the pair count, not twice it.
			int headerLength = writeHeader(0xD0, count, os);
			switch(objectRefSize){
			case 1:
				for(int key : t.keys){
					if(os != null){
						os.writeByte(key);
					}
				}
				for(int value : t.values){
					if(os != null){
						os.writeByte(value);
					}
				}
				break;
			case 2:
				for(int key : t.keys){
					if(os != null){
						os.writeShort(key);
					}
				}
				for(int value : t.values){
					if(os != null){
						os.writeShort(value);
					}
				}
				break;
			case 4:
				for(int key : t.keys){
					if(os != null){
						os.writeInt(key);
					}
				}
				for(int value : t.values){
					if(os != null){
						os.writeInt(value);
					}
				}
				break;
			default:
				throw new BplistException("writeFlatten: unsupported objectRefSize: "+objectRefSize);
			}
			return headerLength+objectRefSize*pairs;
		}
		else {
			throw new BplistException("getFlattenSize(): non-allowed object class:"+o.getClass().getName());
		}
	}
	private static int writeInteger(long v, DataOutputStream os) throws IOException{
		// Negative values take the 8 byte form because the parser reads 1, 2 and 4 byte ints as
		// unsigned, so -1 in one byte would come back as 255. Otherwise the smallest width is
		// used: 300 becomes 11 01 2C, 3 bytes.
		if(v < 0 || v > ((1L<<32)-1)){
			if(os != null){
				os.writeByte(0x13); // 64 bit integer
				os.writeLong(v);
			}
			return 9;
		}
		else if(v < 256){
			if(os != null){
				os.writeByte(0x10); // 8bit integer header
				os.writeByte((int)v);
			}
			return 2;
		}
		else if(v < 65536){
			if(os != null){
				os.writeByte(0x11); // 16bit integer header
				os.writeShort((int)v);
			}
			return 3;
		}
		else {
			if(os != null){
				os.writeByte(0x12); // 32 bit integer header
				os.writeInt((int)v);
			}
			return 5;
		}
	}
	private static int writeHeader(int mask, int length, DataOutputStream os)
		throws IOException{
		// Lengths 0 to 14 fit in the low nibble; 15 and up set it to 0xf and follow with an int
		// object. Example: a 20 char ASCII string gets 5F 10 14 and 3 is returned.
		if(length < 15){
			if(os != null){
				os.writeByte(mask|length);
			}
			return 1;
		}
		if(os != null){
			os.writeByte(mask|(0x0f));
		}
		return 1+writeInteger(length, os);
	}
	private byte[] writeBplist(OutputStream o) throws IOException{
		OutputStream os;
		ByteArrayOutputStream bs;
		// With a null stream the bytes are gathered in memory, sized by computeSize, and returned;
		// otherwise null is returned.
		if(o != null){
			bs = null;
			os = o;
		} else{
			computeSize();
			bs = new ByteArrayOutputStream(computeSize());
			os = bs;
		}
		DataOutputStream dos = new DataOutputStream(os);
		int capacity = objects.size();
		int[] offsets = new int[capacity]; // object offsets
		int headerLength;
		// serialize objects
		dos.write(ByteCodec.toBytes("bplist00"));
		// offsetTableOffset counts the bytes written so far; after the loop it is the end of the
		// object table, which is where the offset table starts.
		offsetTableOffset = headerLength = 8;
		{
			int index = 0;
			// Offsets only grow, so the last one sets the width of the offset table entries: a
			// last offset of 200 needs 2 bytes under signed ranges.
			for(Object object : objects){
				offsets[index++] = offsetTableOffset;
				offsetTableOffset += writeObject(object,  dos);
			}
			// serialize offset table
			offsetIntSize = byteCountFor(index > 0 ? offsets[index-1] : headerLength);
		}
		unusedByte = 0;
		numObjects = objects.size();
		// prepare put the root at index 0.
		topObject = 0;
		switch(offsetIntSize){
		case 1:
			for(int i = 0; i < capacity; i++){
				dos.writeByte(offsets[i]);
			}
			break;
		case 2:
			for(int i = 0; i < capacity; i++){
				dos.writeShort(offsets[i]);
			}
			break;
		case 4:
			for(int i = 0; i < capacity; i++){
				dos.writeInt(offsets[i]);
			}
			break;
		case 8:
			for(int i = 0; i < capacity; i++){
				dos.writeLong(offsets[i]);
			}
			break;
		}
		// write trailer
		dos.writeInt(0);
		dos.writeShort(0);
		dos.writeByte(offsetIntSize);
		dos.writeByte(objectRefSize);
		dos.writeLong(numObjects);
		dos.writeLong(topObject);
		dos.writeLong(offsetTableOffset);
		dos.flush();
		if(bs != null){
			return bs.toByteArray();
		}
		return null;
	}
	public int computeSize() throws IOException{
		// Follows writeBplist's layout without output: offset ends as the last object's start,
		// which sets the offset entry width, and the total adds the offset table and the 32 byte
		// trailer.
		int offset = 0;
		int next = 8;
		for(Object o : objects){
			offset = next;
			next += writeObject(o, null);
		}
		return next + byteCountFor(offset)*objects.size() + 32;
	}
	public boolean writeTo(OutputStream os) throws IOException {
		if(os == null){
			return false;
		}
		writeBplist(os);
		return true;
	}
	/**
	 * Smallest signed width holding value: 127 gives 1, 128 gives 2, 40000 gives 4.
	 */
	private static int byteCountFor(long value){
		if(value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE){ // int8
			return 1;
		}
		if(value <= Short.MAX_VALUE && value >= Short.MIN_VALUE){ // int16
			return 2;
		}
		if(value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE){ // int32
			return 4;
		}
		return 8;
	}	
}
