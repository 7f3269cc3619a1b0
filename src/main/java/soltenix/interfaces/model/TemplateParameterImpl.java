/*
 * Stores the seven values of a template parameter in final fields and returns each unchanged from
 * the matching TemplateParameter getter. Nothing is checked and no default is filled in, so a null
 * type, direction, default or rule stays null.
 */
package soltenix.interfaces.model;

import soltenix.interfaces.model.enums.ParameterDirection;
import soltenix.interfaces.model.enums.ParameterType;

/**
 * Immutable TemplateParameter holding the values it was created with.
 */
public class TemplateParameterImpl implements TemplateParameter {
    private final String name;
    private final ParameterType type;
    private final ParameterDirection direction;
    private final String description;
    /**
     * Any object, or null when there is no default. It is held by reference, so a mutable default
     * stays shared with whoever passed it in.
     */
    private final Object defaultValue;
    private final boolean required;
    private final String validationRule;

    /**
     * Takes every value as given. A null name or type is kept, and the STRING or INPUT defaults
     * are not applied here.
     */
    public TemplateParameterImpl(String name, ParameterType type, ParameterDirection direction,
                                 String description, Object defaultValue, boolean required,
                                 String validationRule) {
        this.name = name;
        this.type = type;
        this.direction = direction;
        this.description = description;
        this.defaultValue = defaultValue;
        this.required = required;
        this.validationRule = validationRule;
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
    public ParameterDirection getDirection() {
        return direction;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getValidationRule() {
        return validationRule;
    }
}
