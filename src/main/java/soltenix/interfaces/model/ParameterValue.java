package soltenix.interfaces.model;

/**
 * The value of one operation parameter: either a fixed value given in the template or a reference
 * to a template variable, whose name is kept and whose value is looked up when the operation runs.
 */
public final class ParameterValue {
    private final Object value;
    private final String variableName;
    private final boolean variableReference;

    private ParameterValue(Object value, String variableName, boolean variableReference) {
        this.value = value;
        this.variableName = variableName;
        this.variableReference = variableReference;
    }

    /** A fixed value, kept as it is, including null. */
    public static ParameterValue fixed(Object value) {
        return new ParameterValue(value, null, false);
    }

    /** A reference to the template variable with this name. */
    public static ParameterValue variable(String variableName) {
        return new ParameterValue(null, variableName, true);
    }

    public boolean isVariableReference() {
        return variableReference;
    }

    /** The referenced variable's name, or null for a fixed value. */
    public String getVariableName() {
        return variableName;
    }

    /** The fixed value, or null for a variable reference. */
    public Object getValue() {
        return value;
    }
}
