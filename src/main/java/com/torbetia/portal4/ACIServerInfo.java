/*
 * Holds connection settings for four servers, each as a host, port and timeout, plus a user name
 * and path info, all stored and returned as plain strings through matching setters and getters.
 */
package com.torbetia.portal4;

/**
 * Contains stuff we need to know about the ACI servers. <p>
 *
 */
public class ACIServerInfo
{
	private String userName;
	private String dreHost;
	/**
	 * Ports and timeouts are kept as text exactly as given; nothing here parses or checks them, so
	 * callers must convert them.
	 */
	private String drePort;
	private String dreTimeout;
	private String uaHost;
	private String uaPort;
	private String uaTimeout;
	private String classHost;
	private String classPort;
	private String classTimeout;
	private String docManHost;
	private String docManPort;
	private String docManTimeout;
	/**
	 * Every field starts as null and stays null until its setter runs, so any getter can return
	 * null.
	 */
	private String pathInfo;

	/**
	 * Each setter accepts any value, null included, and replaces the earlier one.
	 */
	public void setUserName(String un)
	{
		userName = un;
	}

	public void setDreHost(String v)
	{
		dreHost = v;
	}

	public void setDrePort(String v)
	{
		drePort = v;
	}

	public void setDreTimeout(String tm)
	{
		dreTimeout = tm;
	}

	public void setUaHost(String v)
	{
		uaHost = v;
	}

	public void setUaPort(String v)
	{
		uaPort = v;
	}

	public void setUaTimeout(String tm)
	{
		uaTimeout = tm;
	}

	public void setClassHost(String v)
	{
		classHost = v;
	}

	public void setClassPort(String v)
	{
		classPort = v;
	}

	public void setClassTimeout(String tm)
	{
		classTimeout = tm;
	}

	public void setDocManHost(String v)
	{
		docManHost = v;
	}

	public void setDocManPort(String v)
	{
		docManPort = v;
	}

	public void setDocManTimeout(String tm)
	{
		docManTimeout = tm;
	}

	public void setPathInfo(String s)
	{
		pathInfo = s;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDreHost()
	{
		return dreHost;
	}

	public String getDrePort()
	{
		return drePort;
	}

	public String getDreTimeout()
	{
		return dreTimeout;
	}

	public String getUaHost()
	{
		return uaHost;
	}

	public String getUaPort()
	{
		return uaPort;
	}

	public String getUaTimeout()
	{
		return uaTimeout;
	}

	public String getClassHost()
	{
		return classHost;
	}

	public String getClassPort()
	{
		return classPort;
	}

	public String getClassTimeout()
	{
		return classTimeout;
	}

	public String getDocManHost()
	{
	    return docManHost;
	}

	public String getDocManPort()
	{
	    return docManPort;
	}

	public String getDocManTimeout()
	{
	    return docManTimeout;
	}

	public String getPathInfo()
	{
	    // The stored string is returned as is; strings are immutable, so callers cannot change the
	    // held value.
	    return pathInfo;
	}
}
