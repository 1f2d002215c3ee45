package com.torbetia.portal4;

import com.torbetia.UAClient.UAUser;
import com.torbetia.aci.AciAction;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.config.ConfigFile;
import com.torbetia.config.ConfigSection;
import com.torbetia.utilities.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class used to represent information about a single user within the portal.
 *
 */
public class UserInfo extends UAUser
{
    /**
     *  The key prepended to a field name that indicates that it is a bookmark.
     */
    public static final String FIELD_PREFIX_BOOKMARK = "Bookmark_";

    public PortalInfo CurrentPortal = null;
    public SecurityInfo CurrentSecurity = null;
    public RolesInfo CurrentRoles = null;

    /**
     * Constructs a new UserInfo object.
     * @param portal The PortalInfo that handles the portal this user belongs to
     * @param sName This user's name
     * @param lnFlags The UAUser construction flags, such as READ_ONLY
     *
     */
    public UserInfo (PortalInfo portal, String sName, long lnFlags) throws Exception
    {
        // The portal's default connection is used for every request this user makes.
        super (portal.getDefaultConnection(), sName, lnFlags);

        CurrentPortal = portal;
        // Role and security lookups are taken from the portal once, here; later changes on the
        // portal object are not seen.
        CurrentRoles = CurrentPortal.getRolesObject ();
        CurrentSecurity = CurrentPortal.getSecurityObject ();

    }


    /**
     * Constructs a new UserInfo object.
     * @param portal The PortalInfo that handles the portal this user belongs to
     * @param sName This user's name
     * @param lnFlags The UAUser construction flags, such as READ_ONLY
     * @param password The password to use for this user
     *
     */
    public UserInfo (PortalInfo portal, String sName, long lnFlags, String password) throws Exception
    {
        super (portal.getDefaultConnection(), sName, lnFlags, password);
        CurrentPortal = portal;
        CurrentRoles = CurrentPortal.getRolesObject ();
        CurrentSecurity = CurrentPortal.getSecurityObject ();
    }


    /**
     * Constructs a new UserInfo object.
     * @param portal The PortalInfo that handles the portal this user belongs to
     * @param sName This user's name
     * @param password This user's password
     * @param htFields A Hashtable containing field values this user has.  All keys and values are Strings.
     * @param lnFlags The UAUser construction flags, such as READ_ONLY
     *
     */
    public UserInfo (PortalInfo portal, String sName, String password, Hashtable htFields, long lnFlags)
    throws Exception
    {
        super (portal.getDefaultConnection(), sName, password, htFields, lnFlags);

        CurrentPortal = portal;
        CurrentRoles = CurrentPortal.getRolesObject ();
        CurrentSecurity = CurrentPortal.getSecurityObject ();

        // A missing InitialRoleName is filled with the BaseRole key, defaulting to "everyone", so
        // add() always has a role to copy the template user from.
        String sRoleName = (String)htFields.get ("InitialRoleName");
        if (sRoleName == null)
        {
            sRoleName = CurrentSecurity.getKeyByName ("BaseRole", "everyone");
            // Written to m_htFields, not to the caller's table; add() removes it again before the
            // fields are sent.
            m_htFields.put ("InitialRoleName", sRoleName);
        }
    }


    /**
     * Constructs a new UserInfo object.
     * @param portal The PortalInfo that handles the portal this user belongs to
     * @param sSection This user's details
     * @param lnFlags The UAUser construction flags, such as READ_ONLY
     *
     */
    public UserInfo (PortalInfo portal, ConfigSection sSection, long lnFlags) throws Exception
    {
        super (portal.getDefaultConnection(), sSection, lnFlags);
        CurrentPortal = portal;

        CurrentRoles = CurrentPortal.getRolesObject ();
        CurrentSecurity = CurrentPortal.getSecurityObject ();
    }

