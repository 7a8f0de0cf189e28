/*
 * Pairs a name with a Hashtable in two public, mutable fields.
 */
package com.i2.explore.batchimportexport.axml;

import java.util.Hashtable;

public class SysAdminClass {

	public SysAdminClass(String name, Hashtable ht) {
		_name = name;
		_ht = ht;
	}
	
	public String _name = null;
	public Hashtable _ht = null;
	
}
