// Plain stand-in for the Oracle portal provider API (v1) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v1.http;

/** Base class of a portlet deployed in a v1 provider; nothing of it is used here. */
public class DefaultPortlet {
}
