package soltenix.core.model;

import soltenix.interfaces.model.Operation;
import soltenix.interfaces.model.TemplateParameter;
import soltenix.interfaces.model.TemplateVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An automation template: its metadata, the operations it runs in order, and the parameters and
 * variables they use, each keyed by name. validate checks the content before the template is used.
 */
public class Template implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String templateId;
    private final String templateName;
    private final List<Operation> operations;
    private final Map<String, TemplateParameter> parameters;
    private final Map<String, TemplateVariable> variables;
    private final String description;
    private final long createdAt;
    private final long updatedAt;

    public Template(String templateId, String templateName, List<Operation> operations,
                    Map<String, TemplateParameter> parameters,
                    Map<String, TemplateVariable> variables, String description,
                    long createdAt, long updatedAt) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.operations = operations;
        this.parameters = parameters;
        this.variables = variables;
        this.description = description;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public Map<String, TemplateParameter> getParameters() {
        return parameters;
    }

    public Map<String, TemplateVariable> getVariables() {
        return variables;
    }

    public String getDescription() {
        return description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Checks the template's content and reports every fault found, one message each: a blank
     * template name, no operations, and each operation whose type is blank.
     *
     * @return The result, valid when no fault was found
     */
    public ValidationResult validate() {
        List<String> errors = new ArrayList<>();
        if (templateName == null || templateName.trim().isEmpty()) {
            errors.add("Template name is required");
        }
        if (operations.isEmpty()) {
            errors.add("Template must have at least one operation");
        }
        // Operations are numbered from 1 in the messages, in list order.
        for (int i = 0; i < operations.size(); i++) {
            String type = operations.get(i).getOperationType();
            if (type == null || type.trim().isEmpty()) {
                errors.add("Operation " + (i + 1) + " has no operation type");
            }
        }
        return new ValidationResult(errors);
    }

    /**
     * The outcome of validate: the list of fault messages, empty when the template is valid.
     */
    public static final class ValidationResult {
        private final List<String> errors;

        public ValidationResult(List<String> errors) {
            this.errors = List.copyOf(errors);
        }

        public boolean isValid() {
            return errors.isEmpty();
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
