/*
 * Copies a setup operation's label, status and status message into an immutable value that Jackson
 * writes with snake_case names.
 */
package org.jalrenor.mc.federation.pub;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Value;

import org.jalrenor.mc.federation.ui.SetupOperationResultDto;

/**
 * The public JSON form of one setup operation.
 */
@Value
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class OperationResultResponse {
    String label;
    SetupOperationResultDto.Status status;
    String message;

    /**
     * The only public constructor, so every response is built from a SetupOperationResultDto; its
     * statusMessage becomes message.
     */
    public OperationResultResponse(SetupOperationResultDto result) {
        this(result.getLabel(), result.getStatus(), result.getStatusMessage());
    }

    private OperationResultResponse(String label, SetupOperationResultDto.Status status, String message) {
        this.label = label;
        this.status = status;
        this.message = message;
    }
}
