package exceptions

/**
 * Thrown when the camera cannot give a picture; [reason] tells which step failed.
 */
class ConstructCameraFailException : Exception {
    val reason: Reason

    constructor(message: String, reason: Reason) : super(message) {
        this.reason = reason
    }

    constructor(cause: Throwable, reason: Reason) : super(cause) {
        this.reason = reason
    }

    enum class Reason {
        SHOT_FAILED
    }
}
