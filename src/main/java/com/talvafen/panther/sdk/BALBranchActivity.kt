/*
 * Entry activity that steers an app launch through remote config, optional app-start ads and
 * consent, then into the player SDK, and finishes itself. A host calls startBALPlayer, or
 * startBALSDKDirectly to skip every step. loadConfigThen checks the config, routeAfterSplash picks
 * between the ads path and going straight to consent, and continueAppStart decides whether an HTML
 * pre-roll, a revive pre-roll or the SDK opens next. Each step starts only from the previous
 * step's callback. The app-start ad type in OwnAdsManager is shared state: showAppStartAds may
 * switch it from REVIVE to ADMOB, which changes the branch continueAppStart takes later.
 */
package com.talvafen.panther.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.appodeal.consent.ConsentStatus
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.utils.BALConnectivityUtils
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.commons.utils.BALDialogUtils
import com.talvafen.commons.utils.BALLanguageUtils
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.feature.ads.admob.AdMobManager
import com.talvafen.panther.sdk.feature.config.ConfigRepository
import com.talvafen.panther.sdk.feature.news.HTMLAdsManager
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.feature.splash.SplashViewModel
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.talvafen.panther.sdk.managers.ConsentAppManager
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsServiceConsent

open class BALBranchActivity : AppCompatActivity() {
    private var  firstLayerBanner: UsercentricsBanner? = null

    /**
     * Wraps the incoming context in the SDK language before the base class stores it, so resources
     * resolve in that language from the start. With no context or no language code, the context
     * passes through unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        val languageCode = newBase?.let { BALPlayer.getLanguageCode() }
        if (newBase != null && languageCode != null) {
            super.attachBaseContext(BALLanguageUtils.setLocale(newBase, languageCode))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * When Appodeal is enabled and AdMob app-start ads are eligible, runs action from the callback
     * of the AdMob app-open ad load. Otherwise it runs action at once.
     */
    private fun showAppOpenAdThen(action: () -> Unit) {
        val consent = BALSharedPreferencesManager.getInstance().getString("consent_status")
        val isConsentValidForPresentingAds = (
                consent == ConsentStatus.NotRequired.statusName
                        || consent == ConsentStatus.Obtained.statusName
                )
        if (BALPlayer.isAppodealEnabled() && OwnAdsManager.isAdmobAppStartAdsEligible()) {
            AdMobManager.loadAppOpenAd(this@BALBranchActivity) {
                action.invoke()
            }
        } else action.invoke()
    }

    /**
     * For the REVIVE type, a non-null ad URL lets the flow continue directly. A null URL falls
     * back to AdMob only when a fallback exists. Any other type goes straight to the AdMob path.
     */
    private fun showAppStartAds(action: () -> Unit) {
        when (OwnAdsManager.getAppStartAdsType()) {
            OwnAdsManager.AppStartAdsType.REVIVE -> {
                OwnAdsManager.getReviveAdsForAppStart { adUrl ->
                    if (adUrl != null) {
                        action.invoke()
                    } else {
                        if (OwnAdsManager.isAdmobFallbackExist()) {
                            // Switching the stored type to ADMOB also steers continueAppStart away
                            // from its REVIVE branch later in this same launch.
                            OwnAdsManager.setAppStartAdsType(OwnAdsManager.AppStartAdsType.ADMOB)
                            showAppOpenAdThen(action)
                        } else {
                            action.invoke()
                        }
                    }
                }
            }
            else ->showAppOpenAdThen(action)
        }
    }

