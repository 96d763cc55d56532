/*
 * Application subclass that, at process start, stores itself in a static slot, requests the
 * database instance, and on Android 8.0 and later registers a notification channel whose id is the
 * package name.
 */
package com.prilavex.giganticons

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.prilavex.giganticons.database.GigantIconDatabase

class AppGigantIcon: Application() {

    companion object Companion {
        private var instance: AppGigantIcon? = null
        /**
         * Returns null until onCreate has run.
         */
        fun getInstance(): AppGigantIcon? = instance
    }

    fun getSansSerifTypeface(): Typeface = Typeface.SANS_SERIF

    override fun onCreate() {
        super.onCreate()
        instance = this
        GigantIconDatabase.getDatabase(this)

        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mngr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(packageName, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = getString(R.string.app_name)
            mngr.createNotificationChannel(channel)
        }
    }
}
