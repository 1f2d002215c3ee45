/*
 * Plain data holder for a role name, privilege, positive flag and batch vector; it has no methods.
 */
package com.torbetia.portal4;

import java.util.Vector;

/**
 * For internal use only.
 */
class RoleCall
{
    protected String m_sRoleName = null;

    protected String m_sPrivilege = null;

    protected boolean m_bPositive = false;

    protected Vector m_vBatch = null;

}
