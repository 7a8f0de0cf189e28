/*
 * Runs one batch import or one export on a single XD connection, as a thread that a manager hands
 * work to. The manager assigns work with setItemsToProcess for an import, or with setExportFormat
 * and then setParam for an export. run then drives the import through startImport and
 * processUsingXDApi, or drives the export through startExport, and always reports back through
 * FrameworkThreadSynchronizer.notifyManager. An import has three stages: it builds XDItems from
 * each XDImportInfo, including pointer-related and cascade rows in related forms, it executes the
 * edit, and it reports each result to the observer. All stages share a per-worker cache of edit
 * forms, and _importInfos and _itemInfos are kept in step. Class labels recorded during an import
 * let cancel delete the class entries that import created.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDAttachmentInfo;
import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportFormat;
import com.i2.explore.batchimportexport.framework.XDExportMethodENC;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportParam;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportItemIntf;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDNoteInfo;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDAttachmentStatusENC;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The worker thread for the Framework.
 */
class FrameworkWorker implements Runnable {
	/**
	 * Stores the connection and captures its ID and its locale before any export can change them;
	 * getNewUserXDLocaleInfo falls back to this saved locale. A null connection is accepted, and
	 * then the ID and the saved locale stay null.
	 */
	public FrameworkWorker(int id, XDConnection xdCon, FrameworkThreadSynchronizer threadSynchronizer) throws XDException {
		_threadSynchronizer = threadSynchronizer;
		_xdCon = xdCon;
		if (_xdCon != null)
			_connectionID = _xdCon.getConnectionID();
		_id = id;
		startTimer();
		_isCancelled = false;
		if (xdCon  != null)
			_origXDLocaleInfo = xdCon.getXDLocaleInfo();
		_classLabelsVector = new Vector();	
	}
	
	/**
	 * Deletes the class entries recorded by updateClassLabels before setting the flag, so if that
	 * deletion throws, the worker is not marked cancelled. run, startExport and processUsingXDApi
	 * check the flag only at fixed points, so an edit already in progress still completes.
	 */
	public void cancel() throws XDException {
		if (_classLabelsVector != null && _classLabelsVector.size() > 0)
			rollbackClassesClassEntries(_classLabelsVector);
		_isCancelled = true;
		if (_exportParam != null)
			_exportFormat.cancel();
	}


	/**
	 * Once close has set the connection to null, this call and rollbackTransactions do nothing.
	 */
	public void commitTransactions() throws XDException {
		if (_xdCon != null)
			_xdCon.commit();
	}

	public void rollbackTransactions() throws XDException {
		if (_xdCon != null)
			_xdCon.rollback();
	}

	/**
	 * The field is set to null even when the connection was already disconnected, so later commit
	 * and rollback calls are skipped.
	 */
	public void close() throws XDException {
		FrameworkDebugLogger.log(_connectionID, "Closing connection ");
		if (_xdCon != null && _xdCon.isConnected())
			_xdCon.close();
		_xdCon = null;
		FrameworkDebugLogger.log(_connectionID, "Closed connection ");
	}

	/**
	 * The manager owns this flag; nothing else in this worker reads or writes it.
	 */
	public boolean isAssignedForBlock() {
		return _isAssignedForBlock;
	}

	public void setAssignedForBlock(boolean flag) {
		_isAssignedForBlock = flag;
	}

	/**
	 * The observer receives the veto, error, success and afterEdit callbacks during imports. The
	 * logger is handed to the export format only in setParam, so this call must come before
	 * setParam for an export to use it.
	 */
	public void setObserver(XDObserver observer, XDDebugTracer logger) {
		_observer = observer;
		_logger = logger;
	}

	/**
	 * Entry point for the thread. It runs the import or the export that was handed to it last.
	 */
	public void run() {
		// setItemsToProcess and setParam each clear the other kind of work, so normally only one
		// of the two branches below runs for an assignment.
		try {
			_done = false;
			if (_importInfos !=  null) {
				if (_isCancelled)
					return;
				// An empty batch skips the import but still reaches the finally block, so the
				// manager is notified either way.
				if (getItemsToProcess().size() > 0) {
					startImport();
				}
				FrameworkDebugLogger.log(_connectionID, getId() + "::Notifying Manager");
			}

			if (_exportParam != null) {
				// startExport notifies the manager in its own finally block, so an export reaches
				// notifyManager both there and again below.
				startExport();
			}

		} catch (Exception e) {
			if (_observer != null) {
				// Exceptions that are not XD exceptions are wrapped, so the observer only ever
				// receives an XDException.
				if (e instanceof XDException)
					_observer.handleError((XDException)e);
				else
					_observer.handleError(new XDException(e));
			}
		} finally {
			// _done is set before notifyManager, so a manager that polls isDone during the
			// notification already sees this worker as finished.
			_done = true;
			try {
				_threadSynchronizer.notifyManager(this);
				FrameworkDebugLogger.log(_connectionID, getId() + "::Notifying Manager");
			} catch (XDException e) {
				if (_observer != null)
					_observer.handleError(e);
			}
			// Clearing the flag here means a cancel affects only the run that was in progress, not
			// the next one assigned.
			_isCancelled = false;
		}
	}

	public boolean isDone() {
		return _done;
	}

	/**
	 * The label used in log lines; for example, id 3 gives "Worker3".
	 */
	public String getId() {
		return "Worker" + _id;
	}

	public void reinit() {
		return;
	}

	/**
	 * Rejects a batch whose file locale code differs from the code of the connection's locale
	 * group, for example "en" against "fr". If either value is null, the check is skipped. The
	 * connection must be open, because it is read here.
	 */
	public void setItemsToProcess(Vector importInfos, XDImportOptions options) throws XDException {
		if (options.getFileLocale() != null && _xdCon.getXDLocaleInfo().getXDLocaleGroup() != null && !options.getFileLocale().equals(_xdCon.getXDLocaleInfo().getXDLocaleGroup().getCode()))
			throw new XDImportException.LocaleMismatchException();
		_importInfos = importInfos;
		_importOptions = options;
		_isCancelled = false;	// a cancel of an earlier import does not reach this batch
		// Clearing the export parameter keeps run from also starting an export with this batch.
		_exportParam = null;
	}


	/**
	 * Creates the format through its no-argument constructor. A class that does not implement
	 * XDExportFormat is ignored silently, leaving the previous format in place; reflection
	 * failures become an XDException that carries the cause's text.
	 */
	public void setExportFormat(Class formatClass) throws XDException {

		try {
			Object obj = formatClass.newInstance();
			if (!(obj instanceof XDExportFormat))
				return;
			_exportFormat = (XDExportFormat)obj;
		} catch (InstantiationException ex) {
			throw new XDException(ex.toString());
		} catch (IllegalAccessException ex) {
		throw new XDException(ex.toString());
		}
	}

	/**
	 * setExportFormat must be called first, because _exportFormat is initialized here with the
	 * connection, observer, logger and options.
	 */
	public void setParam(XDExportParam param, XDExportOptions options) throws XDException {
		_exportParam = param;
		_exportOptions = options;
		_importInfos = null;
		_exportFormat.initialize(_xdCon, _observer, _logger, _exportOptions);
	}


	public XDExportParam getParam() {
	return _exportParam;
	}

	/**
	 * Dispatches on the export method. For each method, class DB names take precedence over class
	 * labels. Errors are reported to the observer and recorded in _hasError rather than thrown.
	 */
	public void startExport() {
		try {

			_hasError = false;
			if (_isCancelled)
				return;
			// Switches to the locale named by the export options when one is found; otherwise the
			// locale saved at construction is reapplied. When no locale can be resolved, the
			// connection is left as it is.
			XDLocaleInfo li = getNewUserXDLocaleInfo();
			if (li != null)
				_xdCon.setXDLocaleInfo(li);

			if (_exportParam._methodName == XDExportMethodENC.EXPORT_MODEL_DATA) {
				if (_xdCon == null)
					return;
				if (_exportParam._classDBNames != null)
					_exportFormat.exportModelDataByDBName(_exportParam._fileName, _exportParam._classDBNames);
				else
					_exportFormat.exportModelDataByLabel(_exportParam._fileName, _exportParam._classLabels);
			} else if (_exportParam._methodName == XDExportMethodENC.EXPORT_CLASS_INFO) {
				if (_xdCon == null)
					return;
				if (_exportParam._classDBNames != null)
					_exportFormat.exportClassInfoByDBName(_exportParam._fileName, _exportParam._classDBNames);
				else
					_exportFormat.exportClassInfoByLabel(_exportParam._fileName, _exportParam._classLabels);
			} else if (_exportParam._methodName == XDExportMethodENC.EXPORT_CLASS_INFO_FOR_PENDING_OP) {
				if (_xdCon == null)
					return;
				if (_exportParam._classDBNames != null)
					_exportFormat.exportClassInfoByDBNameForPendingOp(_exportParam._fileName, _exportParam._classDBNames);
				else
					_exportFormat.exportClassInfoByLabelForPendingOp(_exportParam._fileName, _exportParam._classLabels);
			} else if (_exportParam._methodName == XDExportMethodENC.EXPORT_SYSADMIN_DATA) {
					if (_xdCon == null)
						return;
					if (_exportParam._classDBNames != null)
						_exportFormat.exportSysAdminDataByDBName(_exportParam._fileName, _exportParam._classDBNames, _exportParam._filter);
					else
						_exportFormat.exportSysAdminDataByLabel(_exportParam._fileName, _exportParam._classLabels, _exportParam._filter);
				} else if (_exportParam._methodName == XDExportMethodENC.EXPORT_META_DATA) {
					// Metadata export also has a third form: if neither DB names nor labels are
					// given, it exports all metadata.
					if (_xdCon == null)
						return;
					if (_exportParam._classDBNames != null)
						_exportFormat.exportMetaDataByDBName(_exportParam._fileName, _exportParam._classDBNames);
					else if (_exportParam._classLabels != null)
						_exportFormat.exportMetaDataByLabel(_exportParam._fileName, _exportParam._classLabels);
					else
						_exportFormat.exportMetaData(_exportParam._fileName);
				} else if (_exportParam._methodName == XDExportMethodENC.EXPORT_DATA) {
					// With no class list, explicit item sets take precedence over items. If both
					// are null, nothing is written. This branch runs even without a connection.
					if (_exportParam._classLabels == null && _exportParam._classDBNames == null) {
						if (_exportParam._itemsets != null)
							_exportFormat.exportData(_exportParam._fileName, _exportParam._itemsets);
						else if (_exportParam._items != null)
							_exportFormat.exportData(_exportParam._fileName,_exportParam._items);
					} else {
						if (_xdCon == null)
							return;
						if (_exportParam._classDBNames != null)
							_exportFormat.exportDataByDBName(_exportParam._fileName,  _exportParam._classDBNames);
						else
							_exportFormat.exportDataByLabel(_exportParam._fileName,  _exportParam._classLabels);
					}
				}

			FrameworkDebugLogger.log(_connectionID, getId() + "::Notifying Manager");
		} catch (XDException e) {
			// Lets the manager see that the last export failed, since the exception itself goes
			// only to the observer.
			_hasError = true;
			if (_observer != null)
				_observer.handleError(e);
		} finally {
			try {
				_threadSynchronizer.notifyManager(this);
				FrameworkDebugLogger.log(_connectionID, getId() + "::Notifying Manager");
			} catch (XDException e) {
				if (_observer != null)
					_observer.handleError(e);
			}
			_isCancelled = false;
		}
	}

	/**
	 * Applies the commit mode and the custom-function setting to the connection before any item is
	 * built, because both affect the edits that follow. Errors are reported to the observer and
	 * not rethrown, so run's own catch does not see them.
	 */
	public void startImport() throws XDException {

		try {

			startTimer();
			_xdCon.setCommitMode(_importOptions.getCommitMode());
			if (_importOptions.getCustomFunctionEnableFlag())
				_xdCon.enableCustomFunctions();
			else
				_xdCon.disableCustomFunctions();

			// Connection-level logging runs only while debug logging is on; it is stopped in the
			// finally block even when the import fails.
			if (FrameworkDebugLogger.isDebug()) {
				XDManager.startLogging();
			}
		
			processUsingXDApi();

			showElapsedTime("ImportWorker:: End Edit");

		} catch (XDException e) {
			FrameworkDebugLogger.log(_connectionID, "ImportWorker::startProcessing() " + e.toString());
			if (_observer != null)
				_observer.handleError(e);
		} finally {
			if (FrameworkDebugLogger.isDebug()) {
				XDManager.stopLogging();
			}
		}
	}

