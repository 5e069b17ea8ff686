package com.telbedor.quickshoppingcalculator

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper while the app's background work goes on, until [done] holds or 20 s have passed. */
fun waitFor(done: () -> Boolean) {
    // 20 s limit.
    val end = System.currentTimeMillis() + 20000
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
        // The sleep lets background threads run; idleFor advances the looper clock so delayed
        // messages fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
