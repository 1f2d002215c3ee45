/*
 * Copies server and language settings from a portal-wide PortalInfo into one portlet's
 * configuration. Each value found under the portal's "Servers" or "Language" section goes into the
 * portlet's "default" section, sometimes under a different key. overwrite takes the configuration
 * from the given service and then runs the copy. The copy happens at most once per PortalInfo,
 * because bPortletSettingsOverlaid is set afterwards.
 */
package com.torbetia.APSL;

import com.torbetia.portal4.PortalInfo;
import com.torbetia.utilities.StringUtils;

class ConfigOverWriter
{		     
    private PortalInfo _portal;
    private PortletConfigFile _pcfConfig;
    
    
    public ConfigOverWriter(PortalInfo portal){
        _portal = portal;
    }
    
    public void overwrite(BaseService theService)
    {
    	if(theService != null){
    		// With a null service, the configuration from an earlier call (or null) stays in
    		// place; when it is null, overwriteParameter copies nothing.
    		_pcfConfig = theService.getConfig();
    	}
    	
        overwriteServerSettings();         
    }
 
    protected void overwriteServerSettings()
    {        
        // The flag is set at the end even when no configuration was attached, so later services
        // sharing this PortalInfo get no copy.
        if (_portal == null || _portal.bPortletSettingsOverlaid == true) 
            return;     
                
        // Query, User and Category are each fed from two portal prefixes. For example, DREHost and
        // then QueryHost are both written to QueryHost, so the second write comes last.
        overwriteSingleServerSettings("UA","User");                
        overwriteSingleServerSettings("DRE","Query");
        overwriteSingleServerSettings("ClassificationServer","Category");
        overwriteLanguageParameter("CharacterEncoding", "CharacterEncoding");
        overwriteLanguageParameter("DREOutputEncoding", "DREOutputEncoding");
        overwriteSingleServerSettings("Query","Query");        
        overwriteSingleServerSettings("User","User");
        overwriteSingleServerSettings("Category","Category");
        
        overwriteSingleServerSettings("IDOL","IDOL");
        overwriteSingleServerSettings("ACIServer","ACIServer");
        
        
        overwriteLanguageParameter("LanguageTypes", "LanguageTypes");
        overwriteLanguageParameter("LanguageTypesDisplayNames", "LanguageTypesDisplayNames");
            
        _portal.bPortletSettingsOverlaid = true;
    }
    
    public void overwriteSingleServerSettings(String szPortalKey, String szPortletKey)
    {
        if (!StringUtils.strValid(szPortalKey) || !StringUtils.strValid(szPortletKey))
            return;
            
        // Example: ("DRE","Query") copies Servers/DREHost to default/QueryHost, and does the same
        // for Port, Timeout, Retries and Encoding.
        overwriteServerParameter(szPortalKey+"Host", szPortletKey+"Host");
        overwriteServerParameter(szPortalKey+"Port", szPortletKey+"Port");
        overwriteServerParameter(szPortalKey+"Timeout", szPortletKey+"Timeout");
        overwriteServerParameter(szPortalKey+"Retries", szPortletKey+"Retries");
        overwriteServerParameter(szPortalKey+"Encoding", szPortletKey+"Encoding");            
    }
    
    private void overwriteServerParameter(String szPortalName, String szPortletName)
    {
        overwriteParameter("Servers", szPortalName, szPortletName);
    }
    
    private void overwriteLanguageParameter(String szPortalName, String szPortletName)
    {
        overwriteParameter("Language", szPortalName, szPortletName);
    }
    
    private void overwriteParameter(String section, String szPortalName, String szPortletName)
    {
        if ((_pcfConfig == null) || (_portal == null))
            return;
        
        String szValue = _portal.readString(section, szPortalName, null);
        // A value missing from the portal leaves the portlet's own setting untouched.
        if (szValue != null) 
        {
            _pcfConfig.setString("default", szPortletName, szValue);
        }      
    }

    private void log(String szMessage)
    {
        // Messages go to standard output prefixed with "ConfigOverWriter.".
        System.out.println(new StringBuffer().append("ConfigOverWriter.").append(szMessage).toString());
       
    }
}
