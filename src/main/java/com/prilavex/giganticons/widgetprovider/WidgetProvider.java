/*
 * Home-screen widget provider that keeps per-widget settings in the private "prefs" store. On
 * update it first runs the update manager, then asks a widget updater to redraw each requested
 * widget id. On deletion it removes the settings keyed by each id and lowers the stored widget
 * count by the number of ids that had settings.
 */
package com.prilavex.giganticons.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prilavex.giganticons.update.UpdateManager;
import com.prilavex.giganticons.update.WidgetUpdater;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = WidgetProvider.class.getSimpleName();

    public static final class Companion {
        private Companion() {
        }
    }


    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetIds, "appWidgetIds");
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        int count = 0;
        int size = appWidgetIds.length;
        for (int i = 0; i < size; i++) {
            int appWidgetId = appWidgetIds[i];
            // Only ids with a stored package key are counted, so ids that were never configured do
            // not lower the total; e.g. deleting ids 5 and 7 when only 5 has keys subtracts one.
            if (sharedPreferences.contains("package_" + appWidgetId)) {
                count++;
                edit.remove("package_" + appWidgetId);
                edit.remove("appName_" + appWidgetId);
                edit.remove("activity_" + appWidgetId);
                edit.remove("package_" + appWidgetId + "_hide_apptitle");
            }
        }
        long numWidgets = sharedPreferences.getLong("num_widgets", -1L);
        // With no stored count, the key removals are still applied but no count is written.
        if (numWidgets == -1L) {
            Log.e(TAG, "There were no widgets?!");
            edit.apply();
            return;
        }
        edit.putLong("num_widgets", numWidgets - count);
        edit.apply();
    }


    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetManager, "appWidgetManager");
        Intrinsics.checkParameterIsNotNull(appWidgetIds, "appWidgetIds");
        // The update manager runs before any widget is redrawn.
        new UpdateManager(context).runUpdates();
        WidgetUpdater widgetUpdater = new WidgetUpdater(context);
        for (int i : appWidgetIds) {
            widgetUpdater.updateWidget(i);
        }
    }
}