	public Vector getItemsToProcess() {
		return _importInfos;

	}

	/**
	 * Closes the connection when the worker is garbage-collected, if it is still open.
	 */
	protected void finalize() throws Throwable {
		close();
	}


	/**
	 * Timed in three phases: building items, executing the edit and processing results. The
	 * timings are only logged. Items that failed during preparation are still reported in the last
	 * phase.
	 */
	private void processUsingXDApi() throws XDException {
		FrameworkDebugLogger.log(_connectionID, "Editing using XDApi");
		if (_importInfos.size() == 0)
			return;

		long t1 = System.currentTimeMillis();

		// Each returned item sits at the same index as its XDImportInfo in _itemInfos, because
		// populateXDItems adds to both lists together.
		Vector items = beforeEdit(_xdCon, _importInfos);

		long t2 = System.currentTimeMillis();

		long populateItemDiff = t2 - t1;
		long executeEditDiff = -1;
		Vector vec = null;
		if ((items != null) && (items.size() > 0)) {
			t1 = System.currentTimeMillis();
			// The first item's form is the one passed to the batch edit.
			XDForm mainForm = ((XDItem)items.elementAt(0)).getXDForm();

			if (_isCancelled)
				return;
			// Cascade rows for notes, attachments and permissions must be added before the edit
			// runs, so they are saved with their owning item.
			for (int i = 0; i < items.size(); i++) {
				XDItem item = (XDItem)items.elementAt(i);
				XDImportInfo info = (XDImportInfo)_itemInfos.elementAt(i);
				addCascadeItems(item, info);
			}
			vec = new Vector();
			boolean itemByItem = false;
			int i;
			for (i = 0; i < items.size(); i++) {
				XDItem item = (XDItem)items.elementAt(i);
				// If any item's form has related forms (from pointer values or from the cascade
				// rows just added), every item is edited one at a time. For example, with three
				// items where only the second has a note, the notes form is attached and all three
				// are edited individually.
				if ((item.getXDForm().getRelatedXDForms().length > 0) && (itemByItem == false))
					itemByItem = true;
				FrameworkItem frameworkItem = new FrameworkItem(item, (XDImportInfo)_itemInfos.elementAt(i));
				vec.addElement(frameworkItem);
			}

			if (itemByItem) {
				for (i = 0; i < items.size(); i++) {
					XDItem item = (XDItem)items.elementAt(i);
					XDImportInfo info = findXDImportInfo(vec, item);
					executeEdit(_xdCon, item);
					afterEdit(_xdCon, item, info);
					// When an item fails and its form is in ABORT mode, the rest are neither
					// edited nor passed to afterEdit.
					if ((item.getEditStatus() == XDEditStatusENC.FAILED) && (item.getXDForm().getEditFailureMode() == XDEditFailureModeENC.ABORT))
						break;
				}
			} else if (items.size() > 0) {
				executeEdit(_xdCon, items, mainForm);
				for (i = 0; i < items.size(); i++) {
					XDItem item = (XDItem)items.elementAt(i);
					XDImportInfo info = findXDImportInfo(vec, item);
					// Results are only processed for items that are paired with an import info in
					// vec.
					if (info != null)
						afterEdit(_xdCon, item, info);
				}
			}

			// A cancel here skips recording class labels and skips all result reporting for the
			// batch.
			if (_isCancelled)
				return;

			t2 = System.currentTimeMillis();
			executeEditDiff = t2 - t1;
			// Records the labels of class entries this batch created, so a later cancel can delete
			// them.
			updateClassLabels();
			items.removeAllElements();
			vec.clear();
		}
		t1 = System.currentTimeMillis();
		// Reports infos that failed during preparation. Their stored exception makes
		// processResults return early, so their status is still null here and they are marked
		// FAILED now.
		processResultsInError();
		for (int i = 0; i < _importInfos.size(); i++) {
			XDImportInfo info = (XDImportInfo)_importInfos.elementAt(i);
			// Every info in the batch, including vetoed ones, is offered to the observer's
			// afterEdit; its return value has no effect.
			if ((_observer == null) || (_observer.afterEdit(info, _xdCon)));
		}
		t2 = System.currentTimeMillis();
		long processResultsDiff = t2 - t1;
		FrameworkDebugLogger.log(_connectionID, "Total time to populate items : " + Long.toString(populateItemDiff));
		FrameworkDebugLogger.log(_connectionID, "Total time for execute edit : " + Long.toString(executeEditDiff));
		FrameworkDebugLogger.log(_connectionID, "Total time to process results : " + Long.toString(processResultsDiff));
	}

	private Vector populateXDItems(Vector importInfos) throws XDException {
		// Removes the rows left in cached forms by the previous batch, so they are not edited
		// again.
		clearItemSetsInAllForms();
		Vector vec = new Vector();
		_itemInfos = new Vector();
		for (int i = 0; i < importInfos.size(); i++) {
			XDImportInfo importInfo = (XDImportInfo)importInfos.elementAt(i);
			XDItem item = populateXDItem(importInfo);
			// A null item means the observer vetoed it or preparation failed in ABORT mode; such
			// infos are not added to the result, and _itemInfos keeps the info of each item.
			if (item != null) {
				vec.addElement(item);
				_itemInfos.addElement(importInfo);
			}
		}
		return vec;
	}

	/**
	 * Returns a new row in the cached edit form of the item's class, with options and operation
	 * set. It returns null on an observer veto; the veto is checked before the row is inserted, so
	 * a vetoed info leaves no row behind.
	 */
	private XDItem createXDItem(XDImportInfo importInfo) throws XDException {
		XDForm form = null;
		XDItem item = null;

		XDImportItemIntf editData = importInfo.getEditItem();
		String dbName = editData.getClassDBName();

		form = getCachedEditForm(_xdCon, _editFormCache, dbName.toUpperCase(), _importOptions.getNestedPKLevelLimit());

		FrameworkDebugLogger.log(_connectionID, "Begin creating XDItem...........");
		long startTime = System.currentTimeMillis();

		setEditOptions(form);
		XDItemSet itemSet = form.getXDItemSet();
		if (_observer != null)
			if (!_observer.beforeEdit(importInfo, _xdCon)) {
				return null;
			}

		int row = itemSet.insertRowAtEnd();	
		item = itemSet.getXDItem(row);
		setEditOperation(importInfo, item);
		long endTime = System.currentTimeMillis();

		FrameworkDebugLogger.log(_connectionID, "End creating XDItem...........");
		FrameworkDebugLogger.recordElapsedTime(_connectionID, "After creating XDItem...........", endTime - startTime);
		return item;
	}

	/**
	 * Validates, normalizes and copies the import values into the row. A MOVE also gets a target
	 * class and, if needed, a target row. Any XD failure turns the item into a NOOP and stores the
	 * exception on the info. In ABORT mode it then returns null, so the item is left out;
	 * otherwise the item stays in the batch.
	 */
	private XDItem populateXDItem(XDImportInfo importInfo) throws XDException {
		XDForm form = null;
		XDItem item = createXDItem(importInfo);
		if (item == null)
			return null;		// vetoed by the observer

		try {
			XDImportItem editData = importInfo.getEditItem();
			String dbName = editData.getTargetClassDBName();
	
			// A MOVE is validated against the target class's form, not the source form, and fails
			// with ClassNotFoundException if the target class cannot be found.
			if (item.getEditOperation() == XDEditOperationENC.MOVE) {
				XDClass target = getXDClass(_xdCon, dbName.toUpperCase());
				if (target == null) {
					String[] args = { dbName };
					String pattern = "Error retrieving Class Information for '{0}'.";
					XDException ex = new XDImportExportException.ClassNotFoundException(dbName);
					ex.setLocalizedErrorWithFormat(pattern, args);
					throw ex;
				}

				item.setTargetXDClass(target);

				form = getCachedEditForm(_xdCon, _editFormCache, dbName.toUpperCase(), _importOptions.getNestedPKLevelLimit());
				validate(_xdCon, form, editData);
			} else {
				validate(_xdCon, item.getXDForm(), editData);
			}
			ImportItemNormalized nItem = normalizeItem(_xdCon, editData);


		if ((item.getEditOperation() == XDEditOperationENC.MODIFY) || (item.getEditOperation() == XDEditOperationENC.DELETE) || (item.getEditOperation() == XDEditOperationENC.MOVE)) {
			// A lookup item is created only for operations that find an existing row and only when
			// query values exist. Inserting a row and removing it at once yields a detached item
			// with the same form.
			if (importInfo.getEditItem().getQueryPropertyNames().hasMoreElements()) {
				XDItemSet itemSet = item.getXDForm().getXDItemSet();
				int row = itemSet.insertRowAtEnd();
				XDItem lItem = itemSet.getXDItem(row);
				itemSet.removeRow(row);
				item.setLookupXDItem(lItem);
			}
		}

			copyValuesToItem(_xdCon, item, item, nItem);
			if (item.getEditOperation() == XDEditOperationENC.MOVE) {
				boolean needToCreateTargetItem = needToCreateTargetItem(importInfo);
				if (needToCreateTargetItem) {
					// Non-null lookup values are copied onto the item first, so the target
					// inherits the identifying keys. Without query values there is no lookup item.
					for (int i = 0; item.getLookupXDItem() != null && i < item.getNumberOfColumns(); i++) {
						XDFormProperty lprop =  item.getLookupXDItem().getXDFormProperty(i);
						if (item.getLookupXDItem().getCanonicalStringValue(lprop) == null)
							continue;	
						item.setCanonicalStringValue(lprop, item.getLookupXDItem().getCanonicalStringValue(lprop));
					}
					// The target row goes at the start of the target form's item set and is read
					// back from index 0.
					XDClass cls = getXDClass(_xdCon, importInfo.getEditItem().getTargetClassDBName());
					form = getCachedEditForm(_xdCon, _editFormCache, cls.getDBName(), _importOptions.getNestedPKLevelLimit());
					setEditOptions(form);
					XDItemSet targetItemSet = form.getXDItemSet();
					targetItemSet.insertRowAtBeginning();
					XDItem targetItem = targetItemSet.getXDItem(0);
					copyValuesToItem(_xdCon, targetItem, targetItem, nItem);
					item.setTargetXDItemForMove(targetItem);
					item.setTargetXDClass(cls);
				}
			}
		} catch (XDException ex) {
			// The NOOP operation and the stored exception together cause processResults to skip
			// the item and processResultsInError to report it.
			item.setEditOperation(XDEditOperationENC.NOOP);
			importInfo.setEditXDException(ex);
			if (_importOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT)
				return null;
		}
		return item;
	}

	/**
	 * True when the edit item carries any plain property or pointer values. A MOVE that has only
	 * query values is therefore made without a separate target row.
	 */
	private boolean needToCreateTargetItem(XDImportInfo importInfo) throws XDException {
		boolean ret = false;
		Enumeration names = importInfo.getEditItem().getPropertyNames();
		if (names.hasMoreElements())
			ret = true;
	
		if (ret == false) {
			names = importInfo.getEditItem().getPointerNames();
			if (names.hasMoreElements())
				ret = true;
		}
		return ret;
	}

