package com.torbetia.portlet.constants;

/**
 * Base of the portlets' constants classes.
 */
public class CommonConstants {
}
