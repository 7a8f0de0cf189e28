/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A step of a relation path: the class reached, the pointer followed and its direction (OUTGOING:
 * the pointer is on the class before; INCOMING: the reached class points at the one before).
 */
public class XDRelationNode {

    XDClass _cls;
    XDProperty _prop;
    XDRelationDirectionENC _dir;

    XDRelationNode(XDClass cls, XDProperty prop, XDRelationDirectionENC dir) {
        _cls = cls;
        _prop = prop;
        _dir = dir;
    }

    public XDClass getXDClass() {
        return _cls;
    }

    public XDProperty getXDProperty() {
        return _prop;
    }

    public XDRelationDirectionENC getRelationDirection() {
        return _dir;
    }
}
