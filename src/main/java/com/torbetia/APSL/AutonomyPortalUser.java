package com.torbetia.APSL;

/**
 * AutonomyPortalUser describes the person using the current instance
 * of the front-end application, including his or her username and administration status.
 *
 */
public class AutonomyPortalUser
{
	/**
	 * Stays null until a name is passed in or set. The services only fill it after reading the
	 * request principal.
	 */
	private String m_szUsername            = null;
	/**
	 * Defaults to false and changes only through setAdminStatus.
	 */
	private boolean m_bIsAdministrator = false;

	/**
	 * Constructor
	 */
	public AutonomyPortalUser()
	{
		super();
	}

	/**
	 * Constructor
	 * @param cUserName - Name of the user.
	 */
	public AutonomyPortalUser(String cUserName)
	{
		this();
		m_szUsername = cUserName;
	}

    /**
     * Returns user name.
     * @return User name of the currently logged on user.
     */
    public String getName() { return m_szUsername; }

	/**
	 * Sets user name.
	 * @param cName - New userName
	 */
	public void setName(java.lang.String cName) { m_szUsername = cName; }

	/**
	 * Returns the administration status. This indicates whether
	 * the current user is an administrator as opposed to a regular user.
	 * @return True if this is an administrator.
	 */
	public boolean isAdmin() { return m_bIsAdministrator; }

	/**
	 * Sets administrator status information.
	 * @param bStatus true if the user is an administrator.
	 */
	public void setAdminStatus(boolean bStatus) { m_bIsAdministrator = bStatus; }
}
