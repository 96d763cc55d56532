/*
 * Supplies rows for a list of launchable activities. Each row inflates app_list_item and takes its
 * icon and label from the ResolveInfo at that position, resolved through the PackageManager. The
 * last ten positions instead show fixed promoted entries built from bundled drawables and strings,
 * and those rows make the tvad view visible. updateAppList must run before the list asks for its
 * count, because appList is lateinit and reading it earlier throws.
 */
package com.prilavex.giganticons.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.prilavex.giganticons.R

class AppListAdapter(private val context: Context) : ArrayAdapter<ApplicationInfo?>(context, 0) {
    private val packageManager: PackageManager = context.packageManager

    lateinit var appList: List<ResolveInfo>

    /**
     * Only swaps the list reference, so redrawing a list already on screen is left to the caller,
     * for example through notifyDataSetChanged.
     */
    fun updateAppList(appList: List<ResolveInfo>){
        this.appList = appList
    }

    /**
     * Every entry counts, including the last ten positions that getView fills with promoted rows,
     * so the trailing entries of appList are never displayed themselves.
     */
    override fun getCount(): Int {
        return appList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Silences lint's ViewHolder warning, since views are looked up with findViewById on every
        // bind instead of being cached in a holder.
        @SuppressLint("ViewHolder")
        var view = convertView
        // Recycled rows come back with their old state, so both branches below set tvad's
        // visibility to undo what the row showed before.
        if (view == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.app_list_item, parent, false)
        }
        val appLabel = view!!.findViewById<View>(R.id.app_name) as AppCompatTextView
        // The last ten rows show promoted apps instead of installed ones
        if (appList.size - 10 <= position) {
            (view.findViewById<View>(R.id.tvad) as TextView).visibility = View.VISIBLE
            // pos runs 0 to 9 across the last ten rows. With 25 entries, position 17 gives 17 - 15
            // = 2, the analog clock. With fewer than ten entries every row lands in this branch:
            // with 3 entries, position 0 maps to pos 7.
            val pos = position - (appList.size - 10)
            // These defaults stay in place for pos 9, which no when branch covers.
            var icon = R.drawable.ic_prilavex
            var label = R.string.prilavex
            when (pos) {
                0 -> {
                    icon = R.drawable.ic_clock
                    label = R.string.clock
                }
                1 -> {
                    icon = R.drawable.ic_night_clock
                    label = R.string.night_clock
                }
                2 -> {
                    icon = R.drawable.ic_analog_clock
                    label = R.string.analog_clock
                }
                3 -> {
                    icon = R.drawable.ic_notifybubble
                    label = R.string.notify_bubble
                }
                4 -> {
                    icon = R.drawable.ic_autoreply
                    label = R.string.sms_autoreply
                }
                5 -> {
                    icon = R.drawable.ic_whatsbubble
                    label = R.string.whats_bubble
                }
                6 -> {
                    icon = R.drawable.ic_backnutton
                    label = R.string.back_button
                }
                7 -> {
                    icon = R.drawable.ic_eyesprotector
                    label = R.string.eyes_protector
                }
                8 -> {
                    icon = R.drawable.ic_kidsdoodle
                    label = R.string.kids_doodle
                }
            }
            val imageView = view.findViewById<View>(R.id.app_icon) as ImageView
            imageView.setImageDrawable(ContextCompat.getDrawable(context, icon))
            appLabel.text = context.getString(label)
        } else {
            val imageView = view.findViewById<View>(R.id.app_icon) as ImageView
            // The icon comes from the ResolveInfo and the label from its activityInfo, both loaded
            // through the PackageManager cached in the field.
            imageView.setImageDrawable(appList[position].loadIcon(packageManager))
            appLabel.text = appList[position].activityInfo.loadLabel(packageManager)
            (view.findViewById<View>(R.id.tvad) as TextView).visibility = View.GONE
        }
        return view
    }
}
