/*
 * Reads an IDOL-style config file when the web application starts and publishes the settings the
 * rest of the application reads as servlet context attributes. contextInitialized parses the
 * DiSHSettings section into DiSH connection details, then resolves the Query, User and Category
 * servers in turn through getConnectionDetails. That method prefers an explicit Host and Port in
 * the server's own section, then a named DiSH child, then a DiSH interface lookup. The three
 * server connections, together with the encryption, content tag and index port settings, build the
 * IDOLService; license data and the reference encoding follow. Every helper re-reads the file
 * through readConfig, and any early return leaves only the attributes stored before it.
 */
package com.torbetia.webapps.listeners;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.DiSHChild;
import com.torbetia.aci.businessobjects.LicensedFunctionality;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;
import com.torbetia.aci.services.DiSHService;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.config.ConfigFile;
import com.torbetia.config.ConfigSection;
import com.torbetia.encryption.BTEAEncryptionDetails;
import com.torbetia.encryption.EncryptionDetails;
import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This servlet context listener reads the IDOL config file specified in the IDOLConfigFile context parameter in web.xml
 * and uses it to: create an AciConnectionDetails object for the DiSH; obtain connection details for the Query, User
 * and Category servers; create an IDOLService from them; and store the DiSH connection details, the IDOLService, the
 * default role, the licensed functionality and the reference encoding as servlet context attributes, so that they are
 * accessible to the rest of the application.
 */ 

