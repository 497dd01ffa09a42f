package com.obnevio.scannable;

/**
 * Injects the pass code screen.
 */
public interface MagicPassCodeActivityInjector {
    void inject(MagicPassCodeActivity activity);
}
