/*
 * Lets the user pick which app a home screen widget shows. The list holds every launcher activity,
 * plus ten padding entries that the adapter turns into promoted rows. Picking a real app stores
 * its package, activity name, label and the hide-title choice in the "prefs" file, under keys
 * ending in the widget id. It then starts GigantIconService with the same values and returns
 * RESULT_OK carrying the id.
 */
package com.prilavex.giganticons.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ListView
import com.prilavex.giganticons.R
import com.prilavex.giganticons.adapters.AppListAdapter
import com.prilavex.giganticons.base.BaseActivity
import com.prilavex.giganticons.service.GigantIconService

/**
 * The widget's settings: opened by the home screen to configure a new widget, or by the icon
 * service's notification. Picking an app stores it for the widget and fetches its big icon.
 */
class WidgetImageSettingActivity : BaseActivity(), AdapterView.OnItemClickListener {

    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    private lateinit var hideAppTitle: CheckBox

    private lateinit var apps: List<ResolveInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_image_setting)
        // Backing out of a new widget's configuration cancels the widget.
        setResult(RESULT_CANCELED)
        // The home screen's configure intent carries EXTRA_APPWIDGET_ID, while the notification's
        // intent carries only widgetIdKey, so both are tried in that order. With neither extra the
        // id is 0, and every key below then ends in 0.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(GigantIconService.widgetIdKey, 0))

        hideAppTitle = findViewById(R.id.hide_app_title)
        // Reopening the settings for a configured widget shows its stored choice; an id with no
        // stored value starts unchecked.
        hideAppTitle.isChecked = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("package_${widgetId}_hide_apptitle", false)

        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // apps holds only the real launcher activities, so adapter positions below apps.size map
        // one to one onto it, and onItemClick relies on that.
        apps = packageManager.queryIntentActivities(launcherIntent, 0)
        val appListAdapter = AppListAdapter(this)
        // The adapter shows its ten promoted apps in place of the last ten entries.
        appListAdapter.updateAppList(apps + List(10) { ResolveInfo() })
        val appList = findViewById<ListView>(R.id.app_list)
        appList.adapter = appListAdapter
        appList.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions at or past apps.size are the padding rows, which stand for no app, so the
        // click does nothing and the activity stays open.
        if (position >= apps.size) {
            return
        }
        val activityInfo = apps[position].activityInfo
        val appName = activityInfo.loadLabel(packageManager).toString()
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        // num_widgets counts ids that have a package key, so picking again for a configured
        // widget, for example from the notification, leaves the total unchanged.
        if (!prefs.contains("package_$widgetId")) {
            editor.putLong("num_widgets", prefs.getLong("num_widgets", 0L) + 1)
        }
        // commit writes synchronously, so the choice is stored before the service is started and
        // the activity finishes.
        editor.putString("package_$widgetId", activityInfo.packageName)
            .putString("activity_$widgetId", activityInfo.name)
            .putString("appName_$widgetId", appName)
            .putBoolean("package_${widgetId}_hide_apptitle", hideAppTitle.isChecked)
            .commit()

        startService(Intent(this, GigantIconService::class.java)
            .putExtra(GigantIconService.widgetIdKey, widgetId)
            .putExtra(GigantIconService.packageNameKey, activityInfo.packageName)
            .putExtra(GigantIconService.activityNameKey, activityInfo.name)
            .putExtra(GigantIconService.appNameKey, appName))
        // The home screen reads the widget id back from this result; without RESULT_OK the
        // RESULT_CANCELED set at creation would stand.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        finish()
    }
}