    /**
     * The transition is set after super.finish, so it applies to the closing of this activity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(com.talvafen.commons.R.anim.fade_in, android.R.anim.fade_out)

    }


    /**
     * Locale and theme mode are set before super.onCreate, so the activity is created with them
     * already in effect. Analytics is configured from the SDK setting first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        BALPlayer.getLanguageCode()?.let {
            BALLanguageUtils.setLocale(this, it)
        }
        BALAnalytics.getInstance().setupGoogleAnalyticsEnabled(BALPlayer.isGoogleAnalyticsEnabled())
        BALDeviceUtils.setThemeMode(this)
        super.onCreate(savedInstanceState)

        // Deep links are read only here, on creation. Intents that arrive later through
        // onNewIntent are forwarded to the player manager instead.
        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so getIntent here and in the following onResume
        // return the new intent rather than the launch intent.
        setIntent(intent)
        BALPlayerManager.getInstance().onNewIntentReceived(getIntent())
    }

    override fun onResume() {
        super.onResume()
        // Forwards the current intent on every resume, including the original launch intent when
        // the activity first appears.
        BALPlayerManager.getInstance().onNewIntentReceived(getIntent())
    }

    public override fun onStart() {
        super.onStart()
        // Asks the download manager to start its service each time this activity starts.
        BALExoDownloadManager.instance(this).startDownloadService()
    }

    /**
     * Entry point for the full start flow. The onboarding flag is read before the config loads and
     * is passed unchanged to routeAfterSplash.
     */
    fun startBALPlayer() {
        BALPlayer.prepareBALSDK()
        val isOnboardingShowed = BALSharedPreferencesManager.getInstance().getBoolean("ONBOARDING_SHOWED", false)
        loadConfigThen {
            routeAfterSplash(isOnboardingShowed, this@BALBranchActivity)
        }
    }

    /**
     * Bypasses config, ads and consent: opens the SDK and closes this activity.
     */
    fun startBALSDKDirectly() {
        BALPlayer.startBALSDK(this)
        finish()
    }

    /**
     * Only ACTION_VIEW intents are treated as deep links, and their URI is stored as a string.
     */
    private fun handleDeeplink(intent: Intent) {
        val action: String? = intent.action
        val data: Uri? = intent.data

        if (Intent.ACTION_VIEW == action) {
            BALPlayer.storeDeeplinkURL(data.toString())

        }
    }

    /**
     * Without internet, app-start ads and Appodeal init are skipped and the flow goes straight to
     * consent. Online, the order is app-start ad, then Appodeal init, then consent.
     */
    private fun checkConnectivityAndContinue() {
        if (!BALConnectivityUtils.isInternetAvailable(this@BALBranchActivity)) {
            setupConsentStep()
            return
        }
        showAppStartAds {
            BALAppodealManager.init(this) {
                setupConsentStep()
            }

        }
    }

    private fun setupConsentStep() {
        ConsentAppManager.setupConsentForm(this) {
            continueAppStart()
        }
    }

    /**
     * Chooses the screen shown after consent. An HTML app-start embedding wins only on the first
     * app session. Otherwise the REVIVE ad type goes through showAdsOrSkip, and any other type
     * opens the SDK. Every branch finishes this activity after starting the next screen.
     */
    private fun continueAppStart() {
        val isFirstAppSession = isFirstAppSession()

        if (HTMLAdsManager.getAppStartEmbeddingAndroid() != null && isFirstAppSession)
        {

            // The non-null assertion relies on getAppStartEmbeddingAndroid returning the same
            // non-null value as in the check above.
            BALHTMLPreRollActivity.startPreRollActivity(this@BALBranchActivity, HTMLAdsManager.getAppStartEmbeddingAndroid()!!)
            finish()

        } else {
            if (OwnAdsManager.getAppStartAdsType() == OwnAdsManager.AppStartAdsType.REVIVE) {
                // The first callback opens the SDK and the second opens the revive pre-roll
                // screen. Both finish this activity.
                BALAppodealManager.showAdsOrSkip(this,
                    "revive_app_start", {
                        BALPlayer.startBALSDK(this@BALBranchActivity)
                        finish()
                    },
                    {
                        BALHTMLPreRollActivity.startPreRollReviveActivity(this@BALBranchActivity)
                        finish()
                    },
                    BALAppodealManager.AdsType.APPSTART
                )
            } else {
                BALPlayer.startBALSDK(this@BALBranchActivity)
                finish()
            }
        }

    }


