/*
 * Serves app settings from a fixed set of key/value pairs. In each MyPair, first is the remote key
 * name and second holds the value, and every accessor reads the string form of that value afresh.
 * Typed accessors turn the string into models through parser objects or through Gson with a
 * TypeToken subclass. Several of them fall back to bundled JSON when the string is empty, and
 * return null or an empty list when parsing throws. Boolean flags compare the lowercased string
 * with "true", durations are converted from seconds to milliseconds, and nothing is cached, so
 * every call parses again.
 */
package unnamed

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import co.solvaza.library.extension.createGson
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.objects.IAPItem
import co.solvaza.library.objects.MyPair
import com.solrilin.ai.writer.models.AdsConfigs
import com.solrilin.ai.writer.models.DailyFreeUsageConfig
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.DailyRewardedAdsConfig
import com.solrilin.ai.writer.models.DirectAdapterItemConfig
import com.solrilin.ai.writer.models.DirectStoreDisplayConfigs
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.EndpointConfig
import com.solrilin.ai.writer.models.EndpointExtConfig
import com.solrilin.ai.writer.models.ExtendButtonConfig
import com.solrilin.ai.writer.models.JwtParam
import com.solrilin.ai.writer.models.LevelModification
import com.solrilin.ai.writer.models.OnboardingExtendConfig
import com.solrilin.ai.writer.models.OnboardingPack
import com.solrilin.ai.writer.models.OnboardingPackHelper
import com.solrilin.ai.writer.models.PromptTemplateConfig
import com.solrilin.ai.writer.models.RatingReviewConfig
import com.solrilin.ai.writer.models.SubscriptionTermConfig
import com.solrilin.ai.writer.models.WritingModificationConfig
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import java.util.Locale
import org.koin.java.KoinJavaComponent
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
object AppRemoteConfig {
    /**
     * Returns the object itself, so AppRemoteConfig.instance and AppRemoteConfig are the same
     * singleton.
     */
    val instance: AppRemoteConfig get() = this

    /**
     * Every pair below holds its key name and a starting value. The JSON-backed keys start as an
     * empty string, which the accessors further down treat as "no remote value".
     */
    val itemStoreConfigPair: MyPair<String, Any> = MyPair("androidItemStoreConfig", "")
    val storeConfigPair: MyPair<String, Any> = MyPair("androidStoreConfig", "")
    val adsConfigsPair: MyPair<String, Any> = MyPair("androidAdsConfigs", "")
    val jwtParamPair: MyPair<String, Any> = MyPair("jwtParam", "")
    val endpointConfigPair: MyPair<String, Any> = MyPair("endpointConfig", "")
    val endpointExtConfigPair: MyPair<String, Any> = MyPair("endpointExtConfig", "")
    val tone: MyPair<String, Any> = MyPair("toneModification", "")
    val writingModification: MyPair<String, Any> = MyPair("writingModification", "")
    val expandShortenLevelModificationPair: MyPair<String, Any> = MyPair("expandShortenLevelModification", "")
    val expandShortenToneModificationPair: MyPair<String, Any> = MyPair("expandShortenToneModification", "")
    val extendButtonConfigPair: MyPair<String, Any> = MyPair("extendButtonConfig", "")
    val dailyFreeUsageConfigPair: MyPair<String, Any> = MyPair("dailyFreeUsageConfig", "")
    val directAdapterItemConfigsPair: MyPair<String, Any> = MyPair("directAdapterItemConfigs", "")
    val directStoreDisplayConfigsPair: MyPair<String, Any> = MyPair("directStoreDisplayConfigs", "")
    val directStoreScreenConfigsPair: MyPair<String, Any> = MyPair("directStoreScreenConfigs", "")
    val subscriptionTermConfigPair: MyPair<String, Any> = MyPair("subscriptionTermConfig", "")
    /**
     * The key name differs from the field name. historyPageSize reads this pair and uses 16 when
     * the value is not an integer.
     */
    val outputNumber: MyPair<String, Any> = MyPair("historyPageSize", "")
    val ratingReviewConfigPair: MyPair<String, Any> = MyPair("ratingReviewConfig", "")
    val useMediationTest: MyPair<String, Any> = MyPair("useMediationTest", "")
    val onboardingPackPair: MyPair<String, Any> = MyPair("onboardingPack", "")
    /**
     * Starts as the Boolean false. isSpeakUsingGCP compares its string form "false" with "true",
     * so the default answer is false.
     */
    val speakUsingGCP: MyPair<String, Any> = MyPair("isSpeakUsingGCP", false)
    /** The Speech-to-Text service, "scheme://host:port" (http for a plaintext channel). */
    val speechApiAddressPair: MyPair<String, Any> = MyPair("speechApiAddress", "")
    /**
     * This is the only pair declared var, so the pair itself can be reassigned. allConfigPairs
     * builds its list on each access, so it picks up a replacement.
     */
    var settingViewDebug: MyPair<String, Any> = MyPair("isSettingViewDebug", false)
    val onboarding: MyPair<String, Any> = MyPair("onboardingExtendConfig", "")
    val dailyRewardedAdsConfigPair: MyPair<String, Any> = MyPair("daily_rewarded_ads_config", "")
    /**
     * Read in seconds by durationInterstitialAdsMillis. The default 30 becomes 30000 ms.
     */
    val timeShowReward: MyPair<String, Any> = MyPair("durationInterstitialAds", 30)
    val skipByReward: MyPair<String, Any> = MyPair("isSkipByReward", true)
    val needShowConsent: MyPair<String, Any> = MyPair("needShowConsent", true)
    val discountDirectStore: MyPair<String, Any> = MyPair("discountDirectStoreConfig", "")

