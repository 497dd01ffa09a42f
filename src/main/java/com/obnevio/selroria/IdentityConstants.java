/*
 * Holds integer constants for the identity screens; NONE is 0.
 */
package com.obnevio.selroria;

public class IdentityConstants {
    public static final int NONE = 0;

}
