package com.prilavex.giganticons.billing

/**
 * The in-app products that upgrade to pro.
 */
object Skus {
    const val fiveDollarSku = "five_dollar"
    const val tenDollarSku = "ten_dollar"
    const val fifteenDollarSku = "fifteen_dollar"
    const val twentyDollarSku = "twenty_dollar"
    const val twentyFiveDollarSku = "twenty_five_dollar"
    const val richSku = "rich"
}
