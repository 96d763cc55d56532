/*
 * An IntentService that, for a widget id in the incoming intent, makes sure a cached bitmap of an
 * app activity's icon exists. It then refreshes the widget and posts a notification that opens
 * WidgetImageSettingActivity with the same extras. The icon comes from the activity icon as a
 * BitmapDrawable. If that fails, the application icon is rendered at 512 by 512, and a
 * per-activity preference records the fallback so later runs try again. The companion keys name
 * the extras that callers put in the intent.
 */
package com.prilavex.giganticons.service

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.prilavex.giganticons.R
import com.prilavex.giganticons.activity.WidgetImageSettingActivity
import com.prilavex.giganticons.update.BitmapFileCache
import com.prilavex.giganticons.update.WidgetUpdater

import java.io.FileNotFoundException

class GigantIconService : IntentService("GigantIconService") {

    private var iconStore: BitmapFileCache = BitmapFileCache(this)
    private var progressNotifier: WidgetUpdater = WidgetUpdater(this)

    /**
     * The settings screen receives the same package, activity, app name and widget id extras this
     * service was started with.
     */
    private fun createSettingsIntent(packageName: String, activityName: String, appName: String, widgetId: Int): Intent {
        return Intent(this, WidgetImageSettingActivity::class.java).apply {
            putExtra(packageNameKey, packageName)
            putExtra(activityNameKey, activityName)
            putExtra(appNameKey, appName)
            putExtra(widgetIdKey, widgetId)
        }
    }

    /**
     * The widget id is both the notification id and the PendingIntent request code, so a newer
     * notification for the same widget replaces the older one.
     */
    private fun showNotification(title: String, notificationId: Int, intent: Intent) {
        val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, packageName)
        mBuilder.setChannelId(packageName)
        mBuilder.setSmallIcon(R.drawable.ic_logo_head)
        mBuilder.setContentTitle(title)
        mBuilder.setContentText(resources.getString(R.string.notification_content))
        mBuilder.setAutoCancel(true)
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
        // The parent stack gives the opened settings screen its declared parent for back
        // navigation.
        stackBuilder.addParentStack(WidgetImageSettingActivity::class.java)

        stackBuilder.addNextIntent(intent)
        // FLAG_ONE_SHOT makes the PendingIntent usable only once.
        val resultPendingIntent: PendingIntent? = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT)
        mBuilder.setContentIntent(resultPendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, mBuilder.build())
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent throws here. Widget id 0 is the missing-extra default and skips all work.
        val widgetId = intent!!.getIntExtra(widgetIdKey, 0)
        if (widgetId != (0)) {
            val packageName = intent.getStringExtra(packageNameKey)!!
            val appName = intent.getStringExtra(appNameKey)!!
            val activityName = intent.getStringExtra(activityNameKey)!!
            val multipleLaunchActivities = intent.hasExtra(multipleLaunchKey)
            val title = String.format("Got HD icon for %s", appName)
            val prefs: SharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE)
            // The key is built per package and activity, so each launcher entry keeps its own
            // fallback flag.
            val usedFallbackKey = "used_fallback_$packageName.$activityName"

            // The icon is fetched when no cached file exists or when the last save used the
            // fallback. For example, a cached fallback icon is fetched again on every run until
            // the activity icon succeeds.
            if (!iconStore.hasBitmap(BitmapFileCache.buildFileName(packageName, activityName)) ||
                prefs.getBoolean(usedFallbackKey, false)
            ) {
                try {
                    var fullBmp: Bitmap? = null
                    var usedFallback = false
                    try {
                        // An activity icon that is not a BitmapDrawable throws ClassCastException,
                        // which the catch below treats like any other failure.
                        val drawable = packageManager
                            .getActivityIcon(ComponentName(packageName, activityName)) as BitmapDrawable
                        fullBmp = drawable.bitmap
                    } catch (caughtException: Exception) {
                        // fall back to the application icon
                        try {
                            val drawable = packageManager.getApplicationIcon(packageName)
                            fullBmp = renderBitmap(drawable, 512, 512)
                        } catch (e: Exception) {
                            // When both icons fail, the widget shows the failure and no
                            // notification is posted.
                            progressNotifier.showDownloadFailed(widgetId)
                            return
                        }
                        Log.e(TAG, "Unable to get icon for $activityName")
                        usedFallback = true
                    }
                    // commit writes the flag synchronously. A successful activity-icon fetch
                    // stores false and clears an earlier fallback.
                    prefs.edit().putBoolean(usedFallbackKey, usedFallback).commit()
                    iconStore.saveBitmap(
                        fullBmp,
                        BitmapFileCache.buildFileName(packageName, activityName)
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                progressNotifier.updateWidget(widgetId)
                // A fresh fetch uses the "Change icon" title. The cached path below uses the "Got
                // HD icon" title.
                showNotification(
                    String.format("Change icon for %s", appName), widgetId,
                    createSettingsIntent(packageName, activityName, appName, widgetId)
                )
            } else {
                progressNotifier.updateWidget(widgetId)
                showNotification(
                    title, widgetId, createSettingsIntent(packageName, activityName, appName, widgetId)
                )
            }
        }
    }

    /**
     * Bounds are set to the full target size so the drawable is scaled to fill a new ARGB_8888
     * bitmap of w by h.
     */
    fun renderBitmap(drawable: Drawable, w: Int, h: Int): Bitmap {
        val result: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return result
    }

    /**
     * The keys can be read from other classes but only reassigned inside this one.
     */
    companion object {
        var activityNameKey = "activityName"
            private set
        var appNameKey = "appName"
            private set
        var multipleLaunchKey = "multipleLaunchActivities"
            private set
        var packageNameKey = "packageName"
            private set
        private val TAG = GigantIconService::class.java.simpleName
        var widgetIdKey = "widgetId"
            private set
    }
}
