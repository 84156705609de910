/*
 * Times each Looper message dispatch by pairing its start and finish log lines, then hands the
 * elapsed microseconds and the parsed handler and callback details to the subclass.
 */
package io.dordelor.tracing.runtime

import android.os.SystemClock
import android.util.Printer

import io.dordelor.tracing.util.LooperUtil

import java.util.concurrent.TimeUnit

abstract class LooperProfiler : Printer {

    /**
     * Set on each start line and read on the next finish line, so a finish line with no start
     * before it measures from zero.
     */
    private var ts: Long = 0
    private var what: Int = 0

    override fun println(message: String) {
        if (message.startsWith(">>>>> Dispatching to ")) {
            ts = SystemClock.elapsedRealtimeNanos()
            what = LooperUtil.findWhat(message)
        } else if (message.startsWith("<<<<< Finished to ")) {
            // Truncates, so 1,999 ns becomes 1 µs.
            val duration = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos() - ts)
            onEachLoop(
                what,
                LooperUtil.findHandler(message),
                LooperUtil.findCallback(message) ?: LooperUtil.identity(message),
                duration,
                TimeUnit.MICROSECONDS
            )
        }
    }

    abstract fun onEachLoop(what: Int, handler: String?, callback: String, duration: Long, timeUnit: TimeUnit)

}
