/*
 * Redraws one home-screen widget from settings kept in the "prefs" shared preferences under keys
 * that end with the widget id. If the cached icon file for the stored package and activity exists
 * and decodes, the widget shows the icon and name, and a tap launches that activity. If the file
 * exists but does not decode, the widget shows the failure message. If there is no file, it shows
 * a downloading message on a dark background. Every path pushes a newly built RemoteViews through
 * AppWidgetManager.
 */
package com.prilavex.giganticons.update;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.prilavex.giganticons.R;

public final class WidgetUpdater {

  private final BitmapFileCache imageCache;
  private final Context context;

  public WidgetUpdater(Context context) {
    this.context = context;
    imageCache = new BitmapFileCache(this.context);
  }

  /**
   * Builds a fresh layout with the progress view hidden and the name text replaced by the failure
   * message; all other views keep their layout defaults.
   */
  public final void showDownloadFailed(int appWidgetId) {
    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_layout);
    views.setViewVisibility(R.id.icon_download_progress, View.GONE);
    views.setTextViewText(R.id.icon_name, this.context.getResources().getString(R.string.downloading_icon_failed));
    AppWidgetManager.getInstance(this.context).updateAppWidget(appWidgetId, views);
  }

  @SuppressLint("WrongConstant")
  public final void updateWidget(int appWidgetId) {
    SharedPreferences sharedPrefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
    // Missing keys fall back to placeholders, so an unset widget looks for "Unknown
    // Package.Unknown Activity.png".
    String packageName = sharedPrefs.getString("package_" + appWidgetId, "Unknown Package");
    String activityName = sharedPrefs.getString("activity_" + appWidgetId, "Unknown Activity");
    String appName = sharedPrefs.getString("appName_" + appWidgetId, "Unknown App");
    // The hide-title flag is stored under the "package_" key with a suffix added, not under a key
    // of its own.
    boolean hideAppTitle = sharedPrefs.getBoolean("package_" + appWidgetId + "_hide_apptitle", false);

    Log.i("WidgetUpdater", "PackageName: " + packageName + " activityName: " + activityName);

    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_layout);

    if (this.imageCache.hasBitmap(BitmapFileCache.Companion.buildFileName(packageName, activityName))) {
      Bitmap bitmap = this.imageCache.loadBitmap(BitmapFileCache.Companion.buildFileName(packageName, activityName));
      if (bitmap == null) {
        this.showDownloadFailed(appWidgetId);
        return;
      }

      views.setViewVisibility(R.id.app_icon, View.VISIBLE);
      views.setViewVisibility(R.id.icon_download_progress, View.GONE);
      views.setViewVisibility(R.id.icon_name, View.VISIBLE);
      views.setTextViewText(R.id.icon_name, appName);

      views.setImageViewBitmap(R.id.app_icon, bitmap);
      // A colour of 0 is fully transparent, which clears the dark background used while
      // downloading.
      views.setInt(R.id.widget_layout, "setBackgroundColor", 0);
      views.setCharSequence(R.id.app_icon, "setContentDescription", appName);
      if (hideAppTitle) {
        views.setViewVisibility(R.id.icon_name, View.GONE);
      } else {
        views.setViewVisibility(R.id.icon_name, View.VISIBLE);

      }

      Intent intent = new Intent("android.intent.action.MAIN");
      intent.setComponent(new ComponentName(packageName, activityName));
      intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
      // Using appWidgetId as the request code keeps each widget's PendingIntent separate, so
      // widgets do not overwrite each other's launch target.
      views.setOnClickPendingIntent(R.id.app_icon, PendingIntent.getActivity(this.context, appWidgetId, intent, 0));
    } else {
      String format = this.context.getResources().getString(R.string.downloading_icon);
      // The downloading_icon string gets appName as its single format argument.
      String formatted = String.format(format, appName);

      views.setTextViewText(R.id.icon_name, formatted);
      // The text is opaque white on black with alpha 0xCC, about 80% opacity.
      views.setTextColor(R.id.icon_name, 0xFFFFFFFF);
      views.setInt(R.id.widget_layout, "setBackgroundColor", 0xCC000000);
    }

    appWidgetManager.updateAppWidget(appWidgetId, views);

  }
}