    //the value is seconds
    val timeoutRewardAds: MyPair<String, Any> = MyPair("timeoutRewardAds", 60)
    val promptTemplateConfig: MyPair<String, Any> = MyPair("promptTemplateConfig", "")

    /**
     * Runs AdsConfigsParser on the current string on every access. Callers that read several
     * fields should keep the result instead of calling again.
     */
    val adsConfigs: AdsConfigs?
        get() = AdsConfigsParser.parse(adsConfigsPair.second.toString())

    /**
     * Re-parsed on each access. getDailyFreeUsageLimit reads this and falls back to 2 when it
     * yields no number.
     */
    val dailyFreeUsageConfig: DailyFreeUsageConfig?
        get() = DailyFreeUsageConfigParser.parse(dailyFreeUsageConfigPair.second.toString())

    /**
     * Runs a linear scan over a freshly parsed list and returns the first config whose name equals
     * the style's value. It returns null on no match, and also when the list is empty because the
     * JSON was blank or failed to parse.
     */
    fun findDirectAdapterItemConfig(directStore: DirectStoreStyle): DirectAdapterItemConfig? {
        for (config in getDirectAdapterItemConfigs()) {
            if (config.name == directStore.value) {
                return config
            }
        }
        return null
    }

    /**
     * Keeps every config whose name matches, in list order. It returns an empty list rather than
     * null when none match, or when parsing fails.
     */
    fun getDirectAdapterItemConfigsFor(directStore: DirectStoreStyle): List<DirectAdapterItemConfig> {
        val list = mutableListOf<DirectAdapterItemConfig>()
        for (config in getDirectAdapterItemConfigs()) {
            if (config.name == directStore.value) {
                list.add(config)
            }
        }
        return list
    }

    /**
     * An empty value gets no bundled fallback here. The empty string reaches Gson, and that case
     * ends in the empty list from the catch.
     */
    fun getDirectAdapterItemConfigs(): List<DirectAdapterItemConfig> {
        var json = directAdapterItemConfigsPair.second.toString()
        if (json.isEmpty()) {
            json = ""
        }
        return try {
            // The TypeToken subclass carries the List element type past erasure, so Gson builds
            // DirectAdapterItemConfig objects rather than maps.
            val type = DirectAdapterItemConfigListType()
            // A null from fromJson trips !! and is caught like malformed JSON. Either way, callers
            // get an empty list and never null.
            createGson().fromJson<List<DirectAdapterItemConfig>>(json, type.type)!!
        } catch (e: Exception) {
            listOf<DirectAdapterItemConfig>()
        }
    }

