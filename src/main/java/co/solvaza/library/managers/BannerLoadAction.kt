/*
 * Deferred action that loads the stored ad request into the AdView the shared reference holds, and
 * does nothing while that reference is null.
 */
package co.solvaza.library.managers

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlin.jvm.internal.Ref

internal class BannerLoadAction(
    private val ref: Ref.ObjectRef<AdView>,
    private val request: AdRequest
) :
    () -> Unit {
    override fun invoke() {
        ref.element?.loadAd(request)
    }
}