    /**
     * For the user, execute a UserEdit in order to add the user
     * to the users table
     *
     * @throws AciException
     *            if the action could not be executed for whatever reason
     *
     */
    public void add() throws AciException
    {
        // the security attributes might contain the key InitialRoleName.
        // If that is the case, get it, then remove it from the Hashtable
        String sInitialRoleName = (String)m_htFields.get("InitialRoleName");
        // Same default as the four-field constructor, so users built without that constructor
        // still resolve a role.
        if (sInitialRoleName == null)
        {
            sInitialRoleName = CurrentSecurity.getKeyByName ("BaseRole", "everyone");
        }
        else
        {
            // Removed so that the role name is not sent to the server as an ordinary user field.
            m_htFields.remove("InitialRoleName");
        }

        // Get the value, name or id, of who the template user of the new user's role is
        String sTemplateUserName = CurrentRoles.getTemplateUserName(sInitialRoleName);

        // Copy this user from the appropriate template user
        CurrentPortal.copyUser(sTemplateUserName, m_sUserName, false);

        // Reset the password, using the supplied one if there is one
        AciAction action = new AciAction("UserEdit");
        // The user must exist (copied from the template) before this edit runs, so this step has
        // to follow copyUser.
        action.setParameter(new ActionParameter("Username", m_sUserName));
        action.setParameter(new ActionParameter("ResetPassword", "true"));
        String password = (String)m_htFields.get("password");
        if (password != null)
        {
            action.setParameter(new ActionParameter("NewPassword", password));
            // Removed before setFields so that the password is sent only as NewPassword and never
            // stored as a plain field.
            m_htFields.remove("password");
        }
        setFields (action, m_sUserName, m_htFields);

        setSecurityFields(action);

        // A failure here leaves the copied user in place; readUser then does not run.
        m_connection.aciActionExecute (action);
        // Reload the user from the server
        readUser ();
    }


    /**
     * Writes out to file the user details owned by this object.
     * Result may look something like:
     * <br>[user]
     * <br>Username=admin1
     * <br>etc...
     * <br>[user]
     * <br>Username=admin2
     * <br>etc...
     * <br>Etc.
     * <br>
     * @param sFile The user details file to write to
     * @return True if the write was successful
     *
     */
    public boolean writeToCfgFile (final String sFile)
    {
        boolean bSuccess = false;

        // A null file name writes nothing and returns false.
        if (sFile != null)
        {
            // Create a section
            final ConfigSection sect = new ConfigSection ("user");
            // Write out all the field values as that sections data
            final Enumeration enumTheKeys = m_htFields.keys ();
            while (enumTheKeys.hasMoreElements ())
            {
                final String sKey = (String)enumTheKeys.nextElement ();
                // Every value is cast to String, so a non-String field value throws
                // ClassCastException here.
                sect.setString (sKey, (String) m_htFields.get (sKey));
            }
            // Save 'sect' to the file appending it to what's currently on file (if anything)
            final ConfigFile cfg = new ConfigFile ();
            cfg.setSection (sect);

            // Zero from writeTo means success; the true flag appends the section after whatever
            // the file already holds.
            bSuccess = cfg.writeTo (sFile, true) == 0;
        }

        return bSuccess;
    } // end of writeToCfgFile ()


    ////////////////////////////////////////////////////////////////////////////////////////
    // Functions specific to the UserInfo Class - i.e. not part of ..UA/AciBase
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Is this user the default user?
     * @return True if this is the default user
     */
    public boolean isDefaultUser ()
    {
        // Compared case-insensitively with Admin/DefaultUserName, which defaults to "default".
        if (getUserName().equalsIgnoreCase (CurrentPortal.readString ("Admin", "DefaultUserName", "default")))
            return true;
        return false;
    } // end of isDefaultUser


    /**
     * Is this user the setup user?
     * @return True if this is the setup user
     */
    public boolean isDefaultSetup ()
    {
        // Compared case-insensitively with Admin/DefaultSetupUser, which defaults to
        // "default_setup".
        if (getUserName().equalsIgnoreCase (CurrentPortal.readString ("Admin", "DefaultSetupUser", "default_setup")))
            return true;
        return false;
    } // end of isDefaultSetup


