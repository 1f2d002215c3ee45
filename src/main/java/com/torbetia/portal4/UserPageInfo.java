package com.torbetia.portal4;

import com.torbetia.aci.exceptions.AciException;
import com.torbetia.utilities.StringUtils;

/**
 * UserPageInfo object is an abstraction of a user's one page.
 * It contains the user's page info: styles, portlets, etc.
 *
 * It contains methods to:
 *	obtain various page settings
 *	obtain user's portlet objects
 *
 */
public class UserPageInfo
{
	/**
	 * Create a new UserPage object with a particular page info
	 *
	 * @param cUser The UserInfo object representing the current user
	 * @param iPageNumber the number of the page
	 *
	 */
	public UserPageInfo(UserInfo cUser, int iPageNumber)
	{
		CurrentUser = cUser;
		CurrentPortal = CurrentUser.CurrentPortal;
		api_AllPortlets = CurrentPortal.getAllPortletsObject();
		PAGE_NUMBER = iPageNumber;
		// Every stored setting of this page is keyed under this prefix. Page 3 gives "P3_", so its
		// background is "P3_BACKGROUND" and its second portlet's name is "P3_2_NAME".
		m_sKeyStart = "P" + PAGE_NUMBER + "_";
	}

	public int getPageNumber(){
		return(PAGE_NUMBER);
	}
	
	// CRUD /////////////////////////////////////////////////////////////////////
	/* User methods for page settings:
	 * - getPageName, setPageName,
	 * - getPageBackground, setPageBackground,
	 * - getStyleFileName, setStyleFileName,
	 * - getButtonStyle, setButtonStyle,
	 * - getPageImage, setPageImage,
	 */

	/**
	 * Get the background element (generally bgcolor attribute) for current page.
	 *
	 * @return String HTML attribute and its value
	 */
	public String getPageBackground(){
		String sBackground = CurrentUser.getExtendedField(m_sKeyStart + "BACKGROUND");

		// An empty field means the user never set a background. The portal's StyleDefaults value
		// is used then, and the HTML default only if that is missing too.
		if(sBackground.length()==0){
			sBackground = CurrentPortal.readString("StyleDefaults", "DefaultBackground", "bgcolor=\"#ffffff\"");
		}

		return(sBackground);
	}

	/**
	 * Set the background HTML element for the current user's current page.
	 * <p>
	 * Required syntax of parameter sBackground is: "attribute=\"#RRGGBB\""
	 *		where RRGGBB are hex color values
	 * <p>
	 * Validation is done by the PiBConfig.js on the browser side, and the same format is checked here
	 *
	 * @param sBackground HTML attribute and its value
	 * @return -1 if error, 0 otherwise
	 */
	public int setPageBackground(String sBackground) throws AciException{
		// A value that StringUtils.strValid rejects or that is not of the required syntax is not
		// stored, and the caller gets -1.
		if(StringUtils.strValid(sBackground) && sBackground.matches("[A-Za-z]+=\"#[0-9A-Fa-f]{6}\"")){
			return(CurrentUser.setExtendedField(m_sKeyStart + "BACKGROUND", sBackground));
		}
		else{
			return(-1);
		}
	}

	/**
	 * Get the file name of the page stylesheet.
	 *
	 * @return String name of the file
	 */
	public String getStyleFileName(){

		String sStyleFile = CurrentUser.getExtendedField(m_sKeyStart + "STYLE");

		if(sStyleFile.length() == 0){
			sStyleFile = CurrentPortal.readString("StyleDefaults", "DefaultPageStyle", "1 Then 2 Columns.jsp");
		}

		return(sStyleFile);
	}

	/**
	 * Set the file name of the page stylesheet.
	 * <p>
	 * Validates correct length (50).
	 *
	 * @param sName name of the file
	 * @return int -1 if error, >=0 otherwise
	 */
	public int setStyleFileName(String sName) throws AciException{
		// Max len is 50
		if(!StringUtils.strValid(sName, 50)){
			return(-1);
		}
		else{
			return(CurrentUser.setExtendedField(m_sKeyStart + "STYLE", sName));
		}
	}

