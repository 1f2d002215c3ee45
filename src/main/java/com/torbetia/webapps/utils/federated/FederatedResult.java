/*
 * Plain holder for one result's title, reference, summary and image, each starting as an empty
 * string.
 */
package com.torbetia.webapps.utils.federated;

public class FederatedResult {
	public String title;
	public String reference;
	public String summary;
	public String image;
	
	public FederatedResult() {
		title = "";
		reference = "";
		summary = "";
		image = "";
	}
}
