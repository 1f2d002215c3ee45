package com.torbetia.portal4;

import com.torbetia.aci.exceptions.AciException;
import com.torbetia.utilities.StringUtils;

/**
 * PortletInfo controls all aspects of one particular portlet in a user's
 * page.
 *
 *
 */
public class PortletInfo
{

    /**
     * The same text is compared literally in isSelectable, so the two must stay equal.
     */
    public static String DISALLOWED_PORTLET = "disallowed";

    public UserInfo CurrentUser;
    public PortalInfo CurrentPortal;
    private RolesInfo CurrentRoles;
    private AllPortlets allPortlets;
    private UserPageInfo piPageInfo;
    private String m_sKeyStart;
    private boolean m_bCanCustomize;

    public int PORTLET_NUMBER = 0, PAGE_NUMBER = 0;

    /**
     * Creates a new instance of PortletInfo
     */
    public PortletInfo(UserInfo uiUser, UserPageInfo piPageInfo, int iPortletIndex) throws AciException {
        CurrentUser     = uiUser;
        this.piPageInfo = piPageInfo;
        CurrentPortal   = CurrentUser.CurrentPortal;
        allPortlets     = CurrentPortal.getAllPortletsObject();
        CurrentRoles    = CurrentPortal.getRolesObject();

        PAGE_NUMBER     = this.piPageInfo.getPageNumber();
        PORTLET_NUMBER  = iPortletIndex;
        // Every per-portlet setting is stored on the user under this prefix, e.g. page 2, index 3
        // gives "P2_3_". Changing the page number or index moves the portlet to other fields.
        m_sKeyStart     = "P"+String.valueOf(PAGE_NUMBER)+"_"+String.valueOf(PORTLET_NUMBER)+"_";
        // Worked out once per object, so later privilege changes are not seen. The system portlet,
        // at index 0, is always customisable.
        m_bCanCustomize = isSystemPortlet() || CurrentRoles.hasUserGotPrivilege(CurrentUser.getUserName(),"panes_editable",getPortletName(),true);
    }

    /**
     * Returns the key for the portlet in a user's page.  This key is important
     * as it must be unique as it's used as html references.
     *
     * @return Portlet Key used on config files and PiB.
     */
    public String getPortletKey() {

        // This uses the stored name, not the name mapped by getOriginalName, e.g. "news" at index
        // 3 gives "news_3". It must be unique on the page because it is used as an HTML reference.
        return(buildPortletKey(CurrentUser.getExtendedField(m_sKeyStart+"NAME"), PORTLET_NUMBER));
    }

    /**
     * Build a portlet key from it's name and index.
     *
     * @param sPortletName  Name of portlet.
     * @param nPortletIndex Array index portlet is assigned to.
     *
     * @return Key used for Portet.
     */
    protected static String buildPortletKey(String sPortletName, int nPortletIndex) {
        return(sPortletName+"_"+nPortletIndex);
    }

    /**
     * Returns the name of the portlet in the user's page.
     *
     * @return User's portlet's name.
     */
    public String getPortletName()
    {
        // The stored name is mapped back through AllPortlets.getOriginalName.
        return CurrentPortal.getAllPortletsObject().getOriginalName(CurrentUser.getExtendedField(m_sKeyStart+"NAME"));
    }

    /**
     * Returns the array index of the specified portlet.
     *
     * @return Array index used for Portlet.
     */
    public int getPortletIndex()
    {
        return PORTLET_NUMBER;
    }

    /**
     * Sets the name of the portlet.
     *
     * @param sPortletName String name to be attached to portlet.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void setPortletName(String sPortletName) throws AciException {
        CurrentUser.setExtendedField(m_sKeyStart+"NAME",sPortletName);
    }

    /**
     * Returns previous name of the portlet.
     *
     * @return Portlet's history.
     */
    public String getFormerPortletName() {
        return CurrentUser.getExtendedField(m_sKeyStart+"FORMERLY");
    }

