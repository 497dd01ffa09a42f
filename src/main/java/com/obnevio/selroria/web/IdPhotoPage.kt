package com.obnevio.selroria.web

import com.obnevio.selroria.R

/**
 * @param url 页面路径
 * @param titleRes H5页面文案key
 */
enum class IdPhotoPage(val url: String, val titleRes: Int) {
    /**
     * 证件照搜索页面
     */
    PAGE_SEARCH(url = "/id-photo/search", titleRes = R.string.identity_search_title),

    /**
     * 全部规格页面
     */
    PAGE_ALL_SPEC(url = "/id-photo/all-spec", titleRes = R.string.identity_all_spec),

    /**
     * 自定义规格页面
     */
    PAGE_CUSTOM_SPEC(url = "/id-photo/custom-spec", titleRes = R.string.identity_custom_spec),

    /**
     * 规格详情页面（没有标题）
     */
    PAGE_SPEC_DETAIL(url = "/id-photo/spec-detail", titleRes = 0),

    /**
     * 拍照编辑页面（没有标题）
     */
    PAGE_PHOTO_EDIT(url = "/id-photo/edit", titleRes = 0)
}