    /**
     * Find out the role this user is in to then obtain the template user. The last role
     * in the user's role list is used. If the user has no role, it is added to the base role "people".
     * @return the name of the role or null if a problem occurred getting the roles
     *
     */
    public String getTemplateRole()
    {
        String sTemplateRole = null;

        try
        {
            final String[] sRoles = CurrentRoles.getRoleList (getUserName(), false);

            // An empty role list gives index -1 and throws ArrayIndexOutOfBoundsException, which
            // routes into the fallback below.
            sTemplateRole = sRoles[ sRoles.length - 1 ];

            CurrentPortal.LogFull ("getTemplateRole for User " + getUserName() + " returned " + sTemplateRole);

            // have obtained (a) role, return it
            return sTemplateRole;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // The fallback here is the BaseRole key defaulting to "people", not "everyone" as used
            // by add().
            sTemplateRole = CurrentSecurity.getKeyByName ("BaseRole", "people");

            // User can't be unassociated to any role, put it to the "default" role
            try
            {
                // The base role is returned even if adding the user to it fails; the failure is
                // only logged.
                CurrentRoles.addUserToRole (getUserName(), sTemplateRole);
            }
            catch (AciException f)
            {
                CurrentPortal.Log ("getTemplateRole -> addUserToRole : Could not add user " + getUserName() + " to role :");
                CurrentPortal.LogThrowable (f);
            }
        }
        catch (Exception e)
        {
            // Any other failure leaves sTemplateRole null, so callers must handle a null role.
            CurrentPortal.Log ("getTemplateRole: Could not get template role for user " + getUserName() + ":");
            CurrentPortal.LogThrowable (e);
        }
        return sTemplateRole;
    }


    /**
     * Is this user the template user of the given role? This is the case if the first value
     * of the role's templateuser field is this user's name.
     * @param sRoleName The role to check for
     *
     */
    public boolean isTemplateUser (String sRoleName)
    throws AciException
    {
        if (sRoleName == null)
            return false;

        String sName = getUserName ();
        String[] sTemplateUsers = null;

        // Check the role for templateuser field(s) - we only take the first
        sTemplateUsers = CurrentRoles.getValuesForRole (sRoleName, "templateuser", true);

        if ((sTemplateUsers != null) && (sTemplateUsers.length > 0))
        {
            // Only the first templateuser value counts, and the match ignores case.
            if (sName.equalsIgnoreCase (sTemplateUsers[ 0 ]))
                return true;

            return false;
        }

        return false;
    }


    /**
     * Loop through getting the page name for all the pages in the system.
     * @return an array with the page names, indexed by page number (index 0 is unused)
     */
    public String[] getAllPageNames ()
    {
        // One slot more than the page count so that page n sits at index n; index 0 stays null.
        String[] sPageNames = new String[ CurrentPortal.getUserMaxNumberOfPages() + 1 ];

        // Default names stored by getThisPageName fall between batchReset and batchSend; a send
        // failure is logged and the names are still returned.
        batchReset ();

        for (int nLoop = 1; nLoop <= CurrentPortal.getUserMaxNumberOfPages(); nLoop++)
        {
            sPageNames[nLoop] = getThisPageName (nLoop);
        }

        try
        {
            batchSend ();
        }
        catch (AciException e)
        {
            CurrentPortal.Log ("getAllPageNames: Could not set fields for " + getUserName() + ":");
            CurrentPortal.LogThrowable (e);
        }

        return sPageNames;
    }


    /**
     * Get the name of a page, setting it to "Page n" if it has none.
     * @param nPage The page number to find
     */
    private String getThisPageName (int nPage)
    {
        String sPageName = null;

        String sPageNum = String.valueOf (nPage);
        // Page fields are named "P" plus the number, e.g. page 3 reads P3_NAME.
        sPageName = getExtendedField ("P" + sPageNum + "_NAME");
        if (!StringUtils.strValid (sPageName))
        {
            sPageName = new StringBuffer ("Page ").append (sPageNum).toString ();
            try
            {
                // A failure to store the default name is only logged; the default is still
                // returned.
                setExtendedField ("P" + sPageNum + "_NAME", sPageName);
            }
            catch (Exception e)
            {
                CurrentPortal.Log ("Failed to set user extended field  - " + e.toString ());
            }
        }

        return sPageName;
    }


