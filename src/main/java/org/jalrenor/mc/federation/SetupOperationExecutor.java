/*
 * Wraps one setup step so that its outcome is always added to the report as a success, warning or
 * error. Any failure other than an HTTP conflict stops the whole setup by throwing
 * FederationConfigInterruptedException.
 */
package org.jalrenor.mc.federation;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.mc.federation.ui.SetupOperationResultDto;
import org.jalrenor.mc.federation.ui.SetupReportDto;

@Slf4j
@UtilityClass
public class SetupOperationExecutor {

    /**
     * Runs the supplier and records success only after it returns. Failures are recorded first and
     * then rethrown wrapped, so the report already contains the error when the caller catches the
     * exception.
     */
    public static <T> T run(Supplier<T> runnable, String label, SetupReportDto report) throws FederationConfigInterruptedException {

        List<SetupOperationResultDto> ops = report.getOperations();
        try {
            log.info("Running: " + label);
            T result = runnable.get();
            ops.add(SetupOperationResultDto.createSuccess(label));
            return result;

        } catch (AccessClientHttpException e) {

            // An HTTP 409 conflict counts as a warning rather than a failure: the setup keeps
            // going, and callers get null instead of a result.
            if (Response.Status.CONFLICT.getStatusCode() == e.getStatusCode()) {
                ops.add(SetupOperationResultDto.createWarning(label, e.getErrorsModel()));
                return null;
            }

            ops.add(SetupOperationResultDto.createError(label, e.getErrorsModel()));
            throw new FederationConfigInterruptedException(label, e);

        } catch (IllegalArgumentException e) {

            // An argument error is recorded with its plain message, without the "Unexpected error"
            // prefix used for other exceptions.
            ops.add(SetupOperationResultDto.createError(label, e.getMessage()));
            throw new FederationConfigInterruptedException(label, e);

        } catch (Exception e) {

            ops.add(SetupOperationResultDto.createError(label, String.format("Unexpected error: %s", e.getMessage())));
            throw new FederationConfigInterruptedException(label, e);
        }
    }

    public static void run(Runnable runnable, String label, SetupReportDto report) throws FederationConfigInterruptedException {
        // Adapts a Runnable to the Supplier form so both variants share the same reporting and
        // exception rules. The result is always null.
        Supplier<Void> dummySupplier = () -> { runnable.run(); return null;};
        run(dummySupplier, label, report);
    }
}
