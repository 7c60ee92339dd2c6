/*
 * Client error that answers with HTTP 410 Gone and carries the given message.
 */
package org.jalrenor.mc.federation;

import jakarta.ws.rs.ClientErrorException;
import jakarta.ws.rs.core.Response;

public class JpdGoneException extends ClientErrorException {

    JpdGoneException(String message) {
        super(message, Response.Status.GONE);
    }
}