    /**
     * Return an array of page names for the active pages only.
     * @return an array of strings containing the page names
     *
     */
    public String[] getActivePageNames ()
    throws AciException
    {
        int nActiveCount = getNumberOfActivePages ();
        String[] sPageNames = new String[nActiveCount];
        String sPageNum = null,
               sPageName = null;

        // Reused as the write position into sPageNames.
        nActiveCount = 0;

        for (int nLoop = 1; nLoop <= CurrentPortal.getUserMaxNumberOfPages(); nLoop++)
        {
            if (isPageActive (nLoop))
            {
                sPageNum = String.valueOf (nLoop);
                sPageName = getExtendedField ("P" + sPageNum + "_NAME");
                if (!StringUtils.strValid (sPageName))
                {
                    sPageName = new StringBuffer ("Page ").append (sPageNum).toString ();
                    // Unlike getThisPageName, a failure to store the default name propagates to
                    // the caller here.
                    setExtendedField ("P" + sPageNum + "_NAME", sPageName);
                }

                sPageNames[ nActiveCount++ ] = sPageName;
            }
        }
        return sPageNames;
    }


    /**
     * Is this page a active page, i.e. should it be seen or hidden?.
     * @param nPage The page number to find
     */
    public boolean isPageActive (int nPage)
    {
        try
        {
            // Negative or too-large page numbers land in the catch and count as inactive.
            return getPageMask()[ nPage ] == '1';
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            CurrentPortal.LogFull ("UserInfo.isPageActive - Attempt to test for activeness of inexistent page " +
                                   nPage);

            return false;
        }
    }


    /**
     * How many pages does this user have activated?
     */
    public int getNumberOfActivePages ()
    {
        int count = 0,
            nLoop = 1;

        // Example: mask "0110100" with a limit of 5 pages counts pages 1, 2 and 4, giving 3.
        while (nLoop <= CurrentPortal.getUserMaxNumberOfPages()) // start at one because page 0 is reserved
        {
            if (isPageActive (nLoop))
            {
                count++;
            }

            nLoop++;
        }

        // Capped at the configured page limit, so active positions beyond it are not counted.
        return Math.min(count, CurrentPortal.getUserMaxNumberOfPages());
    }


    /**
     * Obtain the specified page for this user.
     * @param nPageNum The page number to get
     * @return A valid UserPageInfo object
     */
    public UserPageInfo getPageByNumber (int nPageNum)
    {
        return new UserPageInfo (this, nPageNum);
    }


    /**
     * Obtain the specified page for this user.
     * @param nPageNum The (active) page number (in relation to the order of active pages) to get
     * @return A UserPageInfo object, or null if there is no such active page
     */
    public UserPageInfo getActivePageByNumber (int nPageNum)
    {
        int nLoop = 0;

        for (nLoop = 1; nLoop <= CurrentPortal.getUserMaxNumberOfPages(); nLoop++)
        {
            if (isPageActive (nLoop))
            {
                // nPageNum is 1-based; a value of 0 or less never reaches zero here and the method
                // returns null.
                nPageNum--;

                if (nPageNum == 0)
                    return new UserPageInfo (this, nLoop);
            }
        }

        return null;
    }