    /**
     * Parsed by DirectStoreDisplayConfigsParser on every access. What an empty string yields
     * depends on that parser.
     */
    val directStoreDisplayConfigs: DirectStoreDisplayConfigs?
        get() = DirectStoreDisplayConfigsParser.parse(directStoreDisplayConfigsPair.second.toString())

    /**
     * Returns a String, not a model: StoreConfigParser's output passes straight through.
     */
    val storeConfigString: String
        get() = StoreConfigParser.parse(storeConfigPair.second.toString())

    /**
     * Scans directStoreScreenConfigs, which uses the bundled screens when the remote value is
     * empty. For example, a style whose value is "DSPremium2" matches the second bundled entry. It
     * returns null on no match or on a parse failure.
     */
    fun findDirectStoreScreenConfig(directStore: DirectStoreStyle): DirectStoreScreenConfig? {
        for (config in directStoreScreenConfigs) {
            if (config.name == directStore.value) {
                return config
            }
        }
        return null
    }

    /**
     * Each access re-parses the level list from the raw string through
     * ExpandShortenModificationParser.
     */
    val expandShortenLevelModifications: List<LevelModification>
        get() = ExpandShortenModificationParser.parseLevels(expandShortenLevelModificationPair.second.toString())

    /**
     * This uses the same parser as the level list, but reads a separate key holding plain tone
     * strings.
     */
    val expandShortenToneModifications: List<String>
        get() = ExpandShortenModificationParser.parseTones(expandShortenToneModificationPair.second.toString())

    val writingModificationConfig: WritingModificationConfig?
        get() = WritingModificationConfigParser.parse(writingModification.second.toString())

