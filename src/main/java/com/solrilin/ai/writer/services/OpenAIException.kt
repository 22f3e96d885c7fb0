/*
 * Exception type for API-reported errors and empty completion results.
 */
package com.solrilin.ai.writer.services

class OpenAIException(message: String) : Exception(message)