    /**
     * Shows the generic error text with a single retry button, whose action reruns the config
     * load.
     */
    private fun showErrorDialog() {
        val errStr = getString(com.talvafen.commons.R.string.somethingWentWrong)
        val retryTitle = getString(com.talvafen.commons.R.string.retry)
        BALDialogUtils.showDialog(
            this, errStr, "", null, null, null,
            retryTitle, true, false, null, null
        ) { retryLoad() }
    }

    /**
     * Re-reads the onboarding flag and repeats the config load and routing, as startBALPlayer
     * does, but without preparing the SDK again.
     */
    private fun retryLoad() {
        val isOnboardingShowed = BALSharedPreferencesManager.getInstance().getBoolean("ONBOARDING_SHOWED", false)
        loadConfigThen { routeAfterSplash(isOnboardingShowed, this) }
    }

    /**
     * Loads the config, then either:
     * - Loads the own ads config and continues,
     * - Shows the force-update dialog,
     * - Shows an error dialog when no data was received.
     */
    private fun loadConfigThen(nextAction: () -> Unit) {
        // ViewModelProvider returns the same SplashViewModel for this activity on each call, so a
        // retry reuses its state.
        val viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        // contentIfNotHandled gives null for an event that was already consumed, so each delivered
        // result triggers its branch only once.
        viewModel.launchConfig().observe(this, Observer { vmEvent ->
            vmEvent.contentIfNotHandled?.let { configType ->
                when (configType) {
                    ConfigRepository.ConfigBusinessTypes.VERSION_OK,
                    ConfigRepository.ConfigBusinessTypes.FLUSH -> {
                        viewModel.launchOwnAdsConfig {
                            nextAction.invoke()
                        }
                    }
                    ConfigRepository.ConfigBusinessTypes.VERSION_NOK -> {
                        BALDialogUtils.showForceUpdateDialog(this, viewModel.androidConfig) {
                            // Continues only when forceUpdate is explicitly false. A null
                            // updateDialog or a null flag is treated like a forced update, and the
                            // flow stays on the dialog.
                            if (viewModel.androidConfig.updateDialog?.forceUpdate == false) {
                                nextAction.invoke()
                            }
                        }
                    }

                    ConfigRepository.ConfigBusinessTypes.NO_DATA -> {
                        showErrorDialog()
                    }
                }
            }
        })
    }

    /**
     * A missing preference counts as false, so the HTML pre-roll path is taken only when the key
     * was stored as true.
     */
    private fun isFirstAppSession(): Boolean {
        return BALSharedPreferencesManager.getInstance().getBoolean("firstAppSession",false)
    }

    private fun routeAfterSplash(
        isOnboardingShowed: Boolean,
        activity: BALBranchActivity
    ) {
        // Takes the ads path only when ads are enabled and onboarding is either done or has no
        // items. Example: onboarding not yet shown, with three items, gives false, so consent
        // starts without app-start ads even though ads are enabled.
        if (
            ( isOnboardingShowed || BALPlayer.getOnboardingItems().isEmpty() ) &&
            BALAppodealManager.isAdEnabled()
        ) {
            checkConnectivityAndContinue()
        } else {
            setupConsentStep()
        }
    }

    /**
     * Creates a Usercentrics banner for this activity with the given settings, shows its first
     * layer and keeps the banner in firstLayerBanner. User choices come back through
     * handleUserResponse.
     */
    fun showFirstLayer(layout: UsercentricsLayout = UsercentricsLayout.Popup(position = PopupPosition.BOTTOM), settings: BannerSettings? = null) {

        val banner = UsercentricsBanner(activity = this, settings = settings)
        banner.showFirstLayer(callback = this::handleUserResponse)
        firstLayerBanner = banner
    }

    /**
     * A null response is ignored. Otherwise the response details are printed to standard output
     * and the service consent list is passed to onServiceConsents.
     */
    fun handleUserResponse(response: UsercentricsConsentUserResponse?) {
        if(response == null){
            return
        }

        println("Consents -> ${response.consents}")
        println("User Interaction -> ${response.userInteraction}")
        println("Controller Id -> ${response.controllerId}")

        val consent = response.consents
        onServiceConsents(consent)

    }

    fun onServiceConsents(serviceConsent: List<UsercentricsServiceConsent?>?) {
    }
}
