package com.prilavex.giganticons.models

/**
 * One row of the augmentedSkuDetails table: a product's billing details and whether it can be bought.
 */
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    val sku: String,
    val type: String?,
    val price: String?,
    val title: String?,
    val description: String?,
    val originalJson: String?
)
