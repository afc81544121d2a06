/*
 * Checked exception that carries an integer error code, which stays -1 when it is built with the
 * no-argument constructor.
 */
package com.zendeno.libs.commons;

/**
 * Automation Exception Code
 */
public class AutomationException extends Exception {

    private int errorCode = -1;

    public AutomationException() {}

    public AutomationException(int code) {
        errorCode = code;
    }

    public int getErrorCode() { return errorCode; }
}
