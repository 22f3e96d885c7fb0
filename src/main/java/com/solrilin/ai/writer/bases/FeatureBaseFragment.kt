/*
 * Shared base for feature screens: it runs voice input, text-to-speech, text recognition and the
 * paid-usage gates around them. startVoice checks the microphone permission, then the account
 * state, before it hands speechToTextManagerListener to the recorder, which forwards results to
 * the VoiceListener set with setVoiceListener. Launchers for the text recognition screen and the
 * store keep the listener from their most recent call and report back through it. An isRequesting
 * flag, set by subclasses, makes back navigation ask for confirmation before leaving. While the
 * keyboard is visible, the decor view's insets listener hides the bottom navigation through a
 * fragment result.
 */
package com.solrilin.ai.writer.bases

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.showToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ext.invokeSafely
import com.solrilin.ai.writer.ext.navigateBack
import com.solrilin.ai.writer.ext.toSpannable
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.dialogpopup.reportpopup.ReportPopupDialogFragment
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.textrecognition.TextRecognitionActivity
import com.solrilin.ai.writer.ui.voice.SpeechToTextManager
import com.solrilin.ai.writer.ui.voice.TextToSpeechGCP
import com.solrilin.ai.writer.ui.voice.TextToSpeechTTS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import unnamed.ActivityUtils
import unnamed.AppRemoteConfig
import unnamed.DialogHelper
import unnamed.DirectStoreCallback
import unnamed.EndpointTracker
import unnamed.FreeUsageMessages
import unnamed.PurchaseState
import com.solrilin.ai.writer.bases.SpeechToTextListener
import unnamed.TextRecognitionCallback
import unnamed.UsagePopupHelper
import unnamed.VoiceListener

