package bplist;

/**
 * Thrown when a tree cannot be written as a binary plist (too many objects for the reference
 * sizes, or a value of a type the format has no marker for).
 */
public class BplistException extends RuntimeException {
	public BplistException(String message) {
		super(message);
	}
}
