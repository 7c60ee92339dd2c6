/*
 * Checks how SetupOperationExecutor.run wraps one setup step: it returns the step's value and
 * appends a labelled result to the shared SetupReportDto, whose overall status follows those
 * results. A 409 from the access client is recorded as a WARNING and run returns null, so setup
 * can go on. Every other failure is recorded as ERROR and rethrown as
 * FederationConfigInterruptedException, carrying the step label and the original exception as its
 * cause.
 */
package org.jalrenor.mc.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.model.ErrorsModel;
import org.jalrenor.mc.federation.ui.SetupOperationResultDto;
import org.jalrenor.mc.federation.ui.SetupOperationResultDto.Status;
import org.jalrenor.mc.federation.ui.SetupReportDto;
import org.junit.jupiter.api.Test;

class SetupOperationExecutorTest {

    /**
     * Two errors show how messages are joined: each becomes "code: message", with " | " between
     * them.
     */
    private static final ErrorsModel TWO_ERRORS = new ErrorsModel(List.of(
            new ErrorsModel.Error("E1", "first"), new ErrorsModel.Error("E2", "second")));

    /**
     * JUnit builds a new test instance per method by default, so operations accumulate only within
     * one test.
     */
    private final SetupReportDto report = new SetupReportDto();

    @Test
    void recordsSuccessAndGoesOnAfterAConflict() throws Exception {
        // An empty report starts at ERROR; the first successful step raises it to OK.
        assertEquals(Status.ERROR, report.getStatus());

        assertEquals("done", SetupOperationExecutor.run(() -> "done", "step 1", report));
        assertEquals(Status.OK, report.getStatus());
        assertNull(SetupOperationExecutor.run(() -> {
            throw new AccessClientHttpException(409, TWO_ERRORS);
        }, "step 2", report));

        assertEquals(List.of("step 1", "step 2"), report.getOperations().stream().map(SetupOperationResultDto::getLabel).toList());
        SetupOperationResultDto conflict = report.getOperations().get(1);
        assertEquals(Status.WARNING, conflict.getStatus());
        assertEquals("E1: first | E2: second", conflict.getStatusMessage());
        // One warning step lowers the overall status from OK to WARNING even though the step did
        // not fail.
        assertEquals(Status.WARNING, report.getStatus());
    }

    @Test
    void recordsAnErrorAndInterruptsTheSetupOnAnyOtherFailure() {
        assertInterrupted(new AccessClientHttpException(404, TWO_ERRORS), "E1: first | E2: second");
        // A 500 with no ErrorsModel still records an ERROR, with an empty message.
        assertInterrupted(new AccessClientHttpException(500, null), "");
        // An IllegalArgumentException keeps its message verbatim, while any other runtime
        // exception gets the "Unexpected error: " prefix.
        assertInterrupted(new IllegalArgumentException("jpd2 does not trust jpd1"), "jpd2 does not trust jpd1");
        assertInterrupted(new IllegalStateException("boom"), "Unexpected error: boom");
        // After a failing step, the report stays at ERROR.
        assertEquals(Status.ERROR, report.getStatus());
    }

    private void assertInterrupted(RuntimeException failure, String message) {
        FederationConfigInterruptedException interrupted = assertThrows(FederationConfigInterruptedException.class,
                () -> SetupOperationExecutor.run(() -> {
                    throw failure;
                }, "failing step", report));
        assertEquals("failing step", interrupted.getOperationLabel());
        assertSame(failure, interrupted.getCause());
        // Every run call appends, so the last operation is the one for this failing step.
        SetupOperationResultDto result = report.getOperations().get(report.getOperations().size() - 1);
        assertEquals(Status.ERROR, result.getStatus());
        assertEquals(message, result.getStatusMessage());
    }
}
