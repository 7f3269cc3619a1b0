package soltenix.interfaces.util;

/**
 * Turns failures into short texts for log lines.
 */
public class FailureDiagnostics {

    /**
     * Describes a failure on one line: its type and message, then each cause after "caused by",
     * e.g. "org.json.JSONException: bad text; caused by java.io.IOException: closed".
     *
     * @param failure The failure to describe
     * @return The one-line description
     */
    public static String describe(Throwable failure) {
        StringBuilder text = new StringBuilder();
        for (Throwable current = failure; current != null; current = current.getCause()) {
            if (current != failure) text.append("; caused by ");
            text.append(current.getClass().getName()).append(": ").append(current.getMessage());
        }
        // Messages may hold line breaks; they are folded so the text stays on one line.
        return text.toString().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
