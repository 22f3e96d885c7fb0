package unnamed

import com.solrilin.ai.writer.ui.modification_option.OptionModificationTitleStyle

/**
 * A section header of the options screen: its text, alignment and vertical padding in pixels.
 */
data class TitleItem(
    val title: String,
    val textStyle: OptionModificationTitleStyle,
    val paddingTop: Int,
    val paddingBottom: Int
)
