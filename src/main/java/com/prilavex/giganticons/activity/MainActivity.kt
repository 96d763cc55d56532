/*
 * Runs the app's main screen: a drawer menu, a set of cards that open store pages, and either a
 * banner ad with the card list or an info card, depending on a stored purchase flag. onCreate
 * counts launches, builds the BillingClient and then binds the views. Once billing connects, SKU
 * details are fetched into the local database and owned purchases are checked against the flag. A
 * purchase or restore that changes the flag relaunches this activity with a cleared task, so
 * setupViews runs again with the new flag. Every billing method reads billingClient, so none may
 * run before setupBillingClient.
 */
package com.prilavex.giganticons.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.prilavex.giganticons.R
import com.prilavex.giganticons.ViewIds
import com.prilavex.giganticons.adapters.MenuAdapter
import com.prilavex.giganticons.base.BaseActivity
import com.prilavex.giganticons.billing.AdManager
import com.prilavex.giganticons.billing.AppPreferences
import com.prilavex.giganticons.billing.Skus
import com.prilavex.giganticons.callback.DonateClickListener
import com.prilavex.giganticons.callback.UpgradeClickListener
import com.prilavex.giganticons.database.GigantIconDatabase
import com.prilavex.giganticons.models.AugmentedSkuDetails
import com.prilavex.giganticons.purchase.PurchaseDialog
import com.prilavex.giganticons.widget.CustomTextview
import com.prilavex.giganticons.AppGigantIcon

@Suppress("UNREACHABLE_CODE")
class MainActivity : BaseActivity(), DonateClickListener {

    /**
     * All card fields are lateinit and bound in setupViews, so reading one before setupViews runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var cardClock: CardView

    private lateinit var cardNightClock: CardView

    private lateinit var cardAnalogClock: CardView

    private lateinit var cardNotifyBubble: CardView

    private lateinit var cardAutoReply: CardView

    private lateinit var cardWhatsBubble: CardView

    private lateinit var cardBackButton: CardView

    private lateinit var cardEyeProtector: CardView

    private lateinit var cardKidsDoodle: CardView

    private lateinit var cardDeveloperApps: CardView

    /**
     * Assigned only in setupBillingClient, which onCreate calls before anything else touches
     * billing.
     */
    lateinit var billingClient: BillingClient

    private lateinit var drawerToggle: ActionBarDrawerToggle

    /**
     * Bound in setupViews; onBackPressed and onDonate both read it to close the drawer.
     */
    lateinit var drawerMenu: DrawerLayout

    private lateinit var menuRecyclerView: RecyclerView

