/*
 * Lets the user choose modification options for one writing feature and hands the choices back to
 * the calling screen as fragment results. setupView first runs loadParams, which fills the feature
 * and option fields from the arguments. It then builds a ConcatAdapter of option lists, with
 * section headers, chosen by the feature, and each list's callback writes the picked value back
 * into its field. onConfirm publishes those fields under feature-specific request keys and
 * navigates up. Options missing from the arguments are shown with the first remote-config entry
 * preselected, so loadParams must run before the adapters are built.
 */
package com.solrilin.ai.writer.ui.modification_option

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.ConcatAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentModificationPromptBinding
import com.solrilin.ai.writer.ext.applyTypeface
import com.solrilin.ai.writer.ext.navigateUp2
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.WritingParam
import com.solrilin.ai.writer.views.SpaceItemDecoration
import unnamed.AppRemoteConfig
import unnamed.ButtonState
import unnamed.FeatureLabelFormatter
import unnamed.SpannableJoiner
import unnamed.TitleItem
import unnamed.getParcelableCompat

class ModificationPromptFragment :
    FeatureBaseFragment<FragmentModificationPromptBinding>(FragmentModificationPromptBinding::class.java) {
    // from bundle
    private var feature: Endpoint? = Endpoint.REPHRASE
    /**
     * These option fields stay null until the arguments or an adapter callback set them; the
     * adapters display a remote-config default for null, but onConfirm publishes the field itself.
     */
    private var modifyLevel: String? = null
    private var modifyTone: String? = null
    private var tone: String? = null
    private var writingTechnique: String? = null
    private var writingLength: String? = null
    /**
     * Set only if loadParams reads every earlier argument; it switches the button to the improve
     * label and, for WRITING, sends an extra generate request.
     */
    private var isCanRequest: Boolean = false

    /**
     * Only the adapters for the current feature are created in initConcatAdapter; the others stay
     * null.
     */
    private var toneAdapter: OptionModificationAdapter? = null
    private var modifyLevelAdapter: OptionModificationAdapter? = null
    private var modifyToneAdapter: OptionModificationAdapter? = null
    private var writingTechniqueAdapter: OptionModificationAdapter? = null
    private var writingLengthAdapter: OptionModificationAdapter? = null

    override fun setupView(savedInstanceState: Bundle?) {
        loadParams()

        getViewbinding()?.apply {
            updateToolbar()
            // Guard so that running setupView again on the same RecyclerView does not stack
            // another spacing decoration.
            if (rcvModificationOption.itemDecorationCount == 0) {
                // Pixel size of the spacing, truncated to Int; it is 0 when there is no context.
                val spaceItemDecoration =
                    rcvModificationOption.context?.resources?.getDimension(R.dimen.space_8)
                        ?.toInt()
                        ?: 0
                val itemDecoration = SpaceItemDecoration { _, rect ->
                    rect.top = spaceItemDecoration
                    rect.right = spaceItemDecoration
                }
                rcvModificationOption.addItemDecoration(itemDecoration)
            }
            val flexboxLayoutManager = FlexboxLayoutManager(rcvModificationOption.context)
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            // Expand and shorten options are spread across each row, while the other features pack
            // them from the start.
            flexboxLayoutManager.justifyContent =
                if (feature == Endpoint.EXPAND || feature == Endpoint.SHORTEN) JustifyContent.SPACE_BETWEEN else JustifyContent.FLEX_START

            rcvModificationOption.layoutManager = flexboxLayoutManager
            rcvModificationOption.adapter = initConcatAdapter()

            btnConfirm.setOnClickListener {
                onConfirm()
            }

            // Runs after loadParams, because the button's text and icon depend on isCanRequest.
            updateActionButton()
        }
    }

    /**
     * Takes the first non-null title, or an empty string if the remote-config list has none.
     */
    private fun defaultModifyLevel() =
        AppRemoteConfig.instance.expandShortenLevelModifications.mapNotNull { it.title }.firstOrNull() ?: ""

    private fun defaultModifyTone() = AppRemoteConfig.instance.expandShortenToneModifications.firstOrNull() ?: ""

    private fun defaultParaphraseTone() = AppRemoteConfig.instance.toneList.firstOrNull() ?: ""

    private fun defaultWritingLength() =
        AppRemoteConfig.instance.writingModificationConfig?.length?.firstOrNull() ?: ""

    private fun defaultWritingTechnique() =
        AppRemoteConfig.instance.writingModificationConfig?.technique?.firstOrNull() ?: ""

    /**
     * Picks the string resource for the toolbar title from the feature, with a generic options
     * title for any other endpoint.
     */
    private fun getToolbarTitle(): Int {
        return when (feature) {
            Endpoint.REPHRASE, Endpoint.EMAIL -> R.string.choose_a_writing_tone_or_none
            Endpoint.WRITING -> R.string.advanced_improvements
            Endpoint.EXPAND, Endpoint.SHORTEN -> R.string.expand_shorten
            else -> R.string.options
        }
    }

    /**
     * Header padding falls back to space_16 when not given; the WRITING layout passes 0 for its
     * first header only.
     */
    private fun headerAdapter(title: String, textStyle: OptionModificationTitleStyle, paddingTop: Int?=null, paddingBottom: Int?=null) =
        OptionModificationTitleAdapter(
            TitleItem(
                title = title, textStyle = textStyle,
                paddingTop = paddingTop ?: resources.getDimensionPixelSize(R.dimen.space_16),
                paddingBottom = paddingBottom ?: resources.getDimensionPixelOffset(R.dimen.space_16)
            )
        )

    /**
     * Premium users, or an empty packed price, get the plain improve label. Everyone else gets the
     * label joined to a free-usage count in parentheses, each part with its own typeface.
     */
    private fun improveButtonActionTitle(): SpannableString {
        val context = context ?: return SpannableString("")
        if (isPremiumAccount() || MainApplication.instance().isPackedPriceLoadedEmpty()) return SpannableString(
            getString(R.string.improve)
        )

        val mainTitle = SpannableString(getString(R.string.improve)).apply {
            applyTypeface(FeatureLabelFormatter.getTypeface(context, true))
        }
        val subTitle = SpannableString(getString(R.string.free_usage_with_parenthesis, getFreeUsage())).apply {
            applyTypeface(FeatureLabelFormatter.getTypeface(context, false))
        }

        return SpannableJoiner.concat(true, mainTitle, subTitle)
    }

    /**
     * Works in two passes: the first creates the option adapters for the feature, and the second
     * arranges them with headers into a ConcatAdapter.
     */
    private fun initConcatAdapter(): ConcatAdapter? {
        when (feature) {
            Endpoint.REPHRASE, Endpoint.EMAIL -> {
                // The list's callback stores the chosen tone, which onConfirm later reads.
                toneAdapter = OptionModificationAdapter(AppRemoteConfig.instance.toneList, tone ?: defaultParaphraseTone()) {
                    tone = it
                }
            }
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                val toleList = AppRemoteConfig.instance.expandShortenToneModifications
                val levelList = AppRemoteConfig.instance.expandShortenLevelModifications.mapNotNull { it.title }
                modifyToneAdapter = OptionModificationAdapter(toleList, modifyTone ?: defaultModifyTone(), true) {
                    modifyTone = it
                }
                modifyLevelAdapter = OptionModificationAdapter(levelList, modifyLevel ?: defaultModifyLevel(), true) {
                    modifyLevel = it
                }
            }
            Endpoint.WRITING -> {
                val config = AppRemoteConfig.instance.writingModificationConfig
                val toneList = AppRemoteConfig.instance.toneList
                // A missing writing config gives empty lists, so their headers show with nothing
                // under them.
                val lengthList = config?.length ?: emptyList()
                val techniqueList = config?.technique ?: emptyList()

                toneAdapter = OptionModificationAdapter(toneList, tone ?: defaultParaphraseTone()) {
                    tone = it
                }
                writingLengthAdapter = OptionModificationAdapter(lengthList, writingLength ?: defaultWritingLength()) {
                    writingLength = it
                }
                writingTechniqueAdapter = OptionModificationAdapter(techniqueList, writingTechnique ?: defaultWritingTechnique()) {
                    writingTechnique = it
                }
            }
            else -> Unit
        }
        // Any other feature gets a null adapter, which leaves the list empty.
        return when (feature) {
            Endpoint.REPHRASE, Endpoint.EMAIL -> {
                ConcatAdapter(toneAdapter)
            }
            Endpoint.WRITING -> {
                // Top padding 0 here so the first section starts flush with the top of the list.
                ConcatAdapter(headerAdapter(getString(R.string.tone), OptionModificationTitleStyle.START, 0),
                    toneAdapter,
                    headerAdapter(getString(R.string.length), OptionModificationTitleStyle.START),
                    writingLengthAdapter,
                    headerAdapter(getString(R.string.using_technique),OptionModificationTitleStyle.START),
                    writingTechniqueAdapter
                    )
            }
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                ConcatAdapter(headerAdapter(getString(R.string.modification_level), OptionModificationTitleStyle.CENTER),
                    modifyLevelAdapter,
                    headerAdapter(getString(R.string.modification_tone), OptionModificationTitleStyle.CENTER),
                    modifyToneAdapter,
                )
            }
            else -> null
        }
    }

    /**
     * A missing key only skips that one value, but an empty string ends the whole read. For
     * example, a feature key "x" followed by an empty tone sets feature, leaves tone null, and
     * never reads the later keys, so isCanRequest stays false.
     */
    private fun loadParams() {
        arguments?.apply {
            // an empty value stops reading the remaining arguments
            getString("KEY_BUNDLE_HOME_TO_MODIFICATION_FEATURE")?.let {
                if (it.isEmpty()) return@apply
                feature =  EndpointConfigHelper.getEndpoint(it)
            }
            getString("KEY_BUNDLE_TONE_FOR_FEATURE")?.let {
                if (it.isEmpty()) return@apply
                tone = it
            }
            getString("KEY_BUNDLE_MODIFY_LEVEL_TO_MODIFICATION")?.let {
                if (it.isEmpty()) return@apply
                modifyLevel = it
            }
            getString("KEY_BUNDLE_MODIFY_TONE_TO_MODIFICATION")?.let {
                if (it.isEmpty()) return@apply
                modifyTone = it
            }
            // Without this parcel the read stops here too, so isCanRequest is only read when a
            // WritingParam is present.
            getParcelableCompat(
                "KEY_BUNDLE_WRITING_PARAM_TO_MODIFICATION",
                WritingParam::class.java
            )?.let {
                // The parcel's tone overwrites any tone read from the earlier string argument.
                tone = it.tone
                writingLength = it.length
                writingTechnique = it.technique
            }?:return@apply

            isCanRequest = getBoolean(KEY_BUNDLE_IS_CAN_REQUEST_IN_MODIFICATION_FEATURE)
        }
    }

    /**
     * Sets every result before navigating up, so the calling screen gets them once it is started
     * again.
     */
    private fun onConfirm() {
        when (feature) {
            Endpoint.REPHRASE, Endpoint.EMAIL -> {
                setFragmentResult(
                    "MODIFICATION_PARAPHRASE_OR_EMAIL_TONE_TO_HOME_FRAGMENT_REQUEST_KEY",
                    bundleOf("MODIFICATION_PARAPHRASE_OR_EMAIL_TONE_TO_HOME_FRAGMENT_BUNDLE_KEY" to tone)
                )
            }
            // Level and tone go out as two separate results, each with its own request key.
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                setFragmentResult(
                    "MODIFICATION_MODIFY_LEVEL_TO_HOME_FRAGMENT_REQUEST_KEY",
                    bundleOf("MODIFICATION_MODIFY_LEVEL_TO_HOME_FRAGMENT_BUNDLE_KEY" to modifyLevel)
                )
                setFragmentResult(
                    "MODIFICATION_MODIFY_TONE_TO_HOME_FRAGMENT_REQUEST_KEY",
                    bundleOf("MODIFICATION_MODIFY_TONE_TO_HOME_FRAGMENT_BUNDLE_KEY" to modifyTone)
                )
            }
            Endpoint.WRITING -> {
                // Any option the user never picked goes into the builder as null.
                val writingParam = WritingParam.Builder()
                    .tone(tone)
                    .length(writingLength)
                    .usingTechnique(writingTechnique)
                    .build()
                setFragmentResult(
                    "MODIFICATION_WRITING_PARAM_TO_HOME_FRAGMENT_REQUEST_KEY",
                    bundleOf("MODIFICATION_WRITING_PARAM_TO_HOME_FRAGMENT_BUNDLE_KEY" to writingParam)
                )
                // The generate signal is a separate result, so the caller can store the new params
                // without starting a generation.
                if (isCanRequest) {
                    setFragmentResult(
                        "MODIFICATION_WRITING_REQUEST_GENERATE_REQUEST_KEY",
                        bundleOf("MODIFICATION_WRITING_REQUEST_GENERATE_BUNDLE_KEY" to true)
                    )
                }
            }
            else -> Unit
        }
        navigateUp2()
    }

    /**
     * Without a request the button shows confirm and no icon; with one it shows the improve title
     * and the tone icon. Either way it is enabled and not loading.
     */
    private fun updateActionButton() {
        val btnConfirm = getViewbinding()?.btnConfirm?:return
        val btnState = ButtonState.Builder()
            .text(if (!isCanRequest) SpannableString(btnConfirm.resources.getString(R.string.confirm)) else improveButtonActionTitle())
            .enabled(true)
            .loading(false)
            .showArrow(true)
            .icon(if (!isCanRequest) null else R.drawable.ic_tone)
            .build()
        btnConfirm.applyState(btnState)
    }

    /**
     * Passes empty back and close handlers to setupToolbar, then restyles the title and swaps
     * which toolbar icon is shown.
     */
    private fun updateToolbar() {
        val context = context ?: return
        getViewbinding()?.apply {
            setupToolbar(
                toolbar,
                -1,
                SpannableString(getString(getToolbarTitle())).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            context, false
                        )
                    )
                },
                onBack = {},
                onClose = {}
            )
            // Runs after setupToolbar so this normal style and 60%-opacity colour win over
            // whatever setupToolbar applied.
            toolbar.txtTitle.setTypeface(null, Typeface.NORMAL)
            toolbar.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_text_opacity_60))
            toolbar.imgBack.isVisible = false
            toolbar.imgClose.isVisible = true
        }
    }

    /**
     * Keeps banner ads visible while the keyboard is open.
     */
    override fun isHideBannerAdsWhenShowKeyboard(): Boolean = false

    /**
     * Nothing to refresh here; the free-usage count is read only when the improve label is built.
     */
    override fun updateFreeUsage() = Unit

    companion object {
        /**
         * Argument key for the isCanRequest flag; the other argument keys are written inline as
         * string literals in loadParams.
         */
        const val KEY_BUNDLE_IS_CAN_REQUEST_IN_MODIFICATION_FEATURE =
            "KEY_BUNDLE_IS_CAN_REQUEST_IN_MODIFICATION_FEATURE"
    }
}
