package com.torbetia.portal4.listeners;

import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.aci.services.UserFunctionality;
import com.torbetia.config.ConfigFile;
import com.torbetia.portal4.PortalDistributor;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.FileUtils;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;
import com.torbetia.webapps.listeners.AutonomyServletContextListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Startup hook for the portal. It copies settings from the portal configuration file into servlet
 * context attributes. It then checks IDOL for the configured languages, roles, Databases
 * privilege, admin user and default user, and creates the ones that are missing. Failures these
 * checks catch are only logged.
 */
public class PortalServletContextListener implements ServletContextListener {

	private static final String ADMIN_USER_TYPE = "admin";
	
	private static final String DEFAULT_USER_TYPE = "default";

	
	// the servlet context
	private ServletContext context;
			
	
	// the logger
	private static Log log = LogFactory.getLog(PortalServletContextListener.class);
	
	/**
	 * This method is called by Servlet Containers when the web application is
     * initialized.  Reads the portal settings from the web.xml and the
     * portal configuration file and checks compatibility with IDOL.
     *
     * @param event Object created by the server container upon startup
     */
	
	public void contextInitialized(ServletContextEvent event) {
        log.info("Autonomy Portal-in-a-Box: initialising...");
        
        // initialise the parent Autonomy listener
        AutonomyServletContextListener autnSCL = new AutonomyServletContextListener();
        // The parent listener runs first. Every IDOL check below reads its service from the
        // context attribute com.torbetia.webapps.IDOL_SERVICE, which this class never sets. When
        // it is absent, the role, privilege and user checks only log an error.
        autnSCL.contextInitialized(event);
        
		context = event.getServletContext();
        
		// retrieve the Portal-In-A-Box specific portal configuration file
		String sPortalCfgFile = FileUtils.correctSeparators(context.getInitParameter("PortalConfigFile"));
       
		String sCfgDir = portalCfgDir(sPortalCfgFile);
		// Stored before the config file is opened, so it is set even when opening fails. This is
		// the directory the default_admin.cfg and default_default.cfg user files are read from.
		context.setAttribute("PiBConfig", sCfgDir);
        
        log.info("Portal configuration file path in web.xml is: " + sPortalCfgFile);
        
        ConfigFile cfgFile = null;
        try {
            cfgFile = new ConfigFile(sPortalCfgFile);
        }
        catch (java.io.FileNotFoundException fnf) {
            log.error(sPortalCfgFile + " not found!! Please set or correct the value of the " + "PortalConfigFile" + 
                      " context parameter in the Portal's WEB_INF/web.xml descriptor file."); 
            // A missing config file ends startup here: none of the following attributes are set
            // and no IDOL checks run.
            return;
        }
        
        // read in version from the portal config file
        log.info("Reading portal config file...");
        String sVersion = cfgFile.readString("Portal", "Version");
        
        context.setAttribute("Version", sVersion);
        log.info("Portal version is " +  sVersion);
        
        // read in organisation's name
		String sOrgan = cfgFile.readString("Portal", "OrganizationName");
        context.setAttribute("Organ", sOrgan);
        
        // the languages offered by the portal and their display names
		String sLanguagesAllowed = cfgFile.readString("Language", "LanguageTypes");
        // LanguageTypes and LanguageNames are parallel lists. checkLanguageTypes removes the same
        // index from both, so the display names must be in the same order and at least as many as
        // the types.
        context.setAttribute("LanguageTypes", (new CSVTokenizer(sLanguagesAllowed)).asList());
        String sLanguageNames = cfgFile.readString("Language", "LanguageTypesDisplayNames");
        context.setAttribute("LanguageNames", (new CSVTokenizer(sLanguageNames)).asList());
        
        // Gets the type of banner in use within the portal
        String sBanner = cfgFile.readString("Portal", "BannerType");
        context.setAttribute("Banner", sBanner);
        
        // Gets the Default Stylesheet for the Portal User Interface
        String sStylesheet = cfgFile.readString("Portal", "DefaultStyleSheet");
        context.setAttribute("Stylesheet", sStylesheet);
       
        // Gets the Page Style for the Portal User Interface
        String sPageStyle = cfgFile.readString("Portal", "DefaultPageStyle");
        context.setAttribute("PageStyle", sPageStyle);
        
        // retrieve the log file path
        String sLogPath = cfgFile.readString("Portal", "LogFilePath");
        if (!StringUtils.strValid(sLogPath)) {
          // With no LogFilePath, the log sits beside the config file; for example, portal.cfg
          // becomes portal.log.
          sLogPath = defaultLogFilePath(cfgFile);
        }
        
        //So a LogFile object can be accessed globally.
        String sLogMaxSize = cfgFile.readString("Portal", "LogFileMaxSize");
        // 4 * 1024 = 4096 is the default passed to atoi for LogFileMaxSize. The LogFile is shared
        // through this context attribute.
        context.setAttribute("LogFile", new LogFile(sLogPath, StringUtils.atoi(sLogMaxSize, 4 * 1024)));
        log.info("The portal log file path can be found at: " + sLogPath);
        
        // the maximum number of users to display
        String sMaxUsersDisplay = cfgFile.readString("Portal", "UsersToDisplay");
        // 10000 is the default passed to atoi for UsersToDisplay.
        context.setAttribute("MaxUsersDisplay", new Integer(StringUtils.atoi(sMaxUsersDisplay, 10000)));
        
        // the maximum permitted length of a username
        String sMaxUserNameChars = cfgFile.readString("Portal", "MaxUserNameLength");
        // 1024 is the default passed to atoi for MaxUserNameLength.
        context.setAttribute("MaxUsername", new Integer(StringUtils.atoi(sMaxUserNameChars, 1024)));
        
        // the default setup user setting
        String sAllowDefaultSetupAdministration = cfgFile.readString("Portal", "DefaultSetupUser");
        context.setAttribute("DefaultSetup", sAllowDefaultSetupAdministration);
        
        // Determines whether users are allowed to register themselves on the Portal.
        String sAllowRegistration = cfgFile.readString("Portal", "AllowUserRegistration");
        context.setAttribute("AllowReg", new Boolean(StringUtils.isTrue(sAllowRegistration)));
        
        
        // read in various portal security-related values
        
        String sAdminRole = cfgFile.readString("Security", "AdminRole");
        // The three role names are wrapped as Role objects without checks. checkRoles and the user
        // checks read these attributes back.
        context.setAttribute("AdminRole", new Role(sAdminRole));
        
        String sBaseRole = cfgFile.readString("Security", "BaseRole");
        context.setAttribute("BaseRole", new Role(sBaseRole));
        
        String sGuestRole = cfgFile.readString("Security", "GuestRole");
        context.setAttribute("GuestRole", new Role(sGuestRole));
        
        String sLoginMethod = cfgFile.readString("Security", "LoginMethod");
        context.setAttribute("LoginMethod", sLoginMethod);
        
        String sAutnMethod = cfgFile.readString("Security", "Authentication");
        context.setAttribute("AutnMethod", sAutnMethod);
              
        log.info("Finished reading portal config file.");
        
        // now start doing some IDOL compatibility checking
        log.info("Checking IDOL compatabilty...");
        // Order matters. checkLanguageTypes edits the LanguageTypes and LanguageNames lists in
        // place. checkRoles creates the base, admin and guest roles before checkDatabasesPrivilege
        // gives the base role a value and before the user checks add users to the admin and guest
        // roles.
        checkLanguageTypes();   
        checkRoles();
        checkDatabasesPrivilege();
        checkDefaultAdminUser();
        checkDefaultUser();
        try {
            PortalDistributor.initialise(context.getInitParameter("ConfigLocation"));
        } catch (Exception e) {
            log.error("Failed to initialise the portal back end.", e);
        }
	}

