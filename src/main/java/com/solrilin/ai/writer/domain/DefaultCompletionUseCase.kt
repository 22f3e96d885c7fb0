/*
 * Concrete subclass that adds nothing to CompletionUseCase beyond taking the repository.
 */
package com.solrilin.ai.writer.domain

import com.solrilin.ai.writer.services.AiWriterRepository

class DefaultCompletionUseCase(
    repository: AiWriterRepository
) : CompletionUseCase(repository)
