/*
 * Gson type token that getRatingReviewConfig uses to parse one RatingReviewConfig.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.RatingReviewConfig

class RatingReviewConfigType : TypeToken<RatingReviewConfig>() {
}
