/*
 * Tree path for parametric trees; clone builds a new path from this path's string form.
 */
package com.torbetia.webapps.utils.parametric;

import com.torbetia.tree.TreePath;

public class ParametricPath extends TreePath {
    public ParametricPath (String path) {
        super(path);
    }
    public Object clone () {
        return new ParametricPath(this.toString());
    }
}