	/**
	 * Copies the outcome of one executed item onto its import info, notifies the observer, and
	 * then applies attachment check-in or check-out. Items that failed before the edit are skipped
	 * here and handled by processResultsInError.
	 */
	private void processResults(XDItem item, XDImportInfo importData) throws XDException {

		XDEditStatusENC status = item.getEditStatus();
		XDImportItem editData = importData.getEditItem();

		if (importData.getEditXDException() != null)
			return;
		
		importData.setEditStatus(status);

		if ((status == XDEditStatusENC.FAILED) || (status == XDEditStatusENC.CANCELLED)) {
			XDException ex = item.getEditXDException();
			importData.setEditXDException(ex);
			// A cascade failure only says that a related row failed. The cascade list is searched
			// for a failed related item with its own, different exception, and that root cause is
			// reported instead; if there are several, the last one in the list wins.
			if ((Object)ex instanceof XDEditException.CascadeRelatedItemFailure) {
				XDVirtualPointer[] vps = item.getCascadeEditList();
				for (int i = 0; i < vps.length; i++) {
					XDVirtualPointer vp = vps[i];
					XDItem relItem = vp.getXDItem();
					XDEditStatusENC relItemStatus = relItem.getEditStatus();
					if (relItemStatus == XDEditStatusENC.FAILED && !((Object)relItem.getEditXDException() instanceof XDEditException.CascadeRelatedItemFailure))
						ex = relItem.getEditXDException();
				}
			}
			if (_observer != null)
				_observer.handleError(importData, ex);
			// Failed or cancelled items return before attachment handling.
			return;
		} else if ((status != XDEditStatusENC.UNSET) && (item.getEditOperation() == XDEditOperationENC.NOOP)) {
			if (status != XDEditStatusENC.DELETED) {
				editData.setStringValue("OBJ_ID", item.getObjectID(), null);
				editData.setStringValue("CLASS_ID", item.getXDForm().getBaseXDClass().getObjectID(), null);
			}

			if (_observer != null) {
				_observer.handleSuccess(importData, (item.getObjectID() == null ? "" : item.getObjectID()));
			}
		}

		Vector attachmentsInfos = importData.getXDAttachmentInfos();

		for (int attachmentIndex = 0; attachmentIndex < attachmentsInfos.size(); attachmentIndex++) {
			XDAttachmentInfo aInfo = (XDAttachmentInfo)attachmentsInfos.elementAt(attachmentIndex);
			
			XDAttachment attachment = findAttachmentItem(aInfo, item);
			// an attachment that was not saved has nothing to check in or out
			if (attachment != null)
				checkInOutAttachments(aInfo, attachment);
		}
	}

	/**
	 * Returns the first attachment whose label, file type and revision equal the info's title,
	 * type and version, or null when none match.
	 */
	private XDAttachment findAttachmentItem(XDAttachmentInfo aInfo, XDItem item) throws XDException {
		XDAttachment[] attachments = item.getAttachments(true);
		for (int i = 0; i < attachments.length; i ++) {
			XDAttachment attachment = attachments[i];
			if (attachment.getLabel().equals(aInfo.getTitle()) && attachment.getFileType().equals(aInfo.getType()) && attachment.getRevision().equals(aInfo.getVersion()))
				return attachment;
		}

		return null;
	}

	/**
	 * Only infos that have an exception and no status are reported, so an info already reported by
	 * processResults is not reported twice.
	 */
	private void processResultsInError() throws XDException {

		for (int i = 0; i < _importInfos.size(); i++) {
			XDImportInfo importData = (XDImportInfo)_importInfos.elementAt(i);
			if ((importData.getEditXDException() != null) && (importData.getEditStatus() == null)) {
				importData.setEditStatus(XDEditStatusENC.FAILED);
				if (_observer != null)
					_observer.handleError(importData, importData.getEditXDException());
			}
		}
	}

	/**
	 * Acts on the info's case-insensitive status code. CI stores the local file and checks it in,
	 * unless it is already checked in. CO fetches the file into the local path and checks it out,
	 * unless it is already checked out. CP only fetches, FZ and UC only store, and NONE or any
	 * other code does nothing. A null status or a null local file name also does nothing.
	 */
	private void checkInOutAttachments(XDAttachmentInfo info , XDAttachment item) throws XDException {
		String status = info.getCICOStatus();
		if (status == null)
			return;
		if (status.equalsIgnoreCase("CI")) {
			String sFileName = info.getLocalFileName();
			if (sFileName == null)
				return;

			File file = new File(sFileName);
			item.putImageFile(file);
			if (item.getStatus() != XDAttachmentStatusENC.CHECKEDIN)
				item.checkIn();
		} else if (status.equalsIgnoreCase("CO")) {
			String sFileName = info.getLocalFileName();
			if (sFileName == null)
				return;

			File file = new File(sFileName);
			item.getImageFile(file);
			if (item.getStatus() != XDAttachmentStatusENC.CHECKEDOUT)
				item.checkOut();
		} else if (status.equalsIgnoreCase("CP")) {
			String sFileName = info.getLocalFileName();
			if (sFileName == null)
				return;

			File file = new File(sFileName);
			item.getImageFile(file);
		} else if (status.equalsIgnoreCase("FZ") ||
			status.equalsIgnoreCase("UC")) {
			String sFileName = info.getLocalFileName();
			if (sFileName == null)
				return;

			File file = new File(sFileName);
			item.putImageFile(file);
		} else if (status.equalsIgnoreCase("NONE")) {

		}
	}

	/**
	 * Collects class labels from successful rows of S_CLL_TABLE into _classLabelsVector; rows with
	 * an error, FAILED or UNSET are skipped.
	 */
	private void updateClassLabels() throws XDException {
		for (int i = 0; i < _importInfos.size(); i++) {
			XDImportInfo importInfo = (XDImportInfo)_importInfos.elementAt(i);
			if (importInfo.getEditXDException() != null)
				continue;
			if (importInfo.getEditStatus() == XDEditStatusENC.FAILED)
				continue;
			if (importInfo.getEditStatus() == XDEditStatusENC.UNSET)
				continue;
			String className = importInfo.getEditItem().getClassDBName();
			if (className.equalsIgnoreCase("S_CLL_TABLE")) {
				Enumeration keys = importInfo.getEditItem().getPropertyNames();
				// The key is built from the item's own separators. For example, with class
				// separator ":" and pointer separator ".", it is
				// S_CLL_CLS_ID_CHILD:S_CLS_TABLE.S_CLS_LABEL, matched case-insensitively.
				String compositePropertyName = "S_CLL_CLS_ID_CHILD" + importInfo.getEditItem().getClassSeparator()+ "S_CLS_TABLE" + importInfo.getEditItem().getPointerSeparator() + "S_CLS_LABEL";
				while (keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					if (key.equalsIgnoreCase(compositePropertyName)) {
						String value = importInfo.getEditItem().getStringValue(key);	
						_classLabelsVector.addElement(value);
					}
				}
			}
		}
	}


	/**
	 * Checks that every query property name, and then every value property name, exists on the
	 * form. The two attachment pseudo-properties are not form properties and are skipped. A name
	 * that contains the pointer separator is checked as a pointer chain.
	 */
	private void validateProperties(XDForm form, XDImportItemIntf editData) throws XDException {
		Enumeration names = editData.getQueryPropertyNames();
		while (names.hasMoreElements()) {
			String propName = (String)names.nextElement();
			if (propName.equalsIgnoreCase("ATTACHMENT_STATUS") || propName.equalsIgnoreCase("ATTACHMENT_LOCALFILENAME"))
				continue;
			int index = propName.indexOf(editData.getPointerSeparator());
			if (index != -1) {
				checkForPointerProperty(editData, form, propName, editData.getPointerSeparator(), editData.getClassSeparator());
			} else
				validateProperty(form, propName);
		}
		names = editData.getPropertyNames();
		while (names.hasMoreElements()) {
			String propName = (String)names.nextElement();
			if (propName.equalsIgnoreCase("ATTACHMENT_STATUS") || propName.equalsIgnoreCase("ATTACHMENT_LOCALFILENAME"))
				continue;
			int index = propName.indexOf(editData.getPointerSeparator());
			if (index != -1) {
				checkForPointerProperty(editData, form, propName, editData.getPointerSeparator(), editData.getClassSeparator());
			} else
				validateProperty(form, propName);
		}
	}

	private void validateProperty(XDForm form, String propName) throws XDException {

		// The name is upper-cased before lookup, so names in the import data are matched
		// case-insensitively.
		XDFormProperty prop = form.getXDFormPropertyByDBName(propName.toUpperCase(), true);
		if (prop == null) {
			String pattern = "Property '{0}' was not found in the Detail '{1}' Form";
			String [] args = { propName, form.getType().toString()};
			XDException ex = new XDImportExportException.PropertyNotFoundException(propName, form.getType().toString());
			ex.setLocalizedErrorWithFormat(pattern, args);
			throw ex;
		}
	}

	/**
	 * Walks a pointer chain one token at a time, resolving each token against the previous
	 * property. For example, with separators "." and ":", "OWNER:PERSON.NAME" resolves OWNER on
	 * the form, records PERSON, and then resolves NAME. NAME is looked up in PERSON's edit form if
	 * OWNER points to a different class; otherwise it is looked up among OWNER's pointed primary
	 * keys. StringTokenizer splits on each character of the pointer separator.
	 */
	private void checkForPointerProperty(XDImportItemIntf editData, XDForm form, String propName, String pointerSeparator, String classSeparator) throws XDException {

		XDFormProperty prop = null;
		StringTokenizer token = new StringTokenizer(propName, pointerSeparator);
		int count = 0;
		int level = 0;
		String pointedClass = null;
		XDFormProperty parent = null;
		while (token.hasMoreElements()) {
			propName = (String)token.nextElement();
			String pname = propName;
			int classindex = propName.indexOf(classSeparator);
			if (classindex != -1) {
				if (pointedClass == null)
					pointedClass = propName.substring(classindex + classSeparator.length());
				pname = propName.substring(0, classindex);
			}
			if (count == 0) {
				prop = form.getXDFormPropertyByDBName(pname.toUpperCase(), true);
			} else {
				// The class part of a token overrides the pointer's declared target, which lets a
				// chain name a subclass that the pointer does not point to directly.
				if ((pointedClass != null) && (!prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(pointedClass)))
					prop = getPointedProperty(editData, pointedClass, pname);
				else 
					prop = (XDFormProperty)prop.getPointedPrimaryKeyByDBName(pname.toUpperCase());
				if ((classindex != -1) && (pointedClass != null))
					pointedClass = propName.substring(classindex + classSeparator.length());
			}
			// Only the first two levels must resolve; a missing property deeper in the chain ends
			// the check without an error.
			if ((level > 1) && (prop == null))
				break;

			// Names the parent pointer in the message when the missing property was expected under
			// one.
			if (prop == null) {
				if (parent != null) {
					String pattern = "Property '{0}' was not found under pointer '{1}' in the Detail '{2}' Form";
					String [] args = { pname, parent.getDBName(), form.getType().toString()};
					XDException ex =  new XDImportExportException.PointedPKPropertyNotFoundException(pname, parent.getDBName(), form.getType().toString());
       					ex.setLocalizedErrorWithFormat(pattern, args);
					throw ex;
				}
				String pattern = "Property '{0}' was not found in the Detail '{1}' Form";
				String [] args = { propName, form.getType().toString()};
				XDException ex =  new XDImportExportException.PropertyNotFoundException(propName, form.getType().toString());
       				ex.setLocalizedErrorWithFormat(pattern, args);
				throw ex;
			}

			// A pointer to the root class can point at anything, so the chain is not followed past
			// it.
			if ((prop != null) && (prop.isPointer()) && (prop.getPointedAtXDClass().getDBName().equalsIgnoreCase(_xdCon.getRootXDClass().getDBName())))
				 break;
			count++;
			level++;
			parent = prop;
		}
	}

	/**
	 * Resolves a property in the edit form of an explicitly named class; the form comes from the
	 * shared cache, so its values are cleared.
	 */
	private XDFormProperty  getPointedProperty(XDImportItemIntf editData, String pointedClass, String propName) throws XDException {

		XDForm form = getCachedEditForm(_xdCon, _editFormCache, pointedClass.toUpperCase(), _importOptions.getNestedPKLevelLimit());
		return form.getXDFormPropertyByDBName(propName.toUpperCase(), true);
	}

	/**
	 * Any operation not listed, MOVE included, maps to INSERT.
	 */
	private XDEditOperationENC convertOperation(XDOperationENC operation) {
		XDEditOperationENC retOperation = XDEditOperationENC.INSERT;
		if (operation == XDOperationENC.INSERT)
			retOperation = XDEditOperationENC.INSERT;
		if (operation == XDOperationENC.MODIFY)
			retOperation = XDEditOperationENC.MODIFY;
		if (operation == XDOperationENC.DELETE)
			retOperation = XDEditOperationENC.DELETE;
		if (operation == XDOperationENC.INSERTORMODIFY)
			retOperation = XDEditOperationENC.INSERTORMODIFY;
		return	retOperation;
	}

