package unnamed

import com.solrilin.ai.writer.models.Endpoint

/**
 * A feature the Home screen offers: its endpoint, texts, icon and whether it is the chosen one.
 */
data class FeatureItem(
    val endpoint: Endpoint,
    val description: String,
    val title: String,
    val iconRes: Int,
    var isSelected: Boolean
)
