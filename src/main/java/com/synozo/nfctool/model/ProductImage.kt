package com.synozo.nfctool.model

/**
 * One page of product media: an image URL, or else a video URL.
 */
class ProductImage {
    var image: String? = null
    var video: String? = null
}
