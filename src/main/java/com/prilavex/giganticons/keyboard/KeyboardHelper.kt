/*
 * Hides the soft keyboard for whichever view currently has focus in an activity.
 */
package com.prilavex.giganticons.keyboard

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    /**
     * Hide the keyboard
     */
    fun hideKeyboard(mContext: Context) {
        val inputManager: InputMethodManager = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The context must be an Activity. Any other context throws ClassCastException here.
        val activityContext: Activity = mContext as Activity
        val currentFocus = activityContext.currentFocus
        // With nothing focused there is no window token, so the call does nothing.
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
