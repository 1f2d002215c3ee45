/*
 * Represents one user on a server and talks to it through ACI actions. UserRead loads the user's
 * fields, roles and security fields into local tables, and UserAdd or UserEdit writes changes
 * back. The setters and getters lower-case field names, field parameters go out as "field"+name,
 * and security values go out as "Security"+type+field. Edits are sent one at a time, or queued
 * between batchReset and batchSend and sent as a single UserEdit. The READ_ONLY flag makes writes
 * return -2 or throw, and attributes form a local table that is never sent.
 */
package com.torbetia.UAClient;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import com.torbetia.client.client;
import com.torbetia.config.ConfigSection;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the base class for encapsulating a user. It does not maintain
 * a connection to the server (neither does any other class in this library).
 */

public class UAUser
{
	protected client               m_client           = new client();
    protected AciConnection        m_connection       = new AciConnection();
	protected String               m_sUserName        = "";
	/**
	 * Local copy of the user's fields keyed by name. It also holds "password" and
	 * "InitialRoleName" until add() removes them, plus the uid, fullname and emailaddress entries
	 * that toHashtable fills.
	 */
	protected Hashtable            m_htFields         = new Hashtable(64);
    /**
     * While batching, holds the values queued by setExplicitField under lower-cased names;
     * batchSend sets it to null.
     */
    protected Hashtable            m_htInfo           = new Hashtable();
    protected Hashtable            m_htAttributes     = new Hashtable();
    protected ArrayList            m_alRoles          = new ArrayList();
    /**
     * Names changed while batching, in call order. A "%%" prefix marks a top-level parameter whose
     * value is in m_htInfo; any other entry is a field whose value is in m_htFields.
     */
    protected Vector               m_vChanges         = new Vector();
    /**
     * Bit set of the flags passed to the constructors, tested against READ_ONLY before writes.
     */
    private long                   m_lnFlags          = 0;
    private UserSecurityFields     m_usfSecurityFields;

    /**
     * True between batchReset and batchSend; while it is set, the setters record changes instead
     * of running UserEdit.
     */
    private boolean               m_bBatching         = false;

    // flags for construction
    public static final int READ_ONLY                  = 1;
    public static final int DONT_READ                  = 2;

	//Standard Constructor.
	public UAUser (AciConnection aciConnection, String sUserName, long lnFlags)
        throws Exception
	{
		m_sUserName = sUserName;
		m_connection = aciConnection;
        m_lnFlags = lnFlags;
		// Reads the user at once with readUser(), which sends password "*" without DeferLogin, so
		// a failed read makes the constructor throw.
		readUser();
	}
	//Constructor for if you have a password as well.
	public UAUser (AciConnection aciConnection, String sUserName, long lnFlags, String sPassword)
        throws Exception
	{
		m_sUserName = sUserName;
		m_connection = aciConnection;
        m_lnFlags = lnFlags;
		// readUser(sPassword) sends the given password with DeferLogin set.
		readUser(sPassword);
	}
	//Standard Constructor.
	public UAUser (AciConnection aciConnection, String sUserName, String sPassword,
                   Hashtable htFields, long lnFlags) throws Exception
	{
		m_connection = aciConnection;
		// Unlike the reading constructors, this one only prepares a user for add() and sends
		// nothing to the server.
		if (m_connection == null) throw new Exception ("Invalid connection");
		if ((StringUtils.strValid(sUserName) == false) || (StringUtils.strValid(sPassword) == false))
		{
			throw new Exception ("Please give a username & a password");
		}
		m_sUserName = sUserName;

		// The caller's table is used directly rather than copied, so the password is put into that
		// table too.
		m_htFields = (htFields == null) ? new Hashtable() : htFields;
		m_htFields.put("password", sPassword);

        m_lnFlags = lnFlags;
	}

