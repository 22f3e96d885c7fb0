package com.solrilin.ai.writer.di

import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.MultiAdsManager
import com.bumptech.glide.Glide
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.domain.DefaultCompletionUseCase
import com.solrilin.ai.writer.services.AiWriterRemoteService
import com.solrilin.ai.writer.services.AiWriterRepository
import com.solrilin.ai.writer.services.headerInterceptor
import com.solrilin.ai.writer.ui.email.EmailViewModel
import com.solrilin.ai.writer.ui.expand_shorten.ExpandShortenViewModel
import com.solrilin.ai.writer.ui.history.HistoryViewModel
import com.solrilin.ai.writer.ui.homefeature.FeatureHomeViewModel
import com.solrilin.ai.writer.ui.prompt_template.PromptTemplateViewModel
import com.solrilin.ai.writer.ui.rephrase.ParaphraseViewModel
import com.solrilin.ai.writer.ui.splash.SplashViewModel
import com.solrilin.ai.writer.ui.voice.SpeechToTextManager
import com.solrilin.ai.writer.ui.voice.stt.SpeechAPI
import com.solrilin.ai.writer.ui.voice.tts.GoogleCloudTTS
import com.solrilin.ai.writer.ui.voice.tts.GoogleCloudTTSFactory
import com.solrilin.ai.writer.ui.writing.WritingViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import unnamed.FreeUsageMessages
import unnamed.FreshChatHelper
import unnamed.HistoryUseCase
import unnamed.InstallReferrerTracker
import unnamed.HistoryItemBuilder
import unnamed.NetworkConfig
import unnamed.QuotaInfo
import unnamed.QuotaManager
import unnamed.ServerConfig
import unnamed.SkuConfig
import unnamed.StoreConfig

val repositoryModule =
    module {
        // Koin creates each single lazily on first injection, so the application instance is
        // looked up then, not when the module is declared. Every consumer shares the same object.
        single {
            val application = MainApplication.getInstance()
            val networkConfig =
                NetworkConfig(
                    application,
                    ServerConfig.baseUrl(),
                    50,
                    true,
                    interceptors = arrayListOf(headerInterceptor),
                )

            val builder = networkConfig.build()

            // The network config is built only once. Every injected AiWriterRemoteService shares
            // the same base URL and header interceptor.
            return@single builder.create(AiWriterRemoteService::class.java)
        }
        single {
            AiWriterRepository(get(), get())
        }
        single {
            MultiAdsManager(MainApplication.getInstance())
        }
        single {
            FreshChatHelper(
                MainApplication.getInstance(),
                androidContext().getString(R.string.freshchat_app_id),
                androidContext().getString(R.string.freshchat_app_key),
                androidContext().getString(R.string.freshchat_app_domain),
            )
        }
        single {
            val appInstance = MainApplication.getInstance()
            val skuItem = SkuConfig
            // The map holds exactly one entry, the mapping pair, with its second value converted
            // to a string.
            val productId = mapOf(skuItem.productMapping().first to skuItem.productMapping().second.toString())
            BillingClientManager(appInstance, productId = productId)
        }
        single {
            InstallReferrerTracker(MainApplication.getInstance(), Firebase.analytics)
        }
        single {
            QuotaManager(
                MainApplication.getInstance(),
                StoreConfig.storeSettings(),
                listOf(
                    QuotaInfo("screenSwitch", 4),
                ),
                onQuotaReach = {},
            )
        }
        single {
            // The native string is read on the first resolution of this single only.
            GoogleCloudTTSFactory.create(MainApplication.getInstance().stringFromJNI())
        }
    }

val dataStorageModule =
    module {
        single {
            BaseSharePreference(androidContext())
        }
        single {
            AiWriterDatabase.getDatabase(androidContext()).historyDao()
        }
    }

val glideModule =
    module {
        single {
            // With the application context, this Glide request manager follows the application
            // lifecycle, not any single screen's.
            Glide.with(androidContext())
        }
    }

val itemBuilder =
    module {
        single {
            HistoryItemBuilder(androidContext())
        }
    }

val dailyFreeUsageModule =
    module {
        single {
            FreeUsageMessages(get())
        }
    }

val viewModelModule =
    module {
        // Each view-model owner gets its own instance. Its get() arguments are resolved by type
        // from the singles declared in these modules.
        viewModel { SplashViewModel() }
        viewModel { FeatureHomeViewModel(get(), get()) }
        viewModel { EmailViewModel(get(), get()) }
        viewModel { ParaphraseViewModel(get(), get()) }
        viewModel { HistoryViewModel(get(), get(), get()) }
        viewModel { ExpandShortenViewModel(get(), get()) }
        viewModel { WritingViewModel(get(), get()) }
        viewModel { PromptTemplateViewModel() }
    }

val speechToTextModule =
    module {
        single {
            SpeechAPI(androidContext())
        }
        single {
            SpeechToTextManager(get())
        }
    }

val useCaseModule =
    module {
        // CompletionUseCase and DefaultCompletionUseCase are bound to their own types. Asking for
        // CompletionUseCase never returns the DefaultCompletionUseCase instance, and the two hold
        // separate state.
        single {
            CompletionUseCase(get())
        }
        single {
            DefaultCompletionUseCase(get())
        }
        single {
            HistoryUseCase(get())
        }
    }
