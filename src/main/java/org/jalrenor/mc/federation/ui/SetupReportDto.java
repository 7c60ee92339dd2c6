/*
 * Collects the results of the operations run for one configuration request and derives an overall
 * status from them.
 */
package org.jalrenor.mc.federation.ui;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class SetupReportDto {
    List<SetupOperationResultDto> operations;

    public SetupReportDto() {
        operations = new ArrayList<>();
    }

    /**
     * The status is that of the most severe operation, so one ERROR among OKs gives ERROR. An
     * empty report also gives ERROR. The property is written to JSON but ignored on input.
     */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public SetupOperationResultDto.Status getStatus() {
        if (operations.isEmpty()) {
            return SetupOperationResultDto.Status.ERROR;
        }
        return operations.stream()
                .max(Comparator.comparing(SetupOperationResultDto::getSeverity))
                .map(SetupOperationResultDto::getStatus)
                .orElseThrow(() -> new IllegalStateException("Cannot compute status."));
    }
}
