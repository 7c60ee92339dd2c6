package org.jalrenor.primitives;

/**
 * Thrown when a text is not a JPD id of the form {@code JPD-<key>}.
 */
public class InvalidJpdIdException extends Exception {

    public InvalidJpdIdException(String message) {
        super(message);
    }
}
