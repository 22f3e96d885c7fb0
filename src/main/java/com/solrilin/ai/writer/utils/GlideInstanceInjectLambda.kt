/*
 * Resolves an ImageLoader from Koin when invoked, using the component, qualifier and parameter
 * supplier stored in its fields beforehand.
 */
package com.solrilin.ai.writer.utils

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import unnamed.ImageLoader
import unnamed.KoinComponent
import unnamed.KoinQualifier
import unnamed.KoinScopeComponent

class GlideInstanceInjectLambda protected constructor() : Lambda<Any>(0), () -> Any {
    @JvmField
    var component: KoinComponent? = null

    @JvmField
    var qualifier: KoinQualifier? = null

    @JvmField
    var parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        val koinComponent = component
        // Scope components resolve from their own scope, everything else from the root scope
        val scope = if (koinComponent is KoinScopeComponent) {
            koinComponent.scope
        } else {
            // component must be assigned before invoke, because a null component throws here
            // through the non-null assertion.
            koinComponent!!.getKoin().scopeRegistry.rootScope
        }
        return scope.get(ImageLoader::class, qualifier, parameters)
    }
}
