package app.core.log.exception

/**
 * Represents the exception is thrown to indicate an `unknown` or `undefined` logging level.
 */
class LevelException(msg: String) : Exception(msg)
