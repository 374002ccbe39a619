package app.core.log.exception

/**
 * Represents a general exception for the configuration.
 */
class ConfigException(msg: String) : Exception(msg)
