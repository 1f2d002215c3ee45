package com.torbetia.portal4;

import com.torbetia.UAClient.SecurityField;
import com.torbetia.UAClient.UAUser;
import com.torbetia.UAClient.UserSecurityFields;
import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.config.ConfigFile;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PortalInfo holds the core of the portal implementation information and
 * controls the access to various sub-levels.  Each user and portlet
 * object has a reference back to the PortalInfo Object.  For example:
 *
 * CurrentPortal.getAllPortletsObject() - to access the portlet
 * information for the database.
 *
 * CurrentPortal.getSecurityObject() - to get info on security.
 *
 * etc.
 *
 *
 */
public class PortalInfo extends ConfigFile
{

    public String   PORTAL_BACKEND_LOCATION         = null;
    public boolean  isInitialised                   = false;
    public boolean  bPortletSettingsOverlaid        = false;
    public boolean  bAPSL2PortletSettingsOverlaid   = false;
    public LogFile  logfile                         = null;

    /**
     * Shared by every PortalInfo instance. Once a non-negative version has been read, later
     * instances reuse it rather than reading their own config. -1 means not read yet.
     */
    private static int      _nVersion       = -1;
    protected boolean       _bLogFull       = false;

    protected AllPortlets AllPortlets;
    protected SecurityInfo CurrentSecurity;
    protected RolesInfo CurrentRoles;

    protected Hashtable htAttributes = new Hashtable();

    protected AciConnection m_defaultConnection;

    public static final String DEFAULT_SECTION      = "Default";
    public static final String PORTAL_SECTION       = "Portal";
    public static final String LOG_SECTION          = "Log";
    public static final String SERVERS_SECTION      = "Servers";
    public static final String ADMIN_SECTION        = "Admin";
    public static final String LANGUAGE_SECTION     = "Language";
    public static final String DEFAULTSTYLE_SECTION = "StyleDefaults";
    public static final String CONTENT_SECTION      = "Content";

    public static final String DEFAULT_IDOL_RETRIES  = "5";
    public static final String DEFAULT_IDOL_TIMEOUT  = "500";
    public static final String DEFAULT_IDOL_PROTOCOL = "http";
    public static final String DEFAULT_IDOL_ENCODING = "utf-8";

    protected UserInfo m_defaultUser = null;

    /**
     * Creates a new instance of PortalInfo
     */
    public PortalInfo(String filename) throws FileNotFoundException {
        super(filename);
        // Read only here, so a later change to LogLevel has no effect on this instance. The match
        // ignores case, e.g. "Full" enables full logging; a missing key or any other value leaves
        // it off.
        _bLogFull = readString(LOG_SECTION, "LogLevel", "normal").toLowerCase().equals("full");
    }

    /**
     * Returns the location of the home of the backend information for the
     * protal.
     *
     * @return  The base path where the backend data is stored.
     */
    public String getBasePath() {
        return PORTAL_BACKEND_LOCATION;
    }

    /**
     * Returns the object handeling the portlets information.
     *
     * @return  A reference to the AllPortlets object.
     */
    public AllPortlets getAllPortletsObject()
    {
        return AllPortlets;
    }

    /**
     * Returns the object handeling the security information.
     *
     * @return  A reference to the SecurityInfo object.
     */
    public SecurityInfo getSecurityObject()
    {
        return CurrentSecurity;
    }

    /**
     * Returns the object handeling the roles information.
     *
     * @return  A reference to the RolesInfo object.
     */
    public RolesInfo getRolesObject()
    {
        return CurrentRoles;
    }

    /**
     * Configure the details of the supplied AciConnection using the settings
     * read from the portal's config file.
     *
     * @param connection  Connection to configure.
     */
    public void setACIServerSettings(AciConnection connection) {
        if(connection != null) {
            // When these keys are missing, the defaults are 1 retry, a 10000 timeout and
            // iso-8859-15 encoding.
            connection.setRetries(readInt(SERVERS_SECTION, "ACIServerRetries", 1));
            connection.setTimeout(readInt(SERVERS_SECTION, "ACIServerTimeout", 10000));
            connection.setCharacterEncoding(readString(LANGUAGE_SECTION, "CharacterEncoding", "iso-8859-15"));
        }
    }

    /**
     * At high levels of logging this writes a message to  the logfile object.
     *
     * @param message  String to be written to the log files.
     */
    public void LogFull(String message) {
        logFull(message);
    }

    /**
     * At high levels of logging this writes a message to  the logfile object.
     *
     * @param message  String to be written to the log files.
     */
    public void logFull(String message) {

        if(_bLogFull) {
            // logfile must be assigned before any logging call, or this throws
            // NullPointerException.
            logfile.log(message);
        }
    }

