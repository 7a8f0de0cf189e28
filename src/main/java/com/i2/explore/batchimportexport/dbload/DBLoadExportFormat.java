package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.axml.SysAdminClass;
import com.i2.explore.batchimportexport.framework.XDCacheENC;
import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportFormat;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Export format that writes classes, model data, metadata, item data and SysAdmin data through a
 * DBLoadExportHandler. Export calls share instance state: the connection, the writer, the handler,
 * the cancel flag and the cache-invalidation flags. One instance therefore runs one export at a
 * time.
 */
public class DBLoadExportFormat implements XDExportFormat
{
	public DBLoadExportFormat()
	{
	}

	public void initialize(XDConnection conn, XDObserver observer, XDDebugTracer debugTracer, XDExportOptions options) throws XDException
	{
		_connection = conn;
		_observer = observer;
		_debugTracer = debugTracer;
		_options = options;
		_isCancelled = false;	// a cancel of an earlier export does not reach this one

		if (_connection != null)
		{
			_formOptions = _connection.getXDFormOptions();
			// Hidden properties and automatically generated related pointers are exposed so that
			// exported records are complete. The exportData overloads set the same options when
			// initialize had no connection.
			_formOptions.setExposeHiddenProperties(true);

			_formOptions.setAutoGenerateRelatedPointer(true);
   		}
   	}

   	/**
   	 * Exports information about the classes.
   	 */
	public void exportClassInfoByLabel(String szFileName, String[] names) throws XDException
	{
		// Validation throws on the first unknown class, before any file is opened.
		checkIfClassExists(names, false); //For Class Labels

		String clsQueryString = getQueryStringGivenLabels(names);
		exportClassInfo(szFileName, clsQueryString);
	}

	/**
	 * Exports information about the classes.
	 */
	public void exportClassInfoByDBName(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, true); //For Class DB Names

