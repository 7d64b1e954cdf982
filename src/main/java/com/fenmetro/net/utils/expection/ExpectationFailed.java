/*
 * Checked exception for unmet expectations that keeps its message, defaulting to "-unknown-", and
 * prints only that message.
 */
package com.fenmetro.net.utils.expection;

/**
 * If expectation failed, this exception must be thrown.
 */
public class ExpectationFailed extends Exception {

    private String m_Error;

    public ExpectationFailed() {
        this("-unknown-");
    }

    public ExpectationFailed(String message) {
        this(message, null);
    }

    public ExpectationFailed(String message, Throwable cause) {
        super(message, cause);

        m_Error = message;
    }

    /**
     * Unlike Throwable.toString, the class name is left out; the result is null when the exception
     * was built with a null message.
     */
    @Override
    public String toString() {
        return m_Error;
    }
}
