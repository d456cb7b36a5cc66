package com.esri.rf;

/**
 * Stand-in for the host's REST error: the host answers the request with this HTTP status.
 */
public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public HttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public HttpException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
