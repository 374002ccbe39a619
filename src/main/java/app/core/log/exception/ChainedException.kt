package app.core.log.exception

/**
 * works as a wrapper that provides `exception chaining`.
 *
 * `exception chaining` is the concept of storing an previous
 * thrown exception as cause inside a new exception.
 */
class ChainedException(msg: String, parent: Exception) : Exception(msg, parent)
