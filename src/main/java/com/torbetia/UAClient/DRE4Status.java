/*
 * Queries a server's status and lists its non-internal databases. getStatus creates a GetStatus
 * command with the stored client, runs it on the stored connection and saves the reply in
 * m_status. getDatabaseNames reads only that saved reply, so getStatus must run first.
 */
package com.torbetia.UAClient;

import com.torbetia.client.aciObject;
import com.torbetia.client.client;

import java.util.ArrayList;

public class DRE4Status {
    protected aciObject m_connection = null;
	protected client m_client = null;
	public aciObject m_status = null;

	public DRE4Status() { }

	public DRE4Status(client aClientObject, aciObject aConnectionObject) {
		this.m_connection = aConnectionObject;
		this.m_client = aClientObject;
	}

	/**
	 * Needs the two-argument constructor, because the other one leaves both fields null; m_status
	 * is replaced even when the reply reports failure.
	 */
	public AutnError getStatus()
	{
        aciObject cmd = this.m_client.aciObjectCreate(2);
		cmd.paramSetString("ACIO COMMAND", "GetStatus");
		m_status = this.m_connection.aciObjectExecute(cmd);
		return new AutnError(m_status);
	}

	/**
	 * This method requires that getStatus has already been called.
	 * @return A String array containing the names of the databases
	 */
	public String[] getDatabaseNames()
	{
		// Stays null when there is no saved status, when a node is missing, or when the count is
		// zero or less.
		String[] dbNameArray = null;
		if (m_status != null)
		{
            aciObject dreBuildNode = m_status.findFirstOccurrence("build");
			if (dreBuildNode != null)
			{
                aciObject dreDatabases = dreBuildNode.findFirstOccurrence("databases");
				if (dreDatabases != null)
				{
                    aciObject node;
                    node = dreDatabases.findFirstOccurrence("num_databases");
					if (node != null)
					{
                        int numDatabases = node.paramGetInt("ACIO NODE VALUE");
						if (numDatabases > 0)
						{
                            ArrayList<String> dbNames = new ArrayList<String>(numDatabases);

							node = dreDatabases.findFirstOccurrence("database");
							while(node != null)
							{
								// Internal databases are skipped, so the array can be shorter than
								// num_databases; a missing name tag adds "".
								if ( ! ("true".equals(node.getTagValue("internal", ""))) )
								{
									dbNames.add(node.getTagValue("name", ""));
								}

								node = node.aciObjectNextEntry();
							}

							//convert ArrayList to a String array
                            dbNameArray = new String[dbNames.size()];
							dbNames.toArray(dbNameArray);
						}
					}
				}
			}
		}

		return dbNameArray;
	}
}
