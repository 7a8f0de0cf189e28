package com.i2.explore.batchimportexport.axml;

import java.util.Hashtable;

class SysAdminClass {

	/**
	 * Stores both arguments by reference as given; a null name or table is kept as null.
	 */
	SysAdminClass(String name, Hashtable ht) {
		_name = name;
		_ht = ht;
	}
	
	String _name = null;
	Hashtable _ht = null;
	
}