	/**
	 * Called when the web application is shut down; nothing to do.
	 */
    public void contextDestroyed(ServletContextEvent event) {
    	
	}
	
	/**
	 * Return the file path of where the default log will be located
	 * @return file path of where the default log will be located
	 */
	private String defaultLogFilePath(ConfigFile cfg) {
		String sLogPath = "";
        String sFilename = cfg.getFilename();
		// Every occurrence of .cfg is replaced, so /opt/pib/portal.cfg gives /opt/pib/portal.log.
		// A name without .cfg gets .log added, so the log never writes into the config file.
		sLogPath = sFilename.replace(".cfg",".log");
		if (sLogPath.equals(sFilename)) {
			sLogPath = sFilename + ".log";
		}
        
		return sLogPath;
	}
	
	/**
	 * Return the directory where the
	 * Portal-In-A-Box configuration files are located.
     *
     * @param sConfigFilePath path and filename of the Portal-In-A-Box configuration file
	 * @return directory where PiB configuration files are located
	 */
	private String portalCfgDir(String sConfigFilePath) {
		String sDir = "";
		// Splits on the last platform separator, so /opt/pib/portal.cfg gives /opt/pib. A bare
		// file name has no separator and yields an empty string.
		int iPos = sConfigFilePath.lastIndexOf(File.separator);
		if (iPos != -1) {
			sDir = sConfigFilePath.substring(0, iPos);
		}
		
		return sDir;
	}
    
