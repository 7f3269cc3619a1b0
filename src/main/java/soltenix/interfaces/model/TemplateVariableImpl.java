/*
 * Stores a template variable's name, type, initial value and description in final fields set once
 * by the constructor, and returns each unchanged. Nothing is checked, so nulls pass through.
 */
package soltenix.interfaces.model;

import soltenix.interfaces.model.enums.ParameterType;

/**
 * Immutable TemplateVariable holding the values it was created with.
 */
public class TemplateVariableImpl implements TemplateVariable {
    private final String name;
    private final ParameterType type;
    /**
     * Held by reference, so a mutable initial value such as a map stays shared with its creator.
     */
    private final Object initialValue;
    private final String description;

    public TemplateVariableImpl(String name, ParameterType type, Object initialValue,
                                String description) {
        this.name = name;
        this.type = type;
        this.initialValue = initialValue;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ParameterType getType() {
        return type;
    }

    @Override
    public Object getInitialValue() {
        return initialValue;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
