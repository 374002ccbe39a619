/*
 * Checks that a logger enables its threshold level and the levels declared after it in LogLevel.
 * It uses an ErrorLogger and an INFO-threshold subclass whose log records each line.
 */
package app.core.log

import app.core.log.base.ErrorLogger
import app.core.log.base.LogLevel
import app.core.log.base.Logger
import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerTest {
    @Test
    fun thresholdEnablesItsLevelAndAbove() {
        val error = ErrorLogger()
        assertEquals(listOf(false, false, true), LogLevel.values().map { error.isLevelEnabled(it) })
        // Only checks that this call does not throw, since ErrorLogger's output is not captured.
        error.error("discarded")
        val logged = mutableListOf<String>()
        val info = object : Logger(LogLevel.INFO) {
            override fun log(level: LogLevel, msg: String) { logged.add("$level $msg") }
        }
        assertEquals(listOf(false, true, true), LogLevel.values().map { info.isLevelEnabled(it) })
        info.debug("d")
        assertEquals(listOf("DEBUG d"), logged)
    }
}