    /**
     * Replaces the names of the portlets this user may not view.
     * @param bStoreAsDisallowed If true, disallowed portlets are marked as disallowed, otherwise their
     * names are replaced with "". In both cases the real name is put into a FORMERLY extended field.
     */
    public void loseDisallowedPortlets (boolean bStoreAsDisallowed)
    throws AciException
    {
        String sPrefix = null,
               sPortletName = null,
               sGreyOutValue = "";
        boolean bUserGotAnyIllegalPortlets = false;

        if (bStoreAsDisallowed)
        {
            // Otherwise the name is blanked to "", which strValid then rejects, so the slot looks
            // empty on later runs.
            sGreyOutValue = PortletInfo.DISALLOWED_PORTLET;
        }

        // Loop thru each page looking for disallowed portlets
        batchReset ();

        // Pages run from 1 to the limit, portlets from 0 (the system portlet) to the per-page maximum.
        for (int nPage = 1; nPage <= CurrentPortal.getUserMaxNumberOfPages(); nPage++)
        {
            // Loop thru each portlet on this page seeing if this portlet is disallowed by admin
            for (int nPortlet = 0; nPortlet <= CurrentPortal.getMaxPortletsPerPage(); nPortlet++)
            {
                // Build up prefix
                sPrefix = new StringBuffer ("P").append (nPage).append ("_").append (nPortlet).append ("_").toString ();

                // Get portlet for this field name
                sPortletName = getExtendedField (new StringBuffer (sPrefix).append ("NAME").toString ());

                // If there's actually a portlet here, check it's permissible
                if (StringUtils.strValid (sPortletName))
                {
                    // The portlet is disallowed if it is unknown (has no background colour)
                    // or the user has no permission to view it
                    if (
                        !StringUtils.strValid (CurrentPortal.getAllPortletsObject ().getBackgroundColor (sPortletName)) ||
                        (!CurrentRoles.hasUserGotPrivilege (getUserName(), "panes_viewable", sPortletName, true))
                    )
                    {
                        try
                        {
                            // Only rewrite the field when the portlet isn't already marked as disallowed
                            if (!sPortletName.equals (PortletInfo.DISALLOWED_PORTLET))
                            {
                                // Skipping already-marked portlets keeps FORMERLY holding the real
                                // name instead of the marker.
                                setExtendedField (new StringBuffer (sPrefix).append ("NAME").toString (), sGreyOutValue);
                                setExtendedField (new StringBuffer (sPrefix).append ("FORMERLY").toString (), sPortletName);
                                bUserGotAnyIllegalPortlets = true;
                            }
                        }
                        catch (Exception e)
                        {
                            // A failed write skips only this portlet; the loop continues.
                            CurrentPortal.Log ("loseDisallowedPortlets:  Could not set user " + getUserName() + " extended field - " + e.toString ());
                        }
                    }
                } // if portlet string valid
            } // for each portlet
        } // for each page

        try
        {
            batchSend ();
        }
        catch (AciException e)
        {
            CurrentPortal.Log ("loseDisallowedPortlets: Could not save user " + getUserName() + ":");
            CurrentPortal.LogThrowable (e);
        }
    } // end of loseDisallowedPortlets


    /**
     * Copy the 'portal settings' (i.e. bits of this user worth remembering) for this user object
     * to another user object.
     *
     */
    public void copyPortalSettingsTo (UserInfo auTarget)
    throws AciException
    {
        // A null target is silently ignored.
        if (auTarget != null)
        {
            auTarget.batchReset ();

            // Pages 1 to the limit are copied inside one batch on the target and sent together.
            for (int nLoop = 1; nLoop <= CurrentPortal.getUserMaxNumberOfPages(); nLoop++)
            {
                getPageByNumber (nLoop).copyTo (auTarget, true);
            }

            auTarget.batchSend ();
        }
    } // end of copyPortalSettingsTo


    /**
     * Adds a bookmark to the current user's bookmarks. The fields do NOT have to be encoded.
     * @param sFolder Name of the folder.
     * @param sName Name of the bookmark. MUST NOT be null.
     * @param sLink Link of the bookmark. MUST NOT be null.
     */
    public void addBookmark (String sFolder, String sName, String sLink)
    throws Exception
    {
        sFolder = StringUtils.stripDangerousChars (sFolder);
        sName = StringUtils.stripDangerousChars (sName).trim ();
        // Spaces in the link become '+', e.g. "a b" is stored as "a+b".
        sLink = StringUtils.stripDangerousChars (sLink).trim ().replace (' ', '+');
        String sCurrentValue = null,
               sKey = UASBookmarkFieldName (sFolder);
        sCurrentValue = getExtendedField (sKey);
        Bookmark bookmark = new Bookmark ("a", sName, sLink);

        // Duplicate check is a plain text search for ">name<" in the folder field, so any entry
        // with that exact title blocks the add.
        if (
            sCurrentValue.indexOf (">" + sName + "<") ==
            -1
        )
        {
            // Entries in a folder field are tab-separated markup, appended at the end.
            setExtendedField (sKey, sCurrentValue + "\t" + bookmark.asMarkup ());

            // Increase bookmark count
            int nNumBookmarks = StringUtils.atoi (getExtendedField ("NUMBOOKMARKS"), 0);
            // The count falls back to 0 when NUMBOOKMARKS is absent, then grows by one per entry
            // added.
            nNumBookmarks++;
            setExtendedField ("NUMBOOKMARKS", String.valueOf (nNumBookmarks));
        }
        else
        {
            throw new Exception ("Could not add bookmark - already exists");
        }
    } // end of addBookmark


