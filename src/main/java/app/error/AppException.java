/*
 * Declares a checked exception type with no fields or messages of its own.
 */
package app.error;

public class AppException extends Exception {}
