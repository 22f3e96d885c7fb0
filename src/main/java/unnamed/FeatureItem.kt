package unnamed

import androidx.annotation.DrawableRes
import com.solrilin.ai.writer.models.Endpoint

/**
 * A feature choice of Home: its endpoint, texts, icon and whether it is the selected one.
 */
data class FeatureItem(
    val endpoint: Endpoint,
    val description: String,
    val title: String,
    @DrawableRes val iconRes: Int,
    var isSelected: Boolean
)
