// Replacement for the maker's ACI client library (written for this project): sends one action to a server and reads its reply.
package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AciCaller {
    protected final AciConnectionDetails details;

    AciCaller(AciConnectionDetails details) {
        this.details = details;
    }

    /**
     * Sends the action with the given parameters, then those of the list (nulls skipped; a later
     * one of the same name replaces an earlier one), and returns the reply's responsedata. An
     * error reply is thrown as the exception its error number stands for.
     */
    AciResponse send(String actionName, List params, ActionParameter... first) throws AciException {
        AciAction action = new AciAction(actionName);
        action.usePostHTTPMethod();
        for (ActionParameter p : first) {
            action.setParameter(p);
        }
        if (params != null) {
            for (Object p : params) {
                action.setParameter((ActionParameter) p);
            }
        }
        AciResponse reply = new AciConnection(details).aciActionExecute(action);
        if (!reply.checkForSuccess()) {
            throw error(actionName, reply.getTagValue("errorid", ""), reply.getTagValue("errordescription"));
        }
        return reply.findFirstOccurrence("responsedata");
    }

    /** Maps an error id ACTION-n to its exception (numbers in the wire contract). */
    static AciException error(String action, String id, String description) {
        String message = description != null ? description : id;
        switch (id.substring(id.lastIndexOf('-') + 1)) {
            case "2":
                if (action.equalsIgnoreCase("UserAdd")) return new UserExistsException(message);
                if (action.equalsIgnoreCase("RoleAdd")) return new RoleExistsException(message);
                if (action.equalsIgnoreCase("RoleAddPrivilege")) return new PrivilegeExistsException(message);
                break;
            case "3": return new RoleNotFoundException(message);
            case "4": return new UserNotFoundException(message);
            case "5": return new PrivilegeNotFoundException(message);
            case "7": return new InvalidLicenseFileException(message);
            default: break;
        }
        if (message.toLowerCase().matches(".*security ?info.*expired.*")) return new SecurityInfoExpiredException(message);
        return new AciException(message);
    }

    /** Reads a Query-style reply: autn:hit elements become documents, the other elements metadata. */
    ResultList toResultList(AciResponse data) {
        ArrayList documents = new ArrayList();
        Map<String, AciResponse> metaData = new HashMap<String, AciResponse>();
        for (AciResponse node = data.child(); node != null; node = node.next()) {
            if (node.getName().equalsIgnoreCase("autn:hit")) {
                documents.add(toDocument(node));
            } else {
                metaData.put(node.getName(), node);
            }
        }
        AciResponse qs = metaData.get("autn:qs");
        ArrayList querySummary = qs == null ? new ArrayList() : values(qs, "autn:element");
        AciResponse total = metaData.containsKey("autn:totalhits") ? metaData.get("autn:totalhits") : metaData.get("autn:numhits");
        int totalHits = total == null ? documents.size() : Integer.parseInt(total.getValue());
        return new ResultList(documents, totalHits, querySummary, metaData);
    }

    /** The texts of the elements of that name below data, in order. */
    static ArrayList<String> values(AciResponse data, String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (AciResponse n = data.findFirstEnclosedOccurrence(name); n != null; n = n.next(name)) {
            values.add(n.getValue());
        }
        return values;
    }

    private ResultDocument toDocument(AciResponse hit) {
        ResultDocument document = new ResultDocument();
        for (AciResponse field = hit.child(); field != null; field = field.next()) {
            if (!field.getName().equalsIgnoreCase("autn:content")) {
                document.setAutnFieldValue(field.getName(), field.getValue());
            }
        }
        document.setDocID(document.getAutnFieldValue("autn:id"));
        document.setReferenceEncoding(details.getCharacterEncoding());
        return document;
    }
}