    /**
     * Returns null when parsing throws. It also returns null when Gson yields null, since there is
     * no !! here.
     */
    val extendButtonConfig: ExtendButtonConfig?
        get() {
            var json = extendButtonConfigPair.second.toString()
            if (json.isEmpty()) {
                // An empty remote value is replaced by DefaultRemoteConfigJson's bundled JSON
                // before parsing.
                json = DefaultRemoteConfigJson.extendButtonConfig()
            }
            return try {
                val type = ExtendButtonConfigType()
                createGson().fromJson(json, type.type)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * This reads the same itemStoreConfigPair as iapItems, but returns the parser's string output.
     */
    val itemStoreConfig: String
        get() = ItemStoreConfigParser.parse(itemStoreConfigPair.second.toString())

    /**
     * Re-parsed by JwtParamParser on each access. What an empty or malformed value yields depends
     * on that parser.
     */
    val jwtParam: JwtParam?
        get() = JwtParamParser.parse(jwtParamPair.second.toString())

    /**
     * Each access builds a new list from the raw endpointConfig string.
     */
    val endpointConfigs: List<EndpointConfig>
        get() = EndpointConfigParser.parseEndpointConfigs(endpointConfigPair.second.toString())

    /**
     * Parsed from its own key, separate from endpointConfigs.
     */
    val endpointExtConfigs: List<EndpointExtConfig>
        get() = EndpointExtConfigParser.parse(endpointExtConfigPair.second.toString())

    // Falls back to the bundled product list when no remote value is set
    val iapItems: List<IAPItem>
        get() {
            val pair = itemStoreConfigPair
            // Any non-empty string, even malformed JSON, goes to IAPItem.parseList. The bundled
            // list is used only when the value is empty.
            return if (pair.second.toString().isNotEmpty()) {
                IAPItem.parseList(pair.second.toString())
            } else {
                // The bundled list has five subscription items, all of type "subs". Three of them
                // are marked isPromoted, and each format keeps a %@ placeholder.
                IAPItem.parseList(
                    "\n[\n" +
                            "  {\n" +
                            "    \"item\": \"aiwriter.monthly\",\n" +
                            "    \"title\": \"Monthly\",\n" +
                            "    \"format\": \"%@ per month\",\n" +
                            "    \"type\": \"subs\",\n" +
                            "    \"isPromoted\": true\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"item\": \"aiwriter.yearly\",\n" +
                            "    \"title\": \"Yearly\",\n" +
                            "    \"format\": \"%@ per year\",\n" +
                            "    \"type\": \"subs\",\n" +
                            "    \"isPromoted\": false\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"item\": \"aiwriter.weeklytrial\",\n" +
                            "    \"title\": \"Weekly Trial\",\n" +
                            "    \"format\": \"%@ per week\",\n" +
                            "    \"type\": \"subs\",\n" +
                            "    \"isPromoted\": true\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"item\": \"aiwriter.weekly\",\n" +
                            "    \"title\": \"Weekly\",\n" +
                            "    \"format\": \"%@ per week\",\n" +
                            "    \"type\": \"subs\",\n" +
                            "    \"isPromoted\": false\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"item\": \"aiwriter.yearlytrial\",\n" +
                            "    \"title\": \"Yearly Trial\",\n" +
                            "    \"format\": \"%@ per year\",\n" +
                            "    \"type\": \"subs\",\n" +
                            "    \"isPromoted\": true\n" +
                            "  }\n" +
                            "]\n" +
                            "    "
                )
            }
        }

    /**
     * Each access either parses the remote list or falls back to bundled screens. When parsing
     * throws, callers get an empty list, and every find then returns null.
     */
    val directStoreScreenConfigs: List<DirectStoreScreenConfig>
        get() {
            var json = directStoreScreenConfigsPair.second.toString()
            if (json.isEmpty()) {
                // The bundled fallback defines three screens, DSPremium1, DSPremium2 and
                // DSPremium4, each with its own promoted items and per-item texts. Only DSPremium4
                // sets isLoading true, and it offers a single monthly item.
                json = "\n[\n" +
                        "  {\n" +
                        "    \"name\": \"DSPremium1\",\n" +
                        "    \"showCloseButton\": true,\n" +
                        "    \"showTitleLimitVersion\": false,\n" +
                        "    \"isCloseDsRandomly\": false,\n" +
                        "    \"timeShowButton\": 3000,\n" +
                        "    \"isLoading\": false,\n" +
                        "    \"firstPromotedItems\": [\n" +
                        "      \"weeklytrial\"\n" +
                        "    ],\n" +
                        "    \"configs\": [\n" +
                        "      {\n" +
                        "        \"item\": \"weeklytrial\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per week\",\n" +
                        "        \"description\": \"Free trial 3 days\",\n" +
                        "        \"action\": \"Weekly Trial\",\n" +
                        "        \"label\": \"You'll be charged %@ per week after 3 days free trial.\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"weekly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per week\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Weekly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"monthly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per month\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Monthly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"yearly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per year\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Yearly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      }\n" +
                        "    ]\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"DSPremium2\",\n" +
                        "    \"showCloseButton\": true,\n" +
                        "    \"showTitleLimitVersion\": false,\n" +
                        "    \"isCloseDsRandomly\": false,\n" +
                        "    \"timeShowButton\": 3000,\n" +
                        "    \"isLoading\": false,\n" +
                        "    \"firstPromotedItems\": [\n" +
                        "      \"weeklytrial\",\n" +
                        "      \"yearly\"\n" +
                        "    ],\n" +
                        "    \"configs\": [\n" +
                        "      {\n" +
                        "        \"item\": \"weeklytrial\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per week\",\n" +
                        "        \"description\": \"Free trial 3 days\",\n" +
                        "        \"action\": \"Weekly Trial\",\n" +
                        "        \"label\": \"You'll be charged %@ per week after 3 days free trial.\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"weekly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per week\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Weekly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"monthly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per month\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Monthly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"item\": \"yearly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"per year\",\n" +
                        "        \"description\": \"Auto Renewable. Cancel anytime\",\n" +
                        "        \"action\": \"Yearly\",\n" +
                        "        \"label\": \"\"\n" +
                        "      }\n" +
                        "    ]\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"DSPremium4\",\n" +
                        "    \"showCloseButton\": true,\n" +
                        "    \"showTitleLimitVersion\": false,\n" +
                        "    \"isCloseDsRandomly\": false,\n" +
                        "    \"timeShowButton\": 3000,\n" +
                        "    \"isLoading\": true,\n" +
                        "    \"firstPromotedItems\": [],\n" +
                        "    \"configs\": [\n" +
                        "      {\n" +
                        "        \"item\": \"monthly\",\n" +
                        "        \"week\": 1,\n" +
                        "        \"unit\": \"/month.\",\n" +
                        "        \"description\": \"Cancel Anytime\",\n" +
                        "        \"action\": \"UPGRADE TO PREMIUM\",\n" +
                        "        \"label\": \"Then\"\n" +
                        "      }\n" +
                        "    ]\n" +
                        "  }\n" +
                        "]\n" +
                        "    "
            }
            return try {
                val type = DirectStoreScreenConfigListType()
                // The TypeToken keeps the element type. A null result trips !! and lands in the
                // catch below.
                createGson().fromJson<List<DirectStoreScreenConfig>>(json, type.type)!!
            } catch (e: Exception) {
                listOf<DirectStoreScreenConfig>()
            }
        }

    /**
     * Returns the first term config whose name equals the style's value. It returns null on no
     * match or when parsing failed.
     */
    fun findSubscriptionTermConfig(directStore: DirectStoreStyle): SubscriptionTermConfig? {
        for (config in getSubscriptionTermConfigs()) {
            if (config.name == directStore.value) {
                return config
            }
        }
        return null
    }

    /**
     * The parse-then-empty-list-on-error pattern here matches the screen configs. The term texts
     * sit under a separate key.
     */
    fun getSubscriptionTermConfigs(): List<SubscriptionTermConfig> {
        var json = subscriptionTermConfigPair.second.toString()
        if (json.isEmpty()) {
            // The bundled terms are grouped under the same three screen names. DSPremium1 lists
            // five items, including yearlytrial; DSPremium2 lists four; DSPremium4 lists only
            // monthly.
            json = "" +
                    "\n" +
                    "[\n" +
                    "  {\n" +
                    "    \"name\": \"DSPremium1\",\n" +
                    "    \"configs\": [\n" +
                    "      {\n" +
                    "        \"item\": \"weeklytrial\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"start 3 days trial free then %@/ weekly\",\n" +
                    "        \"description\": \", auto renew every week\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"weekly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/weekly\",\n" +
                    "        \"description\": \", auto renew every week\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"monthly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/monthly\",\n" +
                    "        \"description\": \", auto renew every month\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"yearly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/yearly\",\n" +
                    "        \"description\": \", auto renew every year\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"yearlytrial\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"start 3 days trial free then %@/ yearly\",\n" +
                    "        \"description\": \", auto renew every year. During free trial period, you can cancel anytime if you do not want to convert to a paid subscription. This plan automatically renew every year, you can cancel anytime. Please scroll down to read Cancel Subscription instruction.\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"DSPremium2\",\n" +
                    "    \"configs\": [\n" +
                    "      {\n" +
                    "        \"item\": \"weeklytrial\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"start 3 days trial free then %@/ weekly\",\n" +
                    "        \"description\": \", auto renew every week. During free trial period, you can cancel anytime if you do not want to convert to a paid subscription. This plan automatically renew every week, you can cancel anytime. Please scroll down to read Cancel Subscription instruction.\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"weekly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/weekly\",\n" +
                    "        \"description\": \", auto renew every week\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"monthly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/monthly\",\n" +
                    "        \"description\": \", auto renew every month\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"item\": \"yearly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/yearly\",\n" +
                    "        \"description\": \", auto renew every year\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"DSPremium4\",\n" +
                    "    \"configs\": [\n" +
                    "      {\n" +
                    "        \"item\": \"monthly\",\n" +
                    "        \"week\": 1,\n" +
                    "        \"unit\": \"- %@/monthly\",\n" +
                    "        \"description\": \", auto renew every month\",\n" +
                    "        \"title\": \"Monthly\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }\n" +
                    "]\n" +
                    "    "
        }
        return try {
            val type = SubscriptionTermConfigListType()
            // A null from Gson or any parse exception ends in an empty list, so callers need no
            // null check.
            createGson().fromJson<List<SubscriptionTermConfig>>(json, type.type)!!
        } catch (e: Exception) {
            listOf<SubscriptionTermConfig>()
        }
    }

    /**
     * The value's string form is lowercased with Locale.ROOT and compared with "true". The Boolean
     * true and the strings "true" and "TRUE" all give true. "1", "yes" or an empty string give
     * false, and the default gives true.
     */
    fun isNeedShowConsent(): Boolean {
        return TextUtils.equals(
            needShowConsent.second.toString().lowercase(Locale.ROOT),
            "true"
        )
    }

    /**
     * Uses the same lowercase comparison as isNeedShowConsent. With the default false, this
     * returns false.
     */
    fun isSpeakUsingGCP(): Boolean {
        return TextUtils.equals(
            speakUsingGCP.second.toString().lowercase(Locale.ROOT),
            "true"
        )
    }

    /**
     * Where dictation streams its audio; an empty value leaves SpeechAPI on Google's own address.
     */
    fun speechApiAddress(): String = speechApiAddressPair.second.toString()

    /**
     * Hands the raw string, empty or not, to OnboardingPackHelper. Any fallback when the value is
     * blank is decided there.
     */
    fun getOnboardingPack(): OnboardingPack {
        return OnboardingPackHelper.getPack(onboardingPackPair.second.toString())
    }

    /**
     * Each access re-parses the list. It returns an empty list when parsing throws or when Gson
     * yields null.
     */
    val onboardingExtendConfigs: List<OnboardingExtendConfig>
        get() {
            var json = onboarding.second.toString()
            // Blank remote values use DefaultRemoteConfigJson's bundled onboarding JSON.
            if (json.isEmpty()) {
                json = DefaultRemoteConfigJson.onboardingExtendConfig()
            }
            return try {
                val type = OnboardingExtendConfigListType()
                createGson().fromJson<List<OnboardingExtendConfig>>(json, type.type)!!
            } catch (e: Exception) {
                listOf<OnboardingExtendConfig>()
            }
        }

    /**
     * Re-parsed on each access. It returns null when parsing throws.
     */
    val dailyRewardedAdsConfig: DailyRewardedAdsConfig?
        get() {
            var json = dailyRewardedAdsConfigPair.second.toString()
            if (json.isEmpty()) {
                // Blank remote values use the bundled default from DefaultRemoteConfigJson.
                json = DefaultRemoteConfigJson.dailyRewardedAdsConfig()
            }
            json.toString()
            return try {
                val type = DailyRewardedAdsConfigType()
                createGson().fromJson(json, type.type)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Uses the same lowercase comparison as the other flags. With the default true, this returns
     * true.
     */
    fun isSkipByReward(): Boolean {
        return TextUtils.equals(
            skipByReward.second.toString().lowercase(Locale.ROOT),
            "true"
        )
    }

    /**
     * Builds a new list on each access with all thirty-one pairs declared above. A new pair must be
     * added here too, or anything iterating this list will not see it.
     */
    val allConfigPairs: List<MyPair<String, Any>>
        get() = listOf(
            itemStoreConfigPair, storeConfigPair, adsConfigsPair, jwtParamPair, endpointConfigPair, tone,
            writingModification, expandShortenToneModificationPair, expandShortenLevelModificationPair,
            directStoreDisplayConfigsPair, directStoreScreenConfigsPair, subscriptionTermConfigPair,
            directAdapterItemConfigsPair, outputNumber, ratingReviewConfigPair, useMediationTest,
            onboardingPackPair, onboarding, dailyRewardedAdsConfigPair, timeShowReward, skipByReward,
            speakUsingGCP, discountDirectStore, settingViewDebug, dailyFreeUsageConfigPair,
            extendButtonConfigPair, needShowConsent, timeoutRewardAds, endpointExtConfigPair,
            promptTemplateConfig, speechApiAddressPair
        )

    /**
     * Returns null only when parsing throws or Gson yields null. An empty remote value is first
     * replaced by the bundled object below.
     */
    fun getRatingReviewConfig(): RatingReviewConfig? {
        var json = ratingReviewConfigPair.second.toString()
        if (json.isEmpty()) {
            // The bundled default sets isDisplayRatingReview true, displayAfterAPISuccessful 3 and
            // isLoop false, and turns off both in-app review triggers.
            json = "\n        {\n" +
                    "          \"isDisplayRatingReview\": true,\n" +
                    "          \"displayAfterAPISuccessful\": 3,\n" +
                    "          \"isLoop\": false,\n" +
                    "          \"isDisplayInAppReviewAfterOpenApp\": false,\n" +
                    "          \"isDisplayInAppReviewAfterLastFreeUsage\": false\n" +
                    "        }\n" +
                    "    "
        }
        return try {
            val type = RatingReviewConfigType()
            createGson().fromJson(json, type.type)
        } catch (e: Exception) {
            null
        }
    }

    val historyPageSize: Int
        get() {
            return try {
                // Trace: "20" gives 20, while an empty value or "abc" gives 16, because
                // toIntOrNull returns null for them.
                outputNumber.second.toString().toIntOrNull() ?: 16
            } catch (e: Exception) {
                16
            }
        }

    /**
     * True when today's free uses (DailyFreeUsageHelper, on the app's Koin preference) are used up.
     */
    fun isDailyLimitReached(): Boolean =
        DailyFreeUsageHelper.getFreeUsage(KoinJavaComponent.get(BaseSharePreference::class.java)) <= 0

    /**
     * The elvis after the try covers both a null config and a null dailyFreeUsageNumber, so those
     * cases and a thrown exception all give 2. A config whose number is 5 gives 5.
     */
    fun getDailyFreeUsageLimit(): Int {
        return try {
            val config = dailyFreeUsageConfig
            config?.dailyFreeUsageNumber
        } catch (e: Exception) {
            2
        } ?: 2
    }

    /**
     * Trace: "45" gives 45000 ms, while "" or "abc" falls back to 30 seconds, which is 30000 ms.
     */
    val durationInterstitialAdsMillis: Long
        get() {
            val seconds =
                timeShowReward.second.toString().toLongOrNull() ?: 30L
            return TimeUnit.SECONDS.toMillis(seconds)
        }

    /**
     * The remote value is in seconds. "90" gives 90000 ms, and a non-numeric value gives the
     * 60-second default, 60000 ms.
     */
    val timeoutRewardAdsMillis: Long
        get() {
            val seconds =
                timeoutRewardAds.second.toString().toLongOrNull() ?: 60L
            return TimeUnit.SECONDS.toMillis(seconds)
        }

    /**
     * No bundled fallback is used here. An empty string goes straight to ToneListParser, which
     * decides the result.
     */
    val toneList: List<String>
        get() {
            val json = tone.second.toString()
            return ToneListParser.parse(json)
        }

    /**
     * Nullable because PromptTemplateConfigParser may return null. An empty remote value is first
     * swapped for DefaultRemoteConfigJson's template JSON.
     */
    val promptTemplateConfigs: List<PromptTemplateConfig>?
        get() {
            var json = promptTemplateConfig.second.toString()
            if (json.isEmpty()) {
                json = DefaultRemoteConfigJson.promptTemplateConfig()
            }
            return PromptTemplateConfigParser.parse(json)
        }
}
