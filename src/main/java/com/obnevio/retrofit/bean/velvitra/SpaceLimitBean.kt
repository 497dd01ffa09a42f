package com.obnevio.retrofit.bean.velvitra

import com.obnevio.library.ocr.bean.CommonResponseBean

import java.io.Serializable

/**
 * Reply of the space limit request. An empty one stands for "no answer" when offline or on error.
 */
class SpaceLimitBean : CommonResponseBean(), Serializable
