/*
 * An unchecked wrapper that carries a repository failure, such as an SQLException, up as its
 * cause.
 */
package org.jalrenor.mc.jdbc.repositories;

public class UnrecoverableRepositoryException extends RuntimeException {

    public UnrecoverableRepositoryException(Throwable cause) {
        super(cause);
    }
}
