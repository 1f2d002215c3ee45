// Replacement for the maker's ACI client library (written for this project): an action and its parameters.
package com.torbetia.aci;

import java.util.ArrayList;
import java.util.List;

public class AciAction {
    private List<ActionParameter> parameters = new ArrayList<ActionParameter>();
    private boolean post = false;

    public AciAction(String name) {
        parameters.add(new ActionParameter("action", name));
    }

    /** A parameter of the same name replaces the earlier one; null is skipped. */
    public void setParameter(ActionParameter parameter) {
        if (parameter == null) {
            return;
        }
        int index = parameters.indexOf(parameter);
        if (index >= 0) {
            parameters.set(index, parameter);
        } else {
            parameters.add(parameter);
        }
    }

    public void usePostHTTPMethod() {
        post = true;
    }

    boolean isPost() {
        return post;
    }

    List<ActionParameter> getParameters() {
        return parameters;
    }
}
