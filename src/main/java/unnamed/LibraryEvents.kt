/*
 * Declares analytics events, each fixing an event name and its string parameters. It also declares
 * plain event classes sent over RxBus, and the purchase-origin payload kept as JSON.
 */
package unnamed

import co.solvaza.library.objects.TypeVerify

/**
 * The library's analytics events.
 */
class SecurityWarningEvent(versionName: String) :
    AnalyticsEvent("security_warning", mapOf("version_name" to versionName))

class FirstOpenEvent : AnalyticsEvent("first_open")

/**
 * The action becomes part of the event name, e.g. action "start" logs billing_start.
 */
class TrackEvent(action: String, detail: String) :
    AnalyticsEvent("billing_$action", mapOf("detail" to detail))

/**
 * title and ds_condition are added after extra, so they replace those keys if extra holds them. As
 * a data class, equality compares the three properties.
 */
data class TrackingInfo(val title: String, val dsCondition: String, val extra: Map<String, String>) :
    AnalyticsEvent("purchase_click", extra + mapOf("title" to title, "ds_condition" to dsCondition))

class VerifyEvent(type: TypeVerify) : AnalyticsEvent("verify_purchase", mapOf("type" to type.name))

/**
 * RxBus events.
 */
class RemoteConfigLoadedEvent(val loadFromPreviousVersion: Boolean, val fetchSuccess: Boolean)

/**
 * Carries no data; its type alone is the signal.
 */
class ReadyEvent

/**
 * Where a purchase started, kept across the purchase flow as JSON.
 */
data class TrackingPayload(
    val pageName: String?,
    val dsName: String?,
    val dsCondition: String?,
    val extraInfo: Map<String, String>?
)
