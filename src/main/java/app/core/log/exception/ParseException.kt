package app.core.log.exception

/**
 * Represents a parsing of a configuration or a property {or data},
 * that had failed and couldn't be continued.
 */
class ParseException(msg: String) : Exception(msg)
