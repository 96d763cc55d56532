/*
 * Robolectric tests of the widget flow. A widget is configured through WidgetImageSettingActivity.
 * GigantIconService caches an icon, draws the widget and posts a notification. WidgetProvider
 * handles update and delete broadcasts. The tests also cover BitmapFileCache and UpdateManager's
 * one-time move of old keys and files. Widgets are created on Robolectric's AppWidgetManager
 * shadow, whose getViewFor gives the views last drawn for an id. Per-widget settings are read back
 * from the "prefs" file under keys carrying the widget id. Picking the first listed app selects
 * the app's own MainActivity here, the only launcher activity.
 */
package com.prilavex.giganticons

import android.app.Activity
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.prilavex.giganticons.activity.MainActivity
import com.prilavex.giganticons.activity.WidgetImageSettingActivity
import com.prilavex.giganticons.service.GigantIconService
import com.prilavex.giganticons.update.BitmapFileCache
import com.prilavex.giganticons.update.UpdateManager
import com.prilavex.giganticons.widgetprovider.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.FileNotFoundException

// real bitmap decoding: an icon file that does not decode gives no bitmap
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    private val ownActivity = MainActivity::class.java.name
    /**
     * The cache file name for the app's own MainActivity, the icon that most tests expect to be
     * saved or loaded.
     */
    private val iconFile = BitmapFileCache.buildFileName(app.packageName, ownActivity)

    /** The home screen adds a widget and opens its configure activity; the user picks the first app. */
    private fun configure(configureIntent: Intent, hideTitle: Boolean): Intent {
        // setup runs onCreate, so the list is filled before the click. Position 0 is the first
        // launcher activity. Only the service intent is recorded here; runService actually runs
        // it.
        val activity = Robolectric.buildActivity(WidgetImageSettingActivity::class.java, configureIntent).setup().get()
        activity.findViewById<CheckBox>(R.id.hide_app_title)!!.isChecked = hideTitle
        val list = activity.findViewById<ListView>(R.id.app_list)!!
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        return shadowOf(app).nextStartedService
    }

    private fun newWidget(hideTitle: Boolean = false): Pair<Int, Intent> {
        // createWidget returns a new widget id, and the configure intent carries that id the way
        // the home screen passes it.
        val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.widget_layout)
        val configureIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        return widgetId to configure(configureIntent, hideTitle)
    }

    private fun runService(intent: Intent) {
        // Creates the service, calls onStartCommand with the intent, then idles every Robolectric
        // looper so work posted to any of them is done before the checks.
        Robolectric.buildService(GigantIconService::class.java, intent).create().startCommand(0, 1)
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
    }

    /**
     * The view with the given id in the widget's currently drawn layout.
     */
    private fun shown(widgetId: Int, id: Int) = widgets.getViewFor(widgetId).findViewById<View>(id)

    @Test
    fun setsUpAWidget() {
        val (widgetId, serviceIntent) = newWidget(hideTitle = true)
        assertEquals(app.packageName, prefs.getString("package_$widgetId", null))
        assertEquals(ownActivity, prefs.getString("activity_$widgetId", null))
        assertEquals("GigantIcons", prefs.getString("appName_$widgetId", null))
        assertTrue(prefs.getBoolean("package_${widgetId}_hide_apptitle", false))
        // The first configured id makes the total 1.
        assertEquals(1L, prefs.getLong("num_widgets", 0))
        assertEquals(GigantIconService::class.java.name, serviceIntent.component!!.className)
        assertEquals(widgetId, serviceIntent.getIntExtra(GigantIconService.widgetIdKey, 0))
        assertEquals("GigantIcons", serviceIntent.getStringExtra(GigantIconService.appNameKey))
    }

    @Test
    fun listsLaunchableAppsWithTenPromotedRows() {
        val activity = Robolectric.buildActivity(WidgetImageSettingActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.app_list)!!
        // 11 rows: the one launcher activity plus the ten padding entries, which the adapter shows
        // as promoted apps.
        assertEquals(11, list.adapter.count)
        val ownRow = list.adapter.getView(0, null, list)
        assertEquals("GigantIcons", ownRow.findViewById<TextView>(R.id.app_name).text.toString())
        assertEquals(View.GONE, ownRow.findViewById<View>(R.id.tvad).visibility)
        val firstPromoted = list.adapter.getView(1, null, list)
        assertEquals(app.getString(R.string.clock), firstPromoted.findViewById<TextView>(R.id.app_name).text.toString())
        assertEquals(View.VISIBLE, firstPromoted.findViewById<View>(R.id.tvad).visibility)
        assertEquals(app.getString(R.string.prilavex), (list.adapter.getView(10, null, list).findViewById<TextView>(R.id.app_name)).text.toString())
        // a promoted row is not an app to pick
        list.performItemClick(null, 1, 1)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun fetchesTheIconDrawsTheWidgetAndNotifies() {
        val (widgetId, serviceIntent) = newWidget()
        // The fallback flag is keyed by package and activity name. It is preset to true so that
        // clearing it shows the activity icon was used.
        val usedFallbackKey = "used_fallback_${app.packageName}.$ownActivity"
        prefs.edit().putBoolean(usedFallbackKey, true).commit()
        runService(serviceIntent)

        assertTrue(BitmapFileCache(app).hasBitmap(iconFile))
        // the activity icon loaded, so the fallback flag is cleared
        assertFalse(prefs.getBoolean(usedFallbackKey, true))
        assertNotNull((shown(widgetId, R.id.app_icon) as ImageView).drawable)
        assertEquals("GigantIcons", (shown(widgetId, R.id.icon_name) as TextView).text.toString())
        assertEquals(View.VISIBLE, shown(widgetId, R.id.icon_name).visibility)
        assertEquals(View.GONE, shown(widgetId, R.id.icon_download_progress).visibility)

        // The notification is posted under the widget id on the channel named after the package.
        // Its content intent reopens the settings with the id in widgetIdKey.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(widgetId)
        assertEquals(app.packageName, notification.channelId)
        val settingsIntent = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(WidgetImageSettingActivity::class.java.name, settingsIntent.component!!.className)
        assertEquals(widgetId, settingsIntent.getIntExtra(GigantIconService.widgetIdKey, 0))

        // a tap on the icon opens the app
        shown(widgetId, R.id.app_icon).performClick()
        assertEquals(ownActivity, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun changesAWidgetFromTheNotification() {
        val (widgetId, serviceIntent) = newWidget()
        runService(serviceIntent)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(widgetId)
        val settingsIntent = shadowOf(notification.contentIntent).savedIntents.last()

        // Configuring again from the notification's intent reaches the same id through
        // widgetIdKey. The package key already exists, so the total stays 1.
        val changedService = configure(settingsIntent, hideTitle = true)
        assertTrue(prefs.getBoolean("package_${widgetId}_hide_apptitle", false))
        assertEquals(1L, prefs.getLong("num_widgets", 0))
        // Running the service for the changed choice redraws the widget with its name hidden.
        runService(changedService)
        assertEquals(View.GONE, shown(widgetId, R.id.icon_name).visibility)
    }

    @Test
    fun settingsScreenShowsTheWidgetsStoredSettings() {
        // Stored settings for id 5, which is passed the way the notification passes it, without
        // EXTRA_APPWIDGET_ID.
        prefs.edit().putBoolean("package_5_hide_apptitle", true).commit()
        val intent = Intent(app, WidgetImageSettingActivity::class.java).putExtra(GigantIconService.widgetIdKey, 5)
        val activity = Robolectric.buildActivity(WidgetImageSettingActivity::class.java, intent).setup().get()
        assertTrue(activity.findViewById<CheckBox>(R.id.hide_app_title)!!.isChecked)
    }

    @Test
    fun drawsTheWidgetsOnUpdate() {
        val (widgetId, _) = newWidget()
        update(widgetId)
        // No icon is cached yet, so the update draws the downloading text with the app name.
        assertEquals(app.getString(R.string.downloading_icon, "GigantIcons"), (shown(widgetId, R.id.icon_name) as TextView).text.toString())
        val updates = app.getSharedPreferences("updates", Context.MODE_PRIVATE)
        assertTrue(updates.contains("Past 1.0.1") && updates.contains("Past 1.1"))

        // Saving any decodable bitmap under the expected name makes the next update draw the app
        // name and that icon.
        BitmapFileCache(app).saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), iconFile)
        update(widgetId)
        assertEquals("GigantIcons", (shown(widgetId, R.id.icon_name) as TextView).text.toString())
        assertNotNull((shown(widgetId, R.id.app_icon) as ImageView).drawable)

        // an icon file that does not decode
        app.openFileOutput(iconFile, Context.MODE_PRIVATE).use { it.write(byteArrayOf(1, 2, 3)) }
        // Three bytes do not decode into a bitmap, so the update draws the failed text.
        update(widgetId)
        assertEquals(app.getString(R.string.downloading_icon_failed), (shown(widgetId, R.id.icon_name) as TextView).text.toString())
    }

    private fun update(widgetId: Int) {
        // An explicit broadcast to WidgetProvider with the ids to redraw, then the main looper is
        // idled so onReceive runs.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun removesWidgets() {
        val (widgetId, _) = newWidget()
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting removes every key that ends with the widget id or carries it between
        // underscores, and the total drops from 1 to 0.
        assertTrue(prefs.all.keys.none { it.endsWith("_$widgetId") || it.contains("_${widgetId}_") })
        assertEquals(0L, prefs.getLong("num_widgets", -1))
    }

    @Test
    fun onDeletedLowersTheTotalByTheWidgetsThatHadKeys() {
        prefs.edit().putString("package_1", "a").putString("package_2", "b").putLong("num_widgets", 5).commit()
        // Only ids 1 and 2 have package keys, so the total of 5 drops by 2 to 3, and id 3 is not
        // counted.
        WidgetProvider().onDeleted(app, intArrayOf(1, 2, 3))
        assertEquals(3L, prefs.getLong("num_widgets", -1))

        // without a stored total no total is written
        prefs.edit().clear().putString("package_4", "d").commit()
        // Id 4 has a key, but with no stored total none is created.
        WidgetProvider().onDeleted(app, intArrayOf(4))
        assertFalse(prefs.contains("num_widgets"))
    }

    @Test
    fun bitmapCacheRefusesANullBitmap() {
        // saveBitmap with null throws FileNotFoundException and leaves no file behind.
        assertThrows(FileNotFoundException::class.java) { BitmapFileCache(app).saveBitmap(null, "none.png") }
        assertFalse(BitmapFileCache(app).hasBitmap("none.png"))
    }

    @Test
    fun iconServiceFallsBackToTheApplicationIcon() {
        val packageManager = shadowOf(app.packageManager)
        val component = ComponentName("com.example.other", "com.example.other.Main")
        packageManager.addActivityIfNotPresent(component)
        // The other app gets only an application icon, a plain colour drawable. The service must
        // fall back to it, save it at 512 by 512 and set the fallback flag for package.activity.
        packageManager.setApplicationIcon("com.example.other", ColorDrawable(0xFF00FF00.toInt()))
        val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.widget_layout)
        runService(Intent().putExtra(GigantIconService.widgetIdKey, widgetId)
            .putExtra(GigantIconService.packageNameKey, component.packageName)
            .putExtra(GigantIconService.activityNameKey, component.className)
            .putExtra(GigantIconService.appNameKey, "Other"))
        val saved = BitmapFileCache(app).loadBitmap(BitmapFileCache.buildFileName(component.packageName, component.className))
        assertEquals(512, saved.width)
        assertEquals(512, saved.height)
        assertTrue(prefs.getBoolean("used_fallback_${component.packageName}.${component.className}", false))
    }

    @Test
    fun iconServiceReportsAFailedDownload() {
        val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.widget_layout)
        // For a package that is not installed the widget shows the failed text, the progress view
        // is hidden and no notification is posted.
        runService(Intent().putExtra(GigantIconService.widgetIdKey, widgetId)
            .putExtra(GigantIconService.packageNameKey, "com.example.missing")
            .putExtra(GigantIconService.activityNameKey, "com.example.missing.Main")
            .putExtra(GigantIconService.appNameKey, "Missing"))
        assertEquals(app.getString(R.string.downloading_icon_failed), (shown(widgetId, R.id.icon_name) as TextView).text.toString())
        assertEquals(View.GONE, shown(widgetId, R.id.icon_download_progress).visibility)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun updateManagerMovesIconsToTheNewKeysOnce() {
        // A launcher activity for the package, which UpdateManager can find from the stored
        // package name alone.
        val component = ComponentName("com.example.app", "com.example.app.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // a widget from 1.0: its icon and fallback flag under the package name
        prefs.edit().putString("appName_3", "App").putString("package_3", component.packageName)
            .putBoolean("used_fallback_com.example.app", true).commit()
        // The old icon file is named after the package only.
        val cache = BitmapFileCache(app)
        cache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "com.example.app.png")
        val newName = BitmapFileCache.buildFileName(component.packageName, component.className)

        // The first run fills activity_3 from the package's launcher activity. It stores the icon
        // under the new names and moves the fallback flag to the key built from newName without
        // ".png", removing both older flag keys.
        UpdateManager(app).runUpdates()
        assertEquals(component.className, prefs.getString("activity_3", null))
        assertTrue(cache.hasBitmap("com.example.app.Main.png"))
        assertTrue(cache.hasBitmap(newName))
        assertTrue(prefs.getBoolean("used_fallback_$newName".removeSuffix(".png"), false))
        assertFalse(prefs.contains("used_fallback_com.example.app") || prefs.contains("used_fallback_com.example.app.Main"))

        // After the icon is deleted a second run does not recreate it, so the move runs only once.
        app.deleteFile(newName)
        UpdateManager(app).runUpdates()
        assertFalse(cache.hasBitmap(newName))
    }
}
