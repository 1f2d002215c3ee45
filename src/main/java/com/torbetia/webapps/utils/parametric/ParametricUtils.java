/*
 * Builds a two-level browse tree for one parametric field. The retrieval service returns the
 * field's values with document counts for the given query context. Each value becomes a
 * ParametricNode, and all of them hang under an expanded root named after the field. The tree is
 * never deepened afterwards: populateSubNodes hands back the tree it is given, and security
 * updates are ignored.
 */
package com.torbetia.webapps.utils.parametric;

import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ParametricRetrievalFunctionality;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreePath;
import com.torbetia.tree.TreeUtils;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParametricUtils implements TreeUtils {

    private ParametricRetrievalFunctionality _parametricFun = null;
    private ParametricFieldInfo _browsingFieldInfo = null;

    public ParametricUtils(ParametricRetrievalFunctionality parametricFun, ParametricFieldInfo browsingFieldInfo) {
        _parametricFun = parametricFun;
        _browsingFieldInfo = browsingFieldInfo;
    }

    public Tree buildInitialTree(List contextSensitiveParameters)
            throws SecurityInfoExpiredException
    {
        List parametricNodes = new ArrayList();
        String fieldName = _browsingFieldInfo.getIDOLFieldName();
        // A blank field name skips the query, which leaves no nodes and so gives a null tree.
        if (StringUtils.strValid(fieldName)) {
        	try
        	{
	           List parametricFields = _parametricFun.getQueryParametricFieldValuesWithCount(_browsingFieldInfo.getIDOLFieldName(), new ArrayList(contextSensitiveParameters));
	           Iterator pFieldIter = parametricFields.iterator();
	           while (pFieldIter.hasNext()) {
	               ParametricNode pNode = new ParametricNode((ParametricFieldValue) pFieldIter.next());
	               parametricNodes.add(pNode);
	           }
        	}
        	catch (SecurityInfoExpiredException e)
        	{
        		// Expired security info reaches the caller; any other ACI failure is swallowed and
        		// yields no nodes.
        		throw e;
        	}
        	catch (AciException e)
			{}	           
        }

        Tree parametricTree = null;
        // Returns null rather than an empty tree when the field has no values.
        if (parametricNodes.size() > 0) {
            // stick a root node on top and add the list as its children.
            ParametricNode rootNode = new ParametricNode();
            rootNode.setName(fieldName);
            rootNode.setChildren(parametricNodes);
            rootNode.setExpanded(true);

            parametricTree = new ParametricTree();
            parametricTree.setRoot(rootNode);
        }
        return parametricTree;
    }

    /**
     * The tree has only one level under the root, so there is nothing further to load.
     */
    public Tree populateSubNodes(Tree oldTree,
                                 TreePath selectedNode) {
        return oldTree;
    }

    public void updateSecurityInfo(String securityInfo) {}
}
