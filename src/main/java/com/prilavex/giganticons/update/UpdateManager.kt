/*
 * Runs one-time migrations of cached icon bitmaps and SharedPreferences keys for entries saved by
 * earlier releases. runUpdates checks markers in the updates preferences file and calls
 * migrateFrom101 before migrateFrom11. The first migration copies icons and fallback flags from
 * package-name keys to activity-name keys. The second copies them again to names built from both
 * package and activity. Entries are found by scanning the prefs file for keys starting with
 * appName_, and the rest of each such key links that entry's package_ and activity_ keys.
 */
package com.prilavex.giganticons.update

import android.content.Context
import android.util.Log
import java.io.FileNotFoundException

class UpdateManager(private val context: Context) {
    /**
     * Writes the activity_ keys and activity-named icon files that migrateFrom11 later reads.
     */
    private fun migrateFrom101() {
        Log.d(
            logTag,
            "Performing update from 1.0.1."
        )
        val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val pm = context.packageManager


        val bitmapFileCache = BitmapFileCache(context)
        for ((key) in prefs.all) {
            if (key.startsWith("appName_")) {
                // Drops the 8-character appName_ prefix, so appName_3 gives suffix 3 and the
                // package is read from package_3.
                val suffix = key.substring(8)
                val packageName = prefs.getString("package_$suffix", "")
                // Returns null when the package has no launch activity, and such entries are
                // skipped with their old keys unchanged.
                val intent = pm.getLaunchIntentForPackage(packageName!!)
                if (intent != null) {
                    val component = intent.component
                    if (component != null) {
                        val activityName = component.className
                        try {
                            val image = bitmapFileCache.loadBitmap("$packageName.png")
                            if (image != null) {
                                // Copies the icon under the launch activity's class name; this
                                // code leaves the package-named file in place.
                                bitmapFileCache.saveBitmap(image, "$activityName.png")
                                prefs.edit().putString("activity_$suffix", activityName).commit()
                                // Moves the fallback flag to the activity-keyed name and then
                                // removes the old key, with each edit committed synchronously.
                                if ((prefs.getBoolean("used_fallback_$packageName", false))) {
                                    prefs.edit().putBoolean("used_fallback_$activityName", true)
                                        .commit()
                                    prefs.edit().remove("used_fallback_$packageName").commit()
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // The marker is written only after the loop, so a crash partway through repeats the whole
        // migration on the next run.
        context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
            .putBoolean(update101Key, true).commit()
    }

    private fun migrateFrom11() {
        Log.d(
            logTag,
            "Performing update from 1.1."
        )
        val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)


        val bitmapFileCache = BitmapFileCache(context)
        for ((key) in prefs.all) {
            if (key.startsWith("appName_")) {
                val suffix = key.substring(8)
                val packageName = prefs.getString("package_$suffix", "")
                val activityName = prefs.getString("activity_$suffix", "")
                try {
                    // Loads the activity-named file produced by migrateFrom101 and saves it under
                    // BitmapFileCache.buildFileName of package and activity.
                    val image = bitmapFileCache.loadBitmap("${activityName!!}.png")
                    bitmapFileCache.saveBitmap(
                        image,
                        BitmapFileCache.buildFileName(packageName!!, activityName)
                    )
                    // The flag key changes from used_fallback_<activity> to
                    // used_fallback_<package>.<activity>, so used_fallback_Main for package p
                    // becomes used_fallback_p.Main.
                    if (prefs.getBoolean("used_fallback_$activityName", false)) {
                        prefs.edit()
                            .putBoolean("used_fallback_$packageName.$activityName", true)
                            .commit()
                        prefs.edit().remove("used_fallback_$activityName").commit()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
            .putBoolean(update11Key, true).commit()
    }

    /**
     * Order matters because migrateFrom11 expects the activity_ keys and activity-named icons that
     * migrateFrom101 produces. contains is checked rather than the stored boolean, so any stored
     * marker counts as done.
     */
    fun runUpdates() {
        val updatePrefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
        if (!updatePrefs.contains(update101Key)) {
            migrateFrom101()
        }
        if (!updatePrefs.contains(update11Key)) {
            migrateFrom11()
        }
    }

    companion object {
        private val logTag =
            UpdateManager::class.java.simpleName
        /**
         * These strings are the marker keys in the updates file, and changing them makes existing
         * installs run the migrations again.
         */
        private var update101Key = "Past 1.0.1"
        private var update11Key = "Past 1.1"
    }
}