    /**
     * Adds a folder to the current user's bookmarks. The fields do NOT have to be encoded.
     * @param sName Name of the parent folder the new folder is listed in. MUST NOT be null.
     * @param sFolder Name of the new folder. MUST NOT be null.
     */
    public void addBookmarkFolder (String sName, String sFolder)
    throws Exception
    {
        sName = StringUtils.stripDangerousChars (sName.trim ());
        sFolder = StringUtils.stripDangerousChars (sFolder).trim ();

        // First deal with new folder and make sure that it doesn't exist yet
        String sCurrentValue = null,
               sKey = UASBookmarkFieldName (sFolder);
        sCurrentValue = getExtendedField (sKey);
        // A non-empty field means the folder already has a header, so it already exists.
        if (sCurrentValue.length () > 0)
            throw new Exception ("Folder already Exists");

        // Write the header entry of the new folder, naming its parent folder
        final String sHeader = new StringBuffer ("<").append ("f").append (" >").append (sName).append ("</").append ("f").append (">").append ("\t").toString ();
        setExtendedField (sKey, sHeader);

        sKey = UASBookmarkFieldName (sName);
        sCurrentValue = getExtendedField (sKey);
        Bookmark bookmark = new Bookmark ("f", sFolder, "");
        // Check we don't already have this folder listed
        if (
            sCurrentValue.indexOf (">" + sFolder + "<") ==
            -1
        )
        {
            // Get index of where the 1st bookmark entry starts
            final int nIndex = sCurrentValue.indexOf ("<a ");
            // Folders are listed before the bookmarks
            if (nIndex == -1)
                setExtendedField (sKey, sCurrentValue +
                                  "\t" + bookmark.asMarkup ());
            else
                setExtendedField (sKey, sCurrentValue.substring (0, nIndex) +
                                  bookmark.asMarkup () + "\t" + sCurrentValue.substring (nIndex));
        }
        else
        {
            // Delete the existing tab before adding the new one
            // Use removeBookmark () so that sub-bookmarks are removed too if need be.
            removeBookmark (sName, sFolder);
            // removeBookmark also deleted the header written above, so it is written again
            setExtendedField (UASBookmarkFieldName (sFolder), sHeader);

            setExtendedField (sKey, getExtendedField (sKey) + "\t" + bookmark.asMarkup ());
        }

        // Increase bookmark count
        int nNumBookmarks = StringUtils.atoi (getExtendedField ("NUMBOOKMARKS"), 0);
        // Folders count toward the same bookmark total as links.
        nNumBookmarks++;
        setExtendedField ("NUMBOOKMARKS", String.valueOf (nNumBookmarks));
    } // end of addBookmarkFolder