	//Constructor that uses ConfigSection objects
    public UAUser(AciConnection aciConnection, ConfigSection userConfig, long lnFlags) throws Exception {
        m_connection = aciConnection;
        if (m_connection == null) {
            throw new Exception("Invalid connection");
        }
        if (userConfig != null) {
            // The user name defaults to the section name. The name and password keys are deleted
            // so that each remaining key becomes a field of the same name.
            m_sUserName = userConfig.readString("SZUserName", userConfig.getName());
            userConfig.delete("szUserName");
            String sPassword;
            sPassword = userConfig.readString("SZpassword", "");
            if (StringUtils.strValid(sPassword) == false) {
                throw new Exception("Please give a username & a password");
            }
            userConfig.delete("szPassword");
            String szKeys[] = userConfig.getKeyNames();
            int i;
            // With no keys left, the field table keeps its empty initial value and holds only the
            // password.
            if (szKeys.length > 0) {
                m_htFields = new Hashtable(szKeys.length + 1);
                for (i = 0; i < szKeys.length; i++) {
                    m_htFields.put(szKeys[i], userConfig.readString(szKeys[i], ""));
                }
            }
            m_htFields.put("password", sPassword);
            // The resolved user name is written back into the section after the fields were
            // copied, so it is not among them.
            userConfig.setString("szUsername", m_sUserName);
        }
        m_lnFlags = lnFlags;
    }
	public String getUserName()
	{
		return m_sUserName;
	}

	protected AciAction createEditCommand()
	{
        // Every edit path starts from this action, so each UserEdit names the user by m_sUserName.
        AciAction action = new AciAction("UserEdit");

		action.setParameter(new ActionParameter("UserName",m_sUserName));

		//Edits are sent with POST
		action.usePostHTTPMethod();

		return action;
	}

	protected void setSecurityFields(AciAction action)
	{
		if (m_usfSecurityFields != null) {

			// The two arrays are parallel, and index i of each describes one security type. For
			// example, type "NT" with field "username" and value "u1" becomes the parameter
			// SecurityNTusername=u1.
			String sSecurityTypeName[] = getSecurityTypeNames();
			Vector sSecurityTypeFields[] = getSecurityTypeFields();
			if ((sSecurityTypeName != null) && (sSecurityTypeFields != null)) {

				for ( int i = 0; i < sSecurityTypeName.length; i++ ) {
					if ( sSecurityTypeFields[i] != null ) {
						for ( Enumeration e = sSecurityTypeFields[i].elements() ; e.hasMoreElements() ; ) {
							SecurityField sf = (SecurityField)e.nextElement();
							// Fields whose value fails StringUtils.strValid are left out, so an
							// empty security value is never sent.
							if ((sf != null) && (StringUtils.strValid(sf.getValue())) ) {
								action.setParameter( new ActionParameter ( "Security" + sSecurityTypeName[i] + sf.getName() ,
																		   sf.getValue() ) );
							}
						}
					}
				}
			}
		}
	}
	public void add() throws AciException
	{
        AciAction action = new AciAction("UserAdd");

		action.setParameter(new ActionParameter ("Username", m_sUserName));

		// The password is removed before setFields runs, so it goes out once as "Password" and not
		// as a field; pwd may be null here and is passed on as is.
		String pwd = (String) m_htFields.get("password");
		if (pwd != null)
		{
			m_htFields.remove("password");
		}
        action.setParameter(new ActionParameter ("Password", pwd));

		// InitialRoleName is taken out the same way so it is not sent as a user field; instead it
		// drives the role assignment after the user is created.
		String sRoleName = (String)m_htFields.get( "InitialRoleName" );
		if ( sRoleName != null ) {
			m_htFields.remove( "InitialRoleName" );
		}

		setFields (action, m_sUserName, m_htFields);
		setSecurityFields( action );

        // A failure here propagates, and the role step is then never attempted.
        m_connection.aciActionExecute(action);

		if( sRoleName != null ) {
			//Add the user to the role if one was specified.
            AciAction actionRoleAdd = new AciAction("RoleAddUserToRole");

			actionRoleAdd.setParameter(new ActionParameter ("Username", m_sUserName));
			actionRoleAdd.setParameter(new ActionParameter ("RoleName", sRoleName));

			try {
                m_connection.aciActionExecute(actionRoleAdd);
			}
			catch ( AciException e ) {
				// The comparison ignores case, so a failure for "Everyone" is tolerated too.
				if ( !sRoleName.equalsIgnoreCase( "everyone" ) ) {
					//Failures adding to the "everyone" role are ignored.
					throw e;
				}
			}
		}
	}