    //The following methods are being used to help ensure Portal-IN-A-Box is compatible with IDOL
    
    
    //Method to identify which language types are configured in IDOL
    private void checkLanguageTypes() {
        log.info("Checking languages...");
        
        //get the language list from the config file
        List<String> origLangList = (List<String>) context.getAttribute("LanguageTypes");
        List<String> origLanguageNames = (List<String>) context.getAttribute("LanguageNames");
        
        //get the language list from the ACI
        List<String> idolLangList = getIDOLLanguageList();
        
        String thisLang;
		// The loop walks a copy because entries are removed from origLangList itself; removing
		// from the list being iterated would throw ConcurrentModificationException. When IDOL
		// cannot be read, getIDOLLanguageList returns an empty list and every configured language
		// is removed.
		List<String> origLangListCopy = new ArrayList<String>(origLangList);
        Iterator<String> iter = origLangListCopy.iterator();
		while (iter.hasNext()) {
			thisLang = iter.next();

			if (!idolLangList.contains(thisLang)) {
                //IDOL doesn't support language...
                log.warn("The "+thisLang+" language type given in the " +
	                "LanguageTypes" + " parameter is not configured in IDOL. " +
		            "This language type will not be used in Portal-In-A-Box.");
                
                int pos;
                
                // The index comes from the live list rather than the copy, because earlier
                // removals shift positions. The same index drops the matching display name. A
                // duplicated language is removed once per occurrence in the copy.
                if ((pos = origLangList.indexOf(thisLang)) != -1) {
                    origLangList.remove(pos);   //remove the language types from the lists
                    origLanguageNames.remove(pos);
                }
            }
            
        }
        
        log.info("Finished checking languages. Languages OK.");
    }
    

