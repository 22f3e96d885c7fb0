/*
 * Two kinds of action a button can trigger: DIRECT_STORE or REWARDS.
 */
package com.solrilin.ai.writer.models

enum class ButtonActionType {
    DIRECT_STORE, REWARDS
}
