package com.obnevio.abtest

import androidx.annotation.Keep

/**
 * abTest实验取值
 */
@Keep
class GetAbTestDataEvent