    /**
     * Removes a bookmark from the current user's bookmarks. The fields do NOT have to be encoded.
     * If you are deleting a folder - bear in mind this method is recursive.
     * @param sFolder Name of the folder. MUST NOT be null.
     * @param sName Name of the bookmark. MUST NOT be null.
     */
    public void removeBookmark (String sFolder, String sName)
    throws Exception
    {
        sFolder = sFolder.trim ();
        sName = sName.trim ();

        Bookmark bookmark = null,
                 currentBookmark = null;
        Bookmark[] bookmarks = getBookmarkList (sFolder);
        boolean bFound = false;

        for (int nLoop = 0; nLoop < bookmarks.length; nLoop++)
        {
            currentBookmark = bookmarks[ nLoop ];
            // Titles match exactly and case-sensitively after trimming; only the first match is
            // removed.
            if (currentBookmark.getTitle ().equals (sName))
            {
                bFound = true;
                bookmark = currentBookmark;
                break;
            }
        }

        // Removing a title that is not in the folder throws rather than doing nothing.
        if (!bFound)
            throw new Exception ("Couldn't find bookmark " + sName);

        String sKey = UASBookmarkFieldName (sFolder);

        // Delete the entry from the folder
        String sCurrentValue = getExtendedField (sKey);

        final int nIndex = sCurrentValue.indexOf (bookmark.asMarkup ());

        if (nIndex != -1)
        {
            final String sNewValue = sCurrentValue.substring (nIndex + bookmark.asMarkup ().length ());
            // An entry at the start of the field has no tab before it; elsewhere the tab just
            // before it is dropped too.
            if (nIndex < 2)
                setExtendedField (sKey, sNewValue);
            else
                setExtendedField (sKey, sCurrentValue.substring (0, nIndex - 1) + sNewValue);
        }

        // See if bookmark has children, if so remove those too
        if (bookmark.getType ().equals ("f"))
        {
            Bookmark[] subBookmarks = getBookmarkList (bookmark.getTitle ());
            final int nNumBookmarks = subBookmarks.length;
            // This will call removeBookmark () recursively
            // start at one as the first one is the header
            for (int nFoundBookmarks = 1; nFoundBookmarks < nNumBookmarks; nFoundBookmarks++)
            {
                // Each recursive call lowers the count by one, so removing a folder with two links
                // lowers it by three in all.
                removeBookmark (bookmark.getTitle (), subBookmarks[ nFoundBookmarks ].getTitle ());
            }

            // Remove the bookmark's header field
            deleteExtendedField (UASBookmarkFieldName (bookmark.getTitle ()));
        }

        // Reduce bookmark count
        int nNumBookmarks = StringUtils.atoi (getExtendedField ("NUMBOOKMARKS"), 0);
        nNumBookmarks--;
        setExtendedField ("NUMBOOKMARKS", String.valueOf (nNumBookmarks));
    } // end of removeBookmark


    /**
     * Returns a list of all bookmarks in specified folder. The 1st entry is the header
     * and relates to the folder itself.
     * @param sFolder Name of the folder
     * @return a Bookmark[] of all bookmarks in the specified folder. may be empty
     */
    public Bookmark[] getBookmarkList (String sFolder)
    {
        // Process the sockets/bookmarks info so that it can be viewed by page
        final String sPortletXField = getExtendedField (UASBookmarkFieldName (sFolder));
        // Entry 0 is the folder header, the rest are its folders and links in stored order.
        final String[] sBookmarks = StringUtils.split (sPortletXField, "\t");
        final Bookmark[] bookmarks = new Bookmark[ sBookmarks.length ];

        for (int nLoop = 0; nLoop < sBookmarks.length; nLoop++)
            bookmarks[ nLoop ] = new Bookmark (sBookmarks[ nLoop ]);

        return bookmarks;
    } // end of getBookmarkList


    /**
     * Whether this user is allowed to have more bookmarks given the organisation preferences.
     * @return true if the user has fewer bookmarks than the configured maximum
     */
    public boolean canHaveMoreBookmarks ()
    {
        // Can we add more bookmarks?
        int nMaxBookmarks = StringUtils.atoi (CurrentPortal.readString ("Admin", "MaxBookmarks", "50"), 50);
        // Folders and links both count toward this limit.
        int nCurrentNumBookmarks = StringUtils.atoi (getExtendedField ("NUMBOOKMARKS"), 0);

        // Admin/MaxBookmarks defaults to 50, so 49 stored entries still allow one more.
        return nCurrentNumBookmarks < nMaxBookmarks;
    } // end of canHaveMoreBookmarks


