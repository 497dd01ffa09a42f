/*
 * Enumerates trial outcomes by integer code; only SUCCESS, code 0, exists.
 */
package com.obnevio.selroria.bean

enum class FreeTrialModal(val code: Int) {
    SUCCESS(0),
}