    private void checkRoles() {
        log.info("Checking roles...");
        
    // first check the base role
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        
        if (aci != null) {
        
            UserFunctionality uf = aci.useUserFunctionality();
            
            try {
                // The role list is fetched once and not refreshed after additions. The admin and
                // guest roles are added with the base role as the second argument of addRole, so
                // the base role is handled first. A failed addRole is logged and the remaining
                // roles are still checked.
                List<String> origRoleList = uf.getRoleList();
            	
            	String baseRolename;
            	Role baseRole = (Role) context.getAttribute("BaseRole");
            
            	baseRolename = baseRole.getRolename();
            
            	// check if base role exists
            	if (!origRoleList.contains(baseRolename)) {
            		log.warn("Base role \"" + baseRolename + "\" does not exist. Adding...");
            	
                	try {
                    	uf.addRole(baseRole, null);
                    
                    	log.warn("Base role \"" + baseRolename + "\" added.");
                	} catch (RoleNotFoundException rnfe) {
            			log.error("Failed to add base role to IDOL.", rnfe);
            		} catch (RoleExistsException ree) {
                		log.error("Failed to add base role to IDOL.", ree);
            		} 	
            	} else {
            		log.info("Base role \"" + baseRolename + "\" exists.");
            	}
            
            	// check the admin role now
            	String adminRolename;
            	Role adminRole = (Role) context.getAttribute("AdminRole");
            
            	adminRolename = adminRole.getRolename();
            
            	// check if admin role exists
            	if (!origRoleList.contains(adminRolename)) {
            		log.warn("Administration role \"" + adminRolename + "\" does not exist. Adding...");
            	
                	try {
                    	uf.addRole(adminRole, baseRole);
                    
                    	log.warn("Administration role \"" + adminRolename + "\" added.");
                	} catch (RoleNotFoundException rnfe) {
            			log.error("Failed to add administration role to IDOL.", rnfe);
            		} catch (RoleExistsException ree) {
                		log.error("Failed to add administration role to IDOL.", ree);
            		} 	
            	} else {
            		log.info("Administration role \"" + adminRolename + "\" exists.");
            	}


            	// check the guest role now
            	String guestRolename;
            	Role guestRole = (Role) context.getAttribute("GuestRole");
            
            	guestRolename = guestRole.getRolename();
            
            	// check if guest role exists
            	if (!origRoleList.contains(guestRolename)) {
            		log.warn("Guest role \"" + guestRolename + "\" does not exist. Adding...");
            	
                	try {
                    	uf.addRole(guestRole, baseRole);
                    
                    	log.warn("Guest role \"" + guestRolename + "\" added.");
                	} catch (RoleNotFoundException rnfe) {
            			log.error("Failed to add guest role to IDOL.", rnfe);
            		} catch (RoleExistsException ree) {
                		log.error("Failed to add guest role to IDOL.", ree);
            		} 	
            	} else {
            		log.info("Guest role \"" + guestRolename + "\" exists.");

            	
            	}
            
            	log.info("Finished checking roles. Roles OK.");
            } catch (AciException ae) {
                log.error("Could not read list of roles from IDOL.", ae);
            }
    	} else {
    	    log.error("No IDOLService object available to read role list");
        }
    }
    
    
    // Method to get language list from the ACI
    private List<String> getIDOLLanguageList() {
        // Starts as an empty list and stays empty when the service is missing or the ACI call
        // fails, which makes checkLanguageTypes drop every configured language.
        List<String> languages = new ArrayList<String>();
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        if (aci != null) {
            try {
                languages = aci.getLanguages();
            } catch (AciException e) {
                 log.error("Error reading languages from Suir", e);
            }
        } else {
            log.error("No IDOLService object available to read language list");
        }   
        return languages;       
    }


