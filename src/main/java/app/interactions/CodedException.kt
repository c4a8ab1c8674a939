package app.interactions

/**
 * The error a public call hands its caller: the number of the error code and its message.
 */
class CodedException(val number: Int, message: String) : Exception(message)

/**
 * The error a public call hands its caller when the failure has a message and no error number.
 */
class MessageException(message: String) : Exception(message)
