/*
 * Boots one portal installation per backend folder and keeps a registry of the resulting
 * PortalInfo objects, keyed by the normalised folder path. initialise reads portal.cfg from the
 * folder, opens the log, sets up the user-server connection, and reads the portlet, security and
 * roles settings. It then makes sure a default user, a setup user and an admin-role user exist,
 * creating them from template config files when they are missing. The log must exist before the
 * connection and user steps because each of them writes to Info.logfile, and security and roles
 * must be loaded before checkAdminDetails looks up the admin role through them. getInstance and
 * getDetails read the registry afterwards, and getClient lazily builds one shared client.
 */
package com.torbetia.portal4;

import com.torbetia.UAClient.UAUser;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.client.client;
import com.torbetia.config.ConfigFile;
import com.torbetia.utilities.FileUtils;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PortalDistributor
{
    /**
     * Registry of initialised installations keyed by normalised path. An entry is put only as the
     * last step of initialise, so a start that throws leaves no entry, and re-initialising the
     * same path replaces the earlier PortalInfo.
     */
    private static Hashtable htPortalInfos = new Hashtable();
    /**
     * Created on first use by getClient and then shared by every caller.
     */
    private static client m_client = null;
    
    public static void initialise(String path)
                throws ConfigNotReadException, ServerNotFoundException,
                        AciException
    {
        // Normalised first so that the config, log and template paths built below, and the
        // registry key, use the same form that getInstance computes later.
        path = ensureCorrectPathFormat(path);
        String sConfigFile = path+"portal.cfg";
        System.out.println("Autonomy Portal-in-a-Box: initialising...");
            
        // Checked before constructing PortalInfo so that a wrong ConfigLocation gives a message
        // naming that parameter; the catch below still covers a FileNotFoundException thrown by
        // the constructor itself.
        if(new File(sConfigFile).exists() == false)
        {
            System.out.println(sConfigFile + " not found!! Please check your settings");
            throw new ConfigNotReadException("Incorrect configuration location given by the 'ConfigLocation' parameter in the web application context." +
                " Check that this parameter is correctly set in the web.xml file of this Portal-in-a-Box installation..");
        }
        
        PortalInfo Info = null;
        System.out.println("Reading cfg file at " + sConfigFile);

        try
        {
            Info = new PortalInfo(sConfigFile);
        }
        catch (FileNotFoundException fnf)
        {
            throw new ConfigNotReadException("The portal configuration file '" +
                    "portal.cfg" + "' could not be found. Please make sure this " +
                    "file is present in the portal's backend folder (given by the " +
                    "'ConfigLocation' parameter in the portal's web application context).");
        }
        
        // Stored so that checkUserDetails and checkAdminDetails can find default_default.cfg and
        // default_admin.cfg in the same folder.
        Info.PORTAL_BACKEND_LOCATION = path;
        
        System.out.println("Read cfg file OK");
        
        System.out.println("Initialising " + Info.readString("Portal", "OrganisationName",
                    "Portal-in-a-Box 4"));
        System.out.println("Starting Log...");
            
        String sLogFile = path+"portal.log";
        
        // 4096 is the default used when LogFileMaxSize is absent, and it is also the fallback
        // handed to StringUtils.atoi.
        int iLogLength = StringUtils.atoi(Info.readString("Log", "LogFileMaxSize", "4096"),
                                                            4096);
        Info.logfile = new LogFile(sLogFile, iLogLength);
        Info.logfile.setDateStamp(7);
        LogFile log = Info.logfile;
        
        System.out.println("Log file located at " + sLogFile + ".  All further messages will be put there");
        
        log.log("Portal in a Box starting...");
        
        // Set up the User connection
        log.log("Adding user connection...");
        // Must run after the log is created because it logs, and it sets Info.m_defaultConnection
        // before any of the user checks below run.
        addUAServer(Info);
        log.log("Done adding user connection");
        
        // Make a connection to the DRE
        log.log("Adding query connection...");
        // The query host and port go through their own fallback chain; a missing or non-numeric
        // port makes Integer.parseInt throw NumberFormatException, which is unchecked and leaves
        // the installation unregistered.
        addDRE(Info);
        log.log("Done adding query connection");
        
        // Get all portlets and IDs from the config file
        log.log("OK, Attempting to read Portlet Index cfg file...");
        
        try
        {
            Info.AllPortlets = new AllPortlets(Info);
        }
        catch (FileNotFoundException fnf)
        {
            throw new ConfigNotReadException("The configuration file '" +
                    "portlets.cfg" + "' could not be found. Please make sure this " +
                    "file is present in the portal's backend folder (given by the " +
                    "'ConfigLocation' parameter in the portal's web application context).");
        }
        
        log.log("Read cfg file OK");
        
        // Get all security entries from the cfg file
        log.log("Attempting to read Security config...");

        try
        {
            // Any exception from SecurityInfo, not only a missing file, is reported as a missing
            // security.cfg, and the original exception is not kept.
            Info.CurrentSecurity = new SecurityInfo(Info);
        }
        catch (Exception e)
        {
            throw new ConfigNotReadException("The configuration file '" +
                    "security.cfg" + "' could not be found. Please make sure this " +
                    "file is present in the portal's backend folder (given by the " +
                    "'ConfigLocation' parameter in the portal's web application context).");
        }
        log.log("Read security OK");
        
        // Get all roles from the config file
        log.log("Attempting to initialise Roles handler (RolesInfo class)...");
        // Loaded after security because checkAdminDetails needs both the AdminRole key and the
        // role lists.
        Info.CurrentRoles = RolesInfo.getRolesInfo(Info);
        log.log("Read roles OK");
        
        // Does default user exist
        // This creates a new one if necessary
        log.log("Looking for default user");
        // Throws only when default_default.cfg is missing; any other failure inside is logged and
        // startup continues.
        PortalDistributor.checkUserDetails(Info);
        
        log.log("Done checking for default user");
        
        log.log("Looking for users in administrative role");
        
        // There must be at least one user in the admin role
        // in order for administrative configuration to work.
        // Check that there is such a user and create one if there isn't
        PortalDistributor.checkAdminDetails(Info);

        log.log("Done checking for admin user");
        
        // Portal is initialised
        Info.isInitialised = true;
        log.log("Portal initialised");
        
        Info.LogFull("Initiation complete");
        
        // Registered last, so getInstance only ever returns an installation that got through every
        // step above.
        htPortalInfos.put(path, Info);
    }
    
    /**
     * Ensure that the path is correct format
     */
    private static String ensureCorrectPathFormat(String path)
    {
        // Both initialise and getInstance pass through here, so the key is computed the same way
        // on store and on lookup.
        path = StringUtils.ensureSeparatorAtEnd(
                    FileUtils.correctSeparators(path));
        return path;
    }
    
    private static void addDRE(PortalInfo Info)
    {
        String sIDOLHost = readQueryHost(Info);
        String sIDOLPort = readQueryPort(Info);
        
        // An empty port string, which is what readQueryPort returns when no key is set, makes
        // parseInt throw NumberFormatException.
        AciConnection con = new AciConnection(sIDOLHost, Integer.parseInt(sIDOLPort));
        con.setProtocol(readQueryProtocol(Info));
        
        Info.logfile.log("Using IDOL on "+ sIDOLHost + ":" + sIDOLPort + ".");
    }
    
    private static void addUAServer(PortalInfo Info)
    {
        // User details come from UserHost (etc), then IDOL, then UA settings
        String sUserHost = readUserHost(Info);
        String sUserPort = readUserPort(Info);
        
        // As in addDRE, an unset or non-numeric port makes parseInt throw here.
        AciConnection ACIServer = new AciConnection(sUserHost, Integer.parseInt(sUserPort));
        // The fallbacks of 5 retries and 10000 for the timeout apply only if the value read, which
        // already defaults to the PortalInfo constants, does not parse.
        ACIServer.setRetries(StringUtils.atoi(readUserRetries(Info), 5));
        ACIServer.setTimeout(StringUtils.atoi(readUserTimeout(Info), 10000));
        ACIServer.setCharacterEncoding(readUserEncoding(Info));
        ACIServer.setProtocol(readUserProtocol(Info));
        
        Info.logfile.log("Using IDOL on "+ sUserHost + ":" + sUserPort + ".");
        
        // Set the default user connection
        Info.m_defaultConnection = ACIServer;
    }
    
    /**
     * Reads the quiery host from the portal.cfg configuration file
     */
    private static String readQueryHost(PortalInfo Info)
    {
        // Tries each key in turn and keeps the first valid value; for example, with QueryHost
        // unset and IDOLHost=idolsrv it returns idolsrv. If no key is set it returns an empty
        // string.
        String sVal = Info.readString("Servers", "QueryHost", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLHost", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "DREHost", "");
        return sVal;
    }
    
    /**
     * Reads the quiery port from the portal.cfg configuration file
     */
    private static String readQueryPort(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "QueryPort", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLPort", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "DREPort", "");
        return sVal;
    }
    
    /**
     * Reads the quiery protocol from the portal.cfg configuration file
     */
    private static String readQueryProtocol(PortalInfo Info)
    {
        // Falls back through the keys in turn and finally to "http", so a protocol is always set
        // on the connection.
        String sVal = Info.readString("Servers", "QueryProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "ACIProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = "http";
        return sVal;
    }
    
    /**
     * Reads the user host from the portal.cfg configuration file
     */
    private static String readUserHost(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserHost", "");
        // IDOLHost appears in both this chain and the query chain, so one IDOLHost setting serves
        // both connections unless UserHost or QueryHost overrides it.
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLHost", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "UAHost", "");
        return sVal;
    }
    
    /**
     *Reads the user port from the portal.cfg configuration file
     */
    private static String readUserPort(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserPort", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLPort", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "UAPort", "");
        return sVal;
    }
    
    /**
     * Reads the user retries from the portal.cfg configuration file
     */
    private static String readUserRetries(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserRetries", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLRetries", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "UARetries", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "ACIServerRetries", "");
        // Retries and timeout end at PortalInfo constants rather than literals, so changing those
        // constants changes the defaults here.
        if (!StringUtils.strValid(sVal)) sVal = PortalInfo.DEFAULT_IDOL_RETRIES;
        return sVal;
    }
    
    /**
     * Reads the user timeout from the portal.cfg configuration file
     **/
    private static String readUserTimeout(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserTimeout", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLTimeout", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "UATimeout", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "ACIServerTimeout", "");
        if (!StringUtils.strValid(sVal)) sVal = PortalInfo.DEFAULT_IDOL_TIMEOUT;
        return sVal;
    }
    
    /**
     * Reads the user protocol from the portal.cfg configuration file
     */
    private static String readUserProtocol(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "ACIProtocol", "");
        if (!StringUtils.strValid(sVal)) sVal = "http";
        return sVal;
    }
    
    /**
     * Reads the user encoding from the portal.cfg configuration file
     */
    private static String readUserEncoding(PortalInfo Info)
    {
        String sVal = Info.readString("Servers", "UserEncoding", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "IDOLEncoding", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "UAEncoding", "");
        if (!StringUtils.strValid(sVal)) sVal = Info.readString("Servers", "ACIServerEncoding", "");
        // Encoding defaults to utf-8 when none of the four keys is set.
        if (!StringUtils.strValid(sVal)) sVal = "utf-8";
        return sVal;
    }
    
    
    
    private static void checkAdminDetails(PortalInfo Info)
            throws ConfigNotReadException, AciException
    {
        LogFile log = Info.logfile;
        
        // The admin role name comes from the security key AdminRole, defaulting to portaladmin.
        String sAdminRole = Info.CurrentSecurity.getKeyByName("AdminRole",
                                                               "portaladmin");
        String asUsers[] = Info.CurrentRoles.getUserListWithRole(sAdminRole, -1,
                                                             -1, "", true);
        // A null and an empty list are both treated as having no administrators.
        if (asUsers == null || asUsers.length == 0)
        {
            // No admin users at the moment.  Create one
            log.log("Not found...creating a replacement admin user");
            String sAdminUserName = "admin";

            String sConfigFile = Info.PORTAL_BACKEND_LOCATION + "default_admin.cfg";
            ConfigFile cfg;
            try
            {
                cfg = new ConfigFile(sConfigFile);
                // The template's SZUSERNAME is overwritten, so the replacement user is always
                // named admin whatever the template says.
                cfg.setString("user", "SZUSERNAME", sAdminUserName);
    
                UAUser User = new UAUser(Info.getDefaultConnection(),
                                      cfg.readSection("user"), 0L);
                
                          User.add();
                
                log.log("Replacement admin user created.");
            
                // Add the user to the administrative role
                RolesInfo roles = Info.CurrentRoles;
                roles.addUserToRole(sAdminUserName,
                                            Info.CurrentSecurity.getKeyByName(
                                                        "AdminRole", "portaladmin"));
                
                log.log("Replacement admin user added to admin role.");
                
                // Set the user password
                Info.setPasswordFor(User.getUserName(), null, cfg.readString("user", "SZPASSWORD", ""), User);
            }
            catch (FileNotFoundException fnf)
            {
                // The FileNotFoundException catch must come before the general Exception catch,
                // because Java rejects a catch that an earlier, broader catch already covers.
                throw new ConfigNotReadException("The portal configuration file '" +
                    "default_admin.cfg" + "' could not be found. Please make sure this " +
                    "file is present in the portal's backend folder (given by the " +
                    "'ConfigLocation' parameter in the portal's web application context).");
            }
            catch (Exception e) 
            {
                // An error code of -2 means the admin user already exists
                if (e.getMessage() != null && e.getMessage().indexOf("-2") != -1) 
                {                
                    log.log("User 'admin' found, adding to administrative role");

                    // Add the user to the administrative role
                    log.log("Ensuring 'admin' user is in admin role");
                    RolesInfo roles = Info.CurrentRoles;
                    roles.addUserToRole(sAdminUserName,
                                                Info.CurrentSecurity.getKeyByName(
                                                            "AdminRole", "portaladmin"));
                }
                else
                {
                    // Any other failure is only logged, and initialise carries on without an
                    // administrator.
                    log.log("Could not create a replacement admin user - " + e.getMessage());
                }
            }
        }
        else
        {
            // Users with admin role found
            log.log("There is/are " + asUsers.length + " administrators.");
        }
    }
    
    
    
    /**
     * Creates the default user from default_default.cfg only when the user server has no such
     * user, and then derives the setup user from it. Info.m_defaultUser is assigned here only in
     * the creation case.
     */
    private static void checkUserDetails(PortalInfo Info)
            throws ConfigNotReadException
    {
        LogFile log = Info.logfile;
        
        String sStandardUser = Info.readDefaultUserName();
        String sSetupUser = Info.readDefaultSetupUser();
        
        try
        {
            if(! isUserPresent(sStandardUser, Info))
            {
                String sConfigFile = Info.PORTAL_BACKEND_LOCATION + "default_default.cfg";
                
                log.log("Default user not found.  Creating a replacement default user from file " +
                        sConfigFile);
                
                ConfigFile cfg = new ConfigFile(sConfigFile);
                cfg.setString("user", "SZUSERNAME", sStandardUser);
    
                UAUser UserStandard = new UAUser(Info.getDefaultConnection(),
                                      cfg.readSection("user"), 0L);
                UserStandard.add();
                
                Info.m_defaultUser = new UserInfo(Info, sStandardUser, 0L);
            }
            
            // If there is no setup user in DRE User then copy across
            // the default user.  If not then this user is ignored
            if(isUserPresent(sSetupUser, Info) == false)
            {
                log.log("Copying settings to default setup user");
                Info.copyUser(sStandardUser, sSetupUser, false);
            }
        }
        catch (FileNotFoundException fnf)
        {
            throw new ConfigNotReadException("The portal configuration file '" +
                "default_default.cfg" + "' could not be found. Please make sure this " +
                "file is present in the portal's backend folder (given by the " +
                "'ConfigLocation' parameter in the portal's web application context).");
        }
        catch (Exception e)
        {
            // Any other exception, including non-Aci errors from isUserPresent or from copyUser,
            // is logged and swallowed so that startup continues.
            log.log("error occured in PortalDistribution.checkUserDetails() - " + e.getMessage());
        }

    }

    // See if a user is in UserServer
    private static boolean isUserPresent(String sUserName, PortalInfo Info)
          throws Exception
    {
        UAUser User = new UAUser(Info.getDefaultConnection(), sUserName, "*", null, UAUser.READ_ONLY);
        try
        {
                // Any AciException counts as the user being absent, so a failed server call also
                // leads the caller to create the user; other exception types propagate to the
                // caller.
                User.readUser();
        }
        catch (AciException e)
        {
                // trapping the exception indicates that no user  
                // exists with the given username
                return false;
        }
    
        return true;
    }
    
    /*
     * Gets PortalInfo object which each installation has
     */
    public static PortalInfo getInstance(String path)
    {
        // Normalised the same way as in initialise, so it returns null for a path that was never
        // initialised or whose initialisation threw.
        path = ensureCorrectPathFormat(path);
        return (PortalInfo)htPortalInfos.get(path);
    }
    
    /*
     * Get details about all installed Portal-in-a-Box domains
     */
    public static String getDetails()
    {
        StringBuffer buffer = new StringBuffer(2*1024);
        buffer.append("<table border=\"1\">");
        
        // Hashtable enumeration order is not defined, so the rows appear in no particular order.
        Enumeration keys = htPortalInfos.keys();
        
        while(keys.hasMoreElements())
        {
            String path = (String)keys.nextElement();
            PortalInfo Info = (PortalInfo)htPortalInfos.get(path);
            
            buffer.append("<tr><td>").append(path).append("</td><td>");
            // The organisation name is read again from each installation's own portal.cfg, with
            // the same default used at startup.
            buffer.append(Info.readString("Portal", "OrganisationName",
                "Portal-in-a-Box 4")).append("</td></tr>");
        }
        
        buffer.append("</table>");
        
        return buffer.toString();
    }
    
    /**
     * This gets the build number
     */
    public static String getJarBuild()
    {
        String sId = "$Id: //depot/products/api/javautils/com/torbetia/portal4/PortalDistributor.java#18 $";
        String sBuild = "Could not obtain build Id";
        
        
        // Takes the text between the first '#' and the next space; for a string ending in "#12 $"
        // it returns "12". If either character is missing, the fallback message is returned.
        int iHash = sId.indexOf("#");
        if (iHash != -1)
        {
                int iSpace = sId.indexOf(" ", iHash);
                if (iSpace != -1)
                {
                    sBuild = sId.substring(iHash + 1, iSpace);
                }
            }
        
        return sBuild;
    }
    
    /**
    * This gets the client
    */
    public static synchronized client getClient()
    {
        // The method is synchronized, so concurrent first calls create only one client.
        if (m_client==null)
            m_client = new client();

        return(m_client);
    }
}
