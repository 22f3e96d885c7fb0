package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of the Compose settings screen: its icon, its title and what a tap does.
 */
data class SettingItem2(
    @DrawableRes val iconResId: Int,
    @StringRes val title: Int,
    val onClick: () -> Unit,
)