    /**
     * Set the former name of the portlet for fault recovery.
     *
     * @param sPortletName Name to become the "old" name.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void setFormerPortletName(String sPortletName) throws AciException {
        CurrentUser.setExtendedField(m_sKeyStart+"FORMERLY",sPortletName);
    }

    /**
     * Restores the former name the portlet had.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void restoreFormerPortlet() throws AciException {
        // The former name becomes current and is then removed, so a second restore has no former
        // name to use.
        setPortletName(getFormerPortletName());
        CurrentUser.deleteExtendedField(m_sKeyStart+"FORMERLY");
    }

    /**
     * Grabs the user's specified border colour for a portlet.
     *
     * @return Portlet's border colour.
     */
    public String getPortletBorderColor() {
        String sTheValue = null;

        if (m_bCanCustomize) {
            sTheValue = CurrentUser.getExtendedField(m_sKeyStart+"BDCOLOR");
            // An empty user value means "not set" and falls back to the portlet's default.
            // getExtendedField must not return null here.
            if (sTheValue.length() == 0)
                sTheValue = allPortlets.getBorderColor(getPortletName());
        }
        else
            sTheValue = allPortlets.getBorderColor(getPortletName());

        return sTheValue;
    }

    /**
     * Sets the user's specified border colour for a portlet.
     *
     * @param sPortletBorderColour Portlet's hex border colour.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void setPortletBorderColor(String sPortletBorderColour) throws AciException {
        CurrentUser.setExtendedField(m_sKeyStart+"BDCOLOR", sPortletBorderColour);
    }

    /**
     * Grabs the user's specified header colour for a portlet.
     *
     * @return Header portlet's colour.
     */
    public String getPortletHeaderColor() {
        String sTheValue = null;

        if (m_bCanCustomize) {
            sTheValue = CurrentUser.getExtendedField(m_sKeyStart+"HDCOLOR");
            if (sTheValue.length() == 0)
                sTheValue = allPortlets.getHeaderColor(getPortletName());
        }
        else
            sTheValue = allPortlets.getHeaderColor(getPortletName());

        return sTheValue;
    }

    /**
     * Sets the user's specified header colour for a portlet.
     *
     * @param sPortletHeaderColor Header portlet's hex colour.
     */
    public void setPortletHeaderColor(String sPortletHeaderColor) throws AciException {
        CurrentUser.setExtendedField(m_sKeyStart+"HDCOLOR",sPortletHeaderColor);
    }

    /**
     * Grabs the user's specified background style for a portlet.
     *
     * @return Background portlet's style.
     */
    public String getPortletBackground() {
        String sTheValue = null;

        if (m_bCanCustomize) {
            sTheValue = CurrentUser.getExtendedField(m_sKeyStart+"BACKGROUND");
            if (sTheValue.length() == 0)
                sTheValue = allPortlets.getBackgroundColor(getPortletName());
        }
        else
            sTheValue = allPortlets.getBackgroundColor(getPortletName());

        return sTheValue;
    }

    /**
     * Sets the user's specified background style for a portlet.
     *
     * @param sPortletBackground Background portlet's HTML style code.
     */
    public void setPortletBackground(String sPortletBackground) throws AciException {
        CurrentUser.setExtendedField(m_sKeyStart+"BACKGROUND",sPortletBackground);
    }

    /**
     * Whether the portlet has been minimised by the user.
     *
     * @return true if minimised -> hence not visible.
     */
    public boolean isMinimised() {
        // minimise writes "yes" and restore writes "no"; the value is read back through
        // StringUtils.isTrue.
        return StringUtils.isTrue( CurrentUser.getExtendedField(m_sKeyStart+"MINIMISED") );
    }

    /**
     * Minimise the portlet.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void minimise() throws AciException {
        // Minimising or restoring clears any maximised portlet on the page.
        piPageInfo.setMaximalPortlet("");
        CurrentUser.setExtendedField(m_sKeyStart+"MINIMISED", "yes");
    }

    /**
     * Restore the portlet after minimising.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
      */
    public void restore() throws AciException {
        piPageInfo.setMaximalPortlet("");
        CurrentUser.setExtendedField(m_sKeyStart+"MINIMISED","no");
    }

