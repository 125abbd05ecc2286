/*
 * Checked exception carrying a message and optionally its causing exception.
 */
package com.zalvidor.nsc.common.common;

/**
 * Exception for handling error in server response
 *
 */
public class ErrorStateException extends Exception {

    private static final long serialVersionUID = 7214679776076569143L;

    public ErrorStateException(String msg) {
        super(msg);
    }

    /**
     * Keeps ex as the cause, reported in stack traces.
     */
    public ErrorStateException(String msg, Exception ex) {
        super(msg, ex);
    }
}
