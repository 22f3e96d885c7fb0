package unnamed

import androidx.fragment.app.Fragment

/**
 * A kept child fragment and how to make it again.
 */
class FragmentHolder(var fragment: Fragment?, val creator: () -> Fragment)
