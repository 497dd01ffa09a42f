/*
 * Maps four names to interpolator resource IDs with the prefix 0x7F0C: 2131492871 is 0x7F0C0007,
 * entry 7.
 */
package com.obnevio.gallery;

public final class R$interpolator {
    public static final int mtrl_fast_out_linear_in = 2131492871;
    public static final int mtrl_fast_out_slow_in = 2131492872;
    public static final int mtrl_linear = 2131492873;
    public static final int mtrl_linear_out_slow_in = 2131492874;

    private R$interpolator() {
    }
}
