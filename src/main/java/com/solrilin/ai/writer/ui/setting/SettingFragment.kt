/*
 * Builds the settings screen as a list of tappable rows and passes it to SettingScreen for Compose
 * rendering. Each row pairs an icon and a title with a click action. That action reaches the host
 * activity or context and then opens the store flow, subscription management, the policy page, the
 * consent form, email, chat, review, share or other-apps links. The list is built once, when the
 * fragment object is constructed, so the two conditional rows reflect app and ads state at that
 * moment.
 */
package com.solrilin.ai.writer.ui.setting

import androidx.compose.runtime.Composable
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.sendSupportEmailWithDefaults
import co.solvaza.library.extension.showToast
import co.solvaza.library.managers.MultiAdsManager
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import org.koin.android.ext.android.inject
import unnamed.ActivityUtils
import unnamed.DirectStoreLauncher
import unnamed.SettingItem2

class SettingFragment : SettingComposeBaseFragment() {
    /**
     * Resolved through Koin on first access, which happens while listSettingItem is initialised
     * because the consent check reads it.
     */
    private val multiAdsManager by inject<MultiAdsManager>()

    /**
     * Registered in a property initializer so registration happens before the fragment is created,
     * as the Activity Result API requires; the store row passes this launcher to
     * DirectStoreLauncher.
     */
    private val resultDirectStoreLauncher =
        registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            ::handleDirectStoreResult,
        )

    private fun handleDirectStoreResult(result: androidx.activity.result.ActivityResult) {
        when (result.resultCode) {
            else -> {}
        }
    }

    /**
     * listOfNotNull drops a conditional row when its check fails: with price data loaded and no
     * consent required, the list holds 8 of the 9 possible rows, kept in the order shown.
     */
    private val listSettingItem =
        listOfNotNull(
            if (!MainApplication.getInstance().isPackedPriceLoadedEmpty()) {
                // Offered only when the packed price data is not empty.
                SettingItem2(
                    iconResId = R.drawable.ic_cart,
                    title = R.string.store
                ) {
                    // context is null while the fragment is detached, in which case the tap does
                    // nothing.
                    context?.let {
                        DirectStoreLauncher.openDirectStore(it, DirectStoreFrom.SETTING, resultDirectStoreLauncher)
                    }
                }
            } else null,
            SettingItem2(
                iconResId = R.drawable.ic_manage_subscription,
                title = R.string.manage_subscription
            ) {
                context?.apply {
                    // Any exception from opening the account page is swallowed, and nothing
                    // happens if the host activity is not a MainActivity.
                    try {
                        (activity as? MainActivity)?.openPlaystoreAccount(null)
                    } catch (_: Exception) {
                    }
                }
            },
            SettingItem2(
                iconResId = R.drawable.ic_policy,
                title = R.string.privacy_policies
            ) {
                activity?.apply {
                    ActivityUtils.openUrl(this, getString(R.string.policy_url))
                }
            },

            if (multiAdsManager.isConsentRequired()) {
                // Present only if the ads manager reported that consent is required when this list
                // was built.
                SettingItem2(
                    iconResId = R.drawable.ic_gdpr_consent,
                    title = R.string.gdpr_consent
                ) {
                    activity?.let {
                        multiAdsManager.showConsentForm(it)
                    }
                }
            } else null,

            SettingItem2(
                iconResId = R.drawable.ic_mail,
                title = R.string.email_us
            ) {
                activity?.let {
                    try {
                        val subject = getString(R.string.ai_writer_android_support)
                        // A false result leads to a toast saying no email client is installed.
                        val success = sendSupportEmailWithDefaults(
                            activity = it,
                            to = SUPPORT_EMAIL,
                            subject = subject
                        )
                        if (!success) {
                            it.showToast(getString(R.string.text_there_are_no_email_clients_installed))
                        }
                    } catch (e: Exception) {
                        // Failures are logged rather than shown to the user.
                        logError(e)
                    }
                }
            },
            SettingItem2(
                iconResId = R.drawable.ic_customer_service,
                title = R.string.customer_service
            ) {
                activity?.let {
                    // Hands the host activity to startFreshChat as its context.
                    startFreshChat(it)
                }
            },
            SettingItem2(
                iconResId = R.drawable.ic_star,
                title = R.string.review_app
            ) {
                activity?.apply {
                    ActivityUtils.reviewApp(this)
                }
            },
            SettingItem2(
                iconResId = R.drawable.ic_share_app,
                title = R.string.share_this_app
            ) {
                activity?.apply {
                    ActivityUtils.shareApp(this, getString(R.string.google_play_store_app_url))
                }
            },
            SettingItem2(
                iconResId = R.drawable.ic_other_app,
                title = R.string.other_apps
            ) {
                activity?.apply {
                    ActivityUtils.openOtherApps(this, getString(R.string.other_product_url))
                }
            },
        )

    @Composable
    override fun SetComposeContent() {
        // Renders the rows built at construction; recomposition does not rebuild the list.
        SettingScreen(listSettingItem)
    }
}
