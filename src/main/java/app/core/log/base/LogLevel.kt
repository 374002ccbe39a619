package app.core.log.base

/**
 * Represent a logs levels.
 *
 */
enum class LogLevel {
	
	/**
	 * Debug level.
	 */
	DEBUG,
	
	/**
	 * Information level.
	 */
	INFO,
	
	/**
	 * Error level.
	 */
	ERROR,
}
