/*
 * Declares an empty package-private class with no fields or methods.
 */
package msg.rpc;

class EmptyHolder
{


}