    // validates the presence of an admin user as defined in the default_admin.cfg file
    private void checkDefaultAdminUser() {
        // An empty name comes back when default_admin.cfg cannot be read, and IDOL is still
        // queried with it.
        String userName = readUserNameFromConfig(ADMIN_USER_TYPE);
                
        log.info("Checking administration user \"" + userName + "\"...");
        
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        
        if (aci != null) {
        
            UserFunctionality uf = aci.useUserFunctionality();
        
            try {
                // Only UserNotFoundException leads to creating the user from default_admin.cfg.
                // Any other ACI error is logged and nothing is added.
                User adminUser = uf.getUser(userName);
                
                log.info("Administration user \"" + userName + "\" exists.");
                
                // if user does not exist, UserNotFoundException will be thrown
                
                Role adminRole = (Role) context.getAttribute("AdminRole");
                
                List<Role> adminUserRoles = adminUser.getRoles();
                
                // A null role list is treated like membership: no add is attempted and the in-role
                // message is logged.
                if (adminUserRoles != null && !adminUserRoles.contains(adminRole)) {
                    log.warn("Administration user is not in administrative role \"" + adminRole.getRolename() + "\". Adding to role...");
        
                    try {
                        uf.addUserToRole(adminUser, adminRole);
                        
                        log.warn("Administration user added to administrative role \"" + adminRole.getRolename() + "\".");
                    } catch (RoleNotFoundException rnfe) {
                        log.error("Failed to add administration user to administration role.", rnfe);
                    } catch (UserNotFoundException unfe) {
                        log.error("Failed to add administration user to administration role.", unfe);
                    }
                } else {
                    log.info("Administration user is in administrative role \"" + adminRole.getRolename() + "\".");
                }
                
                log.info("Finished checking administration user. User OK.");
            } catch (UserNotFoundException unfe) {
                log.warn("Administration user \"" + userName + "\" does not exist. Adding...");
            
                // only try and add the admin user if it doesn't already exist
                addUser(ADMIN_USER_TYPE);
            } catch (AciException ae) {
                log.error("Could not read admin user from IDOL.", ae);
            } 
        } else {
            log.error("No IDOLService object available to check admin user.");
        }
        
    }

    // validates the presence of the default user as defined in the default_default.cfg file
    private void checkDefaultUser() {
        String userName = readUserNameFromConfig(DEFAULT_USER_TYPE);
    
        log.info("Checking default user \"" + userName + "\"...");
        
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        
        if (aci != null) {
        
            UserFunctionality uf = aci.useUserFunctionality();
        
            try {
                // As for the admin user, only UserNotFoundException creates the user, here from
                // default_default.cfg.
                User userToFind = uf.getUser(userName);
                
                log.info("Default user \"" + userName + "\" exists.");
                
                // if user does not exist, UserNotFoundException will be thrown
                
                Role guestRole = (Role) context.getAttribute("GuestRole");
                
                List<Role> userRoles = userToFind.getRoles();
                
                if (!userRoles.contains(guestRole)) {
                    log.warn("Default user is not in guest role \"" + guestRole.getRolename() + "\". Adding to role...");
            
                    try {
                        uf.addUserToRole(userToFind, guestRole);
                        
                        log.warn("Default user added to guest role \"" + guestRole.getRolename() + "\".");
                    } catch (RoleNotFoundException rnfe) {
                        log.error("Failed to add default user to guest role.", rnfe);
                    } catch (UserNotFoundException unfe) {
                        log.error("Failed to add default user to guest role.", unfe);
                    }
                } else {
                    log.info("Default user is in guest role \"" + guestRole.getRolename() + "\".");
                }
                
                log.info("Finished checking default user. User OK.");
            } catch (UserNotFoundException unfe) {
                log.warn("Default user \"" + userName + "\" does not exist. Adding...");
            
                // only try and add the default user if it doesn't already exist
                addUser(DEFAULT_USER_TYPE);
            } catch (AciException ae) {
                log.error("Could not read default user from IDOL.", ae);
            }
        } else {
            log.error("No IDOLService object available to check default user.");
        }
    }
    

    // adds a user as defined in the corresponding config file
    private void addUser(String configFileType) {
        // The full definition, including password, email and extra fields, is parsed only when the
        // user has to be created.
        User userToAdd = readUserFromConfig(configFileType);
        // readUserFromConfig has logged why the definition could not be read.
        if (userToAdd == null) {
            return;
        }
        
        log.info("Adding user "   + userToAdd.getUsername() + "...");
                
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        
        if (aci != null) {
        
            UserFunctionality uf = aci.useUserFunctionality();
            try {
                // UserExistsException is logged the same way as other ACI failures, and the add is
                // not retried.
                uf.addUser(userToAdd);
                
                log.info("User " + userToAdd.getUsername() + " added.");
            } catch (UserExistsException uee) {
                log.error("Could not add user " + userToAdd.getUsername() + " to IDOL.", uee);
            } catch (AciException ae) {
                log.error("Could not add user " + userToAdd.getUsername() + " to IDOL.", ae);
            }
        } else {
            log.error("No IDOLService object available to create  user " + userToAdd.getUsername() + ".");
        }
    }

