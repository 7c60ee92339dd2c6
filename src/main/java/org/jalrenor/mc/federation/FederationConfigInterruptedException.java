package org.jalrenor.mc.federation;

import lombok.Getter;

/**
 * Checked exception wrapping the cause of a failed operation together with a label naming that
 * operation.
 */
public class FederationConfigInterruptedException extends Exception {

    @Getter
    private final String operationLabel;

    public FederationConfigInterruptedException(final String operationLabel, final Exception cause) {
        super(cause);
        this.operationLabel = operationLabel;
    }

}
