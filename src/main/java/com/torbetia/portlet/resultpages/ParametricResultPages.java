package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.aci.ActionParameter;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.NameValuePair;
import com.torbetia.utilities.StringUtils;
import com.torbetia.webapps.utils.parametric.ParametricFieldInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This handles data for Parametric result pages.
 * It builds the the query parameters required based on the current search parameters entered by the user
 * on the search page and any parameters entered for the Parametric field (specified by ParametricField[DisplayName] eg.
 *  ParametricFieldCategory (from values in the ParametricFieldInfo object)
 * It uses this to query the ACI server for documents matching the specified parameters
 */
public class ParametricResultPages extends QueryResultPages
{
	/**
	 * Construct new ParametricResultPages
	 *
	 * @param queryField   the string used to generate the queries (i.e. the parametric value)
	 */
	public ParametricResultPages(PortalService portalService, NameValuePair queryField)
	{
		// The parameters are built in a static helper because super() must come first. The
		// superclass constructor then runs the initial query.
		super(portalService, buildParametricParameters(portalService, queryField), batchSize(portalService));
		setTitle(queryField.getName());
	}

	private static void log(String message)
	{
		System.out.println("ParametricResultPages: " + message);
	}

	/**
	 * Get the batch size to be used max num results if set, otherwise default value
	 *
	 * @param portalService used to read the request parameter
	 *
	 * @return  appropriate batch size
	 */
	private static int batchSize(PortalService portalService)
	{
		// The NumResults request parameter sets the page size, with DEFAULT_BATCH_SIZE as the
		// fallback.
		return StringUtils.atoi(getRequestParam(portalService, "NumResults"),
				BaseBatchedResultPages.DEFAULT_BATCH_SIZE);
	}

	/**
	 * Creates a valid set us IDOL query parameters from the given parametric search param
	 *
	 * @param portalService used to get match results for session attribute RetrievalLastQueryParameters
	 * @param parametricParam value of parametric search parameter
	 * @return the query parameters specially composed for a parametric values query
	 */
	private static ArrayList buildParametricParameters(PortalService portalService, NameValuePair parametricParam)
	{
		// The list obtained from the session is edited directly, not cloned. It is null when the
		// session holds no previous query, and that null is returned unchanged.
		ArrayList parametricQueryParams = (ArrayList) portalService.getSessionAttribute("RetrievalLastQueryParameters");

		if (parametricQueryParams != null)
		{
			ActionParameter fieldTextParam = null;
			/* find the FieldText parameter of the last query, adding one if missing */
			int ftIndex = parametricQueryParams.indexOf(new ActionParameter("FieldText", ""));
			if (ftIndex != -1) fieldTextParam = (ActionParameter) parametricQueryParams.get(ftIndex);
			else
			{
				fieldTextParam = new ActionParameter("FieldText", "");
				parametricQueryParams.add(fieldTextParam);
			}

			String fieldText = buildFieldTextParameter(portalService, parametricParam);
			// This replaces the whole FieldText value, so any earlier field text restriction of
			// the last query is dropped.
			fieldTextParam.setValue(fieldText); /* set new param based upon ParametricFields of user selection */
		}
		return parametricQueryParams;
	}


	/**
	 * Builds the FieldText ParametricQueryParameter from the ParametricFieldInfo objects stored in the Session attribute RetrievalParametricFieldInfo
	 * This should then be used as a query parameter to query the IDOL server.
	 * If there are no parametricfieldinfo stored in the session, the FieldText param will be empty
	 *
	 * @param portalService the portal service used to get and set the current session info
	 * @param parametricParam the parametric name and value passed in the request
	 * @return the FieldText value
	 */
	private static String buildFieldTextParameter(PortalService portalService, NameValuePair parametricParam)
	{
		// This stays empty when the session holds no parametric field info.
		StringBuffer fieldTextParam = new StringBuffer();

		/* extract current set of Parametric Fields if any else return empty FieldText param */
		if (portalService.getSessionAttribute("RetrievalParametricFieldInfo") != null)
		{
			String parametricIdolFieldName = parametricParam.getName();
			String parametricfieldValue = parametricParam.getValue();
			boolean firstParam = true;

			// Each ParametricFieldInfo in the session list has its selected value updated in
			// place, so selections carry over to later requests.
			for (Iterator iterParametrics = ((List)portalService.getSessionAttribute("RetrievalParametricFieldInfo")).iterator();
						iterParametrics.hasNext();)
			{
				ParametricFieldInfo currentParametricField = (ParametricFieldInfo) iterParametrics.next();

				/* set from request, or Parameters if no value provided as Name-Value, get selected value returned from request */

				if (StringUtils.strValid(parametricfieldValue) && currentParametricField.getIDOLFieldName().equals(parametricIdolFieldName))
				{
					currentParametricField.setSelectedValue(parametricfieldValue);
				}
				else
				{
					String currentParametricValue = getRequestParam(portalService, "ParametricField" + currentParametricField.getDisplayName());

					if (StringUtils.strValid(currentParametricValue))
					{
						currentParametricField.setSelectedValue(currentParametricValue);
					}
				}

				String selectedValue = currentParametricField.getSelectedValue();

				// The configured top entry is the "no selection" placeholder, so it adds no term.
				if (StringUtils.strValid(selectedValue) && !selectedValue.equals(portalService.readConfigParameter("ParametricField.topentry", "--- Select ---")))
				{
					if (firstParam) firstParam = false;
					else fieldTextParam.append("+AND+"); /* add parametric query joining param */
					fieldTextParam.append("MATCH{")
								  .append(HTTPUtils.URLEncode(currentParametricField.getSelectedValue(), "UTF-8"))
								  .append("}:*/")
								  .append(currentParametricField.getIDOLFieldName());
				}
			}
		}

		return fieldTextParam.toString();
	}

	//* Convenience method to obtain a param from post/request
	private static String getRequestParam(PortalService portalService, String paramName)
	{
		// A missing parameter yields an empty string, and surrounding whitespace is trimmed.
		return portalService.getSafeRequestParameter(portalService.makeParameterName(paramName), "").trim();
	}
}
