/*
 * An exception that carries a numeric code along with its message.
 */
package core.network.api

class ApiException(val code: Int, message: String) : Exception(message)
