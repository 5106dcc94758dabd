/*
 * Exception that prefixes "[ErrorMessage]: " to any message it is given, carries a cancel flag,
 * and prepends the cause's message when read.
 */
package com.qualerix.mobile.lib.xbase.alilog;

public class AliLogException extends Exception{

    /**
     * Stays false unless set through the three-argument constructor.
     */
    private Boolean canceled = false;

    public AliLogException() {
        super();
    }

    public AliLogException(String detailMessage) {
        super("[ErrorMessage]: " + detailMessage);
    }

    public AliLogException(String message, Throwable cause, Boolean canceled) {
        super("[ErrorMessage]: " + message, cause);
        this.canceled = canceled;
    }

    public AliLogException(Throwable cause) {
        super(cause);
    }

    public AliLogException(String message, Throwable cause) {
        this(message, cause, false);
    }

    public Boolean isCanceledException() {
        return canceled;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (getCause() != null) {
            // With cause message "timeout" and message "x", this returns "timeout" then a newline
            // then "[ErrorMessage]: x".
            return getCause().getMessage() + "\n" + message;
        } else {
            return message;
        }
    }
}
