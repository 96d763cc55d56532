package com.prilavex.giganticons.billing

import android.content.Context
import android.net.ConnectivityManager

object AdManager {
    /**
     * Whether the banner may be shown and loaded now: the device has a connected network and none
     * of the flags holds it back.
     */
    fun canShowAds(context: Context, isPurchased: Boolean, isDialogShown: Boolean, isFullScreen: Boolean): Boolean {
        if (isPurchased || isDialogShown || isFullScreen) {
            return false
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