    // reads the username from the corresponding config file
    private String readUserNameFromConfig(String configFileType) {
        String configFileName;
        String userName = "";
        
        // The path is the PiBConfig directory plus default_<type>.cfg, for example
        // /opt/pib/default_admin.cfg for type admin. When PiBConfig is empty, the name starts with
        // the separator.
        configFileName = (String) context.getAttribute("PiBConfig") +
                         File.separator +
                         "default_" +
                         configFileType + ".cfg";
        
        try {
        	ConfigFile defaultUserDefinitionFile = new ConfigFile(configFileName);
            
            ConfigToUserParser parser = new ConfigToUserParser(defaultUserDefinitionFile);
            
            // Only SZUSERNAME is read, so this works even when the rest of the file would fail
            // parse(). A missing file or key gives an empty string.
            userName = parser.readUserName();
        } catch (FileNotFoundException fnfe) {
           log.error("The user definition file for the " + configFileType + " user could not be found at " + configFileName + ".", fnfe);
        }
        
        return userName;
    }

        // reads the user def from the corresponding config file
    private User readUserFromConfig(String configFileType) {
        String configFileName;
        User userDef = null;
        
        configFileName = (String) context.getAttribute("PiBConfig") +
                         File.separator +
                         "default_" +
                         configFileType + ".cfg";
        
        try {
        	ConfigFile defaultUserDefinitionFile = new ConfigFile(configFileName);
            
            ConfigToUserParser parser = new ConfigToUserParser(defaultUserDefinitionFile);
            
            // parse() requires a [User] section and a non-empty SZUSERNAME. Either failure is
            // logged here and null is returned.
            userDef = parser.parse();
        } catch (FileNotFoundException fnfe) {
           log.error("The user definition file for the " + configFileType + " user could not be found at " + configFileName + ".", fnfe);
        } catch (ParsingException pe) {
           log.error("The user definition file for the " + configFileType + " user \"" + configFileName + "\" is invalid.", pe);
        }
        
        return userDef;
    }

	// validates the existance of the required Databases privilege
    private void checkDatabasesPrivilege() {
    	
        IDOLService aci = (IDOLService) context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        
        if (aci != null) {
            
        	UserFunctionality uf = aci.useUserFunctionality();
        
        	try {
        		// The privilege is created only when absent. Archive is given to the base role
        		// only in that same branch, so an existing Databases privilege leaves the base
        		// role's values untouched.
        		ArrayList origPrivilegeList = uf.getPrivilegeList();
        		
        		Privilege databasesPriv = new Privilege("Databases", false);
        		
        		if (!origPrivilegeList.contains(databasesPriv)) {
        			
        			// add privilege to IDOL
        			try {
        				// If IDOL reports that the privilege already exists, setting the Archive
        				// value for the base role is still attempted.
        				uf.addPrivilege(databasesPriv);
        			} catch (PrivilegeExistsException pee) {
                		log.error("Failed to add Database privilege to IDOL.", pee);
        			}
        			
        			// set privilege value for base role
        			databasesPriv.addValue("Archive");
        			
        			Role baseRole = (Role) context.getAttribute("BaseRole");
        			
        			try {
        				uf.setPrivilegeValuesForRole(databasesPriv, baseRole, false);
        			} catch (PrivilegeNotFoundException pnfe) {
                		log.error("Failed to set Database privilege for the " + baseRole.getRolename() + " role.", pnfe);
        			} catch (RoleNotFoundException rnfe) {
                		log.error("Failed to set Database privilege for the " + baseRole.getRolename() + " role.", rnfe);
        			}
        		}
        	} catch (AciException ae) {
        		log.error("Could not read list of privileges from IDOL.", ae);
        	}
        } else {
        	log.error("No IDOLService object available to read privilege list");
        }
    }

    
}
