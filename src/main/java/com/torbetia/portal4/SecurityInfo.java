package com.torbetia.portal4;

import com.torbetia.config.ConfigFile;

/**
 * SecurityInfo object looks after the security.cfg file and of the config
 * information for security as a whole.
 */
public class SecurityInfo extends ConfigFile
{

    PortalInfo CurrentPortal              = null;
    String     m_ConfigFilename           = null;

    /**
     * Protected constructor, only classes in this package such as PortalInfo
     * can create the SecurityInfo object.
     *
     * @param ParentPortal PortalInfo object to which we belong.
     */
    protected SecurityInfo(PortalInfo ParentPortal) throws Exception
    {
        // No separator is added, so the base path must already end with one. If security.cfg
        // cannot be opened, the constructor throws.
        super(ParentPortal.getBasePath()+"security.cfg");
        CurrentPortal = ParentPortal;
        // The portal's logfile must already be assigned.
        CurrentPortal.logfile.log("Initialising Security");
        m_ConfigFilename = CurrentPortal.getBasePath() +"security.cfg";
        CurrentPortal.logfile.log("OK");
    }

    /**
     * Returns the config key by name.
     *
     * @param sKey Key needing returned.
     *
     * @return Key looked for.
     */
    public String getKeyByName(String sKey)
    {
        return(getKeyByName(sKey,""));
    }

    /**
     * Returns the config key.
     *
     * @param sKey Key needing returned.
     * @param sDefault Default option to pass back.
     *
     * @return Key looked for.
     */
    public String getKeyByName(String sKey,String sDefault)
    {
        // Every key is read from the "DEFAULT" section.
        return(readString("DEFAULT", sKey, sDefault));
    }

    /**
     * Set a key to a new value.
     *
     * @param sKey Key to set.
     * @param sValue Value to set it to.
     */
    public void setKeyByName(String sKey,String sValue) {

        // A null key or value is ignored, so a key cannot be cleared through this method.
        if(sKey!=null && sValue!=null) {
            setString("DEFAULT",sKey,sValue);
        }
    }

    /**
     * Save the updated config file back into place.
     */
    public void save() {

        try {
            // Write errors are logged through the portal, not thrown.
            write();
        }
        catch(Exception e1) {
            CurrentPortal.Log("SecurityInfo: Could not save config file - "+e1.toString());
        }
    }
}
