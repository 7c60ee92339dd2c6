/*
 * Immutable outcome of one setup step, with a label, an OK, WARNING or ERROR status and an
 * optional message, built only through the static factories. The factories that take an
 * ErrorsModel flatten it into a single message. getSeverity is hidden from JSON and lets a report
 * rank its results.
 */
package org.jalrenor.mc.federation.ui;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jalrenor.access.client.model.ErrorsModel;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SetupOperationResultDto {
    String label;

    Status status;

    String statusMessage;

    public static SetupOperationResultDto createSuccess(String label) {
        return new SetupOperationResultDto(label, Status.OK, null);
    }

    public static SetupOperationResultDto createError(String label, String errorMessage) {
        return new SetupOperationResultDto(label, Status.ERROR, errorMessage);
    }

    @SuppressWarnings("SameParameterValue")
    public static SetupOperationResultDto createError(String label, ErrorsModel error) {
        return createError(label, extractMessage(error));
    }

    @SuppressWarnings("SameParameterValue")
    public static SetupOperationResultDto createWarning(String label, ErrorsModel errorsModel) {
        return new SetupOperationResultDto(label, Status.WARNING, extractMessage(errorsModel));
    }

    public static SetupOperationResultDto createWarning(String label) {
        return new SetupOperationResultDto(label, Status.WARNING, null);
    }

    /**
     * A null model gives an empty string. Otherwise each error becomes "code: message" and the
     * entries are joined by " | ", so errors E1 "bad" and E2 "gone" give "E1: bad | E2: gone".
     */
    private static String extractMessage(ErrorsModel error) {
        if (error == null) {
            return "";
        }
        return String.join(" | ", error.getErrors().stream()
                .map(m -> m.getCode() + ": " + m.getMessage())
                .collect(Collectors.toList()));
    }

    @JsonIgnore
    public int getSeverity() {
        return status.getSeverity();
    }

    /**
     * The severity ranks the statuses so that ERROR (3) outranks WARNING (2) and OK (1) when a
     * report takes the maximum.
     */
    public enum Status {
        OK(1), WARNING(2), ERROR(3);
        private int severity;

        Status(int severity) {
            this.severity = severity;
        }

        public int getSeverity() {
            return severity;
        }
    }
}
