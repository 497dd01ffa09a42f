/*
 * Abstracts ending the process; the Void result carries no usable value.
 */
package process

interface Terminator {
    fun terminate(): Void
}
