package com.prilavex.giganticons.database.dao

import com.android.billingclient.api.SkuDetails
import com.prilavex.giganticons.models.AugmentedSkuDetails

interface SkuStore {
    /**
     * Saves the given SKU details, keeping the stored purchasable flag if there is one.
     */
    fun putSkuDetails(skuDetails: SkuDetails): SkuDetails {
        val sku = skuDetails.sku
        val stored = findSku(sku)
        // A SKU seen for the first time is purchasable. An existing row keeps its flag, so
        // refreshing the details never resets it.
        val purchasable = stored?.canPurchase ?: true
        saveSku(
            AugmentedSkuDetails(
                canPurchase = purchasable,
                sku = sku,
                title = skuDetails.title,
                description = skuDetails.description,
                price = skuDetails.price,
                type = skuDetails.type,
                // toString() without its first 12 characters
                originalJson = skuDetails.toString().substring(12)
            )
        )
        // Returns the same instance it was given.
        return skuDetails
    }

    /**
     * Retrieve SKU details for an item code
     * @param sku SKU from billing system
     * @return stored [AugmentedSkuDetails], or null
     */
    fun findSku(sku: String?): AugmentedSkuDetails?

    /**
     * Store SKU details.
     *
     * @param detail [AugmentedSkuDetails] to be saved.
     */
    fun saveSku(detail: AugmentedSkuDetails)

    /**
     * Gets all SKU details stored in the database.
     *
     * @return list of all SKU details
     */
    fun getAllSkus(): List<AugmentedSkuDetails>

    /**
     * Gets a count of all SKU details.
     */
    fun getCount(): Int
}
