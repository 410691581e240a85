package com.brivinex.variants.data

/**
 * The lobby's remote promotion: the image it loads with loadRemotePromotionImage.
 */
data class PromoConfig(val imageUrl: String)
