/*
 * Wraps one non-container value, possibly null, as a JsonNode.
 */
package bplist;

public class PlistPrimitive extends JsonNode {
	Object value;
	public String toString() { return "BPListSimpleObject: "+value; }
	public PlistPrimitive() {
	}
	public PlistPrimitive(Object object) {
		value = object;
	}

}