	/**
	 * Get the CSS class name of the button style for current page.
	 *
	 * @return String CSS class name
	 */
	public String getButtonStyle(){
		String sStyle = CurrentUser.getExtendedField(m_sKeyStart + "BUTTON");

		if(sStyle.length() == 0){
			sStyle = CurrentPortal.readString("StyleDefaults", "DefaultButtonStyle", "blue");
		}

		return(sStyle);
	}

	/**
	 * Set the CSS class name of the button style for current page.
	 * <p>
	 * Validates correct length (50).
	 *
	 * @param styleButton CSS class name
	 * @return int -1 if error, >=0 otherwise
	 */
	public int setButtonStyle(String styleButton) throws AciException{
		// Max len is 50
		if(!StringUtils.strValid(styleButton, 50)){
			return(-1);
		}
		else{
			return(CurrentUser.setExtendedField(m_sKeyStart + "BUTTON", styleButton));
		}
	}

	/**
	 * Get the image name of the background image for the current page.
	 *
	 * @return String the image file name
	 */
	public String getPageImage(){
		String sImage = CurrentUser.getExtendedField(m_sKeyStart + "IMAGE");

		if(sImage.length() == 0){
			sImage = CurrentPortal.readString("StyleDefaults", "DefaultPageImage", "interface.gif");
		}

		return(sImage);
	}

	/**
	 * Set the image name of the background image for the current page.
	 * <p>
	 * Validates correct length (50).
	 *
	 * @param sImageVar the image file name
	 * @return int -1 if error, >=0 otherwise
	 */
	public int setPageImage(String sImageVar) throws AciException{
		// Max len is 50
		if(!StringUtils.strValid(sImageVar, 50)){
			return(-1);
		}
		else{
			return(CurrentUser.setExtendedField(m_sKeyStart + "IMAGE", sImageVar));
		}
	}



	/**
	 * Obtain a PortletInfo of the first portlet on the page
	 *
	 * @return PortletInfo object or null if the page has no portlets
	 */
	public PortletInfo getFirstPortlet() throws AciException{
		// This resets the cursor shared with getNextPortlet, so it must be called before
		// iterating. Two interleaved iterations on one instance disturb each other.
		PORTLET_NUMBER = 1;
		if(CurrentUser.getExtendedField(m_sKeyStart+String.valueOf(PORTLET_NUMBER)+"_NAME").equals("")){
			return null;
		}
		else{
			return (new PortletInfo(CurrentUser, this, 1));
		}

    }//end getFirstPortlet


	/**
	 * Obtain a PortletInfo of the next portlet on the page
	 *
	 * @return PortletInfo object or null if all portlets obtained
	 */
	public PortletInfo getNextPortlet() throws AciException{

		// The cursor is advanced even when null is returned. Iteration stops at the first empty
		// "_NAME" field, so portlets after a gap in the numbering are never reached.
		if ((CurrentUser.getExtendedField(m_sKeyStart+String.valueOf(++PORTLET_NUMBER) + "_NAME")).length() == 0){
			return null;
		}
		else{
			return (new PortletInfo(CurrentUser, this, PORTLET_NUMBER));
		}

	}//end getNextPortlet

	/**
	 * Obtain a PortletInfo of the given portlet on this page
	 *
	 * @param iPortletNumber the number of the portlet
	 * @return PortletInfo object or null if portlet doesn't exist
	 */
	public PortletInfo getPortletByNumber(int iPortletNumber) throws AciException{
		// A portlet exists only if its "_NAME" field is non-empty. No other field is checked.
		if (CurrentUser.getExtendedField(m_sKeyStart+String.valueOf(iPortletNumber) + "_NAME").length() == 0){
			return null;
		}
		else{
			return (new PortletInfo(CurrentUser, this, iPortletNumber));
		}
	}//end getPortletByNumber


