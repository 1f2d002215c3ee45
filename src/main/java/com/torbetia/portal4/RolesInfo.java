package com.torbetia.portal4;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.client.client;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * RolesInfo is a set of wrappers for Role and Privilege ACI commands, and provides simplified methods for the construction and querying of Role and Privilege relationships.
 * <br><br>
 * All methods will throw an exception if the ACI call generates an error from the ACI server.
 *
 * @see AciResponse
 * @see PortalDistributor
 */
public class RolesInfo
{

/** Reserved privilege keyword: Privilege for databases */
	public static final String PRIVILEGE_DATABASES = "Databases";
/** Reserved privilege keyword: Privilege for viewable Panes */
	public static final String PRIVILEGE_PANES_VIEWABLE = "panes_viewable";
/** Reserved privilege keyword: Privilege for editable Panes */
	public static final String PRIVILEGE_PANES_EDITABLE = "panes_editable";
/** Reserved privilege keyword: Privilege for selectable Panes */
	public static final String PRIVILEGE_PANES_SELECTABLE = "panes_selectable";
/** Reserved privilege keyword: Privilege for viewable Whiteboards */
	public static final String PRIVILEGE_WHITEBOARDS_VIEWABLE = "whiteboards_viewable";
/** Reserved privilege keyword: Privilege for editable Whiteboards */
	public static final String PRIVILEGE_WHITEBOARDS_EDITABLE = "whiteboards_editable";
/** Reserved privilege keyword: Privilege for sign-up keywords */
	public static final String PRIVILEGE_SIGNUP_PASSWORD = "signup_password";
/** Reserved privilege keyword: Privilege for setting a role-specific template user */
	public static final String PRIVILEGE_TEMPLATEUSER = "templateuser";
/** Reserved privilege keyword: Privilege for reverse lookup for templateuser */
	public static final String PRIVILEGE_TEMPLATEUSERREV = "templateuserrev";

/** The flattened role tree, starting from depth 0 */
	private ArrayList alRoleTree = new ArrayList();
/** The read position in the flattened role tree */
	private int iRoleCounter = 0;
    /*******************************************************************************/
    /** The PortalInfo class for this session. */
    private PortalInfo CurrentPortal = null;
    /*******************************************************************************/
    /** The SecurityInfo class for this session. */
    private SecurityInfo CurrentSecurity = null;
    /*******************************************************************************/
    /** The client class for this session. */
    private client m_client = PortalDistributor.getClient();
    /*******************************************************************************/
    /** The cache for HashTable entry to this set of roles and privileges. */
    private java.util.Hashtable m_cache = new java.util.Hashtable();
    /*******************************************************************************/

	/** The list of roles. */
	private AciResponse m_roleTree = null;

	/** The count of roles when scanning. */
	private int m_nCount = 0;

	/** The current stack of roles when scanning. */
	private Stack m_roleStack = new Stack();

	/** The number of roles. */
	private int m_nRoles = 0;

	/** The temporary storage for roles and privileges operations. */
	private String[] m_asTemp = null;

	/** The flag to show if we are in batch mode  or not. */
	private boolean m_bBatching = false;

	/** The batches for this privilege call. */
	private Hashtable m_htBatches = null;


	/** The ACI connection for this set of Roles and Privileges. */
	public AciConnection m_connection = null;

	private RolesInfo()
	{
	}

	/** Create the RolesInfo for a portal.
	 * @param info The PortalInfo class for the current portal session
	 * @return The new RolesInfo.
	 * @throws ServerNotFoundException when the Roles and Privileges setup could not be verified.
	 */
	protected static RolesInfo getRolesInfo(PortalInfo info) throws ServerNotFoundException
	{
		try
		{
			return new RolesInfo(info);
		}
		catch (Exception e)
		{
			// Every failure while constructing, including ACI errors from init() and the
			// PortalException for mismatched sign-up passwords, reaches the caller as a
			// ServerNotFoundException built from the Servers settings, with the exception that
			// actually failed as its cause.
			throw (ServerNotFoundException) new ServerNotFoundException("IDOL", info.readString("Servers", "IDOLProtocol"), info.readString("Servers", "QueryHost", ""), info.readString("Servers", "QueryPort", "")).initCause(e);
		}
	}

	/** The constructor for this class.
	 * @param info The PortalInfo class for the current portal session
	 * @throws Exception when the Roles and Privileges setup could not be verified.
	 * @see PortalInfo
	 */
	protected RolesInfo(PortalInfo info) throws Exception
	{
        if (info != null)
        {
		      CurrentPortal = info;
      		CurrentPortal.logfile.log("Instantiating Roles.");

      		CurrentSecurity = CurrentPortal.getSecurityObject();
      
      		m_connection = CurrentPortal.getDefaultConnection();
            // init() must run after CurrentPortal, CurrentSecurity and m_connection are set,
            // because readSecurityParam reads CurrentSecurity and every role and privilege call
            // goes through m_connection.
            init();

      		CurrentPortal.logfile.log("Finished instantiating Roles.");
        }
        else
            throw new NullPointerException("RolesInfo init: Bad parameter");
	}

	/** Initialise the roles and privileges.
	 * @throws Exception when ACI I/O errors occur or the privilege database is inconsistent.
	 */
	public void init() throws Exception
	{
		// set up base parts of the config
		CurrentPortal.logfile.log("Setting basic roles");
		// Each missing or invalid key is written back to the security settings with its default,
		// so later reads see the same name. Roles are built before privileges because the
		// privilege values are set on those roles by name.
		String strAdminRole = readSecurityParam("AdminRole", "portaladmin");
		String strBaseRole = readSecurityParam("BaseRole", "people");
		String strDefaultRole = readSecurityParam("DefaultRole", "guest");
		String strExtraRoles = readSecurityParam("OtherInitialRoles", "");
		String strExtraPrivileges = readSecurityParam("OtherInitialRolePasswords", "");


		// check roles are ok
		buildRoles(strBaseRole, strAdminRole, strDefaultRole, strExtraRoles);

		// check privileges are ok
		buildPrivileges(strBaseRole, strAdminRole, strDefaultRole, strExtraRoles, strExtraPrivileges);

		CurrentPortal.logfile.log("Roles/Privileges check complete");
	}

