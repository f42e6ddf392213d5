/*
 * Holds one create-account field: label and hint resource ids, a parameter name and the value the
 * user typed. ValidateEmptyText, ValidateNull and ValidateTextEmail read only the value, and each
 * of them rejects a null value.
 */
package com.weldaza.fma.model.views;

import java.io.Serializable;

/**
 * One field of the create-account form. The label and hint are string resource ids (0 for none).
 */
public class CreateAccountFieldInfo implements Serializable {

    private static final long serialVersionUID = 1740753768466433890L;
    private int label;
    private int hint;
    private String parameterName;
    /**
     * value starts null, so every validator shown rejects the field until a value is set; once it
     * is set, ValidateNull accepts even an empty string.
     */
    private String value;

    public CreateAccountFieldInfo() {
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CreateAccountFieldInfo [label=" + label + ", hint=" + hint + ", parameterName="
                + parameterName + ", value=" + value + "]";
    }
}
