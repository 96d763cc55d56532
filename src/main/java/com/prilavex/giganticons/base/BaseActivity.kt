/*
 * An abstract base activity that forces English resources on creation and gives subclasses shared
 * helpers: a typed view lookup, a one-second click debounce, keyboard hiding on click, and two
 * full-width dialogs built the same way. Back presses first pop the fragment back stack. Once that
 * stack is empty, they show either the rate dialog or the exit dialog, chosen from two values in
 * AppPreferences.
 */
package com.prilavex.giganticons.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.prilavex.giganticons.R
import com.prilavex.giganticons.billing.AppPreferences
import com.prilavex.giganticons.keyboard.KeyboardHelper
import com.prilavex.giganticons.widget.CustomTextview

import java.util.Locale

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the elapsedRealtime milliseconds of the last accepted click. It starts at 0, so the
     * first check passes unless the device booted less than a second ago.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, so a recreated activity also gets English resources again.
        applyEnglishLocale()
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails only where the result is
     * used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findTypedView(viewId: Int): T {
        return findViewById<View>(viewId) as T
    }

    override fun onBackPressed() {

        // The keyboard is hidden before any navigation so it does not stay over a dialog or the
        // previous fragment.
        KeyboardHelper.hideKeyboard(this)
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (AppPreferences.getInstance().getPreference(
                getString(R.string.prefKeyRate), 0) % 3 == 0 && !AppPreferences.getInstance().getPreference(getString(R.string.prefKeyIsRated), false)
        ) {
            // The rate counter is read with a default of 0, so an unset counter shows this dialog.
            // For example, a counter of 3 shows it if the app is not yet rated, while 4 falls
            // through to the exit dialog.
            showRateDialog()
        } else {
            showExitDialog(true)
        }
    }

    private fun applyEnglishLocale() {
        val locale = Locale("en")
        Locale.setDefault(locale)
        // A fresh Configuration carrying only the locale is passed to updateConfiguration.
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * With exitPage true, the exit question replaces the layout's message and Yes finishes the
     * activity. With false, the layout's text stays and Yes only dismisses.
     */
    fun showExitDialog(exitPage: Boolean) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_are_you_sure, null)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        // The window feature must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        if (dialog.window != null) {
            lp.copyFrom(dialog.window!!.attributes)
        }
        // The existing window attributes are copied first, so only width and height change to full
        // width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = lp
        // The transparent background lets the inflated layout's own shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside touches are ignored, so only the two buttons close this dialog.
        dialog.setCancelable(false)
        val messageWindowTitle : CustomTextview = view.findViewById(R.id.dialog_warning_tvMessage)
        if (exitPage) {
            messageWindowTitle.text = getString(R.string.are_you_sure_you_want_to_exit)
        }
        val yesButton : CustomTextview = view.findViewById(R.id.dialog_warning_tvYes)
        val noButton : CustomTextview = view.findViewById(R.id.dialog_warning_tvNo)

        yesButton.setOnClickListener {
            dialog.dismiss()
            if (exitPage) {
                this@BaseActivity.finish()
            }
        }
        noButton.setOnClickListener(DismissOnClickListener(dialog))
        dialog.show()
    }

    internal class DismissOnClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * This getter has a side effect: only a passing check updates lastClickTime. With the last
     * accepted click at 5000, a check at 5600 returns false and leaves 5000 in place. A check at
     * 6000 returns true and stores 6000.
     */
    val isClickAllowed: Boolean
        get() {

            return if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                false
            } else {
                lastClickTime = SystemClock.elapsedRealtime()
                true
            }
        }

    /**
     * Unlike the exit dialog, this one can be cancelled, which just dismisses it. Both buttons
     * finish the activity after dismissing.
     */
    fun showRateDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_rate, null)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        if (dialog.window != null) {
            lp.copyFrom(dialog.window!!.attributes)
        }
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val yesButton = view.findViewById<CustomTextview>(R.id.dialog_warning_tvYes)
        val noButton = view.findViewById<CustomTextview>(R.id.dialog_warning_tvNo)
        yesButton.setOnClickListener {
            dialog.dismiss()
            val appPackageName = packageName
            try {
                // The package name is appended to the marketurl string to form the target URI.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.marketurl) + appPackageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // If no activity can handle the first URI, the same package is opened with the
                // rateUrl string instead.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.rateUrl) + packageName)
                    )
                )
            }
            // Storing the rated flag stops onBackPressed from offering this dialog again.
            AppPreferences.getInstance().putPreference(getString(R.string.prefKeyIsRated), true)
            finish()
        }
        noButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Subclasses that override onClick should call super to keep this keyboard hiding.
     */
    override fun onClick(v: View) {
        KeyboardHelper.hideKeyboard(this)
    }
}
