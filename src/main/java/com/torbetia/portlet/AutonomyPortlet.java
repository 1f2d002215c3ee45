/*
 * Adds to the default portlet a configuration file path, which stays null until setCfgFilePath
 * stores one.
 */
package com.torbetia.portlet;

import oracle.portal.provider.v1.http.DefaultPortlet;

public class AutonomyPortlet extends DefaultPortlet
{
  private String m_sCfgFilePath =     null;
  
  
  public String getCfgFilePath() { return m_sCfgFilePath; }
  public void setCfgFilePath(String sCfgFilePath) { m_sCfgFilePath = sCfgFilePath; }
}
