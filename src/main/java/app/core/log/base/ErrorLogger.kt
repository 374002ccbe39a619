package app.core.log.base

/**
 * The ERROR threshold enables only errors, yet log discards every message, errors included.
 */
class ErrorLogger : Logger(LogLevel.ERROR) {
	
	// Messages are discarded.
	override fun log(level: LogLevel, msg: String) {
	}
}
