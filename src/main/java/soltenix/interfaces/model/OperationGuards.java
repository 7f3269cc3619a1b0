/*
 * Holds an operation's guard settings: lists of preconditions and postconditions, a recovery
 * branch of further operations, the actions named for a failed check, and an error code. Every
 * field starts null and changes only through its setter. The has-methods treat a null list and an
 * empty list alike as absent, and hasAny combines them with the other settings to tell whether the
 * guards carry anything at all.
 */
package soltenix.interfaces.model;

import java.util.List;

/**
 * Conditions checked before and after an operation runs, what to do when one fails, and the
 * operations of a recovery branch. A new one holds nothing.
 */
public class OperationGuards {
    private List<OperationGuardCondition> preconditions;
    private List<OperationGuardCondition> postconditions;
    /**
     * Each entry is a full Operation, so a recovery step can carry its own guards and error
     * handling, nesting to any depth the template gives.
     */
    private List<Operation> recoveryBranch;
    private String onPreconditionFail;
    private String onPostconditionFail;
    private String errorCode;

    /**
     * False for both null and an empty list, so callers need not tell the two apart.
     */
    public boolean hasPreconditions() {
        return preconditions != null && !preconditions.isEmpty();
    }

    public boolean hasPostconditions() {
        return postconditions != null && !postconditions.isEmpty();
    }

    public boolean hasRecoveryBranch() {
        return recoveryBranch != null && !recoveryBranch.isEmpty();
    }

    /** True when any section or setting is present; a blank errorCode counts as absent. */
    public boolean hasAny() {
        // A set onPreconditionFail or onPostconditionFail counts even when empty, since only
        // errorCode is trimmed. For example, guards whose errorCode is " " and which hold nothing
        // else give false.
        return hasPreconditions() || hasPostconditions() || hasRecoveryBranch()
                || onPreconditionFail != null || onPostconditionFail != null
                || (errorCode != null && !errorCode.trim().isEmpty());
    }

    public List<OperationGuardCondition> getPreconditions() {
        return preconditions;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setPreconditions(List<OperationGuardCondition> preconditions) {
        this.preconditions = preconditions;
    }

    public List<OperationGuardCondition> getPostconditions() {
        return postconditions;
    }

    public void setPostconditions(List<OperationGuardCondition> postconditions) {
        this.postconditions = postconditions;
    }

    public List<Operation> getRecoveryBranch() {
        return recoveryBranch;
    }

    public void setRecoveryBranch(List<Operation> recoveryBranch) {
        this.recoveryBranch = recoveryBranch;
    }

    public String getOnPreconditionFail() {
        return onPreconditionFail;
    }

    public void setOnPreconditionFail(String onPreconditionFail) {
        this.onPreconditionFail = onPreconditionFail;
    }

    public String getOnPostconditionFail() {
        return onPostconditionFail;
    }

    public void setOnPostconditionFail(String onPostconditionFail) {
        this.onPostconditionFail = onPostconditionFail;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
