/*
 * Renders the settings menu as a lazily laid-out column. Each SettingItem2 supplies an icon
 * resource, a title string resource and a click handler, and a fixed 50 dp spacer is appended as
 * the final list entry. The spacer is an extension on LazyItemScope inside a private object, so it
 * can only be called from a lazy list item block. For that reason, the caller reaches it through
 * with.
 */
package com.solrilin.ai.writer.ui.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrilin.ai.writer.R
import unnamed.SettingItem2

private object SettingComposeViewSpacer {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(50.dp))
    }
}

/**
 * The settings list: one row per item, icon and title, a tap runs the item's action; the list
 * ends with the spacer.
 */
@Composable
fun SettingScreen(items: List<SettingItem2>) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows are composed only as they near the viewport, and an empty list still shows the
        // trailing spacer.
        items(items) { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = item.onClick)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null contentDescription, screen readers skip the icon and read only the
                // title.
                Image(
                    painter = painterResource(id = item.iconResId),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                )
                BasicText(
                    text = stringResource(id = item.title),
                    modifier = Modifier.padding(start = 16.dp),
                    style = TextStyle(color = colorResource(id = R.color.color_text), fontSize = 16.sp),
                )
            }
        }
        item {
            with(SettingComposeViewSpacer) { Content() }
        }
    }
}