		String clsQueryString = getQueryStringGivenDBNames(names);
		exportClassInfo(szFileName, clsQueryString);
	}

   	/**
   	 * Exports information about the classes for the pending operation.
   	 */
	public void exportClassInfoByLabelForPendingOp(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, false); //For Class Labels

		String clsQueryString = getQueryStringGivenLabels(names);
		exportClassInfoForPendingOp(szFileName, clsQueryString);
	}

	/**
   	 * Exports information about the classes for the pending operation.
   	 */
	public void exportClassInfoByDBNameForPendingOp(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, true); //For Class DB Names

		String clsQueryString = getQueryStringGivenDBNames(names);
		exportClassInfoForPendingOp(szFileName, clsQueryString);
	}

	/**
   	 * Exports data model information for the classes.
   	 */
	public void exportModelDataByLabel(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, false); //For Class Labels

		String clsQueryString = getQueryStringGivenLabels(names);
		exportModelData(szFileName, clsQueryString);
	}

	/**
   	 * Exports data model information for the classes.
   	 */
	public void exportModelDataByDBName(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, true); //For Class DB Names

		String clsQueryString = getQueryStringGivenDBNames(names);
		exportModelData(szFileName, clsQueryString);
	}

   	/**
   	 * Exports meta-data information for the classes.
   	 */
   	public void exportMetaData(String szFileName) throws XDException
	{
		exportMetaData(szFileName, (String) null);
	}

   	/**
   	 * Exports meta-data information for the classes.
   	 */
   	public void exportMetaDataByLabel(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, false); //For Class Labels

		String clsQueryString = getQueryStringGivenLabels(names);
		exportMetaData(szFileName, clsQueryString);
	}

	/**
   	 * Exports meta-data information for the classes.
   	 */
	public void exportMetaDataByDBName(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, true); //For Class DB Names

		String clsQueryString = getQueryStringGivenDBNames(names);
		exportMetaData(szFileName, clsQueryString);
	}

   	/**
   	 * Exports data information for the classes.
   	 */
	public void exportDataByLabel(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, false); //For Class Labels

		exportData(szFileName, names, false);
	}

   	/**
   	 * Exports data information for the classes by db name.
   	 */
	public void exportDataByDBName(String szFileName, String[] names) throws XDException
	{
		checkIfClassExists(names, true); //For Class DB Names

		exportData(szFileName, names, true);
	}

   	/**
   	 * Exports SysAdmin data (Class, Config, Organizer, Schema, Expression, etc.) for the specific classes.
   	 */
	public void exportSysAdminDataByLabel(String szFileName, String[] names, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		// Without a connection nothing is exported and no file is created.
		if (_connection == null)
			return;

		checkIfClassExists(names, false); //For Class Labels

		String clsQueryString = getQueryStringGivenLabels(names);
		exportSysAdminData(szFileName, clsQueryString, filter);
	}

	/**
   	 * Exports SysAdmin data (Class, Config, Organizer, Schema, Expression, etc.) for the specific classes.
   	 */
	public void exportSysAdminDataByDBName(String szFileName, String[] names, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		if (_connection == null)
			return;

		checkIfClassExists(names, true); //For Class DB Names

		String clsQueryString = getQueryStringGivenDBNames(names);
		exportSysAdminData(szFileName, clsQueryString, filter);
	}

	/**
   	 * Exports data given an array of XDItemSet.
   	 */
	public void exportData(String szFileName, XDItemSet[] itemsets) throws XDException
	{
		boolean isExists = true;
		try
		{
			// A handler passed in through the EXPORT_HANDLER property means the caller owns the
			// output stream. isExists then stays true, so the finally block does not close that
			// stream. Only when no handler is supplied does this call open the file and build its
			// own handler.
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}

			if (itemsets.length == 0)
				return;

			// The connection is taken from the first itemset. All itemsets passed in one call
			// should therefore come from the same connection.
			_connection = itemsets[0].getConnection();
			if (_formOptions == null)
			{
				_formOptions = _connection.getXDFormOptions();
				_formOptions.setExposeHiddenProperties(true);
				_formOptions.setAutoGenerateRelatedPointer(true);
			}

			writeLocaleInfo();
			for (int i = 0; i < itemsets.length; i++)
			{
				XDItemSet itemset = itemsets[i];

				XDForm form = itemset.getXDForm();
				XDClass cls = form.getBaseXDClass();

				boolean limitedExport = false;
				// When EXPORT_OF_SELECTED_ROWS_IN_ITEMSET is the string "true", only the rows the
				// itemset holds now are exported. No paging or re-fetch is done in that case.
				String flag = (String)_options.getProperties().get("EXPORT_OF_SELECTED_ROWS_IN_ITEMSET");
				if (flag != null && flag.equals("true"))
					limitedExport = true;

				if (limitedExport)
				{
					_dblExportHandler.export(itemset);
				}
				else
				{
					int orgIdx = itemset.getRelativeStartingItemIndex();
					// Rewinds to the first page when the itemset is positioned mid-way or holds a
					// full batch, so every item is visited. The original position in orgIdx is
					// restored after the export.
					if (orgIdx != 0 || itemset.getNumberOfRows() >= itemset.getBatchSize())
						itemset.getPageStartingAtItem(0);

					// A DETAIL form on a bottom class already carries all properties, so its
					// itemset is exported as it is.
					if (cls.isBottomClass() && form.getLabel().equals("DETAIL")) //The itemset was constructed from a XDClass query.
					{
						_dblExportHandler.export(itemset);
					}
					else if (cls.isBottomClass())
					{
						//Create a new XDForm from the class
						XDForm newForm = Profiler.getXDForm(cls, _formOptions);
						XDItemSet newItemSet = newForm.getXDItemSet();

						//Get all the subsequent items and populate them into the form.
						Enumeration enumeration = itemset.allSubsequentItems();
						while (enumeration.hasMoreElements())
						{
							XDItem item = (XDItem)enumeration.nextElement();

							int row = newItemSet.insertRowAtEnd();
							XDItem newItem = newItemSet.getXDItem(row);
							newItem.setXDObject(item);

							// Flushes every 100 rows to bound memory. performFetchValues exports
							// the rows and then empties the set, so the count starts again from
							// zero.
							if (newItemSet.getNumberOfRows() == 100)
								performFetchValues(newItemSet, _dblExportHandler);
						}

						// Exports the last partial batch, for example rows 201 to 250 of 250. When
						// the item count is an exact multiple of 100, the set is already empty at
						// this point.
						performFetchValues(newItemSet, _dblExportHandler);
					}
					else
					{
						//Get each item and fetch it.
						int rows = itemset.getNumberOfRows();
						// For forms of non-bottom classes each item can belong to a different
						// bottom class. So each item gets its own form, is fetched, and is
						// exported one at a time. Profiler.nextPage returns the row count of the
						// next page, and 0 ends the loop.
						while (rows > 0)
						{
							for (int j = 0; j < rows; j++)
							{
								XDItem item = itemset.getXDItem(j);

								XDClass bottomCls = item.getBottomXDClass();

								//Create the form from the bottom class
								form = Profiler.getXDForm(bottomCls, _formOptions);
								XDItemSet newItemSet = form.getXDItemSet();

								int row = newItemSet.insertRowAtEnd();
								XDItem newItem = newItemSet.getXDItem(row);
								newItem.setXDObject(item);
								newItem.fetchValues();

								_dblExportHandler.export(newItem);
								// Removes the row so the scratch item set does not keep the
								// exported row.
								newItemSet.removeRow(row);
							}

							//Do retrieve next batch
							rows = Profiler.nextPage(itemset);
						}
					}

					// Puts the caller's itemset back on the page it was showing before the export.
					itemset.getPageStartingAtItem(orgIdx);
					writeToLog(itemset.getXDForm().getBaseXDClass().getLabel());
				}
			}
		}
		catch (IOException e)
		{
			// The I/O error is reported to the observer and then rethrown as an XDException.
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			// Closes the writer only when this call opened it. A writer owned by a shared handler
			// stays open for the caller's later exports.
			if (!isExists)
				closeFileStream();

			// Reset so the next export call can write a class-cache invalidation record again.
			_isInvalidateCacheWritten = false;
		}
	}

	/**
   	 * Exports data
   	 */
	public void exportData(String szFileName, XDItem[] items) throws XDException
	{
		boolean isExists = true;
		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}

			if (items.length == 0)
				return;

			_connection = items[0].getConnection();
			if (_formOptions == null)
			{
				_formOptions = _connection.getXDFormOptions();
				_formOptions.setExposeHiddenProperties(true);
				_formOptions.setAutoGenerateRelatedPointer(true);
			}

			writeLocaleInfo();
			for (int i = 0; i < items.length; i++)
			{
				XDItem item = items[i];

				XDForm form = item.getXDForm();
				XDClass cls = form.getBaseXDClass();

				// A DETAIL item of a bottom class is exported directly. Any other item is re-read
				// through a form built from its bottom class so that every property is present.
				if (cls.isBottomClass() && form.getLabel().equals("DETAIL")) //The item was constructed from a XDClass query.
				{
					_dblExportHandler.export(item);
				}
				else
				{
					XDClass bottomCls = item.getBottomXDClass();

					//Create the form from the bottom class
					form = Profiler.getXDForm(bottomCls, _formOptions);
					XDItemSet itemSet = form.getXDItemSet();

					int row = itemSet.insertRowAtEnd();
					XDItem newItem = itemSet.getXDItem(row);
					newItem.setXDObject(item);
					newItem.fetchValues();

					_dblExportHandler.export(newItem);
					itemSet.removeRow(row);
				}
			}
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

   	/**
   	 * Cancel export operation.
   	 */
	public void cancel() throws XDException
	{
		// Only sets a flag and tells the handler. The export loops check the flag between steps,
		// so a query already running is not interrupted by this method. After cancelling,
		// writeToLog and writeDebugToLog stay silent.
		_isCancelled = true;

		if (_dblExportHandler != null)
			_dblExportHandler.cancel();
	}

	/**
	 * Fetches values for all rows in one call, exports each row, then clears the set so the caller
	 * can refill it. The caller's batch limit depends on the count returning to 0.
	 */
	private void performFetchValues(XDItemSet itemset, DBLoadExportHandler handler) throws XDException
	{
		itemset.fetchValues();

		for (int k = 0; k < itemset.getNumberOfRows(); k++)
		{
			XDItem newItem = itemset.getXDItem(k);

			handler.export(newItem);
		}

		itemset.removeAllRows();
	}

   	/**
   	 * Exports information about the classes.
   	 * @param clsQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportClassInfo(String szFileName, String clsQueryString) throws XDException
	{
		boolean isExists = true;

		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}
			if (_isCancelled)
				return;

			writeLocaleInfo();
			exportClassInfo(clsQueryString);
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

	/**
   	 * Exports data model information about the classes, as selected by the export options.
   	 * @param clsQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportModelData(String szFileName, String clsQueryString) throws XDException
	{
		boolean isExists = true;

		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}
			if (_isCancelled)
				return;

			writeLocaleInfo();
			if (_options.getExportClassOption())
			{
				exportClassInfo(clsQueryString);
			}

			if (_options.getExportMetaDataOption())
			{
				expMetaData(clsQueryString);
			}

			if (_options.getExportNormalPropertiesOption())
			{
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

			if (_options.getExportPointerPropertiesOption())
			{
				exportPcp(clsQueryString);
				writeToLog("Pointer Class Properties");

				exportPvc(clsQueryString);
				writeToLog("Pointer Valid Classes");
			}

			if (_options.getExportNotesOption())
			{
				exportNotes(clsQueryString);
				writeToLog("Notes");
			}

			if (_options.getExportAttachmentsOption())
			{
				exportAttachments(clsQueryString);
				writeToLog("Attachments");
			}

			if (_options.getExportCFOption())
			{
				exportCf(clsQueryString);
				writeToLog("Custom Functions");
			}

			if (_options.getExportPermissionOption())
			{
				exportUCP(clsQueryString);
				writeToLog("User to Object Edit Permission");

				exportGCP(clsQueryString);
				writeToLog("Usr Grp/Object Edit Permission");
			}

			if (_options.getExportClassForPendingOpOption())
			{
				exportClassInfoForPendingOp(clsQueryString);
			}
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

	/**
   	 * Exports meta-data information.
   	 */
	private void exportMetaData(String szFileName, String clsQueryString) throws XDException
	{
		boolean isExists = true;

		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}
			if (_isCancelled)
				return;

			writeLocaleInfo();
			expMetaData(clsQueryString);
			_dblExportHandler.writeInvalidateCache(XDCacheENC.SERVER);
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

	/**
	 * Exports data for each named class. A name that does not resolve is reported and skipped.
	 * Folder classes hold no data of their own and are only descended when the recurse option is
	 * set.
	 */
	private void exportData(String szFileName, String[] names, boolean isDBName) throws XDException
	{
		boolean isExists = true;

		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}

			writeLocaleInfo();
			for ( int i = 0; i < names.length; i++ )
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				String name = names[i];

				if (isDBName)
				{
					if (name == null) throw new XDExportException.ClassDBNameNotSpecifiedException();
				}
				else if (name == null) throw new XDExportException.ClassLabelNotSpecifiedException();

				XDClass cls = null;
				if (isDBName)
				{
					cls = Profiler.getXDClassByDBName(_connection, name.toUpperCase());
				}
				else
				{
					cls = Profiler.getXDClassByName(_connection, name.toUpperCase());
				}

				if (cls == null)
				{
					XDException xde = new XDException("Can't create XdClass for : " + name);
					writeToError(xde);
				}
				else
				{
					if (cls.getType() == XDClassTypeENC.FOLDER)
					{
						if (_options.getRecurseChildrenOption())
						{
							XDClass[] children = cls.getChildren();
							exportChildren(null, children);
						}
					}
					else
					{
						if ( cls.isBottomClass() )
						{
							XDForm form = Profiler.getXDForm(cls, _formOptions);

							if (form == null)
								continue;

							boolean success = executeQueryAndExport(form);

							// executeQueryAndExport returns false for a failed query (already
							// reported) and also for zero rows. The later names are still exported.
							if (!success)
								continue;

							writeToLog(cls.getName());
						}

						if ( cls.getChildCount() > 0 )
						{
							if (_options.getRecurseChildrenOption())
							{
								XDForm baseForm = Profiler.getXDForm(cls, _formOptions);
								// SEARCH_PROPS are applied to a form of the parent class. Their
								// values are then copied into each child form by exportChildren.
								boolean status = setQueryCondition(baseForm, (Hashtable)_options.getProperties().get("SEARCH_PROPS"));
								if (status)
								{
									XDClass[] children = cls.getChildren();
									exportChildren(baseForm, children);
								}
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

	/**
	 * Throws ClassNotFoundException for the first name that does not resolve. Names are
	 * upper-cased before the lookup.
	 */
	private void checkIfClassExists(String[] names, boolean isDBName) throws XDException
	{
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];

			if (isDBName)
			{
				if (name == null) throw new XDExportException.ClassDBNameNotSpecifiedException();
			}
			else if (name == null) throw new XDExportException.ClassLabelNotSpecifiedException();

			XDClass cls = null;

			//Check whether it is class db or class label.
			if (isDBName)
			{
				cls = Profiler.getXDClassByDBName(_connection, name.toUpperCase());
			}
			else
			{
				cls = Profiler.getXDClassByName(_connection, name.toUpperCase());
			}

			if (cls == null)
			{
				String msg = "Error retrieving Class Information for '{0}'.";
				String[] args = { name };

				XDException ex = new XDImportExportException.ClassNotFoundException(name);
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;
			}
		}
	}

	/**
	 * Metadata is exported only when normal properties are selected. Sequences and logical data
	 * types are filtered by class, while UOM, formulae and UCF rows are exported in full.
	 */
	private void expMetaData(String szQueryString)
	{
		if (_options.getExportNormalPropertiesOption())
		{
			exportUOM();
			writeToLog("UOM");

			exportFormulae();
			writeToLog("Formulae");

			exportUCF();
			writeToLog("UCF");

			exportSeq(szQueryString);
			writeToLog("Auto Sequences");

			exportLDD(szQueryString);
			writeToLog("Logical Data Type Definitions");
		}
	}

	public void exportSysAdminData(String szFileName, String clsQueryString, XDExportSysAdminFilterENC[] filter) throws XDException
	{
		boolean isExists = true;

		try
		{
			// A null filter exports nothing and creates no file.
			if (filter == null)
				return;

			// Builds the list of SysAdmin classes with their query conditions and stores it in the
			// options under SYS_ADMIN_CLASSES. The loop below reads the list back from there.
			updateSysAdminFilterValues(filter, clsQueryString);

			// Starts an empty organizer ID list, which the ORG_OBJ_IDS placeholder in
			// setQueryCondition reads. Both this list and SYS_ADMIN_CLASSES are removed after the
			// loop so they do not carry into later calls.
			_options.getProperties().put(DBLoadExportHandler.ORG_OBJ_IDS, new Vector());

			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}

			writeLocaleInfo();
			boolean doInvalidateCache = false;

			Vector vec = (Vector)_options.getProperties().get("SYS_ADMIN_CLASSES");

			for (int i = 0; i < vec.size(); i++)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				SysAdminClass syscls = (SysAdminClass)vec.elementAt(i);
				String clsName = syscls._name;
				Hashtable ht = syscls._ht;

				XDClass cls = Profiler.getXDClassByDBName(_connection, clsName.toUpperCase());
				if (cls != null)
				{
					XDForm form = Profiler.getXDForm(cls, _formOptions);
					boolean status = setQueryCondition(form, ht);
					if (status)
					{
						// Configuration, organizer and expression rows affect data cached on the
						// server. Finding any of these rows makes the export end with a server
						// cache invalidation record.
						if (
							(form.getBaseXDClass().getDBName().equalsIgnoreCase("S_CNF_TABLE") ||
							form.getBaseXDClass().getDBName().equalsIgnoreCase("S_ORG_CLASS") ||
							form.getBaseXDClass().getDBName().equalsIgnoreCase("EXP_EXPRESSION"))&&
							form.getXDItemSet().getTotalItemCount() > 0 && (!doInvalidateCache)
							)
							doInvalidateCache = true;

						executeQueryAndExport(form, null);
						writeToLog(cls.getName());
					}
				}
			}

			_options.getProperties().remove("SYS_ADMIN_CLASSES");
			_options.getProperties().remove(DBLoadExportHandler.ORG_OBJ_IDS);

			//Whenever the Export Group of Users/User Groups Option is set, the related Configurations specified for each
			//corresponding Organization specified should also be exported.
			exportConfigInfoGivenObjectIDs();

			// The cache invalidation record is written after all data rows.
			if (doInvalidateCache)
			{
				_dblExportHandler.writeInvalidateCache(XDCacheENC.SERVER);
				_isInvalidateCacheWritten = true;
			}
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();

			_isInvalidateCacheWritten = false;
		}
	}

	/**
	 * Appends one entry per table to export for each filter, keyed "TABLE.pointer-path" with the
	 * class label query as its value. Filters are handled in array order, and a filter repeated in
	 * the array adds its entries again. The separator from the options is placed between pointer
	 * hops.
	 */
	private void updateSysAdminFilterValues(XDExportSysAdminFilterENC[] filter, String clsQueryString)
	{
		Vector vec = (Vector)_options.getProperties().get("SYS_ADMIN_CLASSES");
		if (vec == null)
			vec = new Vector();

		for (int i = 0; i < filter.length; i++)
		{
			XDExportSysAdminFilterENC f = filter[i];

			if (f == XDExportSysAdminFilterENC.CONFIGURATION)
			{
				// With the related-item option on, configuration and class-in-configuration rows
				// are not queried here by label. Configuration-dependent tables are then also
				// exported by collected configuration IDs in exportConfigInfoGivenObjectIDs.
				if (!_options.getExportRelatedItemOption())
				{
					Hashtable ht = new Hashtable();
					// "!DETAIL&!DEFAULT" excludes the configurations with those names. The second
					// key restricts the results to configurations of the selected classes.
					ht.put("S_CNF_TABLE.S_CNF_NAME", "!DETAIL&!DEFAULT");
					ht.put("S_CNF_TABLE.S_CNF_CLS_ID@S_CLS_TABLE" + _options.getPointerSeparator() + "S_CLS_LABEL", clsQueryString);
					SysAdminClass cls = new SysAdminClass("S_CNF_TABLE", ht);

					vec.addElement(cls);


					ht = new Hashtable();
					ht.put("S_CIC_TABLE.S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
					ht.put("S_CIC_TABLE.S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
					cls = new SysAdminClass("S_CIC_TABLE", ht);

					vec.addElement(cls);
				}

				Hashtable ht = new Hashtable();
				ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				SysAdminClass cls = new SysAdminClass("S_SCH_TABLE", ht);

				vec.addElement(cls);


				ht = new Hashtable();
				ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_RPF_TABLE", ht);

				vec.addElement(cls);

				ht = new Hashtable();
				// Only DETAIL is excluded here; configurations named DEFAULT are still exported
				// for this table.
				ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL");
				ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_EFF_CLASS", ht);

				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_CNR_CLASS.S_CNR_CNF_MASTER_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL");
				ht.put("S_CNR_CLASS.S_CNR_CNF_MASTER_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_CNR_CLASS", ht);

				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_UGC_CLASS.S_UGC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL");
				ht.put("S_UGC_CLASS.S_UGC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_UGC_CLASS", ht);

				vec.addElement(cls);
			}

			// Organizers are matched two ways: directly by class, and through their operation-info
			// class.
			if (f == XDExportSysAdminFilterENC.ORGANIZER)
			{
				Hashtable ht = new Hashtable();
				ht.put("S_ORG_CLASS.S_ORG_CLASS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				SysAdminClass cls = new SysAdminClass("S_ORG_CLASS", ht);

				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_ORG_CLASS.S_ORG_OPR_INFO_ID@S_OPR_CLASS"+_options.getPointerSeparator()+"S_OPR_CLASSES_CLASS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_ORG_CLASS", ht);

				vec.addElement(cls);

				// With the related-item option on, user and group organizer links are selected by
				// the collected organizer IDs rather than by class label.
				if (_options.getExportRelatedItemOption())
				{
					ht = new Hashtable();
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID", DBLoadExportHandler.ORG_OBJ_IDS);
					cls = new SysAdminClass("S_UGO_CLASS", ht);

					vec.addElement(cls);
				}
				else
				{
					ht = new Hashtable();
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID@S_ORG_CLASS"+_options.getPointerSeparator()+"S_ORG_CLASS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
					cls = new SysAdminClass("S_UGO_CLASS", ht);

					vec.addElement(cls);

					ht = new Hashtable();
					ht.put("S_UGO_CLASS.S_UGO_ORG_ID@S_ORG_CLASS"+_options.getPointerSeparator()+"S_ORG_OPR_INFO_ID@S_OPR_CLASS"+_options.getPointerSeparator()+"S_OPR_CLASSES_CLASS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
					cls = new SysAdminClass("S_UGO_CLASS", ht);

					vec.addElement(cls);
				}
			}

			if (f == XDExportSysAdminFilterENC.PATTERN)
			{
				Hashtable ht = new Hashtable();
				ht.put("S_STH_CLASS.S_STH_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_STH_CLASS.S_STH_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				SysAdminClass cls = new SysAdminClass("S_STH_CLASS", ht);

				vec.addElement(cls);


				ht = new Hashtable();
				ht.put("S_STV_CLASS.S_STV_SCH_ID@S_SCH_TABLE"+_options.getPointerSeparator()+"S_SCH_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_STV_CLASS.S_STV_SCH_ID@S_SCH_TABLE"+_options.getPointerSeparator()+"S_SCH_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_STV_CLASS", ht);

				vec.addElement(cls);


				ht = new Hashtable();
				ht.put("S_EPV_CLASS.S_EPV_EPH_ID@S_STH_CLASS"+_options.getPointerSeparator()+"S_STH_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_NAME", "!DETAIL&!DEFAULT");
				ht.put("S_EPV_CLASS.S_EPV_EPH_ID@S_STH_CLASS"+_options.getPointerSeparator()+"S_STH_CNF_ID@S_CNF_TABLE"+_options.getPointerSeparator()+"S_CNF_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_EPV_CLASS", ht);

				vec.addElement(cls);
			}

			if (f == XDExportSysAdminFilterENC.PERMISSION)
			{
				Hashtable ht = new Hashtable();
				ht.put("S_UCP_CLASS.S_UCP_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				SysAdminClass cls = new SysAdminClass("S_UCP_CLASS", ht);

				vec.addElement(cls);


				ht = new Hashtable();
				ht.put("S_GCP_CLASS.S_GCP_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_GCP_CLASS", ht);

				vec.addElement(cls);
			}

			if (f == XDExportSysAdminFilterENC.EXPRESSION)
			{
				Hashtable ht = new Hashtable();
				ht.put("S_EXN_CLASS.S_EXN_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				SysAdminClass cls = new SysAdminClass("S_EXN_CLASS", ht);

				vec.addElement(cls);

				if (!_options.getExportRelatedItemOption())
				{
					ht = new Hashtable();
					ht.put("S_VAR_CLASS.S_VAR_EXN_ID@S_EXN_CLASS"+_options.getPointerSeparator()+"S_EXN_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
					cls = new SysAdminClass("S_VAR_CLASS", ht);

					vec.addElement(cls);
				}


				ht = new Hashtable();
				ht.put("S_EVP_CLASS.S_EVP_EXN_ID@S_EXN_CLASS"+_options.getPointerSeparator()+"S_EXN_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_EVP_CLASS", ht);

				vec.addElement(cls);

				ht = new Hashtable();
				ht.put("S_MVP_CLASS.S_MVP_EXN_ID@S_EXN_CLASS"+_options.getPointerSeparator()+"S_EXN_CLS_ID@S_CLS_TABLE"+_options.getPointerSeparator()+"S_CLS_LABEL", clsQueryString);
				cls = new SysAdminClass("S_MVP_CLASS", ht);

				vec.addElement(cls);
			}
		}

		_options.getProperties().put("SYS_ADMIN_CLASSES", vec);
	}

	/**
	 * Recursively exports bottom classes below the given children. Folders are entered only with
	 * the recurse option, while non-folder classes always descend into their children. Errors are
	 * reported, and the loop stops after the first one.
	 */
	private void exportChildren( XDForm baseForm, XDClass[] children )
	{
		try
		{
			if (children == null)
				return;

			int len = children.length;
			for (int i = 0; i < len; i++)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				XDClass cls = children[i];

				if (cls != null)
				{
					if (cls.getType() == XDClassTypeENC.FOLDER)
					{
						if (_options.getRecurseChildrenOption())
						{
							XDClass[] childs = cls.getChildren();
							exportChildren(baseForm, childs);
						}
					}
					else
					{
						if ( cls.isBottomClass() )
						{
							XDForm form = Profiler.getXDForm(cls, _formOptions);

							if (form == null)
								continue;

							copyValues(baseForm, form);

							executeQueryAndExport(form);
							writeToLog(cls.getName());
						}
						exportChildren( baseForm, cls.getChildren() );
					}
				}
			}
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about the notes.
   	 */
	private void exportNotes(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			// Notes are found by first collecting the object IDs of the selected classes, then the
			// note rows that reference them. Item types referenced by those notes are exported
			// before the notes themselves.
			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true);
			prop.setStringValue(szQueryString);

			String szOID = getObjectIDString(form, "OBJ_ID");
			if (szOID == null || szOID.length() == 0)
				return;

			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			//When the note is an item type note, we need to fetch the item type related information also.
			XDClass txdCls = Profiler.getXDClassByDBName(_connection, "S_TXD_CLASS");
			XDForm txdForm = Profiler.getXDForm(txdCls, _formOptions);

			if (txdForm == null)
				return;

			prop = txdForm.getXDFormPropertyByDBName("S_TXD_ENTITY_ID", true);
			prop.setStringValue(szOID);

			//Let us now extract the item types corresponding to the notes and retrieve the same.
			szOID = getObjectIDString(txdForm, "S_TXD_ITY_ID");
			// An empty ID string would match nothing, so item types are queried only when IDs were
			// found.
			if (szOID != null && szOID.length() > 0)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				//Get the corresponding item type class information
				XDClass ityCls = Profiler.getXDClassByDBName( _connection, "S_ITY_CLASS" );
				XDForm ityForm = Profiler.getXDForm(ityCls, _formOptions);

				if (ityForm == null)
					return;

				ityForm.setObjectIDProperty(szOID);
				executeQueryAndExport(ityForm);
			}

			executeQueryAndExport(txdForm);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about the publish attachments.
   	 */
	private void exportAttachments(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass gclCls = Profiler.getXDClassByDBName(_connection, "S_GCL_CLASS");
			XDForm gclForm = Profiler.getXDForm(gclCls, _formOptions);

			if (gclForm == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = gclForm.getXDFormPropertyByDBName("S_GCL_OBJ_CLS_ID", true);
			// Attachments are filtered by the label of the class they belong to, through the
			// pointer's primary key.
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			//Set Timeout to 0
			gclForm.getXDItemSet().setQueryTimeout(0);
			exportSubordinates(gclForm);
			int rows = Profiler.executeQuery(gclForm.getXDItemSet());

			// With no attachment rows there is nothing to export and no graph to follow.
			if (rows == 0)
				return;

			String szObjID = getObjectIDString(gclForm, "S_GCL_GPH_OBJ_ID");
			if (szObjID != null && szObjID.length() > 0)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				//Get the publish graph class information
				XDClass gphCls = Profiler.getXDClassByDBName( _connection, "S_GPH_CLASS" );
				XDForm gphForm = Profiler.getXDForm(gphCls, _formOptions);

				if (gphForm == null)
					return;

				gphForm.setObjectIDProperty(szObjID);

				//Get the corresponding alias classes
				XDClass alsCls = Profiler.getXDClassByDBName( _connection, "S_ALS_CLASS" );
				XDForm alsForm = Profiler.getXDForm(alsCls, _formOptions);

				// Collects the alias IDs referenced by the graph's host, base path and unix
				// command pointers and joins them with "|". The joined list is queried once.
				String fileHostObjID = getObjectIDString(gphForm, "S_GPH_FILE_HOST_ALS_PTR");
				String fileBasePathObjID = getObjectIDString(gphForm, "S_GPH_FILE_BASEPATH_ALS_PTR");
				String unixCommObjID = getObjectIDString(gphForm, "S_GPH_UNIX_COM_ALS_PTR");

				String alsObjID = new String();
				if (fileHostObjID != null && fileHostObjID.length() > 0)
					alsObjID = fileHostObjID;

				// the ids are joined by "|", with no separator before the first
				if (fileBasePathObjID != null && fileBasePathObjID.length() > 0)
					alsObjID = alsObjID + (alsObjID.length() > 0 ? "|" : "") + fileBasePathObjID;


				if (unixCommObjID != null && unixCommObjID.length() > 0)
					alsObjID = alsObjID + (alsObjID.length() > 0 ? "|" : "") + unixCommObjID;

				if (alsObjID != null && alsObjID.length() > 0)
				{
					alsForm.setObjectIDProperty(alsObjID);
					executeQueryAndExport(alsForm);
				}

				String cmdObjID = getObjectIDString(gphForm,"S_GPH_CMD_ID");
				if( cmdObjID != null && cmdObjID.length()>0)
				{
					XDClass cmdClass = Profiler.getXDClassByDBName( _connection, "S_CMD_CLASS" );
					XDForm cmdForm = Profiler.getXDForm( cmdClass, _formOptions );
					cmdForm.setObjectIDProperty( cmdObjID );
					executeQueryAndExport( cmdForm );
				}

				String cdrObjID = getObjectIDString( gphForm, "S_GPH_CDR_PTR");
				if(cdrObjID != null && cdrObjID.length()>0)
				{
					XDClass cdrClass = Profiler.getXDClassByDBName( _connection, "S_CDR_CLASS" );
					XDForm cdrForm = Profiler.getXDForm( cdrClass, _formOptions );
					cdrForm.setObjectIDProperty( cdrObjID );
					executeQueryAndExport( cdrForm );
				}

				// The referenced aliases, command and CDR rows are exported before the graph row,
				// and the graph before the attachment rows.
				executeQueryAndExport( gphForm );
			}

			executeQueryAndExport(gclForm);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	private void writeToError( XDException xde )
	{
		if (_observer != null)
			_observer.handleError(xde);
	}

	/**
   	 * Copies the values.
   	 */
	private void copyValues( XDForm baseForm, XDForm form ) throws XDException
	{
		// A null base form copies nothing, so child forms keep only their own conditions. Related
		// forms of the base are rebuilt on the target at position 0 and copied recursively.
		if (baseForm == null)
			return;

		XDFormProperty[] properties = baseForm.getXDFormProperties();

		for (int i = 0; i < properties.length; i++)
		{
			XDFormProperty srcProp = properties[i];
			XDFormProperty targetProp = form.getXDFormPropertyByDBName( srcProp.getDBName() );

			if ( targetProp != null )
			{
				if ( targetProp.isPointer() )
				{
					copyPks( srcProp, targetProp );
				}
				else
				{
					String value = srcProp.getStringValue();
					if (value != null)
						targetProp.setStringValue(value);
				}
			}
		}

		XDForm[] rForms = baseForm.getHelperXDForm().getRelatedXDForms();
		for (int i = 0; i < rForms.length; i++)
		{
			XDForm rForm = rForms[i];

			XDRelationPath path = rForm.getXDRelationPath();
			XDForm f = Profiler.getXDForm(rForm.getBaseXDClass(), _formOptions);
			XDForm relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, f, path);
			copyValues(rForm, relForm);
		}
	}

	/**
	 * Recurses through pointer chains and copies only leaf primary-key values. Null values are
	 * left unset so they add no condition.
	 */
	private void copyPks( XDFormProperty srcProp, XDFormProperty targetProp ) throws XDException
	{
		XDProperty[] pks = srcProp.getPointedPrimaryKeys();

		for (int i=0; i<pks.length; i++)
		{
			XDFormProperty sp = (XDFormProperty)pks[i];
			XDFormProperty tp = (XDFormProperty)targetProp.getPointedPrimaryKeyByDBName( sp.getDBName() );

			if (tp != null)
			{
				if ( tp.isPointer() )
				{
					copyPks( sp, tp );
				}
				else
				{
					String value = sp.getStringValue();
					if (value != null)
						tp.setStringValue(value);
				}
			}
		}
	}

	/**
	 * Uses the SEARCH_PROPS conditions from the options; the overload with a null table applies
	 * none.
	 */
	private boolean executeQueryAndExport(XDForm form)
	{
		return executeQueryAndExport(form, (Hashtable)_options.getProperties().get("SEARCH_PROPS"));
	}

	/**
	 * Returns false on cancellation, rejected conditions, errors or an empty result. Returns true
	 * only when rows were exported.
	 */
	private boolean executeQueryAndExport(XDForm form, Hashtable ht)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return false;

			if (ht != null)
			{
				boolean doReturn = setQueryCondition( form, ht );
				if ( !doReturn )
					return false;
			}

			XDItemSet itemset = form.getXDItemSet();

			//Set Timeout to 0
			itemset.setQueryTimeout(0);

			// Some of the forms allow return of counts of notes and attachments. This can significantly improve performane
			// on the server-side. So set that option as and when it is applicable
			if (_options.getExportNotesForItemOption() || _options.getExportAttachmentsForItemOption())
				itemset.setReturnNoteCountMode(true);

			// Composite properties must be marked before executing the query so their subordinates
			// are part of the result.
			exportSubordinates(form);

			//Use the batch size configured in the export options.
			itemset.setBatchSize( _options.getBatchSize() );

			Profiler.executeQuery(itemset);

			writeDebugToLog(form.getBaseXDClass().toString());
			writeDebugToLog(itemset.getSQL());
			writeDebugToLog(itemset.getNumberOfRows() + "");

			if (itemset.getNumberOfRows() == 0)
				return false;

			// Rows are cleared after export so the form can be queried again.
			_dblExportHandler.export(itemset);
			itemset.removeAllRows();
		}
		catch (XDException e)
		{
			writeToError(e);
			return false;
		}

		return true;
	}

	/**
	 * Only runs with the related-item option on and a non-empty CNF_OBJ_IDS list. The list is
	 * removed before use so a later export starts without it. Each configuration-dependent table
	 * is then queried by the joined IDs, and a server cache invalidation record is written.
	 */
	private void exportConfigInfoGivenObjectIDs()  throws XDException
	{
		if ( !_options.getExportRelatedItemOption() )
			return;

		Vector cnfObjectIDs = (Vector)_options.getProperties().get(DBLoadExportHandler.CNF_OBJ_IDS);
		if ( cnfObjectIDs == null || cnfObjectIDs.size() == 0 )
			return;

		//Need to reseting the properties
		_options.getProperties().remove( DBLoadExportHandler.CNF_OBJ_IDS );

		String concatObjIDs = concatenateObjectIds( cnfObjectIDs );

		Vector vec = updateConfigurationValues( concatObjIDs );

		for (int i = 0; i < vec.size(); i++)
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			SysAdminClass syscls = (SysAdminClass)vec.elementAt(i);
			String clsName = syscls._name;
			Hashtable ht = syscls._ht;

			XDClass cls = Profiler.getXDClassByDBName(_connection, clsName.toUpperCase());
			if (cls != null)
			{
				XDForm form = Profiler.getXDForm(cls, _formOptions);
				boolean status = setQueryCondition(form, ht);
				if (status)
				{
					executeQueryAndExport(form, null);
					writeToLog(cls.getName());
				}
			}
		}

		_dblExportHandler.writeInvalidateCache(XDCacheENC.SERVER);
	}

	/**
	 * Builds one entry per configuration-dependent table, each matched on the configuration ID
	 * through its own pointer path. The value is a "|"-joined ID list.
	 */
	private Vector updateConfigurationValues(String value)
	{
		Vector vec = new Vector();

		Hashtable ht = new Hashtable();
		ht.put("S_SCH_TABLE.S_SCH_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID", value);
		SysAdminClass cls = new SysAdminClass("S_SCH_TABLE", ht);

		vec.addElement(cls);

		ht = new Hashtable();
		ht.put("S_RPF_TABLE.S_RPF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID", value);
		cls = new SysAdminClass("S_RPF_TABLE", ht);

		vec.addElement(cls);

		ht = new Hashtable();
		ht.put("S_EFF_CLASS.S_EFF_CIC_ID@S_CIC_TABLE"+_options.getPointerSeparator()+"S_CIC_CNF_ID", value);
		cls = new SysAdminClass("S_EFF_CLASS", ht);

		vec.addElement(cls);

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
	 * Returns true when there are no conditions or all of them were applied. Returns false when an
	 * XDException is reported or the organizer ID list is empty; callers then skip the query for
	 * this form.
	 */
	private boolean setQueryCondition( XDForm form, Hashtable ht )
	{
		try
		{
			if (ht == null)
				return true;

			//Now, set the values for properties of the form.
			Hashtable h = getValidConditions(form, ht);

			//Perform a check to see if the properties are valid.
			validateSearchProperties(form, h);

			// Only keys prefixed with the base class DB name and a dot apply to this form. For
			// example, "S_CNF_TABLE.S_CNF_NAME" on an S_CNF_TABLE form leaves the condition
			// "S_CNF_NAME". Keys for other classes are skipped.
			String findStr = form.getBaseXDClass().getDBName() + ".";
			String value = null;

			Enumeration en = ht.keys();
			while (en.hasMoreElements())
			{
				String queryConds = null;

				String s = (String)en.nextElement();

				value = (String)ht.get(s);
				int index = s.indexOf(findStr);
				if (index != -1)
					queryConds = s.substring(findStr.length());

				if (queryConds == null)
					continue;

				// A condition on "OBJ_ID" sets its value as the object-ID property and returns at
				// once. Any keys not yet enumerated are not applied to the form.
				if (queryConds.equals("OBJ_ID"))
				{
					form.setObjectIDProperty(value);
					return true;
				}
				else if (value.equals(DBLoadExportHandler.ORG_OBJ_IDS))
				{
					Vector vec = (Vector)_options.getProperties().get(DBLoadExportHandler.ORG_OBJ_IDS);
					if (vec.size() == 0)
						return false;

					value = concatenateObjectIds( vec );
				}

				setQueryConditionForProperty( form, queryConds, value );
			}

		}
		catch (XDException e)
		{
			writeToError(e);
			return false;
		}

		return true;
	}

	/**
	 * Joins the IDs with "|" and no trailing separator. For example, ["A","B","C"] gives "A|B|C",
	 * and an empty vector gives "".
	 */
	private String concatenateObjectIds( Vector objectIds )
	{
		String value = new String();

		for ( int i = 0; i < objectIds.size(); i++ )
		{
			String objId = (String)objectIds.elementAt(i);

			if ( i < (objectIds.size() - 1) )
				value = value + objId + "|";
			else
				value = value + objId;
		}

		return value;
	}

	private void setQueryConditionForProperty(XDForm baseForm, String propCond, String value)
	{
		try
		{
			Vector propNameVec = new Vector();

			// Splits the condition on the pointer separator and drops any "@CLASS" suffix. For
			// example, "S_CNF_CLS_ID@S_CLS_TABLE", the separator, then "S_CLS_LABEL" yields the
			// names S_CNF_CLS_ID and S_CLS_LABEL.
			StringTokenizer token = new StringTokenizer(propCond, _options.getPointerSeparator(), false);
			int count = token.countTokens();

			for (int j = 0; j < count; j++)
			{
				String str = (String)token.nextElement();
				int classindex = str.indexOf("@");
				if (classindex != -1)
					str = str.substring(0, classindex);

				propNameVec.addElement(str);
			}

			if (propNameVec.size() == 0)
				return;

			boolean isPropFound = true;

			String propName = (String)propNameVec.elementAt(0);
			XDFormProperty prop = baseForm.getXDFormPropertyByDBName(propName.toUpperCase(), true);
			if (prop != null)
			{
				// Multi-part conditions are followed through the pointed primary keys of each
				// pointer. If any step cannot be resolved, the search falls back to related forms
				// in performCascadeSearch. A single name, or a first property that is not a
				// pointer, gets the value set directly.
				if (propNameVec.size() > 1)
				{
					if (prop.isPointer())
					{
						for (int i = 1; i < propNameVec.size(); i++)
						{
							propName = (String)propNameVec.elementAt(i);
							if (prop == null)
							{
								isPropFound = false;
								break;
							}
							prop = (XDFormProperty) prop.getPointedPrimaryKeyByDBName(propName.toUpperCase());
						}

						if (!isPropFound || prop == null)
						{
							performCascadeSearch( baseForm, propNameVec, value );
							return;
						}
						else
						{
							prop.setStringValue(value);
							return;
						}
					}
				}
				prop.setStringValue(value);
			}
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
	 * Check for valid conditions for the Form parameter 'form'.
	 */
	private Properties getValidConditions(XDForm form, Hashtable props) throws XDException
	{
		Properties p = new Properties();

		String findStr = form.getBaseXDClass().getDBName() + ".";

		Enumeration en = props.keys();
		while (en.hasMoreElements())
		{
			String s = (String)en.nextElement();
			if (s.indexOf(findStr) == -1)
				continue;

			p.put(s, props.get(s));
		}

		return p;
	}

	/**
	 * Follows relation paths from the base class using every name except the last, and stops at
	 * the first name with no matching path. The last name is then looked up on the DETAIL related
	 * form for that path. An existing related form is reused; otherwise one is inserted at
	 * position 0.
	 */
	void performCascadeSearch( XDForm baseForm, Vector propNameVec, String value )
	{
		try
		{
			if (propNameVec.size() == 0)
				return;

			XDRelationPath initPath = baseForm.getBaseXDClass().getInitialXDRelationPath();
			int len = propNameVec.size();
			for (int i = 0; i < len - 1; i++)
			{
				String propName = (String)propNameVec.elementAt(i);
				XDRelationPath path = getMatchingRelationPathForProperty(initPath, propName);
				if (path == null)
					break;

				initPath = path;
			}

			//Now get the last property in the list
			String propName = (String)propNameVec.elementAt(propNameVec.size()-1);

			XDForm relForm = null;

			// An existing DETAIL related form for the same path is reused so that conditions are
			// not split across duplicate forms.
			if (baseForm.getHelperXDForm().getRelatedXDForm("DETAIL", initPath) != null)
				relForm = baseForm.getHelperXDForm().getRelatedXDForm("DETAIL", initPath);
			else
				relForm = baseForm.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", initPath.getTerminalXDRelationNode().getXDClass(), initPath);

			XDFormProperty prop = relForm.getXDFormPropertyByDBName(propName.toUpperCase(), true);
			if (prop != null)
				prop.setStringValue(value);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
	 * Returns the relation path below 'path' whose terminal property has the given db name, or null if none matches.
	 */
	private XDRelationPath getMatchingRelationPathForProperty(XDRelationPath path, String propName) throws XDException
	{
		XDRelationPath[] paths = path.getXDRelationPaths();
		int len = paths.length;
		for (int i = 0; i < len; i++)
		{
			XDRelationPath p = paths[i];
			if (p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase(propName))
				return p;
		}

		return null;
	}

	/**
	 * Checks that each segment of a pointer chain exists. The first segment is looked up on the
	 * form. Later segments are looked up as pointed primary keys, or on the class named after "@"
	 * when the pointer targets a different class. A missing segment raises
	 * PropertyNotFoundException. The walk stops once it reaches a pointer to the root class.
	 */
	private void checkForPointerProperty(XDForm form, String ptrName, String pointerSeparator) throws XDException
	{
		XDFormProperty prop = null;

		StringTokenizer token = new StringTokenizer(ptrName, pointerSeparator);
		int count = 0;
		int level = 0;
		String pointedClass = null;

		while (token.hasMoreElements())
		{
			String propName = (String)token.nextElement();

			String propDBName = propName.toUpperCase();
			int classindex = propName.indexOf("@");
			if (classindex != -1)
			{
				if (pointedClass == null)
					pointedClass = propName.substring(classindex+1).toUpperCase();
				propDBName = propName.substring(0, classindex);
			}

			if (count == 0)
			{
				prop = form.getXDFormPropertyByDBName(propDBName, true);
			}
			else
			{
				//Check whether pointed class is set
				if (pointedClass != null && !prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(pointedClass))
				{
					prop = getPointedProperty(pointedClass, propDBName);
				}
				else
				{
					prop = (XDFormProperty)prop.getPointedPrimaryKeyByDBName(propDBName);
					if (prop == null)
						prop = getPointedProperty(pointedClass, propDBName);
				}

				if (classindex != -1)
				{
					if (pointedClass != null)
						pointedClass = propName.substring(classindex+1).toUpperCase();
				}
			}

			// From the third segment on, a missing property ends the check without raising an
			// error.
			if (level > 1 && prop == null)
				break;

			if (prop == null)
			{
				String msg = "Property '{0}' was not found in the Detail '{1}' Form";
				String[] args = { propDBName, form.getType().toString() };
				XDException ex = new XDImportExportException.PropertyNotFoundException(propDBName, form.getType().toString());
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;
			}

			if (prop != null && prop.isPointer() && prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(_connection.getRootXDClass().getDBName()))
				break;

			count++;
			level++;
		}
	}

	private XDFormProperty getPointedProperty(String classDBName, String propDBName) throws XDException
	{
		XDFormProperty prop = null;
		XDClass cls = Profiler.getXDClassByDBName( _connection, classDBName);
		XDForm form = Profiler.getXDForm(cls, _formOptions);
		prop = form.getXDFormPropertyByDBName( propDBName, true );
		return prop;
	}

	private void validateProperty(XDForm form, String propName) throws XDException
	{
		XDFormProperty prop = form.getXDFormPropertyByDBName(propName.toUpperCase(), true);
		if (prop == null)
		{
			String msg = "Property '{0}' was not found in the Detail '{1}' Form";
			String[] args = { propName, form.getType().toString() };
			XDException ex = new XDImportExportException.PropertyNotFoundException(propName, form.getType().toString());
			ex.setLocalizedErrorWithFormat(msg, args);
			throw ex;
		}
	}

	/**
	 * Strips the leading "CLASS." from each key. Keys that still contain the pointer separator are
	 * checked as chains; any other key must name a property of the form.
	 */
	private void validateSearchProperties( XDForm form, Hashtable ht ) throws XDException
	{
		if (ht == null || ht.isEmpty())
			return;

		Enumeration enumeration = ht.keys();
		while (enumeration.hasMoreElements())
		{
			String propName = (String)enumeration.nextElement();
			int position = propName.indexOf(".");
			if (position != -1)
				propName = propName.substring(position+1, propName.length());

			int index = propName.indexOf(_options.getPointerSeparator());
			if (index != -1)
				checkForPointerProperty(form, propName, _options.getPointerSeparator());
			else
				validateProperty(form, propName);
		}
	}

   	/**
   	 * Create a new file and a PrintWriter stream on top of it.
   	 * @param szFileName The file on which the PrintWriter is created; appended to if the append mode option is set.
   	 */
	void createFileStream(String szFileName) throws IOException
	{
		try
		{
			// The file is appended to or overwritten according to the append-mode export option.
			_pw = new PrintWriter(new FileWriter(szFileName, _options.getExportFileAppendMode()));
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw e;
		}
	}

   	/**
   	 * Flush and close the PrintWriter
   	 */
	void closeFileStream()
	{
		// Safe to call when no file was opened.
		if (_pw != null)
		{
			_pw.flush();
			_pw.close();
			// a later export with the caller's handler writes to the handler's stream
			_pw = null;
		}
	}

   	/**
   	 * Exports information about the classes.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportClassInfo(String szQueryString)
	{
		exportCls(szQueryString);
		writeToLog("Classes");

		exportCll(szQueryString);
		writeToLog("Class Link");
	}

   	/**
   	 * Writes information about the specified class.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportCls(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true);
			prop.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about the classes.
   	 */
	private void exportClassInfoForPendingOp(String szFileName, String clsQueryString) throws XDException
	{
		boolean isExists = true;

		try
		{
			_dblExportHandler = (DBLoadExportHandler)_options.getProperties().get("EXPORT_HANDLER");
			if (_dblExportHandler == null)
			{
				isExists = false;
				createFileStream(szFileName);
				_dblExportHandler = new DBLoadExportHandler(_pw, _observer, _options);
			}
			if (_isCancelled)
				return;

			writeLocaleInfo();
			exportClassInfoForPendingOp(clsQueryString);
		}
		catch (IOException e)
		{
			writeToError(new XDException(e.toString()));
			throw new XDException(e.toString());
		}
		finally
		{
			if (!isExists)
				closeFileStream();
		}
	}

   	/**
   	 * Writes information about the specified class for a pending operation (e.g., Add, Delete, Modify).
   	 * @param clsQueryString Query String specifying the names of the classes separated by | character.
   	 */
	private void exportClassInfoForPendingOp(String clsQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLS_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLS_LABEL", true);
			prop.setStringValue(clsQueryString);

			prop = form.getXDFormPropertyByDBName("S_CLS_TYPE", true);
			// "!F" excludes classes of type F.
			prop.setStringValue("!F");

			// The operation is switched to MODIFY only for this export and then restored. The call
			// in between catches its own XDException, so the restore line is reached in that case.
			XDOperationENC oper = _options.getOperation();
			_options.setOperation(XDOperationENC.MODIFY);

			executeQueryAndExportForUpdate(form, "S_CLS_ACTION", "P");

			_options.setOperation(oper);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
	 * Same steps as executeQueryAndExport, but no search conditions are applied. The handler
	 * receives the named column and its value with each export. A missing column returns false
	 * without running the query.
	 */
	private boolean executeQueryAndExportForUpdate(XDForm form, String columnName, String value)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return false;

			XDFormProperty prop = form.getXDFormPropertyByDBName(columnName.toUpperCase(), true);
			if (prop == null)
				return false;

			XDItemSet itemset = form.getXDItemSet();

			//Set Timeout to 0
			itemset.setQueryTimeout(0);

			// Some of the forms allow return of counts of notes and attachments. This can significantly improve performane
			// on the server-side. So set that option as and when it is applicable
			if (_options.getExportNotesForItemOption() || _options.getExportAttachmentsForItemOption())
				itemset.setReturnNoteCountMode(true);

			exportSubordinates(form);

			//Use the batch size configured in the export options.
			itemset.setBatchSize( _options.getBatchSize() );

			Profiler.executeQuery(itemset);

			writeDebugToLog(form.getBaseXDClass().toString());
			writeDebugToLog(itemset.getSQL());
			writeDebugToLog(itemset.getNumberOfRows() + "");

			if (itemset.getNumberOfRows() == 0)
				return false;

			_dblExportHandler.export(itemset, prop, value);
		}
		catch (XDException e)
		{
			writeToError(e);
			return false;
		}

		return true;
	}

   	/**
   	 * Exports information about class links.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportCll(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLL_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLL_CLS_ID_CHILD", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about class properties.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportClp(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CLP_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			prop = form.getXDFormPropertyByDBName("S_CLP_NAME", true);
			// Excludes the system properties OBJ_ID, CLASS_ID and OBJ_TYPE by name, each quoted.
			String cond = "!" + StringUtils.enQuote("OBJ_ID") + "&" + "!" + StringUtils.enQuote("CLASS_ID") + "&" + "!" + StringUtils.enQuote("OBJ_TYPE");
			prop.setStringValue(cond);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about class property links.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportCpl(String szQueryString) throws XDException
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CPL_TABLE");
			if (cls == null)
				return;

			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the owner class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CPL_CLP_ID_COMPOSITE", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);

			pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_LABEL");
			// The same exclusion written with display labels, because this condition is on
			// S_CLP_LABEL.
			pk.setStringValue("!Object ID & !Lowest Class ID & !Object Type");

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about class property pointers.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportPcp(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_PCP_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_PCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about pointer valid classes.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportPvc(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_PVC_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the owner class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_PVC_PCP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_PCP_OWNER_CLASS");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
	 * Runs the form's query across all pages and collects distinct values of the column. The
	 * special name "OBJ_ID" collects each item's object ID instead. Values are joined with "|", so
	 * IDs 5, 7, 5 give "5|7". Returns "" when there are no rows, and null on error or
	 * cancellation.
	 */
	private String getObjectIDString( XDForm form, String columnName )
	{
		try
		{
			XDFormProperty prop = null;
			if (!columnName.equalsIgnoreCase("OBJ_ID"))
				prop = form.getXDFormPropertyByDBName( columnName.toUpperCase(), true );

			//Need to exportSubordinates as we need to fetch all the children below for the pick property
			exportSubordinates(form);

			XDItemSet itemset = form.getXDItemSet();

			//Set Timeout to 0
			itemset.setQueryTimeout(0);

			int rows = Profiler.executeQuery(itemset);

			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return null;

			Vector oidVec = new Vector();

			String value = null;
			while (rows > 0)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return null;

				for (int i = 0; i < rows; i++)
				{
					XDItem item = itemset.getXDItem(i);
					if (prop != null)
						value = item.getCanonicalStringValue(prop);
					else
						value = item.getObjectID();

					// A null value is skipped and a repeated value is kept only once, in
					// first-seen order.
					if (value != null && !oidVec.contains(value))
						oidVec.addElement(value);
				}

				rows = Profiler.nextPage(itemset);
			}

			String szOID = new String();

			int len = oidVec.size();
			for ( int i= 0; i < len; i++)
			{
				String oid = (String)oidVec.elementAt(i);
				if (i < len - 1)
					szOID = szOID + oid + "|";
				else
					szOID = szOID + oid;
			}

			return szOID;
		}
		catch (XDException e)
		{
			writeToError(e);
		}
		return null;
	}

   	/**
   	 * Exports information about enumerated valid values.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportEvv(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass evvCls = Profiler.getXDClassByDBName(_connection, "S_EVV_TABLE");
			XDForm evvForm = Profiler.getXDForm(evvCls, _formOptions);

			if (evvForm == null)
				return;

			//Set the qualification condition based on the owner class name
			XDFormProperty prop = evvForm.getXDFormPropertyByDBName("S_EVV_CLP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);

			String szOID = getObjectIDString(evvForm, "S_EVV_GPH_ID");
			if (szOID != null && szOID.length() > 0)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				XDClass cls = Profiler.getXDClassByDBName( _connection, "S_GPH_CLASS" );
				XDForm form = Profiler.getXDForm(cls, _formOptions);

				if (form == null)
					return;

				form.setObjectIDProperty(szOID);
				executeQueryAndExport(form);
			}

			// Any enumerated valid values make the export write a class cache invalidation record
			// before the rows. Setting the flag prevents exportRvv from writing a second record in
			// the same call.
			if (evvForm.getXDItemSet().getTotalItemCount() > 0)
			{
				_dblExportHandler.writeInvalidateCache(XDCacheENC.CLASS);
				_isInvalidateCacheWritten = true;
			}
			executeQueryAndExport(evvForm);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about pattern valid values.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportPvv(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass pvvCls = Profiler.getXDClassByDBName(_connection, "S_PPM_CLASS");
			XDForm pvvForm = Profiler.getXDForm(pvvCls, _formOptions);

			if (pvvForm == null)
				return;

			//Set the qualification condition based on the owner class name
			XDFormProperty prop = pvvForm.getXDFormPropertyByDBName("S_PPM_PTR_TO_PROP", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);

			String szOID = getObjectIDString(pvvForm, "S_PPM_PTR_TO_VV");

			if (szOID != null && szOID.length() > 0)
			{
				//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
				//return from the function without doing anything more than closing of streams, etc.
				if (_isCancelled)
					return;

				XDClass cls = Profiler.getXDClassByDBName( _connection, "S_PVV_CLASS" );
				XDForm form = Profiler.getXDForm(cls, _formOptions);

				if (form == null)
					return;

				form.setObjectIDProperty(szOID);
				executeQueryAndExport(form);
			}
			executeQueryAndExport(pvvForm);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about range valid values.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportRvv(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_CPV_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the owner class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_CPV_CLP_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLP_OWNER_CLASS");
			pk.setStringValue(szQueryString);

			// Writes the class cache record only when no earlier step in this call has written
			// one.
			if (form.getXDItemSet().getTotalItemCount() > 0 && !_isInvalidateCacheWritten)
			{
				_dblExportHandler.writeInvalidateCache(XDCacheENC.CLASS);
				_isInvalidateCacheWritten = true;
			}

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about Custom Functions.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportCf(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_EDT_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_EDT_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);

			// Here the record follows the data rows and is written whenever rows exist.
			if (form.getXDItemSet().getTotalItemCount() > 0)
			{
				_dblExportHandler.writeInvalidateCache(XDCacheENC.CUSTOM_FUNCTION);
				_isInvalidateCacheWritten = true;
			}
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about User to Object Permission.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportUCP(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UCP_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_UCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about usr Grp to Object Permission.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, exports information about all classes.
   	 */
	private void exportGCP(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_GCP_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Set the qualification condition based on the class name
			XDFormProperty prop = form.getXDFormPropertyByDBName("S_GCP_CLS_ID", true);
			XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
			pk.setStringValue(szQueryString);

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about units of measure.
   	 */
	private void exportUOM()
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UOM_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about unit conversion formulas.
   	 */
	private void exportUCF()
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_UCF_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
   	 * Exports information about formulas.
   	 */
	private void exportFormulae()
	{
    	try
    	{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName( _connection, "S_FML_TABLE" );
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about sequences.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, sequences for all classes will be exported.
   	 */
	private void exportSeq(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_SEQ_CLASS");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Create the related form from Auto Sequence to Class Property and then create a related form for class and
			//set the condition based on the class name.
			if (szQueryString != null)
			{
				XDRelationPath initPath = cls.getInitialXDRelationPath();
				XDRelationPath[] paths = initPath.getXDRelationPaths();

				XDRelationPath path = null;
				for (int i = 0; i < paths.length; i++)
				{
					XDRelationPath p = paths[i];
					if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_CLP_TABLE") &&
						p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_CLP_SEQ_ID"))
					{
						path = p;
						break;
					}
				}

				XDForm relForm = null;
				relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", path.getTerminalXDRelationNode().getXDClass(), path);
				XDFormProperty prop = relForm.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
				XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
				pk.setStringValue(szQueryString);
			}

			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

   	/**
   	 * Exports information about Logical Data Type Definitions.
   	 * @param szQueryString Query String specifying the names of the classes separated by | character.
   	 *                                     If null, Logical Data Type definitions for all classes will be exported.
   	 */
	private void exportLDD(String szQueryString)
	{
		try
		{
			//Perform a check to see if the DBLoadExport process has been cancelled. In case it has,
			//return from the function without doing anything more than closing of streams, etc.
			if (_isCancelled)
				return;

			XDClass cls = Profiler.getXDClassByDBName(_connection, "S_LDD_TABLE");
			XDForm form = Profiler.getXDForm(cls, _formOptions);

			if (form == null)
				return;

			//Create the related form from Logical Data Type definitions to Class Property and then create a related form for class and
			//set the condition based on the class name
			if (szQueryString != null)
			{
				XDRelationPath initPath = cls.getInitialXDRelationPath();
				XDRelationPath[] paths = initPath.getXDRelationPaths();

				XDRelationPath path = null;
				for (int i = 0; i < paths.length; i++)
				{
					XDRelationPath p = paths[i];
					if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_CLP_TABLE") &&
						p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_CLP_DATATYPE_ID"))
					{
						path = p;
						break;
					}
				}

				XDForm relForm = null;
				relForm = form.getHelperXDForm().insertRelatedXDFormAt(0, "DETAIL", path.getTerminalXDRelationNode().getXDClass(), path);
				XDFormProperty prop = relForm.getXDFormPropertyByDBName("S_CLP_CLS_ID", true);
				XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_CLS_LABEL");
				pk.setStringValue(szQueryString);

				prop = relForm.getXDFormPropertyByDBName("S_CLP_NAME", true);
                String cond = "!" + StringUtils.enQuote("OBJ_ID") + "&" + "!" + StringUtils.enQuote("CLASS_ID") + "&" + "!" + StringUtils.enQuote("OBJ_TYPE");
		        prop.setStringValue(cond);
			}
			executeQueryAndExport(form);
		}
		catch (XDException e)
		{
			writeToError(e);
		}
	}

	/**
	 * Validates the names first, so an unknown name throws before any file is written. With the
	 * recurse option on, the named classes are expanded to all their descendants before the query
	 * string is built.
	 */
	private String getQueryStringGivenDBNames(String[] classDBNames) throws XDException
	{
		// Perform check for the validity of class names
		checkIfClassExists(classDBNames, true);

        String clsQueryString = null;
		if (_options.getRecurseChildrenOption() )
		{
			Vector classes = new Vector();

			for ( int i=0; i<classDBNames.length; i++ )
			{
				String classDBName = classDBNames[i];

				if ( classDBName != null )
				{
					XDClass cls = Profiler.getXDClassByDBName( _connection, classDBName.toUpperCase() );

					if ( cls != null )
						classes.addElement( cls );
				}
			}

			XDClass[] classArr = new XDClass[ classes.size() ];
			classes.copyInto( classArr );

			Vector xdClasses = StringUtils.getAllClasses( classArr );
			clsQueryString = StringUtils.getQueryString(  xdClasses, true, true );
			return clsQueryString;
		}

        clsQueryString = getQueryString(classDBNames, true, true);
		return clsQueryString;
	}

	private String getQueryStringGivenLabels(String[] classLabels) throws XDException
	{
		// Perform check for the validity of class labels
		checkIfClassExists(classLabels, false);

        String clsQueryString = null;
		if (_options.getRecurseChildrenOption() )
		{
			Vector classes = new Vector();

			for ( int i=0; i<classLabels.length; i++ )
			{
				String classLabel = classLabels[i];

				if ( classLabel != null )
				{
					XDClass cls = Profiler.getXDClassByName( _connection, classLabel.toUpperCase() );

					if ( cls != null )
						classes.addElement( cls );
				}
			}

			XDClass[] classArr = new XDClass[ classes.size() ];
			classes.copyInto( classArr );

			Vector xdClasses = StringUtils.getAllClasses( classArr );
			clsQueryString = StringUtils.getQueryString( xdClasses, true, true );
			return clsQueryString;
		}

        // Labels resolve through getXDClassByName, so false is passed for isDBName.
        clsQueryString = getQueryString(classLabels, true, false);
		return clsQueryString;
	}

	/**
	 * Builds a query string of class labels, quoted and joined with "|". For example, classes
	 * labelled Foo and Bar give "\"Foo\"|\"Bar\"". Null names and unknown classes are skipped. If
	 * nothing matched, null is returned, which exporters treat as all classes.
	 */
	private String getQueryString(String[] names, boolean encodeString, boolean isDBName) throws XDException
	{
        String szQueryString = "";
        int len = names.length;

        for( int i=0; i<len; i++ )
		{
			String name = names[i];
			if (name != null)
			{
				XDClass cls = null;
				if ( isDBName )
				{
					cls = Profiler.getXDClassByDBName( _connection, name.toUpperCase() );
				}
				else
				{
					cls = Profiler.getXDClassByName( _connection, name.toUpperCase() );
				}

               	if ( cls != null )
				{
					String label = cls.getName();
                    if (encodeString)
			        	label = StringUtils.encodeStringForSpecialChars(label);

                	// Each quoted label ends in "|", and the separator after the last one is
                	// removed below.
                	szQueryString = szQueryString + "\"" + label + "\"" + "|";
				}
           	}
     	}

		if (szQueryString.length() > 1)
        {
			//Remove the extra | sign at the end.
			if (szQueryString.charAt(szQueryString.length()-1) == '|')
           		szQueryString = szQueryString.substring( 0, szQueryString.length() - 1 );

           	return szQueryString;
       	}

		return null;
	}

   	/**
   	 * Writes information to output tracker.
   	 * @param value The string to be written as a success message.
   	 */
	private void writeToLog(String value)
	{
		// A success message is printed to standard output when no observer is set.
		if (_isCancelled)
			return;

		if (_observer != null)
			_observer.handleSuccess("Exported " + value);
		else
			System.out.println("Exported " + value);
	}

   	/**
   	 * Writes debug information to the debug tracker, if debug logging is enabled.
   	 * @param value The string to be written as a debug message.
   	 */
	private void writeDebugToLog(String value)
	{
		if (_isCancelled)
			return;

		// Debug lines are written only when the debug option is on and a tracer exists.
		if (_options.getEnableDebugLogFlag() && _debugTracer != null)
			_debugTracer.log(value);
	}

	/**
	 * Writes the file header before any records. If this instance has no writer yet, it takes the
	 * handler's writer, which is the case when the handler came from the EXPORT_HANDLER option.
	 * The version line is written at most once per instance. The LOCALE line is written on every
	 * call, but only when the connection has a locale group and the export-all-locales option is
	 * off.
	 */
	private void writeLocaleInfo() throws XDException{
		if(_pw == null){
			_pw = _dblExportHandler._pw;
		}
		if(_pw != null && !_isVersionWritten)
		{
			_pw.println("//DBLoad version = " + XDFrameworkService.getVersion() + StringUtils.NEWLINE);
			_isVersionWritten = true;
		}

		if( _connection.getXDLocaleInfo().getXDLocaleGroup() != null &&
		    !_options.getExportAllLocaleOption() )
		{
			_pw.println("LOCALE = " + _connection.getXDLocaleInfo().getXDLocaleGroup().getCode());

			_pw.println();
			_pw.flush();
		}
	}

	/**
	 * Marks composite properties so that a query returns their subordinates along with the parent
	 * rows.
	 */
	private void exportSubordinates(XDForm form) throws XDException
	{
		//Mark the composite properties to retrieve all their subordinates, so that we get all children for this
		//set before traversing on to it.
		XDFormProperty[] props = form.getXDFormProperties();
		for (int i=0; i<props.length; i++)
		{
			if (props[i].isComposite())
				props[i].setRetrieveAllSubordinates(true);
		}
	}

	private XDFormOptions _formOptions = null;
	private PrintWriter _pw = null;
	private XDBaseConnection _connection = null;
	private boolean _isCancelled = false;
	private XDDebugTracer _debugTracer = null;
	private XDObserver _observer = null;
	private XDExportOptions _options = null;
	private DBLoadExportHandler _dblExportHandler = null;
	/**
	 * Set when a cache invalidation record has been written during the current call, and reset in
	 * each export's finally block.
	 */
	private boolean _isInvalidateCacheWritten = false;
	/**
	 * Ensures the version header is written only once, even when several exports share the same
	 * writer.
	 */
	private boolean _isVersionWritten = false;
}
