/*
 * Adapts ViewPager callbacks to lambdas: scroll progress goes to the optional onPageScrolled, the
 * selected page index goes to listener, and scroll-state changes are ignored.
 */
package co.solvaza.library.extension

import androidx.viewpager.widget.ViewPager

import unnamed.ComposeLambda3

class PageChangedListener(
    private val onPageScrolled: ComposeLambda3<Int, Float, Int, Unit>?,
    private val listener: (Int) -> Unit,
) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.onPageScrolled?.invoke(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) = listener.invoke(position)

    override fun onPageScrollStateChanged(state: Int) {}
}
