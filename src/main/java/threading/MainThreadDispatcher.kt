/*
 * Stores a MainThreadFinder, received through the constructor, as a private property; the class
 * has no body.
 */
package threading

class MainThreadDispatcher(private val mainThreadFinder: MainThreadFinder)
