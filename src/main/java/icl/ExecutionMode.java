/*
 * Enumerates the four execution modes that a command returns from getExecutionMode.
 */
package icl;

public enum ExecutionMode {
    SerialExecution,

    ParallelExecution,

    ReportAlreadyRunning,

    CancelPreviouslyRunning
}
