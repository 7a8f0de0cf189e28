/*
 * Checked exception for a cancelled import, always carrying one fixed message.
 */
package com.i2.explore.batchimportexport.axml;

class ImportCancelledException extends Exception {

	public ImportCancelledException() {
		super("Import was cancelled");
	}
	
}
