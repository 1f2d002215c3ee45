/*
 * Builds HTML fragments for portal JSP pages and handles request, session and user setup, all as
 * static helpers with no shared state. Most markup builders pass caller text through the private
 * f_htmlEncode before concatenating it into select lists, colour pickers and error tables. Request
 * helpers turn parameters into query strings through f_URLEncode, and f_resolveContext turns
 * context-prefixed paths into paths relative to the web application. f_initUser prepares a
 * UserInfo for a session and may copy portal settings from the role's template user.
 * getPortlet_include renders the page's next portlet through a JSP include.
 */
package com.torbetia.portal4;

import com.torbetia.aci.exceptions.AciException;
import com.torbetia.utilities.BrowserSniffer;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class Functions
{
	public static String[] f_getFilesInFolder(ServletContext servletContext, HttpServletRequest request, String folderName)
	{
		// Stays null if any exception occurs, for example when getRealPath gives null; File.list
		// also yields null when the path is not a readable directory, so callers must check for
		// null.
		String[] theFiles = null;
		try
		{
			// Strips the context path so that getRealPath receives a path relative to the web
			// application, e.g. "/portal/images" with context "/portal" becomes "/images".
			folderName = f_resolveContext(request, folderName);
			File theFolder = new File(servletContext.getRealPath(folderName));
			theFiles = theFolder.list();
		}
		catch(Exception ex)
		{
		}

		return theFiles;
	}

	public static String f_displayError(String errorDesc)
	{
		StringBuffer content = new StringBuffer();

		content.append("<table width=\"100%\" align=\"center\" cellspacing=\"0\" cellpadding=\"2\">");
		content.append("<tr><td align=\"center\"><font class=\"warning\">");
		// The message is escaped, so any markup in errorDesc shows as text and is not rendered.
		content.append(f_htmlEncode(errorDesc));
		content.append("</font><br /><br /></td></tr></table>");

		return content.toString();
	}

	public static String f_isSelectedString(String fromDb, String userSelected)
	{
		// fromDb must be non-null; a null userSelected never matches. The returned word goes
		// straight into an option tag.
		if(fromDb.equals(userSelected))
		{
			return "selected";
		}
		else
		{
			return "";
		}
	}

	public static String f_isSelectedInt(int fromDb, int userSelected)
	{
		if(fromDb == userSelected)
		{
			return "selected";
		}
		else
		{
			return "";
		}
	}

	public static String f_isSelectedLong(long fromDb, long userSelected)
	{
		if(fromDb == userSelected)
		{
			return "selected";
		}
		else
		{
			return "";
		}
	}

	public static String f_createSelect(String selectName, String[] values, String defaultValue, boolean isDisabled)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\" " + (isDisabled ? "disabled " : "") + ">\n");
		if(values != null)
		{
			for(int i = 0; i < values.length; i++)
			{
				// The value keeps its underscores while the visible label shows them as spaces,
				// e.g. "NEW_YORK" submits NEW_YORK and displays NEW YORK; the match with
				// defaultValue is exact and case-sensitive.
				theBuff.append("<option value=\"" + f_htmlEncode(values[i]) + "\" " + Functions.f_isSelectedString(values[i], defaultValue)  + " >" + f_htmlEncode(values[i].replace('_',' '))+ "</option>\n");
			}
		}
		theBuff.append("</select>");
		return theBuff.toString();
	}

	public static String f_createSelectNoLCase(String selectName, String[] values, String defaultValue, boolean isDisabled)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\" " + (isDisabled ? "disabled " : "") + ">\n");
		if(values != null)
		{
			for(int i = 0; i < values.length; i++)
			{
				// Unlike f_createSelect, the default is matched ignoring case, so default "red"
				// selects option "RED"; the label keeps the value's own case.
				theBuff.append("<option value=\"" + f_htmlEncode(values[i]) + "\" " + (values[i].equalsIgnoreCase(defaultValue) ? "selected" : "") + " >" + f_htmlEncode(values[i].replace('_',' '))+ "</option>\n");
			}
		}
		theBuff.append("</select>");
		return theBuff.toString();
	}

	public static String f_createSelect(String selectName, String[] values, String defaultValue)
	{
		return(f_createSelect(selectName, values, defaultValue, false));
	}

	public static String f_createMultipleSelect(String selectName, String[] values, String[] defaultValues, String size)
	{
		// Null or empty values still give a visible list with one "None" option, but that list has
		// no name attribute, so it submits nothing.
		if((values == null) || (values.length == 0))
		{
			return("<select size=\"" + f_htmlEncode(size) + "\" multiple><option value=\"\">--- None ---</option></select>");
		}
		else
		{
			// An empty defaults array is treated like null, so no option is marked.
			if(defaultValues != null)
			{
				if(defaultValues.length == 0)
				{
					defaultValues = null;
				}
			}

			// valueIndex walks defaultValues in step with values: only the next unmatched default
			// is compared, so defaults must appear in the same order as in values. E.g. values
			// {a,b,c} with defaults {c,a} marks only c, because a is never compared again after c
			// matches.
			int valueIndex	= 0;
			StringBuffer theBuff = new StringBuffer(1024);
			theBuff.append("<select size=\"" + f_htmlEncode(size) + "\" multiple name=\"" + f_htmlEncode(selectName) +"\">\n");
			if(values != null)
			{
				String	selected = "";

				for(int i = 0; i < values.length; i++)
				{
					if(defaultValues != null)
					{
						// Once every default has matched, the index reaches the end and later
						// options get an empty marker.
						selected = valueIndex < defaultValues.length ? f_isSelectedString(values[i], defaultValues[valueIndex]) : "";

						if(!selected.equals(""))
						{
							valueIndex = valueIndex < defaultValues.length ? valueIndex + 1 : valueIndex;
						}
					}

					// Labels here are also lowercased, unlike in the single-choice lists.
					theBuff.append("<option value=\"" + f_htmlEncode(values[i]) + "\" " + selected + " >" + f_htmlEncode(values[i].replace('_',' ').toLowerCase()) + "</option>\n");
				}
			}
			theBuff.append("</select>");
			return theBuff.toString();
		}
	}

	public static String f_createSelect(String selectName, String[] values, String defaultValue, String firstOption)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\">\n");
		// The leading option carries no selected marker and has a lowercased label; values must
		// not be null here, because the loop has no null check.
		theBuff.append("<option value=\"" + f_htmlEncode(firstOption) + "\">" + f_htmlEncode(firstOption.replace('_',' ').toLowerCase()) + "</option>");
		for(int i = 0; i < values.length; i++)
		{
			theBuff.append("<option value=\"" + f_htmlEncode(values[i]) + "\" " + Functions.f_isSelectedString(values[i], defaultValue)  + " >" + f_htmlEncode(values[i].replace('_',' '))+ "</option>\n");
		}
		theBuff.append("</select>");
		return theBuff.toString();
	}

	public static String f_createSelect(String selectName, int[] values, int defaultValue)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\">\n");

		for(int i = 0; i < values.length; i++)
		{
			// Integers need no escaping, so each one is written directly as both value and label.
			theBuff.append("<option value=\"" + String.valueOf(values[i]) + "\" " + Functions.f_isSelectedInt(values[i], defaultValue)  + " >" + String.valueOf(values[i]) + "</option>\n");
		}
		theBuff.append("</select>");
		return theBuff.toString();
	}

	public static String f_createSelect(String selectName, int[] values, int defaultValue, boolean isDisabled)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\" " + (isDisabled ? "disabled " : "") + ">\n");

		if(values != null)
		{
			for(int i = 0; i < values.length; i++)
			{
				theBuff.append("<option value=\"" + values[i] + "\" " + Functions.f_isSelectedInt(values[i], defaultValue)  + " >" + values[i] + "</option>\n");
			}
		}
		theBuff.append("</select>");
		return theBuff.toString();
	}

	public static String f_createSelect(String selectName, long[] values, long defaultValue)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<select name=\"" + f_htmlEncode(selectName) + "\">\n");

		for(int i = 0; i < values.length; i++)
		{
			theBuff.append("<option value=\"" + String.valueOf(values[i]) + "\" " + Functions.f_isSelectedLong(values[i], defaultValue)  + " >" + String.valueOf(values[i]) + "</option>\n");
		}
		theBuff.append("</select>\n");
		return theBuff.toString();
	}

	public static String f_displayColors(PortalInfo portalInfo, String elementName, String currentVal)
	{
		// Reads the palette from the portal settings as comma-separated colours; the empty default
		// sends the overload below to its built-in palette.
		String theColors = portalInfo.readString("StyleDefaults", "PortletColorsCSV", "");
		return(f_displayColors(theColors, elementName, currentVal));
	}

	public static String f_displayColors(String theColors, String elementName, String currentVal)
	{
		if(!StringUtils.strValid(theColors, -1))
		{
			// If no colours found, then fallback on our 'hard coded' palette.
			theColors = new String
			(	"#6B3131" + "," +//System Red
				"#C00000" + "," +
				"#D18383" + "," +
				"#EED2D2" + "," +
				"#046004" + "," +//System Green
				"#6ABE6A" + "," +
				"#98DA98" + "," +
				"#DDF9DD" + "," +
				"#045898" + "," +//System Blue
				"#2D8CD5" + "," +
				"#86C0EC" + "," +
				"#DBEEFB" + "," +
				"#FCFF01" + "," +//System Yellow
				"#F1F36F" + "," +
				"#F9FABA" + "," +
				"#FEFEE6" + "," +
				"#000000" + "," +//Greys
				"#808080" + "," +
				"#C0C0C0" + "," +
				"#E9E9E9" + "," +
				"#FFFFFF"
			);
		}

		StringBuffer	theBuff	= new StringBuffer(1024 * 2);

		theBuff.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" align=\"left\"><tr>");

		if(theColors != null)
		{
			boolean	foundValue		= false;
			// Each comma-separated entry becomes one 16-pixel cell holding a radio button in a
			// single table row.
			String[] allColours	= StringUtils.split(theColors, ",");

			for(int i = 0; i < allColours.length; i++)
			{
				String colour = f_htmlEncode(allColours[i]);
				theBuff.append("<td width=\"16\" bgcolor=\"" + colour + "\"><input type=\"radio\" name=\"" + f_htmlEncode(elementName) + "\" value=\"" + colour +"\" style=\"background-color:"+ colour +"\"");
				// The comparison ignores case, so "#c00000" checks the "#C00000" radio; currentVal
				// must not be null.
				if(currentVal.toLowerCase().equals(allColours[i].toLowerCase()))
				{
					foundValue = true;
					theBuff.append(" checked");
				}
				// If no entry has matched by the last cell, that last radio is checked, so the
				// group always has a selection; with the built-in palette that is #FFFFFF.
				if(!foundValue && (i == (allColours.length - 1)))
				{
					theBuff.append(" checked");
				}
				theBuff.append(" /></td>");
			}
			theBuff.append("</tr></table>");
		}
		else
		{
			//No Colour Data Available
			theBuff.append("<td width=\"16\">No Colour Data Available</td>");
		}

		return theBuff.toString();
	}

	private static String f_htmlEncode(String text)
	{
		// Null passes through as null, not as an empty string.
		if(text == null)
		{
			return null;
		}
		StringBuffer out = new StringBuffer(text.length() + 16);
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Escapes the five characters that are special in HTML text and quoted attributes,
			// e.g. "a<b" becomes "a&lt;b"; every other character, non-ASCII included, is copied
			// unchanged.
			switch(c)
			{
				case '&':	out.append("&amp;");	break;
				case '<':	out.append("&lt;");		break;
				case '>':	out.append("&gt;");		break;
				case '"':	out.append("&quot;");	break;
				case '\'':	out.append("&#39;");	break;
				default:	out.append(c);
			}
		}
		return out.toString();
	}

	public static String f_displayCancelButton(String prefix)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		// The link goes back through browser history and submits nothing.
		theBuff.append("<a title=\"Cancel\" class=\"textButton\" href='javascript:history.back()'>Cancel</a>");
		return theBuff.toString();
	}

	public static String f_displayCancelButton(UserPageInfo userPageInfo)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<a title=\"Cancel\" class=\"textButton\" href='javascript:history.back()'>Cancel</a>");
		return theBuff.toString();
	}

	public static String f_displayBackButton(UserPageInfo userPageInfo)
	{
		StringBuffer theBuff = new StringBuffer(1024);
		theBuff.append("<a class=\"textButton\" title=\"Back\" href='javascript:history.back()' >Back</a>");
		return theBuff.toString();
	}

	/**
	 * Method f_colorDarkener.
	 * @param originalColor	Original color in form #AEFFE0
	 * @param fraction			Ratio by which to decrease the color
	 * @return 			       		Decreased color in form #AEBEFE
	 * @throws NumberFormatException	Thrown if an invalid color is supplied
	 */
	public static String f_colorDarkener(String originalColor, double fraction) throws NumberFormatException
	{
		int i;
		boolean dodgyCharFound = false;
		// Uppercasing lets lowercase hex digits pass the A to F check below.
		String upperColor = originalColor.toUpperCase();
		StringBuffer theBuff;
		// A valid original color-string should be of the form #AEFFE0 (7 chars)
		if ((upperColor.length() != 7) || (!upperColor.startsWith("#")))
		{
			dodgyCharFound = true;
		}
		else
		{
			// Checks positions 1 to 6 after the hash; one non-hex character rejects the whole
			// colour.
			for (i=1; i<=6; ++i)
			{
				char c = upperColor.charAt(i);
				if ( !Character.isDigit(c) && ((c < 'A') || (c > 'F')) )
				{
					dodgyCharFound = true;
					break;
				}
			}
		}
		if (dodgyCharFound)
		{
			throw new NumberFormatException("Invalid string given - " + upperColor);
		}
		else
		{
			// Build a string for the result; append hash symbol, and convert each
			// two hex chars to int
			theBuff = new StringBuffer(7).append('#');
			// Scales each two-digit channel and truncates toward zero, e.g. #AEFFE0 with 0.5 gives
			// AE 174 to 87 (57), FF 255 to 127 (7f), E0 224 to 112 (70), so "#577f70".
			// Integer.toHexString gives lowercase digits, and the padding restores a dropped
			// leading zero, so 9 becomes "09".
			for (i=1; i<=6; i=i+2)
			{
			    theBuff.append(Functions.f_padWithZeros
			    (	Integer.toHexString
			    		((int)((Integer.valueOf(upperColor.substring(i,i+2),16).intValue())*fraction))
						,2
					));
			}
			return theBuff.toString();
		}
	}

	/**
	 * Method padWithZeros.
	 * <p>
	 * This method pads out an input string with zeroes - so that it is a
	 * certain length.
	 * E.g. the string "AEF" using a fields length of 5 pads out the string
	 * "AEF" to the string "00AEF".
	 * If the string is already at least as long as the <i>fieldsLength</i>,
	 * then the input string is returned unchanged.
	 * @param inputString    The string which is to be padded out with zeroes
	 * @param fieldsLength   The length to which the string is to be padded out
	 * @return               The padded out string - again, returned unchanged
	 *                       if the inputString is already at least as long
	 *                       as the fieldsLength
   */
	public static String f_padWithZeros(String inputString, int fieldsLength)
	{
		int i;
		int padSize       = 0;
		StringBuffer outBuffer = null;

		padSize = fieldsLength - inputString.length();
		if (padSize > 0)
		{
			outBuffer = new StringBuffer( fieldsLength );

			// Pad with leading 0's
			for( i=1; i<=padSize; i++ )
			{
				outBuffer.append('0');
			}
			// Finally, write the rest of the original string
			outBuffer.append(inputString);

			return outBuffer.toString();
		}
		return inputString;
	}

	public static String f_requestToQueryString(HttpServletRequest request, boolean includeQuestionMark)
	{
		StringBuffer toReturn = new StringBuffer(2048);
		boolean isFirstTime = true;
		// Parameters come out in the container's enumeration order.
		Enumeration names = request.getParameterNames();
		while(names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			// Any name containing the lowercase text "password" is left out entirely; the test is
			// case-sensitive.
			if(name.indexOf("password") == -1)
			{
				String[] values = request.getParameterValues(name);
				// Repeated parameters give one pair per value, e.g. a=1 and b=2,3 yield
				// "?a=1&b=2&b=3" with the question mark or "&a=1&b=2&b=3" without it; values are
				// URL-encoded as UTF-8 and names are appended as given.
				for(int i = 0; i < values.length; i++)
				{
					toReturn.append( isFirstTime && includeQuestionMark ? '?' : '&');
					isFirstTime = false;
					toReturn.append(name);
					toReturn.append('=');
					toReturn.append( f_URLEncode(values[i]) );
				}
			}
		}
		return toReturn.toString();
	}

	public static String f_requestToQueryStringAndStrip(HttpServletRequest request, boolean includeQuestionMark, String[] paramsToStrip)
	{
		StringBuffer toReturn = new StringBuffer(2048);
		boolean isFirstTime = true;
		Enumeration names = request.getParameterNames();
		while(names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			// Also leaves out any name that StringUtils.isStringInStringArray finds in
			// paramsToStrip (index 0 or more); otherwise this works like f_requestToQueryString.
			if(name.indexOf("password") == -1 && StringUtils.isStringInStringArray(paramsToStrip, name, false) < 0)
			{
				String[] values = request.getParameterValues(name);
				for(int i = 0; i < values.length; i++)
				{
					toReturn.append( isFirstTime && includeQuestionMark ? '?' : '&');
					isFirstTime = false;
					toReturn.append(name);
					toReturn.append('=');
					toReturn.append( f_URLEncode(values[i]) );
				}
			}
		}
		return toReturn.toString();
	}

	public static boolean f_browserIsIE(HttpServletRequest request)
	{
		// Four header spellings are tried in turn and the first non-null one is used; the result
		// is true only when that value contains "MSIE".
		String userAgent = request.getHeader("USER_AGENT");

		if(userAgent == null)
		{
			userAgent = request.getHeader("User_Agent");
		}
		if(userAgent == null)
		{
			userAgent = request.getHeader("User-Agent");
		}
		if(userAgent == null)
		{
			userAgent = request.getHeader("user-agent");
		}
		if(userAgent != null && userAgent.indexOf("MSIE") != -1)
		{
			return true;
		}
		return false;
	}

	public static void f_initUser(PortalInfo info, UserInfo CurrentUser, boolean revert, String currentPageTemplate) throws AciException
	{
		// Passes a null session, request and override role to the full form.
		Functions.f_initUser(info, CurrentUser, revert, currentPageTemplate, null, null, null);
	}

	public static void f_initUser(PortalInfo info, UserInfo CurrentUser, boolean revert, String currentPageTemplate, HttpSession theSession, HttpServletRequest request) throws AciException
	{
		// Passes no role override, so the user's own template role decides template copying.
		Functions.f_initUser(info, CurrentUser, revert, currentPageTemplate, theSession, request, null);
	}

	/**
	 * The user is reset and per-page attributes are cleared before the user is stored in the
	 * session and any template copy. A null theSession (the four-argument form) skips the session.
	 */
	public static void f_initUser(PortalInfo info, UserInfo CurrentUser, boolean revert, String currentPageTemplate,  HttpSession theSession, HttpServletRequest request, String overrideUserRole) throws AciException
	{
		CurrentUser.batchReset();
		// revert is only passed on to loseDisallowedPortlets and is not used otherwise in this
		// method.
		CurrentUser.loseDisallowedPortlets(revert);
		CurrentUser.removeAttribute("CurrentPage");
		CurrentUser.removeAttribute("CurrentPortlet");
		CurrentUser.removeAttribute("ParentPortlet");
		CurrentUser.removeAttribute("EditPortlet");
		CurrentUser.removeAttribute("SelectedPortlet");

		// The key is prefixed with the backend location, so portals with different backend
		// locations store their users under different session keys.
		String userAttName = info.PORTAL_BACKEND_LOCATION + "CurrentUser";
		if(theSession != null)
		{
			theSession.setAttribute(userAttName, CurrentUser);
			// The portal version number is stored next to the user under a fixed attribute name.
			theSession.setAttribute("APSLTransferIAmPiB4", new Integer(info.getVersionNumber()));
		}

		// the override role, if given, takes precedence over the user's own template role
		String userRole = overrideUserRole != null ? overrideUserRole : CurrentUser.getTemplateRole();
		String templateUserName = info.getRolesObject().getTemplateUserName(userRole);
		UserInfo templateUser = null;

		// if this is a default user or default setup, don't try to copy any user data.
		if(
					!CurrentUser.isDefaultUser()
				&&	!CurrentUser.isDefaultSetup()
				&&	!CurrentUser.isTemplateUser(userRole)
				&&	userRole != null)
		{
			// The test above also excludes the template user itself and users without a role, so
			// only ordinary users reach this point.
			String revAttName = templateUserName + "TEMPLATEUSERREV";

			// get the info from the role object
			String[] rolesTemplateUserRev = info.getRolesObject().getValuesForRole(userRole, "templateuserrev", false);
			if(rolesTemplateUserRev != null && rolesTemplateUserRev.length > 0)
			{
				String templateUserRevInAtts = CurrentUser.getExtendedField(revAttName);
				info.LogFull("User " + CurrentUser.getUserName() + " has template user rev: " + templateUserRevInAtts);
				info.LogFull("TemplateUser has template user rev: " + rolesTemplateUserRev[0]);

				// Copying happens only when the revision recorded on the user differs from the
				// role's; after a successful copy the stamp set below makes later calls skip it
				// until the role's revision changes.
				if(!templateUserRevInAtts.equals(rolesTemplateUserRev[0]))
				{
					try
					{
						// A lookup failure is logged and leaves templateUser null, so the method
						// carries on without throwing.
						templateUser = info.getUserInfo(templateUserName);
					}
					catch(Exception LookUserEx)
					{
						info.Log("f_initUser:  Error reading Template User " + templateUserName + ":");
						info.LogThrowable(LookUserEx);
					}

					if(templateUser != null)
					{
						String theUserName = CurrentUser.getUserName();
						try
						{
							// The stamp is written only after a successful copy, so a failed copy
							// is tried again on the next call.
							templateUser.copyPortalSettingsTo(CurrentUser);
							CurrentUser.setExtendedField(revAttName, rolesTemplateUserRev[0]);
							info.Log("f_initUser:  Copied Template User " + templateUserName + " to " + theUserName);
						}
						catch(Exception copyUserPortalEx)
						{
							info.Log("f_initUser:  Error copying Template User " + templateUserName + " to " + theUserName + ":");
							info.LogThrowable(copyUserPortalEx);
						}
					}
					else
					{
						info.Log("f_initUser:  Could not read Template User " + templateUserName);
					}
				}
			}
			else
			{
				info.LogFull("f_initUser: Role " + userRole + " has no Template User ");
			}
		}
	}

	public static String getTemplateUserName(PortalInfo info, UserInfo CurrentUser)
	{
		return null;
	}

	public static String f_getTableCenter(HttpSession theSession)
	{
		// Reads the browser details kept in the session under "BrowserSniffer"; the session must
		// not be null.
		BrowserSniffer theBrowser		= (BrowserSniffer)theSession.getAttribute("BrowserSniffer");

		StringBuffer	theTableCenter	= null;
		if(theBrowser == null)
		{
			theTableCenter	= new StringBuffer("align=\"center\"");
		}
		else
		{
			// Browsers that report Mozilla compatibility of 5.0 or higher centre the table with
			// CSS auto margins; older browsers and a missing sniffer get the align attribute. The
			// result is attribute text for a table tag.
			if(theBrowser.getMozillaCompatibility() >= 5.0f)
				theTableCenter	= new StringBuffer("style=\"margin-left:auto; margin-right:auto; text-align: left;\"");
			else
				theTableCenter	= new StringBuffer("align=\"center\"");
		}

		return theTableCenter.toString();
	}

	public static void f_invalidateSession(HttpSession theSession)
	{
		// Removes every attribute but leaves the session itself valid. The names are copied into
		// an array first, so removing attributes does not disturb the loop.
		String[] valueNames = theSession.getValueNames();
		for(int i = 0; i < valueNames.length; i++)
		{
			theSession.removeAttribute(valueNames[i]);
		}
	}

	public static String f_URLEncode(String theVal)
	{
		String toRet;
		try
		{
			toRet = HTTPUtils.URLEncode(theVal,"utf-8");
		}
		catch(Exception encodeEx)
		{
			// Any encoding failure, including an unknown charset, yields an empty string instead
			// of an exception.
			toRet="";
		}
		return toRet;
	}

	public static String f_URLEncode(String theVal,String charSet)
	{
		String toRet;
		try
		{
			toRet = HTTPUtils.URLEncode(theVal,charSet);
		}
		catch(Exception encodeEx)
		{
			toRet="";
		}
		return toRet;
	}

	public static void getPortlet_include(PortalInfo info, UserInfo CurrentUser, UserPageInfo userPageInfo, ServletContext theServletContext, PageContext theContext, HttpServletRequest request) throws AciException
	{
		String thePortlet = "";

		// A null result means no portlet is left, and the placeholder page is included instead.
		PortletInfo currentPortletInfo = userPageInfo.getNextPortlet();

		if (currentPortletInfo != null)
		{
			info.LogFull("Functions.getPortlet_include: including portlet " + currentPortletInfo.getPortletName());

			// Both stores happen before the include, so the container JSP can find this portlet on
			// the user and in the session.
			CurrentUser.setAttribute("CurrentPortlet", currentPortletInfo);
			request.getSession().setAttribute("APSLTransferPortlet", currentPortletInfo);
			thePortlet = "/user/header/" + "portlet_container.jsp";
		}
		else
		{
			info.LogFull("Functions.getPortlet_include: no portlet");
			thePortlet = "/portlets/no_pane/no_pane.jsp";
		}

		try
		{
			// Flushing first writes out everything buffered so far, so the page's earlier output
			// comes before the included content.
			theContext.getOut().flush();
			theContext.include(thePortlet);
		}
		catch(Exception e)
		{
			// An include failure is logged and not rethrown, so the rest of the page still
			// renders.
			info.Log("Functions.getPortlet_include: exception thrown while including portlet.");
			info.LogThrowable(e);
		}
	}

	public static String f_resolveContext(HttpServletRequest request, String path)
	{
		String returnValue = path;
		// A null context path counts as empty, and every path starts with the empty string; such
		// paths only gain a leading slash, e.g. "images" becomes "/images".
		String ctx = StringUtils.nullToEmpty(request.getContextPath());
		if(returnValue.startsWith(ctx))
		{
			returnValue = returnValue.substring(ctx.length());
			// Restores the slash lost in stripping, e.g. "/portal" with context "/portal" gives
			// "/".
			if(!returnValue.startsWith("/"))
			{
				returnValue = "/" + returnValue;
			}
		}
		return returnValue;
	}

	/*
	 * Request parameter lookups that fall back on a default value when the parameter is missing.
	 */

	public static String safeRequestGet(HttpServletRequest req, String paramName, String defaultValue)
	{
		String reqParam = req.getParameter(paramName);
		// Only an absent parameter takes the default; a submitted empty value comes back as an
		// empty string.
		if(reqParam == null) {
			reqParam = defaultValue;
		}
		return reqParam;
	}

	public static String[] safeRequestValuesGet(HttpServletRequest req, String paramName, String[] defaultValues)
	{
		String[] reqParams = req.getParameterValues(paramName);
		// An absent parameter yields defaultValues, which may itself be null.
		if(reqParams == null) {
			reqParams = defaultValues;
		}
		return reqParams;
	}
}
