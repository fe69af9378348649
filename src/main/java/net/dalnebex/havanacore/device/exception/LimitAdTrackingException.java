/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package net.dalnebex.havanacore.device.exception;

/**
 * Thrown when the user has limited ad tracking, so the advertising id must not be used.
 */
public class LimitAdTrackingException extends Exception {

    public LimitAdTrackingException(String message) {
        super(message);
    }
}
