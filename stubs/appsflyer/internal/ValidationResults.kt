// Part of the AppsFlyer stand-in (see ../AppsFlyerLib.kt): purchase validation results, which the
// app receives but reads nothing of.
package com.appsflyer.internal.models

class SubscriptionValidationResult

class InAppPurchaseValidationResult
