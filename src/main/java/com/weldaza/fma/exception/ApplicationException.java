package com.weldaza.fma.exception;

/**
 * An error reported by a server: a message for the log, an error code and the server's own error
 * message (which may be null).
 */
public class ApplicationException extends Exception {

    private static final long serialVersionUID = 4318907123756601841L;
    private final String errorCode;
    private final String errorMessage;

    public ApplicationException(String message, String errorCode, String errorMessage) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ApplicationException [message=" + getMessage() + ", errorCode=" + errorCode + ", errorMessage="
                + errorMessage + "]";
    }
}
