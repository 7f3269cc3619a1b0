package soltenix.interfaces.model;

import soltenix.interfaces.model.enums.ParameterType;

/**
 * A variable that a template's operations read and write while it runs.
 */
public interface TemplateVariable {
    String getName();

    ParameterType getType();

    /** The value the variable holds when the template starts, or null. */
    Object getInitialValue();

    String getDescription();
}