	/**
	 * Copies either the query values (forLookup) or the edit values into each property of the
	 * item's form. System and auto-sequence properties are skipped unless the options retain them.
	 * On a MODIFY that retains system properties, the creation date and creating user are still
	 * never overwritten.
	 */
	private void populateItem(XDItem baseItem, XDItem item, XDImportItemIntf editData, boolean forLookup) throws XDException {

		XDFormProperty [] props = item.getXDForm().getXDFormProperties(true);

		for (int index = 0; index < props.length; index ++) {
			XDFormProperty prop = props[index]; 
	
			if ((prop.isSystem()) && (_importOptions.getRetainSystemPropertiesOption() == false))
				continue;
	
			if ((prop.getAutoSequence() != null) && (_importOptions.getRetainAutoSequencePropertiesOption() == false))
				continue;
	
			if (item.getEditOperation() == XDEditOperationENC.MODIFY && _importOptions.getRetainSystemPropertiesOption() == true) {
				if (prop.getDBName().equals("S_ROT_CREATE_DATE") || prop.getDBName().equals("S_ROT_CREATE_USR_ID"))
					continue;
			}

			// Pointers start a chain with an empty prefix; populatePointerValue builds the dotted
			// names from there.
			if (prop.isPointer()) {
				populatePointerValue(baseItem, item, editData, prop, "", forLookup);
			} else {
				String propDBName = prop.getDBName();
				copyValue(item, prop, editData, propDBName, forLookup);
			}
		}
	}

	/**
	 * Static and synchronized, so lookups by all workers run one at a time. A null name means no
	 * unit and returns null. A name not found among the property's units, compared
	 * case-insensitively, throws UOMNotFoundException.
	 */
	public static synchronized XDUOM getUOM(XDFormProperty prop, String uomName) throws XDException {
		if (uomName == null)
			return null;
		XDUOM uom = null;
		if (uomName != null) {
			XDUOM[] uoms = prop.getXDUOMs();
			for (int j = 0; j < uoms.length; j++) {
				if (uomName.equalsIgnoreCase(uoms[j].getName())) {
					uom = uoms[j];	
					break;
				}
			}
		}
		if (uom == null) {
			String [] args = { uomName };
			String pattern = "UOM '{0}' not found.";
			XDException ex = new XDImportException.UOMNotFoundException(uomName);
			ex.setLocalizedErrorWithFormat(pattern, args);
			throw ex;
		}
		return uom;
	}

	/**
	 * Sets the canonical default of each non-system property that has one.
	 */
	private void populateDefaultValues(XDItem item) throws XDException {

		XDFormProperty [] props = item.getXDForm().getXDFormProperties(true);
		for (int index = 0; index < props.length; index ++) {
			XDFormProperty prop = props[index];
			if (prop.isSystem())
				continue;
			String value = prop.getDefaultCanonicalStringValue();

			if (value != null) {
				item.setCanonicalStringValue(prop, value);
			}
		}
	}

	/**
	 * Handles one pointer of the main item. A direct value for the pointer name is copied first.
	 * If the import item has no nested pointer item under that name, each pointed primary key is
	 * filled from the prefixed name; for example, pointer OWNER with separator "." reads
	 * OWNER.NAME. Otherwise the nested item becomes a related row through processPointerValues.
	 */
	private void populatePointerValue(XDItem baseItem, XDItem item, XDImportItemIntf editData, XDFormProperty ptr, String parentPChain, boolean forLookup) throws XDException {
		String ptrName = ptr.getDBName();
		ptrName = parentPChain + ptrName;	
		FrameworkDebugLogger.log(_connectionID, "Processing Pointer for Edit:" + ptrName);

		if ((editData.getStringValue(ptrName) != null) || (editData.getQueryStringValue(ptrName) != null)) {
			if (editData.getStringValue(ptrName) != null)
				FrameworkDebugLogger.log(_connectionID, "Setting pointer value : " + ptrName + "=" + editData.getStringValue(ptrName));
			else if (editData.getQueryStringValue(ptrName) != null)
				FrameworkDebugLogger.log(_connectionID, "Setting pointer value : " + ptrName + "=" + editData.getQueryStringValue(ptrName));
			copyValue(item, ptr, editData, ptrName, forLookup);
		}

		if (editData.getPointerValue(ptrName) == null) {
			ptrName += editData.getPointerSeparator();
			XDProperty [] ppKeys = ptr.getPointedPrimaryKeys();
			for (int index = 0; index < ppKeys.length; index++) {
				XDFormProperty ppKey = (XDFormProperty)ppKeys[index];
				if (ppKey.isPointer()) {
					// Nested key pointers use the overload below, which checks only for direct
					// values and does not look for nested import items.
					populatePointerValue(editData, item, ppKey, ptrName, forLookup);
				} else {
					String ppKeyDBName = ppKey.getDBName();
					ppKeyDBName = ptrName + ppKeyDBName;
					copyValue(item, ppKey, editData, ppKeyDBName, forLookup);
				}

			}
			return;
		}
		FrameworkDebugLogger.log(_connectionID, ptrName + "=" + editData.getPointerValue(ptrName));
		processPointerValues(baseItem, item, ptr, editData.getPointerValue(ptrName));
	}

	/**
	 * Fills a pointer found inside another pointer's keys. A direct or query value for the full
	 * prefixed name takes precedence; only when both are absent does it descend into this
	 * pointer's own keys, extending the prefix by one more separator.
	 */
	private void populatePointerValue(XDImportItemIntf editData, XDItem item, XDFormProperty ptr, String parentPChain, boolean forLookup) throws XDException {
		String ptrName = ptr.getDBName();
		ptrName = parentPChain + ptrName;

		FrameworkDebugLogger.log(_connectionID, "Processing Pointer For Edit:" + ptrName);

		if ((editData.getStringValue(ptrName) == null) && (editData.getQueryStringValue(ptrName) == null)) {
			ptrName += editData.getPointerSeparator();
			XDProperty [] ppKeys = ptr.getPointedPrimaryKeys();
			for (int index = 0; index < ppKeys.length; index++) {
				XDFormProperty ppKey = (XDFormProperty)ppKeys[index];
				if (ppKey.isPointer()) {
					populatePointerValue(editData, item, ppKey, ptrName, forLookup);
				} else {
					String ppKeyDBName = ppKey.getDBName();
					ppKeyDBName = ptrName + ppKeyDBName;
					copyValue(item, ppKey, editData, ppKeyDBName, forLookup);
				}

			}
			return;
		}
		if (editData.getStringValue(ptrName) != null)
			FrameworkDebugLogger.log(_connectionID, "Setting pointer value : " + ptrName + "=" + editData.getStringValue(ptrName));
		else if (editData.getQueryStringValue(ptrName) != null)
			FrameworkDebugLogger.log(_connectionID, "Setting pointer value : " + ptrName + "=" + editData.getQueryStringValue(ptrName));
		copyValue(item, ptr, editData, ptrName, forLookup);
	}

	/**
	 * Turns a nested pointer import item into a related row and points ptr at it. It finds the
	 * relation path that ptr follows, reuses or creates the related form for that path, and
	 * appends, validates and fills a row. If a row with the same primary keys is already there,
	 * the new row is dropped and ptr is pointed at the existing one. The pointed class must be a
	 * bottom class.
	 */
	private void processPointerValues(XDItem baseItem, XDItem item, XDFormProperty ptr, XDImportItemIntf ptrItem) throws XDException {

		XDRelationPath path = null;
		XDForm mainForm = baseItem.getXDForm();
		XDForm relForm = null;
		XDForm form = item.getXDForm();	
		String benchClassDBName = ptrItem.getClassDBName();	
		// The main item starts from its class's initial path. A related item starts from the path
		// of its own form, so the chains stay relative to where the pointer lives.
		if (baseItem == item) {
			path = mainForm.getBaseXDClass().getInitialXDRelationPath();
		} else {
			path = form.getXDRelationPath();
		}
		XDClass pointedClass = getXDClass(_xdCon, benchClassDBName.toUpperCase());
		boolean isBottomClass = pointedClass.isBottomClass();

		if (isBottomClass == false) {
			String [] args = { benchClassDBName };
			XDException e = new XDImportException.BottomClassException(benchClassDBName);

			String pattern = "'{0}' is not a bottom class.";
			e.setLocalizedErrorWithFormat(pattern, args);
			throw e;
		}

		XDForm[] relatedForms = baseItem.getXDForm().getRelatedXDForms();

		XDRelationPath[] paths = path.getXDRelationPaths();

		XDRelationPath definedPath = null;
		for (int index = 0, count = paths.length; index < count; index++) {
			// First choice is an outgoing path that ends at ptr's target class through a property
			// with ptr's label.
			if ((paths[index].getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase(ptr.getPointedAtXDClass().getDBName())) && (paths[index].getTerminalXDRelationNode().getXDProperty().getLabel().equalsIgnoreCase(ptr.getLabel())) && (paths[index].getTerminalXDRelationNode().getRelationDirection() == XDRelationDirectionENC.OUTGOING)) {
				definedPath = paths[index];
				break;
			}
		}

		// Second choice is a related form already attached, whose path has an outgoing node from
		// the item's class with ptr's label.
		if (definedPath == null) {
			if (relatedForms.length > 0) {
				for (int index = 0; index < relatedForms.length; index++) {
					XDForm form1 = relatedForms[index];
					XDRelationPath relPath1 = form1.getXDRelationPath();
					XDRelationNode[] nodes = relPath1.getAllNodes();
					boolean found = false;
					for (int index1 = 0; index1 < nodes.length; index1++) {
						if ((nodes[index1].getXDClass().getName().equalsIgnoreCase(item.getXDForm().getBaseXDClass().getName())) && (nodes[index1].getXDProperty().getLabel().equalsIgnoreCase(ptr.getLabel()) && (nodes[index1].getRelationDirection() == XDRelationDirectionENC.OUTGOING))) {
							found = true;
							break;
						}
					}
					if (found) {
						definedPath = relPath1;	
						break;
					}
				}
			}
		}

		// Last choice is any related form that has a property with ptr's DB name.
		if (definedPath == null) {
			if (relatedForms.length > 0) {
				for (int index = 0; index < relatedForms.length; index++) {
					XDForm form1 = relatedForms[index];
					XDRelationPath relPath1 = form1.getXDRelationPath();
					XDFormProperty prop = form1.getXDFormPropertyByDBName(ptr.getDBName(), true);
					if (prop != null) {
						definedPath = relPath1;
						break;
					}
				}
			}
		}
		

		// If the nested item names a subclass of the pointer's target, the path is narrowed to
		// that subclass.
		if (definedPath != null && pointedClass.isSubclassOf(ptr.getPointedAtXDClass()))
			definedPath = definedPath.getXDRelationPathAtSubclass(pointedClass);

		if (definedPath == null) {
			XDException e = new XDImportException.RelationPathNotFoundException();
			throw e;
		}

		int count = relatedForms.length;
		for (int index = 0; index < count; index++) {
			if (relatedForms[index].getXDRelationPath().equals(definedPath)) {
				relForm = relatedForms[index];
				break;
			}
		}

		XDObject[] xdObjects = new XDObject[1];
		xdObjects[0] = baseItem;
		XDItem relItem = null;

		if (relForm == null) {
			// New related forms go to index 0 and receive the same edit options as the main forms.
			relForm = baseItem.getXDForm().insertRelatedEditXDFormAt(0, "DETAIL", definedPath.getTerminalXDRelationNode().getXDClass(), definedPath);	
			setEditOptions(relForm);
		} 
		if (relForm.getBaseXDClass().isBottomClass() == false) {
			String[] args = { relForm.getBaseXDClass().getDBName() };

			XDException e = new XDImportException.BottomClassException(relForm.getBaseXDClass().getDBName());
			String pattern = "'{0}' is not a bottom class.";
			e.setLocalizedErrorWithFormat(pattern, args);
			throw e;
		}
		// Ties the related rows to the base item, so their results come back as part of its
		// cascade.
		relForm.setCascadeResultMode(xdObjects, baseItem.getXDForm());
		XDItemSet relItemSet = relForm.getXDItemSet();
		int relRow = relItemSet.insertRowAtEnd();
		relItem = relItemSet.getXDItem(relRow);

		validate(_xdCon, relForm, ptrItem);
		ImportItemNormalized nPtrItem = new ImportItemNormalized(_xdCon, _editFormCache, ptrItem, _importOptions);
		copyValuesToItem(_xdCon, baseItem, relItem, nPtrItem);

		XDItem existingItem = checkIfItemExists(relItemSet, relItem);
		
		// A new related row takes the base item's operation. For DELETE, its current values are
		// fetched from the store.
		if (existingItem == null) {
			relItem.setEditOperation(baseItem.getEditOperation());
			XDVirtualPointer vp = relItem.getXDVirtualPointer();
			item.setVirtualPointerValue(ptr, vp);
			FrameworkDebugLogger.log(_connectionID, "Associating relItem to pointer : " + ptr.getLabel() + "@" + ptr.getXDForm().getBaseXDClass().getName());
			FrameworkDebugLogger.log(_connectionID, "relItem : " + relItem.getXDForm().getBaseXDClass().getName());

			if (relItem.getEditOperation() == XDEditOperationENC.DELETE)
				relItem.fetchValues();
		} else {
			// Removing the duplicate row means two items that point at the same object share one
			// related row.
			relItemSet.removeRow(relRow);
			XDVirtualPointer vp  = existingItem.getXDVirtualPointer();
			item.setVirtualPointerValue(ptr, vp);
		}
	}