	/**
	 * The key decides the parameter name: "password" is sent under its own name and any other key
	 * as "field"+key, so "dept" becomes "fielddept". The order follows the Hashtable's key
	 * enumeration.
	 */
	protected void setFields (AciAction action, String sUsername, Hashtable htFields)
	{
		Enumeration eFields = htFields.keys ();
		while (eFields.hasMoreElements())
		{
			String sFieldName = (String)eFields.nextElement();
			if (sFieldName.equals("password"))
			{
                action.setParameter(new ActionParameter (sFieldName, (String)htFields.get(sFieldName)));
			}
			else
			{
                action.setParameter(new ActionParameter ("field" + sFieldName,
                                                        (String)htFields.get(sFieldName)));
			}
		}
	}

    public void readUser () throws AciException
    {
        // With no real password, "*" is sent and DeferLogin is not set.
        readUser ("*", false);
    }

	public void readUser (String sPwd) throws AciException
	{
		// A supplied password is sent with DeferLogin set.
		readUser (sPwd, true);
	}

    public void readUser (String sPwd, boolean bDeferLogin) throws AciException
	{
        // Asks for roles and security fields along with the user. A null sPwd omits the Password
        // parameter.
        AciAction action = new AciAction("UserRead");

		action.setParameter (new ActionParameter ("UserName", m_sUserName));
		action.setParameter (new ActionParameter ("Function", "Authenticate"));
		action.setParameter (new ActionParameter ("Privilege", "*"));
		action.setParameter (new ActionParameter ("Repository", "Autonomy"));
		action.setParameter (new ActionParameter ("Value", "*"));
		action.setParameter (new ActionParameter ("RoleList", true));
		action.setParameter( new ActionParameter ("SecurityFields", true));
		if (sPwd != null)
		{
            action.setParameter (new ActionParameter ("Password", sPwd));
		}
        if (bDeferLogin) {
            action.setParameter (new ActionParameter ("DeferLogin", true));
        }

        AciResponse aciResponse = m_connection.aciActionExecute(action);
        if (aciResponse != null) {
            AciResponse aciResponseNode = aciResponse.findFirstOccurrence("response");
            if ((aciResponseNode != null) && (aciResponseNode.getValue() != null)) {
                // Only a response node whose value is exactly "SUCCESS" loads the data. Any other
                // value, or a missing node, raises UserNotFoundException, and a null reply raises
                // AciException.
                if (aciResponseNode.getValue().equals("SUCCESS")) {
                    m_usfSecurityFields = new UserSecurityFields(aciResponse);
                    // toHashtable adds to the existing table without clearing it, so earlier local
                    // fields stay unless the reply carries the same key.
                    toHashtable(aciResponse);
                    readRoles(aciResponse);
                } else {
                    throw new UserNotFoundException("User '" + m_sUserName + "' could not be found on the IDOL Server.");
                }
            } else {
                throw new UserNotFoundException("User '" + m_sUserName + "' could not be found on the IDOL Server.");
            }
        } else {
            throw new AciException("IDOL Server did not return a response");
        }
	}

