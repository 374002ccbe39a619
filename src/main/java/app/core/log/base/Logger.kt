package app.core.log.base

/**
 * class to print/store application logs.
 */
abstract class Logger(val level: LogLevel) {
	
	/**
	 * Called for every message whatever the threshold; debug, info and error do not filter,
	 * leaving isLevelEnabled checks to implementations.
	 */
	abstract fun log(level: LogLevel, msg: String)
	
	fun debug(msg: String) = log(LogLevel.DEBUG, msg)
	
	fun info(msg: String) = log(LogLevel.INFO, msg)
	
	fun error(msg: String) = log(LogLevel.ERROR, msg)
	
	/**
	 * checks if the specified `lvl` is more (or equals) than the threshold (`level`).
	 *
	 * @param lvl the level to compare with the threshold.
	 *
	 * @return `true` if the threshold (`level`) is less than
	 * (or equals) the specified level.
	 */
	fun isLevelEnabled(lvl: LogLevel): Boolean = level <= lvl
}