    /**
     * One listener serves every card: the view id chooses a package name, which openAppPage
     * appends to the store URL. For example, a tap on card_clock opens the store page for the
     * first package in the when.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val appPackageName: String = when (v.id) {
                R.id.card_clock -> {
                    "com.prilavex.clocklivewallpaper"
                }
                R.id.card_nightclock -> {
                    "com.prilavex.nightclock"
                }
                R.id.card_analogclock -> {
                    "com.prilavex.analogclock"
                }
                R.id.card_notifybubble -> {
                    "com.prilavex.notifybubble"
                }
                R.id.card_autoreply -> {
                    "com.prilavex.autoreply"
                }
                R.id.card_whatsbubble -> {
                    "com.prilavex.whatsbubble"
                }
                R.id.card_backbutton -> {
                    "com.prilavex.backbutton"
                }
                R.id.card_eyeprotector -> {
                    "com.prilavex.eyesprotector"
                }
                R.id.card_kidsdoodle -> {
                    "com.prilavex.kidsdoodle"
                }
                // The developer card opens the account page instead and returns early, so
                // openAppPage is skipped.
                R.id.card_prilavex -> {
                    openDeveloperAccount()
                    return
                }
                else -> {
                    // Ids not listed here return without opening anything.
                    return
                }
            }
            openAppPage(appPackageName)
        }

    }
    /**
     * Called after acknowledgePurchase. A null result or any code other than OK does nothing, so
     * the flag stays unset until a later restorePurchases finds the purchase.
     */
    private val acknowledgeListener = object : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(result: BillingResult?) {

            if (result != null) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {

                    val appPreferences = AppPreferences.getInstance()
                    appPreferences.putPreference(getString(R.string.prefKeyIsPurchase), true)
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    // These flags clear the current task so the new instance is the only one left,
                    // and its setupViews reads the updated flag: the ad and card list are hidden
                    // and the info card is shown.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Receives results from launchBillingFlow. Only items in PURCHASED state count; pending ones
     * are skipped. An unacknowledged purchase is acknowledged first and the flag waits for
     * acknowledgeListener. An already acknowledged one sets the flag and relaunches at once. With
     * several purchased items, each one starts its own relaunch.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {

                        val acknowledgeParamsBuilder = AcknowledgePurchaseParams.newBuilder()
                        acknowledgeParamsBuilder.setPurchaseToken(purchase.purchaseToken)
                        val acknowledgeParams = acknowledgeParamsBuilder.build()
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseListener())
                    } else {

                        val appPreferences = AppPreferences.getInstance()
                        appPreferences.putPreference(getString(R.string.prefKeyIsPurchase), true)
                        val intent = Intent(this@MainActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                }
            }
        }
    }


    /**
     * When setup finishes, both calls run whatever the response code is; each of them checks
     * isReady itself before using the client.
     */
    private val billingSetupListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {}

        override fun onBillingSetupFinished(billingResult: BillingResult?) {
            queryProductDetails()
            restorePurchases()
        }

    }

    // Caches every returned SKU in the local database.
    private object SkuDetailsCallback : SkuDetailsResponseListener {
        /**
         * The result code is not read. A null list caches nothing, which leaves the database count
         * under six and keeps the upgrade dialog closed. The application instance, not an
         * activity, supplies the database context because this is a singleton object.
         */
        override fun onSkuDetailsResponse(result: BillingResult?, skuDetailsList: MutableList<SkuDetails?>?) {

            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    GigantIconDatabase.getDatabase(AppGigantIcon.getInstance()!!).augmentedSkuDao().putSkuDetails(skuDetails!!)
                }

            }

        }

    }

    /**
     * Returns true only when a new connection attempt was started, and false when the client is
     * already ready. Callers here ignore the value.
     */
    private fun startBillingConnection(): Boolean {
        if (!billingClient.isReady) {

            billingClient.startConnection(billingSetupListener)
            return true
        }
        return false
    }

    /**
     * ACTION_SENDTO with a mailto URI matches only mail apps. If none resolves, a text/plain
     * ACTION_SEND chooser carries the same address, subject and body. Any exception is printed and
     * swallowed.
     */
    private fun sendFeedbackEmail() {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse(getString(R.string.mailto))

            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject))
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body))


            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                val send = Intent(Intent.ACTION_SEND)
                send.type = "text/plain"
                send.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject))
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body))
                startActivity(Intent.createChooser(send, getString(R.string.send_email)))
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The listener must be set before build() so that purchase results reach
     * purchasesUpdatedListener. The connection starts right away, and its setup listener continues
     * the flow.
     */
    private fun setupBillingClient() {
        val builder = BillingClient.newBuilder(application.applicationContext)
        builder.enablePendingPurchases()
        builder.setListener(purchasesUpdatedListener)
        billingClient = builder.build()
        startBillingConnection()
    }

    /**
     * Returns true only for OK. On SERVICE_DISCONNECTED it starts a reconnect but still returns
     * false for this call. Any other code also returns false.
     */
    private fun areSubscriptionsSupported(): Boolean {
        var isSupported = false
        val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (result.responseCode) {

            BillingClient.BillingResponseCode.OK -> {
                isSupported = true
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                startBillingConnection()
            }
        }
        return isSupported
    }

    /**
     * If no app can open the account URL, the exception is only printed and the user sees nothing.
     */
    private fun openDeveloperAccount() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developerAccount)))
            startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
        }
    }

    /**
     * The dialog reports a SKU string, which is looked up in the cached database. If that SKU has
     * no cached row, the tap does nothing.
     */
    private fun showProductDialog() {
        val dialog = PurchaseDialog(this, object : UpgradeClickListener {
            override fun onUpgrade(sku: String) {
                var augmentedSkuDetails: AugmentedSkuDetails? = GigantIconDatabase.getDatabase(this@MainActivity).augmentedSkuDao().findSku(sku)
                if (augmentedSkuDetails != null) {
                    launchPurchaseFlow(augmentedSkuDetails)
                }
            }

        })
        dialog.show()
    }

    /**
     * The shared text is the rateUrl string with this app's own package name appended.
     */
    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareMessage = getString(R.string.rateUrl) + packageName
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.sharevia)))
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Rebuilds SkuDetails from the cached JSON, so a purchase can start without a new query. If
     * the client is not ready, a toast is shown instead.
     */
    fun launchPurchaseFlow(augmentedSkuDetails: AugmentedSkuDetails) {
        if (billingClient.isReady) {
            val flowParamsBuilder = BillingFlowParams.newBuilder()
            flowParamsBuilder.setSkuDetails(SkuDetails(augmentedSkuDetails.originalJson))
            val flowParams = flowParamsBuilder.build()
            billingClient.launchBillingFlow(this@MainActivity, flowParams)
        } else {
            Toast.makeText(this, getString(R.string.opps_somthing_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * isClickAllowed from BaseActivity blocks the tap entirely. Otherwise the drawer is closed and
     * the label is matched without regard to case. A label that matches no branch does nothing.
     */
    override fun onDonate(selectedName: String) {
        if (!isClickAllowed) {
            return
        }
        if (drawerMenu.isDrawerOpen(GravityCompat.START)) {
            drawerMenu.closeDrawer(GravityCompat.START)
        }
        when {
            selectedName.equals(getString(R.string.menu_upgradepro), true) -> {
                // Six is the number of SKUs requested in queryProductDetails, so the dialog opens
                // only after all of them are cached. For example, a count of 5 shows the error
                // toast.
                if (GigantIconDatabase.getDatabase(this).augmentedSkuDao().getCount() < 6) {
                    Toast.makeText(this, getString(R.string.opps_somthing_went_wrong), Toast.LENGTH_SHORT).show()
                    return
                }
                showProductDialog()
            }
            selectedName.equals(getString(R.string.menu_moreapp), true) -> {
                openDeveloperAccount()
            }
            selectedName.equals(getString(R.string.menu_contactus), true) -> {
                sendFeedbackEmail()
            }
            selectedName.equals(getString(R.string.menu_share), true) -> {
                shareApp()
            }
        }


    }

    /**
     * Tries the market URL first. If no app handles it, the web rateUrl is used instead; a failure
     * on that second attempt is not caught.
     */
    fun openAppPage(appPackageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl) + appPackageName)))
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl) + appPackageName)))
        }
    }

    /**
     * While the drawer is open, back closes the drawer instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (drawerMenu.isDrawerOpen(GravityCompat.START)) {
            drawerMenu.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val appPreferences = AppPreferences.getInstance()
        // Read, increment and write of the launch count: a stored 3 becomes 4, and a missing value
        // starts from 0 and becomes 1.
        var counter = appPreferences.getPreference(getString(R.string.prefKeyRate), 0)
        counter++
        appPreferences.putPreference(getString(R.string.prefKeyRate), counter)
        // The billing client must exist before setupViews, and connecting is asynchronous, so the
        // views do not wait on billing.
        setupBillingClient()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun acknowledgePurchaseListener(): AcknowledgePurchaseResponseListener {
        return acknowledgeListener
    }

    /**
     * Queries the store only when the client is ready and the SKU cache is null or empty. After
     * one successful fill, later launches reuse the cached rows and make no request.
     */
    fun queryProductDetails() {
        val augmentedSkuDetails = GigantIconDatabase.getDatabase(AppGigantIcon.getInstance()!!).augmentedSkuDao().getAllSkus()
        if (billingClient.isReady) {
            if (augmentedSkuDetails == null || augmentedSkuDetails.size == 0) {

                val skuList = ArrayList<String>()
                skuList.add(Skus.fiveDollarSku)
                skuList.add(Skus.tenDollarSku)
                skuList.add(Skus.fifteenDollarSku)
                skuList.add(Skus.twentyDollarSku)
                skuList.add(Skus.twentyFiveDollarSku)
                skuList.add(Skus.richSku)

                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList)
                params.setType(BillingClient.SkuType.INAPP)
                // Results arrive in SkuDetailsCallback, which writes each returned SKU into the
                // database read by onDonate and showProductDialog.
                billingClient.querySkuDetailsAsync(params.build(), SkuDetailsCallback)
            }
        }
    }

    /**
     * When the purchase flag is set, the ad and the card list are hidden and the info card is
     * shown. Otherwise the list is shown and a banner loads only if AdManager allows ads, and is
     * hidden if it does not.
     */
    @SuppressLint("WrongConstant")
    fun setupViews() {

        val bannerAdView = findViewById<AdView>(R.id.bannerAdView)
        val appPreferences = AppPreferences.getInstance()
        if (appPreferences.getPreference(getString(R.string.prefKeyIsPurchase), false)) {

            bannerAdView.visibility = View.GONE
            val scrollView = findViewById<ScrollView>(ViewIds.scrollView)
            scrollView.visibility = View.GONE
            val cv_info = findViewById<CardView>(ViewIds.cvInfo)
            cv_info.visibility = View.VISIBLE

        } else {
            val scrollView = findViewById<ScrollView>(ViewIds.scrollView)
            scrollView.visibility = View.VISIBLE
            val cv_info = findViewById<CardView>(ViewIds.cvInfo)
            cv_info.visibility = View.GONE


            if (AdManager.canShowAds(this, false, false, false)) {
                bannerAdView.visibility = View.VISIBLE

                val adRequest = AdRequest.Builder().build()
                bannerAdView.loadAd(adRequest)
            } else {
                bannerAdView.visibility = View.GONE
            }
        }


        val mainActivityTvActionbarTitle = findViewById<CustomTextview>(R.id.main_activity_tv_actionbar_title)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerMenu = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerToggle = ActionBarDrawerToggle(
            this, drawerMenu, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerMenu.setDrawerListener(drawerToggle)
        // syncState after the listener is attached keeps the toolbar toggle icon in step with the
        // drawer's current open or closed state.
        drawerToggle.syncState()
        menuRecyclerView = findViewById<RecyclerView>(R.id.main_activity_rv_menu)
        menuRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        menuRecyclerView.setLayoutManager(linearLayoutManager)
        // Passing this as the listener routes drawer taps to onDonate.
        val menuAdapter = MenuAdapter(this, this)
        menuRecyclerView.setAdapter(menuAdapter)

        cardClock = findViewById<CardView>(R.id.card_clock)

        cardNightClock = findViewById<CardView>(R.id.card_nightclock)

        cardAnalogClock = findViewById<CardView>(R.id.card_analogclock)

        cardNotifyBubble = findViewById<CardView>(R.id.card_notifybubble)

        cardAutoReply = findViewById<CardView>(R.id.card_autoreply)

        cardWhatsBubble = findViewById<CardView>(R.id.card_whatsbubble)

        cardBackButton = findViewById<CardView>(R.id.card_backbutton)

        cardEyeProtector = findViewById<CardView>(R.id.card_eyeprotector)

        cardKidsDoodle = findViewById<CardView>(R.id.card_kidsdoodle)

        cardDeveloperApps = findViewById<CardView>(R.id.card_prilavex)

        // All cards share clickListener, which tells them apart by view id.
        cardClock.setOnClickListener(clickListener)
        cardNightClock.setOnClickListener(clickListener)
        cardAnalogClock.setOnClickListener(clickListener)
        cardNotifyBubble.setOnClickListener(clickListener)
        cardAutoReply.setOnClickListener(clickListener)
        cardWhatsBubble.setOnClickListener(clickListener)
        cardBackButton.setOnClickListener(clickListener)
        cardEyeProtector.setOnClickListener(clickListener)
        cardKidsDoodle.setOnClickListener(clickListener)
        cardDeveloperApps.setOnClickListener(clickListener)
    }

    /**
     * Syncs the stored flag with the store. If owned items are found while the flag is false, it
     * sets the flag and relaunches. If none are found while the flag is true, it relaunches and
     * clears the flag. Relaunching only on a change keeps the new instance, whose own
     * restorePurchases finds a matching flag, from restarting again. If the client is not ready, a
     * toast is shown.
     */
    fun restorePurchases() {
        if (billingClient.isReady) {
            val purchases = HashSet<Purchase>()
            var purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchasesResult != null) {
                var purchaseList = purchasesResult.purchasesList
                if (purchaseList != null) {
                    purchases.addAll(purchaseList!!)
                }
            }


            // The sync below runs only when areSubscriptionsSupported returns true; otherwise the
            // flag is left unchanged.
            if (areSubscriptionsSupported()) {
                purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                if (purchasesResult != null) {
                    var purchaseList = purchasesResult.purchasesList
                    if (purchaseList != null) {
                        purchases.addAll(purchaseList!!)
                    }
                }
                // The decision uses the purchasesResult from the most recent query; one or more
                // owned purchases counts as purchased.
                if (purchasesResult != null && purchasesResult.purchasesList != null && purchasesResult.purchasesList!!.size > 0) {

                    val appPreferences = AppPreferences.getInstance()
                    if (!appPreferences.getPreference(getString(R.string.prefKeyIsPurchase), false)) {
                        appPreferences.putPreference(getString(R.string.prefKeyIsPurchase), true)
                        val intent = Intent(this, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                } else {
                    // No owned purchases: a relaunch happens only if the flag was set, and the
                    // flag is then written false in every case.
                    val appPreferences = AppPreferences.getInstance()
                    if (appPreferences.getPreference(getString(R.string.prefKeyIsPurchase), false)) {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                    appPreferences.putPreference(getString(R.string.prefKeyIsPurchase), false)
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.opps_somthing_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }
}