	/** Build the defined roles.
	 * @param strBaseRole The base role name
	 * @param strAdminRole The admin role name
	 * @param strDefaultRole The default role name
	 * @param strExtraRoles Other initial roles
	 * @throws Exception when ACI I/O errors occur.
	 */
	private void buildRoles(String strBaseRole, String strAdminRole, String strDefaultRole, String strExtraRoles) throws Exception
	{
		// check roles are ok
		CurrentPortal.logfile.log("Checking for existing roles.");
		// This is a snapshot taken before anything is created here. Roles added by this method are
		// not added to it, so every check below sees only the roles that existed at the start. The
		// match is case-insensitive.
		String[] asRoles = getRoleList();
		if (stringInArray(strBaseRole, asRoles) == false)
		{
			// base role not found
			CurrentPortal.logfile.log("Adding " + strBaseRole + " role.");
			// The base role is created first because the admin, default and extra roles are
			// attached to it as their parent.
			createRole(strBaseRole);
		}
		else
		{
			CurrentPortal.logfile.log(strBaseRole + " role exists.");
		}

		if (stringInArray(strAdminRole, asRoles) == false)
		{
			// admin role not found
			CurrentPortal.logfile.log("Adding " + strAdminRole + " role.");
			createRole(strAdminRole);
			// The parent link is added only when a role is newly created. Existing roles keep
			// whatever parents they already have.
			addRoleToRole(strAdminRole, strBaseRole);
		}
		else
		{
			CurrentPortal.logfile.log(strAdminRole + " role exists.");
		}

		if (stringInArray(strDefaultRole, asRoles) == false)
		{
			// default role not found
			CurrentPortal.logfile.log("Adding " + strDefaultRole + " role.");
			createRole(strDefaultRole);
			addRoleToRole(strDefaultRole, strBaseRole);
		}
		else
		{
			CurrentPortal.logfile.log(strDefaultRole + " role exists.");
		}

		// extra roles
		StringTokenizer st = new StringTokenizer(strExtraRoles, ",");
		while (st.hasMoreTokens() == true)
		{
			String strRole = st.nextToken();
			if (stringInArray(strRole, asRoles) == false)
			{
				// extra role not found
				CurrentPortal.logfile.log("Adding " + strRole + " role.");
				createRole(strRole);
				addRoleToRole(strRole, strBaseRole);
			}
			else
			{
				CurrentPortal.logfile.log(strRole + " role exists.");
			}
		}
	}

