package soltenix.interfaces.model;

/**
 * How a failing operation is handled: the mode, retries and the wait between them, what happens
 * when retries run out, and whether the error is logged and diagnostics captured. A new one makes
 * no retries, waits 1000 ms and sets nothing else.
 */
public class OperationErrorHandling {
    public static final long DEFAULT_RETRY_INTERVAL_MS = 1000L;
    private String mode;
    private int retryCount;
    private long retryIntervalMs = DEFAULT_RETRY_INTERVAL_MS;
    private String onRetryExhausted;
    private boolean logError;
    private String captureDiagnostics;

    /** True when any field differs from what a new OperationErrorHandling holds. */
    public boolean hasNonDefaultValues() {
        return mode != null || retryCount != 0 || retryIntervalMs != DEFAULT_RETRY_INTERVAL_MS
                || onRetryExhausted != null || logError || captureDiagnostics != null;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryIntervalMs() {
        return retryIntervalMs;
    }

    public void setRetryIntervalMs(long retryIntervalMs) {
        this.retryIntervalMs = retryIntervalMs;
    }

    public String getOnRetryExhausted() {
        return onRetryExhausted;
    }

    public void setOnRetryExhausted(String onRetryExhausted) {
        this.onRetryExhausted = onRetryExhausted;
    }

    public boolean isLogError() {
        return logError;
    }

    public void setLogError(boolean logError) {
        this.logError = logError;
    }

    public String getCaptureDiagnostics() {
        return captureDiagnostics;
    }

    public void setCaptureDiagnostics(String captureDiagnostics) {
        this.captureDiagnostics = captureDiagnostics;
    }
}
