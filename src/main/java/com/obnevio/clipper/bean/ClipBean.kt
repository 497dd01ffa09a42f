package com.obnevio.clipper.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 剪藏数据模型
 */
@Keep
data class ClipBean(
        @SerializedName("title") val title: String = "",
        @SerializedName("content") val content: String = "",
        @SerializedName("baseURL") val baseURL: String = "",
        @SerializedName("imageSources") val imageSources: List<String>? = null
        )
