/*
 * Service-side error that keeps an error code and request id next to the message, plus public
 * cancel and response-code fields the code sets after construction.
 */
package com.qualerix.mobile.lib.xbase.alilog;

public class AliLogServiceException extends Exception {
    private static final long serialVersionUID = -3451945810203597732L;
    private String errorCode;
    private String requestId;

    public Boolean canceled = false;
    /**
     * -1111 marks that no HTTP response code has been assigned yet.
     */
    public int responseCode = -1111;

    public AliLogServiceException(String errorCode, String errorMessage, String requestId) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public AliLogServiceException(String errorCode, String errorMessage, Throwable cause, String requestId) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        // Returns the message exactly as passed to the constructor.
        return super.getMessage();
    }

    public String getRequestId() {
        return this.requestId;
    }
}
