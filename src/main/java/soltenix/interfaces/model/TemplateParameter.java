package soltenix.interfaces.model;

import soltenix.interfaces.model.enums.ParameterDirection;
import soltenix.interfaces.model.enums.ParameterType;

/**
 * A parameter that a template declares: its name, value kind, direction and the rules for the
 * value a caller supplies.
 */
public interface TemplateParameter {
    String getName();

    ParameterType getType();

    ParameterDirection getDirection();

    String getDescription();

    /** The value used when the caller supplies none, or null when there is no default. */
    Object getDefaultValue();

    boolean isRequired();

    /** The rule a supplied value must meet, or null when there is none. */
    String getValidationRule();
}
