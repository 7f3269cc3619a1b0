package soltenix.interfaces.model.enums;

/**
 * Whether a template parameter is read by the template, written by it, or both; INPUT is the
 * default when a definition names none.
 */
public enum ParameterDirection {
    INPUT, OUTPUT, INPUT_OUTPUT;

    /**
     * Reads a constant from its name, ignoring case.
     *
     * @param text The name of a constant, e.g. "output"
     * @return The constant with that name
     * @throws IllegalArgumentException If the text names no constant
     */
    public static ParameterDirection fromString(String text) {
        for (ParameterDirection value : values()) {
            if (value.name().equalsIgnoreCase(text)) return value;
        }
        throw new IllegalArgumentException("Unknown parameter direction: " + text);
    }
}
