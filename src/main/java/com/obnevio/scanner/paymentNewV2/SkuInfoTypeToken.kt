/*
 * Captures SkuInfo as a generic Type so Gson can parse the config JSON.
 */
package com.obnevio.scanner.paymentNewV2

import com.google.gson.reflect.TypeToken
import com.obnevio.scanner.model.SkuInfo

class SkuInfoTypeToken : TypeToken<SkuInfo>()