	/** Build the required privileges.
	 * @param strBaseRole The base role name
	 * @param strAdminRole The admin role name
	 * @param strDefaultRole The default role name
	 * @param strExtraRoles Other initial roles
	 * @param strExtraPrivileges Passwords for other initial roles
	 * @throws Exception when ACI I/O errors occur.
	 */
	private void buildPrivileges(String strBaseRole, String strAdminRole, String strDefaultRole, String strExtraRoles, String strExtraPrivileges) throws Exception
	{
		String[] asAllPortlets = CurrentPortal.getAllPortletsObject().getNormalPortletNames();

		// The result lists the normal portlets followed by the admin portlets. The admin role
		// therefore gets every portlet, and the base role gets the normal ones only.
		String[] asAdminPortlets = getAdminPortlets(asAllPortlets);


		CurrentPortal.logfile.log("Checking for existing privileges.");
		String[] asPrivileges = getPrivilegeList();
		// This checks the same name as PRIVILEGE_DATABASES.
		if (stringInArray("Databases", asPrivileges) == true)
		{
			CurrentPortal.logfile.log("Databases privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege Databases not found. Creating and populating...");
			createPrivilege("Databases");
            CurrentPortal.logfile.log("Privilege Databases created.");

			// If the database names cannot be read, the error is only logged. The privilege stays
			// created but unpopulated, and later runs find it present and do not populate it
			// again.
			try
			{
				populateDatabasePrivilege(strBaseRole);
				CurrentPortal.logfile.log("Privilege Databases populated.");
			}
			catch (Exception ex)
			{
				CurrentPortal.logfile.log("Could not read database names to populate Databases privilege.");
				CurrentPortal.LogThrowable(ex);
			}
		}

		if (stringInArray(PRIVILEGE_PANES_VIEWABLE, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("panes_viewable privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege panes_viewable not found. Creating and populating...");
			createPrivilege(PRIVILEGE_PANES_VIEWABLE);
            CurrentPortal.logfile.log("Privilege panes_viewable  created.");

			// An absolute set replaces the role's existing values for this privilege with exactly
			// this list.
			setPrivilegeAbsolute(PRIVILEGE_PANES_VIEWABLE, asAllPortlets, strBaseRole, true);
			setPrivilegeAbsolute(PRIVILEGE_PANES_VIEWABLE, asAdminPortlets, strAdminRole, true);

			CurrentPortal.logfile.log("Privilege panes_viewable populated.");
		}

		if (stringInArray(PRIVILEGE_PANES_EDITABLE, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("panes_editable privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege panes_editable not found. Creating and populating...");
			createPrivilege(PRIVILEGE_PANES_EDITABLE);
            CurrentPortal.logfile.log("Privilege panes_editable  created.");

			setPrivilegeAbsolute(PRIVILEGE_PANES_EDITABLE, asAllPortlets, strBaseRole, true);
			setPrivilegeAbsolute(PRIVILEGE_PANES_EDITABLE, asAdminPortlets, strAdminRole, true);

			CurrentPortal.logfile.log("Privilege panes_editable populated.");
		}

		if (stringInArray(PRIVILEGE_PANES_SELECTABLE, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("panes_selectable privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege panes_selectable not found. Creating and populating...");

			createPrivilege(PRIVILEGE_PANES_SELECTABLE);
            CurrentPortal.logfile.log("Privilege panes_selectable  created.");

			setPrivilegeAbsolute(PRIVILEGE_PANES_SELECTABLE, asAllPortlets, strBaseRole, true);
			setPrivilegeAbsolute(PRIVILEGE_PANES_SELECTABLE, asAdminPortlets, strAdminRole, true);

			CurrentPortal.logfile.log("Privilege panes_selectable populated.");
		}

		if (stringInArray(PRIVILEGE_WHITEBOARDS_VIEWABLE, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("whiteboards_viewable privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege whiteboards_viewable not found. Creating and populating...");
			createPrivilege(PRIVILEGE_WHITEBOARDS_VIEWABLE);
            CurrentPortal.logfile.log("Privilege whiteboards_viewable  created.");

			setPrivilegeForRole(PRIVILEGE_WHITEBOARDS_VIEWABLE, "CompanyNotices", strBaseRole, true);

			CurrentPortal.logfile.log("Privilege whiteboards_viewable populated.");
		}

		if (stringInArray(PRIVILEGE_WHITEBOARDS_EDITABLE, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("whiteboards_editable privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege whiteboards_editable not found. Creating and populating...");

			createPrivilege(PRIVILEGE_WHITEBOARDS_EDITABLE);
            CurrentPortal.logfile.log("Privilege whiteboards_editable  created.");

			setPrivilegeForRole(PRIVILEGE_WHITEBOARDS_EDITABLE, "CompanyNotices", strBaseRole, true);

			CurrentPortal.logfile.log("Privilege whiteboards_editable populated.");
		}

		if (stringInArray(PRIVILEGE_SIGNUP_PASSWORD, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("signup_password privilege exists.");
		}
		else
		{
        	CurrentPortal.logfile.log("Privilege signup_password not found. Creating and populating...");
			// This privilege is single-valued, so each role holds at most one sign-up password.
			createPrivilege(PRIVILEGE_SIGNUP_PASSWORD, true);
            CurrentPortal.logfile.log("Privilege signup_password  created.");

			// Roles and passwords are paired by position. Extra passwords are ignored, and a
			// missing one stops init with a PortalException. By then the privilege already exists
			// and earlier pairs are set, so a later run skips this whole block.
			StringTokenizer stRole = new StringTokenizer(strExtraRoles, ",");
			StringTokenizer stPriv = new StringTokenizer(strExtraPrivileges, ",");
			while (stRole.hasMoreTokens() == true)
			{
			
				String strRole = stRole.nextToken();
				try
				
				{
					String strPriv = stPriv.nextToken();
					setSignUpPassword(strRole, strPriv);
				}
				catch (NoSuchElementException nsee)
				{
					throw new PortalException("Unequal number of initial roles and initial role password. Check security.cfg configuration.");
				}
			}

			setSignUpPassword(strBaseRole, "<BASE_ROLE_SIGNUP_PASSWORD>");
			setSignUpPassword(strAdminRole, "<ADMIN_ROLE_SIGNUP_PASSWORD>");
			setSignUpPassword(strDefaultRole, "<DEFAULT_ROLE_SIGNUP_PASSWORD>");

			CurrentPortal.logfile.log("Privilege signup_password populated.");
		}

		if (stringInArray(PRIVILEGE_TEMPLATEUSER, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("templateuser privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege templateuser not found. Creating...");
			// These are created without values. getTemplateUserName() falls back to the
			// DefaultUserName setting while a role has no templateuser value.
			createPrivilege(PRIVILEGE_TEMPLATEUSER, true);
            CurrentPortal.logfile.log("Privilege templateuser  created.");
		}

		if (stringInArray(PRIVILEGE_TEMPLATEUSERREV, asPrivileges) == true)
		{
			CurrentPortal.logfile.log("templateuserrev privilege exists.");
		}
		else
		{
			CurrentPortal.logfile.log("Privilege templateuserrev not found. Creating...");
			createPrivilege(PRIVILEGE_TEMPLATEUSERREV, true);
            CurrentPortal.logfile.log("Privilege templateuserrev  created.");
		}
	}

	/** Populate the Databases privilege.
	 * @param strBaseRole The base user role
	 * @throws Exception when ACI I/O errors occur.
	 */
	private void populateDatabasePrivilege(String strBaseRole) throws Exception
	{
		String[] asDatabases = CurrentPortal.getDatabaseNames();
		for (int iIndex = 0; iIndex < asDatabases.length; iIndex++)
		{
			setPrivilegeForRole("Databases", asDatabases[iIndex], strBaseRole, true);
		}
	}

	/** Derive the admin portlets from all portlets.
	 * @param asNormal The list of normal portlets.
	 * @return The list of admin portlets.
	 */
	private String[] getAdminPortlets(String[] asNormal)
	{
		String[] asAdmin = CurrentPortal.getAllPortletsObject().getAdminPortletNames();

		String[] asAll = new String[asNormal.length + asAdmin.length];

		int iNormal;
		for (iNormal = 0; iNormal < asNormal.length; iNormal++)
		{
			asAll[iNormal] = asNormal[iNormal];
		}

		// admin portlets follow the normal ones
		for (int iAdmin = 0; iAdmin < asAdmin.length; iAdmin++)
		{
			// After the first loop iNormal equals asNormal.length, so the admin entries start
			// right after the normal ones. For example, 3 normal and 2 admin names give a length
			// of 5, with the admin names at 3 and 4.
			asAll[iNormal + iAdmin] = asAdmin[iAdmin];
		}

		return asAll;
	}

	/** Add a privilege to a role.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value to add.
	 * @param strRoleName The role name.
	 * @throws AciException when the action fails.
	 */
	public void addPrivilegeToRole(String strPrivilege, String strValue, String strRoleName) throws AciException
	{
  		AciAction action = new AciAction("RoleSetPrivilegeForRole");
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Value", strValue));
  		m_connection.aciActionExecute(action);
	}

	/** Add a child role to an parent role.
	 * @param strChild The child role.
	 * @param strParent The parent role.
	 * @throws AciException when the action fails.
	 */
	public void addRoleToRole(String strChild, String strParent) throws AciException
	{
  		AciAction action = new AciAction("RoleAddRoleToRole");
  		action.setParameter(new ActionParameter("RoleName", strChild));
  		action.setParameter(new ActionParameter("ParentRoleName", strParent));
  		m_connection.aciActionExecute(action);
	}

	/** Add a child role to a parent role, and copy the parent's privileges.
	 * @param strChild The child role name.
	 * @param strParent The parent role name.
	 * @throws AciException when the action fails.
	 */
	public void addRoleToRoleWithPrivileges(String strChild, String strParent) throws AciException
	{
		// Each privilege is copied with an absolute set. The child's own values for every
		// privilege are replaced by the parent's values, read without recursion in resolved mode.
		addRoleToRole(strChild, strParent);


		// get parent privileges;
		String[] asPrivileges = getPrivilegeList();
		for (int iIndex = 0; iIndex < asPrivileges.length; iIndex++)
		{
            copyPrivilegeValues(strParent, strChild, asPrivileges[iIndex]);
		}
	}

	/** Add a user to a role.
	 * @param strUserName The user name.
	 * @param strRoleName The role name.
	 * @throws AciException when the action fails.
	 */
	public void addUserToRole(String strUserName, String strRoleName) throws AciException
	{
  		AciAction action = new AciAction("RoleAddUserToRole");
  		action.setParameter(new ActionParameter("UserName", strUserName));
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		m_connection.aciActionExecute(action);
	}

	/** Add a privilege name to the database.
	 * @param strPrivilege The privilege name.
	 * @throws AciException when the action fails or the privilege already exists.
	 */
	public void createPrivilege(String strPrivilege) throws AciException
	{
		createPrivilege(strPrivilege, null, false);
	}

	/** Add a privilege name to the database.
	 * @param strPrivilege The privilege name.
	 * @param asPrivileges The current set of privileges, or null.
	 * @throws AciException when the action fails or the privilege already exists.
	 */
	public void createPrivilege(String strPrivilege, String[] asPrivileges) throws AciException
	{
		createPrivilege(strPrivilege, asPrivileges, false);
	}

	/** Add a privilege name to the database.
	 * @param strPrivilege The privilege name.
	 * @param bSingleValue false for multiple values, true for single values only.
	 * @throws AciException when the action fails or the privilege already exists.
	 */
	public void createPrivilege(String strPrivilege, boolean bSingleValue) throws AciException
	{
		createPrivilege(strPrivilege, null, bSingleValue);
	}

	/** Add a privilege name to the database.
	 * @param strPrivilege The privilege name.
	 * @param asPrivileges The current set of privileges, or null.
	 * @param bSingleValue false for multiple values, true for single values only.
	 * @throws AciException when the action fails or the privilege already exists.
	 */
	public void createPrivilege(String strPrivilege, String[] asPrivileges, boolean bSingleValue) throws AciException
	{
		if (strPrivilege != null)
		{
			// Duplicates are rejected only when the caller supplies the current list, and the
			// comparison is case-insensitive. A null name sends nothing and throws nothing.
			if (asPrivileges != null && StringUtils.isStringInStringArray(asPrivileges, strPrivilege, true) > -1)
			{
				CurrentPortal.logfile.log("Privilege " + strPrivilege + " exists.");
				throw new AciException("Already Exists");
			}
			else
			{
				CurrentPortal.logfile.log("Adding privilege " + strPrivilege);
  				AciAction action = new AciAction("RoleAddPrivilege");
  				action.setParameter(new ActionParameter("Privilege", strPrivilege));
  				action.setParameter(new ActionParameter("SingleValue", bSingleValue));
  				m_connection.aciActionExecute(action);
			}
		}
	}

	/** Add a role name to the database.
	 * @param strRoleName The role name.
	 * @param asRoles The current set of roles, or null.
	 * @throws AciException when the action fails or the role already exists.
	 */
	public void createRole(String strRoleName, String[] asRoles) throws AciException
	{
		// With a null list no duplicate check is made and the server alone decides.
		if (asRoles != null && StringUtils.isStringInStringArray(asRoles, strRoleName, true) > -1)
		{
			CurrentPortal.logfile.log("Role " + strRoleName + " exists.");
			throw new AciException("Already Exists");
		}
		else
		{
			createRole(strRoleName);
		}
	}

	/** Add a role name to the database.
	 * @param strName The role name.
	 * @throws AciException when the action fails.
	 */
	public void createRole(String strName) throws AciException
	{
		// A null name is ignored without error.
		if (strName != null)
		{
			CurrentPortal.logfile.log("Adding role " + strName);
  			AciAction action = new AciAction("RoleAdd");
  			action.setParameter(new ActionParameter("RoleName", strName));
  			m_connection.aciActionExecute(action);
		}
	}

	/** Delete a privilege from the database.
	 * @param strPrivilege The privilege name.
	 * @throws AciException when the action fails.
	 */
	public void deletePrivilege(String strPrivilege) throws AciException
	{
  		AciAction action = new AciAction("RoleDeletePrivilege");
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		m_connection.aciActionExecute(action);
	}

	/** Delete a role name from the database.
	 * @param strName The role name.
	 * @throws AciException when the action fails.
	 */
	public void deleteRole(String strName) throws AciException
	{
  		AciAction action = new AciAction("RoleDelete");
  		action.setParameter(new ActionParameter("RoleName", strName));
  		m_connection.aciActionExecute(action);
	}

	/** Delete a user from a role.
	 * @param strUserName The user name.
	 * @param strRoleName The role name.
	 * @throws AciException when the action fails.
	 */
	public void deleteUserFromRole(String strUserName, String strRoleName) throws AciException
	{
  		AciAction action = new AciAction("RoleRemoveUserFromRole");
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		action.setParameter(new ActionParameter("UserName", strUserName));
  		m_connection.aciActionExecute(action);
	}

	/** Determine whether a specified user holds a specified role.
	 * @param strUser The user name
	 * @param strRole The role name
	 * @param bRecurse Recurse flag (not used by this lookup)
	 * @return true if the user has the role
	 * @throws AciException when the ACI access fails in any way.
	 */
	public boolean doesUserHaveRole(String strUser, String strRole, boolean bRecurse) throws AciException
	{
		boolean bFound = false;

		// Both sides are trimmed and lower-cased, so the comparison ignores case and surrounding
		// spaces. A null role is treated as an empty string.
		strRole = StringUtils.nullToEmpty(strRole).trim().toLowerCase();

  		AciAction action = new AciAction("UserRead");
  		action.setParameter(new ActionParameter("UserName", strUser));
  		action.setParameter(new ActionParameter("Password", "*"));
  		action.setParameter(new ActionParameter("RoleList", "True"));
  		AciResponse response = m_connection.aciActionExecute(action);

        if (response != null) 
        {
          AciResponse rsp = null;
  		    // The search covers the user's direct role list as returned by UserRead. bRecurse does
  		    // not change the request.
  		    rsp = response.findFirstOccurrence("autn:role");
  		    while (rsp != null)
  		    {
      			String strCur = rsp.getTagValue("autn:role", "").trim().toLowerCase();
      			if (strCur.equals(strRole) == true)
      			{
      				bFound = true;
      				break;
      			}
  		      rsp = rsp.next("autn:role");
  		    }
        }
		return bFound;
	}

/**
 * Find the role tree starting from the given role, or from the configured base role.
 */
	public boolean getRoleTree(String strRole) throws AciException
	{
		return getRoleTree(strRole, false);
	}

/**
 * Find the entire role tree based from the Starting Role (or from 'everyone' default role) or just the children of that role.
 */
	public boolean getRoleTree(String strRole, boolean bRecurse) throws AciException
	{
		// create action
  		AciAction action = new AciAction("RoleGetChildRoleList");
  		// A null role starts from the BaseRole setting, falling back to "everyone". init() uses
  		// "people" as its own fallback for the same key.
  		action.setParameter(new ActionParameter("RoleName", (strRole != null) ? strRole : CurrentSecurity.getKeyByName("BaseRole", "everyone")));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		// tree=1 asks for nested role elements, which the recursive buildRoleTree walks.
  		action.setParameter(new ActionParameter("tree", "1"));
  		m_roleTree = m_connection.aciActionExecute(action);

  		// reset counters
  		if (m_roleTree != null)
  		{
			m_roleStack = new Stack();
			m_nCount = 0;

  			// skip to responsedata tag
  			m_roleTree = m_roleTree.findFirstOccurrence("responsedata");
            buildRoleTree();
  		}
  		return (m_roleTree != null);
	}

/**
 * Build the whole tree
 */
	private ArrayList buildRoleTree()
	{
		// Every rebuild rewinds the getNextTreeMember() cursor to the start of the new list.
		iRoleCounter = 0;
		alRoleTree = new ArrayList();
		int iDepth = 0;
		String sName = m_roleTree.getTagValue("autn:rolename");
		RoleTreeMember rtmNamedRole = new RoleTreeMember(sName, iDepth);
		alRoleTree.add(rtmNamedRole);
		if (StringUtils.strValid(sName) == true)
		{
			// depth counter is for the parent
			alRoleTree = buildRoleTree(alRoleTree, m_roleTree, iDepth);
		}
		return alRoleTree;
	}

/**
 * Act on each node in turn.
 */
	private ArrayList buildRoleTree(ArrayList alConstructedTree, AciResponse arRoot, int iDepth)
	{
		// look for child first

		String sRoleName = null;
		AciResponse arChild = null;
		AciResponse arNext = null;

		// This is a depth-first walk. The first child is listed and fully descended before any
		// sibling, so the list is in pre-order. For example, A with children B (which has child C)
		// and D gives A0, B1, C2, D1.
		arChild = arRoot.findFirstEnclosedOccurrence("autn:role");

		if (arChild != null)
		{
			arChild = arChild.findFirstOccurrence("autn:role");
			if (arChild != null)
			{
				sRoleName = arChild.getTagValue("autn:rolename");
				iDepth++;
				RoleTreeMember rtmRole = new RoleTreeMember(sRoleName, iDepth);
				alConstructedTree.add(rtmRole);
				// hop over to the child
				alConstructedTree = buildRoleTree(alConstructedTree, arChild, iDepth);
				// This restores the depth of arRoot, so the sibling search below records siblings
				// at arRoot's level rather than at the child's level.
				iDepth--;
			}
		}

		// and then look for the next role on the level
		// as we get to the end of this level, we fall back up the tree to the parent
		// of this depth's siblings


		arNext = arRoot.next("autn:role");
		if (arNext != null)
		{
			arNext = arNext.findFirstOccurrence("autn:role");

			if (arNext != null)
			{
				sRoleName = arNext.getTagValue("autn:rolename");
				RoleTreeMember rtmSibling = new RoleTreeMember(sRoleName, iDepth);
				alConstructedTree.add(rtmSibling);

				// iDepth does not change
				alConstructedTree = buildRoleTree(alConstructedTree, arNext, iDepth);
			}
		}
		return alConstructedTree;
	}

/**
 * Get all the role tree as a vector.
 */
	public Vector getRoleVector()
	{
		Vector vRoleTree = new Vector();
		// This works on whatever getRoleTree() last stored. It gives an empty vector before the
		// first call or after a failed one.
		getRoleVectorInt(m_roleTree, vRoleTree, 0);
		return vRoleTree;
	}

/**
 * Private method to populate the Vector.
 */
	private void getRoleVectorInt(AciResponse arRoot, Vector v, int iLevel)
	{
		if (arRoot != null)
		{
			String strRole = arRoot.getTagValue("autn:rolename");
			if (StringUtils.strValid(strRole) == true)
			{
				// Elements without a valid role name are not listed, but their role children are
				// still visited one level deeper.
				v.addElement(new RoleTreeMember(strRole, iLevel));
			}

			AciResponse arChild = arRoot.child();
			while (arChild != null)
			{
				// only descend into role elements
				String strName = StringUtils.nullToEmpty(arChild.getName());
				// Only autn:role children are followed. Other tags at the same level are skipped
				// along with their subtrees.
				if (strName.equals("autn:role"))
				{
					getRoleVectorInt(arChild, v, iLevel + 1);
				}
				arChild = arChild.next();
			}
		}
	}

	/**
	 * Get the next Role in the tree loaded when getRoleTree() was called.
	 * @return The next RoleTreeMember, or null at the end of the tree.
	 * @see RoleTreeMember
	 */
	public RoleTreeMember getNextTreeMember()
	{
		RoleTreeMember rtmNext = null;
		// Once the end is reached, every further call returns null until getRoleTree() rebuilds
		// the list.
		if (iRoleCounter < alRoleTree.size())
		{
			rtmNext = (RoleTreeMember)alRoleTree.get(iRoleCounter);
			iRoleCounter++;
		}
		return rtmNext;
	}

	/** Get a list of all child roles of a parent.
	 * @param strRole The parent role name.
	 * @param bRecurse True to recurse.
	 * @return The list of child roles.
	 * @throws AciException when the action fails.
	 */
	public String[] getChildRoleList(String strRole, boolean bRecurse) throws AciException
	{
  		AciAction action = new AciAction("RoleGetChildRoleList");
  		action.setParameter(new ActionParameter("RoleName", strRole));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		AciResponse response = m_connection.aciActionExecute(action);
	
  		// The array length comes from autn:numroles, so that count must match the number of
  		// autn:role elements that follow. A slot with no element stays null.
  		int iNumRoles = StringUtils.atoi(response.getTagValue("autn:numroles"), 0);
  		String[] asRoles = new String[iNumRoles];
	
  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:role");
  		while (rsp != null)
  		{    
  			asRoles[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:role");
  		}
  		return asRoles;
	}

	/** Get a list of all parent roles of a child.
	 * @param strRole The child role name.
	 * @param bRecurse True to recurse.
	 * @return The list of parent roles.
	 * @throws AciException when the action fails.
	 */
	public String[] getParentalRoleList(String strRole, boolean bRecurse) throws AciException
	{
  		AciAction action = new AciAction("RoleGetParentRoleList");
  		action.setParameter(new ActionParameter("RoleName", strRole));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		AciResponse response = m_connection.aciActionExecute(action);

  		int iNumRoles = StringUtils.atoi(response.getTagValue("autn:numroles"), 0);
  		String[] asRoles = new String[iNumRoles];

  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:role");
  		while (rsp != null)
  		{    
  			asRoles[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:role");
  		}
  		return asRoles;
	}

	/** Get the whole privilege list.
	 * @return The privilege list.
	 * @throws AciException when the action fails.
	 */
	public String[] getPrivilegeList() throws AciException
	{
  		AciAction action = new AciAction("RoleGetPrivilegeList");
  		AciResponse response = m_connection.aciActionExecute(action);

		// This relies on autn:numprivileges matching the number of autn:privilege elements. Any
		// slot with no element stays null.
		int iNumPrivileges = StringUtils.atoi(response.getTagValue("autn:numprivileges"), 0);
		String[] asPrivileges = new String[iNumPrivileges];

		int iIndex = 0;
		AciResponse rsp = response.findFirstOccurrence("autn:privilege");
		while (rsp != null)
		{    
			asPrivileges[iIndex++] = rsp.getValue();
			rsp = rsp.next("autn:privilege");
		}
		return asPrivileges;
	}

	/** Get the whole role list.
	 * @return The role list.
	 * @throws AciException when the action fails.
	 */
	public String[] getRoleList() throws AciException
	{
  		AciAction action = new AciAction("RoleGetRoleList");
  		AciResponse response = m_connection.aciActionExecute(action);

		int iNumRoles = StringUtils.atoi(response.getTagValue("autn:numroles"), 0);
		String[] asRoles = new String[iNumRoles];

		int iIndex = 0;
		AciResponse rsp = response.findFirstOccurrence("autn:role");
		while (rsp != null)
		{    
			asRoles[iIndex++] = rsp.getValue();
			rsp = rsp.next("autn:role");
		}
		return asRoles;
	}

	/** Get the whole role list for the current user.
	 * @param strUser The user name.
	 * @param bIncludeSubRoles true to recurse the roles
	 * @return The user's role list.
	 * @throws AciException when the action fails.
	 */
	public String[] getRoleList(String strUser, boolean bIncludeSubRoles) throws AciException
	{
  		AciAction action = new AciAction("UserRead");
  		action.setParameter(new ActionParameter("Function", "Authenticate"));
  		action.setParameter(new ActionParameter("Password", "*"));
  		action.setParameter(new ActionParameter("Privilege", "*"));
  		action.setParameter(new ActionParameter("Repository", "Autonomy"));
  		action.setParameter(new ActionParameter("RoleList", "True"));
  		action.setParameter(new ActionParameter("UserName", strUser));
  		action.setParameter(new ActionParameter("Value", "*"));
  		AciResponse response = m_connection.aciActionExecute(action);

		int iNumRoles = StringUtils.atoi(response.getTagValue("autn:numroles"), 0);
		String[] asRoles = new String[iNumRoles];

		int iIndex = 0;
		AciResponse rsp = response.findFirstOccurrence("autn:role");
		while (rsp != null)
		{    
			asRoles[iIndex++] = rsp.getValue();
			rsp = rsp.next("autn:role");
		}
		return asRoles;
	}

	/** Get the role list with specified privileges.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value.
	 * @param bRecurse Whether to recurse or not.
	 * @param strMode The mode (resolved or other).
	 * @return The role list.
	 * @throws AciException when the action fails.
	 */
	public String[] getRoleListWithPrivileges(String strPrivilege, String strValue, boolean bRecurse, String strMode) throws AciException
	{
  		AciAction action = new AciAction("RolePrivilegeGetRoleList");
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Value", strValue));
  		action.setParameter(new ActionParameter("mode", strMode));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		AciResponse response = m_connection.aciActionExecute(action);
	
  		int iNumRoles = StringUtils.atoi(response.getTagValue("autn:numroles"), 0);
  		String[] asRoles = new String[iNumRoles];
	
  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:role");
  		while (rsp != null)
  		{    
  			asRoles[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:role");
  		}
  		return asRoles;
	}

	/** Get the user list.
	 * @param iStart The first user position to return, or negative for the default.
	 * @param iCount The maximum number of users to return, or negative for the default.
	 * @param strMatch A string to match against the start of the user name.
	 * @return The user list.
	 * @throws AciException when the action fails.
	 */
	public String[] getUserList(int iStart, int iCount, String strMatch) throws AciException
	{
  		AciAction action = new AciAction("UserReadUserList");
		// Negative start and count leave the parameter out. Zero is sent as given.
		if (iStart >= 0)
		{
  			action.setParameter(new ActionParameter("start", iStart));
		}

		if (iCount >= 0)
		{
  			action.setParameter(new ActionParameter("maxusers", iCount));
		}

		// A null or invalid match string sends no startmatch parameter.
		if (StringUtils.strValid(strMatch) == true)
		{
  			action.setParameter(new ActionParameter("startmatch", strMatch));
		}

  		AciResponse response = m_connection.aciActionExecute(action);
	
  		int iNumUsers = StringUtils.atoi(response.getTagValue("autn:numusers"), 0);
  		String[] asUsers = new String[iNumUsers];
	
  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:user");
  		while (rsp != null)
  		{    
  			asUsers[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:user");
  		}
  		return asUsers;
	}

	/** Get the user list with a privilege value; always returns null.
	 * @param strPrivilege The privilege name.
	 * @param strValue The privilege value.
	 * @param bResolved Resolved flag (not used).
	 * @return null.
	 */
	private String[] getUserListWithPrivileges(String strPrivilege, String strValue, boolean bResolved)
	{
		// This always returns null, whatever the arguments.
  		return null;
	}

	/** Get the user list for a specific role.
	 * @param strRole The role name.
	 * @param iStart The first user position to return, or negative for the default.
	 * @param iCount The maximum number of users to return, or negative for the default.
	 * @param strMatch A string to match against the user name to select.
	 * @param bRecurse True to include users of child roles.
	 * @return The user list.
	 * @throws AciException when the action fails.
	 */
	public String[] getUserListWithRole(String strRole, int iStart, int iCount, String strMatch, boolean bRecurse) throws AciException
	{
  		AciAction action = new AciAction("RoleGetUserList");
  		action.setParameter(new ActionParameter("RoleName", strRole));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
		// Negative values leave the parameter out, and an invalid match string is not sent.
		if (iStart >= 0)
		{
  			action.setParameter(new ActionParameter("start", iStart));
		}

		if (iCount >= 0)
		{
    			action.setParameter(new ActionParameter("maxusers", iCount));
		}

		if (StringUtils.strValid(strMatch) == true)
		{
    			action.setParameter(new ActionParameter("match", strMatch));
		}
  		AciResponse response = m_connection.aciActionExecute(action);
		int iNumUsers = StringUtils.atoi(response.getTagValue("autn:numusers"), 0);
		String[] asUsers = new String[iNumUsers];

		int iIndex = 0;
		AciResponse rsp = response.findFirstOccurrence("autn:user");
		while (rsp != null)
		{    
			asUsers[iIndex++] = rsp.getValue();
			rsp = rsp.next("autn:user");
		}
		return asUsers;
	}

	/** Get the user  privilege values for a specified user, and a specific privilege.
	 * @param strUser The user name.
	 * @param strPrivilege The privilege name.
	 * @param bRecurse True to recurse.
	 * @return The privilege value list.
	 * @throws AciException when the action fails.
	 */
	public String[] getUserPrivilege(String strUser, String strPrivilege, boolean bRecurse) throws AciException
	{
  		AciAction action = new AciAction("RoleGetUserPrivilegeValueList");
  		action.setParameter(new ActionParameter("UserName", strUser));
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		AciResponse response = m_connection.aciActionExecute(action);
	
  		int iNumValues = StringUtils.atoi(response.getTagValue("autn:numvalues"), 0);
  		String[] asValues = new String[iNumValues];
	
  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:value");
  		while (rsp != null)
  		{    
  			asValues[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:value");
  		}
  		return asValues;
	}

	/** Get the privilege values for a specific role/privilege.
	 * @param strRole The role name.
	 * @param strPrivilege The privilege name.
	 * @param bRecurse True to recurse.
	 * @return The privilege value list.
	 * @throws AciException when the action fails.
	 */
	public String[] getValuesForRole(String strRole, String strPrivilege, boolean bRecurse) throws AciException
	{
		// This defaults to resolved mode.
		return getValuesForRole(strRole, strPrivilege, bRecurse, "resolved");
	}

	/** Get the privilege values for a specific role/privilege.
	 * @param strRole The role name.
	 * @param strPrivilege The privilege name.
	 * @param bRecurse True to recurse.
	 * @param strMode The mode (resolved or other).
	 * @return The privilege value list.
	 * @throws AciException when the action fails.
	 */
	public String[] getValuesForRole(String strRole, String strPrivilege, boolean bRecurse, String strMode) throws AciException
	{
  		AciAction action = new AciAction("RoleGetRolePrivilegeValueList");
  		action.setParameter(new ActionParameter("RoleName", strRole));
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Mode", strMode));
  		action.setParameter(new ActionParameter("Recurse", bRecurse));
  		AciResponse response = m_connection.aciActionExecute(action);
	
  		int iNumValues = StringUtils.atoi(response.getTagValue("autn:numvalues"), 0);
  		String[] asValues = new String[iNumValues];
	
  		int iIndex = 0;
  		AciResponse rsp = response.findFirstOccurrence("autn:value");
  		while (rsp != null)
  		{    
  			asValues[iIndex++] = rsp.getValue();
  			rsp = rsp.next("autn:value");
  		}
  		return asValues;
	}

	/** Test whether the role has this privilege/value.
	 * @param strRole The role name.
	 * @param strPrivilege The privilege name.
	 * @param strValue The privilege value.
	 * @param bRecurse True to recurse.
	 * @return true if this role has the privilege/value.
	 * @throws AciException when the action fails.
	 */
	public boolean hasRoleGotPrivilege(String strRole, String strPrivilege, String strValue, boolean bRecurse) throws AciException
	{
		String[] asPrivileges = getValuesForRole(strRole, strPrivilege, bRecurse);
		// The value match is case-insensitive, against values resolved with the given recursion.
		return StringUtils.isStringInStringArray(asPrivileges, strValue, true) > -1;
	}

	/** Test whether the user has this privilege/value.
	 * @param strUser The user name.
	 * @param strPrivilege The privilege name.
	 * @param strValue The privilege value.
	 * @param bRecurse Recurse flag (not used by this lookup).
	 * @return true if this user has the privilege/value.
	 * @throws AciException when the action fails.
	 */
	public boolean hasUserGotPrivilege(String strUser, String strPrivilege, String strValue, boolean bRecurse) throws AciException
	{
  		AciAction action = new AciAction("UserRead");
  		action.setParameter(new ActionParameter("Function", "Authenticate"));
  		action.setParameter(new ActionParameter("Password", "*"));
  		action.setParameter(new ActionParameter("Privilege", "*"));
  		action.setParameter(new ActionParameter("Repository", "Autonomy"));
  		action.setParameter(new ActionParameter("RoleList", "True"));
  		action.setParameter(new ActionParameter("UserName", strUser));
  		action.setParameter(new ActionParameter("Value", "*"));
  		AciResponse response = m_connection.aciActionExecute(action);
		
		boolean bFound = false;
		if (response != null)
		{
			String sTagName = "";
			String sValueName = "";

    		AciResponse rsp = response.findFirstOccurrence("autn:privilege");
    		while (rsp != null)  
			{
				// Privilege names match case-insensitively. Elements without an autn:name tag are
				// passed over.
				sTagName = rsp.getTagValue("autn:name");
				if (sTagName != null)
				{
					if (sTagName.equalsIgnoreCase(strPrivilege) == true)
					{
						bFound = true;
						break;
					}
				}
  		      rsp = rsp.next("autn:privilege");
			}

			if (bFound == true)
			{
				// The flag is reset so that the result is true only when both the privilege name
				// and the value match. The value match also ignores case.
				bFound = false;
				rsp = rsp.findFirstOccurrence("autn:value");
				while (rsp != null)  
				{
					sValueName = rsp.getValue();
					if (sValueName != null)
					{
						if (sValueName.equalsIgnoreCase(strValue) == true)
						{
							bFound = true;
							break;
						}
					}
					rsp = rsp.next("autn:value");
				}
			}
		}
		return bFound;
	}

	/** Return is a role is the target of another.
	 * @param strChild The child role
	 * @param strParent The parent role.
	 * @return true if the role is a child of the parent.
	 * @throws AciException when the action fails.
	 */
	public boolean isRoleInRole(String strChild, String strParent) throws AciException
	{
  		AciAction action = new AciAction("RoleIsRoleInRole");
  		action.setParameter(new ActionParameter("RoleName", strChild));
  		action.setParameter(new ActionParameter("ParentRoleName", strParent));
	
		boolean bReturn = false;

  		AciResponse response = m_connection.aciActionExecute(action);
		if (response != null)
		{
  			AciResponse rsp = response.findFirstOccurrence("autn:isroleinrole");
			if (rsp != null)
			{
				// A missing autn:isroleinrole element, or any value other than "true" in any case,
				// gives false.
				bReturn =  rsp.getValue().equalsIgnoreCase("true");
			}
		}
		return bReturn;
	}

	/** Remove a privilege from a role.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value.
	 * @param strRoleName The role name.
	 * @throws AciException when the action fails.
	 */
	public void removePrivilegeFromRole(String strPrivilege, String strValue, String strRoleName) throws AciException
	{
  		AciAction action = new AciAction("RoleRemovePrivilegeFromRole");
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Value", strValue));
  		m_connection.aciActionExecute(action);
	}

	/** Remove a privilege from a role.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value.
	 * @param strRoleName The role name.
	 * @param bPositive true for positive, false for negative.
	 * @throws AciException when the action fails.
	 */
	public void removePrivilegeFromRole(String strPrivilege, String strValue, String strRoleName, boolean bPositive) throws AciException
	{
  		AciAction action = new AciAction("RoleRemovePrivilegeFromRole");
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("Value", strValue));
  		action.setParameter(new ActionParameter("Positive", bPositive));
  		m_connection.aciActionExecute(action);
	}

	/** Remove a parent role from a role.
	 * @param strChild The child role.
	 * @param strParent The parent role.
	 * @throws AciException when the action fails.
	 */
	public void removeRoleFromRole(String strChild, String strParent) throws AciException
	{
  		AciAction action = new AciAction("RoleRemoveRoleFromRole");
  		action.setParameter(new ActionParameter("RoleName", strChild));
  		action.setParameter(new ActionParameter("ParentRoleName", strParent));
  		m_connection.aciActionExecute(action);
	}

	/** Remove a user from a role.
	 * @param strUser The user name.
	 * @param strRole The parent role.
	 * @throws AciException when the action fails.
	 */
	public void removeUserFromRole(String strUser, String strRole) throws AciException
	{
  		AciAction action = new AciAction("RoleRemoveUserFromRole");
  		action.setParameter(new ActionParameter("UserName", strUser));
  		action.setParameter(new ActionParameter("RoleName", strRole));
  		m_connection.aciActionExecute(action);
	}

	/** Enter batch mode - keep actions until batchSend() is called.
	 */
	public void batchReset()
	{
		// The table is replaced, so anything queued and not yet sent is discarded.
		m_bBatching = true;
		m_htBatches = new Hashtable();
	}

	/** Set a privilege on a role, or queue it when in batch mode.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value to set.
	 * @param strRoleName The role name.
	 * @param bPositive true if positive, false if negative.
	 * @throws AciException when the action fails.
	 */
	public void setPrivilegeForRole(String strPrivilege, String strValue, String strRoleName, boolean bPositive) throws AciException
	{
		if (m_bBatching == true)
		{
			// The batch key groups calls by role, privilege and sign, so positive and negative
			// values for one privilege go out as separate calls. For example, role guest,
			// privilege Databases, positive gives "guest/Databases1".
			String sThisBatch = strRoleName + "/" + strPrivilege + (bPositive ? "1" : "0");
			RoleCall rcThis = (RoleCall)m_htBatches.get(sThisBatch);
			if (rcThis == null)
			{
				rcThis = new RoleCall();
				rcThis.m_sPrivilege = strPrivilege;
				rcThis.m_sRoleName = strRoleName;
				rcThis.m_bPositive = bPositive;
				rcThis.m_vBatch = new Vector();
				m_htBatches.put(sThisBatch, rcThis);
			}
			// Values keep their insertion order and duplicates are kept. Nothing is sent until
			// batchSend().
			rcThis.m_vBatch.addElement(strValue);
		}
		else
		{
			setPrivilegeForRoleInt(strPrivilege, strValue, strRoleName, bPositive);
		}
	}

	/** Set the privilege values on a role absolutely.
	 * @param strPrivilege The privilege name.
	 * @param asValues The values to set.
	 * @param strRoleName The role name.
	 * @param bPositive true if positive, false if negative.
	 * @throws AciException when the action fails.
	 */
	public void setPrivilegeAbsolute(String strPrivilege, String[] asValues, String strRoleName, boolean bPositive) throws AciException
	{
  		AciAction action = new AciAction("RoleSetPrivilegeForRole");
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		// All values go in one comma-joined parameter. With Absolute set, the role's existing
  		// values for the privilege are replaced instead of added to.
  		action.setParameter(new ActionParameter("Value", StringUtils.combine(asValues, ",")));
  		action.setParameter(new ActionParameter("Absolute", true));
  		action.setParameter(new ActionParameter("Positive", bPositive));
  		m_connection.aciActionExecute(action);
	}

	/** Set the privilege on a role.
	 * @param strPrivilege The privilege name.
	 * @param strValue The value (or comma-separated values) to set.
	 * @param strRoleName The role name.
	 * @param bPositive true if positive, false if negative.
	 * @throws AciException when the action fails.
	 */
	private void setPrivilegeForRoleInt(String strPrivilege, String strValue, String strRoleName, boolean bPositive) throws AciException
	{
  		AciAction action = new AciAction("RoleSetPrivilegeForRole");
  		action.setParameter(new ActionParameter("Privilege", strPrivilege));
  		action.setParameter(new ActionParameter("RoleName", strRoleName));
  		action.setParameter(new ActionParameter("Value", strValue));
  		action.setParameter(new ActionParameter("Positive", bPositive));
  		m_connection.aciActionExecute(action);
	}

	/** Copy the privilege list of a role to another.
	 * @param strRoleSrc The source role name.
	 * @param strRoleDst The target role name.
	 * @param strPrivilege The privilege name.
	 * @throws AciException when the action fails.
	 */
	public void copyPrivilegeValues(String strRoleSrc, String strRoleDst, String strPrivilege) throws AciException
	{
		// The source values are read without recursion, so only the values the source role
		// resolves for itself are copied. The destination's previous values are replaced.
		setPrivilegeAbsolute(strPrivilege, getValuesForRole(strRoleSrc, strPrivilege, false), strRoleDst, true);
	}

	/** Send a set of actions to the ACI engine.
	 * @throws AciException when any action fails.
	 */
	public void batchSend() throws AciException
	{
		// Batching is cleared first, so later setPrivilegeForRole calls go straight to the server.
		// m_htBatches is not emptied, so a second batchSend() without batchReset() sends the same
		// calls again. Hashtable enumeration order is unspecified, so the call order across keys
		// may differ from the order the values were queued.
		m_bBatching = false;

		RoleCall rcThis;
		for (Enumeration e = m_htBatches.keys(); e.hasMoreElements(); )
		{
			String sKey = (String)e.nextElement();
			rcThis = (RoleCall)m_htBatches.get(sKey);
			if (rcThis.m_vBatch.size() > 0)
			{
				StringBuffer sbBatch = new StringBuffer(1024);
				for (int iIndex = 0; iIndex < rcThis.m_vBatch.size(); iIndex++)
				{
					sbBatch.append((String)rcThis.m_vBatch.elementAt(iIndex)).append(',');
				}	
				// This removes the trailing comma. The size check above guarantees at least one
				// value, so the length is never zero here. For example, values a and b give "a,b".
				sbBatch.setLength(sbBatch.length()-1);
				setPrivilegeForRoleInt(rcThis.m_sPrivilege, sbBatch.toString(), rcThis.m_sRoleName, rcThis.m_bPositive);
			}
		}

	}

	/** Get the template user name for this user role.
	 * @param strRole The role to get the template for
	 * @return The template user name.
	 * @throws AciException when the action fails.
	 */
	public String getTemplateUserName(String strRole) throws AciException
	{
		String[] asValues = getValuesForRole(strRole, PRIVILEGE_TEMPLATEUSER, false);

		if (asValues != null && asValues.length > 0)
		{
			// templateuser is single-valued, so only the first value is used.
			return asValues[0];
		}
		else
		{
			// A role with no templateuser value falls back to the DefaultUserName setting, or
			// "portaldefault".
			return CurrentSecurity.getKeyByName("DefaultUserName", "portaldefault");
		}
	}

	/** Get the template user name for this user's template role.
	 * @param info The user to get the template for
	 * @return The template user name, or null if info is null.
	 * @throws AciException when the action fails.
	 */
	public String getTemplateUserName(UserInfo info) throws AciException
	{
		String strRoleTemplate = null;

		if (info == null)
		{
			return null;
		}
		else
		{
			// The template is chosen by the user's template role, not by the user name.
			strRoleTemplate = getTemplateUserName(info.getTemplateRole());

			if (strRoleTemplate == null)
			{
				strRoleTemplate = CurrentSecurity.getKeyByName("DefaultUserName", "default");
			}

			return strRoleTemplate;
		}
	}

	/** Method to get a security parameter, or an alternative.
	 *
	 */
	private String readSecurityParam(String strKey, String strAlternative)
	{
		String strValue = CurrentSecurity.getKeyByName(strKey);
		// A missing or invalid value is replaced by the default and stored back, so later lookups
		// return the same value.
		if (! StringUtils.strValid(strValue))
		{
			strValue = strAlternative;

			// store the default back into the security settings
			CurrentSecurity.setKeyByName(strKey, strValue);
		}
		return strValue;
	}

	/** Method to test whether a String is in a String[].
	 * Note that the test is case-insensitive.
	 *
	 */
	private boolean stringInArray(String strKey, String[] asList)
	{
		// The test is case-insensitive, and any index other than -1 counts as found.
		return StringUtils.isStringInStringArray(asList, strKey, true) != -1;
	}

	private void setSignUpPassword(String strRoleName, String strPassword) throws AciException
	{
		// The call goes through setPrivilegeForRole, so it is queued while in batch mode.
		setPrivilegeForRole(PRIVILEGE_SIGNUP_PASSWORD, strPassword, strRoleName, true);
	}

}
