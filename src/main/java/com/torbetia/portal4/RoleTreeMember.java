package com.torbetia.portal4;

/**
 * RoleTreeMember is used to store Role Acis names and their tree position.
 */
public class RoleTreeMember
{
    public String m_sRoleName;

    /**
     * Depth of the role in the tree.
     */
    public int   m_nIndent;

    public RoleTreeMember( String sRoleName, int nIndent )
    {
        m_sRoleName = sRoleName;
        m_nIndent = nIndent;
    }

    /**
     * Hides the default constructor
     */
    private RoleTreeMember()
    {
    }

    /**
     * Prints out in visual format the Roles tree.
     */
    public String toString()
    {
        // Name, then depth, e.g. "admin - 2".
        return ( m_sRoleName + " - " + m_nIndent );
    }

}