	/**
	 * Returns the first other row whose primary keys equal the item's; the item itself is excluded
	 * by identity, not by its keys.
	 */
	private XDItem checkIfItemExists(XDItemSet itemset, XDItem item) throws XDException {
		
		int rows = itemset.getNumberOfRows();
		for (int i = 0; i < rows; i++) {
			XDItem itm = itemset.getXDItem(i);
			if (itm == item)
				continue;

			boolean ret = item.comparePrimaryKeys(itm);
			if (ret)
				return itm;
		}
		return null;
	}

	/**
	 * Applies the import options to a form before rows are added. The permission, value and
	 * required-value checks are set individually only when all-checking is on; otherwise only
	 * setAllCheckingModes(false) is applied for them.
	 */
	private void setEditOptions(XDForm form) throws XDException {	

		long t1 = System.currentTimeMillis();
		FrameworkDebugLogger.log(_connectionID, "Setting edit options....");
		form.getXDItemSet().setReturnNoteCountMode(false);
		form.setCopyValuesByDBNameForMove(true);
		form.setBatchEditMode(_importOptions.getAutoBatchEditMode());
		form.setEditFailureMode(_importOptions.getEditFailureMode());
		form.setDataReturnMode(_importOptions.getDataReturnMode());

		boolean checkingAll = _importOptions.isAllChecking();
		form.setAllCheckingModes(checkingAll);


		if (checkingAll == true) {
			boolean checkPermissions = _importOptions.isPermissionChecking();
			form.setPermissionCheckingMode(checkPermissions);

			boolean checkValidValues = _importOptions.isValueChecking();
			form.setValueCheckingMode(checkValidValues);

			boolean  checkReqdValues =  _importOptions.isRequiredValueChecking();
			form.setRequiredValueCheckingMode(checkReqdValues);
		}

		boolean checkUKeys = _importOptions.getUniquePKeyCheckingFlag();
		form.setUniquePrimaryKeyCheckingMode(checkUKeys);

		boolean checkExps =  _importOptions.isEvaluateExpression();
		form.setEvaluateExpressionMode(checkExps);

		boolean clearCache = _importOptions.getObjectIDCacheMode();
		form.setObjectIDCacheMode(clearCache);

		boolean dataMode = _importOptions.getDataReturnMode();
		form.setDataReturnMode(dataMode);

		boolean overrideSystem = _importOptions.getRetainSystemPropertiesOption();
		form.setOverrideSystemProperties(overrideSystem);

		boolean overrideAutoSequence = _importOptions.getRetainAutoSequencePropertiesOption();
		form.setOverrideAutoSequenceProperties(overrideAutoSequence);
		FrameworkDebugLogger.log(_connectionID, "allChecking=" + checkingAll);

		FrameworkDebugLogger.log(_connectionID, "checkPermissions=" + form.isPermissionChecking());
		FrameworkDebugLogger.log(_connectionID, "checkValidValues=" + form.isValueChecking());
		FrameworkDebugLogger.log(_connectionID, "checkRequiredValues=" + form.isRequiredValueChecking());
		FrameworkDebugLogger.log(_connectionID, "checkUniquePKeys=" + form.getUniquePrimaryKeyCheckingMode());
		FrameworkDebugLogger.log(_connectionID, "checkExpressions=" + form.isEvaluateExpressionMode());

		long t2 = System.currentTimeMillis();
		FrameworkDebugLogger.recordElapsedTime(_connectionID, "After setting edit options....", t2-t1);
	}

	/**
	 * An operation not listed leaves the item's operation unchanged.
	 */
	private void setEditOperation(XDImportInfo importdata, XDItem item) throws XDException {
		XDOperationENC operation = importdata.getOperation();
		if (operation == XDOperationENC.INSERT)
			item.setEditOperation(XDEditOperationENC.INSERT);
		else if (operation == XDOperationENC.INSERTORMODIFY) {
			item.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		} else if (operation == XDOperationENC.MODIFY) {
			item.setEditOperation(XDEditOperationENC.MODIFY);
		} else if (operation == XDOperationENC.DELETE) {
			item.setEditOperation(XDEditOperationENC.DELETE);
		} else if (operation == XDOperationENC.MOVE) {
			item.setEditOperation(XDEditOperationENC.MOVE);
		}

	}

	/**
	 * Both marks start at the same time, so the first showElapsedTime equals the time since start.
	 */
	public void startTimer() {
		_startTime = System.currentTimeMillis();
		_lastMeasuredTime = System.currentTimeMillis();
	}

	/**
	 * Logs the time since the previous mark and then resets the mark, so consecutive calls give
	 * the duration of each step.
	 */
	public void showElapsedTime(String message) {
		long t = -1;
		StringBuffer buf = new StringBuffer();
		buf.append("Edit:: " + message);
		if (_lastMeasuredTime != -1) {
			t = System.currentTimeMillis() - _lastMeasuredTime;
			buf.append(" Time:" + t + " msec");
		}
		FrameworkDebugLogger.log(_connectionID, buf.toString());
		_lastMeasuredTime = System.currentTimeMillis();
	}

	/**
	 * Logs the time since startTimer without resetting it.
	 */
	public void showTotalTime(String message) {
		long t = -1;
		StringBuffer buf = new StringBuffer();
		buf.append("Edit:: " + message);
		if (_startTime != -1) {
			t = System.currentTimeMillis() - _startTime;
			buf.append(" Time:" + t + " msec");
		}
		FrameworkDebugLogger.log(_connectionID, buf.toString());
	}

	/**
	 * Deletes S_CLS_TABLE rows whose label is one of the recorded labels and whose S_CLS_OP is
	 * "C". The labels are joined into one alternation; for example, labels A and B give "A"|"B"
	 * once the trailing pipe is removed. Results are deleted page by page, and the first failed
	 * row's exception is thrown. The recorded list is cleared only after every page succeeds.
	 */
	private void rollbackClassesClassEntries(Vector classLabels) throws XDException {
		if (classLabels.size() == 0)
			return;
		String queryString = new String();
		for (int i = 0; i < classLabels.size(); i++) {
			String labelName = (String)classLabels.elementAt(i);
			labelName = StringUtils.encodeStringForSpecialChars(labelName);
			queryString = queryString + "\"" + labelName + "\"" + "|";
		}
		if ((queryString.length() > 1) && (queryString.charAt(queryString.length()-1) == '|')) {
			queryString = queryString.substring(0, queryString.length()-1);
		}

		String classDBName = "S_CLS_TABLE";
		XDClass cls = getXDClass(_xdCon, classDBName);
		if (cls == null) {
			String [] args = { classDBName };
			String pattern = "Error retrieving Class Information for '{0}'.";
			XDException ex = new XDImportExportException.ClassNotFoundException(classDBName);
			ex.setLocalizedErrorWithFormat(pattern, args);
			throw ex;
		}
			

		// A nested key level of 2 is used here instead of the import options, because this runs
		// from cancel and may run with no import options.
		XDForm form = getCachedEditForm(_xdCon, _editFormCache, cls.getDBName().toUpperCase(), 2);
		XDFormProperty clsLabelProp = form.getXDFormPropertyByDBName("S_CLS_LABEL", true);
		if (clsLabelProp == null) 
			return;

		if (queryString.length() > 0)
			clsLabelProp.setCanonicalStringValue(queryString);
		XDFormProperty  pendingOpProp = form.getXDFormPropertyByDBName("S_CLS_OP", true);

		if (pendingOpProp == null)
			return;
		pendingOpProp.setCanonicalStringValue("C");

		XDItemSet itemset = form.getXDItemSet();
		int rows = Profiler.executeQuery(itemset);

		// No matching rows leaves the recorded labels in place.
		if (rows == 0)
			return;

		while(rows > 0) {
			itemset.setEditOperation(XDEditOperationENC.DELETE);
			itemset.executeEdit();
			for (int i = 0; i < rows; i++) {
				XDItem item = itemset.getXDItem(i);
				if (item.getEditStatus() == XDEditStatusENC.FAILED)
					throw item.getEditXDException();
			}
			rows = itemset.getNextPage();
		}	
		_classLabelsVector.removeAllElements();
	}

