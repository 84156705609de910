package io.dordelor.tracing.util

/**
 * Reads the lines a Looper prints around each message: ">>>>> Dispatching to <target> <callback>:
 * <what>" and "<<<<< Finished to <target> <callback>", the target as "Handler (<class>) {<hash>}".
 */
object LooperUtil {

    /**
     * Only dispatch lines end in ": <what>". A finish line has no such suffix, so toInt throws
     * NumberFormatException on it.
     */
    fun findWhat(message: String): Int = message.substringAfterLast(": ").toInt()

    fun findHandler(message: String): String = message.substringAfter("(").substringBefore(") {")

    fun findCallback(message: String): String? {
        val rest = message.substringAfter("} ")
        // Cut at the last ": " so a callback whose toString itself holds ": " stays whole.
        val callback = if (message.startsWith(">>>>> ")) rest.substringBeforeLast(": ") else rest
        // A message without a Runnable prints its callback as "null".
        return callback.takeIf { it != "null" }
    }

    /** The handler as a default toString prints it. */
    fun identity(message: String): String =
        findHandler(message) + "@" + message.substringAfter(") {").substringBefore("}")

    /** The frames the message ran through, innermost first. */
    fun buildStackTrace(message: String): Array<StackTraceElement> = arrayOf(
        findCallback(message)?.let { StackTraceElement(it.substringBefore("@"), "run", null, -1) }
            ?: StackTraceElement(findHandler(message), "handleMessage", null, -1),
        StackTraceElement("android.os.Handler", "dispatchMessage", null, -1),
        StackTraceElement("android.os.Looper", "loop", null, -1),
    )

}
