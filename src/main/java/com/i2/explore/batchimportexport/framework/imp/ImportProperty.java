/*
 * Models one named property of an owning class during import, linked into a tree of key
 * properties. addPKey attaches a child key, gives the child a parent link and records the child's
 * owner class as the class this property points to. All keys added to one property must share one
 * owner class, compared ignoring case. A second key whose name matches an existing one, also
 * ignoring case, is dropped without error.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.xdapi.XDException;

import java.util.Vector;

class ImportProperty {

	private ImportValue _value;
	private String _name;
	private String _pathToRoot;
	private String _ownerClass;
	private String _pointedClass; //class the pointer property points to
	private String _baseClass;
	private ImportProperty _parentPtr; //pointer to the parent property.

	private String _topPtrOwnerClass; //owner class of top pointer property 
	private ImportProperty _topPtrProperty; //top pointer property in a chain

	ImportProperty(String propName, String propOwningClass) {
			_name = propName;
			_ownerClass = propOwningClass;
	}

	ImportProperty getParent() { return _parentPtr; }

	String getName() { return _name; }

	String getOwnerClass() { return _ownerClass; }

	String getTopPointerOwningClass(){ return _topPtrOwnerClass; }

	ImportProperty getTopPointerProperty(){ return _topPtrProperty; }

	String getBaseClass() { return _baseClass; }

	void setBaseClass(String className) { _baseClass = className; }

	void setOwnerClass(String className) { _ownerClass = className; }

	void setTopPointerOwningClass(String topPtrOwningClass){ _topPtrOwnerClass = topPtrOwningClass; }

	void setTopPointerProperty(ImportProperty topPtrProperty){ _topPtrProperty = topPtrProperty; }

	ImportValue getValue() { return _value; }

	void setValue(ImportValue value) { _value = value; }

	String getPointedClass() { return _pointedClass; }

	void setPointedClass(String className) { _pointedClass = className; }

	boolean isPointer() { return _isPointer; }

	void setIsPointerFlag(boolean flag) { _isPointer = flag; }

	String getPathToRoot() { return _pathToRoot; }

	/**
	 * Example: after key 'ID' owned by 'Person', adding 'id' owned by 'PERSON' passes the owner
	 * check but is skipped as a duplicate. Adding 'Code' owned by null throws
	 * DifferentOwnerClassException. The owner check runs first, so a duplicate name with another
	 * owner still throws.
	 */
	void addPKey(ImportProperty pkey) 
  throws XDException 
  {
		checkOwnerClass(pkey);
		keepLowestClassInSynch(pkey);
		boolean alreadyAdded = isPKeyPresent(pkey);
		if(!alreadyAdded) {
			_pkeys.addElement(pkey);
			pkey._parentPtr=this;
			if (pkey.getOwnerClass() != null)
				setPointedClass(pkey.getOwnerClass());
		}
	}

	/**
	 * Returns the live Vector, so changes made through it bypass the checks in addPKey.
	 */
	Vector getPKeys() { return _pkeys; }

	private boolean isPKeyPresent(ImportProperty pkey) {
		boolean alreadyAdded = false;
		for( int i=0; i<_pkeys.size(); i++) {
			ImportProperty cpkey = (ImportProperty)_pkeys.elementAt(i);
			if( pkey.getName().equalsIgnoreCase(cpkey.getName()) ) {
				alreadyAdded = true;
				break;
			}
		}//end for
		return alreadyAdded;
	}

	private void keepLowestClassInSynch(ImportProperty pkey) {
	}

	private void checkOwnerClass(ImportProperty pkey) 
   throws XDException 
  {
		String ownerClass = pkey.getOwnerClass();
		for( int i=0; i<_pkeys.size(); i++) {
			ImportProperty cpkey = (ImportProperty)_pkeys.elementAt(i);
			String cownerClass = cpkey.getOwnerClass();
			//two null owner classes count as the same owner
			if( !(ownerClass == null && cownerClass == null)
				&& ( (ownerClass == null && cownerClass != null)
				|| (ownerClass != null && cownerClass == null)
				|| !ownerClass.equalsIgnoreCase(cownerClass) ) )
			{
				String[] args = new String[] { pkey.getName(), cpkey.getName() };
				String msg = "Different Owner Class for properties '{0}' & '{1}'.";
				XDException e = new XDImportException.DifferentOwnerClassException(pkey.getName(), cpkey.getName() );
				e.setLocalizedErrorWithFormat(msg, args);
				throw e;
			}
		}//end for
	}

	public String toString() { return _name; }

	private Vector _pkeys = new Vector();
	private boolean _isNormalized;
	private boolean _isPointer;
}
