/*
 * Reads and edits a portlet configuration file built on ConfigFile, where a "default" section
 * holds shared settings and each portlet's own section may override them. One instance is kept in
 * a static field and reused while callers ask for the same filename. Key listings merge a
 * portlet's keys with the default keys, and PortletConfigEntry resolves each value from the
 * portlet section first, then the default section, then a caller default. Setters keep a portlet
 * entry only when it differs from the default, and writeAccordingToPortal drops some server
 * settings from the default section before calling write().
 */
package com.torbetia.APSL;

import com.torbetia.config.ConfigFile;
import com.torbetia.config.ConfigSection;
import com.torbetia.utilities.StringUtils;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

public class PortletConfigFile extends ConfigFile
{
    /**
     * The "portlets" section lists portlet names under keys "0", "1" and so on, up to the count
     * stored under "Number"; "default" holds the values every portlet inherits.
     */
    public final static String DEFAULT_SECTION_NAME = "default";
    public final static String PORTLET_SECTION_NAME = "portlets";
    public final static String PORTLET_NUMBER_KEY   = "Number";
    /*
      Implements the singleton pattern
      Only one instance of the portlet configuration class will
      be instantiated so that a file is only read once
      We will always expect that the portlet configuration file is
      only read once per session and that it is not changed during
      the session
    */
    private static PortletConfigFile PORTLETCONFIG_INSTANCE = null;

    /**
     * Private so that instances come only from getInstance, which keeps the shared field.
     */
    private PortletConfigFile(String sFilename) throws FileNotFoundException
    {
        super(sFilename);
    }

    /**
     * return the only existing instance of the class, creating it if it does not
     * exist or if it was read from a different file
     */
    public static PortletConfigFile getInstance(String sFilename) throws FileNotFoundException
    {
        // A null field or a different filename builds and stores a new instance, so a call with
        // another file also changes what getInstance() without arguments returns.
        if (PORTLETCONFIG_INSTANCE == null)
        {
             PORTLETCONFIG_INSTANCE= new PortletConfigFile(sFilename);
        }
        else
        {
            // If the current filename does not match the requested filename
            // then create a new instance
            if (! (PORTLETCONFIG_INSTANCE.getFilename().equals(sFilename)))
            {
                PORTLETCONFIG_INSTANCE= new PortletConfigFile(sFilename);
            }
        }

        return PORTLETCONFIG_INSTANCE;
    }

    /*
      returns the current instance of our class. Or null if it does not exist.
    */
    protected static PortletConfigFile getInstance()
    {
        // Returns null until getInstance(String) has succeeded, and again after reset.
        return PORTLETCONFIG_INSTANCE;
    }

    /**
     * Resets the configuration.
     * <p>
     * This method should be used with care.
     * <p>
     * This method should only be used when something major goes wrong
     * with the original configuration.
     */
    public static void reset()
    {
        // After this the next getInstance(String) reads the file again, even for the same
        // filename.
        PORTLETCONFIG_INSTANCE = null;
    }

    /**
     * Returns a list of the names of portlets held in the portlet configuration file
     */
    public Enumeration getPortletNames()
    {
        Vector vNames = new Vector();

        // A missing "Number" key yields -1, so the loop runs zero times and the enumeration is
        // empty.
        int nNumberOfPortlets = getNumberOfPortlets();
        for (int i = 0; i < nNumberOfPortlets; i++)
        {
            // Index keys that are absent are skipped rather than stored as null.
            String sPortletName = readString(PORTLET_SECTION_NAME, Integer.toString(i));
            if (sPortletName != null)
                vNames.add(sPortletName);
        }

        StringUtils.quickSort( vNames );
        return vNames.elements();
    }

    public String[] listDefaultKeys( )
    {
        // Passing the default section name makes both merged sections the same, so the result is
        // just the sorted default keys.
        return listPortletKeys(DEFAULT_SECTION_NAME);
    }

    public String[] listDefaultValues( )
    {
        return listPortletValues(DEFAULT_SECTION_NAME);
    }

    public String[] listPortletKeys(String portletName)
    {
        String[] keyArray = null;
        String[] portletKeyArray = null;
        
        ConfigSection defaultSection = readSection(DEFAULT_SECTION_NAME);  
        if (defaultSection != null)
            keyArray = defaultSection.getKeyNames();
        
        // A missing section is treated as an empty key list so the merge below needs no null
        // checks.
        if (keyArray == null)
            keyArray = new String[0];
                         
        if (portletName != null)
        {
            ConfigSection portletSection = readSection(portletName);
            if (portletSection != null)
                portletKeyArray = portletSection.getKeyNames();      
        }
        
         if (portletKeyArray == null)
            portletKeyArray = new String[0];
        
        Vector   vKeys = new Vector();  
                
        for (int i = 0; i < portletKeyArray.length; i++)
        {
            vKeys.add(portletKeyArray[i]);
        }
                    
        // Default keys are added only when the portlet section lacks them; for example default {A,
        // B} and portlet {B, C} give B, C, A before sorting and A, B, C after.
        for (int i = 0 ; i < keyArray.length; i++)
        {
            if (StringUtils.isStringInStringArray(portletKeyArray, keyArray[i], true) == -1)
            {
                vKeys.add(keyArray[i]);
            }    
        } 
        
        String[] resultArray = new String[vKeys.size()];
        
        try
        {
            resultArray = (String[]) vKeys.toArray(resultArray);
        }
        catch (ArrayStoreException exWrongType)
        {
            // On a store failure an empty array is returned instead of throwing.
            resultArray = new String[0];
        }   
        
        return StringUtils.quickSort(resultArray);
    }
    