    /**
     * Returns the name of  the field to save in  the  UA in order to store the bookmarks.
     * Spaces are replaced with underscores.
     * @param name Name of the folder
     */
    private String UASBookmarkFieldName (String name)
    {
        // Example: "My Links" becomes "Bookmark_My_Links"; names that differ only by space or
        // underscore share one field.
        return new StringBuffer (FIELD_PREFIX_BOOKMARK).append (name).toString ().replace (' ', '_');
    } // end of UASBookmarkFieldName


    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //    PAGE MASK Manipulation
    //
    ////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Get the contents of the page mask.
     * @return a string of zeros and ones. A one means the page at that position in the mask is active.
     */
    private char[] getPageMask ()
    {
        final String sMask = getExtendedField ("PAGEMASK");
        String sResult = null;

        try
        {
            // Does it strike out as a binary string?
            // Will throw an exception if not
            Integer.valueOf (sMask, 2);
            sResult = sMask;
        }
        catch (NumberFormatException e)
        {
            // By the mask format, this default has pages 1 to 4 active and page 0 reserved.
            sResult = "01111000000";
        }

        // A short mask is padded with '0' to the page limit plus one, e.g. "011" with 5 pages
        // becomes "011000", so index n is safe for every page 1 to limit.
        if (sResult.length() <
            CurrentPortal.getUserMaxNumberOfPages() +
            1)
        {
            char[] chNewResult = new char[CurrentPortal.getUserMaxNumberOfPages() + 1];
            for (int i = 0; i < chNewResult.length;
                 i++)
            {
                chNewResult[i] = '0';
            }

            System.arraycopy (sResult.toCharArray (), 0, chNewResult, 0, sResult.length ());
            return chNewResult;
        }

        return sResult.toCharArray ();
    }


    /**
     * Set the contents of the page mask.
     * @param cMask The character array of the page mask to set
     */
    public void setPageMask (char[] cMask)
    throws AciException
    {
        String sResult = new String (cMask);
        // Check that this mask is valid by converting it to a String for checking
        // The check continues by replacing the '1's and '0's with spaces so that we can check
        // that all that is left is spaces - otherwise the mask is not set
        if (cMask != null && sResult.replace ('1', ' ').replace ('0', ' ').trim ().length () == 0)
            setExtendedField ("PAGEMASK", sResult);
    }


    /**
     * Activate a single page.
     * @param nPage the page number you want to activate
     */
    public void activatePage (int nPage)
    throws AciException
    {
        // Page 0 is reserved and pages above the limit are ignored; the padded mask guarantees the
        // index is in range.
        if (nPage <= 0 || nPage > CurrentPortal.getUserMaxNumberOfPages())
        {
            return;
        }

        char[] cMask = getPageMask ();

        cMask[ nPage ] = '1';

        setExtendedField ("PAGEMASK", new String (cMask));
    }


    /**
     * Deactivate a single page.
     * @param nPage the page number you want to deactivate
     */
    public void deactivatePage (int nPage)
    throws AciException
    {
        if (nPage <= 0 || nPage > CurrentPortal.getUserMaxNumberOfPages())
        {
            return;
        }

        char[] cMask = getPageMask ();

        cMask[ nPage ] = '0';

        setExtendedField ("PAGEMASK", new String (cMask));
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //    Admin/Debugging
    //
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Clears all the session attributes of this user.
     */
    public void removeAll ()
    {
        // Only session attributes are cleared; stored fields are untouched.
        m_htAttributes = new Hashtable ();
    } // end of removeAll


    /**
     * Used to output all the user's attributes and fields to the screen (stdout).
     *
     */
    public void display ()
    {
        System.out.println ("User " + getUserName ());
        System.out.println ("X Fields:");
        Enumeration enumTheKeys = m_htFields.keys ();
        Object objKey = null;
        while (enumTheKeys.hasMoreElements ())
        {
            objKey = enumTheKeys.nextElement ();
            System.out.println (objKey.toString () + " - " + m_htFields.get (objKey));
        }
        System.out.println ("---");
        System.out.println ("Session keys:");
        enumTheKeys = m_htAttributes.keys ();
        while (enumTheKeys.hasMoreElements ())
        {
            objKey = enumTheKeys.nextElement ();
            System.out.println (objKey.toString () + " - " + m_htAttributes.get (objKey));
        }

        System.out.println ("---");
        System.out.println ("Of portal " + CurrentPortal.PORTAL_BACKEND_LOCATION);
        System.out.println ("===================================================");
    }
}
