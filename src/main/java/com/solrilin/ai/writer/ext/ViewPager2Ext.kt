/*
 * Turns ViewPager2 page callbacks into cold flows of Unit: each collection registers its own
 * callback, emits one Unit per matching event, and unregisters the callback when the collector is
 * cancelled.
 */
package com.solrilin.ai.writer.ext

import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun ViewPager2.pageChanges(): Flow<Unit> = callbackFlow {
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // A selection of position 0 reported while the pager is idle emits nothing; other
            // positions, or 0 during a drag or settle, emit.
            if (this@pageChanges.scrollState == ViewPager2.SCROLL_STATE_IDLE && position == 0) return
            trySend(Unit)
        }
    }
    this@pageChanges.registerOnPageChangeCallback(pageChangeCallback)
    awaitClose {
        this@pageChanges.unregisterOnPageChangeCallback(pageChangeCallback)
    }
}

fun ViewPager2.pageIdlings(): Flow<Unit> = callbackFlow {
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            if (state != ViewPager2.SCROLL_STATE_IDLE) return
            trySend(Unit)
        }
    }
    this@pageIdlings.registerOnPageChangeCallback(pageChangeCallback)
    awaitClose {
        this@pageIdlings.unregisterOnPageChangeCallback(pageChangeCallback)
    }
}
