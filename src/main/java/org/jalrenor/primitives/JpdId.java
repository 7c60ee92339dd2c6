/*
 * Wraps an integer key and converts it to and from its text value JPD-<key>. Parsing checks the
 * form before it reads the number.
 */
package org.jalrenor.primitives;

import java.util.regex.Pattern;

import lombok.Value;

/**
 * A JPD's id. The key is the database integer; the value is {@code JPD-<key>}.
 */
@Value
public class JpdId {

    private static final String PREFIX = "JPD-";
    /**
     * Digits only with no sign: JPD-42 matches, but JPD--1, JPD-1a and jpd-1 do not.
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile(PREFIX + "\\d+");

    int key;

    public static JpdId of(int key) {
        return new JpdId(key);
    }

    public static JpdId of(String value) throws InvalidJpdIdException {
        if (value == null || !VALUE_PATTERN.matcher(value).matches()) {
            throw new InvalidJpdIdException(String.format("Invalid JPD id '%s'", value));
        }
        try {
            // Any number of digits matches the pattern, so JPD-99999999999 overflows int; the
            // NumberFormatException becomes the same invalid-id error.
            return new JpdId(Integer.parseInt(value.substring(PREFIX.length())));
        } catch (NumberFormatException e) {
            throw new InvalidJpdIdException(String.format("Invalid JPD id '%s'", value));
        }
    }

    /**
     * Built on each call; key 7 gives JPD-7, and of("JPD-007") yields key 7, whose value is JPD-7.
     */
    public String getValue() {
        return PREFIX + key;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