	/**
	* Create a system portlet
	* <p>
	* This is used to save one portlet
	* <p>
	* No validation is done if the portlet already exists
	*
	* @param sName the system portlet name
	* @return void
	*/
	public void makeSystemPortlet(String sName) throws AciException{
		// Slot 0 holds the system portlet and is outside the 1..max range that
		// getFirstPortletByName and copyTo scan. The name is stored lowercased, but colours are
		// looked up with the name as given.
		CurrentUser.setExtendedField(m_sKeyStart + "0_NAME", sName.toLowerCase());
		CurrentUser.setExtendedField(m_sKeyStart + "0_BDCOLOR", api_AllPortlets.getBorderColor(sName));
		CurrentUser.setExtendedField(m_sKeyStart + "0_HDCOLOR", api_AllPortlets.getHeaderColor(sName));
		CurrentUser.setExtendedField(m_sKeyStart + "0_BACKGROUND", api_AllPortlets.getBackgroundColor(sName));
		setMaximalPortlet("0");
	}//end makeSystemPortlet

	/**
	* Obtain a system portlet name
	* <p>
	* This is used to save one portlet
	*
	* @return String
	*/
	public String getSystemPortletName(){
		return(CurrentUser.getExtendedField(m_sKeyStart + "0_NAME"));
	}


	/**
	 * Maximise the given portlet on this page.
	 * <p>
	 * If cPortlet is null, the maximised portlet is cleared.
	 *
	 * @param cPortlet the portlet to maximise
	 * @return -1 if error, 0 otherwise
	 */
	public int maximisePortlet(PortletInfo cPortlet){
		if(cPortlet == null){
			try{
				setMaximalPortlet("");
				return(0);
			}
			catch(Exception e){
				return(-1);
			}
		}
		try{
			// The portlet is restored before it is recorded as maximised. If restore throws,
			// MAXIMISED is left unchanged and -1 is returned.
			cPortlet.restore();
			setMaximalPortlet(String.valueOf(cPortlet.PORTLET_NUMBER));
			return(0);
		}
		catch(Exception e){
			return(-1);
		}
	}//end maximisePortlet


	/**
	* obtain the portlet maximized on the given page
	* <p>
	* This is used to save one portlet
	*
	* @return PortletInfo the maximized portlet
	*/
	public PortletInfo getMaximalPortlet() throws AciException{
		// Returns the portlet whose number setMaximalPortlet stored, or null when none is stored or
		// that slot's name field is empty.
		String sMaximised = CurrentUser.getExtendedField(m_sKeyStart + "MAXIMISED");
		return(sMaximised.length() == 0 ? null : getPortletByNumber(StringUtils.atoi(sMaximised, 0)));
	}//end getMaximalPortlet

	/**
	 * Stores the portlet number as text, and "" clears it. Always returns 0.
	 */
	protected int setMaximalPortlet(String sPortletNumber) throws AciException{
		CurrentUser.setExtendedField(m_sKeyStart + "MAXIMISED", sPortletNumber);
		return(0);
	}//end setMaximalPortlet


	// Page information
	/**
	 * Obtain the user defined page name
	 *
	 * @return String the page name
	 */
	public String getPageName() throws AciException{
		String sPageName = CurrentUser.getExtendedField(m_sKeyStart+"NAME");
		// An unset or invalid name is replaced by "Page N" and written back, so this getter can
		// persist data. Page 2 gets "Page 2".
		if(!StringUtils.strValid(sPageName)){
			sPageName = "Page " + String.valueOf(PAGE_NUMBER);
			setPageName(sPageName);
		}
		return(sPageName);
	}

