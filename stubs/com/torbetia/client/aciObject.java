// Replacement for the maker's older ACI client library (written for this project): a connection, a command or a reply node.
package com.torbetia.client;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import java.util.LinkedHashMap;
import java.util.Map;

public class aciObject {
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private AciResponse node;

    aciObject(AciResponse node) {
        this.node = node;
    }

    public void paramSetString(String name, String value) {
        params.put(name, value);
    }

    /** A reply node's "ACIO NODE VALUE" is its text; other names are the values set on this object. */
    public String paramGetString(String name) {
        return node != null && "ACIO NODE VALUE".equals(name) ? node.getValue() : params.get(name);
    }

    public int paramGetInt(String name) {
        return Integer.parseInt(paramGetString(name).trim());
    }

    /** Runs the command on this connection; null when the server gives no reply. */
    public aciObject aciObjectExecute(aciObject command) {
        AciAction action = new AciAction(command.params.get("ACIO COMMAND"));
        for (Map.Entry<String, String> p : command.params.entrySet()) {
            if (!p.getKey().startsWith("ACIO ")) {
                action.setParameter(new ActionParameter(p.getKey(), p.getValue()));
            }
        }
        try {
            return new aciObject(new AciConnection(params.get("ACIO HOSTNAME"),
                Integer.parseInt(params.get("ACIO PORT"))).aciActionExecute(action));
        } catch (Exception e) {
            return null;
        }
    }

    private static aciObject wrap(AciResponse found) {
        return found != null ? new aciObject(found) : null;
    }

    public boolean checkForSuccess() {
        return node != null && node.checkForSuccess();
    }

    public aciObject findFirstOccurrence(String name) {
        return node != null ? wrap(node.findFirstOccurrence(name)) : null;
    }

    public String getTagValue(String name, String defaultValue) {
        return node != null ? node.getTagValue(name, defaultValue) : defaultValue;
    }

    /** The next sibling with this node's name. */
    public aciObject aciObjectNextEntry() {
        return node != null ? wrap(node.next(node.getName())) : null;
    }
}
