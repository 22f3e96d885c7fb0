package unnamed

/**
 * A settings row: its icon and title.
 */
open class SettingItem(val iconResId: Int, val titleText: CharSequence)
