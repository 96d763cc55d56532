package com.prilavex.giganticons.callback

interface UpgradeClickListener {
    /**
     * Called with the product id picked in the purchase dialog.
     */
    fun onUpgrade(sku: String)
}
