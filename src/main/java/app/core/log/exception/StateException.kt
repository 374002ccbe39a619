/*
 * Defines an exception built from a message alone, so its cause stays null.
 */
package app.core.log.exception

class StateException(msg: String) : Exception(msg)
