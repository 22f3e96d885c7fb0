/*
 * OnboardingPackHelper matches these names case-insensitively and falls back to PACK1.
 */
package com.solrilin.ai.writer.models

/**
 * Onboarding types
 */
enum class OnboardingPack {
    PACK1,
    PACK2,
}