    /**
     * Write directly to the specified logFile.
     *
     * @param logMessage string message to print to the logfile.
     */
    public void Log(String logMessage)
    {
        logfile.log(logMessage);
    }

    /**
     * Given a Throwable object, the StackTrace is printed out to the logfile.
     *
     * @param thr Throwable object which was just thrown.
     */
    public void LogThrowable(Throwable thr)
    {
        logfile.logThrowable(thr);
    }

    /**
     * Updates an existing user or creates a new user on the back-end.
     *
     * @param sUserName Name of user to create or update.
     * @param sPassword Password for the user.
     * @param usfDetails Optional user details also to set.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void updateOrCreateUser(String sUserName, String sPassword, UserSecurityFields usfDetails) throws AciException {
        AciAction ActUserRead = new AciAction("UserRead");
        ActUserRead.setParameter(new ActionParameter("Function","Authenticate"));
        ActUserRead.setParameter(new ActionParameter("Password","*"));
        ActUserRead.setParameter(new ActionParameter("Privilege","*"));
        ActUserRead.setParameter(new ActionParameter("Repository","Autonomy"));
        ActUserRead.setParameter(new ActionParameter("RoleList","True"));
        ActUserRead.setParameter(new ActionParameter("UserName",sUserName));
        ActUserRead.setParameter(new ActionParameter("Value","*"));
        // A failed UserRead is taken to mean the user does not exist, and the user is then
        // created. Either way the user is then edited to set the password and details.
        AciResponse aciResponse = m_defaultConnection.aciActionExecute(ActUserRead);
        if(!aciResponse.checkForSuccess()) {
            // The new user is copied from the template user of the base role, which defaults to
            // "everyone".
            String sTemplate = CurrentSecurity.getKeyByName("BaseRole","everyone");
            sTemplate = CurrentRoles.getTemplateUserName(sTemplate);
            // With overwrite false, an existing destination user is not replaced.
            copyUser(sTemplate,sUserName,false);
        }
        {
            AciAction actUserEdit = new AciAction("UserEdit");
            actUserEdit.setParameter(new ActionParameter("UserName",sUserName));
            actUserEdit.setParameter(new ActionParameter("NewPassword",sPassword));
            // With resetpassword the new password is set without supplying the old one.
            actUserEdit.setParameter(new ActionParameter("resetpassword","true"));

            if (usfDetails != null) {
                String[] sTypes = usfDetails.getSecurityTypeNames();
                Vector[] vtFieldSets = usfDetails.getSecurityTypeFields();

                if (sTypes != null && sTypes.length > 0) {

                    for (int ii = 0; ii < sTypes.length; ii++) {
                        // vtFieldSets must run parallel to sTypes: entry ii holds the fields of
                        // type sTypes[ii].
                        Enumeration enumField = vtFieldSets[ii].elements();

                        while (enumField.hasMoreElements()) {
                            SecurityField sfField = (SecurityField)enumField.nextElement();

                            // Null fields and blank values are not sent, so the back-end value for
                            // them stays unchanged.
                            if(sfField != null && StringUtils.strValid(sfField.getValue())) {
                                // The parameter name joins the type and field name, e.g. type "NT"
                                // and field "Domain" give "SecurityNTDomain".
                                actUserEdit.setParameter(new ActionParameter("Security"+sTypes[ii]+sfField.getName(),sfField.getValue()));
                            }
                        }
                    }
                }
            }

            getDefaultConnection().aciActionExecute(actUserEdit);
        }
    }

    /**
     * Updates an existing user or creates a new user on the back-end.
     *
     * @param sUserName Name of user to create or update.
     * @param sPassword Password for the user.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void updateOrCreateUser(String sUserName, String sPassword) throws AciException {

        updateOrCreateUser(sUserName, sPassword, null);
    }

    /**
     * Instruct Portal to make a copy of the indicated user.
     *
     * @param sUserName User to copy.
     * @param sDestinationUserName Destination for new user name.
     * @param bOverWrite Overwrite old user if already exists?
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public void copyUser( String sUserName, String sDestinationUserName, boolean bOverWrite )
            throws com.torbetia.aci.exceptions.AciException
    {
        AciAction actUserCopy  = new AciAction("UserCopy");
        // Sent as POST rather than GET.
        actUserCopy.usePostHTTPMethod();
        actUserCopy.setParameter(new ActionParameter("UserName",sUserName));
        actUserCopy.setParameter(new ActionParameter("DestinationUserName",sDestinationUserName));
        actUserCopy.setParameter(new ActionParameter("overwrite",bOverWrite));

        m_defaultConnection.aciActionExecute(actUserCopy);
    }

    /**
     * Grab an UserInfo object for the indicated user.
     *
     * @param sUserName Name of user required.
     *
     * @return UserInfo object for particular user name specified.
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public UserInfo getUserInfo(String sUserName) throws AciException, Exception
    {
        return new UserInfo(this, sUserName, 0);
    }

    /**
     * Grab an UserInfo object for the indicated user.
     *
     * @param sUserName Name of user required.
     *
     * @return UserInfo object for particular user name specified.
     */
    public UserInfo readUserInfo(String sUserName)
    {
        UserInfo userInfo = null;
        try
        {
            userInfo = getUserInfo( sUserName );
        }
        catch ( Exception e )
        {
            // Any failure is reported as null rather than thrown, so callers must check for null.
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * Grab the default UserInfo object.
     *
     * @param bForceReload Reload the default user from the back-end first?
     *
     * @return Default UserInfo object.
     */
    public UserInfo getDefaultUser( boolean bForceReload )
    {
        if ( bForceReload )
        {
            try
            {
                // A missing DefaultUserName falls back to "Default", not the "default" used by
                // readDefaultUserName. On failure the previously held default user is kept, which
                // may be null.
                m_defaultUser = new UserInfo( this, readString( ADMIN_SECTION, "DefaultUserName", DEFAULT_SECTION ), 0 );
            }
            catch ( Exception e )
            {
                Log("getDefaultUser: Failed to read default user:");
                LogThrowable(e);
            }
        }
        return m_defaultUser;
    }

    /**
     * Instruct system to update the default configuration file.
     *
     * @param uiDefaultUser The new default user information.
     *
     * @return Successful or not.
     */
    public boolean updateDefaultUserConfig( UserInfo uiDefaultUser )
    {
        boolean result = false;

        if ( uiDefaultUser != null )
        {
            // The held default user is replaced even if writing the file fails below.
            m_defaultUser = uiDefaultUser;
            // The separator is added here, e.g. base path "/portal" gives
            // "/portal/default_default.cfg".
            String sDefaultFileName = StringUtils.ensureSeparatorAtEnd( getBasePath() ) + "default_default.cfg";
            try
            {
                // The current file is copied to "default_default.cfg.bak" before it is
                // overwritten. If the file cannot be opened, the exception skips the write, and
                // the method returns false.
                new ConfigFile( sDefaultFileName ).writeTo( sDefaultFileName + ".bak", true );
                result = m_defaultUser.writeToCfgFile( sDefaultFileName );
            }
            catch ( FileNotFoundException fnf )
            {
                Log("updateDefaultUserConfig: exception thrown trying to write backup default user config.");
                LogThrowable(fnf);
            }
        }
        return result;
    }

    /**
     * Read the maximum number of pages each user should have.
     *
     * @return Maximum number of pages user allowed.
     */
    public int getUserMaxNumberOfPages()
    {
        return readInt( ADMIN_SECTION, "UserMaxNumberOfPages", 10 );
    }

    /**
     * Read the maximum number of portlets that should have in each user page.
     *
     * @return Max portlets allowed per page.
     */
    public int getMaxPortletsPerPage()
    {
        return readInt( ADMIN_SECTION, "MaxPortletsPerPage", 15 );
    }

    /**
     * Remove the indicated users.
     *
     * @param sUsersArray String array of users to remove.
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public void removeUsers(String[] sUsersArray) throws AciException {
        if(sUsersArray!=null) {
            for(int iLoop=0;iLoop<sUsersArray.length;iLoop++) {

                // Null or blank names are skipped. Each user is deleted by its own request, and an
                // exception stops the remaining deletions.
                if(StringUtils.strValid(sUsersArray[iLoop])) {
                    AciAction ActUserDelete = new AciAction("UserDelete");
                    ActUserDelete.setParameter(new ActionParameter("UserName",sUsersArray[iLoop]));
                    m_defaultConnection.aciActionExecute(ActUserDelete);
                }
            }
        }
    }

    /**
     * Set an attribute in the attribute store.
     *
     * @param oAttribute Reference object.
     * @param oValue Value to use.
     */
    public void setAttribute(Object oAttribute, Object oValue) {

        if(oAttribute!=null) {

            // A null value removes the key. Values stored here are therefore never null.
            if(oValue!=null) {
                htAttributes.put(oAttribute,oValue);
            }
            else {
                htAttributes.remove(oAttribute);
            }
        }
    }

    /**
     * Get an attribute from the attribute store.
     *
     * @param oAttribute Reference object.
     * @param oDefaultValue Default return object.
     *
     * @return Indicated object, or specified default.
     */
    public Object getAttribute(Object oAttribute, Object oDefaultValue) {
        Object oReturn = null;

        if(oAttribute!=null) {
            oReturn = htAttributes.get(oAttribute);
            // Since stored values are never null, a null lookup means the key is absent, and the
            // default is returned.
            if(oReturn==null) oReturn = oDefaultValue;
        }
        return oReturn;
    }

    /**
     * Get an object from the attribute store.
     *
     * @param oAttribute Reference object.
     *
     * @return Indicated object, or null.
     */
    public Object getAttribute(Object oAttribute) {
        Object oReturn = null;

        if(oAttribute!=null) {
            oReturn = htAttributes.get(oAttribute);
        }
        return oReturn;
    }

    /**
     * Remove the indicated attribute from the storage store.
     *
     * @param oAttribute Reference to object being removed.
     */
    public void removeAttribute(Object oAttribute) {

    	try {
    		// Hashtable rejects a null key with an exception. The catch makes removing a null key
    		// do nothing.
    		htAttributes.remove(oAttribute);
        }
        catch(Exception e1) {}
    }

    /**
     * Flushes out the attribute store to allow new data to be loaded from
     * the aci server.
     */
    public void flushObjectStore() {

        // A new table also drops the cached "PiBStatus", so the next getDatabaseNames call queries
        // the server again.
        htAttributes = new Hashtable();
        bPortletSettingsOverlaid = false;
    }

    /**
     * Grab the default ACIConnection object.
     *
     * @return ACIConnection object.
     */
    public AciConnection getDefaultConnection()
    {
        return m_defaultConnection;
    }

    /**
     * Saves the config file back to disk.
     */
    public void save() {

        try {
            write();
        }
        catch(Exception e1) {
            Log("PortalInfo: Could not save config file - "+e1.toString());
        }
    }

    /**
     * Authenticate the user.
     *
     * @param sUserName User name to check.
     * @param sPassword Password if known, or null.
     * @param sDomain Domain to authenticate into if specifying password.
     * @param sRepository Repository to authenticate into if not using Autonomy Security.
     * @param bAcceptPasswordExpired Not used.
     *
     * @return Successful auth or not?
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public boolean authenticate(String sUserName,String sPassword,String sDomain,String sRepository,boolean bAcceptPasswordExpired) throws AciException {
        boolean bAuthenticated = false;
        AciAction actSecurity  = null;
        AciResponse securityResponse = null;

        actSecurity  = new AciAction("Security");
        actSecurity.setParameter(new ActionParameter("UserName",sUserName));
        // When the password is null, it is not sent at all.
        if(sPassword !=null)
            actSecurity.setParameter(new ActionParameter("Password",sPassword));
        if(sRepository !=null) {
            actSecurity.setParameter(new ActionParameter("repository",sRepository));
        }
        else {
            // Without a repository, the method from security.cfg's AuthenticationMethod is used,
            // defaulting to "autonomy_security".
            actSecurity.setParameter(new ActionParameter("repository",CurrentSecurity.getKeyByName("AuthenticationMethod","autonomy_security")));
        }
        if(sDomain !=null)
            actSecurity.setParameter(new ActionParameter("domain",sDomain));

        securityResponse = m_defaultConnection.aciActionExecute(actSecurity);
        if(securityResponse!=null) {
            if(securityResponse.checkForSuccess()) {
                AciResponse authenticate = securityResponse.findFirstOccurrence("autn:authenticate");
                if(authenticate != null) {
                    // Only the exact value "true" authenticates. A null or failed response, or a
                    // missing autn:authenticate tag, returns false.
                    bAuthenticated = authenticate.getValue().equals("true");
                }
            }
        }
        return bAuthenticated;
    }

    /**
     * Remove the indicated user.
     *
     * @param sUserName User to remove.
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public void removeUser(String sUserName)
      throws AciException {
        AciAction ActUserDelete = new AciAction("UserDelete");
        ActUserDelete.setParameter(new ActionParameter("UserName",sUserName));
        m_defaultConnection.aciActionExecute(ActUserDelete);
    }

    /**
     * Reset a users password.
     *
     * @param sUserName User in question.
     * @param sPassword Password of user, if not using admin, or null.
     * @param sNewPassword New password.
     * @param uaCurrentUser Currently online user.
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public void setPasswordFor(String sUserName, String sPassword, String sNewPassword, UAUser uaCurrentUser ) throws AciException {
        AciAction actReset = new AciAction("UserEdit");
        actReset.setParameter(new ActionParameter("UserName",sUserName));
        // A null password means an admin reset. uaCurrentUser must then be non-null and hold
        // AdminRole (default "portaladmin"). Otherwise only a log line is written and no new
        // password is set.
        if(sPassword == null) {
            if(CurrentRoles.doesUserHaveRole(uaCurrentUser.getUserName(),CurrentSecurity.getKeyByName("AdminRole","portaladmin"),true)) {
                actReset.setParameter(new ActionParameter("NewPassword",sNewPassword));
                actReset.setParameter(new ActionParameter("resetpassword","true"));
            }
            else {
                Log("setPasswordFor: Attempt to reset password by non-admin user");
            }
        }
        else {
            actReset.setParameter(new ActionParameter("Password",sPassword));
            actReset.setParameter(new ActionParameter("NewPassword",sNewPassword));
        }

        AciResponse aciResponse = m_defaultConnection.aciActionExecute(actReset);

        if(aciResponse != null)
        {
            AciResponse passwordNode = aciResponse.findFirstOccurrence("autn:password");
            AciResponse passwordChangedNode = aciResponse.findFirstOccurrence("autn:passwordchanged");
            // Success needs autn:password or autn:passwordchanged in the response. A
            // passwordchanged value of "false", in any case, is treated as failure.
            if(passwordNode == null && passwordChangedNode == null) {
                throw new AciException("Could not change password, please try again");
            }
            else {
                if(passwordChangedNode != null && aciResponse.getTagValue("autn:passwordchanged").equalsIgnoreCase("false")) {
                    throw new AciException("Could not change password, please try again");
                }
            }
        }

    }

    /**
     * Get the default user name to use on startup.
     *
     * @return Default user name to use.
     */
    public String readDefaultUserName() {
        return(readString(ADMIN_SECTION, "DefaultUserName", "default"));
    }

    /**
     * Get the configured default setup user.
     *
     * @return Name of the default setup user.
     */
    public String readDefaultSetupUser() {
        return(readString(ADMIN_SECTION, "DefaultSetupUser", "default"));
    }

    /**
     * Reads the portal version from the config with the dots removed, caching
     * the result.
     *
     * @return Version number, or -1 if it cannot be parsed.
     */
    public int getVersionNumber() {
        if ( _nVersion < 0 )
        {
            // The dots are removed before parsing, e.g. "4.5.1" becomes 451. A version that does
            // not parse gives -1, which is not cached, so it is read again on the next call.
            _nVersion = StringUtils.atoi( StringUtils.stringReplace( readString(PORTAL_SECTION, "Version", "0"), ".", "" ), -1 );
        }
        return _nVersion;
    }

    /**
     * Get all the non-internal databases in the indexer. Utilises a PiBStatus
     * attribute in the portal to prevent 1 session making repeat calls.
     *
     *
     * @return  Array of database names.
     *
     * @exception Thrown on problem at ACI level of API.
     */
    public String[] getDatabaseNames() throws Exception {
        // The GetStatus response is cached in the attribute store until flushObjectStore, so
        // repeat calls do not hit the server.
        AciResponse pibStatus  = (AciResponse)getAttribute("PiBStatus");
        AciResponse databases  = null;
        String sDatabaseNames []  = new String[0];

        if(pibStatus==null) {
            pibStatus = m_defaultConnection.aciActionExecute(new AciAction("GetStatus"));
            setAttribute("PiBStatus",pibStatus);
        }
        // The response must contain a build element; the code does not check for it.
        databases = pibStatus.findFirstOccurrence("build").findFirstOccurrence("databases");
        if(databases!=null) {

            int nNumDatabases       = StringUtils.atoi(databases.findFirstOccurrence("num_databases").getValue(),0);
            AciResponse rspDatabase = databases.findFirstOccurrence("database");
            // num_databases only decides whether to scan. The names come from walking every
            // database element, and internal ones are left out. The result is an empty array when
            // nothing qualifies.
            if (nNumDatabases > 0) {

                ArrayList names = new ArrayList(nNumDatabases);
                while(rspDatabase != null) {

                    if (!"true".equals(rspDatabase.getTagValue("internal", ""))) {
                        names.add(rspDatabase.getTagValue("name", ""));
                    }
                    rspDatabase = rspDatabase.next("database");
                }
                sDatabaseNames = new String[names.size()];
                names.toArray(sDatabaseNames);
            }
        }
        return sDatabaseNames;
    }

}
