package unnamed

import com.solrilin.ai.writer.models.CompletionResponse

object ResponseExtractor {
    /**
     * The first choice's message content, else its completion text.
     */
    fun extractText(response: CompletionResponse): String? {
        val choice = response.choices?.firstOrNull() ?: return null
        return choice.message?.content ?: choice.text
    }
}
