/*
 * Writes XML export files from an XD connection. The outputs are schema metadata (classes, links,
 * properties, valid values, pointers, notes, attachments, custom functions, permissions), sysadmin
 * configuration rows, and item data. The label and DB-name entry points first check that every
 * named class exists, load DTD tags into the options' properties and build a "|"-joined class
 * query string. The file writer then opens a UTF-8 PrintWriter in _pw, wraps it in an
 * XMLExportHandler, and writes a header, one item set per queried form, and a footer; _pw is
 * closed in a finally block. Each section helper looks up a system class by DB name, gets a form
 * through Profiler, puts conditions on its properties or pointed primary keys, runs the query and
 * hands the item set to the handler. _connection, _formOptions, _xmlExport, _pw and _isCancelled
 * are shared by all methods. initialize must run first, and cancel only sets a flag that loops and
 * helpers poll.
 */
package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportFormat;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.batchimportexport.util.XMLDTDTags;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the writer, handler, connection and cancel flag as fields, so each export call replaces
 * the previous call's writer and handler and two exports on one instance share them.
 */
public class XMLExportFormat implements XDExportFormat
{
	public XMLExportFormat()
	{
	}
	
	/**
	 * Stores the collaborators and, when a connection is given, builds the form options used by
	 * every later Profiler.getXDForm call. With a null connection, every label and DB-name entry
	 * point returns at once without creating a file. Only the two exportData overloads that take
	 * item sets or items can still run, because they take their connection from the input.
	 */
	public void initialize(XDConnection connection, XDObserver observer, XDDebugTracer debugTracer, XDExportOptions options) throws XDException
	{
		_connection = connection;
		_observer			= observer;
		_debugTracer		= debugTracer;
		_options				= options;
		_isCancelled = false;	// a cancel of an earlier export does not reach this one
		if ( _connection != null )
		{
			_formOptions = _connection.getXDFormOptions();
			// Both settings apply to every form built with _formOptions. The two item-based
			// exportData overloads build the same options themselves when initialize had no
			// connection.
			_formOptions.setExposeHiddenProperties(true);
			_formOptions.setAutoGenerateRelatedPointer(true);
		}
	}
	
	/**
	 * Writes class rows and then class-link rows for the named classes. getQueryStringGivenLabels
	 * repeats the existence check, so an unknown label is rejected before the file is opened.
	 */
	public void exportClassInfoByLabel(String szFileName, String[] classLabels) throws XDException
	{
		if ( _connection == null )
			return;
		// Runs before createFileStream, so a null name or an unknown class throws here and no
		// output file is created or truncated.
		checkIfClassExists(classLabels, false);
		// Loads the DTD tag names into the options' properties before the handler is built. A
		// failure there is only reported, not thrown.
		populateProperties();	
		String clsQueryString = getQueryStringGivenLabels(classLabels);
		exportClassInfo(szFileName, clsQueryString);
	}
	
