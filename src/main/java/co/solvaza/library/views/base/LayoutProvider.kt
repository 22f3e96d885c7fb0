package co.solvaza.library.views.base

/**
 * A screen's layout id; 0 means the screen inflates its ViewBinding instead.
 */
interface LayoutProvider {
    val layoutResourceId: Int
        get() = getDefaultLayoutId(this)

    companion object {
        fun getDefaultLayoutId(owner: Any): Int = 0
    }
}