public class AutonomyServletContextListener
    implements ServletContextListener
{

    /**
    * Logging implementation.
    */
    private static final Log LOG = LogFactory.getLog(AutonomyServletContextListener.class);
    
    /**
     * Only logs that the context was destroyed.
     * @param sce the context event
     */
    public void contextDestroyed(ServletContextEvent sce) 
    {
        // Attributes stored during initialization stay in the context; nothing is removed or
        // closed here.
        LOG.info("Servlet context destroyed...");
    }

    /**
     * Reads the config file and sets up the connection details and services in the servlet context.
     * @param sce the context event
     */
    public void contextInitialized(ServletContextEvent sce) 
    {
        LOG.info("Servlet context Initialized, reading configuration details...");
        ServletContext context = sce.getServletContext();

        // Retrieve config file path parameter value from context
        String configFile = context.getInitParameter("IDOLConfigFile");
        LOG.info(new StringBuffer().append("Config file path in web.xml: ").append(configFile).toString());
        // Failing here returns before any attribute is set, so the application runs with none of
        // the context attributes this listener provides.
        if(configFile == null || !(new File(configFile)).exists())
        {
            LOG.error(new StringBuffer().append(configFile).append(" not found. Please correct the value of the ").append("IDOLConfigFile").append(" context parameter in the application's WEB-INF/web.xml descriptor file.").toString());
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        // readConfig returns null for a missing section, an empty section or an unreadable file,
        // so all three cases end in the same error below.
        HashMap dishSettings = readConfig(configFile, "DiSHSettings");
        
        String host = null;
        int port = 0;
        int timeout = 0;
        int retries = 0;
        String encoding = null;
        String protocol = null;

        if(dishSettings == null)
        {
            LOG.error(new StringBuffer().append("DiSHSettings section in config file ").append(configFile).append(" is not defined").toString());
            LOG.info("contextInitialized failed, exiting...");
            return;
        }

        // stripQuotes removes one surrounding pair of matching quotes, so a config value of
        // "\"myhost\"" becomes myhost.
        host = stripQuotes((String)dishSettings.get("Host"));
        if(host == null)
        {
            LOG.error(new StringBuffer().append("No Host parameter found in DiSHSettings section of config file: ").append(configFile).toString());
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        
        // CharacterEncoding is optional; when it is absent the setter at the end is skipped and
        // AciConnectionDetails keeps its own default.
        encoding = stripQuotes((String)dishSettings.get("CharacterEncoding"));
        if(encoding == null)
            LOG.info(new StringBuffer().append("No CharacterEncoding parameter found in DiSHSettings section of config file: ").append(configFile).append(". Using default value.").toString());

        try
        {
            // Port is required. A missing key gives stripQuotes(null), which is null, and
            // Integer.parseInt(null) throws NumberFormatException, so both a missing port and a
            // non-numeric port abort initialization.
            port = Integer.parseInt(stripQuotes((String)dishSettings.get("Port")));
        }
        catch(NumberFormatException e)
        {

            LOG.error(new StringBuffer().append("Port parameter not valid in DiSHSettings section of config file: ").append(configFile).toString());
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        
        try
        {
            // Unlike Port, a missing or non-numeric Timeout does not abort; for example,
            // Timeout=abc falls back to 5000.
            timeout = Integer.parseInt(stripQuotes((String)dishSettings.get("Timeout")));
        }
        catch(NumberFormatException e)
        {
            LOG.info(new StringBuffer().append("No Timeout parameter found or value is not an integer in DiSHSettings section of config file ").append(configFile).append(", defaulting to ").append(5000).toString());
            timeout = 5000;
        }
        try
        {
            // A missing or non-numeric Retries value falls back to 5 in the same way.
            retries = Integer.parseInt(stripQuotes((String)dishSettings.get("Retries")));
        }
        catch(NumberFormatException e)
        {
            LOG.info(new StringBuffer().append("No Retires parameter found or value is not an integer in DiSHSettings section of config file ").append(configFile).append(", defaulting to ").append(5).toString());
            retries = 5;
        }
        protocol = stripQuotes((String)dishSettings.get("Protocol"));
        if(protocol == null)
            LOG.info(new StringBuffer().append("No Protocol parameter found in DiSHSettings section of config file: ").append(configFile).append(". Using default value.").toString());
        

        // Create the connection details
        AciConnectionDetails dishConnectionDetails = new AciConnectionDetails();
        dishConnectionDetails.setHost(host);
        dishConnectionDetails.setPort(port);
        dishConnectionDetails.setTimeout(timeout);
        dishConnectionDetails.setRetries(retries);
        if(encoding != null)
            dishConnectionDetails.setCharacterEncoding(encoding);
        if(protocol != null)
            dishConnectionDetails.setProtocol(protocol);
        
        LOG.info(new StringBuffer().append("DiSH host: ").append(dishConnectionDetails.getHost()).append(':').append(dishConnectionDetails.getPort()).toString());
        LOG.info(new StringBuffer().append("ACI server timeout: ").append(dishConnectionDetails.getTimeout()).toString());
        LOG.info(new StringBuffer().append("ACI server retries: ").append(dishConnectionDetails.getRetries()).toString());

        // Add the details to the context
        LOG.info("Adding DiSH Connection Details to servlet context...");
        // The DiSH details are stored before any child server is resolved, so a later failure
        // still leaves this attribute in the context while IDOL_SERVICE and the rest are absent.
        context.setAttribute("com.torbetia.webapps.DISH_CONNECTION_DETAILS", dishConnectionDetails);
        // The result may be null or have no usable host or port; isValid covers both cases, and
        // getConnectionDetails has already logged the cause.
        AciConnectionDetails queryConnectionDetails = getConnectionDetails(dishConnectionDetails, "Query", configFile);
        if(!isValid(queryConnectionDetails))
        {
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        // The encoding is applied to each server separately because getConnectionDetails copies
        // only timeout, retries and protocol from the DiSH details.
        if(encoding != null)
        {
            LOG.info(new StringBuffer().append("Setting queryConnectionDetails character encoding to ").append(encoding).toString());
            queryConnectionDetails.setCharacterEncoding(encoding);
        }
        AciConnectionDetails userConnectionDetails = getConnectionDetails(dishConnectionDetails, "User", configFile);
        if(!isValid(userConnectionDetails))
        {
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        if(encoding != null)
        {
            LOG.info(new StringBuffer().append("Setting userConnectionDetails character encoding to ").append(encoding).toString());
            userConnectionDetails.setCharacterEncoding(encoding);
        }
        // The default role comes from the User section; it falls back to "everyone" when the
        // section is missing or DefaultRolename fails StringUtils.strValid.
        HashMap userSection = readConfig(configFile, "User");
        String defaultRolename = null;
        if(userSection != null)
        {
            defaultRolename = stripQuotes((String)userSection.get("DefaultRolename"));
            if(StringUtils.strValid(defaultRolename))
                LOG.info(new StringBuffer().append("Set default role to ").append(defaultRolename).toString());
            else
            {
                LOG.info(new StringBuffer().append("No valid DefaultRolename parameter found in User section of config file ").append(configFile).toString());
                defaultRolename = "everyone";
            }
        } else
        {
            LOG.info(new StringBuffer().append("No User section found in config file: ").append(configFile).toString());
            defaultRolename = "everyone";
        }
        LOG.info(new StringBuffer().append("Adding role ").append(defaultRolename).append(" to servlet context...").toString());
        // The role is stored before the Category lookup, so it is present even if that lookup
        // fails.
        context.setAttribute("com.torbetia.webapps.DEFAULT_ROLE", new Role(defaultRolename));
        
        // Get connection details for the Category Server
        AciConnectionDetails categoryConnectionDetails = getConnectionDetails(dishConnectionDetails, "Category", configFile);
        if(!isValid(categoryConnectionDetails))
        {
            LOG.info("contextInitialized failed, exiting...");
            return;
        }
        if(encoding != null)
        {
            LOG.info(new StringBuffer().append("Setting categoryConnectionDetails character encoding to ").append(encoding).toString());
            categoryConnectionDetails.setCharacterEncoding(encoding);
        }

        // The IDOLService is only reached when all three server connections passed isValid.
        IDOLService idolService = new IDOLService(queryConnectionDetails, userConnectionDetails, categoryConnectionDetails);
        idolService.setEncryptionDetails(getEncryptionDetails(configFile));
        idolService.setCallDocsByReference( isCallDocsByReference(configFile) );
        idolService.setResultIdxContentTagName( getResultIdxContentTagName(configFile) );
        // The value -1 means not configured. A configured negative value such as IndexPort=-5
        // parses to -5, which also fails the > -1 test and is skipped.
        int indexPort = getIndexPort(configFile);
        if(indexPort > -1)
        {
            LOG.info(new StringBuffer().append("Setting index port to ").append(indexPort).toString());
            idolService.setIndexPort(indexPort);
        }
        LOG.info("Adding IDOLService to servlet context...");
        context.setAttribute("com.torbetia.webapps.IDOL_SERVICE", idolService);

        // Get the Licensed Functionality and add it to the context
        LicensedFunctionality licensedFunctionality = getLicensedFunctionality(dishConnectionDetails);
        LOG.info("Adding LicensedFunctionality to servlet context...");
        // Code that reads this attribute must use exactly this key string.
        context.setAttribute("com.torbetia.webapps.LICENSED_FUNCTIONALTY", licensedFunctionality);

        // Get the reference encoding and add it to the context
        String referenceEncoding = getReferenceEncoding(configFile);
        context.setAttribute("com.torbetia.webapps.REFERENCE_ENCODING", referenceEncoding);
        LOG.info(new StringBuffer().append("Setting the default reference encoding to ").append(referenceEncoding).toString());
        LOG.info("contextInitialized successful, exiting...");
    }
    
    /** 
     * Get the details for a connection - attempt from the config file first - then go to the DiSH to get them
     * from there.
     */ 
    private AciConnectionDetails getConnectionDetails(AciConnectionDetails dishConnectionDetails, String connectionName, String filePathName)
    {
        // Resolution order: a Host and a valid Port in the named section come first. Otherwise a
        // Childname is looked up as a DiSH child. If the section is missing, or it has neither of
        // those, the DiSH interface with the section's name is used.
        DiSHChild iserver = null;
        AciConnectionDetails connectionDetails = null;
        // Creating the service makes no request; requests happen only in getChild or getInterface
        // below.
        DiSHService dishService = new DiSHService(dishConnectionDetails);

        /* Now -check to see if there's a definition of the servers in the config file
         * if not then get them from the DiSH
         */
        String protocol = null;
        HashMap connectionSection = readConfig(filePathName, connectionName);
        String childName = null;
        if(connectionSection != null)
        {
            childName = stripQuotes((String)connectionSection.get("Childname"));
            String serverName = stripQuotes((String)connectionSection.get("Host"));
            String serverPort = stripQuotes((String)connectionSection.get("Port"));
            protocol = stripQuotes((String)connectionSection.get("Protocol"));
            // -1 marks a missing or unparsable port. parseInt(null) throws and the catch swallows
            // it, so an absent Port gives -1, while Port=9000 gives 9000.
            int iPort = -1;
            try
            {
                iPort = Integer.parseInt(serverPort);
            }
            catch(Exception e) { }
            if(serverName != null && iPort != -1)
            {
                connectionDetails = new AciConnectionDetails();
                // The server name is set to the section name, such as "Query", only on this direct
                // path; details obtained from the DiSH come from the child object instead.
                connectionDetails.setServerName(connectionName);
                connectionDetails.setHost(serverName);
                connectionDetails.setPort(iPort);
            } else
            if(childName != null)
            {
                try
                {
                    // If this lookup fails, iserver stays null, and because childName is non-null
                    // the interface fallback below is skipped, so null is returned.
                    iserver = dishService.getChild(childName);
                }
                catch(AciException e)
                {
                    LOG.error(new StringBuffer().append("AciException trying to retrieve interface ").append(connectionName).toString(), e);
                }
            } else
            {
                LOG.info(new StringBuffer().append("Childname parameter not found in ").append(connectionName).append(" section of config file ").append(filePathName).toString());
            }
        }
        // Example: a section holding only Protocol=https has no direct details and no Childname,
        // so the interface lookup runs, and the https protocol is still applied further down.
        if(connectionSection == null || (!isValid(connectionDetails) && iserver == null && childName == null))
        {
            try
            {
                iserver = dishService.getInterface(connectionName);
            }
            catch(AciException e)
            {
                LOG.error(new StringBuffer().append("AciException trying to retrieve interface ").append(connectionName).toString(), e);
            }
        }
        // The DiSH result replaces connectionDetails. iserver is only set on the paths where no
        // direct details were built, so direct settings are never overwritten.
        if(iserver != null)
            connectionDetails = iserver.getConnectionDetails();
        if(isValid(connectionDetails))
        {
            LOG.info(new StringBuffer().append(connectionName).append(" host: ").append(connectionDetails.getHost()).append(':').append(connectionDetails.getPort()).toString());
            // Timeout and retries always come from the DiSH settings; a server section cannot set
            // them.
            connectionDetails.setTimeout(dishConnectionDetails.getTimeout());
            connectionDetails.setRetries(dishConnectionDetails.getRetries());
            // A Protocol in the server's section wins even when the host and port came from the
            // DiSH; otherwise the DiSH protocol, possibly its default, is used.
            if(protocol != null)
                connectionDetails.setProtocol(protocol);
            else
                connectionDetails.setProtocol(dishConnectionDetails.getProtocol());
        } else
        {
            LOG.error(new StringBuffer().append("No ").append(connectionName).append(" connection details found").toString());
        }
        // The result can be null or invalid, so callers check it with isValid before use.
        return connectionDetails;
    }

    /**
     * Reads a section of the config file into a map of key names to values.
     * @param filename the config file
     * @param sectionName the section to read
     * @return the section's values, or null if the section is missing, empty or the file can't be read
     */ 
    private HashMap readConfig(String filename, String sectionName)
    {
        // A new ConfigFile is created on every call, so the whole file is read and parsed as UTF-8
        // once for each section requested.
        ConfigFile configFile = new ConfigFile();
        ConfigSection section = null;
        HashMap properties = null;
        try
        {
            configFile.read(filename, "UTF-8");
            section = configFile.readSection(sectionName);
            if(section != null)
            {
                Vector keyNames = section.getKeyNamesVector();
                // An empty section yields null rather than an empty map, so callers cannot tell an
                // empty section from a missing one.
                if(keyNames == null || keyNames.isEmpty())
                {
                    LOG.warn(new StringBuffer().append("Config section ").append(sectionName).append(" is empty").toString());
                } else
                {
                    properties = new HashMap();
                    for(Iterator iterator = keyNames.iterator(); iterator.hasNext();)
                    {
                        String key = (String)iterator.next();
                        // Values are stored as read. Quote stripping is done by callers:
                        // contextInitialized and getConnectionDetails apply stripQuotes, while the
                        // Encryption, ContentTags, IDOLSettings and Encoding values are used
                        // without it.
                        properties.put(key, section.readString(key, null));
                    }

                }
            }
        }
        catch(FileNotFoundException fe)
        {
            LOG.error(new StringBuffer().append("Unable to open file: ").append(filename).toString());
        }
        catch(UnsupportedEncodingException uee)
        {
            LOG.error(new StringBuffer().append("Unsupported Encoding Exception reading file: ").append(filename).toString());
        }
        return properties;
    }

    /**
     * Retrieves the licensed functionality from the DiSH
     */ 
    private LicensedFunctionality getLicensedFunctionality(AciConnectionDetails dishConnectionDetails)
    {
        // The object is created up front so that a failed DiSH call still returns a non-null
        // value.
        LicensedFunctionality licensedFunctionality = new LicensedFunctionality();
        DiSHService dishService = new DiSHService(dishConnectionDetails);
        try
        {
            licensedFunctionality = dishService.getLicensedFunctionality();
            LOG.info(licensedFunctionality);
        }
        catch(InvalidLicenseFileException e)
        {
            LOG.error("Exception obtaining license information from DiSH", e);
        }
        catch(AciException e)
        {
            LOG.error("Exception obtaining license information from DiSH", e);
        }
        return licensedFunctionality;
    }

    /** 
     * Get the encryption settings
     */ 
    private EncryptionDetails getEncryptionDetails(String fileName)
    {
        // The result is null unless encryption is switched on, the type is TEA and exactly four
        // numeric keys are given; only the last two failures are logged as errors.
        EncryptionDetails encryptionDetails = null;
        HashMap encryptionSection = readConfig(fileName, "Encryption");
        if(encryptionSection == null || encryptionSection.isEmpty())
        {
            LOG.info(new StringBuffer().append("Encryption section not defined in config file ").append(fileName).toString());
            return null;
        }
        String useEncryption = (String)encryptionSection.get("UseEncryption");
        String encryptionType = null;
        String teaKeys = null;
        // equalsIgnoreCase on a literal returns false for a null argument, so a missing
        // UseEncryption key means no encryption.
        if("true".equalsIgnoreCase(useEncryption))
        {
            LOG.info("Use Encryption set to true");
            encryptionType = (String)encryptionSection.get("CommsEncryptionType");
            // Any type other than TEA, including a missing one, returns null without an error
            // message.
            if("TEA".equalsIgnoreCase(encryptionType))
            {
                teaKeys = (String)encryptionSection.get("CommsEncryptionTEAKeys");
                // A null key string becomes "" and yields zero tokens, which fails the count
                // check. StringTokenizer skips empty tokens, so "1,,2,3,4" counts as four.
                StringTokenizer stringTokenizer = new StringTokenizer(teaKeys == null ? "" : teaKeys, ",");
                int numTokens = stringTokenizer.countTokens();
                if(numTokens == 4)
                {
                    long key0;
                    long key1;
                    long key2;
                    long key3;
                    try
                    {
                        // Tokens are not trimmed, so a value such as "1, 2,3,4" fails here on " 2"
                        // and the method returns null.
                        key0 = Long.parseLong(stringTokenizer.nextToken());
                        key1 = Long.parseLong(stringTokenizer.nextToken());
                        key2 = Long.parseLong(stringTokenizer.nextToken());
                        key3 = Long.parseLong(stringTokenizer.nextToken());
                    }
                    catch(NumberFormatException e)
                    {
                        LOG.error("CommsEncrpytionTEAKeys are not valid numbers");
                        return null;
                    }
                    // The keys are given in the order they appear in the config, with UTF-8 as the
                    // text encoding, and the details are marked as encrypting.
                    encryptionDetails = new BTEAEncryptionDetails();
                    ((BTEAEncryptionDetails)encryptionDetails).setEncoding("UTF-8");
                    ((BTEAEncryptionDetails)encryptionDetails).setEncryptionKeys(key0, key1, key2, key3);
                    encryptionDetails.setEncrypting(true);
                } else
                {
                    LOG.error("CommsEncrpytionTEAKeys error, number of keys is incorrect");
                }
            }
        } else
        {
            LOG.info("Use encryption set to false");
        }
        return encryptionDetails;
    }

    /**
     * Whether the content of documents is obtained using a reference instead of the standard idol reference.
     * Always enabled.
     */ 
    private boolean isCallDocsByReference(String fileName)
    {
        // fileName is ignored, so no config setting can change this result.
        return true;
    }

    /**
     * Purely used to determine the content tag in result.idx. This can change depending on the indexer.
     */ 
    private String getResultIdxContentTagName(String fileName)
    {
        HashMap contentTagsSection = readConfig(fileName, "ContentTags");
        if(contentTagsSection != null)
        {
            // The tag name is used exactly as written, without stripQuotes. A missing key, an
            // empty section or a missing section all give DOCUMENT.
            String ret = (String)contentTagsSection.get("DocumentContentTag");
            if(ret != null)
                return ret;
            LOG.error("Couldn't read DocumentContent. Defaulting to DOCUMENT");
        } else
        {
            LOG.error("Couldn't read ContentTags section. Defaulting to DOCUMENT");
        }
        return "DOCUMENT";
    }

    /**
     * Read the index port, or -1 if it is not set or not a number
     */ 
    private int getIndexPort(String filePath)
    {
        HashMap idolSettingsSection = readConfig(filePath, "IDOLSettings");
        if(idolSettingsSection != null)
        {
            String portString = (String)idolSettingsSection.get("IndexPort");
            if(portString != null)
                try
                {
                    // Any parse failure falls through to -1. A configured negative number is
                    // returned as is, and the caller ignores it.
                    return Integer.parseInt(portString);
                }
                catch (Exception e) { }
        }
        return -1;
    }

    /**
     * Retrieve the encoding used for the reference passed in the request to the browser
     */ 
    private String getReferenceEncoding(String configFileName)
    {
        String ret = null;
        HashMap encodingSection = readConfig(configFileName, "Encoding");
        if(encodingSection != null)
            ret = (String)encodingSection.get("ReferenceEncoding");
        if(ret == null)
            ret = "UTF-8";
        try
        {
            // Charset.isSupported returns false for a legal but unknown name and throws
            // IllegalCharsetNameException for a syntactically illegal one, such as a name
            // containing a space. Both cases fall back to UTF-8.
            if(!Charset.isSupported(ret))
            {
                LOG.warn(new StringBuffer().append("ReferenceEncoding: The encoding ").append(ret).append(" is not recognized by your Java installation.").toString());
                ret = "UTF-8";
            }
        }
        catch(IllegalCharsetNameException e)
        {
            LOG.warn(new StringBuffer().append("ReferenceEncoding: ").append(ret).append(" is not a valid Java character set name.").toString());
            ret = "UTF-8";
        }
        return ret;
    }

    /**
     * Port 0 passes this check; a port of -1, for example, fails it.
     */
    private boolean isValid(AciConnectionDetails connectionDetails)
    {
        if(connectionDetails == null || connectionDetails.getHost() == null || connectionDetails.getHost().equals("") || connectionDetails.getPort() < 0)
            return false;
        else
            return true;
    }

    /**
     * Only one outer pair is removed, so "\"\"a\"\"" becomes "\"a\"" and '' becomes an empty
     * string. Mixed quotes such as 'a" are left unchanged.
     */
    private static String stripQuotes(String val)
    {
        // The length check keeps a lone quote character unchanged. Without it, that character
        // would both start and end with a quote, and substring(1, 0) would throw.
        if(val != null && val.length() > 1)
        {
            // && binds tighter than ||, so this tests for matching double quotes or matching
            // single quotes, never one of each.
            if(val.startsWith("\"") && val.endsWith("\"") || val.startsWith("'") && val.endsWith("'"))
                val = val.substring(1, val.length() - 1);
            return val;
        } else
        {
            return val;
        }
    }

}
