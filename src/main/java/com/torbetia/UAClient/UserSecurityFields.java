/*
 * Parses a user's security section from a server reply into two parallel arrays: type names, and
 * at the same index a Vector of SecurityField entries for that type. The arrays are returned and
 * replaced by reference, and UAUser turns them into Security<type><field> parameters.
 */
package com.torbetia.UAClient;

import com.torbetia.aci.AciResponse;
import com.torbetia.utilities.StringUtils;

import java.util.Vector;

public class UserSecurityFields {

    /**
     * Index i here and in _avSecurityFields describes the same type; both arrays stay null until
     * they are parsed or set.
     */
    private String _asSecurityTypes[];
    private Vector _avSecurityFields[];

    public UserSecurityFields() {
    }

    public UserSecurityFields(AciResponse aaoSecurity) {
        if (aaoSecurity != null) {
            AciResponse node = aaoSecurity.findFirstOccurrence("autn:security");
            if (node != null) {
                int iNumSecurityTypes = StringUtils.atoi(node.getTagValue("autn:numsecuritytypes", ""), 0);
                // A count of zero or less leaves both arrays null.
                if (iNumSecurityTypes > 0) {
                    int i;
                    _asSecurityTypes = new String[iNumSecurityTypes];
                    _avSecurityFields = new Vector[iNumSecurityTypes];
                    AciResponse securityTypeNode = node.child();
                    // The security node's first child is skipped, and exactly numsecuritytypes
                    // type nodes are read starting from its next sibling.
                    if ((securityTypeNode = securityTypeNode.next()) != null) {
                        for (i = 0; i < iNumSecurityTypes; i++) {
                            _asSecurityTypes[i] = securityTypeNode.getName();
                            _avSecurityFields[i] = new Vector();
                            AciResponse secFieldsNode = securityTypeNode.child();
                            while (secFieldsNode != null) {
                                String sFieldName = secFieldsNode.getName();
                                String sFieldValue = secFieldsNode.getValue();
                                // A field with no value is stored as "", so the values stored here
                                // are never null.
                                if (sFieldValue == null)
                                {
                                    sFieldValue = "";
                                }
                                _avSecurityFields[i].add(
                                    new SecurityField (sFieldName, sFieldValue));
                                secFieldsNode = secFieldsNode.next();
                            }
                            securityTypeNode = securityTypeNode.next();
                        }
                    }
                }
            }
        }
    }

    public String[] getSecurityTypeNames() {
        return _asSecurityTypes;
    }

    public void setSecurityTypeNames(String[] asSecurityTypeNames) {
        _asSecurityTypes = asSecurityTypeNames;
    }

    public Vector[] getSecurityTypeFields() {
        return _avSecurityFields;
    }

    public void setSecurityTypeFields(Vector[] avSecurityTypeFields) {
        _avSecurityFields = avSecurityTypeFields;
    }

    public Vector getSecurityFieldsForType(String szSecType) {
        Vector vSecFields = new Vector();
        String sTypeNames[] = getSecurityTypeNames();
        int i, iNumTypes = (sTypeNames != null) ? sTypeNames.length : 0;
        for (i = 0; i < iNumTypes; i++) {
            // The match ignores case and takes the first type found. An unknown type yields a new
            // empty Vector, while a match returns the stored Vector itself, so changing it changes
            // this object.
            if (sTypeNames[i].equalsIgnoreCase(szSecType)) {
                vSecFields = getSecurityTypeFields()[i];
                break;
            }
        }
        return vSecFields;
    }

    private static void print(String szMsg) {
        System.out.println(szMsg);
    }
}