	public void exportClassInfoByDBName(String szFileName, String[] classDBNames) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		String clsQueryString = getQueryStringGivenDBNames(classDBNames);
		exportClassInfo(szFileName, clsQueryString);		
	}
	
	/**
	 * Writes the class rows in MODIFY mode with the action column passed to the handler as "P"
	 * (see exportClassInfoForPendingOp). Class links are not written.
	 */
	public void exportClassInfoByLabelForPendingOp(String fileName, String[] classLabels) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classLabels, false);
		populateProperties();	
		String clsQueryString = getQueryStringGivenLabels(classLabels);
		exportClassInfoForPendingOp(fileName, clsQueryString);		
	}
	
	public void exportClassInfoByDBNameForPendingOp(String fileName, String[] classDBNames) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		String clsQueryString = getQueryStringGivenDBNames(classDBNames);
		exportClassInfoForPendingOp(fileName, clsQueryString);		
	}
	
	/**
	 * Model export: which sections are written depends on the option flags read in
	 * exportModelData.
	 */
	public void exportModelDataByLabel(String szFileName, String[] classLabels) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classLabels, false);
		populateProperties();	
		String clsQueryString = getQueryStringGivenLabels(classLabels);
		exportModelData(szFileName, clsQueryString);		
	}

	public void exportModelDataByDBName(String szFileName, String[] classDBNames) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		String clsQueryString = getQueryStringGivenDBNames(classDBNames);
		exportModelData(szFileName, clsQueryString);		
	}

	/**
	 * Passes a null class query string. exportSeq and exportLDD then add no class filter, and
	 * every sequence and logical data type row is exported.
	 */
	public void exportMetaData(String fileName) throws XDException 
	{
		if ( _connection == null )
			return;
		populateProperties();	
		exportMetaData(fileName, (String)null);
	}
	
	public void exportMetaDataByLabel(String fileName, String[] classLabels)
			throws XDException 
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classLabels, false);
		populateProperties();	
		String clsQueryString = getQueryStringGivenLabels(classLabels);
		exportMetaData(fileName, clsQueryString);		
	}

	public void exportMetaDataByDBName(String fileName, String[] classDBNames)
			throws XDException 
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		String clsQueryString = getQueryStringGivenDBNames(classDBNames);
		exportMetaData(fileName, clsQueryString);		
	}

	/**
	 * The filter array picks which groups of sysadmin tables are exported for the named classes. A
	 * null filter returns before any file is created.
	 */
	public void exportSysAdminDataByLabel(String szFileName, String[] classLabels, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classLabels, false);
		populateProperties();	
		String clsQueryString = getQueryStringGivenLabels(classLabels);
		exportSysAdminData(szFileName, clsQueryString, filter);		
	}

	public void exportSysAdminDataByDBName(String szFileName, String[] classDBNames, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		String clsQueryString = getQueryStringGivenDBNames(classDBNames);
		exportSysAdminData(szFileName, clsQueryString, filter);		
	}
	
	/**
	 * Passes the raw names rather than a query string, because exportData resolves each class
	 * itself to decide between folder, bottom-class and child recursion.
	 */
	public void exportDataByLabel(String szFileName, String[] classLabels) throws XDException 
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classLabels, false);
		populateProperties();	
		exportData(szFileName, classLabels, false);
	}
	
	public void exportDataByDBName(String szFileName, String[] classDBNames) throws XDException 
	{
		if ( _connection == null )
			return;
		checkIfClassExists(classDBNames, true);
		populateProperties();	
		exportData(szFileName, classDBNames, true);
	}	

	/**
	 * Exports item sets the caller already holds. The connection is taken from the first item
	 * set's form and replaces the one from initialize. A null or empty array returns before any
	 * file is opened, although populateProperties has already run and needs _options to be set.
	 */
	public void exportData(String szFileName, XDItemSet[] itemsets) throws XDException 
	{
		try
		{
			populateProperties();
			if ( itemsets == null || itemsets.length == 0 )
				return;

			//set connection
			_connection = itemsets[0].getXDForm().getConnection();

			
			// Opens (and truncates) the target file. An IOException here is reported and then
			// reaches the catch below.
			createFileStream(szFileName);

			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);			
						
			//items that are not in a bottom class detail form are exported one by one,
			//each through a form of its most specific class
			
			if(_formOptions == null){
				// Rebuilt only when initialize saw no connection, with the same two settings, from
				// the connection just taken from the item sets.
				_formOptions = _connection.getXDFormOptions();
				_formOptions.setExposeHiddenProperties(true);
				_formOptions.setAutoGenerateRelatedPointer(true);
			}
			for(int i=0 ; i< itemsets.length;i++)
			{
				// a cancel ends the loop; the footer is written and the file deleted below
				if ( _isCancelled )
					break;
				
				XDItemSet itemset = itemsets[i];
				XDForm form = itemset.getXDForm();
				XDClass xdClass = form.getBaseXDClass();
				
				// If EXPORT_OF_SELECTED_ROWS_IN_ITEMSET is true, only the rows held in the itemset are exported.
				
				boolean limitedExport = false;
				// Read for every item set, and only the exact string "true" enables it. In that
				// mode the item set is written with its own form, its page position is not
				// changed, and no progress message is logged.
				String  sValue        = (String) _options.getProperties().get("EXPORT_OF_SELECTED_ROWS_IN_ITEMSET");
				if (sValue != null && sValue.equals("true"))
					limitedExport = true;
				
				if (limitedExport == true)
				{
				    _xmlExport.writeItemSetHeader(form);
				    _xmlExport.export(itemset);
				    _xmlExport.writeItemSetFooter();
				}					    
				else
				{
				    // The current page start is saved here and restored after the export, so the
				    // caller's item set is left on the page it was showing.
				    int orgIdx = itemset.getRelativeStartingItemIndex();
				    // Rewinds to item 0 when the item set is not at the start or holds a full
				    // batch, which may mean more pages exist. Without this, allSubsequentItems and
				    // getNextPage would start mid-way. Example: batch size 50 with 50 rows loaded
				    // triggers a rewind even at index 0.
				    if ( orgIdx != 0 || itemset.getNumberOfRows() >= itemset.getBatchSize()) 
				    {
					    //start from the first page; the index being viewed is restored afterwards
					    itemset.getPageStartingAtItem(0);
				    }
				    
					// False only for an EDIT form labelled "DETAIL" on a bottom class; such a form
					// already matches the item's class and is written as-is in the else branch.
					// Example: a bottom-class SEARCH form, or an EDIT form with another label,
					// takes the first branch.
					if ( ((!(form.getBaseXDClass().isBottomClass()) ) || form.getType() != XDFormTypeENC.EDIT) || !form.getLabel().equals("DETAIL") )
					{				
						// All items of a bottom base class share that class, so a single fresh
						// form of it is filled with the items, and its values are fetched and
						// written in batches.
						if ( xdClass.isBottomClass() )
						{
							//bottom class
							XDForm newForm     = Profiler.getXDForm(xdClass, _formOptions);
							XDItemSet newItemSet = newForm.getXDItemSet();
							_xmlExport.writeItemSetHeader(newForm);
							Enumeration enumeration = itemset.allSubsequentItems();
							XDItem item;
							XDItem newItem;
							int row;
							while ( enumeration.hasMoreElements() )
							{
								item 	= (XDItem)enumeration.nextElement();
								// Appends a row bound to the source item. Once the new item set
								// reaches 100 rows, performFetchValues fetches, writes and removes
								// them all, so the count starts again at 0. Example: 250 items are
								// written in calls at 100, at 200, and a final call for the last
								// 50.
								row = newItemSet.insertRowAtEnd();
								newItem = newItemSet.getXDItem(row);
								newItem.setXDObject(item);
								if( newItemSet.getNumberOfRows()==100 ){
									performFetchValues(newItemSet,_xmlExport);
								}
							}
							// Writes the rows left after the last full batch of 100. With none
							// left, it fetches on an empty set and writes nothing.
							performFetchValues(newItemSet,_xmlExport);
							_xmlExport.writeItemSetFooter();
						}
						else
						{
							//need to split the form and export in terms of items
							XDClass cls;
							XDForm newForm;
							XDItemSet newItemSet;
							int row;
							XDItem item, newItem;
							
							// A non-bottom base class can hold items of different bottom classes.
							// Each item therefore gets a form of its own bottom class and its own
							// item-set header and footer. rows starts with the loaded count, and
							// each getNextPage gives the next page's count until it returns 0.
							for (int rows = itemset.getNumberOfRows(); rows > 0; rows = itemset.getNextPage() )
							{
								for (int j = 0; j < rows; j++)
								{
									item = itemset.getXDItem(j);
									
									//Get the lowest sub class associated with the item
									cls = item.getBottomXDClass();
									
									//get a form with the lowest sub class
									newForm     = Profiler.getXDForm(cls, _formOptions);
									newItemSet = newForm.getXDItemSet();
									
									//insert a row
									row = newItemSet.insertRowAtEnd();
									newItem = newItemSet.getXDItem(row);
									// Binds the new row to the source item. fetchValues then loads
									// the values of the bottom class's properties, which the
									// base-class form may not carry.
									newItem.setXDObject(item);
									//retrieve values
									newItem.fetchValues();
	
									_xmlExport.writeItemSetHeader(newForm);
									_xmlExport.export(newItem);
									_xmlExport.writeItemSetFooter();
									
									//remove the row in the form
									newItemSet.removeRow(row);
								}
							}
						}
					}
					else
					{
						_xmlExport.writeItemSetHeader(form);
						_xmlExport.export(itemset);
						_xmlExport.writeItemSetFooter();
					}
				    // Restores the page the caller had before the rewind above, then reports the
				    // base class label through writeToLog.
				    itemset.getPageStartingAtItem(orgIdx);
				    writeToLog(itemset.getXDForm().getBaseXDClass().getLabel());
				    				    
				}
			}
			
			//export footer
			_xmlExport.writeFooter();
			// After a cancel, the footer is still written and the partial output file is deleted.
			// The writer itself is closed later in the finally block.
			if ( _isCancelled )
			{
				File file = new File(szFileName);
				if ( file.exists() )
					file.delete();
			}
			// Resets the flag so that the next export on this instance is not stopped by this
			// cancel.
			_isCancelled = false;	
		}
		catch(IOException ioe)
		{
			// An IOException is reported to the observer and rethrown as an XDException.
			// XDExceptions from the API are not caught here and propagate to the caller.
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			// Runs on success, cancel and failure. It flushes and closes the file and clears _pw,
			// so the next export opens its own writer.
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}
	
	/**
	 * Same as the item-set overload but for loose items. Each item is written as its own item set,
	 * so the output has one header and footer pair per item.
	 */
	public void exportData(String szFileName, XDItem items[]) throws XDException 
	{
		try
		{
			populateProperties();
			
			if ( items == null || items.length == 0 )
				return;
			
			//set connection
			_connection = items[0].getConnection();
			
			createFileStream(szFileName);

			_xmlExport = new XMLExportHandler(_pw, _observer, _options);

			//export header
			_xmlExport.writeHeader(_connection);			
						
			//items that are not in a bottom class detail form are exported one by one,
			//each through a form of its most specific class
			
			if(_formOptions == null){
				_formOptions = _connection.getXDFormOptions();
				_formOptions.setExposeHiddenProperties(true);
				_formOptions.setAutoGenerateRelatedPointer(true);
			}
			int rows = items.length;
			for(int i=0 ; i< rows;i++){
				// a cancel ends the loop; the footer is written and the file deleted below
				if ( _isCancelled )
					break;
				
				XDItem item = items[i];
				XDForm form = item.getXDForm();
				// The same test as for item sets: only an item whose form is an EDIT form labelled
				// "DETAIL" on a bottom class is written through its own form. Any other item is
				// rebound to a form of its most specific class, and its values are fetched there.
				if ( ((!(form.getBaseXDClass().isBottomClass()) ) || form.getType() != XDFormTypeENC.EDIT) || !form.getLabel().equals("DETAIL") ){				
					//get the most specific class associated with the item
					XDClass cls = item.getBottomXDClass();
										
					//Get a form with the most specific class
					form     = Profiler.getXDForm(cls, _formOptions);
					XDItemSet itemSet = form.getXDItemSet();
					
					//insert a row
					int row = itemSet.insertRowAtEnd();
					XDItem newItem = itemSet.getXDItem(row);
					newItem.setXDObject(item);
					//retrieve values
					newItem.fetchValues();
	
					_xmlExport.writeItemSetHeader(form);
					_xmlExport.export(newItem);
					_xmlExport.writeItemSetFooter();
					
					//remove the row in the form
					itemSet.removeRow(row);
				}
				else{
						_xmlExport.writeItemSetHeader(form);
						_xmlExport.export(item);
						_xmlExport.writeItemSetFooter();
				}
			
			}
			
			//export footer
			_xmlExport.writeFooter();
			if ( _isCancelled )
			{
				File file = new File(szFileName);
				if ( file.exists() )
					file.delete();
			}
			_isCancelled = false;	
						
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe);
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}		
	
	/**
	 * Sets the flag polled at the top of loops and section helpers, and forwards the cancel to the
	 * current handler. A query already running finishes before the export stops.
	 */
	public void cancel()
	{
		_isCancelled = true;
		if ( _xmlExport != null )
			_xmlExport.cancel();
	}
	
	/**
	 * Requires the item set's rows to be bound with setXDObject first. fetchValues loads values
	 * for all rows in one call, each row is written, and removeAllRows empties the set for the
	 * next batch. The handler parameter hides the field of the same name.
	 */
	private void performFetchValues(XDItemSet itemset, XMLExportHandler _xmlExport) throws XDException{
		itemset.fetchValues();
		XDItem newItem;
		for(int k = 0; k< itemset.getNumberOfRows();k++ ){
			newItem = itemset.getXDItem(k);
			_xmlExport.export(newItem);
		}
		itemset.removeAllRows();
	}
	
	/**
	 * Opens the file and writes classes and class links. An XDException is reported to the
	 * observer and not rethrown, unlike the IOException path. A cancel that arrives before the
	 * first section gives a file with only a header and a footer.
	 */
	private void exportClassInfo(String fileName, String clsQueryString) throws XDException
	{
		try
		{	
			createFileStream(fileName);
			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);
			if ( _isCancelled )
			{
				//export footer
				_xmlExport.writeFooter();
				return;
			}
			
			exportClassInfo(clsQueryString);
			
			//export footer
			_xmlExport.writeFooter();
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}
	
	/**
	 * Classes are written before class links, and each section reports its progress after it
	 * finishes.
	 */
	private void exportClassInfo(String clsQueryString) throws XDException
	{
		exportCls(clsQueryString);
		writeToLog("Classes");
		exportCll(clsQueryString);
		writeToLog("Class Link");		
	}

	/**
	 * Writes model sections in a fixed order, each enabled by its own option flag: class info,
	 * metadata plus normal properties and valid values, pointer properties, notes, attachments,
	 * custom functions, permissions, then pending-operation class rows. Each helper checks
	 * _isCancelled itself, so after a cancel the rest of the sections return at once.
	 */
	private void exportModelData(String fileName, String clsQueryString) throws XDException
	{
		try
		{	
			createFileStream(fileName);
			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);			
			if ( _isCancelled )
			{
				//export footer
				_xmlExport.writeFooter();
				return;
			}
			
			if ( _options.getExportClassOption() )
			{
				exportClassInfo(clsQueryString);
			}
			
			if ( _options.getExportNormalPropertiesOption() )
			{
				if ( _options.getExportMetaDataOption() )
				{
					// Metadata rows are written with the operation forced to INSERTORMODIFY, and
					// the caller's operation is restored afterwards. Each helper in expMetaData
					// catches its own XDException, so an API failure there does not skip the
					// restore.
					XDOperationENC operation = _options.getOperation();
					_options.setOperation(XDOperationENC.INSERTORMODIFY);
					
					expMetaData(clsQueryString);
					_options.setOperation(operation);
				}
				
				// Class properties are written before their links, enumerated, range and pattern
				// valid values, in that order.
				exportClp(clsQueryString);
				writeToLog("Class Properties");
				exportCpl(clsQueryString);
				writeToLog("Class Properties Link");
				exportEvv(clsQueryString);
				writeToLog("Enumerated Valid Values");
				exportRvv(clsQueryString);
				writeToLog("Range Valid Values");
				exportPvv(clsQueryString);
				writeToLog("Pattern Valid Values");
			}
			
			if ( _options.getExportPointerPropertiesOption() )
			{
				exportPcp(clsQueryString);
				writeToLog("Pointer Class Properties");
				exportPvc(clsQueryString);
				writeToLog("Pointer Valid Classes");
			}

			if ( _options.getExportNotesOption() )
			{
				exportNotes(clsQueryString);
				writeToLog("Notes");
			}

			if ( _options.getExportAttachmentsOption() )
			{
				exportAttachments(clsQueryString);
				writeToLog("Attachments");
			}
			
			if ( _options.getExportCFOption() )
			{
				exportCf(clsQueryString);
				writeToLog("Custom Functions");
			}

			if ( _options.getExportPermissionOption() )
			{
				exportUCP(clsQueryString);
				writeToLog("User to Object Edit Permission");
				exportGCP(clsQueryString);	
				writeToLog("Usr Grp/Object Edit Permission");
			}
			
			if ( _options.getExportClassForPendingOpOption() )
			{
				exportClassInfoForPendingOp(clsQueryString);
			}
			
			//export footer
			_xmlExport.writeFooter();
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}

	/**
	 * Like exportClassInfo but for metadata only. Unlike that method, an XDException is not caught
	 * here; the section helpers catch their own.
	 */
	private void exportMetaData(String fileName, String clsQueryString) throws XDException
	{
		try
		{	
			createFileStream(fileName);
			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);			
			if ( _isCancelled )
			{
				//export footer
				_xmlExport.writeFooter();				
				return;
			}
			
			expMetaData(clsQueryString);

			//export footer
			_xmlExport.writeFooter();						
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}
	}	
	
	/**
	 * Units of measure, formulae and UCF rows are exported without a class filter. Auto sequences
	 * and logical data type definitions are filtered by the class query string when it is not
	 * null.
	 */
	private void expMetaData(String clsQueryString)
	{
		exportUOM();
		writeToLog("UOM");
		exportFormulae();
		writeToLog("Formulae");
		exportUCF();
		writeToLog("UCF");
		exportSeq(clsQueryString);
		writeToLog("Auto Sequences");
		exportLDD(clsQueryString);
		writeToLog("Logical Data Type Definitions");
	}

		
	/**
	 * Public form taking a ready query string. updateSysAdminFilterValues appends one
	 * SysAdminClass entry (table plus conditions) per table for each selected filter, and the
	 * entries are then exported in the order they were added. The empty vector stored under
	 * ORG_OBJ_IDS is what setQueryCondition reads when a condition value equals that key. If the
	 * vector is still empty at that point, the class is skipped.
	 */
	public void exportSysAdminData(String szFileName, String clsQueryString, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		try
		{	
			if ( filter == null )
				return;
			updateSysAdminFilterValues(filter, clsQueryString);
			//create a vector to hold organization object ids
			_options.getProperties().put(XMLExportHandler.ORG_OBJ_IDS, new Vector());
			
			createFileStream(szFileName);

			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);			
			XDClass cls;
			XDForm form;
			String clsLabel;
			SysAdminClass syscls;
			
			boolean status;
			Vector vec = (Vector)_options.getProperties().get("SYS_ADMIN_CLASSES");
			Hashtable ht;
			for ( int i = 0; i < vec.size(); i++ )
			{
				if ( _isCancelled )
				{
					//export footer
					_xmlExport.writeFooter();
					return;
				}				
				syscls = (SysAdminClass)vec.elementAt(i);
				clsLabel = syscls._name;
				ht = syscls._ht;				
				
				// Entry names are DB names, looked up upper-cased. A table with no matching class
				// is skipped without an error.
				cls = Profiler.getXDClassByDBName(_connection, clsLabel.toUpperCase());
				if ( cls == null )
					continue;
				//the query condition is set here, so the export gets no further search conditions
				form = Profiler.getXDForm(cls, _formOptions);
				status = setQueryCondition(form, ht);	
				if ( status == false )
					continue;
				
				// Passes null so the general SEARCH_PROPS conditions are not added on top of the
				// conditions already set from the entry.
				executeQueryAndExport(form, null);
				writeToLog(cls.getName());
			}
			// Both keys are removed before the configuration pass, which reads its own CNF_OBJ_IDS
			// entry.
			_options.getProperties().remove("SYS_ADMIN_CLASSES");	
			_options.getProperties().remove(XMLExportHandler.ORG_OBJ_IDS);
			exportConfigInfoGivenObjectIDs();
			//export footer
			_xmlExport.writeFooter();
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}
		
	}
	
	/**
	 * Resolves each name to a class. A folder is only recursed into when the recurse-children
	 * option is set. A bottom class is queried with SEARCH_PROPS and written. A non-bottom class
	 * with children, when recursion is on, builds a base form holding the SEARCH_PROPS conditions,
	 * and its bottom-class descendants copy those conditions before their own queries.
	 */
	public void exportData(String szFileName, String[] names, boolean isDBName) throws XDException
	{
		try
		{
			createFileStream(szFileName);

			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);

			XDClass cls = null;
			XDForm baseForm;
			XDForm form;			
			for (int i = 0; i < names.length; i++)
			{
				if ( _isCancelled )
				{
					//export footer
					_xmlExport.writeFooter();
					return;
				}
				String name = names[i];
				if (isDBName)
				{
					if ( name == null )
						throw new XDExportException.ClassDBNameNotSpecifiedException();
					if ( name == null )
						throw new XDExportException.ClassLabelNotSpecifiedException();
				}
				
				cls = null;
				if (isDBName)
					cls = Profiler.getXDClassByDBName(_connection, name.toUpperCase());				
				else
					cls = Profiler.getXDClassByName(_connection, name.toUpperCase());
				// Unlike checkIfClassExists, which throws, an unknown class here is skipped
				// without an error.
				if ( cls == null )
					continue;
				if ( cls.getType() == XDClassTypeENC.FOLDER )
				{
					if ( _options.getRecurseChildrenOption() )
					{
						XDClass childs[] = cls.getChildren();
						// With no base form, copyValues returns at once, so the folder's
						// descendants are filtered only by SEARCH_PROPS.
						exportChildren(null, childs);
					}
					continue;
				}
					
				
				//export the class only if it is a bottom class
				if ( cls.isBottomClass() )
				{				
					form = Profiler.getXDForm(cls, _formOptions);
					if ( form == null )
						continue;
					
					executeQueryAndExport(form);
					writeToLog(cls.getName());
				}
				if ( cls.getChildCount() > 0 && _options.getRecurseChildrenOption() )
				{
					baseForm = Profiler.getXDForm(cls, _formOptions);
					Hashtable searchProps = (Hashtable)_options.getProperties().get("SEARCH_PROPS");
					// status is true when there are no search properties. If the conditions cannot
					// be set on the base form, this class's children are skipped.
					boolean status = searchProps == null || setQueryCondition(baseForm, searchProps);
					if ( status == false )
						continue;
					
					//now export children
					XDClass childs[] = cls.getChildren();					
					exportChildren(baseForm, childs);																		
				}
			}
			
			//export footer
			_xmlExport.writeFooter();
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}
	
	/**
	 * Walks the class tree depth-first. Folders are descended only when the recurse option is set,
	 * while a non-folder's children are always visited. Each bottom class is exported with the
	 * base form's conditions copied onto a fresh form. An XDException ends the walk at this level,
	 * and the remaining siblings are not visited.
	 */
	private void exportChildren(XDForm baseForm, XDClass[] children)
	{
		try
		{
			if ( children == null )
			return;
		
			XDForm form;
			XDClass cls;
			XDClass childs[];
			int len = children.length;
			for ( int i = 0; i < len; i++ )
			{
				if ( _isCancelled )
					return;
				
				cls = children[i];
				if ( cls == null )
					continue;
				if (cls.getType() == XDClassTypeENC.FOLDER)
				{
					if ( _options.getRecurseChildrenOption() )
					{
						//now export children
						childs = cls.getChildren();		
						exportChildren(baseForm, childs);
					}					
					continue;
				}
									
									
				//export the class only if it is a bottom class
				if ( cls.isBottomClass() )
				{				
					form = Profiler.getXDForm(cls, _formOptions);
					if ( form == null )
						continue;
					
					// Copying must come before the query. executeQueryAndExport then also applies
					// any SEARCH_PROPS conditions to the same form.
					copyValues(baseForm, form);
					
					executeQueryAndExport(form);
					writeToLog(cls.getName());
				}
				
				//now export children
				childs = cls.getChildren();					
				exportChildren(baseForm, childs);				
			}
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	

	/**
	 * Sets the class query string as the label condition on the class table. Example: labels A and
	 * B give a condition like "A"|"B" in quotes after special-character encoding, which selects
	 * both classes.
	 */
	private void exportCls(String szQueryString)
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true); 
			prop.setStringValue(szQueryString);
			
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
			
	
	/**
	 * Opens a file holding only the pending-operation class rows. Error handling and cancel behave
	 * as in exportClassInfo.
	 */
	private void exportClassInfoForPendingOp(String fileName, String clsQueryString) throws XDException
	{
		try
		{	
			createFileStream(fileName);
			_xmlExport = new XMLExportHandler(_pw, _observer, _options);
			//export header
			_xmlExport.writeHeader(_connection);						
			if ( _isCancelled )
			{
				//export footer
				_xmlExport.writeFooter();
				return;
			}
			
			exportClassInfoForPendingOp(clsQueryString);
			
			//export footer
			_xmlExport.writeFooter();
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		catch(IOException ioe)
		{
			writeToError(new XDException(ioe.toString()));
			throw new XDException (ioe.toString());
		}
		finally
		{
			if ( _pw != null )
			{
				_pw.flush();
				_pw.close();
			}
			_pw = null;
		}	
	}	
	
	/**
	 * Selects the named classes with the condition "!F" on the type column. The rows are written
	 * in MODIFY mode, and the action column is passed to the handler together with the value "P".
	 * The caller's operation is restored afterwards; the helper catches its own XDException, so
	 * the restore runs after an API failure.
	 */
	private void exportClassInfoForPendingOp(String clsQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true); 
			prop.setStringValue(clsQueryString);
			
			prop = form.getXDFormPropertyByDBName("S_CLS_TYPE", true);
			prop.setStringValue("!F");
						
			XDOperationENC oper = _options.getOperation();
			_options.setOperation(XDOperationENC.MODIFY);
			executeQueryAndExportForUpdate(form, "S_CLS_ACTION", "P");
			_options.setOperation(oper);		
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	/**
	 * Returns false on cancel, when the column is missing, when no rows match, or on an
	 * XDException, and true after writing one item set. The column and value go to the handler's
	 * three-argument export. Unlike executeQueryAndExport, SEARCH_PROPS are not applied and the
	 * rows are not removed afterwards.
	 */
	private boolean executeQueryAndExportForUpdate(XDForm form, String columnName, String value)
	{						
		try
		{
			if ( _isCancelled )
				return false;
			
			XDFormProperty prop = form.getXDFormPropertyByDBName(columnName.toUpperCase(), true);
			if ( prop == null )
				return false;
			
			XDItemSet itemset = form.getXDItemSet();
			itemset.setQueryTimeout(0);
			
			// With per-item notes or attachments enabled, the item set is asked to return note
			// counts along with the rows.
			if ( _options.getExportNotesForItemOption() || _options.getExportAttachmentsForItemOption() )
			{
				itemset.setReturnNoteCountMode(true);
			}

			exportSubordinates(form);			
			itemset.setBatchSize(_options.getBatchSize());
			itemset.setQueryTimeout(0);
			
			Profiler.executeQuery(itemset);
			writeToDebugLog(form.getBaseXDClass().toString());
			writeToDebugLog(itemset.getSQL());
			writeToDebugLog(itemset.getNumberOfRows() + "");

			if ( itemset.getNumberOfRows() == 0 )
				return false;
			
			_xmlExport.writeItemSetHeader(form);
			_xmlExport.export(itemset, prop, value);
			_xmlExport.writeItemSetFooter();
			return true;
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		return false;
	}

	private void exportCll(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			// Class links are selected through the child pointer: a link is kept when the label of
			// the class it points at as child matches the query string.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLL_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLL_CLS_ID_CHILD", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	/**
	 * Exports the class properties of the given classes, except OBJ_ID, CLASS_ID and OBJ_TYPE
	 */
	private void exportClp(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLP_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			// The class filter goes on the label primary key of the class the pointer refers to,
			// not on the pointer column itself.
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			
			prop = form.getXDFormPropertyByDBName("S_CLP_NAME", true);
			// Builds a condition that excludes the three system property names, each quoted and
			// negated with "!" and joined with "&".
			String cond = "!" + StringUtils.enQuote("OBJ_ID") + "&" + "!" + StringUtils.enQuote("CLASS_ID") 
							+ "&" + "!" + StringUtils.enQuote("OBJ_TYPE");
			prop.setStringValue(cond);			
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	/**
	 * Selects composite link rows whose composite property belongs to one of the classes. The
	 * three system properties are excluded by their labels, written literally instead of quoted.
	 * The declared XDException is caught inside and reported.
	 */
	private void exportCpl(String szQueryString) throws XDException 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CPL_TABLE");
			if (cls == null) return;
			
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CPL_CLP_ID_COMPOSITE", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);
			pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_LABEL");
			pk.setStringValue("!Object ID & !Lowest Class ID & !Object Type");
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportPcp(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			// Pointer class properties are filtered by their owning class's label, and pointer
			// valid classes by the owner class of the pointer property.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_PCP_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_PCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportPvc(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_PVC_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_PVC_PCP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_PCP_OWNER_CLASS");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportEvv(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			// Valid values are selected through the owner class of the property they belong to.
			XDClass evvCls = Profiler.getXDClassByDBName(_connection, "S_EVV_TABLE");
			XDForm evvForm = Profiler.getXDForm(evvCls, _formOptions);
			if ( evvForm == null )
				return;
			XDFormProperty prop = evvForm.getXDFormPropertyByDBName("S_EVV_CLP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);
			
			//export Graphic Info
			String szOID = getObjectIDString(evvForm, "S_EVV_GPH_ID");			
			if ( szOID != null && szOID.length() > 0 )
			{
				if ( _isCancelled )
					return;

				XDClass cls = Profiler.getXDClassByDBName(_connection, "S_GPH_CLASS");
				XDForm form = Profiler.getXDForm(cls, _formOptions);
				if ( form == null )
					return;
				// The "|"-joined id list becomes this form's object-id condition, so every
				// collected graphic row is selected in one query.
				form.setObjectIDProperty(szOID);			
				executeQueryAndExport(form);
			}

			executeQueryAndExport(evvForm);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportPvv(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass pvvCls = Profiler.getXDClassByDBName(_connection, "S_PPM_CLASS");
			XDForm pvvForm = Profiler.getXDForm(pvvCls, _formOptions);
			if ( pvvForm == null )
				return;
			XDFormProperty prop = pvvForm.getXDFormPropertyByDBName("S_PPM_PTR_TO_PROP", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);
			
			//export pattern valid values
			String szOID = getObjectIDString(pvvForm, "S_PPM_PTR_TO_VV");			
			if ( szOID != null && szOID.length() > 0 )
			{
				if ( _isCancelled )
					return;

				XDClass cls = Profiler.getXDClassByDBName(_connection, "S_PVV_CLASS");
				XDForm form = Profiler.getXDForm(cls, _formOptions);
				if ( form == null )
					return;
				form.setObjectIDProperty(szOID);			
				executeQueryAndExport(form);
			}

			executeQueryAndExport(pvvForm);			
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	
	private void exportRvv(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			// Range valid values are filtered by the owner class of the property they constrain.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CPV_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CPV_CLP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportCf(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_EDT_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_EDT_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	
	private void exportUCP(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			// User permissions and group permissions for the classes are filtered through the
			// class pointer's label key.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UCP_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_UCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}		
	}

	private void exportGCP(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_GCP_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_GCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}		
	}
	

	
	/**
	 * Writes attachment-related rows so that referenced rows come first: aliases, commands,
	 * command result definitions and graphic info, then the attachment link rows. Each id list is
	 * collected with getObjectIDString, which runs the referencing form's query. It returns early
	 * when no attachment rows match the classes.
	 */
	private void exportAttachments(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass gclCls = Profiler.getXDClassByDBName(_connection, "S_GCL_CLASS");
			XDForm gclForm = Profiler.getXDForm(gclCls, _formOptions);
			if ( gclForm == null )
				return;
			
			XDFormProperty prop = gclForm.getXDFormPropertyByDBName("S_GCL_OBJ_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL"); 
			pk.setStringValue(szQueryString);
			
			gclForm.getXDItemSet().setQueryTimeout(0);
			exportSubordinates(gclForm);
			// An early query to see whether any attachment rows match. getObjectIDString runs it
			// again to collect ids, and executeQueryAndExport runs it a third time to write.
			int rows = Profiler.executeQuery(gclForm.getXDItemSet());
			if ( rows == 0 )
				return;

			//export Graphic Info
			String szObjID = getObjectIDString(gclForm, "S_GCL_GPH_OBJ_ID");
			if ( szObjID != null && szObjID.length() > 0 )
			{
				if ( _isCancelled )
					return;

				XDClass gphCls = Profiler.getXDClassByDBName(_connection, "S_GPH_CLASS");
				XDForm gphForm = Profiler.getXDForm(gphCls, _formOptions);
				if ( gphForm == null )
					return;
				gphForm.setObjectIDProperty(szObjID);

				//export alias
				XDClass alsCls = Profiler.getXDClassByDBName(_connection, "S_ALS_CLASS");
				XDForm alsForm = Profiler.getXDForm(alsCls, _formOptions);

				//aliases are referenced from the graphic info
				String fileHostObjID = getObjectIDString(gphForm, "S_GPH_FILE_HOST_ALS_PTR");
				String fileBasePathObjID = getObjectIDString(gphForm, "S_GPH_FILE_BASEPATH_ALS_PTR");
				String unixCommObjID = getObjectIDString(gphForm, "S_GPH_UNIX_COM_ALS_PTR");
				
				// Joins the three alias id lists, skipping empty ones. Example: host "h1|h2", no
				// base path, unix "u1" gives "h1|h2|u1".
				String alsObjID = new String();
				if ( fileHostObjID != null && fileHostObjID.length() > 0 )
					alsObjID = fileHostObjID;
				// the ids are joined by "|", with no separator before the first
				if ( fileBasePathObjID != null && fileBasePathObjID.length() > 0 )
					alsObjID = alsObjID + (alsObjID.length() > 0 ? "|" : "") + fileBasePathObjID;
				if ( unixCommObjID != null && unixCommObjID.length() > 0 )
					alsObjID = alsObjID + (alsObjID.length() > 0 ? "|" : "") + unixCommObjID;
				
				if ( alsObjID != null && alsObjID.length() > 0 )
				{
					alsForm.setObjectIDProperty(alsObjID);
					executeQueryAndExport(alsForm);
				}
				//command
				String cmdObjID = getObjectIDString(gphForm, "S_GPH_CMD_ID");
				if ( cmdObjID != null && cmdObjID.length() > 0 )
				{
					XDClass cmdClass = Profiler.getXDClassByDBName(_connection, "S_CMD_CLASS");
					XDForm  cmdForm = Profiler.getXDForm(cmdClass, _formOptions);
					cmdForm.setObjectIDProperty(cmdObjID);					
					executeQueryAndExport(cmdForm);
				}
				
				//command result definition
				String cdrObjID = getObjectIDString(gphForm,"S_GPH_CDR_PTR");
				if(cdrObjID!=null && cdrObjID.length()>0){
					XDClass cdrClass = Profiler.getXDClassByDBName(_connection, "S_CDR_CLASS");
					XDForm  cdrForm = Profiler.getXDForm(cdrClass, _formOptions);
					cdrForm.setObjectIDProperty(cdrObjID);
					executeQueryAndExport(cdrForm);
				}
				executeQueryAndExport(gphForm);
			}
			executeQueryAndExport(gclForm);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	
	/**
	 * Selects the named classes, collects their object ids and uses them as the entity condition
	 * on text item definitions. The item types those definitions reference are written before the
	 * definitions. It returns without writing anything when no class matches.
	 */
	private void exportNotes(String szQueryString) 
	{
		try
		{
			if ( _isCancelled )
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true);
			prop.setStringValue(szQueryString);
			
			// "OBJ_ID" makes getObjectIDString read each row's object id instead of a column
			// value.
			String szOID = getObjectIDString(form, "OBJ_ID");			
			if ( szOID == null || szOID.length() == 0 )
				return;
			
			if ( _isCancelled )
				return;

			//text item definitions of the classes
			XDClass txdCls = Profiler.getXDClassByDBName(_connection, "S_TXD_CLASS");
			XDForm txdForm = Profiler.getXDForm(txdCls, _formOptions);
			if ( txdForm == null )
				return;
			prop = txdForm.getXDFormPropertyByDBName("S_TXD_ENTITY_ID", true);
			prop.setStringValue(szOID);
			
			//get item ty id from text item definition
			szOID = getObjectIDString(txdForm, "S_TXD_ITY_ID");
			if ( szOID != null && szOID.length() > 0 )
			{
				if ( _isCancelled )
					return;

				//export item ty id
				XDClass ityCls = Profiler.getXDClassByDBName(_connection, "S_ITY_CLASS");
				XDForm ityForm = Profiler.getXDForm(ityCls, _formOptions);
				if ( ityForm == null )
					return;
				ityForm.setObjectIDProperty(szOID);
				executeQueryAndExport(ityForm);
			}
			executeQueryAndExport(txdForm);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	/**
	 * Without a query string, every logical data type definition is exported. With one, a DETAIL
	 * form is inserted on the relation path that ends at the class property's datatype column.
	 * That form carries the class label condition and the system-name exclusion used in exportClp,
	 * which restricts the definitions through the class-property rows pointing at them.
	 */
	private void exportLDD(String clsQueryString)
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_LDD_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			
			if (clsQueryString != null )
			{						
				//now get the relation xd form
				XDRelationPath initPath = cls.getInitialXDRelationPath();				
				XDRelationPath[] paths = initPath.getXDRelationPaths();
				
				XDRelationPath path = null;
				XDRelationPath p;
				
				// Takes the first child relation path whose end node is the datatype property of
				// the class-property table.
				for ( int i = 0; i < paths.length; i++ )
				{
					p = paths[i];
					if ( p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_CLP_TABLE") &&
						 p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_CLP_DATATYPE_ID"))
					{
						path = p;
						break;
					}
				}
				//get the relation form for the path				
				//	 insert the related form into it
				XDForm relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", path.getTerminalXDRelationNode().getXDClass(), path);
				
				//					now set the class information into the related form
				XDFormProperty prop = relForm.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
				XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
				pk.setStringValue(clsQueryString);
				prop = relForm.getXDFormPropertyByDBName("S_CLP_NAME", true);
				String cond = "!" + StringUtils.enQuote("OBJ_ID") + "&" + "!" + StringUtils.enQuote("CLASS_ID") 
								+ "&" + "!" + StringUtils.enQuote("OBJ_TYPE");
				prop.setStringValue(cond);			
			}
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}		
	}
	
	/**
	 * Same approach as exportLDD, but through the class property's sequence column and with no
	 * system-name exclusion.
	 */
	private void exportSeq(String clsQueryString)
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_SEQ_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			
			if (clsQueryString != null )
			{						
				//now get the relation xd form
				XDRelationPath initPath = cls.getInitialXDRelationPath();				
				XDRelationPath[] paths = initPath.getXDRelationPaths();
				
				XDRelationPath path = null;
				XDRelationPath p;
				
				for ( int i = 0; i < paths.length; i++ )
				{
					p = paths[i];
					if ( p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_CLP_TABLE") &&
						 p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_CLP_SEQ_ID"))
					{
						path = p;
						break;
					}
				}
				//get the relation form for the path				
				//	 insert the related form into it
				XDForm relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", path.getTerminalXDRelationNode().getXDClass(), path);
				
				//					now set the class information into the related form
				XDFormProperty prop = relForm.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
				XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
				pk.setStringValue(clsQueryString);
			}
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}		
	}
	
	private void exportUOM()
	{
		try
		{
			if ( _isCancelled )
				return;
			
			// Unit-of-measure, UCF and formula rows take no class filter; only SEARCH_PROPS, when
			// present, limits them.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UOM_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}

	private void exportUCF()
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UCF_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	
	private void exportFormulae()
	{
		try
		{
			if ( _isCancelled )
				return;
			
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_FML_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			if ( form == null )
				return;
			executeQueryAndExport(form);
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		
	}
	
	private void updateSysAdminFilterValues(XDExportSysAdminFilterENC[] filter, String value)
	{
		XDExportSysAdminFilterENC f;
		
		Vector vec = (Vector)_options.getProperties().get("SYS_ADMIN_CLASSES");
		if ( vec == null )
			vec = new Vector();
		SysAdminClass cls;
		Hashtable ht;
		for ( int i = 0; i < filter.length; i++ )
		{
			f = filter[i];
			if ( f == XDExportSysAdminFilterENC.CONFIGURATION )
			{
				// With the related-item option off, configuration and configuration-item rows are
				// selected here by class and by name. With it on, no entries for them are added,
				// and the dependent rows are exported later by configuration object id in
				// exportConfigInfoGivenObjectIDs.
				if ( !_options.getExportRelatedItemOption() )
				{
					//hide default and detail configuration values
					ht = new Hashtable();
					// The name condition excludes configurations named DETAIL or DEFAULT. The
					// effect, role and user-group entries below exclude only DETAIL.
					ht.put("S_CNF_TABLE.S_CNF_NAME", "!DETAIL&!DEFAULT");
					// Worked path: if the separator were ":", this key becomes
					// "S_CNF_CLS_ID@S_CLS_TABLE:S_CLS_LABEL" after the table prefix is removed.
					// setQueryConditionForProperty then sets the class query string on the
					// S_CLS_LABEL key behind the S_CNF_CLS_ID pointer.
					ht.put("S_CNF_TABLE.S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
					cls = new SysAdminClass("S_CNF_TABLE", ht);
					vec.addElement(cls);
					
					ht = new Hashtable();
					ht.put("S_CIC_TABLE.S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
					ht.put("S_CIC_TABLE.S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
					cls = new SysAdminClass("S_CIC_TABLE", ht);
					vec.addElement(cls);			
				}
				
				ht = new Hashtable();
				ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_SCH_TABLE", ht);
				vec.addElement(cls);
				
				ht = new Hashtable();
				ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_RPF_TABLE", ht);
				vec.addElement(cls);			
	
				//effects
				ht = new Hashtable();
				ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL");
				ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_EFF_CLASS", ht);
				vec.addElement(cls);
				
				//role execution		
				ht = new Hashtable();
				ht.put("S_CNR_CLASS.S_CNR_CNF_MASTER_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL");
				ht.put("S_CNR_CLASS.S_CNR_CNF_MASTER_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_CNR_CLASS", ht);
				vec.addElement(cls);
				
				ht = new Hashtable();
				ht.put("S_UGC_CLASS.S_UGC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL");
				ht.put("S_UGC_CLASS.S_UGC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_UGC_CLASS", ht);
				vec.addElement(cls);
				
			}
			
			// Organizer rows are added twice, once matched through their class pointer and once
			// through the classes pointer of their operation info. Each entry is queried and
			// written separately.
			if ( f == XDExportSysAdminFilterENC.ORGANIZER )
			{					
				ht = new Hashtable();
				ht.put("S_ORG_CLASS.S_ORG_CLASS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_ORG_CLASS", ht);
				vec.addElement(cls);
				
				ht = new Hashtable();
				ht.put("S_ORG_CLASS.S_ORG_OPR_INFO_ID@S_OPR_CLASS" + _options.getPointerSeparator() + "S_OPR_CLASSES_CLASS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_ORG_CLASS", ht);
				vec.addElement(cls);
				
				if (_options.getExportRelatedItemOption())
				{
					ht = new Hashtable();
					// The value is the ORG_OBJ_IDS key itself. setQueryCondition swaps it for the
					// "|"-joined ids held under that key when the user-group entry is queried, or
					// skips the entry if none are held.
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID", XMLExportHandler.ORG_OBJ_IDS);
					cls = new SysAdminClass("S_UGO_CLASS", ht);
					vec.addElement(cls);
				}					
				else
				{			
					ht = new Hashtable();
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID@S_ORG_CLASS" + _options.getPointerSeparator() + "S_ORG_CLASS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
					cls = new SysAdminClass("S_UGO_CLASS", ht);
					vec.addElement(cls);				
					
					ht = new Hashtable();
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID@S_ORG_CLASS" + _options.getPointerSeparator() + "S_ORG_OPR_INFO_ID@S_OPR_CLASS" + _options.getPointerSeparator() + "S_OPR_CLASSES_CLASS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
					cls = new SysAdminClass("S_UGO_CLASS", ht);
					vec.addElement(cls);						
				}					
			}

			if ( f == XDExportSysAdminFilterENC.PATTERN )
			{					
				ht = new Hashtable();
				ht.put("S_STH_CLASS.S_STH_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_STH_CLASS.S_STH_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_STH_CLASS", ht);
				vec.addElement(cls);
				
				ht = new Hashtable();
				ht.put("S_STV_CLASS.S_STV_SCH_ID@S_SCH_TABLE" + _options.getPointerSeparator() + "S_SCH_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_STV_CLASS.S_STV_SCH_ID@S_SCH_TABLE" + _options.getPointerSeparator() + "S_SCH_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_STV_CLASS", ht);
				vec.addElement(cls);
				
				ht = new Hashtable();
				ht.put("S_EPV_CLASS.S_EPV_EPH_ID@S_STH_CLASS" + _options.getPointerSeparator() + "S_STH_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_EPV_CLASS.S_EPV_EPH_ID@S_STH_CLASS" + _options.getPointerSeparator() + "S_STH_CNF_ID@S_CNF_TABLE" + _options.getPointerSeparator() + "S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_EPV_CLASS", ht);
				vec.addElement(cls);
				
			}
			
			if ( f == XDExportSysAdminFilterENC.PERMISSION )
			{
				ht = new Hashtable();
				ht.put("S_UCP_CLASS.S_UCP_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_UCP_CLASS", ht);
				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_GCP_CLASS.S_GCP_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_GCP_CLASS", ht);
				vec.addElement(cls);
			}

			if ( f == XDExportSysAdminFilterENC.EXPRESSION )
			{
				ht = new Hashtable();
				ht.put("S_EXN_CLASS.S_EXN_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_EXN_CLASS", ht);
				vec.addElement(cls);

				// Variable rows are added only when the related-item option is off.
				if (!_options.getExportRelatedItemOption())
				{
					ht = new Hashtable();
					ht.put("S_VAR_CLASS.S_VAR_EXN_ID@S_EXN_CLASS" + _options.getPointerSeparator() + "S_EXN_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
					cls = new SysAdminClass("S_VAR_CLASS", ht);
					vec.addElement(cls);
				}					
				
				ht = new Hashtable();
				ht.put("S_EVP_CLASS.S_EVP_EXN_ID@S_EXN_CLASS" + _options.getPointerSeparator() + "S_EXN_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_EVP_CLASS", ht);
				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_MVP_CLASS.S_MVP_EXN_ID@S_EXN_CLASS" + _options.getPointerSeparator() + "S_EXN_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", value);
				cls = new SysAdminClass("S_MVP_CLASS", ht);
				vec.addElement(cls);
				
			}
		}
		_options.getProperties().put("SYS_ADMIN_CLASSES", vec);
	}
	
	/**
	 * Copies the base form's search conditions onto a form of another class. Every non-null string
	 * value goes to the property with the same DB name, and pointers are copied key by key through
	 * copyPks. Each related form of the base is rebuilt on the target along the same relation path
	 * with a fresh form of its class, then filled recursively. A null base form copies nothing.
	 */
	private void copyValues(XDForm baseForm, XDForm form) throws XDException
	{
		if ( baseForm == null )
			return;
		
		XDFormProperty properties[] = baseForm.getXDFormProperties();
		XDFormProperty srcProp;
		XDFormProperty targetProp;		
		String value = null;
		
		for ( int i = 0; i < properties.length; i++ )
		{
			srcProp = properties[i];
			targetProp = form.getXDFormPropertyByDBName(srcProp.getDBName());
			if ( targetProp != null )
			{
				if ( targetProp.isPointer() )
				{
					copyPks(srcProp, targetProp);
				}
				else
				{
					value = srcProp.getStringValue();
					if ( value != null )
						targetProp.setStringValue(value);
				}
			}
		}
	
		XDForm[] rForms = baseForm.getHelperXDForm().getRelatedXDForms();
		XDForm   rForm, f, relForm;
		XDRelationPath path;
		
		for ( int i = 0; i < rForms.length; i++ )
		{
			rForm = rForms[i];
			path = rForm.getXDRelationPath();
			f = Profiler.getXDForm(rForm.getBaseXDClass(), _formOptions);
			relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, f, path);
			copyValues(rForm, relForm);
		}
	}

	/**
	 * Matches pointed primary keys by DB name. Nested pointers are followed recursively, and a key
	 * the target lacks is skipped.
	 */
	private void copyPks(XDFormProperty srcProp, XDFormProperty targetProp) throws XDException
	{
		XDProperty pks[] = srcProp.getPointedPrimaryKeys();
		XDFormProperty sp, tp;
		for ( int i = 0; i < pks.length; i++ )
		{
			sp = (XDFormProperty)pks[i];
			tp = (XDFormProperty)targetProp.getPointedPrimaryKeyByDBName(sp.getDBName());
			if ( tp != null )
			{
				if ( tp.isPointer() )
				{
					copyPks(sp, tp);
				}
				else
				{
					String value = sp.getStringValue();
					if ( value != null )
						tp.setStringValue(value);
				}
			}
		}
	}
		
	/**
	 * Applies the global SEARCH_PROPS conditions, when present, on top of any conditions already
	 * on the form.
	 */
	private void executeQueryAndExport(XDForm form)
	{
		executeQueryAndExport(form, (Hashtable)_options.getProperties().get("SEARCH_PROPS"));
	}
	/**
	 * If the conditions cannot be set, nothing is written for this form. Otherwise the query runs
	 * with no timeout, full composite subordinates and the configured batch size; a non-empty
	 * result is written as one item set and the rows are then removed. Errors are reported with
	 * the class name and not thrown.
	 */
	private void executeQueryAndExport(XDForm form, Hashtable ht)
	{
		String classLabel = null;
		try
		{
			if ( _isCancelled )
				return;
			classLabel = form.getBaseXDClass().getName();
			
			if(ht!=null){
				boolean doReturn = setQueryCondition(form,ht);
				if(!doReturn){
					return;
				}
			}
			
			XDItemSet itemset = form.getXDItemSet();
			itemset.setQueryTimeout(0);
		
			if ( _options.getExportNotesForItemOption() || _options.getExportAttachmentsForItemOption() )
			{			
				itemset.setReturnNoteCountMode(true);
			}
			
			// Must run before the query executes, so that composite properties return all of their
			// subordinates.
			exportSubordinates(form);			
			itemset.setBatchSize(_options.getBatchSize());
			
			Profiler.executeQuery(itemset);
			writeToDebugLog("Class : " + itemset.getXDForm().getBaseXDClass().getName());
			writeToDebugLog(itemset.getSQL());
			writeToDebugLog("Rows : " + itemset.getNumberOfRows());

			if ( itemset.getNumberOfRows() == 0 )
				return;
			
			_xmlExport.writeItemSetHeader(form);
			_xmlExport.export(itemset);
			_xmlExport.writeItemSetFooter();		
			itemset.removeAllRows();
		}
		catch(XDException xde)
		{
			writeToError(new XDException("Error : " + classLabel + ": " + xde.getMessage()));
		}
	}
	
	/**
	 * Runs only with the related-item option on and a non-empty CNF_OBJ_IDS vector. The key is
	 * removed first, and its ids are joined with "|" and used as conditions on the tables built by
	 * updateConfigurationValues. Each of those tables is then queried and written in turn.
	 */
	private void exportConfigInfoGivenObjectIDs() throws XDException
	{
		if ( !_options.getExportRelatedItemOption() )
			return;
		Vector cnfObjectIDs = (Vector)_options.getProperties().get(XMLExportHandler.CNF_OBJ_IDS);
		if ( cnfObjectIDs == null || cnfObjectIDs.size() == 0 )
			return;
		_options.getProperties().remove(XMLExportHandler.CNF_OBJ_IDS);
		
		//form a string with object ids
		String concatObjIDs = concatenateObjectIds(cnfObjectIDs);	
		
		Vector vec = updateConfigurationValues(concatObjIDs);
		
		XDClass cls;
		XDForm form;
		String clsLabel;
		SysAdminClass syscls;
		
		boolean status;
		Hashtable ht;
		for ( int i = 0; i < vec.size(); i++ )
		{
			if ( _isCancelled )				
				return;
			
			syscls = (SysAdminClass)vec.elementAt(i);
			clsLabel = syscls._name;
			ht = syscls._ht;				
			
			cls = Profiler.getXDClassByDBName(_connection, clsLabel.toUpperCase());
			if ( cls == null )
				continue;
			form = Profiler.getXDForm(cls, _formOptions);
			status = setQueryCondition(form, ht);	
			if ( status == false )
				continue;
			
			executeQueryAndExport(form, null);		
			writeToLog(cls.getName());
		}
	}
	
	/**
	 * Builds schedule, report, effect, role and user-group entries whose configuration column,
	 * reached directly or through the configuration item pointer, must match the given "|"-joined
	 * object ids.
	 */
	private Vector updateConfigurationValues(String value)
	{
		Vector  vec = new Vector();
		Hashtable ht;
		
		ht = new Hashtable();
		ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID", value);
		SysAdminClass cls = new SysAdminClass("S_SCH_TABLE", ht);
		vec.addElement(cls);
		
		ht = new Hashtable();
		ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID", value);
		cls = new SysAdminClass("S_RPF_TABLE", ht);
		vec.addElement(cls);			

		//effects
		ht = new Hashtable();
		ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE" + _options.getPointerSeparator() + "S_CIC_CNF_ID", value);
		cls = new SysAdminClass("S_EFF_CLASS", ht);
		vec.addElement(cls);
		
		//role execution		
		ht = new Hashtable();
		ht.put("S_CNR_CLASS.S_CNR_CNF_MASTER_ID", value);
		cls = new SysAdminClass("S_CNR_CLASS", ht);
		vec.addElement(cls);
		
		ht = new Hashtable();
		ht.put("S_UGC_CLASS.S_UGC_CNF_ID", value);
		cls = new SysAdminClass("S_UGC_CLASS", ht);
		vec.addElement(cls);	
		
		return vec;
	}
		
	/**
	 * Validates only the keys that contain "<class DB name>.", reporting a missing property and
	 * returning false. Each matching key is then cut after the prefix and applied as a property
	 * path. Example: for class S_CNF_TABLE, "S_CNF_TABLE.S_CNF_NAME" sets the S_CNF_NAME
	 * condition, while keys for other tables are ignored.
	 */
	private boolean setQueryCondition(XDForm form, Hashtable ht)	
	{
		try
		{
			Hashtable h = getValidConditions(form, ht);
			validateSearchProperties(form, h);
			String sz = form.getBaseXDClass().getDBName() + ".";
			String s, value;
			String queryConds = null;
			int index;
			for ( Enumeration en = ht.keys(); en.hasMoreElements(); )
			{
				queryConds = null;
				s = (String)en.nextElement();
				value = (String)ht.get(s);
				index = s.indexOf(sz.toString());
				if (index != -1)
					queryConds = s.substring(sz.length());				
				
				if ( queryConds == null )
					continue;
				
				//if the key names OBJ_ID, its value is the object id condition and no further conditions are set
				if ( queryConds.equals("OBJ_ID") )
				{
					form.setObjectIDProperty(value);
					return true;
				}								

				if (value.equals(XMLExportHandler.ORG_OBJ_IDS))
				{
					//get organizations from _options
					Vector vec =(Vector) _options.getProperties().get(XMLExportHandler.ORG_OBJ_IDS);
					// No collected organization ids means no matching rows, so the caller skips
					// this class.
					if ( vec.size() == 0 )
						return false;
					//concat with orgs and export as a single query
					value = concatenateObjectIds(vec);					
				}
				
				setQueryConditionForProperty(form, queryConds, value);
				
			}
			return true;
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		return false;
	}
	
	/**
	 * Joins the ids with "|" and no trailing bar. Example: a, b, c gives "a|b|c". Both callers
	 * check for an empty vector first.
	 */
	private String concatenateObjectIds(Vector objectIds)
	{
		//form a string with object ids
		String value = new String();
		String objId;
		
		for ( int i = 0; i < objectIds.size(); i++ )
		{
			objId = (String)objectIds.elementAt(i);
			if ( i < objectIds.size() - 1 )
				value = value + objId + "|";
			else
				value = value + objId;
		}		
		return value;
	}
	
	
	/**
	 * Returns only the entries whose key contains "<class DB name>.", so validation covers just
	 * the conditions meant for this form.
	 */
	private Properties getValidConditions(XDForm form, Hashtable props) throws XDException 
	{
		Properties p = new Properties();
		String s;
		String findStr = form.getBaseXDClass().getDBName() + ".";
		int index;
		for ( Enumeration en = props.keys(); en.hasMoreElements(); )
		{
			s = (String)en.nextElement();
			index = s.indexOf(findStr); 
					if (index == -1)
						continue;
			
			p.put(s, props.get(s));
		}
		return p;
	}
	
	/**
	 * Removes the table prefix up to the first "." of each key. Paths containing the pointer
	 * separator are checked link by link, and plain names must exist on the form. A missing
	 * property throws PropertyNotFoundException.
	 */
	private void validateSearchProperties(XDForm form, Hashtable ht) throws XDException
	{
		if ( ht == null || ht.isEmpty())
		{
			return;
		}
			
		Enumeration enumeration = ht.keys();
		int position, index;
		String propName;
		while (enumeration.hasMoreElements())
		{
			propName = (String) enumeration.nextElement();
			
			//scan name by removing entity name
			position = propName.indexOf(".");
			if ( position != -1 )
				propName = propName.substring(position + 1, propName.length());
			
			//if property name contains pointer separator
			index = propName.indexOf(_options.getPointerSeparator());
			if (index != -1)
			{
				checkForPointerProperty(form, propName, _options.getPointerSeparator());
			}
			else
			{
				validateProperty(form, propName);
			}
		}
	}
	
	/**
	 * Follows a pointer path token by token. The first token must be a form property. Each later
	 * token is looked up as a pointed primary key, or as a property on a form of the "@" class
	 * recorded from the previous token when the pointer's target class differs or the key is
	 * missing. A property missing at level 0 or 1 throws. A property missing at level 2 or deeper
	 * ends the check without an error, and a pointer to the root class also ends it.
	 */
	private void checkForPointerProperty(XDForm form, String ptrName, String pointerSeparator) throws XDException 
	{	
		String propName;
		String propDBName;
		StringTokenizer token;
		token = new StringTokenizer (ptrName, pointerSeparator);
		int count = 0;
		int level = 0;
		int classindex = -1;
		XDFormProperty prop = null;
		String pointedClass = null;
		while (token.hasMoreElements()) 
		{
			propName 	  = (String) token.nextElement();
			propDBName	  = propName.toUpperCase();
			classindex 	  = propName.indexOf("@");
			if (classindex != -1)
			{
				if (pointedClass == null)
					pointedClass = propName.substring(classindex + 1).toUpperCase();
				// The part before "@" is the column; the part after it is the class used to
				// resolve the next token.
				propDBName = propName.substring(0, classindex);
			}
			if (count == 0)
			{
				prop = form.getXDFormPropertyByDBName(propDBName, true);
			}
			else
			{
			  // Example: "S_SCH_CIC_ID@S_CIC_TABLE", then "S_CIC_CNF_ID@S_CNF_TABLE", then
			  // "S_CNF_NAME". The second token is a key behind S_SCH_CIC_ID or, failing that, a
			  // property of S_CIC_TABLE. The third is then resolved against S_CNF_TABLE.
			  if (pointedClass != null && !prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(pointedClass))
			  	prop = getPointedProperty(pointedClass, propDBName);
			  else
			  {
			    prop = (XDFormProperty) prop.getPointedPrimaryKeyByDBName(propDBName);
			    if (prop == null && pointedClass != null)
			      prop = getPointedProperty(pointedClass, propDBName);
			  }
				if (classindex != -1 && pointedClass != null)
					pointedClass = propName.substring(classindex + 1).toUpperCase();
			}
			if ( level > 1 && prop == null )
			{
				break;
			}
			if (prop == null)
			{
				String [] args = {propDBName, form.getType().toString()};
				String msg = "Property '{0}' was not found in the Detail '{1}' Form";
				XDException ex = new XDImportExportException.PropertyNotFoundException(propDBName, form.getType().toString());
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;
			}
			if ( prop != null && prop.isPointer())
			{
				if (prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(_connection.getRootXDClass().getDBName()))
				{
					break;
				}
			}
			count++;
			level++;			
		}
		return;
	}	
	
	/**
	 * Builds a fresh form of the class to look a property up on. It does not change the form being
	 * validated.
	 */
	private XDFormProperty getPointedProperty(String classDBName, String propDBName) throws XDException
	{
	  XDClass cls = Profiler.getXDClassByDBName(_connection, classDBName);
	  XDForm form = Profiler.getXDForm(cls, _formOptions);
	  return form.getXDFormPropertyByDBName(propDBName, true);
	}
	
	/**
	 * Looks the name up upper-cased. A missing property throws PropertyNotFoundException with a
	 * formatted message naming the form type.
	 */
	private void validateProperty(XDForm form, String propName)
														throws XDException 
	{
		XDFormProperty prop = form.getXDFormPropertyByDBName(propName.toUpperCase(), true);
		if ( prop == null )
		{
			String [] args = { propName, form.getType().toString() };
			String msg = "Property '{0}' was not found in the Detail '{1}' Form";
			XDException ex = new XDImportExportException.PropertyNotFoundException(propName, form.getType().toString());
			ex.setLocalizedErrorWithFormat(msg, args);
			throw ex;
		}
	}
	
	private void setQueryConditionForProperty(XDForm baseForm, 
										  String propStr, String value)
				{
					try 
					{
			//			construct the property db name vector
						Vector propDBNameVec = new Vector();
						StringTokenizer token = new StringTokenizer (propStr,_options.getPointerSeparator(), false);
						int count = token.countTokens();
						for(int j=0;j<count;j++){
							String str = (String)token.nextElement();
							if(str.indexOf("@")!=-1){
								str = str.substring(0,str.indexOf("@"));
							}
							propDBNameVec.addElement(str);
						}
						
						if ( propDBNameVec.size() == 0 )
							return;
			
						//	get the property
						boolean isPropFound = true;
						String propDBName = (String)propDBNameVec.elementAt(0);
						XDFormProperty prop = baseForm.getXDFormPropertyByDBName(propDBName, true);
						if ( prop != null )
						{
							// try fetching the property if the property information is from another
							// entity
							if (propDBNameVec.size() > 1 && prop.isPointer())
							{
							  // try fetching the property if the property information is available in 
							  // base form's another entity information
							  // will work only if the other entity information is also a pointer column
							  for (int i = 1; i < propDBNameVec.size(); i++)
							  {
							    propDBName = (String) propDBNameVec.elementAt(i);
							    prop = (XDFormProperty) prop.getPointedPrimaryKeyByDBName(propDBName);
							    if (prop == null)
							    {
							      isPropFound = false;
							      break;
							    }
							  }
							  if (isPropFound)
							    prop.setStringValue(value);
							  else
							  {
				          performCascadeSearch(baseForm, propDBNameVec, value);
							  }
							}
							else
								prop.setStringValue(value);
						}
					} 
					catch (XDException e) 
					{
						writeToError(e);
					}
				}
				
				/**
				 * Follows child relation paths from the base class, matching each token except the
				 * last to a path end property. It stops at the first token that does not match and
				 * keeps the deepest path found. On that path it reuses the existing related DETAIL
				 * form or inserts one at position 0, and sets the value on the last token's
				 * property. Example: tokens A, B, C with A and B matching give a form on path A-B,
				 * and C is set on it.
				 */
				void performCascadeSearch(XDForm baseForm, Vector propDBNameVec, String value)
				{
				  try
				  {
						if ( propDBNameVec.size() == 0 )
							return;
				    XDRelationPath initPath = baseForm.getBaseXDClass().getInitialXDRelationPath();
				    XDRelationPath path;
				 	  	 		
				    int len = propDBNameVec.size();
				    String propDBName;
				    for (int i = 0; i < len - 1; i++)
				    {
				      propDBName = (String) propDBNameVec.elementAt(i);
				      path = getMatchingRelationPathForProperty(initPath, propDBName);
				      if (path == null)
				        break;
				    	initPath = path;
				    }
				    propDBName = (String) propDBNameVec.elementAt(propDBNameVec.size() - 1); 		
				    
				    //get the relation form for the path
				    //create a detail form
				    XDForm relForm = null;
				    if (baseForm.getHelperXDForm().getRelatedXDForm("DETAIL", initPath) != null)
				    	relForm = baseForm.getHelperXDForm().getRelatedXDForm("DETAIL", initPath);
				    else
				    	relForm = baseForm.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", initPath.getTerminalXDRelationNode().getXDClass(), initPath);
				    XDFormProperty prop = relForm.getXDFormPropertyByDBName(propDBName, true);
				    if (prop != null)
				      prop.setStringValue(value);
				  }
				  catch(XDException e)
				  {
				    writeToError(e);
				  }
				}
				
				/**
				 * Returns the first child path whose end property has the given DB name, compared
				 * case-insensitively, or null when none has it.
				 */
				private XDRelationPath getMatchingRelationPathForProperty(XDRelationPath path, String propDBName) throws XDException
				{
				  XDRelationPath paths[] = path.getXDRelationPaths();
				  XDRelationPath p;
				  int len = paths.length;
				  for (int i = 0; i < len; i++)
				  {
				    p = paths[i];
				    if (p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase(propDBName))
				      return p;
				  }
				  return null;
				}
	
	/**
	 * Runs the form's query and collects the distinct non-null values of the column, or row object
	 * ids when the column is "OBJ_ID", across all pages. The values are joined with "|" in
	 * first-seen order. Example: rows a, b, a, null give "a|b". Returns null on no values, on a
	 * cancel, or on an error. The form's item set is left queried, and callers run the query again
	 * to write the rows.
	 */
	private String getObjectIDString(XDForm form, String columnName)
	{
		try
		{
			XDFormProperty prop = null;
			if (!columnName.equalsIgnoreCase("OBJ_ID"))
				prop = form.getXDFormPropertyByDBName(columnName.toUpperCase(), true);
			XDItemSet itemset = form.getXDItemSet();
			itemset.setQueryTimeout(0);
			
			exportSubordinates(form);
			int rows = Profiler.executeQuery(itemset);
			if ( _isCancelled )
				return null;

			Vector oidVec = new Vector();
			String value = null;
			for ( ; rows > 0; rows = itemset.getNextPage() )
			{
				if ( _isCancelled )
					return null;
	
				XDItem item;
				for ( int i = 0; i < rows; i++ )
				{
					item = itemset.getXDItem(i);
					if ( prop != null )
						value = item.getCanonicalStringValue(prop);
					else
						value = item.getObjectID();
					if ( value == null || oidVec.contains(value) )
						continue;
					oidVec.addElement(value);
				}
			}
			if ( oidVec.size() == 0 )
				return null;
			String szOID = new String();
			String oid;
			int len = oidVec.size();			
			for ( int i = 0; i < len; i++ )
			{
				oid = (String)oidVec.elementAt(i);
				if ( i < len - 1 )
					szOID = szOID + oid + "|";
				else
					szOID = szOID + oid;
			}			
			return szOID;
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
		return null;
	}	


	/**
	 * Errors are reported, not thrown, so an export goes on even when the DTD tags could not be
	 * loaded.
	 */
	private void populateProperties()
	{
		try
		{
			XMLDTDTags.populateDTDTags(_options.getProperties());
		}
		catch(XDException xde)
		{
			writeToError(xde);
		}
	}
	
	
	/**
	 * With the recurse option on, each label found is expanded through StringUtils.getAllClasses,
	 * and StringUtils.getQueryString builds the string from the result. Unknown labels are dropped
	 * from the list at this point, although checkIfClassExists has already thrown for them. With
	 * the option off, the labels themselves are quoted by getQueryString.
	 */
	private String getQueryStringGivenLabels(String[] classLabels) throws XDException
	{
		checkIfClassExists(classLabels, false);
		String clsQueryString = null;
		if ( _options.getRecurseChildrenOption() )
		{
			Vector classes = new Vector();
			String classLabel;
			XDClass cls;
			for ( int i = 0; i < classLabels.length; i++ )
			{
				classLabel = classLabels[i];
				if ( classLabel != null )
				{
					cls = Profiler.getXDClassByName(_connection, classLabel.toUpperCase());
					if ( cls != null )
					classes.addElement(cls);
				}
			}
			XDClass[] classArr = new XDClass[classes.size()];
			classes.copyInto(classArr);
			Vector xdClasses = StringUtils.getAllClasses(classArr);
			clsQueryString = StringUtils.getQueryString(xdClasses, true, true);				
		}
		else
		{
			clsQueryString = getQueryString(classLabels, true);				
		}		
		return clsQueryString;
	}

	/**
	 * The same as getQueryStringGivenLabels, but the classes are resolved by DB name.
	 */
	private String getQueryStringGivenDBNames(String[] classDBNames) throws XDException
	{
		checkIfClassExists(classDBNames, true);
		
		String clsQueryString = null;
		if ( _options.getRecurseChildrenOption() )
		{
			Vector classes = new Vector();
			String classDBName;
			XDClass cls;
			for ( int i = 0; i < classDBNames.length; i++ )
			{
				classDBName = classDBNames[i];
				if ( classDBName != null )
				{
					cls = Profiler.getXDClassByDBName(_connection, classDBName.toUpperCase());
					if ( cls != null )
					classes.addElement(cls);
				}
			}
			XDClass[] classArr = new XDClass[classes.size()];
			classes.copyInto(classArr);
			Vector xdClasses = StringUtils.getAllClasses(classArr);
			clsQueryString = StringUtils.getQueryString(xdClasses, true, true);				
		}
		else
		{
			clsQueryString = getQueryString(classDBNames, true);				
		}		
		return clsQueryString;
	}


	/**
	 * Every name must be non-null and must resolve, after upper-casing, to a class. Otherwise the
	 * matching exception is thrown at the first bad entry, and the later entries are not checked.
	 */
	private void checkIfClassExists(String[] names, boolean isDBName) throws XDException
	{
		XDClass cls;
		for ( int i = 0; i < names.length; i++ )
		{
			String name = names[i];
			if (isDBName)
			{
				if ( name == null )
					throw new XDExportException.ClassDBNameNotSpecifiedException();
			}
			else
			{
				if ( name == null )
					throw new XDExportException.ClassLabelNotSpecifiedException();				
			}
			cls = null;
			if (isDBName)
				cls = Profiler.getXDClassByDBName(_connection, name.toUpperCase());				
			else
				cls = Profiler.getXDClassByName(_connection, name.toUpperCase());
			if ( cls == null )
			{
				String [] args = { name };
				String msg = "Error retrieving Class Information for '{0}'.";
				XDException ex = new XDImportExportException.ClassNotFoundException (name);			
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;
				
			}
		}		
	}

	
	
	/**
	 * Each non-null name is encoded when asked, wrapped in double quotes and followed by "|", and
	 * the final bar is removed. Example: Person, null, Car gives "Person"|"Car" with the quotes
	 * kept. If no name is kept, null is returned instead of a string.
	 */
	public String getQueryString(String names[], boolean encodeString) throws XDException
	{
		String szQueryString = "";
		
		String name;
		for ( int i = 0, len = names.length; i < len; i++ )
		{
			name = names[i];
			if ( name != null )
			{
				if ( encodeString )
					name = StringUtils.encodeStringForSpecialChars(name);
				szQueryString = szQueryString + "\"" + name + "\"" + "|";
			}
		}
		
		if ( szQueryString.length() > 1 )
		{
			if ( szQueryString.charAt(szQueryString.length() -1) == '|' )
				szQueryString = szQueryString.substring(0, szQueryString.length() -1);
			return szQueryString;
		}
		else
		{
			return null;
		}
	}	
	
	
	/**
	 * Opens a UTF-8 writer on the given file; an IOException is reported and rethrown.
	 */
	void createFileStream(String filePath) throws IOException
	{
		try
		{
			// FileOutputStream truncates an existing file, so a failed or cancelled export has
			// already cleared the earlier contents.
			_pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8")); 
		}
		catch(IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw e;
		}
	}
	
	/**
	 * Written only when debug logging is enabled and a tracer was supplied. Nothing is written
	 * after a cancel.
	 */
	private void writeToDebugLog(String szValue)
	{
		if ( _isCancelled )
			return;
		if ( _options.getEnableDebugLogFlag() && _debugTracer != null )
			_debugTracer.log(szValue);
	}

	/**
	 * Progress goes to the observer as a success message, or to standard output when no observer
	 * is set. It is suppressed after a cancel.
	 */
	private void writeToLog(String value)
	{
		if ( _isCancelled )
			return;		
		if ( _observer != null )
		{
			_observer.handleSuccess("Exported " + value);
		}
		else
		{
			System.out.println("Exported " + value);
		}
	}
	
	/**
	 * Unlike the log methods, errors are still reported after a cancel. They go to the observer,
	 * or are printed as a stack trace when no observer is set.
	 */
	private void writeToError(XDException error)
	{
		if ( _observer != null )
		{
			_observer.handleError(error);
		}
		else
		{
			error.printStackTrace();
		}
	}
	
	/**
	 * Marks every composite property of the form so the next query returns all of its subordinate
	 * values. It runs before each query in this class.
	 */
	private void exportSubordinates(XDForm form) throws XDException
	{
		XDFormProperty[] props = form.getXDFormProperties();
		for ( int i = 0; i < props.length; i++ )
		{
			if ( props[i].isComposite() )
			{
				props[i].setRetrieveAllSubordinates(true); 		
			}
		}
	}
	
	//##common attributes
	private PrintWriter                 _pw      = null;
	private String                      _inputFileName = null;
	private String                      _outputFileName = null;
	private byte[]						_bArr	 = null;	
	/**
	 * Replaced by each export that opens a file. cancel forwards to whichever handler is current.
	 */
	private XMLExportHandler			_xmlExport = null;
	/**
	 * Set by initialize, and replaced by the two item-based exportData overloads with the
	 * connection of the items they are given.
	 */
	private XDBaseConnection			_connection = null;
	/**
	 * Set by cancel. It is cleared by initialize and at the end of the two item-based exportData
	 * overloads; the other exports leave it set.
	 */
	private boolean						_isCancelled = false;
	private XDDebugTracer               _debugTracer = null;
	private XDObserver	                _observer = null;
	private XDExportOptions				_options = null;
	/**
	 * Built once per connection with hidden properties exposed and related pointers generated, and
	 * used for every form this class creates.
	 */
	private XDFormOptions                       _formOptions = null;
}