    /**
     * Destroys all the details the user has assigned to a portlet.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void delete() throws AciException {
        // The deletes are batched and sent together by batchSend. A send failure is logged and
        // thrown.
        CurrentUser.batchReset();
        CurrentUser.deleteExtendedField(m_sKeyStart+      "NAME");
        CurrentUser.deleteExtendedField(m_sKeyStart+"BACKGROUND");
        CurrentUser.deleteExtendedField(m_sKeyStart+   "BDCOLOR");
        CurrentUser.deleteExtendedField(m_sKeyStart+   "HDCOLOR");
        CurrentUser.deleteExtendedField(m_sKeyStart+      "KEYS");
        CurrentUser.deleteExtendedField(m_sKeyStart+    "VALUES");
        CurrentUser.deleteExtendedField(m_sKeyStart+"MINIMISED");
        CurrentUser.deleteExtendedField(m_sKeyStart+"FORMERLY");

        try {
            CurrentUser.batchSend();
        }
        catch(AciException e1) {
            CurrentPortal.Log("Could not delete portlet for user "+CurrentUser.getUserName()+":");
            CurrentPortal.LogThrowable(e1);
            throw e1;
        }
    }

    /**
     * Returns a boolean to say if the portlet is a system one, one of the
     * default set most pages have.
     *
     * @return  Whether system portlet.
     */
    public boolean isSystemPortlet() {
        // Index 0 is reserved for the system portlet.
        return(PORTLET_NUMBER==0);
    }

    /**
     * Indicates whether the portlet can be selected by the current user.
     *
     * @return  Whether user can select this portlet.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public boolean isSelectable() throws AciException {
        // The "disallowed" placeholder is always selectable, whatever the user's privileges.
        return getPortletName().equals("disallowed") || CurrentRoles.hasUserGotPrivilege(CurrentUser.getUserName(),"panes_selectable",getPortletName(),true);

    }

    /**
     * Copies this portlet's properties over to another user, used mainly for
     * default users.
     *
     * @param uiTemplateUser  User to copy the properties to.
     *
     * @exception AciException Exception to be thrown on problem at ACI level of API.
     */
    public void copyTo(UserInfo uiTemplateUser) throws AciException {
        // The same prefixed keys are written, so the target user's slot at this page and index is
        // overwritten. A null target does nothing.
        if(uiTemplateUser!=null) {
            uiTemplateUser.setExtendedField(m_sKeyStart+      "NAME",CurrentUser.getExtendedField(m_sKeyStart+      "NAME"));
            uiTemplateUser.setExtendedField(m_sKeyStart+"BACKGROUND",CurrentUser.getExtendedField(m_sKeyStart+"BACKGROUND"));
            uiTemplateUser.setExtendedField(m_sKeyStart+   "BDCOLOR",CurrentUser.getExtendedField(m_sKeyStart+   "BDCOLOR"));
            uiTemplateUser.setExtendedField(m_sKeyStart+   "HDCOLOR",CurrentUser.getExtendedField(m_sKeyStart+   "HDCOLOR"));
            uiTemplateUser.setExtendedField(m_sKeyStart+      "KEYS",CurrentUser.getExtendedField(m_sKeyStart+      "KEYS"));
            uiTemplateUser.setExtendedField(m_sKeyStart+    "VALUES",CurrentUser.getExtendedField(m_sKeyStart+    "VALUES"));
            uiTemplateUser.setExtendedField(m_sKeyStart+"MINIMISED",CurrentUser.getExtendedField(m_sKeyStart+"MINIMISED"));
            uiTemplateUser.setExtendedField(m_sKeyStart+"FORMERLY",CurrentUser.getExtendedField(m_sKeyStart+"FORMERLY"));
        }
    }

    /**
     * Puts basic information about the portlet and it's parents out to  the
     * console.
     */
    public void display() {
        System.out.println("Portlet: "+getPortletName()+" with key "+getPortletKey());
        System.out.println("Belongs to page "+PAGE_NUMBER);
        System.out.println("Of user "+CurrentUser.getUserName());
        System.out.println("Of portal "+CurrentPortal.PORTAL_BACKEND_LOCATION);
        System.out.println("===================================================");
    }
}
