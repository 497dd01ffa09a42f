/*
 * Wraps Math.random, giving a double in [0, 1).
 */
package com.evernote.util;

public class RandomGenerator {
    public double nextDouble() {
        return Math.random();
    }
}
