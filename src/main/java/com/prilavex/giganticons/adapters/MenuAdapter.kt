/*
 * Feeds a navigation drawer RecyclerView with a header row followed by one row per string in
 * R.array.array_menus. The list is built once in init: a null at index 0 stands for the header,
 * and the first real entry is dropped when the stored purchase flag is set. Position 0 maps to the
 * header view type, whose holder leaves its view fields null, so binding skips it. Item rows
 * choose an icon by matching their text against menu strings, and they report taps by passing that
 * text to the DonateClickListener.
 */
package com.prilavex.giganticons.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavex.giganticons.R
import com.prilavex.giganticons.billing.AppPreferences
import com.prilavex.giganticons.callback.DonateClickListener
import java.util.Arrays

class MenuAdapter(
    private val mContext: Context,
    private val selectedDraweItemInterface: DonateClickListener
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Holds null at index 0 as the header slot, so menu strings start at index 1 and line up with
     * adapter positions.
     */
    private val menuItems: ArrayList<String?> = ArrayList<String?>()

    companion object {
        private var viewTypeHeader = 1
        private var viewTypeItem = 2
    }

    init {
        menuItems.addAll(Arrays.asList(*mContext.resources.getStringArray(R.array.array_menus)))
        menuItems.add(0, null)

        // A size of 5 or more means at least four menu strings after the header. When the purchase
        // flag is true, index 1 (the first string of the array) is removed, so five strings become
        // a header plus four rows.
        if(menuItems.size >= 5) {
            val state =
                AppPreferences.getInstance()
                    .getPreference(mContext.getString(R.string.prefKeyIsPurchase), false)
            if (state)
                menuItems.removeAt(1)
        }
    }

    /**
     * Views are looked up only for the item type. A header holder keeps all three fields null, so
     * nothing may dereference them at position 0.
     */
    inner class MenuViewHolder(view: View, viewType: Int) :
        RecyclerView.ViewHolder(view) {
        var itemLayout: LinearLayout? = null
            private set
        var nameView: TextView? = null
            private set
        var iconView: ImageView? = null
            private set

        init {
            if (viewType == viewTypeItem) {
                itemLayout = view.findViewById<View>(R.id.row_menu_item_llDrawerItem) as LinearLayout
                nameView =
                    view.findViewById<View>(R.id.row_menu_item_tvDrawerItemName) as TextView
                iconView =
                    view.findViewById<View>(R.id.row_menu_item_ivDrawerItem) as ImageView
            }
        }
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: MenuViewHolder, i: Int) {
        // The header has no bound content, and the !! calls below would throw on its null holder
        // fields.
        if (i == 0) return
        val menuItem = menuItems[i]
        holder.nameView!!.text = menuItem
        // Matching uses the displayed text and ignores case. A row whose text matches none of the
        // menu_* strings gets no icon set by this method.
        if (menuItem.equals(
                mContext.getString(R.string.menu_upgradepro),
                ignoreCase = true
            )
        ) {
            holder.iconView!!.setImageResource(R.drawable.ic_menu_pro)
        } else if (menuItem.equals(mContext.getString(R.string.menu_moreapp), ignoreCase = true)) {
            holder.iconView!!.setImageResource(R.drawable.ic_more_app)
        } else if (menuItem.equals(
                mContext.getString(R.string.menu_contactus),
                ignoreCase = true
            )
        ) {
            holder.iconView!!.setImageResource(R.drawable.ic_contact_us)
        } else if (menuItem.equals(mContext.getString(R.string.menu_share), ignoreCase = true)) {
            holder.iconView!!.setImageResource(R.drawable.ic_share)
        }
        holder.itemLayout!!.setOnClickListener {
            // The menu text itself is the click payload, so the listener tells actions apart by
            // comparing strings.
            selectedDraweItemInterface.onDonate(menuItem!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) viewTypeHeader else viewTypeItem
    }

    /**
     * Receives the values of getItemViewType as i. It inflates nav_header_main for 1 and
     * row_menu_item for anything else.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MenuViewHolder {
        var holder: MenuViewHolder? = null
        if (i == viewTypeHeader) {
            val headerView =
                LayoutInflater.from(parent.context).inflate(R.layout.nav_header_main, parent, false)
            holder = MenuViewHolder(headerView, i)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_menu_item, parent, false)
            holder = MenuViewHolder(itemView, i)
        }
        return holder
    }
}