    public String getExtendedField(String sFieldName)
	{
		// The lookup lower-cases the name, so "FullName" reads the key "fullname"; a missing key
		// gives "" rather than null.
		String sFieldValue = (String) m_htFields.get(sFieldName.toLowerCase());
		return sFieldValue != null ? sFieldValue : "";
	}
	/**
	 Sets a field locally without sending it to the server.
	*/
    public void setClientField(String sFieldName, String sFieldValue)
	{
		if (sFieldName != null)
		{
            // Only the local table changes. save() sends it later, and so does batchSend if the
            // same name was queued.
            m_htFields.put(sFieldName.toLowerCase(), sFieldValue);
		}
	}
    public int setExplicitField(String sFieldName, String sFieldValue)
            throws AciException {
        // Return codes: -2 for a read-only user, -1 for a null name, and 0 once the change is
        // queued or sent.
        if ( (m_lnFlags & READ_ONLY) > 0) {
            return -2;
        }
        if (sFieldName != null) {
            if (m_bBatching) {
                // batchSend strips the "%%" and finds the value under the lower-cased name. For
                // example, "Name" is queued as "%%Name", its value is kept under "name", and it is
                // later sent as the parameter "Name".
                m_vChanges.addElement("%%" + sFieldName);
                m_htInfo.put(sFieldName.toLowerCase(), sFieldValue);
                return 0;
            }
            else {
                //Add an autn: tag, for instance the Name field
                AciAction action = createEditCommand();
                // The name is sent as a top-level UserEdit parameter with no "field" prefix, and
                // m_htFields is not updated.
                action.setParameter(new ActionParameter(sFieldName, sFieldValue));
                m_connection.aciActionExecute(action);
                return 0;
            }
        }
        return -1;
    }
	public int setExtendedField(String sFieldName, String sFieldValue) throws AciException
	{
        if ( (m_lnFlags & READ_ONLY) > 0) {
			return -2;
		}

		if (sFieldName != null)
		{
			//Field names are stored in lower case
            m_htFields.put(sFieldName.toLowerCase(), sFieldValue);
			// The local table is updated before the batching check, so the new value is visible
			// even if the server call then fails.
			if (m_bBatching)
			{
				// The original case is queued, and batchSend lower-cases it to fetch the current
				// value, so the last value set before batchSend is the one sent.
				m_vChanges.addElement(sFieldName);
				return 0;
			}
			else
			{
				AciAction action = createEditCommand();
				action.setParameter (new ActionParameter ("field" + sFieldName, sFieldValue));

                m_connection.aciActionExecute(action);
				return 0;
			}
		}
		return -1;
	}
	public void deleteClientField(String sFieldName)
	{
		if (sFieldName != null)
		{
            	m_htFields.remove(sFieldName.toLowerCase());
		}
	}
	public int deleteExtendedField(String sFieldName)
            throws AciException
	{
		// Deleting sends an empty value and keeps "" locally rather than removing the key.
		return setExtendedField(sFieldName, "");
	}
	/**
	 * Sends every locally held field with a "field" prefix, in table order, except the user's own
	 * tags that toHashtable adds.
	 */
	public void save() throws Exception
	{
        // A read-only user makes this throw, while the field setters return -2 instead.
        if ( (m_lnFlags & READ_ONLY) > 0) {
			throw new Exception("Cannot write read-only user");
		}

        AciAction action = createEditCommand();

		Enumeration aKeys = m_htFields.keys();
		while (aKeys.hasMoreElements())
		{
			Object oKey = aKeys.nextElement();
			if (!oKey.equals("uid") && !oKey.equals("fullname") && !oKey.equals("emailaddress"))
				action.setParameter(new ActionParameter ("field" + oKey.toString(), m_htFields.get(oKey).toString()));
		}
		m_connection.aciActionExecute(action);
	}

	//	Convenience Methods.
	public String getFullName() {
		// Reads the "fullname" entry that toHashtable fills from autn:fullname.
		return getExtendedField("FullName");
	}

	public void batchReset()
	{
		// Starts a fresh batch and discards any changes queued but not sent.
		m_bBatching = true;
		m_vChanges = new Vector();
		m_htInfo = new Hashtable();
	}

	public void batchSend() throws AciException
	{
        if ( (m_lnFlags & READ_ONLY) > 0) {
            throw new AciException("Cannot save read-only user");
		}

		// Stays false when nothing was queued, so security fields alone never trigger a UserEdit.
		boolean bActuallyWriteToServer = false;
        AciAction action = createEditCommand();

		// m_vChanges is null after an earlier batchSend and empty if no batch was started, and in
		// both cases nothing is sent.
		if (m_vChanges != null)
		{
			Enumeration aElements = m_vChanges.elements();
			while (aElements.hasMoreElements())
			{
				bActuallyWriteToServer = true;
				String chgElem = (String)aElements.nextElement();
				if (chgElem.startsWith("%%"))
				{
					String sTable = chgElem.toLowerCase().substring(2);
					String sValue = (String)m_htInfo.get (sTable);
                    action.setParameter
						(new ActionParameter (chgElem.substring(2), sValue));
				}
				else
				{
                    action.setParameter
						(new ActionParameter ("field" + chgElem,
                            (String)m_htFields.get(chgElem.toLowerCase())));
				}
			}
		}

		// Security parameters are added to every batched edit, built from the current
		// m_usfSecurityFields.
		setSecurityFields( action );

		// Batch state is cleared before the call runs, so a server failure still ends batching and
		// the queued changes are gone.
		m_vChanges = null;
		m_htInfo = null;
		m_bBatching = false;

		if (bActuallyWriteToServer)
		{
			m_connection.aciActionExecute(action);
		}

	}

