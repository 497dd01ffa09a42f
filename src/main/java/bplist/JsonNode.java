package bplist;

/**
 * A node of a property list tree: a dictionary (PlistDict), an array (BplistArray) or one wrapped
 * value (PlistPrimitive). The parser returns one and the writer takes one.
 */
public abstract class JsonNode {
}