abstract class FeatureBaseFragment<VB : ViewBinding>(clazz: Class<VB>) :
    DetailAnimBaseFragment<VB>(clazz) {

    /**
     * While true, back presses open the cancel-request dialog instead of leaving; only
     * setRequesting changes it.
     */
    private var isRequesting = false
    /**
     * Built once by DialogHelper and reused on later permission refusals; onDestroy dismisses it
     * and sets it to null.
     */
    private var alertPermissionDialog: AlertDialog? = null
    private var reportDialog: ReportPopupDialogFragment? = null
    /**
     * Injected lazily, while speechToTextManager below is fetched from Koin as soon as the
     * fragment is constructed.
     */
    private val dailyFreeUsageImpl: FreeUsageMessages by inject()
    private val speechToTextManager: SpeechToTextManager = get()
    private var voiceListener: VoiceListener? = null
    private var directStoreLauncherUpgradeListener: DirectStoreCallback? = null
    private var textRecognitionLauncherListener: TextRecognitionCallback? = null
    /**
     * Set in onCreate to report whether every voice permission is granted; it stays null if the
     * context was null there.
     */
    private var permissionListener: (() -> Boolean)? = null
    /**
     * Written by the insets listener each time the window insets change; it is only meaningful
     * while this fragment owns the decor view's listener.
     */
    var isImeShowing: Boolean = false
    private var dialogCancelRequest: AlertDialog? = null
    private var textToSpeechGCP: TextToSpeechGCP? = null
    private var textToSpeechTTS: TextToSpeechTTS? = null
    private var requestVoicePermissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Adapts recorder callbacks to the current voiceListener: a timeout becomes onVoiceStopped and
     * each text update becomes onVoiceResult, passing the final flag through.
     */
    private var speechToTextManagerListener : SpeechToTextListener = object : SpeechToTextListener {
        override fun onTimeout() {
            voiceListener?.onVoiceStopped()
        }

        override fun onSpeakTextChanged(text: String?, isFinal: Boolean) {
            voiceListener?.onVoiceResult(text, isFinal)
        }

    }
    private var directStoreRewardListener: DirectStoreCallback? = null
    private var directStoreLauncherFinishListener: DirectStoreCallback? = null
    /**
     * Enabled from the start; because onCreate registers it with this fragment as lifecycle owner,
     * the dispatcher drops it when the fragment is destroyed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleGoBack()
        }
    }

    abstract fun updateFreeUsage()

    private fun alertDialogRequestPermission() {
        // Returns early if the dialog is already visible, so repeated refusals never stack a
        // second copy.
        context?.let { context ->
            if (alertPermissionDialog?.isShowing == true) return
            if (alertPermissionDialog == null) {
                alertPermissionDialog = DialogHelper.createPermissionDialog(context)
            }
            alertPermissionDialog?.show()
        }
    }

    private fun clearWindowFlags() {
        activity?.window?.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun freeUsageMessage(isEnableRewardAds: Boolean = false): SpannableStringBuilder =
        dailyFreeUsageImpl.buildUpgradeMessage(context, null, isEnableRewardAds)

    /**
     * Decides whether running out of free uses leads to rewarded ads, and whether the upgrade
     * message offers them.
     */
    private fun isActionToRewards() = PurchaseState.nonePurchase()

    fun getFreeUsage(): Int = dailyFreeUsageImpl.getFreeUsage()

    override fun handleGoBack() {
        // Example: a request is running, so the user is asked first and leaves only by tapping
        // yes.
        if (isRequesting) {
            showDialogCancelRequest()
        } else {
            leaveScreen()
        }
    }

    // Leaves the screen; Home, the graph's start, hands this to the main screen instead.
    protected open fun leaveScreen() = navigateBack()

    private fun showDialogCancelRequest() {
        val context = context ?: return
        // Any earlier cancel dialog is dismissed first, so only one is on screen at a time.
        dialogCancelRequest?.dismiss()
        dialogCancelRequest = MaterialAlertDialogBuilder(context, R.style.AlertDialogThemeNormal)
            .setMessage(context.getString(R.string.title_dialog_cancel_request))
            .setPositiveButton(context.getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                leaveScreen()
            }
            .setNegativeButton(context.getString(R.string.no)) { dialog, _ ->
                dialog?.dismiss()
            }
            .show()
    }

    fun keepScreenOn() {
        activity?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun navigateToTextRecognition(
        listener: TextRecognitionCallback,
        callbackDirectStore: (() -> Unit)? = null,
        endpoint: Endpoint
    ) {
        // When neither check passes, the listener is left unchanged and only callbackDirectStore
        // runs.
        if (isPremiumAccount() || isPackedPriceLoadedEmpty()) {
            // Stored before launch so resultTextRecognitionLauncher can deliver the text; if
            // createIntent returns null, the method returns without launching but the listener
            // stays stored.
            textRecognitionLauncherListener = listener
            resultTextRecognitionLauncher.launch(
                TextRecognitionActivity.createIntent(
                    context,
                    endpoint
                ) ?: return
            )
        } else {
            callbackDirectStore?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onBackPressedDispatcher is used from here on, so a back press only reaches handleGoBack
        // while this fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
        val context = context ?: return
        // Registered in onCreate, before the fragment starts, as the Activity Result API requires.
        requestVoicePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                handlePermissions(permissions, {
                    voiceListener?.onVoiceStarted()
                }, {
                    context.showToast(getString(R.string.recording_is_unavailable))
                }) {
                    alertDialogRequestPermission()
                }
            }
        permissionListener = {
            permissionNeeded(context).isEmpty()
        }
    }

    override fun onDestroy() {
        // The dialogs are dismissed before the window goes away. clearWindowFlags undoes
        // keepScreenOn.
        speechToTextManager.destroy()
        alertPermissionDialog?.dismiss()
        alertPermissionDialog = null
        dialogCancelRequest?.dismiss()
        dialogCancelRequest = null
        clearWindowFlags()
        super.onDestroy()
    }

    fun onHideBottomNavigation() {
        activity?.supportFragmentManager?.let {
            // Sends true on the shared key; onShowBottomNavigation sends false on the same key, so
            // the receiver in the activity's fragment manager can tell hide from show.
            it.setFragmentResult(
                "SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_REQUEST_KEY",
                bundleOf("SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_BUNDLE_KEY" to true)
            )
        }
    }

    private fun onShowBottomNavigation() {
        activity?.supportFragmentManager?.let {
            it.setFragmentResult(
                "SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_REQUEST_KEY",
                bundleOf("SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_BUNDLE_KEY" to false)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            // Closes the keyboard whenever the screen pauses.
            ActivityUtils.hideKeyboard(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return
        // Only one engine is created per view, chosen by the remote config flag at this moment;
        // the other field stays null.
        if (AppRemoteConfig.isSpeakUsingGCP()) {
            textToSpeechGCP = TextToSpeechGCP(context, lifecycleScope)
        } else {
            textToSpeechTTS = TextToSpeechTTS(context)
        }
        // Bound to the view lifecycle rather than the fragment's, so the engine follows each view
        // being created and destroyed.
        viewLifecycleOwner.lifecycle.apply {
            textToSpeechGCP?.let { addObserver(it) }
            textToSpeechTTS?.let { addObserver(it) }
        }
        if (isHideBannerAdsWhenShowKeyboard()) {
            activity?.window?.decorView?.apply {
                // The tag marks this fragment as the owner of the listener, which onDestroyView
                // checks by identity before clearing it.
                tag = this@FeatureBaseFragment
                // Hide the bottom navigation while the keyboard is visible
                ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                    isImeShowing = insets.isVisible(WindowInsetsCompat.Type.ime())
                    if (isImeShowing) {
                        onHideBottomNavigation()
                        onImeShowing()
                    } else {
                        onShowBottomNavigation()
                        onImeHiding()
                    }
                    // Returns the insets unchanged, so other views still receive them.
                    insets
                }
            }
        }
    }

    override fun onDestroyView() {
        // The next screen may have set its own listener already; only the owner clears it.
        activity?.window?.decorView?.takeIf { it.tag === this }?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
            it.tag = null
        }
        super.onDestroyView()
    }

    abstract fun isHideBannerAdsWhenShowKeyboard(): Boolean

    open fun onImeShowing() {}

    open fun onImeHiding() {}

    abstract override fun setupView(savedInstanceState: Bundle?)

    fun onWatchRewardAdsOrDirectStore(
        rewardAdsFrom: RewardAdsFrom,
        callbackDirectStore: () -> Unit = {}
    ): Boolean {
        // Premium accounts get false and neither callback runs; every other path returns true.
        if (isPremiumAccount()) {
            return false
        }
        // Example: free uses 0 and nonePurchase true opens rewarded ads; free uses 2, or 0 without
        // nonePurchase, runs callbackDirectStore instead.
        return if ((getFreeUsage() <= 0) && isActionToRewards()) {
            showDirectStoreRewardedAds(rewardAdsFrom = rewardAdsFrom)
            true
        } else {
            callbackDirectStore.invoke()
            true
        }
    }

    fun openDirectStoreWithLimit(
        condition: DirectStoreFrom,
        endpoint: Endpoint,
        listener: DirectStoreCallback
    ) {
        // Only the latest listener is kept; resultDirectStoreLauncherUpgrade calls it only when
        // the store returns RESULT_OK.
        directStoreLauncherUpgradeListener = listener
        dailyFreeUsageImpl.openDirectStore(
            context,
            condition,
            endpoint,
            resultDirectStoreLauncherUpgrade
        )
    }

    fun pauseTextToVoice() {
        // At most one of the two engines exists, so only one of these calls does anything.
        textToSpeechTTS?.pause()
        textToSpeechGCP?.pauseTextToVoice()
    }

    // Permissions still missing for voice input
    override fun permissionNeeded(context: Context): Array<String> {
        // Example: RECORD_AUDIO denied gives an array of one entry; granted gives an empty array,
        // which permissionListener reads as all granted.
        val list = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.RECORD_AUDIO)
        }
        return list.toTypedArray()
    }

    fun proactiveNetworkCheck() {
        try {
            // Forwards only when hosted by MainActivity; any exception thrown while checking is
            // swallowed.
            if (activity is MainActivity) {
                (activity as MainActivity).proactiveNetworkCheck()
            }
        } catch (_: Exception) {

        }
    }

    fun setRequesting(isRequest: Boolean) {
        isRequesting = isRequest
        // Once the request has ended, a cancel dialog still on screen has nothing to cancel and is
        // closed.
        if (!isRequest) {
            dialogCancelRequest?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    fun setVoiceListener(listener: VoiceListener) {
        voiceListener = listener
    }

    override fun setupDataObserver() {
        super.setupDataObserver()
        // Observed with the view lifecycle owner, so updateFreeUsage only runs while the view
        // exists.
        dailyFreeUsageImpl.getUsageUpdated().observe(viewLifecycleOwner) {
            updateFreeUsage()
        }
    }

    fun showDirectStoreRewardedAds(rewardAdsFrom: RewardAdsFrom) {
        dailyFreeUsageImpl.openRewardAds(context, null, rewardAdsFrom)
    }

    fun showReportContentDialog() {
        // The dialog instance is created once and shown again on later calls.
        if (reportDialog == null) {
            reportDialog = ReportPopupDialogFragment()
        }
        // Pending transactions are applied first, so the check sees a dialog added by an earlier
        // call that is still queued.
        childFragmentManager.executePendingTransactions()
        if (reportDialog?.isShowing() == true) return

        // invokeSafely wraps show, which may be called while the fragment manager cannot take a
        // new transaction.
        invokeSafely {
            reportDialog?.show(
                childFragmentManager,
                ReportPopupDialogFragment::class.simpleName
            )
        }
    }

    fun startVoice(
        endpoint: Endpoint? = null,
        callbackDirectStore: (() -> Unit)? = null,
        callbackUpdateUi: (() -> Unit)? = null
    ): Boolean {
        val context = context ?: return false
        // A null permissionListener never equals false, so this step is skipped when onCreate
        // could not set it.
        if (permissionListener?.invoke() == false) {
            // Runs in lifecycleScope, so the request is dropped if the fragment is destroyed
            // during the 200 ms wait. The caller gets false now and learns of a grant later
            // through voiceListener.onVoiceStarted.
            lifecycleScope.launch {
                delay(200)
                try {
                    requestVoicePermissionLauncher?.launch(permissionNeeded(context))
                } catch (_: Exception) {

                }
            }
            return false
        }

        // Example: a non-premium account with prices loaded skips recording, runs
        // callbackDirectStore and returns false.
        if (isPremiumAccount() || isPackedPriceLoadedEmpty()) {
            // When the recorder refuses to start, the user sees a toast and neither
            // callbackUpdateUi nor tracking runs.
            if (!speechToTextManager.startRecording(speechToTextManagerListener)) {
                context.showToast(getString(R.string.recording_is_unavailable))
                return false
            }
            callbackUpdateUi?.invoke()
            // Tracking happens only after recording has started and only when an endpoint was
            // passed.
            endpoint?.let { EndpointTracker.trackVoiceInput(it) }
        } else {
            callbackDirectStore?.invoke()
            return false
        }
        return true
    }

    fun stopVoice(logSource: String? = null, immediately: Boolean = false) {
        // The log source is prefixed with stopVoice, so the recorder's logs show where the stop
        // came from.
        speechToTextManager.stopRecording(source = "stopVoice $logSource", immediately = immediately)
        // Posts a final onVoiceResult call to the main thread, using an empty string when
        // getLastRecognizedText returns null.
        lifecycleScope.launch(Dispatchers.Main) {
            voiceListener?.onVoiceResult(
                speechToTextManager.getLastRecognizedText() ?: "",
                true
            )
        }
        speechToTextManager.clearRecognizedText()
    }

    fun textToSpeak(result: String?) {
        // Null or empty text is ignored before any engine is touched.
        if (result.isNullOrEmpty()) return
        // The flag is read again here; if it now picks the engine not created in onViewCreated,
        // the null-checked call does nothing.
        if (AppRemoteConfig.isSpeakUsingGCP()) {
            textToSpeechGCP?.textToSpeak(result)
        } else {
            textToSpeechTTS?.speak(result)
        }
    }

    fun usedFreeUsage() {
        dailyFreeUsageImpl.consumeFreeUsage()
        // The popup check uses the count left after this use has been consumed.
        if (UsagePopupHelper.shouldShowPopup(getFreeUsage())) {
            UsagePopupHelper.showPopup(activity, context) { }
        }
    }

    fun freeUsageMessage(): SpannableString =
        freeUsageMessage(PurchaseState.nonePurchase()).toSpannable()

    private val resultTextRecognitionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                // The text can be null when the extra is absent, and it is passed on to the
                // listener as it is.
                val resultText = result.data?.getStringExtra("DATA_TEXT_RECOGNITION_RESULT")
                textRecognitionLauncherListener?.onTextRecognized(resultText)
            }
        }

    private val resultDirectStoreLauncherUpgrade =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                directStoreLauncherUpgradeListener?.onCallback()
            }
        }

    companion object {
        const val LOG_TAG = "DailyFreeUsageFragment"
        const val TIME_OUT = 8000L
    }
}