	public Hashtable toHashtable(AciResponse aciNode)
	{
		if (m_htFields == null)
		{
			m_htFields = new Hashtable(64);
		}
		// These three tags are stored under fixed lower-case keys, with "" for a missing tag, and
		// save() skips these keys.
		m_htFields.put("uid", aciNode.getTagValue("autn:uid", ""));
		m_htFields.put("fullname", aciNode.getTagValue("autn:fullname", ""));
		m_htFields.put("emailaddress", aciNode.getTagValue("autn:emailaddress", ""));

		AciResponse fieldsNode = aciNode.findFirstOccurrence("autn:fields");
		if (fieldsNode != null)
		{
			AciResponse fieldNode = fieldsNode.child();
			while (fieldNode != null)
			{
                // Field names are stored exactly as the reply gives them, while getExtendedField
                // lower-cases its argument.
                m_htFields.put(fieldNode.getName(), fieldNode.getValue());
				fieldNode = fieldNode.next();
			}
		}

		return m_htFields;
	}

    public boolean doesUserHaveRole (String roleName) {
        if (m_alRoles == null) {
            m_alRoles = new ArrayList();
        }
        // An exact, case-sensitive match against the roles that readRoles collected.
        return m_alRoles.contains(roleName);
    }

    protected void readRoles (AciResponse aciNode) {
        if (m_alRoles == null) {
            m_alRoles = new ArrayList();
        }
        if (aciNode != null) {
            // Walks each autn:role node from the first one and appends to any roles already held.
            AciResponse autnRoleNode = aciNode.findFirstOccurrence("autn:role");
            while (autnRoleNode != null) {
                String roleName = autnRoleNode.getValue();
                if (roleName != null) {
                    m_alRoles.add(roleName);
                }
                autnRoleNode = autnRoleNode.next("autn:role");
            }
        }
    }

    public void setAttribute (Object oAttribute, Object oValue) {
        if (oAttribute != null) {
            // A null value removes the attribute, because a Hashtable cannot store null values; a
            // null key is ignored.
            if (oValue != null) {
                m_htAttributes.put(oAttribute, oValue);
            } else {
                m_htAttributes.remove (oAttribute);
            }
        }
    }

    public Object getAttribute (Object oAttribute, Object oDefaultValue) {
        Object oValue = null;
        // A null key returns null even when a default is given, because the default only replaces
        // a missing entry.
        if (oAttribute != null) {
            oValue = m_htAttributes.get(oAttribute);
            if (oValue == null) {
                oValue = oDefaultValue;
            }
        }
        return oValue;
    }

    public Object getAttribute (Object oAttribute) {
        Object oValue = null;
        if (oAttribute != null) {
            oValue = m_htAttributes.get(oAttribute);
        }
        return oValue;
    }

    public void removeAttribute (Object oAttribute) {
        // Hashtable.remove throws NullPointerException for a null key, and the catch turns that
        // into a no-op.
        try {
            m_htAttributes.remove(oAttribute);
        } catch (Exception e) {
        }
    }

    public String[] getSecurityTypeNames() {
        String sSecurityTypeNames[] = new String[0];
        // The holder's own array is returned when one exists, and it can be null if the reply had
        // no security section, which is why setSecurityFields checks for null.
        if (m_usfSecurityFields != null) {
            sSecurityTypeNames = m_usfSecurityFields.getSecurityTypeNames();
        }
        return sSecurityTypeNames;
    }

    public Vector[] getSecurityTypeFields() {
        Vector vSecurityTypeFields[] = new Vector[0];
        if (m_usfSecurityFields != null) {
            vSecurityTypeFields = m_usfSecurityFields.getSecurityTypeFields();
        }
        return vSecurityTypeFields;
    }

    public void setSecurityTypeInfo(String[] sTypeNames, Vector[] vFields) {
        // Creates the holder on first use. Both arrays are stored by reference and must stay
        // index-aligned for setSecurityFields.
        if (m_usfSecurityFields == null) {
            m_usfSecurityFields = new UserSecurityFields();
        }
        m_usfSecurityFields.setSecurityTypeNames(sTypeNames);
        m_usfSecurityFields.setSecurityTypeFields(vFields);
    }

    private void print(String szText) {
        System.out.println(szText);
    }
}
