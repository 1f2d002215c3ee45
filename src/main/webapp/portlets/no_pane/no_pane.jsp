<%-- An empty pane, included by Functions.getPortlet_include where a page slot has no portlet. --%>
<table width="100%" cellspacing="0" cellpadding="2"><tr><td>&nbsp;</td></tr></table>
