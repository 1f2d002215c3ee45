<%-- Frame of the portlet that Functions.getPortlet_include has set as the user attribute CurrentPortlet. --%>
<%@ page import="com.torbetia.portal4.*" %><%
    PortalInfo info = PortalDistributor.getInstance(application.getInitParameter("ConfigLocation"));
    UserInfo CurrentUser = (UserInfo) session.getAttribute(info.PORTAL_BACKEND_LOCATION + "CurrentUser");
    PortletInfo CurrentPortlet = (PortletInfo) CurrentUser.getAttribute("CurrentPortlet");
    String name = info.getAllPortletsObject().getFullName(CurrentPortlet.getPortletName());
    name = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
%>
<a name="<%= CurrentPortlet.getPortletKey() %>"></a>
<table width="100%" cellspacing="0" cellpadding="2" style="border: 1px solid <%= CurrentPortlet.getPortletBorderColor() %>">
<tr><td style="background-color: <%= CurrentPortlet.getPortletBorderColor() %>; color: <%= CurrentPortlet.getPortletHeaderColor() %>"><b><%= name %></b></td></tr>
<% if (!CurrentPortlet.isMinimised()) { %>
<tr><td <%= CurrentPortlet.getPortletBackground() %>>&nbsp;</td></tr>
<% } %>
</table>
