package com.prilavex.giganticons.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavex.giganticons.AppGigantIcon;

/**
 * The app's Int and Boolean settings, kept in its default SharedPreferences.
 */
public final class AppPreferences {

  private final SharedPreferences preferences;

  private AppPreferences(Context context) {
    preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }

  /**
   * Reads the running app's preferences, so it must not be called before AppGigantIcon.onCreate.
   */
  public static AppPreferences getInstance() {
    return new AppPreferences(AppGigantIcon.Companion.getInstance());
  }

  @SuppressWarnings("unchecked")
  public <T> T getPreference(String key, T defaultValue) {
    if (defaultValue instanceof Boolean) {
      return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
    }
    return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
  }

  public <T> void putPreference(String key, T value) {
    SharedPreferences.Editor editor = preferences.edit();
    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else {
      editor.putInt(key, (Integer) value);
    }
    editor.apply();
  }
}