    public PortletConfigEntry[] listPortletParamEntries(String portletName)
    {
        PortletConfigEntry[] resultArray = null;
        
        if (portletName != null)
        {
            // Keys come sorted, so these entries and the values from listPortletValues line up
            // with listPortletKeys order.
            String[] keyArray = listPortletKeys(portletName);
            int      nLen =  keyArray.length;
            
            if (nLen > 0)
            {
                resultArray = new PortletConfigEntry[nLen];
                for (int i = 0; i < nLen; i++)
                {    
                    // Each entry resolves its own value and type: the portlet value when valid,
                    // else the default section value, else an empty string with type NOT_FOUND.
                    resultArray[i] = new PortletConfigEntry(this, portletName, keyArray[i]);
                }    
            }    
        }  
        
         if (resultArray == null)
            resultArray = new PortletConfigEntry[0]; 
            
        return resultArray;     
    }	
    
    public String[] listPortletValues(String portletName)
    {
        String[] valArray = null;
        
        // listPortletParamEntries never returns null, so a null portlet name gives an empty array
        // here too.
        PortletConfigEntry[] entryArray = listPortletParamEntries(portletName);      
        if (entryArray != null)
        {
            int nLen = entryArray.length;
            
            valArray = new String[nLen];
                    
            for (int i = 0 ; i < nLen; i++)
            {
                valArray[i] = entryArray[i].getValue();
            }    
        }    
 
        return valArray;    
    }

    /**
     * Returns the number of portlets
     **/
    public int getNumberOfPortlets()
    {
        return readInt(PORTLET_SECTION_NAME, PORTLET_NUMBER_KEY, -1);
    }

    public void setPortletParam(String portletName, String paramName, String value)
    {
        if ((portletName != null) && (paramName != null))
        {
            // A missing default reads as "", so any non-empty value counts as different from it.
            String sDefaultValue = readString(DEFAULT_SECTION_NAME, paramName, "");

            // A value equal to the default, ignoring case, removes the portlet override so the
            // portlet inherits the default; for example default Colour=red and value "Red" deletes
            // Colour from the portlet section. A null value changes nothing.
            if ( (sDefaultValue != null) && (value != null) && (!value.equalsIgnoreCase( sDefaultValue )) )
                setString(portletName, paramName, value);
            else if (value != null)
                removePortletParam(portletName, paramName);
        }
    }

    public void removePortletParam(String portletName, String entryName)
    {
        if ((portletName != null) && (entryName != null))
        {
            ConfigSection portletSection = readSection(portletName);
            if (portletSection != null)
            {
                portletSection.delete(entryName);
                // The edited section is stored back with setSection so the configuration holds the
                // deletion.
                setSection(portletSection);
            }
        }
    }

    public String getPortletParam(String portletName, String paramName, String defaultValue)
    {
        String sValue = null;

        if ((portletName != null) && (paramName != null))
        {
            // Resolves through the portlet section, then the default section, then defaultValue;
            // returns null if either name is null.
            PortletConfigEntry entry = new PortletConfigEntry(this, portletName, paramName, defaultValue);
            sValue = entry.getValue();
        }

        return sValue;
    }

    public String getDefaultParam(String entryName, String defaultValue)
    {
        String sValue = null;

        if (entryName != null)
        {
            // Reads only the default section, ignoring any portlet override.
            sValue = readString(DEFAULT_SECTION_NAME, entryName, defaultValue);
        }

        return sValue;
    }

    public void removeDefaultParam(String entryName)
    {
        if ( entryName != null)
        {
            ConfigSection portletSection = readSection(DEFAULT_SECTION_NAME);
            if (portletSection != null)
            {
                portletSection.delete(entryName);
                setSection(portletSection);
            }
        }
    }

    public void writeAccordingToPortal(PortalService portal)
    {
        if (portal != null)
        {
            // Only for a PiB4ServiceInterface portal are the Query, User, Category and ACIServer
            // settings dropped from the default section before writing; a null portal writes
            // nothing.
            if (portal instanceof PiB4ServiceInterface)
            {
                removeDefaulServerParams(PortalService.QUERY_CONNECTION_NAME);
                removeDefaulServerParams(PortalService.USER_CONNECTION_NAME);
                removeDefaulServerParams(PortalService.CATEGORY_CONNECTION_NAME);
                removeDefaulServerParams("ACIServer");
            }

            write();
        }
    }

    private void removeDefaulServerParams(String serverName)
    {
        if (serverName != null)
        {
            // Keys are built by suffix, so "Query" gives "QueryHost", matching
            // PortalService.CONFIG_QUERY_HOST.
            removeDefaultParam(serverName + "Host");
            removeDefaultParam(serverName + "Port");
            removeDefaultParam(serverName + "Timeout");
            removeDefaultParam(serverName + "Retries");
            removeDefaultParam(serverName + "Encoding");
        }
    }

    /**
     * for debugging purposes
     *
     */
    private static void debugLog(String sDebug)
    {
        System.out.println(sDebug);
    }

}
