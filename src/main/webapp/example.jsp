<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.ArrayList,
            com.torbetia.APSL.PortalService,
            com.torbetia.APSL.ServiceFactory,
            com.torbetia.aci.ActionParameter,
            com.torbetia.aci.businessobjects.ResultDocument,
            com.torbetia.portlet.resultpages.QueryResultPages,
            com.torbetia.portlet.resultpages.ResultPage,
            com.torbetia.utilities.StringUtils" %><%
    // The portal host's part: the user, the portlet settings file (relative to the project's
    // folder, where mvn jetty:run runs) and the portlet folder, where the DEFAULT adapter reads them.
    session.setAttribute("APSLTransferUser", "default");
    session.setAttribute("APSLTransferConfigPath", "src/main/webapp/WEB-INF/config/portletSettings.cfg");
    session.setAttribute("APSLPortletDir", request.getContextPath() + "/");

    // The portlet's part: its service, then the query of the request's text, a page of results at a time.
    PortalService portal = ServiceFactory.getService(request, response, "Retrieval");
    String text = portal.getSafeRequestParameter("text", "");
    int pageNumber = StringUtils.atoi(portal.getSafeRequestParameter("page", "1"), 1);
%><html>
<head><title>Search example</title></head>
<body>
<form action="example.jsp"><input name="text" value="<%= StringUtils.XMLEscape(text) %>"> <input type="submit" value="Search"></form>
<%
    if (StringUtils.strValid(text))
    {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", text));
        params.add(new ActionParameter("SecurityInfo", portal.getSecurityString()));
        QueryResultPages pages = new QueryResultPages(portal, params, 6);
        pages.moveToPage(pageNumber - 1);
        ResultPage current = pages.getCurrentPage();
        if (current.getErrorMessage() != null)
        {
%><p>Error: <%= StringUtils.XMLEscape(current.getErrorMessage()) %></p>
<%
        }
        else
        {
%><p>Page <%= pages.getCurrentPageIndex() + 1 %> of <%= pages.getTotalNumberOfPages() %> (<%= pages.getTotalHits() %> hits)</p>
<ol start="<%= pages.getCurrentBatchStart() %>">
<%
            for (Object hit : current.getResults())
            {
%>  <li><%= StringUtils.XMLEscape(((ResultDocument) hit).getTitle()) %></li>
<%
            }
%></ol>
<%
        }
    }
%></body>
</html>
