/*
 * Reads the six pro products from the augmentedSkuDao cache in a fixed order and skips any with no
 * cached row. It lists each product as its title, two spaces and its price in an AlertDialog. A
 * tap passes that row's product id to the listener and closes the dialog.
 */
package com.prilavex.giganticons.purchase

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.prilavex.giganticons.R
import com.prilavex.giganticons.billing.Skus
import com.prilavex.giganticons.callback.UpgradeClickListener
import com.prilavex.giganticons.database.GigantIconDatabase

/**
 * Lists the cached pro products with their titles and prices; a pick hands its product id on.
 */
class PurchaseDialog(private val context: Context, private val upgradeClickListener: UpgradeClickListener) {

    fun show() {
        val skuStore = GigantIconDatabase.getDatabase(context).augmentedSkuDao()
        // mapNotNull keeps the order but drops uncached products, so the dialog's item index
        // always points into skus; with nothing cached the list is empty.
        val skus = listOf(
            Skus.fiveDollarSku, Skus.tenDollarSku, Skus.fifteenDollarSku,
            Skus.twentyDollarSku, Skus.twentyFiveDollarSku, Skus.richSku
        ).mapNotNull { skuStore.findSku(it) }
        AlertDialog.Builder(context)
            .setTitle(R.string.menu_upgradepro)
            .setItems(skus.map { "${it.title}  ${it.price}" }.toTypedArray()) { dialog, which ->
                upgradeClickListener.onUpgrade(skus[which].sku)
                dialog.dismiss()
            }
            .show()
    }
}
