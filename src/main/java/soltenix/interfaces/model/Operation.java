package soltenix.interfaces.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a template: an operation type with its parameter values, and optionally the section
 * it belongs to, a description, guards and error handling.
 */
public class Operation {
    private final String operationType;
    private final Map<String, ParameterValue> parameterValues;
    /** The section as exact JSON text, e.g. "intro" with quotes for a string section. */
    private String sectionJson;
    private String description;
    private OperationGuards guards;
    private OperationErrorHandling errorHandling;

    /**
     * @param operationType The kind of step, e.g. "click"
     * @param parameters The parameter values by name; copied, so setFixedParameter can add to them
     */
    public Operation(String operationType, Map<String, ParameterValue> parameters) {
        this.operationType = operationType;
        this.parameterValues = new HashMap<>(parameters);
    }

    public String getOperationType() {
        return operationType;
    }

    public Map<String, ParameterValue> getParameterValues() {
        return parameterValues;
    }

    /** Stores a fixed value under this name among the parameter values, replacing any there. */
    public void setFixedParameter(String name, Object value) {
        parameterValues.put(name, ParameterValue.fixed(value));
    }

    public String getSectionJson() {
        return sectionJson;
    }

    public void setSectionJson(String sectionJson) {
        this.sectionJson = sectionJson;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public OperationGuards getGuards() {
        return guards;
    }

    public void setGuards(OperationGuards guards) {
        this.guards = guards;
    }

    public OperationErrorHandling getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(OperationErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }
}
