/*
 * Holds one security field's name and value for a security type.
 */
package com.torbetia.UAClient;

import com.torbetia.utilities.NameValuePair;

public class SecurityField extends NameValuePair {

	public SecurityField(String sName, String sValue) {
		super(sName, sValue);
	}

}
