package com.solrilin.ai.writer.ui.setting

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private object SettingComposeViewSpacer {
    /**
     * A fixed 50dp gap. It can only be used inside a lazy list item, because Content extends
     * LazyItemScope.
     */
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(50.dp))
    }
}
