package com.torbetia.portlet;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.client.client;
import com.torbetia.utilities.StringUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspWriter;

/**
 * A class that provides various utilities used by the Autonomy generic portlets.
 */
public class PortletUtils 
{
    static client cm_cl =  new client();
    
    /**
    * Gets the role list for the username passed in
    * @param sUsername (String) The alphabetic username
    * @param aciServer (AciConnection) A connection to the ACI server
    * @return (String[]) The list of roles for the user
    */
    public static String[] getUserRoleList(String sUsername, AciConnection aciServer)
    {
        // A blank username or a null connection returns an empty array, never null, so callers can
        // loop over the result without a null check.
        if (!StringUtils.strValid(sUsername) || aciServer == null) { return new String[0]; }
        AciAction userRoleRead = new AciAction("UserRead");
        userRoleRead.setParameter(new ActionParameter("Username", sUsername));
        // RoleList and Recurse are both sent as true, so one UserRead reply carries the role
        // entries read below.
        userRoleRead.setParameter(new ActionParameter("RoleList", true));
        userRoleRead.setParameter(new ActionParameter("Recurse", true));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(userRoleRead);
        
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess())
            {
                List roles = new ArrayList();
                AciResponse orig = resp.findFirstOccurrence("autn:role");
                // Walks every autn:role element in reply order. An element with no value adds an
                // empty string rather than being skipped.
                while (orig != null)
                {
                    roles.add(orig.getTagValue("autn:role", ""));
                    orig = orig.next("autn:role");
                }
                // The zero-length array only fixes the element type; toArray allocates an array of
                // the right size.
                String[] toReturn = new String[0];
                return (String[]) roles.toArray(toReturn);
            }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        // An unsuccessful reply and a logged AciException both end here with an empty array.
        return new String[0];
    }
    
    /**
    * Gets the role list for the username passed in
    * @param sUsername (String) The alphabetic username
    * @param sHost (String) The host machine on which ACI lives
    * @param sPort (String) The port number on which ACI lives
    * @return (String[]) The list of roles for the user
    */
    public static String[] getUserRoleList(String sUsername, String sHost, String sPort)
    {
        // Opens a new connection on each call with no timeout set. sPort must parse as an int, or
        // Integer.parseInt throws NumberFormatException to the caller.
        return PortletUtils.getUserRoleList(sUsername, PortletUtils.setupACIServer(sHost, sPort, null));
    }
    
    /**
    * Sends the ACI command 'userread' and returns the response as a string
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sUsername (String) The user to get the language type for
    * @return (String) The language type
    */
    public static String getUserLanguageType(AciConnection aciServer, String sUsername)
    {
        // Returns "" rather than null for a blank username, a null connection, an unsuccessful
        // reply or an exception.
        if (!StringUtils.strValid(sUsername) || aciServer == null) { return ""; }
        AciAction userRead = new AciAction("UserRead");
        userRead.setParameter(new ActionParameter("Username", sUsername));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(userRead);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess()) { return resp.getTagValue("drelanguagetype", ""); }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return "";
    }
    
    /**
    * Sends the ACI command 'userread' and returns the response as a string
    * @param sUsername (String) The user to get the language type for
    * @param sHost (String) Host name of the ACI server
    * @param sPort (String) Port number of the ACI server
    * @return (String) The language type
    */
    public static String getUserLanguageType(String sUsername, String sHost, String sPort)
    {
        // The connection overload takes the connection first and the username second, unlike this
        // one.
        return PortletUtils.getUserLanguageType(PortletUtils.setupACIServer(sHost, sPort, null), sUsername);
    }
    
    
    
    /**
    * Gets the databases that the user has permission to access
    * @param sHost (String) Host name of the ACI server
    * @param sPort (String) Port number of the ACI server
    * @param sUsername (String) The name of the user
    * @param sPrivilege (String) The privlege that we want to check for
    * @return (String[]) A list of databases that the user has access to
    */
    public static String[] getPrivilegeValuesForUser(String sHost, String sPort, String sUsername, String sPrivilege)
    { return PortletUtils.getPrivilegeValuesForUser(PortletUtils.setupACIServer(sHost, sPort, null), sUsername, sPrivilege); }
    
    /**
    * Gets the databases that the user has permission to access
    * @param sUsername (String) The name of the user
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sPrivilege (String) The privlege that we want to check for
    * @return (String[]) A list of databases that the user has access to
    */
    public static String[] getPrivilegeValuesForUser(AciConnection aciServer, String sUsername, String sPrivilege)
    {
        // Only the connection is checked; the username and privilege are sent exactly as given,
        // including null.
        if (aciServer == null) { return new String[] {}; }
        AciAction userDBList = new AciAction("RoleGetUserPrivilegeValueList");
        // Sent as POST, like the other privilege and agent queries here.
        userDBList.usePostHTTPMethod();
        userDBList.setParameter(new ActionParameter("Username", sUsername));
        userDBList.setParameter(new ActionParameter("Privilege", sPrivilege));
        userDBList.setParameter(new ActionParameter("DeferLogin", true));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(userDBList);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess())
            {
                AciResponse orig = null;
                int numOfDatabases = 0;
                // The array length comes from the reported autn:numvalues count, not from the
                // number of autn:value elements found.
                orig = resp.findFirstOccurrence("autn:numvalues");
                numOfDatabases = StringUtils.atoi(orig.getValue(), 0);
                // A zero, negative or non-numeric count returns an empty array, because atoi falls
                // back to 0.
                if(numOfDatabases <= 0){ return new String[]{};}
                String sDatabases[] = new String[numOfDatabases];
                int i = 0;
                // Slots are filled in element order, starting at index 0.
                orig = resp.findFirstOccurrence("autn:value");
                while(orig != null)
                {
                    sDatabases[i++] = orig.getValue();
                    orig = orig.next("autn:value");
                }
                return sDatabases;
            }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        // A null or unsuccessful reply and a logged AciException all return an empty array.
        return new String[] {};
    }
    
    
    
    /**
    * Gets the list of databases that the user has access to
    * @param sHost (String) Host name of the ACI server
    * @param sPort (String) Port number of the ACI server
    * @param sUsername (String) The name of the user
    * @param sPrivilege (String) The privilege that we want to check for
    * @return (String[]) A list of databases that the user has access to
    */
    public static String[] getDatabaseList(String sHost, String sPort, String sUsername, String sPrivilege)
    { return PortletUtils.getDatabaseList(PortletUtils.setupACIServer(sHost, sPort, null), sUsername, sPrivilege); }
    
    /**
    * Gets the list of databases that the user has access to
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sUsername (String) The name of the user
    * @param sPrivilege (String) The privilege that we want to check for
    * @return (String[]) A list of databases that the user has access to
    */
    public static String[] getDatabaseList(AciConnection aciServer, String sUsername, String sPrivilege)
    { return PortletUtils.getPrivilegeValuesForUser(aciServer, sUsername, sPrivilege); }
    
    
    
    /**
    * Gets an Email address for a given user
    * @param sHost (String) Host name of the ACI server
    * @param sPort (String) Port number of the ACI server
    * @param sUsername (String) The user whose e-Mail address is to be retrieved
    * @return (String) A string depicting the Email address of the given user
    */
    public static String getUsersEmail(String sHost, String sPort, String sUsername)
    {
        // Returned unchanged when the reply fails or an exception is logged, so callers get "" and
        // never null.
        String sEmail = "";
        // Built directly instead of through setupACIServer, so no timeout is applied. A
        // non-numeric sPort throws NumberFormatException.
        AciConnection aciServer = new AciConnection(sHost, Integer.parseInt(sPort));
        AciAction usersEmail = new AciAction("UserRead");
        usersEmail.setParameter(new ActionParameter("Username", sUsername));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(usersEmail);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess()) { sEmail = resp.getTagValue("autn:emailaddress", ""); }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return sEmail;
    }
    
    /**
    * Sends the ACI command 'userread' and returns the 'securityinfo' field as a string
    * @param sUsername (String) The user to get the security info for
    * @param sHost (String) The host machine on which ACI lives
    * @param sPort (String) The port on which ACI lives
    * @return (String) The security info we asked for, or nothing if we didn't find one
    */
    public static String getUserSecurityString(String sUsername, String sHost, String sPort)
    { return PortletUtils.getUserSecurityString(new AciConnection(sHost, Integer.parseInt(sPort)), sUsername); }
    
    /**
    * Sends the ACI command 'userread' and returns the 'securityinfo' field as a string
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sUsername (String) The user to get the security info for
    * @return (String) The security info we asked for, or nothing if we didn't find one
    */
    public static String getUserSecurityString(AciConnection aciServer, String sUsername)
    {
        // There is no null check here, so aciServer must be non-null or a NullPointerException is
        // thrown. The result is "" when no security info comes back.
        String securityinfo = "";
        AciAction userRead = new AciAction("UserRead");
        userRead.setParameter(new ActionParameter("Username", sUsername));
        // SecurityInfo=true makes the reply include the autn:securityinfo field read below.
        userRead.setParameter(new ActionParameter("SecurityInfo", true));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(userRead);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess()) { securityinfo = resp.getTagValue("autn:securityinfo", ""); }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return securityinfo;
    }
    
    /**
    * Clears the given profile of the given user
    * @param sCombination (String) The unique combination ID for the profile we want to clear
    * @param sUsername (String) The name of the user
    * @param aciServer (AciConnection) A connection to the ACI server
    * @return (AciResponse) The response received for the clear profile request
    */
    public static AciResponse deleteProfile(String sCombination, String sUsername, AciConnection aciServer)
    {
        // Starts as a locally built failure response, so invalid input and a logged AciException
        // still return a response object.
        AciResponse profileResp = new AciResponse("response", "failure");
        // Both IDs must be non-blank and the connection non-null before anything is sent.
        if (!StringUtils.strValid(sCombination) || !StringUtils.strValid(sUsername) || aciServer == null)
        { return profileResp; }
        AciAction profileClear = new AciAction("ProfileClear");
        profileClear.usePostHTTPMethod();
        profileClear.setParameter(new ActionParameter("Username", sUsername));
        profileClear.setParameter(new ActionParameter("ProfileID", sCombination));
        
        try
        {
            // issue the command to ACI server
            profileResp = aciServer.aciActionExecute(profileClear);
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return profileResp;
    }
    
    /**
    * Takes a java color in and returns the string in html hex format <#0A0B0C>
    * @param c (Color) The color to convert to a string
    * @return (String) The String html color representation of the given color
    */
    public static String getColorString(Color c)
    {
        // Any exception, such as a null colour, falls through to "#000000".
        try 
        {
            // Each channel is 0 to 255, so it gives one or two hex digits padded to two. For
            // example, Color(10,11,12) gives "0a","0b","0c", which becomes "#0A0B0C" after
            // toUpperCase.
            String sRed = StringUtils.padWithZeros(Integer.toHexString(c.getRed()), 2);
            String sGreen = StringUtils.padWithZeros(Integer.toHexString(c.getGreen()), 2);
            String sBlue = StringUtils.padWithZeros(Integer.toHexString(c.getBlue()), 2);
            return ("#" + sRed + sGreen + sBlue).toUpperCase();
        }
        catch (Exception e) { }
        return "#000000";
    }
    
    /**
     * Writes a JavaScript array declaration named sName. When bStringObjects is true, each element
     * is wrapped in double quotes. A null writer writes nothing.
     */
    public static void printJSArray(String sName, Vector v, JspWriter out, boolean bStringObjects)
    {
        if (out == null) { return; }
        try
        {
            // An empty vector still declares an array of length 1, with its single slot left
            // undefined.
            if (v.size() == 0) { out.print("var " + sName + " = new Array(1);\n\n"); }
            else if (v.size() == 1)
            {
                // A single element is assigned by index because JavaScript's new Array(n) with one
                // numeric argument sets the length instead of storing n.
                out.print("var " + sName + " = new Array(1);\n");
                out.print(sName + "[0] = ");
                if (bStringObjects) { out.print("\""); }
                out.print(v.elementAt(0));
                if (bStringObjects) { out.print("\""); }
                out.print(";\n\n");
            }
            else
            {
                // With two or more elements, the constructor treats its arguments as the elements
                // themselves, so they are listed inline.
                out.print("var " + sName + " = new Array(");
                for (int i = 0; i < v.size(); i++)
                {
                    if (i != 0) { out.print(","); }
                    if (bStringObjects) { out.print("\""); }
                    out.print(v.elementAt(i));
                    if (bStringObjects) { out.print("\""); }
                }
                out.print(");\n\n");
            }
        }
        catch (Exception e)
        {
            // A failure during writing, including a null vector, emits an alert instead. If even
            // that write fails, nothing more is attempted.
            try{ out.print("alert('error printing array " + sName +"');"); } catch (Exception e1) { }
        }
    }
    
    /**
     * lSeconds counts seconds since the epoch and is scaled to milliseconds for Date. The date is
     * read in the default time zone. The output looks like "05 Mar 2010": day padded to two
     * digits, English month abbreviation, year unpadded.
     */
    public static String stringDayFromLongSeconds(long lSeconds)
    {
      GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
      cal.setTime(new Date(lSeconds * 1000));
      int nDay = cal.get(Calendar.DATE);
      int nMonth = cal.get(Calendar.MONTH);
      int nYear = cal.get(Calendar.YEAR);
      
      // Calendar.MONTH is zero-based (January is 0), so it is shifted to 1 to 12 for the switch.
      nMonth++;
      
      String sDay = "";
      String sMonth = "";
      String sYear = "";
      
      if (nDay < 10) { sDay = "0" + nDay; }
      else { sDay = "" + nDay; }
      sYear = "" + nYear;
      
      switch (nMonth)
      {
        case 1:  sMonth = "Jan"; break;
        case 2:  sMonth = "Feb"; break;
        case 3:  sMonth = "Mar"; break;
        case 4:  sMonth = "Apr"; break;
        case 5:  sMonth = "May"; break;
        case 6:  sMonth = "Jun"; break;
        case 7:  sMonth = "Jul"; break;
        case 8:  sMonth = "Aug"; break;
        case 9:  sMonth = "Sep"; break;
        case 10: sMonth = "Oct"; break;
        case 11: sMonth = "Nov"; break;
        case 12: sMonth = "Dec"; break;
        // Not reached for months read from a GregorianCalendar, which are always 1 to 12 after the
        // shift.
        default: sMonth = "";    break;
      }
      return sDay + " " + sMonth + " " + sYear;
    }
    
    /**
    * Gets the agent list for the given user
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sUsername (String) The username to get agents for
    * @return (String[]) A string array of the agents belonging to the given user
    */
    public static String[] getUsersAgentList(AciConnection aciServer, String sUsername)
    {
        // Stays null when the reply fails, has no autn:numagents element, or an exception is
        // logged. A count of 0 gives a zero-length array instead.
        String[] sAgents = null;
        AciAction agentAction = new AciAction("UserReadAgentList");
        agentAction.usePostHTTPMethod();
        agentAction.setParameter(new ActionParameter("Username", sUsername));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(agentAction);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess())
            {
                AciResponse orig = null;
                int numOfAgents = 0;
                orig = resp.findFirstOccurrence("autn:numagents");
                if (orig != null)
                {
                    // Non-numeric counts become 0 through atoi's default.
                    numOfAgents = StringUtils.atoi(orig.getValue(), 0);
                    if(numOfAgents >= 0)
                    {
                        sAgents = new String[numOfAgents];
                        int i = 0;
                        orig = resp.findFirstOccurrence("autn:agent");
                        while(orig != null)
                        {
                            // The name comes from the autn:agentname child of each autn:agent
                            // element. A missing name becomes "".
                            sAgents[i++] = orig.getTagValue("autn:agentname", "");
                            orig = orig.next("autn:agent");
                        }
                    }
                }
            }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return sAgents;
    }
    
    /**
    * Gets the privilege values the given user sUsername has for the requested privilege
    * @param aciServer (AciConnection) A connection to the ACI server
    * @param sUsername (String) The username for which we are searching for values for
    * @param sPrivilege (String) The name of the privilege we want the values for
    * @return (String[]) A string array of the values
    */
    public static String[] getUserPrivilegeValueList(AciConnection aciServer, String sUsername, String sPrivilege)
    {
        // Stays null when the reply fails, has no autn:numvalues element, reports zero values, or
        // an exception is logged.
        String[] sValues = null;
        AciAction privilegeValueList = new AciAction("RoleGetUserPrivilegeValueList");
        privilegeValueList.usePostHTTPMethod();
        privilegeValueList.setParameter(new ActionParameter("Username", sUsername));
        privilegeValueList.setParameter(new ActionParameter("Privilege", sPrivilege));
        // Sends the same action and parameters as getPrivilegeValuesForUser, but returns null
        // instead of an empty array.
        privilegeValueList.setParameter(new ActionParameter("DeferLogin", true));
        
        try
        {
            // issue the command to ACI server
            AciResponse resp = aciServer.aciActionExecute(privilegeValueList);
            // if we have a valid response, process it
            if (resp != null && resp.checkForSuccess())
            {
                AciResponse orig = null;
                int numOfValues = 0;
                orig = resp.findFirstOccurrence("autn:numvalues");
                if (orig != null)
                {
                    numOfValues = StringUtils.atoi(orig.getValue(), 0);
                    // Unlike getUsersAgentList, a count of 0 leaves the result null rather than an
                    // empty array.
                    if(numOfValues > 0)
                    {
                        sValues = new String[numOfValues];
                        int i = 0;
                        orig = resp.findFirstOccurrence("autn:value");
                        while(orig != null)
                        {
                            sValues[i++] = orig.getTagValue("autn:value", "");
                            orig = orig.next("autn:value");
                        }
                    }
                }
            }
        }
        catch (AciException e)
        {
          //log the exception
          Logger.getLogger(PortletUtils.class.getName()).log(Level.SEVERE, null, e);
        }
        return sValues;
    }
    
    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param nPort (int) The port number that the server lived on (ACI or CFS)
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, int nPort)
    { return PortletUtils.setupACIServer(sHost, "" + nPort, null); }

    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param sPort (String) The port number that the server lived on (ACI or CFS)
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, String sPort)
    { return PortletUtils.setupACIServer(sHost, sPort, null); }

    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param nPort (int) The port number that the server lived on (ACI or CFS)
    * @param nTimeOut (int) The number of milliseconds to timeout in
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, int nPort, int nTimeOut)
    {
        // The int overloads only stringify their arguments, so the three-string version below
        // holds all the connection rules.
        return PortletUtils.setupACIServer(sHost, "" + nPort, "" + nTimeOut);
    }

    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param nPort (int) The port number that the server lived on (ACI or CFS)
    * @param sTimeOut (String) The number of milliseconds to timeout in, defaulting to 5000 if not a number
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, int nPort, String sTimeOut)
    { return PortletUtils.setupACIServer(sHost, "" + nPort, sTimeOut); }

    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param sPort (String) The port number that the server lived on (ACI or CFS)
    * @param nTimeOut (int) The number of milliseconds to timeout in
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, String sPort, int nTimeOut)
    { return PortletUtils.setupACIServer(sHost, sPort, "" + nTimeOut); }

    /**
    * Sets up an ACI server connection using the host and port passed in
    * @param sHost (String) The host name or IP of the server (ACI or CFS)
    * @param sPort (String) The port number that the server lived on (ACI or CFS)
    * @param sTimeOut (String) The number of milliseconds to timeout in, defaulting to 5000 if not a number
    * @return (AciConnection) The connection variable used to talk to the server
    */
    public static AciConnection setupACIServer(String sHost, String sPort, String sTimeOut)
    {
        // sPort must parse as an int, or NumberFormatException reaches the caller. The timeout is
        // the only value with a fallback.
        AciConnection aciServer = new AciConnection(sHost, Integer.parseInt(sPort));
        // A null or blank timeout leaves the connection's own default in place. Overloads passing
        // null rely on this.
        if (StringUtils.strValid(sTimeOut))
        {
            // A non-numeric timeout falls back to 5000 milliseconds instead of failing.
            try { aciServer.setTimeout(Integer.parseInt(sTimeOut)); }
            catch (NumberFormatException e) { aciServer.setTimeout(5000); }
        }
        return aciServer;
    }
    
    /**
     * Writes the same line to both standard output and standard error.
     */
    private static void logln(String sOut)
    {
        System.out.println(sOut);
        System.err.println(sOut);
    }
}
