/*
 * Robolectric tests of MainActivity as the launcher starts it. They cover first-run setup, the
 * banner and its need for a network, the promotion cards' store links, the drawer menu's actions
 * and its one-per-second click limit, and the upgrade dialog fed from cached product details. They
 * also cover purchase acknowledgement, the pro layout and the back key's exit and rating dialogs.
 * States are chosen by writing AppPreferences before launch. Billing never connects here, so
 * billing calls end in an error toast. After each test the database singleton is cleared.
 */
package com.prilavex.giganticons

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.prilavex.giganticons.activity.MainActivity
import com.prilavex.giganticons.billing.AppPreferences
import com.prilavex.giganticons.billing.Skus
import com.prilavex.giganticons.database.GigantIconDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The ten promotion cards that a plain launch must show.
     */
    private val cards = listOf(R.id.card_clock, R.id.card_nightclock, R.id.card_analogclock, R.id.card_notifybubble, R.id.card_autoreply,
        R.id.card_whatsbubble, R.id.card_backbutton, R.id.card_eyeprotector, R.id.card_kidsdoodle, R.id.card_prilavex)

    @After
    fun closeDatabase() = GigantIconDatabase.setInstance(null)

    /**
     * Checks that the launcher intent resolves to MainActivity, then runs it through Robolectric's
     * full start-up, so everything set up in onCreate and resume exists before the test looks.
     */
    private fun launch(): MainActivity {
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launchIntent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup().get()
    }

    /**
     * Preferences are keyed by string resources. The type of the default passed to AppPreferences
     * picks the kind of value: false reads a Boolean and 0 reads an Int.
     */
    private fun setPreference(key: Int, value: Any) = AppPreferences.getInstance().putPreference(app.getString(key), value)

    private fun <T> preference(key: Int, default: T): T = AppPreferences.getInstance().getPreference(app.getString(key), default)

    /**
     * Maps each drawer row's label to its view, starting at adapter position 1 so the first item
     * is left out. A row that is not laid out makes findViewHolderForAdapterPosition return null,
     * and the !! then throws.
     */
    private fun menuRows(activity: MainActivity): Map<String, View> {
        val menu = activity.findViewById<RecyclerView>(R.id.main_activity_rv_menu)!!
        return (1 until menu.adapter!!.itemCount).associate {
            val row = menu.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.row_menu_item_tvDrawerItemName).text.toString() to row
        }
    }

    private fun clickMenu(activity: MainActivity, name: Int) {
        // Moving the clock two seconds first puts the click past the one-second limit. Idling the
        // main looper then runs whatever the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        menuRows(activity)[app.getString(name)]!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun cacheSkus() {
        // Reaches MainActivity's SkuDetailsCallback object through reflection and feeds it an OK
        // result. The result holds the six pro products as in-app items titled "Pro <id>" and
        // priced $1 to $6 in list order, which is what the upgrade dialog then lists.
        val callback = Class.forName(MainActivity::class.java.name + "\$SkuDetailsCallback").getField("INSTANCE").apply { isAccessible = true }.get(null) as SkuDetailsResponseListener
        val skus = listOf(Skus.fiveDollarSku, Skus.tenDollarSku, Skus.fifteenDollarSku, Skus.twentyDollarSku, Skus.twentyFiveDollarSku, Skus.richSku)
        callback.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            skus.mapIndexed { i, sku -> SkuDetails("""{"productId":"$sku","type":"inapp","price":"$${i + 1}","title":"Pro $sku","description":"d"}""") })
    }

    /**
     * The message text of the latest shown dialog, read from its dialog_warning_tvMessage view.
     */
    private fun latestDialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_warning_tvMessage).text.toString()

    @Test
    fun opensTheApp() {
        val activity = launch()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(app.packageName))
        assertNotNull(GigantIconDatabase.getInstance())
        // The launch count starts from the default 0, so a first launch leaves it at 1.
        assertEquals(1, preference<Int>(R.string.prefKeyRate, 0))
        assertEquals("GigantIcons", activity.findViewById<TextView>(R.id.main_activity_tv_actionbar_title)!!.text.toString())
        // Without a purchase the drawer also lists Upgrade Pro; the pro test expects the same set
        // without it.
        assertEquals(setOf("Upgrade Pro", "More Apps", "Contact Us", "Share"), menuRows(activity).keys)
        cards.forEach { assertTrue(activity.findViewById<View>(it)!!.isShown) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cv_info)!!.visibility)
        // Robolectric starts with an active connected network, so the banner shows; the next test
        // removes that network.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bannerAdView)!!.visibility)
        // billing answers unavailable here: restoring purchases says so and the app stays unpaid
        assertFalse(activity.billingClient.isReady)
        assertEquals(app.getString(R.string.opps_somthing_went_wrong), ShadowToast.getTextOfLatestToast())
        assertFalse(preference(R.string.prefKeyIsPurchase, false))
    }

    @Test
    fun bannerNeedsAConnection() {
        // With no active network info the banner stays gone even though nothing has been bought.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.bannerAdView)!!.visibility)
    }

    @Test
    fun cardsOpenStorePages() {
        val activity = launch()
        activity.findViewById<View>(R.id.card_clock)!!.performClick()
        assertEquals("market://details?id=com.prilavex.clocklivewallpaper", shadowOf(app).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.card_prilavex)!!.performClick()
        assertEquals(app.getString(R.string.developerAccount), shadowOf(app).nextStartedActivity.dataString)

        // nothing handles the market URL: the web page opens
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        activity.findViewById<View>(R.id.card_nightclock)!!.performClick()
        assertEquals(app.getString(R.string.rateUrl) + "com.prilavex.nightclock", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun drawerMenuOpensPagesMailAndShare() {
        val activity = launch()
        // Opens the drawer without animation, so it is open at once.
        activity.drawerMenu.openDrawer(GravityCompat.START, false)
        assertTrue(activity.drawerMenu.isDrawerOpen(GravityCompat.START))
        clickMenu(activity, R.string.menu_moreapp)
        assertEquals(app.getString(R.string.developerAccount), shadowOf(app).nextStartedActivity.dataString)
        // the closing animation's frames
        repeat(30) {
            // Each of the 30 steps moves the clock 20 ms and lets the drawer's scroller advance,
            // giving 600 ms for the close.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            activity.drawerMenu.computeScroll()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.drawerMenu.isDrawerOpen(GravityCompat.START))

        // a second click within a second is ignored
        menuRows(activity)[app.getString(R.string.menu_share)]!!.performClick()
        // Only those 600 ms have passed since the More Apps click, under the one-second gap, so
        // the Share click starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        clickMenu(activity, R.string.menu_share)
        // Share starts a chooser that wraps the actual send intent, and the shared text is rateUrl
        // followed by the package name.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.rateUrl) + app.packageName, share.getStringExtra(Intent.EXTRA_TEXT))

        // no mail app: a chooser; with one: SENDTO mailto
        clickMenu(activity, R.string.menu_contactus)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        // Now that an activity handles SENDTO with the mailto scheme, Contact Us starts it
        // directly with bare "mailto:" data.
        clickMenu(activity, R.string.menu_contactus)
        val sendTo = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sendTo.action)
        assertEquals("mailto:", sendTo.dataString)
    }

    @Test
    fun clicksAreAllowedOncePerSecond() {
        val activity = launch()
        // After two seconds a click is allowed. 500 ms later it is refused. 700 ms after that,
        // 1200 ms since the allowed click, it is allowed again, so a refused call does not restart
        // the interval.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertTrue(activity.isClickAllowed)
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        assertFalse(activity.isClickAllowed)
        ShadowSystemClock.advanceBy(Duration.ofMillis(700))
        assertTrue(activity.isClickAllowed)
    }

    @Test
    fun upgradeListsCachedSkusAndStartsThePurchase() {
        val activity = launch()
        // With no product details cached, Upgrade Pro shows the error toast and opens no dialog.
        clickMenu(activity, R.string.menu_upgradepro)
        assertEquals(app.getString(R.string.opps_somthing_went_wrong), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        cacheSkus()
        clickMenu(activity, R.string.menu_upgradepro)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // All six cached products are listed. Row 1 is the ten-dollar product, priced $2 because
        // cacheSkus prices index i at i + 1.
        assertEquals(6, dialog.listView.adapter.count)
        assertEquals("Pro ${Skus.tenDollarSku}  $2", dialog.listView.adapter.getItem(1).toString())
        // billing is not ready here: the purchase flow says so
        val toasts = ShadowToast.shownToastCount()
        // Tapping a row hands its id to the purchase flow. The flow adds exactly one toast because
        // billing is not ready, and the dialog closes.
        shadowOf(dialog.listView).performItemClick(1)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun acknowledgedPurchaseMakesTheAppPro() {
        val activity = launch()
        // The purchases listener is taken from the activity's purchasesUpdatedListener field
        // through reflection, so purchases can be reported without billing.
        val listenerField = MainActivity::class.java.getDeclaredField("purchasesUpdatedListener").apply { isAccessible = true }
        val purchasesUpdated = listenerField.get(activity) as PurchasesUpdatedListener
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // A purchase of the rich product with a fixed token, differing only in whether billing
        // already counts it as acknowledged.
        fun purchase(acknowledged: Boolean) =
            Purchase("""{"productId":"${Skus.richSku}","purchaseState":0,"purchaseToken":"t","acknowledged":$acknowledged}""", "s")

        // an unacknowledged purchase waits for the acknowledgement, which billing can't give here
        purchasesUpdated.onPurchasesUpdated(ok, mutableListOf(purchase(false)))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preference(R.string.prefKeyIsPurchase, false))

        // Calling the acknowledgement listener with OK by hand sets the pro preference and
        // restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        activity.acknowledgePurchaseListener().onAcknowledgePurchaseResponse(ok)
        assertTrue(preference(R.string.prefKeyIsPurchase, false))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // After clearing the flag again, an already acknowledged purchase sets pro directly, with
        // no acknowledgement callback.
        setPreference(R.string.prefKeyIsPurchase, false)
        purchasesUpdated.onPurchasesUpdated(ok, mutableListOf(purchase(true)))
        assertTrue(preference(R.string.prefKeyIsPurchase, false))
    }

    @Test
    fun proStateHidesBannerCardsAndUpgrade() {
        // A stored purchase gives the pro layout: no banner, scrollView gone, cv_info shown, and
        // no Upgrade Pro row.
        setPreference(R.string.prefKeyIsPurchase, true)
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bannerAdView)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scrollView)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cv_info)!!.visibility)
        assertEquals(setOf("More Apps", "Contact Us", "Share"), menuRows(activity).keys)
    }

    @Test
    fun backKeyAsksBeforeLeaving() {
        val activity = launch()
        // Gives an EditText focus and shows the soft keyboard, so the test can check that back
        // hides the keyboard before it opens the exit dialog.
        val input = EditText(activity)
        activity.addContentView(input, ViewGroup.LayoutParams(100, 100))
        shadowOf(activity).setCurrentFocus(input)
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(input, 0)
        activity.onBackPressed()
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        assertEquals(app.getString(R.string.are_you_sure_you_want_to_exit), latestDialogMessage())
        // No closes the dialog and keeps the activity; a second back and Yes finishes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_warning_tvNo).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_warning_tvYes).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backKeyPopsFragmentsFirst() {
        val activity = launch()
        // With a fragment on the back stack, back pops it and shows no dialog, and the exit dialog
        // is not reached.
        activity.supportFragmentManager.beginTransaction().add(Fragment(), "f").addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun everyThirdLaunchAsksForARatingUntilRated() {
        // The count is preset to 2, so this launch makes it 3, a rating launch: back asks for a
        // rating. Presets of 5 and 8 likewise become 6 and 9.
        setPreference(R.string.prefKeyRate, 2)
        var activity = launch()
        activity.onBackPressed()
        assertEquals(app.getString(R.string.rate_message), latestDialogMessage())
        // Declining the rating still finishes the activity and leaves the app not rated.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_warning_tvNo).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(preference(R.string.prefKeyIsRated, false))

        setPreference(R.string.prefKeyRate, 5)
        activity = launch()
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_warning_tvYes).performClick()
        // Agreeing opens the market page for the app's own package, records it as rated and
        // finishes.
        assertEquals(app.getString(R.string.marketurl) + app.packageName, shadowOf(app).nextStartedActivity.dataString)
        assertTrue(preference(R.string.prefKeyIsRated, false))
        assertTrue(activity.isFinishing)

        // rated: the exit dialog
        setPreference(R.string.prefKeyRate, 8)
        // The count becomes 9, a rating launch, but since the app is rated back shows the plain
        // exit question instead.
        launch().onBackPressed()
        assertEquals(app.getString(R.string.are_you_sure_you_want_to_exit), latestDialogMessage())
    }
}