	/**
	 * Returns the detail edit form for a class from the caller's cache, building it on a miss. The
	 * whole cache is cleared as soon as it holds 30 forms, so a form may be rebuilt later. Every
	 * call clears the form's values and sets composite properties to retrieve all subordinates,
	 * even on a hit, so a caller must not rely on values set through an earlier call. The key is
	 * the class name exactly as passed.
	 */
	public static synchronized XDForm getCachedEditForm(XDConnection xdCon, Hashtable formCache, String className, int nestedPKLevel) throws XDException  {
		if (formCache.size() == 30)
			formCache.clear();
		long t1 = System.currentTimeMillis();
		XDForm form = (XDForm)formCache.get(className);
		XDFormOptions options = null;
		if (form == null) {
			XDClass cls = getXDClass(xdCon, className.toUpperCase());
			if (cls == null) {
				String [] args = { className };
				String pattern = "Error retrieving Class Information for '{0}'.";
				XDException ex = new XDImportExportException.ClassNotFoundException(className);
				ex.setLocalizedErrorWithFormat(pattern, args);
				throw ex;
			}
			options = xdCon.getXDFormOptions();
			// Hidden properties are exposed so system columns can be set, and related pointers are
			// generated automatically, which processPointerValues depends on.
			options.setExposeHiddenProperties(true);
			options.setAutoGenerateRelatedPointer(true);
			options.setMainFormNestedPKLimit(nestedPKLevel);
			form = cls.getDetailEditXDForm(options);
			if (form == null) {
				String [] args = { "EDIT", className };
				String pattern = "Error retrieving Class Information for '{0}'.";
				XDException ex = new XDImportExportException.FormNotFoundException("EDIT", className);
				ex.setLocalizedErrorWithFormat(pattern, args);
				throw ex;
			}
			formCache.put(className, form);
		}
		form.clearAllValues();
		
		XDFormProperty[] properties = form.getXDFormProperties();
		for (int i = 0; i < properties.length; i++) {
			XDFormProperty prop = properties[i];
			if (prop.isComposite())
				prop.setRetrieveAllSubordinates(true);
		}

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.XDFORM);
			Profiler.incrementCount(Profiler.XDFORM);
		}
		long t2 = System.currentTimeMillis();
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "Fetching XDForm : ", t2-t1);
		return form;
	}

	/**
	 * Empties the rows of every cached form and its directly attached related forms.
	 */
	private void clearItemSetsInAllForms() throws XDException {

		Enumeration forms = _editFormCache.elements();	
		while (forms.hasMoreElements()) {
			XDForm form = (XDForm)forms.nextElement();
			XDItemSet itemset = form.getXDItemSet();
			itemset.removeAllRows();
			XDForm[] relatedForms = form.getRelatedXDForms();
			for (int i = 0; i < relatedForms.length; i++) {
				XDForm relForm = relatedForms[i];
				XDItemSet relItemSet = relForm.getXDItemSet();
				relItemSet.removeAllRows();
			}
		}
	}


	/**
	 * Takes the query value into the item's lookup item when forLookup is true; otherwise it takes
	 * the edit value into the item itself. Absent values are left alone. A value for S_USR_PASSWD
	 * shorter than 4 characters, such as "abc", throws PasswordLengthTooShortException.
	 */
	private void copyValue(XDItem item, XDFormProperty prop, XDImportItemIntf editData, String propDBName, boolean forLookup) throws XDException {

		if (forLookup) {

			if (editData.getQueryStringValue(propDBName) != null) {

				String propValue = editData.getQueryStringValue(propDBName);
				String qUOM = editData.getUOM(propDBName);
				XDUOM uom = getUOM(prop, qUOM);
			
				XDItem lItem = item.getLookupXDItem();
				copyValue(lItem, prop, propValue, uom);
			}
		} else {    	
			if (editData.getStringValue(propDBName) != null) {
				String propValue = editData.getStringValue(propDBName);
				if (prop.getDBName().equals("S_USR_PASSWD")) {
					if (propValue.length() < 4) {
						XDException e = new XDImportException.PasswordLengthTooShortException();
						throw e;
					}
				}
				String uomName = editData.getUOM(propDBName);
				XDUOM uom = getUOM(prop, uomName);
				copyValue(item, prop, propValue, uom);
			}
		}
	}
			
	/**
	 * First tries the value as display text. FLOAT and INTEGER properties are then also set from
	 * the canonical form, with any error from that step ignored. If display parsing fails on a
	 * boolean, date or number format, the canonical form is used instead. For example, a date
	 * already in canonical form that fails display parsing is stored through the fallback.
	 */
	private void copyValue(XDItem item, XDFormProperty prop, String value, XDUOM uom) throws XDException {
		boolean flip = false;
		try {
			item.setStringValue(prop, value, uom);
			try {
			if (prop.getDisplayType() == XDDataTypeENC.FLOAT ||
				prop.getDisplayType() == XDDataTypeENC.INTEGER)
				item.setCanonicalStringValue(prop, value, uom);
			} catch (Exception e) {}

		} catch (XDEditException.BooleanValueException be) {
			flip = true;
		} catch (XDEditException.DateFormatException de) {		
					flip = true;
		} catch (XDEditException.NumberFormatException ne) {
			flip = true;
		}
		if (flip == true) {
			item.setCanonicalStringValue(prop, value, uom);
		}
	}

	/**
	 * With a non-blank target locale code, finds the first S_LOC_CLASS row whose locale group code
	 * matches and returns its locale info. It returns null when a property is missing or no row
	 * matches, so the caller leaves the connection's locale as it is. With no target code, it
	 * returns the locale saved at construction.
	 */
	private XDLocaleInfo getNewUserXDLocaleInfo() throws XDException {

		if (_exportOptions.getTargetLocaleCode() != null && _exportOptions.getTargetLocaleCode().trim().length() > 0) {
			XDClass cls = getXDClass(_xdCon, "S_LOC_CLASS");
			XDForm form = cls.getDefaultXDForm();
			XDFormProperty localeGroupProp = form.getXDFormPropertyByDBName("S_LOC_LOCALE_GROUP_ID", true);
			if (localeGroupProp == null)
				return null;
			
			XDFormProperty localCodeProp = (XDFormProperty)localeGroupProp.getPointedPrimaryKeyByDBName("S_LGR_LOCALE_CODE");
			if (localCodeProp == null)
				return null;
			localCodeProp.setCanonicalStringValue(_exportOptions.getTargetLocaleCode());
			XDItemSet itemset = form.getXDItemSet();
			Profiler.executeQuery(itemset);
			if (itemset.getNumberOfRows() == 0)
				return null;
			XDItem item = itemset.getXDItem(0);
			XDLocaleInfo info = (XDLocaleInfo)item.getMetamodelXDObject();
			return info;
		}

		return _origXDLocaleInfo;
	}

	/**
	 * All three kinds of rows are bound to the item's virtual pointer, so they can be saved before
	 * the item has an object ID.
	 */
	private void addCascadeItems(XDItem item, XDImportInfo importInfo) throws XDException {
		Vector notesInfos = importInfo.getXDNoteInfos();
		Vector attachmentsInfos = importInfo.getXDAttachmentInfos();
		Vector permissionInfos = importInfo.getXDPermissionInfos();
		associateNotes(notesInfos, item);
		associateAttachments(attachmentsInfos, item);
		associatePermissions(permissionInfos, item);
	}

	/**
	 * Adds one S_TXD_CLASS row per note, linked to the item through S_TXD_ENTITY_ID and carrying
	 * the item's operation. The related form is found by its incoming path, and is reused if
	 * already attached, otherwise inserted.
	 */
	private void associateNotes(Vector notesInfos, XDItem item) throws XDException {
		if (notesInfos.size() == 0)
			return;


		XDForm form = item.getXDForm();
		XDClass cls = form.getBaseXDClass();
		XDRelationPath path = cls.getInitialXDRelationPath();
		XDRelationDirectionENC [] directions = {XDRelationDirectionENC.INCOMING};
		XDClassFamilyENC [] family = { XDClassFamilyENC.SYSTEM, XDClassFamilyENC.APPLICATION, XDClassFamilyENC.SUPPLEMENTAL };
		XDRelationPath[] paths = path.getXDRelationPaths(directions, family);
		XDRelationPath notesPath = null;
		for (int i = 0 ; i < paths.length; i++) {
			XDRelationPath p = paths[i];
			if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_TXD_CLASS") && p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_TXD_ENTITY_ID")) {
				notesPath = p;
				break;
			}
		}

		XDForm notesForm = form.getRelatedXDForm("DETAIL", notesPath);
		if (notesForm == null) {
			notesForm = form.insertRelatedEditXDFormAt(0, "DETAIL", notesPath.getTerminalXDRelationNode().getXDClass(), notesPath);
		}

		XDObject[] xdObjects = new XDObject[1];
		xdObjects[0] = item;
		notesForm.setCascadeResultMode(xdObjects, form);
		XDItemSet notesItemSet = notesForm.getXDItemSet();
		XDFormProperty entityIDProp = notesForm.getXDFormPropertyByDBName("S_TXD_ENTITY_ID");
		XDFormProperty noteTypeIDProp = notesForm.getXDFormPropertyByDBName("S_TXD_ITY_ID");
		XDFormProperty noteTypeProp = (XDFormProperty)noteTypeIDProp.getPointedPrimaryKeyByDBName("S_ITY_NAME");
		XDFormProperty titleProp = notesForm.getXDFormPropertyByDBName("S_TXD_NAME");
		XDFormProperty isPrivateProp = notesForm.getXDFormPropertyByDBName("S_TXD_IS_PRIVATE");
		XDFormProperty isUrgentProp = notesForm.getXDFormPropertyByDBName("S_TXD_IS_URGENT_TEXT");
		XDFormProperty languageCodeProp = notesForm.getXDFormPropertyByDBName("S_TXD_LANGUAGE_CODE");
		XDFormProperty textProp = notesForm.getXDFormPropertyByDBName("S_TXD_TEXT");
		for (int i = 0; i < notesInfos.size(); i++) {
			XDNoteInfo note = (XDNoteInfo)notesInfos.elementAt(i);
			String noteTypeName = note.getNoteTypeName();
			String title = note.getTitle();
			String languageCode = note.getLanguageCode();
			String isPrivate = note.isPrivate();
			String isUrgent = note.isUrgent();
			String text = note.getText();
			int row = notesItemSet.insertRowAtEnd();
			XDItem notesItem = notesItemSet.getXDItem(row);
			notesItem.setEditOperation(item.getEditOperation());
			notesItem.setVirtualPointerValue(entityIDProp, item.getXDVirtualPointer());
			notesItem.setCanonicalStringValue(titleProp, title);
			notesItem.setCanonicalStringValue(isPrivateProp, isPrivate);
			notesItem.setCanonicalStringValue(isUrgentProp, isUrgent);
			notesItem.setCanonicalStringValue(languageCodeProp, languageCode);
			notesItem.setCanonicalStringValue(textProp, text);
			notesItem.setCanonicalStringValue(noteTypeProp, noteTypeName);
		}
	}

	/**
	 * Attachments are always linked to the object itself here, through the S_GOL_CLASS rows.
	 */
	private void associateAttachments(Vector attachmentInfos, XDItem item) throws XDException {
		if (attachmentInfos.size() == 0)
			return;
		addCascadeItemsForGOL(attachmentInfos, item);
	}

	/**
	 * Adds permission rows for each info. A user produces an S_UOO_CLASS row with the item's
	 * operation and a granted flag of "1" for GRANT or "0" for REVOKE. A group produces an
	 * S_GOO_CLASS row that is inserted or modified for GRANT and deleted for REVOKE. An info with
	 * both a user and a group produces both rows. Any other operation value leaves the flag, or
	 * the group row's operation, unset.
	 */
	private void associatePermissions(Vector  permissionInfos, XDItem item) throws XDException {
		if (permissionInfos.size() == 0)
			return;
		XDForm form = item.getXDForm();
		XDClass cls = form.getBaseXDClass();
		XDRelationPath path = cls.getInitialXDRelationPath();
		XDRelationDirectionENC [] directions = {XDRelationDirectionENC.INCOMING};
		XDClassFamilyENC [] family = { XDClassFamilyENC.SYSTEM, XDClassFamilyENC.APPLICATION, XDClassFamilyENC.SUPPLEMENTAL };
		XDRelationPath[] paths = path.getXDRelationPaths(directions, family);
		XDRelationPath uooPath = null;
		XDRelationPath gooPath = null;
		for (int i = 0; i < paths.length; i++) {
				XDRelationPath p = paths[i];
				if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_UOO_CLASS") && p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_UOO_OBJ_ID")) 
					uooPath = p;
				if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_GOO_CLASS") && p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_GOO_OBJ_PTR"))
					gooPath = p;
		}

		XDForm uooForm = form.getRelatedXDForm("DETAIL", uooPath);
		if (uooForm == null) {
			uooForm = form.insertRelatedEditXDFormAt(0, "DETAIL", uooPath.getTerminalXDRelationNode().getXDClass(), uooPath);
		}
		XDFormProperty objIDProp = uooForm.getXDFormPropertyByDBName("S_UOO_OBJ_ID");
		XDFormProperty userIDProp = uooForm.getXDFormPropertyByDBName("S_UOO_USR_ID");
		XDFormProperty nameProp = (XDFormProperty)userIDProp.getPointedPrimaryKeyByDBName("S_USR_NAME");
		XDFormProperty isGrantedProp = uooForm.getXDFormPropertyByDBName("S_UOO_IS_GRANTED");

		XDForm gooForm = form.getRelatedXDForm("DETAIL", gooPath);
		if (gooForm == null) {
			gooForm = form.insertRelatedEditXDFormAt(0, "DETAIL", gooPath.getTerminalXDRelationNode().getXDClass(), gooPath);
		}

		XDFormProperty gooObjIDProp = gooForm.getXDFormPropertyByDBName("S_GOO_OBJ_PTR");
		XDFormProperty groupIDProp = gooForm.getXDFormPropertyByDBName("S_GOO_PMG_ID");
		XDFormProperty groupNameProp = (XDFormProperty)groupIDProp.getPointedPrimaryKeyByDBName("S_PMG_NAME");
		XDObject[] xdObjects = new XDObject[1];
		xdObjects[0] = item;
		uooForm.setCascadeResultMode(xdObjects, form);
		gooForm.setCascadeResultMode(xdObjects, form);
		XDItemSet uooItemSet = uooForm.getXDItemSet();
		XDItemSet gooItemSet = gooForm.getXDItemSet();
		for (int i = 0; i < permissionInfos.size(); i++) {
			XDPermissionInfo permissionInfo = (XDPermissionInfo)permissionInfos.elementAt(i);
			String operation = permissionInfo.getOperation();
			String user = permissionInfo.getUser();
			String group = permissionInfo.getGroup();
			if (user != null) {
				int row = uooItemSet.insertRowAtEnd();	
				XDItem item1 = uooItemSet.getXDItem(row);
				item1.setEditOperation(item.getEditOperation());
				if (operation.toUpperCase().equalsIgnoreCase("GRANT")) {
					item1.setCanonicalStringValue(isGrantedProp, "1", null);
				} else if (operation.toUpperCase().equalsIgnoreCase("REVOKE")) {
					item1.setCanonicalStringValue(isGrantedProp, "0");
				}	
				item1.setVirtualPointerValue(objIDProp, item.getXDVirtualPointer());
				item1.setCanonicalStringValue(nameProp, user);
			}
			if (group != null) {
				int row = gooItemSet.insertRowAtEnd();
				XDItem item1 = gooItemSet.getXDItem(row);	
				if (operation.toUpperCase().equalsIgnoreCase("GRANT")) {
					item1.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
				} else if (operation.toUpperCase().equalsIgnoreCase("REVOKE")) {
					item1.setEditOperation(XDEditOperationENC.DELETE);
				}	
				item1.setVirtualPointerValue(gooObjIDProp, item.getXDVirtualPointer());
				item1.setCanonicalStringValue(groupNameProp, group);
			}
		}
	}

	/**
	 * Adds one S_GPH row per attachment, carrying the item's operation. A linking S_GOL row to the
	 * item is added only when the attach-to-class status is not "true", compared
	 * case-insensitively. The attachment form is reached through the link form's pointer
	 * S_GOL_GPH_OBJ_ID.
	 */
	private void addCascadeItemsForGOL(Vector attachmentInfos, XDItem item) throws XDException {
		XDForm form = item.getXDForm();
		XDClass cls = form.getBaseXDClass();
		XDRelationPath path = cls.getInitialXDRelationPath();
		XDRelationDirectionENC [] directions = {XDRelationDirectionENC.INCOMING};
		XDClassFamilyENC [] family = { XDClassFamilyENC.SYSTEM, XDClassFamilyENC.APPLICATION, XDClassFamilyENC.SUPPLEMENTAL };
		XDRelationPath[] paths = path.getXDRelationPaths(directions, family);
		XDRelationPath golPath = null;
		for (int i = 0 ; i < paths.length; i++) {
			XDRelationPath p = paths[i];
			if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_GOL_CLASS") && p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_GOL_OBJ_ID")) {
				golPath = p;
				break;
			}
		}

		XDForm golForm = form.getRelatedXDForm("DETAIL", golPath);	
		if (golForm == null) {
			golForm = form.insertRelatedEditXDFormAt(0, "DETAIL", golPath.getTerminalXDRelationNode().getXDClass(), golPath);
		}

		XDFormProperty objIDProp = golForm.getXDFormPropertyByDBName("S_GOL_OBJ_ID");
		XDFormProperty  gphObjIDProp = golForm.getXDFormPropertyByDBName("S_GOL_GPH_OBJ_ID");
		XDRelationPath gphPath = golPath.getXDRelationPathOut(gphObjIDProp);

		XDForm gphForm = form.getRelatedXDForm("DETAIL", gphPath);

		if (gphForm == null) {
			gphForm = form.insertRelatedEditXDFormAt(0, "DETAIL", gphPath.getTerminalXDRelationNode().getXDClass(), gphPath);
		}

		XDObject [] xdObjects = new XDObject[1];
		xdObjects[0] = item;

		golForm.setCascadeResultMode(xdObjects, form);
		gphForm.setCascadeResultMode(xdObjects, form);
		XDItemSet golItemSet = golForm.getXDItemSet();
		XDItemSet gphItemSet = gphForm.getXDItemSet();

		XDFormProperty typeProp = gphForm.getXDFormPropertyByDBName("S_GPH_TYPE");
		XDFormProperty versionProp = gphForm.getXDFormPropertyByDBName("S_GPH_CHAR_VERSION");
		XDFormProperty titleProp = gphForm.getXDFormPropertyByDBName("S_GPH_TITLE");
		XDFormProperty viewCommandIDProp = gphForm.getXDFormPropertyByDBName("S_GPH_CMD_ID");
		XDFormProperty viewCommandNameProp = (XDFormProperty)viewCommandIDProp.getPointedPrimaryKeyByDBName("S_CMD_NAME");
		XDFormProperty fileHostNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_HOST_ALS_PTR");
		XDFormProperty fileHostProp = (XDFormProperty)fileHostNameProp.getPointedPrimaryKeyByDBName("S_ALS_NAME");
		XDFormProperty fileBasePathNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_BASEPATH_ALS_PTR");
		XDFormProperty fileBasePathProp = (XDFormProperty)fileBasePathNameProp.getPointedPrimaryKeyByDBName("S_ALS_NAME");
		XDFormProperty subDirProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_SUBDIR");
		XDFormProperty fileNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_NAME");
		XDFormProperty cdromPtrProp = gphForm.getXDFormPropertyByDBName("S_GPH_CDR_PTR");
		XDFormProperty cdromBookProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_BOOKNO");
		XDFormProperty cdromStartPageProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_SPAGE");
		XDFormProperty cdromEndPageProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_EPAGE");
		XDFormProperty cdromNumberProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_NO");
		XDFormProperty unixCommandAliasProp = (XDFormProperty)gphForm.getXDFormPropertyByDBName("S_GPH_UNIX_COM_ALS_PTR").getPointedPrimaryKeyByDBName("S_ALS_NAME");
		
		for (int i = 0; i < attachmentInfos.size(); i++ ) {
			XDAttachmentInfo attachmentInfo = (XDAttachmentInfo)attachmentInfos.elementAt(i);
			String inGOL = attachmentInfo.getAttachToClassStatus();
			String type = attachmentInfo.getType();
			String title = attachmentInfo.getTitle();
			String version = attachmentInfo.getVersion();
			String subDir = attachmentInfo.getSubDir();
			String fileName = attachmentInfo.getFileName();
			String viewCommand = attachmentInfo.getCommandName();
			String fileHost = attachmentInfo.getFileHost();
			String fileBasePath = attachmentInfo.getFileBasePath();
			String fileView = attachmentInfo.getViewCommand();
			String cdromBook = attachmentInfo.getCDROMBookNumber();
			String cdromStartPage = attachmentInfo.getCDROMStartPage();
			String cdromEndPage = attachmentInfo.getCDROMEndPage();
			String cdromNumber = attachmentInfo.getCDROMNumber();

			int row = gphItemSet.insertRowAtEnd();
			XDItem gphItem = gphItemSet.getXDItem(row);

				gphItem.setEditOperation(item.getEditOperation());
				gphItem.setCanonicalStringValue(typeProp, type);
				gphItem.setCanonicalStringValue(versionProp, version);
				gphItem.setCanonicalStringValue(titleProp, title);
				gphItem.setCanonicalStringValue(viewCommandNameProp, viewCommand);
				gphItem.setCanonicalStringValue(fileHostProp, fileHost);
				gphItem.setCanonicalStringValue(fileBasePathProp, fileBasePath);
				gphItem.setCanonicalStringValue(subDirProp, subDir);
				gphItem.setCanonicalStringValue(fileNameProp, fileName);
				gphItem.setCanonicalStringValue(cdromBookProp, cdromBook);
				gphItem.setCanonicalStringValue(cdromStartPageProp, cdromStartPage);
				gphItem.setCanonicalStringValue(cdromEndPageProp, cdromEndPage);
				gphItem.setCanonicalStringValue(cdromNumberProp, cdromNumber);
				gphItem.setCanonicalStringValue(unixCommandAliasProp, fileView);

				if (!inGOL.equalsIgnoreCase("true")) {
					row = golItemSet.insertRowAtEnd();
					XDItem golItem = golItemSet.getXDItem(row);
					golItem.setEditOperation(item.getEditOperation());	
					golItem.setVirtualPointerValue(objIDProp, item.getXDVirtualPointer());
					golItem.setVirtualPointerValue(gphObjIDProp, gphItem.getXDVirtualPointer());
				}
		}
	}

	/**
	 * The class-level counterpart of addCascadeItemsForGOL. The link path runs outward to
	 * S_CLS_TABLE through BOTTOM_CLASS_ID, and from there comes in from S_GCL_CLASS. A link row is
	 * added only when the attach-to-class status is "true".
	 */
	private void addCascadeItemsForGCL(Vector attachmentInfos, XDItem item) throws XDException {
		XDForm form = item.getXDForm();
		XDClass cls = form.getBaseXDClass();
		XDRelationPath path = cls.getInitialXDRelationPath();
		XDRelationDirectionENC [] directions = {XDRelationDirectionENC.INCOMING};
		XDClassFamilyENC [] family = { XDClassFamilyENC.SYSTEM, XDClassFamilyENC.APPLICATION, XDClassFamilyENC.SUPPLEMENTAL };
		XDRelationPath[] paths = path.getXDRelationPaths();
		XDRelationPath gclPath = null;
		for (int i = 0 ; i < paths.length; i++) {
			XDRelationPath p = paths[i];
			if (p.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_CLS_TABLE") && p.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("BOTTOM_CLASS_ID")) {
				XDRelationPath[] paths1 = p.getXDRelationPaths(directions, family);
				for (int j = 0; j < paths1.length; j++) {
					XDRelationPath p1 = paths1[j];
					if (p1.getTerminalXDRelationNode().getXDClass().getDBName().equalsIgnoreCase("S_GCL_CLASS") && p1.getTerminalXDRelationNode().getXDProperty().getDBName().equalsIgnoreCase("S_GCL_OBJ_CLS_ID")) {
						gclPath = p1;
						break;
					}
				}
				if (gclPath != null)
					break;
			}
		}

		XDForm gclForm = form.getRelatedXDForm("DETAIL", gclPath);	
		if (gclForm == null) {
			gclForm = form.insertRelatedEditXDFormAt(0, "DETAIL", gclPath.getTerminalXDRelationNode().getXDClass(), gclPath);
		}

		XDFormProperty inGCLObjIDProp = gclForm.getXDFormPropertyByDBName("S_GCL_CLS_OBJ_ID");
		XDFormProperty  gphObjIDProp = gclForm.getXDFormPropertyByDBName("S_GCL_GPH_OBJ_ID");
		XDRelationPath gphPath = gclPath.getXDRelationPathOut(gphObjIDProp);

		XDForm gphForm = form.getRelatedXDForm("DETAIL", gphPath);

		if (gphForm == null) {
			gphForm = form.insertRelatedEditXDFormAt(0, "DETAIL", gphPath.getTerminalXDRelationNode().getXDClass(), gphPath);
		}

		XDObject [] xdObjects = new XDObject[1];
		xdObjects[0] = item;

		gclForm.setCascadeResultMode(xdObjects, form);
		gphForm.setCascadeResultMode(xdObjects, form);
		XDItemSet gclItemSet = gclForm.getXDItemSet();
		XDItemSet gphItemSet = gphForm.getXDItemSet();

		XDFormProperty typeProp = gphForm.getXDFormPropertyByDBName("S_GPH_TYPE");
		XDFormProperty versionProp = gphForm.getXDFormPropertyByDBName("S_GPH_CHAR_VERSION");
		XDFormProperty titleProp = gphForm.getXDFormPropertyByDBName("S_GPH_TITLE");
		XDFormProperty viewCommandIDProp = gphForm.getXDFormPropertyByDBName("S_GPH_CMD_ID");
		XDFormProperty viewCommandNameProp = (XDFormProperty)viewCommandIDProp.getPointedPrimaryKeyByDBName("S_CMD_NAME");
		XDFormProperty fileHostNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_HOST_ALS_PTR");
		XDFormProperty fileHostProp = (XDFormProperty)fileHostNameProp.getPointedPrimaryKeyByDBName("S_ALS_NAME");
		XDFormProperty fileBasePathNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_BASEPATH_ALS_PTR");
		XDFormProperty fileBasePathProp = (XDFormProperty)fileBasePathNameProp.getPointedPrimaryKeyByDBName("S_ALS_NAME");
		XDFormProperty subDirProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_SUBDIR");
		XDFormProperty fileNameProp = gphForm.getXDFormPropertyByDBName("S_GPH_FILE_NAME");
		XDFormProperty cdromPtrProp = gphForm.getXDFormPropertyByDBName("S_GPH_CDR_PTR");
		XDFormProperty cdromBookProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_BOOKNO");
		XDFormProperty cdromStartPageProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_SPAGE");
		XDFormProperty cdromEndPageProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_EPAGE");
		XDFormProperty cdromNumberProp = (XDFormProperty)cdromPtrProp.getPointedPrimaryKeyByDBName("S_CDR_NO");
		XDFormProperty unixCommandAliasProp = (XDFormProperty)gphForm.getXDFormPropertyByDBName("S_GPH_UNIX_COM_ALS_PTR").getPointedPrimaryKeyByDBName("S_ALS_NAME");
		
		for (int i = 0; i < attachmentInfos.size(); i++ ) {
			XDAttachmentInfo attachmentInfo = (XDAttachmentInfo)attachmentInfos.elementAt(i);
			String inGCL = attachmentInfo.getAttachToClassStatus();
			String type = attachmentInfo.getType();
			String title = attachmentInfo.getTitle();
			String version = attachmentInfo.getVersion();
			String subDir = attachmentInfo.getSubDir();
			String fileName = attachmentInfo.getFileName();
			String viewCommand = attachmentInfo.getCommandName();
			String fileHost = attachmentInfo.getFileHost();
			String fileBasePath = attachmentInfo.getFileBasePath();
			String fileView = attachmentInfo.getViewCommand();
			String cdromBook = attachmentInfo.getCDROMBookNumber();
			String cdromStartPage = attachmentInfo.getCDROMStartPage();
			String cdromEndPage = attachmentInfo.getCDROMEndPage();
			String cdromNumber = attachmentInfo.getCDROMNumber();

			int row = gphItemSet.insertRowAtEnd();
			XDItem gphItem = gphItemSet.getXDItem(row);

				gphItem.setEditOperation(item.getEditOperation());
				gphItem.setCanonicalStringValue(typeProp, type);
				gphItem.setCanonicalStringValue(versionProp, version);
				gphItem.setCanonicalStringValue(titleProp, title);
				gphItem.setCanonicalStringValue(viewCommandNameProp, viewCommand);
				gphItem.setCanonicalStringValue(fileHostProp, fileHost);
				gphItem.setCanonicalStringValue(fileBasePathProp, fileBasePath);
				gphItem.setCanonicalStringValue(subDirProp, subDir);
				gphItem.setCanonicalStringValue(fileNameProp, fileName);
				gphItem.setCanonicalStringValue(cdromBookProp, cdromBook);
				gphItem.setCanonicalStringValue(cdromStartPageProp, cdromStartPage);
				gphItem.setCanonicalStringValue(cdromEndPageProp, cdromEndPage);
				gphItem.setCanonicalStringValue(cdromNumberProp, cdromNumber);
				gphItem.setCanonicalStringValue(unixCommandAliasProp, fileView);

				if (inGCL.equalsIgnoreCase("true")) {
					row = gclItemSet.insertRowAtEnd();
					XDItem gclItem = gclItemSet.getXDItem(row);
					gclItem.setEditOperation(item.getEditOperation());	
					gclItem.setVirtualPointerValue(inGCLObjIDProp, item.getXDVirtualPointer());
					gclItem.setVirtualPointerValue(gphObjIDProp, gphItem.getXDVirtualPointer());
				}
		}
	}


	/**
	 * Static and synchronized, so class lookups by all workers run one at a time; the result may
	 * be null, and callers check it.
	 */
	public static synchronized XDClass getXDClass(XDConnection xdCon, String className) throws XDException {
		long t1 = System.currentTimeMillis();
		
		XDClass xdClass = Profiler.getXDClassByDBName(xdCon, className);
		long t2 = System.currentTimeMillis();
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "Getting XDClass : ", t2-t1);
		return xdClass;
	}


	/**
	 * Returns the number of rows loaded by Profiler.executeQuery and logs how long the query took.
	 */
	public static synchronized int executeQuery(XDConnection xdCon, XDItemSet itemset) throws XDException {
		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin execute query ......");
		long t1 = System.currentTimeMillis();
		int rows = Profiler.executeQuery(itemset);
		long t2 = System.currentTimeMillis();
		
		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End execute query......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After Executing query......", t2-t1);
		return rows;
	}

	/**
	 * Builds the items for a batch; the returned list is index-aligned with _itemInfos, not with
	 * importList.
	 */
	public Vector beforeEdit(XDConnection xdCon, Vector importList) throws XDException {

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin beforeEdit ......");
		long t1 = System.currentTimeMillis();
		Vector retList =  populateXDItems(importList);
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.BEFOREEDIT);
			Profiler.incrementCount(Profiler.BEFOREEDIT);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End beforeEdit ......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After beforeEdit......", t2-t1);
		return retList;
	}


	/**
	 * Wraps processResults with timing; it is called once for each item that was edited.
	 */
	public void afterEdit(XDConnection xdCon, XDItem item, XDImportInfo importData) throws XDException {

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin afterEdit ......");
		long t1 = System.currentTimeMillis();
		processResults(item, importData);
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.AFTEREDIT);
			Profiler.incrementCount(Profiler.AFTEREDIT);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End afterEdit ......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After afterEdit......", t2-t1);
	}

	/**
	 * Edits a single item together with its cascade rows; the returned flag is passed back from
	 * XDItem.executeEdit unchanged.
	 */
	public boolean executeEdit(XDConnection  xdCon, XDItem item) throws XDException {

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin execute edit ......");
		long t1 = System.currentTimeMillis();
		boolean status = item.executeEdit();
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.EXECUTEEDIT);
			Profiler.incrementCount(Profiler.EXECUTEEDIT);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End execute edit ......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After Executing item edit......", t2-t1);
		return status;
	}

	/**
	 * Sends all items to the connection in one batch call against the given form.
	 */
	public void executeEdit(XDConnection xdCon, Vector items, XDForm form) throws XDException {

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin batch execute edit ......");
		long t1 = System.currentTimeMillis();
		_xdCon.executeEdit(form, items);
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.BATCHEXECUTEEDIT);
			Profiler.incrementCount(Profiler.BATCHEXECUTEEDIT);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End batch execute edit ......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After Executing batch edit......", t2-t1);
	}

	public ImportItemNormalized normalizeItem(XDConnection xdCon, XDImportItemIntf item) throws XDException {
		FrameworkDebugLogger.log(_connectionID, "Begin Normalizing ...........");
		long t1 = System.currentTimeMillis();
		ImportItemNormalized nItem = new ImportItemNormalized(_xdCon, _editFormCache, item, _importOptions);
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.NORMALIZEITEM);
			Profiler.incrementCount(Profiler.NORMALIZEITEM);
		}

		FrameworkDebugLogger.log(_connectionID, "End Normalizing ...........");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After Normalizing item ......", t2-t1);
		return nItem;
	}

	/**
	 * Fills the lookup item from query values first, then the item from edit values. Finally,
	 * lookup values are copied into columns that the edit values did not set, so edit values
	 * always take precedence over query values.
	 */
	public void copyValuesToItem(XDConnection xdCon, XDItem rootItem, XDItem item, ImportItemNormalized nItem) throws XDException {
		
		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin copy values......");
		long t1 = System.currentTimeMillis();

		if (item.getLookupXDItem() != null) {
			populateItem(rootItem, item, nItem, true);
		}
		populateItem(rootItem, item, nItem, false);
		if (item.getLookupXDItem() != null) {
			copyValuesFromLookupItemToItem(item);
		}
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.POPULATEITEM);
			Profiler.incrementCount(Profiler.POPULATEITEM);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End copy values......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After copying item......", t2-t1);
	}

	public void validate(XDConnection xdCon, XDForm form, XDImportItemIntf item) throws XDException {
		FrameworkDebugLogger.log(xdCon.getConnectionID(), "Begin validating ......");
		long t1 = System.currentTimeMillis();
		validateProperties(form, item);
		long t2 = System.currentTimeMillis();

		if (Profiler.STATUS) {
			Profiler.elapseTime(t1, Profiler.VALIDATEITEM);
			Profiler.incrementCount(Profiler.VALIDATEITEM);
		}

		FrameworkDebugLogger.log(xdCon.getConnectionID(), "End validating ......");
		FrameworkDebugLogger.recordElapsedTime(xdCon.getConnectionID(), "After Validating item ......", t2-t1);
	}


	/**
	 * Pairs an executed item with its import info, so results can be matched by item identity
	 * after the edit.
	 */
	class FrameworkItem {
		FrameworkItem(XDItem item, XDImportInfo info) {
			_xdItem = item;
			_importInfo = info;
		}
		XDItem _xdItem = null;
		XDImportInfo _importInfo = null;
	}

	/**
	 * Returns the info paired with this exact item object, or null; the search is linear in the
	 * batch size.
	 */
	XDImportInfo findXDImportInfo(Vector vec, XDItem item) throws XDException {
		for (int i = 0; i < vec.size(); i++) {
			FrameworkItem fItem = (FrameworkItem)vec.elementAt(i);
			if (fItem._xdItem == item)
				return fItem._importInfo;
		}
		return null;
	}


	/**
	 * Fills each column that is still unset from the lookup item. A pointer, or a key under one,
	 * is skipped when any of that pointer's keys was already set, so a pointer is never built from
	 * a mix of edit and lookup keys.
	 */
	private void copyValuesFromLookupItemToItem(XDItem item) throws XDException {

		XDItem lItem = item.getLookupXDItem();
		for (int i = 0; i < item.getNumberOfColumns(); i++) {
			XDFormProperty prop = item.getXDFormProperty(i);	
			if (item.isValueModified(prop))
				continue;
			String value = lItem.getCanonicalStringValue(prop);
			if (value != null) {
				if (!isValueSetForPtrAndPPKs(item, prop))
					item.setCanonicalStringValue(prop, value);
			}
		}

	}

	/**
	 * True when the property, or any pointed key of it or of its top pointer, has been modified on
	 * the item.
	 */
	private boolean isValueSetForPtrAndPPKs(XDItem item, XDFormProperty prop) throws XDException {
			if (prop.isPointer() || prop.isUnderPointer()) {
				if (prop.isPointer()) {
					boolean ret = isValueSetForPPKs(item, prop);
					if (ret == true)
						return true;
				}
				if (prop.isUnderPointer()) {
					boolean ret = isValueSetForPPKs(item, (XDFormProperty)prop.getTopPointerXDProperty());
					if (ret == true)
						return true;
				}
			}
			if (item.isValueModified(prop))
				return true;

			return false;
	}

	/**
	 * Walks a pointer's primary keys recursively through nested pointers; it stops at the first
	 * modified key.
	 */
	private boolean isValueSetForPPKs(XDItem item, XDFormProperty ptr) throws XDException {

		if (ptr.isPointer() == false)
			return false;

		XDProperty[] pks = ptr.getPointedPrimaryKeys();
		for (int i = 0; i < pks.length; i++) {
			XDFormProperty prop = (XDFormProperty)pks[i];
			if (item.isValueModified(prop))
				return true;
			boolean ret = isValueSetForPPKs(item, prop);
			if (ret)
				return ret;
		}
		return false;
	}


	/**
	 * A value of -1 means the timer has not started, so elapsed times are not appended to the log
	 * line.
	 */
	long		_startTime = -1;
	long		_lastMeasuredTime = -1;

	/**
	 * The current import batch; null when the worker holds an export instead.
	 */
	Vector 	_importInfos;
	/**
	 * Import infos of the items built for the batch, at the same indexes as those items.
	 */
	Vector	_itemInfos;
	/**
	 * Checked at fixed points in run, startExport and processUsingXDApi; cleared after each run.
	 */
	boolean 		_isCancelled = false;

	private FrameworkThreadSynchronizer _threadSynchronizer;
	private XDObserver 		_observer;
	private XDDebugTracer 		_logger;
	XDConnection	 		_xdCon;

	boolean 		_done = false;
	boolean 		_isAssignedForBlock = false;

	int 			_id;

	XDExportFormat _exportFormat = null;
	XDExportParam _exportParam = null;
	/**
	 * Set by startExport when the export threw an XDException.
	 */
	boolean _hasError = false;
	private XDImportOptions _importOptions;
	private XDExportOptions _exportOptions;
	/**
	 * Labels of class entries created by imports on this worker; cancel deletes those entries, and
	 * the list is emptied only after the deletion succeeds.
	 */
	Vector _classLabelsVector = null;
	/**
	 * Edit forms owned by this worker, keyed by class DB name and reused across batches;
	 * getCachedEditForm clears it once it holds 30 forms.
	 */
	Hashtable _editFormCache = new Hashtable(100);
	/**
	 * The connection's locale before any export switched it; exports without a target locale
	 * restore it.
	 */
	XDLocaleInfo _origXDLocaleInfo = null;
	String _connectionID = null;
}
