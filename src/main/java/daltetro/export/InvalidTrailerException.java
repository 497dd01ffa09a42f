package daltetro.export;

/**
 * Signals that the stream does not end with the Daltetro footer marker.
 */
public class InvalidTrailerException extends Exception {}
