/*
 * Defines an exception that carries only a message, with no cause attached.
 */
package app.core.log.exception

class LogException(msg: String) : Exception(msg)
