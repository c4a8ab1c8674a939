package common;

import errors.ErrorCode;

/**
 * A failure of a library operation with the error code that the result reports.
 */
public class ServiceException extends Exception {

    private final ErrorCode errorCode;

    public ServiceException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServiceException() {
        this(ErrorCode.KO_GENERIC_ERROR, ErrorCode.KO_GENERIC_ERROR.getDescription());
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode.getCode();
    }
}
