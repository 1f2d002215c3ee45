/*
 * Tree node that wraps one parametric field value and exposes its name and document count; with no
 * value, it reports an empty name and zero documents.
 */
package com.torbetia.webapps.utils.parametric;

import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.tree.TreeNode;

public class ParametricNode extends TreeNode {

	// the value for this node
	private ParametricFieldValue _value;

	public ParametricNode()
	{}

	public ParametricNode(ParametricFieldValue value)
	{
		_value = value;
	}

	public String getName()
	{
		String name = null;
		
		if (_value == null)
			name = "";
		else
			name = _value.getName();
			
		return name;
	}

	public void setName(String name)
	{
		// Naming a node that has no value creates a value with a count of zero, so
		// getNumResultDocs then returns 0.
		if (_value == null)
			_value = new ParametricFieldValue(name, 0);
		else
			_value.setName(name);
	}

	public int getNumResultDocs()
	{
		int numDocs = 0;

		if (_value == null)
			numDocs = 0;
		else
			numDocs = _value.getDocumentCount();

		return numDocs;
	}
}
