package soltenix.interfaces.model.enums;

/**
 * The kind of value a template parameter or variable holds, one constant for each JSON value
 * kind; STRING is the default when a definition names none.
 */
public enum ParameterType {
    STRING, NUMBER, BOOLEAN, OBJECT, ARRAY;

    /**
     * Reads a constant from its name, ignoring case.
     *
     * @param text The name of a constant, e.g. "number"
     * @return The constant with that name
     * @throws IllegalArgumentException If the text names no constant
     */
    public static ParameterType fromString(String text) {
        for (ParameterType value : values()) {
            if (value.name().equalsIgnoreCase(text)) return value;
        }
        throw new IllegalArgumentException("Unknown parameter type: " + text);
    }
}
