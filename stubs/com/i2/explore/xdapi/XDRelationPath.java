/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Arrays;
import java.util.Vector;

/**
 * A path through the pointers of the model, from a start class to the class of its terminal node.
 */
public class XDRelationPath {

    XDRelationNode[] _nodes;

    XDRelationPath(XDRelationNode[] nodes) {
        _nodes = nodes;
    }

    private XDRelationPath extend(XDClass cls, XDProperty prop, XDRelationDirectionENC dir) {
        XDRelationNode[] nodes = Arrays.copyOf(_nodes, _nodes.length + 1);
        nodes[_nodes.length] = new XDRelationNode(cls, prop, dir);
        return new XDRelationPath(nodes);
    }

    public XDRelationNode[] getAllNodes() {
        return _nodes;
    }

    public XDRelationNode getTerminalXDRelationNode() {
        return _nodes[_nodes.length - 1];
    }

    /** The paths one step longer: out through each pointer of the terminal class, and in from each pointer at it. */
    public XDRelationPath[] getXDRelationPaths() {
        return getXDRelationPaths(null, null);
    }

    public XDRelationPath[] getXDRelationPaths(XDRelationDirectionENC[] directions, XDClassFamilyENC[] families) {
        XDClass terminal = getTerminalXDRelationNode()._cls;
        Vector v = new Vector();
        Vector props = terminal.allProps();
        for (int i = 0; i < props.size(); i++) {
            XDProperty p = (XDProperty) props.elementAt(i);
            if (p.pointedClass() != null)
                add(v, p.pointedClass(), p, XDRelationDirectionENC.OUTGOING, directions, families);
        }
        Vector classes = terminal._conn._classList;
        for (int i = 0; i < classes.size(); i++) {
            XDClass c = (XDClass) classes.elementAt(i);
            for (int j = 0; j < c._props.size(); j++) {
                XDProperty p = (XDProperty) c._props.elementAt(j);
                if (p.pointedClass() != null && terminal.isSubclassOf(p.pointedClass()))
                    add(v, c, p, XDRelationDirectionENC.INCOMING, directions, families);
            }
        }
        return (XDRelationPath[]) v.toArray(new XDRelationPath[0]);
    }

    private void add(Vector v, XDClass cls, XDProperty p, XDRelationDirectionENC dir, XDRelationDirectionENC[] directions,
                     XDClassFamilyENC[] families) {
        XDClassFamilyENC family = cls._dbName.startsWith("S_") ? XDClassFamilyENC.SYSTEM : XDClassFamilyENC.APPLICATION;
        if ((directions == null || Arrays.asList(directions).contains(dir)) && (families == null || Arrays.asList(families).contains(family)))
            v.addElement(extend(cls, p, dir));
    }

    /** The path one step out through a pointer of the terminal class. */
    public XDRelationPath getXDRelationPathOut(XDFormProperty prop) {
        return extend(prop.pointedClass(), prop, XDRelationDirectionENC.OUTGOING);
    }

    /** The same path, ending at a subclass of its terminal class. */
    public XDRelationPath getXDRelationPathAtSubclass(XDClass cls) {
        XDRelationNode[] nodes = _nodes.clone();
        XDRelationNode last = nodes[nodes.length - 1];
        nodes[nodes.length - 1] = new XDRelationNode(cls, last._prop, last._dir);
        return new XDRelationPath(nodes);
    }

    public boolean equals(Object o) {
        if (!(o instanceof XDRelationPath) || ((XDRelationPath) o)._nodes.length != _nodes.length)
            return false;
        for (int i = 0; i < _nodes.length; i++) {
            XDRelationNode a = _nodes[i], b = ((XDRelationPath) o)._nodes[i];
            if (a._cls != b._cls || a._dir != b._dir || (a._prop == null ? b._prop != null : b._prop == null || !a._prop._dbName.equals(b._prop._dbName)))
                return false;
        }
        return true;
    }

    public int hashCode() {
        return _nodes.length * 31 + getTerminalXDRelationNode()._cls._dbName.hashCode();
    }
}
