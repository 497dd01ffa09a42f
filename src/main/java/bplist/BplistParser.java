/*
 * Turns the bytes of a binary property list into a JsonNode tree. The whole stream is read into
 * one array, the header and the 32 byte trailer are checked, and the trailer's sizes and counts
 * are kept in the inherited fields that readRef, checkSize and offsetOf rely on. Each object is
 * then found through the offset table and parsed into a cache indexed by object number, with
 * arrays and dictionaries stored as templates of references. After a cycle check from the top
 * object, the top template resolves those references into nodes.
 */
package bplist;

import graphics.CertifyState;
import app.graphics.ByteCodec;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class BplistParser extends BplistBase {

	private BplistParser(){
	}
	
	/**
	 * Reads exactly size bytes and parses them. When prepend is true the caller has already
	 * consumed the first byte, so the array gets one extra slot holding 'b' and the stream fills
	 * from index 1. readFully throws EOFException if the stream ends early.
	 */
	public static JsonNode parse(InputStream stream,
				int size, boolean prepend) throws IOException {
		byte[] buf = new byte[prepend ? size + 1 : size];
		if (prepend) {
			 buf[0] = 'b'; // puts back the leading 'b' of "bplist00"
		}
		new DataInputStream(stream).readFully(buf, prepend ? 1 : 0, size);
		return (new BplistParser()).parseBplist(buf);
	}
	
	// 1010nnnn...
	private Object parseArray(ByteBuffer buf, int size) throws IOException {		
		// Each reference takes objectRefSize bytes, so size references must fit in what remains.
		// References are only recorded here and become nodes later in ArrayTemplate.resolve, so
		// they may point forward to objects not yet parsed.
		checkSize(buf, size, objectRefSize);
		ArrayTemplate a = new ArrayTemplate(size);
		for(int i = 0; i < size; i++){
			a.objectRefs[i] = readRef(buf);
		}
		return a;
	}
	
	// 0101nnnn...
	private Object parseString(ByteBuffer buf, int size) throws IOException {	
		checkSize(buf, size, 1);
		byte[] bytes = new byte[size];
		buf.get(bytes);
		// The bytes are decoded as ASCII; strings with marker 0x6n go through parseUtf16 instead.
		return new String(bytes, "ASCII");
	}

	// 0100nnnn...
	private Object parseData(ByteBuffer buf, int size) throws IOException {
		checkSize(buf, size, 1);
		byte[] bytes = new byte[size];
		buf.get(bytes);
		return bytes;
	}
		
	// 00110011[double]
	private Object parseDate(ByteBuffer buf) throws IOException {
		return CertifyState.fromDouble(buf.getDouble());
	}

	// 1101nnnn...
	private Object parseDict(ArrayList<Object> cache, ByteBuffer buf, int size) throws IOException {
		// Keys and values are stored as two runs, all size key references first and then all size
		// value references, the order BplistWriter emits.
		checkSize(buf, size, 2 * objectRefSize);
		DictTemplate d = new DictTemplate(size);
		for(int i = 0; i < size; i++){
			d.keys[i] = readRef(buf);
		}
		for(int i = 0; i < size; i++){
			d.values[i] = readRef(buf);
		}
		return d;
	}
	
	// 0001nnnn[int]
	private long parseInteger(ByteBuffer buf, int length) throws IOException {
		// Bytes are big-endian and folded in unsigned, so a 1, 2 or 4 byte value is never
		// negative; only an 8 byte value can set the sign bit. Example: bytes 01 2C give 300.
		if(length > 8){
			throw new IOException("parseInt: unsupported byte count:" + length);
		}
		long rv = 0;
		for(int i = 0; i < length; i++){
			rv <<= 8;
			rv |= ((int)buf.get())&0xff;
		}
		return rv;
	}

	// Reads one object at the current position, chosen by its marker byte.
	private Object parseObject(ArrayList<Object> cache, ByteBuffer buf) throws IOException {
		
		int t;

		try {
			// The high nibble of the marker picks the type; the low nibble carries a size or a
			// subtype.
			t = 0xff&buf.get();
		} catch(Exception e){
			throw new IOException("BPListDecoder: can not read bplist marker", e);
		}
		int kind = t&0xf0;
		switch(kind){
		case 0x000:
			// Only 0x00, 0x08 and 0x09 return here; any other 0x0n apart from 0x0f breaks out and
			// falls into the default throw.
			switch(t){
			case 0x00: // 0x00 = NULL
				return null;
			case 0x08: // 0x08 = NO
				return false;
			case 0x09: // 0x09 = YES
				return true;
			case 0x0f: // 0x0f = Fill byte
				throw new IOException("parsePrimitive: illegal primitive(fill byte is not expecting here) ");
			default:
				break;
			}
		default:
			throw new IOException("parsePrimitive: illegal primitive "
					+Integer.toBinaryString(t&0xf));
		case 0x10:
			// The low nibble is log2 of the byte count, so marker 0x12 means 1<<2 = 4 bytes; reals
			// use the same rule.
			return parseInteger(buf, 1 << (t & 0xf));
		case 0x20:
			return	parseReal(buf, 1 << (t & 0xf));
		case 0x30:
			if(t == 0x33){
				return parseDate(buf);
			}
			throw new IOException("parseObjectTable: illegal marker "+Integer.toBinaryString(t));
		case 0x40:
		{
			// A low nibble below 0xf is the length itself; 0xf means the length follows as an int
			// object. For data the length counts bytes.
			int size = t & 0xf;
			if(size == 0xf){
				size = parseLength(buf);
			}
			return parseData(buf, size);
		}
		case 0x50:
		{
			int size = t & 0xf;
			if(size == 0xf){
				size = parseLength(buf);
			}
			return parseString(buf, size);
		}
		case 0x60:
		{
			// For UTF-16 strings the length counts chars of two bytes each.
			int size = t & 0xf;
			if(size == 0xf){
				size = parseLength(buf);
			}
			return parseUtf16(buf, size);
		}
		case 0x70:
			throw new IOException("parseObjectTable: illegal marker "+Integer.toBinaryString(t));					
		case 0x80:
			// UID: 1000nnnn followed by nnnn+1 bytes
			System.out.println("uid " + ((t&0xf)+1));
			throw new IOException("parseObjectTable: illegal marker (uid not yet supported )"+Integer.toBinaryString(t));
		case 0x90:
			throw new IOException("parseObjectTable: illegal marker "+Integer.toBinaryString(t));							
		case 0xa0: // 1010nnnn array
		{
			int size = t & 0xf;
			if(size == 0xf){
				size = parseLength(buf);
			}
			return parseArray(buf, size);
		}
		case 0xb0:
			throw new IOException("parseObjectTable: illegal marker "+Integer.toBinaryString(t));
		case 0xc0:
			throw new IOException("parseObjectTable: illegal marker (SET is not implemented) "+Integer.toBinaryString(t));
		case 0xd0:
		{// 1101nnnn dictionary
			int size = t & 0xf;
			if(size == 0xf){
				size = parseLength(buf);
			}
			
			return parseDict(cache, buf, size);
		}
		case 0xe0:
		case 0xf0:
			throw new IOException("parseObjectTable: illegal marker "+Integer.toBinaryString(t));
		}
	}
	/**
	 * The header and trailer are checked first because parseObject, readRef and checkSize all
	 * depend on objectRefSize and numObjects from the trailer.
	 */
	private JsonNode parseBplist(byte[] buffer) throws IOException{
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.BIG_ENDIAN);
		
		// File header: 8 bytes, ascii("bplist00")
		byte[] magic = ByteCodec.toBytes("bplist00");
		// A valid file needs at least the 8 byte magic and the 32 byte trailer.
		if(buffer.length < 8 + 32){
			throw new IOException("parseHeader: File is too short for a bplist.");
		}
		if(!ByteCodec.regionEquals(buffer, 0, magic, 0, 8)){
			throw new IOException("parseHeader: File does not start with 'bplist00' magic.");
		}
		// Trailer: skip the 5 unused bytes of the last 32
		buf.position(buffer.length-32+5);		
		// This is the sixth trailer byte, the format version slot; after it come the two size
		// bytes and three 8 byte fields, 5+1+1+1+24 = 32. The longs are narrowed to int.
		unusedByte = buf.get();
		offsetIntSize = 0xff&buf.get(); //1 byte
		objectRefSize = 0xff&buf.get(); //1 byte
		numObjects = (int)buf.getLong();
		topObject = (int)buf.getLong();
		offsetTableOffset = (int)buf.getLong();
		// Bounding the count by the file length keeps the cache no larger than the number of bytes
		// in the file.
		if(numObjects < 0 || numObjects > buffer.length){
			throw new IOException("parseHeader: illegal object count " + numObjects);
		}
		if(topObject < 0 || topObject >= numObjects){
			throw new IOException("parseHeader: illegal top object " + topObject);
		}
		
		ArrayList<Object> objCache = new ArrayList<>();
		// Objects are read in index order so that objCache.get(i) is object i; each one is located
		// through its offset table entry rather than by reading on from the previous one.
		for(int i = 0; i < numObjects; i++){
			seekObject(buf, i);
			objCache.add(parseObject(objCache, buf));
		}
		Object rv = objCache.get(topObject);		
		// The cycle check must come before resolve: a template records its node only after all its
		// children are resolved, so a cycle would recurse without end.
		if(rv instanceof Template){
			checkAcyclic(objCache, topObject);
			rv = ((Template)rv).resolve(objCache);
		}
		else if(!(rv instanceof JsonNode)) {
			// A non-container top object, such as a lone string, is wrapped so the result is a
			// JsonNode.
			rv = new PlistPrimitive(rv);
		}
		return (JsonNode)rv;
	}
	// Real (like a float): 0010nnnn
	private Object parseReal(ByteBuffer buf, int length) throws IOException {
		// Only 4 and 8 byte reals are accepted; 4 bytes give a Float, 8 a Double.
		switch(length){
		case 4:
			return buf.getFloat();
		case 8:
			return buf.getDouble();
		default:
			throw new IOException("parseReal: unsupported byte count:"+length);
		}
	}
	private Object parseUtf16(ByteBuffer buf, int length) throws IOException {
		checkSize(buf, length, 2);
		char[] cs = new char[length];
		for(int i = 0; i < length; i++){
			cs[i] = buf.getChar();
		}
		return new String(cs);		
	}

	// Length or count after a 0xf nibble: an int object 0001nnnn of 2^nnnn bytes
	private int parseLength(ByteBuffer buf) throws IOException {
		// Example: 10 C8 is a 1 byte int giving 200, and 11 01 2C is a 2 byte int giving 300.
		int t = buf.get()&0xff;

		int kind = (t&0xf0)>>4;
		int length;
		if(kind != 1){
			throw new IOException("variableLengthInt: Illegal marker "+Integer.toBinaryString(t));
		}
		length = 1 << (t&0xf);
		int rv = 0;
		for(int i = 0; i < length; i++){
			rv <<= 8;
			rv |= buf.get()&0xff;
		}
		return rv;
	}
	// Position of an object, read from the offset table.
	int offsetOf(ByteBuffer buf, int objectIndex) throws IOException {
		// The offset table holds numObjects entries of offsetIntSize bytes, so entry i sits at
		// offsetTableOffset + i*offsetIntSize.
		int offset = offsetTableOffset + objectIndex*offsetIntSize;
		return (int)readSized(buf, offset, offsetIntSize);
	}
	long readSized(ByteBuffer buf, int offset, int size) throws IOException {
		// Reads at an absolute index without moving the position; 1 and 2 byte values are masked
		// to unsigned.
		switch(size){
		case 1:
			return buf.get(offset)&0xff;
		case 2:
			return buf.getShort(offset)&0xffff;
		case 4:
			return buf.getInt(offset);
		case 8:
			return buf.getLong(offset);
		default:
			throw new IOException(String.format("parseHeader: reading int value with byteCount=%d is not supported", size));
		}
	}

	// object reference: 1, 2 or 4 bytes
	int readRef(ByteBuffer buf) throws IOException {
		int ref;
		// Each reference is checked against numObjects, so later cache.get calls on it stay in
		// range.
		switch(objectRefSize){
		case 1:
			ref = buf.get()&0xff;
			break;
		case 2:
			ref = buf.getShort()&0xffff;
			break;
		case 4:
			ref = buf.getInt();
			break;
		default:
			throw new IOException(String.format("parseHeader: reading objectRef value with size=%d is not supported",objectRefSize));
		}
		if(ref < 0 || ref >= numObjects){
			throw new IOException("readRef: object reference out of range: " + ref);
		}
		return ref;
	}

	private static void checkSize(ByteBuffer buf, int count, int unitSize) throws IOException {
		// The long cast keeps count*unitSize from overflowing int. Example: count 10 with unitSize
		// 2 needs 20 bytes and is rejected when 15 remain.
		if(count < 0 || count > buf.remaining() || (long)count * unitSize > buf.remaining()){
			throw new IOException("parseObject: object size exceeds buffer: " + count);
		}
	}

	private static int[] childRefs(Object o) {
		// Only dictionary values are followed; key references are not walked.
		if(o instanceof ArrayTemplate){
			return ((ArrayTemplate)o).objectRefs;
		}
		if(o instanceof DictTemplate){
			return ((DictTemplate)o).values;
		}
		return null;
	}

	// Walks the containers reachable from top and rejects reference cycles.
	private static void checkAcyclic(ArrayList<Object> cache, int top) throws IOException {
		// Depth-first walk without recursion: path is the stack of indices and pos[d] the next
		// child to visit at depth d. Meeting a node in state 1 means it is an ancestor, so there
		// is a cycle; a node in state 2 is skipped, so shared subtrees are walked once. Each index
		// is pushed at most once, so arrays of size n suffice. Example: if array 0 refers to array
		// 1 and array 1 refers to 0, the walk throws when it meets 1's reference to 0.
		int n = cache.size();
		byte[] state = new byte[n]; // 0 = unseen, 1 = on current path, 2 = done
		int[] path = new int[n];
		int[] pos = new int[n];
		int depth = 0;
		path[depth] = top;
		pos[depth] = 0;
		depth++;
		state[top] = 1;
		while(depth > 0){
			int cur = path[depth-1];
			int[] refs = childRefs(cache.get(cur));
			if(refs != null && pos[depth-1] < refs.length){
				int ref = refs[pos[depth-1]++];
				if(state[ref] == 1){
					throw new IOException("parseBplist: cyclic object reference " + ref);
				}
				if(state[ref] == 0){
					state[ref] = 1;
					path[depth] = ref;
					pos[depth] = 0;
					depth++;
				}
			} else {
				state[cur] = 2;
				depth--;
			}
		}
	}
	
	void seekObject(ByteBuffer buf, int objectIndex) throws IOException {
		try {
			// Any failure to position, such as an unsupported offset size or an offset outside the
			// buffer, is rethrown as IOException.
			buf.position(offsetOf(buf, objectIndex));
		} catch (Exception e){
			throw new IOException("BPListDecoder: can not set buffer position", e);
		}
	}
}
