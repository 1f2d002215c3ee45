/*
 * URL-decodes a database name as ISO-8859-1 text.
 */
package com.torbetia.portlet;

import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringProcessor;

public class DatabaseNameProcessor implements StringProcessor
{
  @Override
  public String process(String sDatabaseName)
  {
    String sDecoded = "";
    // Any decoding exception is swallowed, so the method returns an empty string instead.
    try{ sDecoded = HTTPUtils.URLDecode(sDatabaseName, "iso-8859-1"); } catch (Exception e) { }
    return sDecoded;
  }
}
