/*
 * Drives a real HandlerThread looper that logs to a LooperProfiler subclass, records each
 * onEachLoop call, and checks one empty message and one posted Runnable in dispatch order.
 */
package io.dordelor.tracing.runtime

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LooperProfilerTest {

    @Test
    fun timesEachMessageOfARealLooper() {
        val loops = mutableListOf<List<Any>>()
        val profiler = object : LooperProfiler() {
            override fun onEachLoop(
                message: String, what: Int, duration: Long, timeUnit: TimeUnit,
                stackTrace: () -> Array<StackTraceElement>, callback: () -> String, handler: () -> String
            ) {
                loops += listOf(what, duration, timeUnit, handler(), callback(), "${stackTrace()[0]}")
            }
        }
        val thread = HandlerThread("profiled").apply { start() }
        // As the Looper's printer, the profiler receives the dispatch and finish lines around each
        // message.
        thread.looper.setMessageLogging(profiler)
        val handler = Handler(thread.looper) { SystemClock.sleep(5); true }
        val task = Runnable { SystemClock.sleep(3) }
        handler.sendEmptyMessage(7)
        handler.post(task)
        // quitSafely lets both queued messages run before the looper stops, and join waits for
        // that.
        thread.quitSafely()
        thread.join()
        // An unrelated line must add no entry, so the list still holds exactly two.
        profiler.println("neither a dispatch nor a finish line")

        val name = handler.javaClass.name
        val identity = name + "@" + Integer.toHexString(System.identityHashCode(handler))
        val us = TimeUnit.MICROSECONDS
        // The empty message has no callback but expects the handler's identity, while the Runnable
        // reports what 0; the 5 and 3 ms sleeps become 5000 and 3000 microseconds.
        assertEquals(
            listOf(
                listOf(7, 5000L, us, name, identity, "$name.handleMessage(Unknown Source)"),
                listOf(0, 3000L, us, name, "$task", "${task.javaClass.name}.run(Unknown Source)")
            ),
            loops
        )
    }

}
