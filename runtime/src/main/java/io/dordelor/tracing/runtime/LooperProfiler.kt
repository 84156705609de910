/*
 * Times each dispatched message by receiving a looper's log lines through the Printer interface. A
 * start line records the clock and the message's what code, and the next finish line turns the
 * elapsed time into one onEachLoop call. Timing is only meaningful when start and finish lines
 * arrive in pairs.
 */
package io.dordelor.tracing.runtime

import android.os.SystemClock
import android.util.Printer
import io.dordelor.tracing.util.LooperUtil
import java.util.concurrent.TimeUnit

abstract class LooperProfiler : Printer {

    private var ts: Long = 0L
    private var what: Int = 0

    abstract fun onEachLoop(
        message: String,
        what: Int,
        duration: Long,
        timeUnit: TimeUnit,
        stackTrace: () -> Array<StackTraceElement>,
        callback: () -> String,
        handler: () -> String
    )

    override fun println(message: String) {
        when {
            message.startsWith(">>>>> Dispatching to ") -> {
                this.ts = SystemClock.elapsedRealtimeNanos()
                this.what = LooperUtil.findWhat(message)
            }

            message.startsWith("<<<<< Finished to ") -> {
                // Nanoseconds are truncated to microseconds, so 1,500,999 ns reports as 1500.
                val duration = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos() - ts)
                // The lambdas parse the message only when called, so a subclass pays only for the
                // details it requests.
                onEachLoop(
                    message = message,
                    what = this.what,
                    duration = duration,
                    timeUnit = TimeUnit.MICROSECONDS,
                    stackTrace = { LooperUtil.buildStackTrace(message) },
                    callback = { LooperUtil.findCallback(message) ?: LooperUtil.identity(message) },
                    handler = { LooperUtil.findHandler(message) },
                )
            }
        }
    }

}
