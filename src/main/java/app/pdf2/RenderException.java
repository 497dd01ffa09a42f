/*
 * Checked exception for rendering failures, carrying no message or cause.
 */
package app.pdf2;

public class RenderException extends Exception {
}