	/**
	 * Set the new name for the current page
	 * <p>
	 * If the length of the name is not right, default name is set
	 */
	public int setPageName(String sName) throws AciException{
		// Max len is 20
		if(!StringUtils.strValid(sName, 20)){
			// Invalid or over-long names are replaced by the default instead of being rejected, so
			// the write always goes ahead.
			sName = "Page " + PAGE_NUMBER;
		}

		return(CurrentUser.setExtendedField(m_sKeyStart+"NAME", sName));
	}


	/**
	 * Gets first instance of portlet on a page
	 *
	 * @param sPortletName The portlet name of the portlet
	 */
	public PortletInfo getFirstPortletByName(String sPortletName) throws AciException{
		if(sPortletName != null){
			// Unlike getNextPortlet, this scans every slot from 1 to the portal maximum inclusive
			// and skips empty ones. Names match case-insensitively. A null name returns null.
			for(int i=1;i<=CurrentPortal.getMaxPortletsPerPage(); i++){
				PortletInfo cPortletByNumber = getPortletByNumber(i);
				if((cPortletByNumber!=null) && cPortletByNumber.getPortletName().equalsIgnoreCase(sPortletName)){
					return(cPortletByNumber);
				}
			}//end for loop
		}
		return(null);
	}

	/**
	 * Copy the part of current page to other page
	 * <p>
	 * Portlets are copied if copyPortlets is set to true
	 * <p>
	 * If dest is not valid, no action
	 *
	 * @param cDest destination for all page settings and portlets
	 */
	public void copyTo(UserInfo cDest, boolean copyPortlets) throws AciException{
		// Raw stored values are copied under this page's prefix, so the destination user gets the
		// same page number. Fields that are empty here stay empty there instead of taking
		// defaults. A null destination does nothing.
		if(cDest != null){
			cDest.setExtendedField(m_sKeyStart+"NAME", CurrentUser.getExtendedField(m_sKeyStart+"NAME"));
			cDest.setExtendedField(m_sKeyStart+"STYLE", CurrentUser.getExtendedField(m_sKeyStart+"STYLE"));
			cDest.setExtendedField(m_sKeyStart+"BACKGROUND", CurrentUser.getExtendedField(m_sKeyStart+"BACKGROUND"));
			cDest.setExtendedField(m_sKeyStart+"BUTTON", CurrentUser.getExtendedField(m_sKeyStart+"BUTTON"));
			cDest.setExtendedField(m_sKeyStart+"IMAGE", CurrentUser.getExtendedField(m_sKeyStart+"IMAGE"));
			// Portlets
			if(copyPortlets){
				PortletInfo cPortlet;
				// Slot 0, the system portlet, is not copied. Empty slots are skipped, so gaps in
				// the numbering are preserved.
				for(int i=1;i<=CurrentPortal.getMaxPortletsPerPage();i++){
					cPortlet = getPortletByNumber(i);
					if(cPortlet!=null)
						cPortlet.copyTo(cDest);
				}//end for loop
			}//end if
		}
	}//end copyTo


	/**
	* Display this page's number, user and portal (for debugging purposes)
	*
	* @return void
	*/
	public void display(){
		System.out.println("Page "+PAGE_NUMBER);
		System.out.println("Of user "+CurrentUser.getUserName());
		System.out.println("Of portal "+CurrentPortal.PORTAL_BACKEND_LOCATION);
		System.out.println("===================================================");

	}//end display

	// DATA MEMBERS /////////////////////////////////////////////////////////////

	/**
	 * The UserInfo object representing the current user
	 */
	private UserInfo CurrentUser;

	/**
	 * The PortalInfo object representing the portal where the current user is
	 */
	private PortalInfo CurrentPortal;



	/**
	 * The number of the page
	 */
	public int PAGE_NUMBER=0;

	/**
	 * The portlet number inside the page
	 */
	public int PORTLET_NUMBER=0;

	/**
	 * The start key for all page info: "P1_" etc.
	 */
	private String m_sKeyStart;


	private AllPortlets api_AllPortlets;
}
