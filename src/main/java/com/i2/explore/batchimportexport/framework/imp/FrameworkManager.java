/*
 * Runs batch import and export over a pool of workers, each holding its own server connection.
 * initialize builds the worker pool, the thread pool, a shared thread synchronizer and one
 * production floor each for import and export, and register then gives every idle worker the
 * observer and tracer. doImport cuts items into batches on the import floor, and processItems
 * hands those batches to workers. doExport puts each param on the export floor, and export hands
 * those params to workers. With a pool size of one, each batch runs on the calling thread through
 * the first worker; otherwise workers run on pool threads and report back through the
 * synchronizer, which moves them from the active list to the idle list. cancel, commit, rollback
 * and close reach every worker through the pool.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDCacheENC;
import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportParam;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDLicenseInfo;
import com.i2.explore.xdapi.XDManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FrameworkManager {

    /**
     * Must run before any other method, since each of them reads the pools built here. The worker
     * size from the configurator is used only when it is positive, so a null configurator or a
     * size of zero gives one worker; a size of 4 gives four workers, each logging in with the same
     * settings.
     */
    public void initialize(XDConfigurator config) throws XDException {
        _config = config;

        int poolSize = 1;
        if (_config != null) {
            if (_config.getWorkerSize() > 0) {
                poolSize = _config.getWorkerSize();
            }
        }

		_poolSize = poolSize;
		// The same synchronizer is given to every worker, and export and processItems wait on it
		// for whichever worker finishes next.
		_threadSynchronizer = new FrameworkThreadSynchronizer();
		_workerPool = new FrameworkWorkerPool(poolSize, _threadSynchronizer);
		_workerThreadPool = new FrameworkThreadPool (poolSize);

		_importProductionFloor = new FrameworkProductionFloor(poolSize);
		_exportProductionFloor = new FrameworkProductionFloor(poolSize);

		_isCancelled = false;

		// Gathering extra information which is not available outside FrameworkManager
		// It is done for super user check.
		FrameworkWorker worker = (FrameworkWorker) _workerPool._idleWorkers.elementAt(0);
		XDConnection conn = worker._xdCon;
		if (conn != null) {
			_isSuperUser = conn.getXDUser().isSuperUser();
		}
    }


	/**
	 * Returns the connection of whichever worker is first in the idle list, and that worker
	 * changes as workers move between lists. Returns null before initialize or while every worker
	 * is active.
	 */
	public XDConnection getXDConnection() throws XDException {

		if (_workerPool == null)
			return null;

		if (_workerPool._idleWorkers.size() == 0)		// Hopefully this won't happen
			return null;

		FrameworkWorker worker = (FrameworkWorker)_workerPool._idleWorkers.elementAt(0);

		return worker._xdCon;
	}



	/**
	 * The observer is wrapped so that callbacks from several worker threads are serialized.
	 * invalidateConnections reads failed items from this wrapper, so register must run before a
	 * multi-worker import.
	 */
	public void register(XDObserver observer, XDDebugTracer logger) {
		this._logger = logger;

		FrameworkDebugLogger.register (logger);

		this._observer = new ThreadSafeObserver (observer);

		if (_workerPool != null) {
			// Workers report through the thread-safe wrapper; without an observer they have none.
			_workerPool.registerObserver (observer == null ? null : this._observer, logger);
		}
	}


    /**
     * Does nothing when no configurator was given at initialize, because only then is _xdconfig
     * built. A read-only license throws before any state changes.
     */
    public void doImport(Vector importItems, XDImportOptions options) throws XDException {
        if (_xdconfig == null) {
            return;
        }

		XDLicenseInfo li = XDManager.getXDLicenseInfo(_xdconfig);
		if (li.isReadOnly())
			throw new XDImportException.ReadOnlyLicenseException ();

		_isCancelled = false;

		_importOptions = options;

		// Clearing the flag when blocking is off lets a later blocking import pick a new block
		// worker in processItems.
		if (_importOptions.getBlockOption() == false)
			_isAssignedForBlock = false;

		if (importItems == null)
			return;

		if (_importOptions.getEnableDebugLogFlag ())
			FrameworkDebugLogger.enableDebug (true);

		// An empty vector or a zero batch size leaves the floor empty, so processing is skipped.
		this.readInImportItems (importItems);

		if (_importProductionFloor.isEmpty()) {
			return;
		}

		processItems ();
    }



    /**
     * Only idle workers receive the format, so call this while no export is running.
     */
    public void setExportFormat(Class exportClass) throws XDException {
        FrameworkWorker worker;

        for (int i=0; i <_workerPool._idleWorkers.size(); i++) {
            worker =  (FrameworkWorker)_workerPool._idleWorkers.elementAt (i);
            worker.setExportFormat (exportClass);
        }
    }



    public void doExport(Vector exportParams, XDExportOptions options) throws XDException {
		_isCancelled = false;
		_hasError = false;
		_exportOptions = options;
		// A worker's error in an earlier export does not stop this one.
		for (int i=0; i<_workerPool._idleWorkers.size(); i++)
			((FrameworkWorker)_workerPool._idleWorkers.elementAt(i))._hasError = false;

		// Each param becomes one entry on the export floor before any worker is assigned.
		this.readInExportItems (exportParams);

		export();
	}

	
	/**
	 * With one worker, the whole floor is exported synchronously inside assignWorkersForExport.
	 * Otherwise each pass gives params to idle workers and then blocks until one worker finishes
	 * and is released. The loop repeats until the floor is empty and no worker is active.
	 */
	protected void export() throws XDException {
		try {
			if (_exportProductionFloor.isEmpty())
				return;

			if (_poolSize == 1) { // It is a single thread mode. Taking a short cuts for export progress
				assignWorkersForExport();
				return;
			}

			while (_exportProductionFloor.isEmpty() == false || _workerPool._activeWorkers.size() != 0) {
				if (_isCancelled == true) {
					_workerPool.cancel();
					return;				// break out
				}

				assignWorkersForExport();

				// assignWorkersForExport sets this flag when the worker it obtains reports an
				// error from its last param.
				if (_hasError) {
					throw new XDExportException.ExportFrameworkException();
				}

				// A null result hands out no worker, so the loop only checks its conditions again.
				FrameworkWorker finishedWorker = _threadSynchronizer.waitForWorker();
				if (finishedWorker != null) {
					handleWorkerNotificationForExport(finishedWorker);
				}
			}

			return;

		}
		catch (XDException ex) {
            FrameworkDebugLogger.log ("mainLoop()::Got XDException");
            throw ex;
        }
		finally {
			// A cancel or an error leaves the remaining params unexported; they are not carried
			// over into the next export, nor waited for by close.
			_exportProductionFloor = new FrameworkProductionFloor(_poolSize);
		}
	}


	/**
	 * Server-side caches are cleared through the first idle worker's connection, with the caches
	 * chosen by the kind passed in. A kind that matches no branch clears nothing at this step.
	 */
	public void invalidateCache(XDCacheENC cache) throws XDException {
		if (_workerPool == null)
			return;

		if (_workerPool._idleWorkers.size() == 0)		// Hopefully this won't happen
			return;

		FrameworkWorker worker = (FrameworkWorker)_workerPool._idleWorkers.elementAt(0);
		XDConnection conn = worker._xdCon;

		if (cache == XDCacheENC.SERVER) {
			conn.invalidateServerCache();
		}
		else if (cache == XDCacheENC.CLASS) {
			conn.getXDServerCache().clearXDClassCache();
			conn.getXDServerCache().clearExcludeClassCache();
			conn.getXDServerCache().clearReadPermissionInfoCache();
			conn.getXDServerCache().clearGroupToClassPermissionCache();
		}
		else if (cache == XDCacheENC.FORM) {
			conn.getXDServerCache().clearXDFormCache();
		}
		else if (cache == XDCacheENC.PERMISSION) {
			conn.getXDServerCache().clearGroupToClassPermissionCache();
		}
		else if (cache == XDCacheENC.CUSTOM_FUNCTION) {
			conn.getXDServerCache().clearCustomFunctionCache();
		}
		else if (cache == XDCacheENC.EXPRESSION) {
			conn.getXDServerCache().clearExpressionCache();
		}
		else if (cache == XDCacheENC.ORGANIZER) {
			conn.getXDServerCache().clearOrganizerCache();
		}
		else if (cache == XDCacheENC.UOM) {
			conn.getXDServerCache().clearUOMCache();
		}
		else if (cache == XDCacheENC.LOCALE) {
			conn.getXDServerCache().clearLoginInfoCache();
			conn.getXDServerCache().clearLocaleGroupCache();
			conn.getXDServerCache().clearUserGroupManageInfoCache();
		}
		else if (cache == XDCacheENC.EDIT) {
			conn.getXDServerCache().clearEditCache();
		}

		// With exactly one idle worker, the metamodel step is skipped. Otherwise every idle
		// worker, the first included, invalidates its metamodel cache.
		if (_workerPool._idleWorkers.size() == 1)		// Nothing remains to invalidate
			return;

		for (int i=0; i<_workerPool._idleWorkers.size(); i++) {
			worker = (FrameworkWorker)_workerPool._idleWorkers.elementAt(i);
			conn = worker._xdCon;
			conn.invalidateMetamodelCache ();
		}
	}


	public boolean isSuperUser() throws XDException {
		return _isSuperUser;
	}


	/**
	 * Active workers are cancelled at once. The flag then stops the import and export loops, and
	 * the single-worker import loop, before their next batch.
	 */
	public void cancel() throws XDException {
		_workerPool.cancel();
		_isCancelled = true;
	}


	/**
	 * Commits on every worker, active and idle, because each worker holds its own connection.
	 */
	public void commitTransactions() throws XDException {
		_workerPool.commitTransactions();
	}


	public void rollbackTransactions() throws XDException {
		_workerPool.rollbackTransactions();
	}


	public void close() throws XDException {
		if (_exportProductionFloor == null && _importProductionFloor == null)
			return;
		// The loop repeats only while both floors are missing or still hold work. A cancel during
		// that time cancels the workers, and the pools are then closed.
		do {
			if (_isCancelled == true) {
				_workerPool.cancel();
				break;				// break out
			}
		} while ((_exportProductionFloor == null || _exportProductionFloor.isEmpty() == false) && 
			     (_importProductionFloor == null || _importProductionFloor.isEmpty() == false));

		// The total is measured from startTimer; if startTimer was never called, the message
		// carries no time.
		showTotalTime ("ImportManager:: Total");
		FrameworkDebugLogger.log ("Done processing");
		// The thread pool is closed first, then every worker, and both worker lists are emptied.
		_workerThreadPool.close ();
		_workerPool.close ();
	}


	 // Main thread loop to drive all the importing

	protected void processItems() throws XDException {
		try {
			// The first blocking import makes the first idle worker the block worker. No other
			// worker is chosen until doImport clears the flag on a non-blocking call.
			if (_isAssignedForBlock == false && _importOptions.getBlockOption()) {
				_isAssignedForBlock = true;
				FrameworkWorker worker = _workerPool.getWorker();
				worker.setAssignedForBlock(true);
			}

			if (_importProductionFloor.isEmpty())
				return;

			// This is the single-worker path. Batches run synchronously in assignWorkersForImport,
			// which checks for a cancel, but not for a block failure, between batches.
			if (_poolSize == 1) { // It is a single thread mode. Taking a short cuts for import progress
				assignWorkersForImport();
			}

			else while (_workerPool.invalidateConnections  (_importOptions) == false) {
				if (_importProductionFloor.isEmpty() && _workerPool._activeWorkers.size() == 0)
					return;

				if (_isCancelled == true) {
					_workerPool.cancel();
					// The batches in flight end here, so that none reports into the next import.
					while (_workerPool._activeWorkers.size() != 0) {
						FrameworkWorker worker = _threadSynchronizer.waitForWorker();
						if (worker != null)
							handleWorkerNotificationForImport(worker);
					}
					break;				// break out
				}

				// Each pass gives out as many pending batches as idle workers allow, then waits
				// for one worker to finish and releases it before assigning again.
				assignWorkersForImport();
				FrameworkWorker finishedWorker = _threadSynchronizer.waitForWorker();

				if (finishedWorker != null) {
					handleWorkerNotificationForImport(finishedWorker);
				}
			}

			return;

		}
		catch (XDException ex) {
            FrameworkDebugLogger.log ("mainLoop()::Got XDException");
            throw ex;
        }
        catch (Exception ex) {
            // Other exceptions are wrapped, so callers only ever see XDException.
            throw new XDException (ex);
        }
		finally {
			// A cancel, a block failure or an error leaves the remaining batches unprocessed; they
			// are not carried over into the next import, nor waited for by close.
			_importProductionFloor = new FrameworkProductionFloor(_poolSize);
		}
	}



	/**
	 * Cuts the items into consecutive batches of at most the batch size, with the last batch
	 * holding the remainder. For example, 7 items with a batch size of 3 give batches of 3, 3 and
	 * 1.
	 */
	private synchronized void readInImportItems(Vector items) {
		showElapsedTime ("Begin Parsing");
		try {
			// A full floor turns the whole call into a no-op, so none of these items are queued.
			if (_importProductionFloor.isFull())
				return;

			// The batch size is read from the import options, so doImport must set _importOptions
			// before this runs. A batch size of zero or less reads in nothing, as in the parsers.
			int size = _importOptions.getBatchSize();
			if (size <= 0)
				return;

			Vector editData = null;

			int totalItems = items.size();

			for (int i=0; i<totalItems; ) {
				
				// size shrinks only for the last batch. i advances in the inner loop, not in the
				// for header.
				int diff = items.size() - i;
				if (size > diff) {
					size = diff;
				}

				editData = new Vector();

				for (int offset=0; offset<size; offset++) {
					editData.addElement (items.elementAt (i++));
				}

				_importProductionFloor.addForImport (editData);
			}
			
			FrameworkDebugLogger.log("Added " + items.size() + " items to queue");
		}
		catch (Exception ex) {
			FrameworkDebugLogger.log ("Got an exception in parsing:" + ex.toString());
		}
	}


	/**
	 * Each export param becomes its own batch, whereas imports are grouped by batch size.
	 */
	private void readInExportItems(Vector exportParams) {
		showElapsedTime ("Begin Parsing");
		try {
			if (_exportProductionFloor.isFull())
				return;

			for (int i=0; i<exportParams.size();) {
				_exportProductionFloor.addForExport (exportParams.elementAt (i++));
			}
			
			// The logged count is the floor size after adding, which may differ from the number of
			// params passed.
			FrameworkDebugLogger.log("Added " + _exportProductionFloor.size() + " items to queue");
		}
		catch (Exception ex) {
			FrameworkDebugLogger.log ("Got an exception in parsing:" + ex.toString());
		}
	}


	/**
	 * Until this runs, both marks stay at -1 and the time display methods print their messages
	 * without a duration.
	 */
	public void startTimer () {
		_startTime = System.currentTimeMillis();
		_lastMeasuredTime = System.currentTimeMillis();
	}


	/**
	 * Reports the time since the previous call or since startTimer, then resets the mark so the
	 * next call measures the following step.
	 */
	public void showElapsedTime(String message) {
		StringBuffer buf = new StringBuffer();
		buf.append ("Edit:: " + message);
		if (_lastMeasuredTime != -1) {
			buf.append (" Time:" + (System.currentTimeMillis() - _lastMeasuredTime) + " msec");
		}
		FrameworkDebugLogger.log(buf.toString());

		_lastMeasuredTime = System.currentTimeMillis();
	}


	/**
	 * Measures from startTimer and, unlike showElapsedTime, leaves the marks unchanged.
	 */
	public void showTotalTime(String message) {
		StringBuffer buf = new StringBuffer();
		buf.append ("Edit:: " + message);
		if (_startTime != -1) {
			buf.append (" Time:" + (System.currentTimeMillis() - _startTime) + " msec");
		}

		FrameworkDebugLogger.log(buf.toString());
	}


	private void assignWorkersForImport() throws XDException {
		FrameworkWorker worker;

		// With one worker, each batch runs on the calling thread. The worker moves to the active
		// list, runs startImport, and is moved back by handleWorkerNotificationForImport before
		// the next batch, so it is again at index zero.
		if (_poolSize == 1) {				// Single thread mode ....
			worker = (FrameworkWorker) _workerPool._idleWorkers.elementAt(0);

			Vector batchesToEdit = _importProductionFloor.getBatchesToImport();
			Vector editDatas;

			// The cancel flag is checked between batches, so a cancel from another thread takes
			// effect after the batch in progress.
			for (int i=0; i<batchesToEdit.size() && _isCancelled == false; i++) {
				editDatas = (Vector)batchesToEdit.elementAt(i);
				worker.setItemsToProcess(editDatas, (XDImportOptions)_importOptions.clone());
				_workerPool.updateWorkerStatusForImport (worker);	// Move it to active worker pool
				worker.startImport();
				handleWorkerNotificationForImport(worker);
			}
			return;
		}

		Vector batchesToEdit = _importProductionFloor.getBatchesToImport();
		Vector editDatas;

		// Each pending batch gets the next worker from the idle rotation. The method returns as
		// soon as no worker is idle, which leaves the remaining batches for a later pass of
		// processItems.
		for (int i=0; i<batchesToEdit.size(); i++) {

			worker = _workerPool.obtainWorker ();			// Obtain from idle worker pool

			if (worker == null) {
				return;
			}
			// If it is a block option don't send work to anyone else until finished

			if (_importOptions.getBlockOption() == true
				 && _isAssignedForBlock == true
				 && worker.isAssignedForBlock() == false) {		// Check if it has finished assigning
				while (true) {								// Find the worker assigned for block
					if (worker.isAssignedForBlock() == true)
						break;

					worker = _workerPool.obtainWorker();
					if (worker.isDone() == false)
						return;

					if (worker == null)
						return;								// Do nothing
				}
			} 

			// When no block assignment is active, the worker's block flag is cleared before it
			// takes the batch.
			if (_isAssignedForBlock == false)
				worker.setAssignedForBlock (false);

			 // processItems counts the active list when deciding whether it still has finished
			 // workers to wait for.
			 _workerPool.updateWorkerStatusForImport (worker);	// Move it to active worker pool

			editDatas = (Vector)batchesToEdit.elementAt(i);

			worker.setItemsToProcess(editDatas, (XDImportOptions)_importOptions.clone());

			try {
				_importProductionFloor.markForImport(editDatas, "B");	// "B" means BUSY for all the edit datas in batch
				// A failure to start the worker is only logged.
				_workerThreadPool.execute(worker);
			}
			catch (Exception ex) {
				FrameworkDebugLogger.log ("ImportManager::assignWorkers() - " + ex.toString());
			}
		}
	}


	private void assignWorkersForExport() throws XDException {
		FrameworkWorker worker;

		// Same shape as the import assignment, with one export param per worker instead of a batch
		// of items.
		if (_poolSize == 1) {				// Single thread mode ....
			worker = (FrameworkWorker) _workerPool._idleWorkers.elementAt(0);

			Vector batchesToExport = _exportProductionFloor.getBatchesToExport();
			XDExportParam param;

			for (int i=0; i<batchesToExport.size(); i++) {
				param = (XDExportParam)batchesToExport.elementAt(i);
				worker.setParam(param, (XDExportOptions)_exportOptions.clone());
				_workerPool.updateWorkerStatusForExport (worker);	// Move it to active worker pool
				worker.startExport();
				handleWorkerNotificationForExport(worker);
			}
			return;
		}

		Vector batchesToExport = _exportProductionFloor.getBatchesToExport();
		XDExportParam param;

		for (int i=0; i<batchesToExport.size(); i++) {
			worker = _workerPool.obtainWorker ();			// Obtain from idle worker pool

			if (worker == null) {
				return;
			}

			// A worker whose previous export failed gets no new param; the flag hands control back
			// to export, which throws.
			if (worker._hasError) {				// Let main thread to take care of it
				_hasError = true;
				return;
			}

			param = (XDExportParam)batchesToExport.elementAt(i);
			worker.setParam(param, (XDExportOptions)_exportOptions.clone());


			try {
				_workerPool.updateWorkerStatusForExport (worker);	// Move it to active worker pool
				_exportProductionFloor.markForExport(param, "B");	// "B" means BUSY for all the export params in batch
				_workerThreadPool.execute(worker);
			}
			catch (Exception ex) {
				FrameworkDebugLogger.log ("ExportManager::assignWorkers() - " + ex.toString());
			}
		}
	}


	/**
	 * Runs once a worker's batch ends, on either path. The batch leaves the import floor and the
	 * worker returns to the idle list, which lets the main loops reach their end conditions.
	 */
	private void handleWorkerNotificationForImport(FrameworkWorker worker) {
		_importProductionFloor.removeForImport (worker.getItemsToProcess());  
		_workerPool.releaseWorkerForImport (worker);
	}


	/**
	 * The export counterpart: the param leaves the export floor and the worker returns to the idle
	 * list.
	 */
	private void handleWorkerNotificationForExport(FrameworkWorker worker) {
		_exportProductionFloor.removeForExport (worker.getParam ()); 
		_workerPool.releaseWorkerForExport  (worker);
	}



	String _configDir = null;
	private XDObserver _observer = null;
	private XDDebugTracer _logger = null;

	/**
	 * Each run replaces its floor with a new empty one when it ends, so a floor only ever holds
	 * the current run's work.
	 */
	FrameworkProductionFloor _importProductionFloor = null;
	FrameworkProductionFloor _exportProductionFloor = null;

	XDConfigurator	_config = null;

    /**
     * Built by the worker pool only when a configurator is present. doImport reads the license
     * through it and treats null as nothing to do.
     */
    XDConfigEntry _xdconfig = null;

    XDImportOptions _importOptions = null;
    XDExportOptions _exportOptions = null;

	FrameworkThreadSynchronizer _threadSynchronizer = null;
	FrameworkThreadPool _workerThreadPool = null;
	FrameworkWorkerPool _workerPool = null;

	/**
	 * Volatile because cancel can be called from a thread other than the one running the import or
	 * export loop.
	 */
	volatile boolean	_isCancelled = false;
	/**
	 * Whether a block worker has been picked for blocking imports; processItems sets it and
	 * doImport clears it when blocking is off.
	 */
	boolean	_isAssignedForBlock = false;

	/**
	 * -1 means not yet measured, and the time display methods then leave out the duration.
	 */
	private long _startTime = -1;
	private long _lastMeasuredTime = -1;

	private boolean _isSuperUser = false;

	/**
	 * Set when an obtained export worker reports an error, and cleared at the start of each
	 * doExport.
	 */
	private boolean _hasError = false;

	private int _poolSize = 1;




	/**
	 * Keeps every worker in either the idle list or the active list; the manager moves workers
	 * between the two as batches start and finish.
	 */
	class FrameworkWorkerPool {

		/**
		 * Every worker uses one connection entry built from the configurator and opens its own
		 * connection through it, so a pool size of 3 means three logins. If any login fails, the
		 * workers already built are closed and the list is emptied before the exception is
		 * rethrown.
		 */
		public FrameworkWorkerPool(int poolSize, FrameworkThreadSynchronizer threadSynchronizer) throws XDException {
            try {
                if (_config != null) {
                    String serverHost = _config.getServerHost();
                    int serverPort = _config.getServerPort();
                    String imageHost = _config.getImageHost();
                    int imagePort = _config.getImagePort();
                    String dbLabel = _config.getDBLabel();
                    String j2eeserver = _config.getJ2EEServer();
                    String protocol = _config.getProtocol();

                    _xdconfig = new XDConfigEntry();
                    _xdconfig.setAllServerValues(dbLabel, serverHost, serverPort, j2eeserver, protocol, imageHost, imagePort, protocol);

					if (_config.getServerUrl() != null)
						_xdconfig.setServerUrl (_config.getServerUrl());

					if (_config.getImageServerUrl() != null)
						_xdconfig.setImageServerUrl (_config.getImageServerUrl());
                    _xdconfig.setForcedDedicated(true);
                }

				for (int i=0; i<poolSize; i++) {

					XDConnection connection = null;

					if (_config != null) {
						FrameworkDebugLogger.log(StringUtils.NEWLINE + " Connecting to DB for User " + _config.getUserName() + ";" + StringUtils.NEWLINE); 
						FrameworkDebugLogger.log("Connecting to " + _config.getDBLabel() + "@" + _config.getServerHost() + ":" + _config.getServerPort()); 
                        // Profiling wraps only the connect call, recording its time and a count
                        // under the connection entry.
                        if (Profiler.STATUS) {
                            Profiler.startTime ();
                        }
						connection = getConnection(_xdconfig, _config.getUserName(), _config.getPassword());
						if (Profiler.STATUS) {
						    Profiler.elapseTime (Profiler.XDCONNECTION);
						    Profiler.incrementCount (Profiler.XDCONNECTION);
						}
						FrameworkDebugLogger.log(StringUtils.NEWLINE + "'" + _config.getDBLabel() + "' Login Successful for User " + _config.getUserName() + StringUtils.NEWLINE); 
					}

					FrameworkWorker worker = new FrameworkWorker(i, connection, threadSynchronizer);

					_idleWorkers.addElement(worker);
				}
            }
            catch (XDException ex) {
                for (int i=0; i<_idleWorkers.size(); i++) {
                    FrameworkWorker worker = (FrameworkWorker)_idleWorkers.elementAt(i);
                    worker.close();
                }
                _idleWorkers.removeAllElements();
                throw ex;
            }
		}



		/**
		 * Sets the observer on idle workers only, so call it while no batch is in progress.
		 */
		public void registerObserver (XDObserver observer, XDDebugTracer logger) {
			for (int i=0; i<_idleWorkers.size(); i++) {
				FrameworkWorker worker = (FrameworkWorker)_idleWorkers.elementAt(i);
				worker.setObserver (observer, logger);
			}
		}


		public void releaseWorkerForImport(FrameworkWorker worker) {
			_idleWorkers.addElement(worker);
			_activeWorkers.removeElement(worker);
		}


		public void releaseWorkerForExport(FrameworkWorker worker) {
			_idleWorkers.addElement(worker);
			_activeWorkers.removeElement(worker);
		}


		/**
		 * Gives out idle workers in rotation through an enumeration that restarts once it runs
		 * out. The returned worker stays in the idle list until an updateWorkerStatus call moves
		 * it. Returns null when no worker is idle.
		 */
		public FrameworkWorker obtainWorker() {
			FrameworkWorker worker;

			if (_idleWorkers.size() > 0) {
				if (_idleWorkerEnum == null) {
					_idleWorkerEnum = _idleWorkers.elements();
				}
				if (_idleWorkerEnum.hasMoreElements () == false) {
					_idleWorkerEnum = _idleWorkers.elements();
				}
				worker = (FrameworkWorker)_idleWorkerEnum.nextElement();

				return worker;
			}
			return null;
		}


		/**
		 * Moves the worker from the idle list to the active list; releaseWorkerForImport reverses
		 * this move.
		 */
		public void updateWorkerStatusForImport(FrameworkWorker worker) {
			_idleWorkers.removeElement(worker);
			_activeWorkers.addElement(worker);
		}


		public void updateWorkerStatusForExport(FrameworkWorker worker) {
			_idleWorkers.removeElement(worker);
			_activeWorkers.addElement(worker);
		}


		/**
		 * Unlike obtainWorker, this returns the first idle worker and does not advance the
		 * rotation.
		 */
		public FrameworkWorker getWorker() {
			FrameworkWorker worker;

			if (_idleWorkers.size() > 0) {
				worker = (FrameworkWorker)_idleWorkers.elementAt(0);
				return worker;
			}

			return null;
		}


		// If any items have already failed under the block option, cancel and roll back all workers
		
		public boolean invalidateConnections(XDImportOptions options) throws XDException {
			// Failed items are read from the manager's observer wrapper, so register must have
			// run. Failures count only when blocking is on.
			boolean isTerminated = false;

			if (_observer.getFailedItems () != null && _observer.getFailedItems ().length > 0 && options.getBlockOption() == true) {
				isTerminated = true;
			}
			
			if (isTerminated) {
				cancel();
				rollbackTransactions();
			}

			return isTerminated;
		}


		/**
		 * Cancels only active workers, since idle ones have no batch to stop.
		 */
		public void cancel() throws XDException {
			FrameworkWorker worker;

			for (int i=0; i<_activeWorkers.size(); i++) {
				worker = (FrameworkWorker)_activeWorkers.elementAt(i);
				worker.cancel ();
			}
		}


		/**
		 * Active workers commit first, then idle ones.
		 */
		public void commitTransactions() throws XDException {
			FrameworkWorker worker;
			for (int i=0; i<_activeWorkers.size(); i++) {
				worker = (FrameworkWorker)_activeWorkers.elementAt(i);
				worker.commitTransactions ();
			}
			for (int i=0; i<_idleWorkers.size(); i++) {
				worker = (FrameworkWorker)_idleWorkers.elementAt(i);
				worker.commitTransactions ();
			}
		}


		public void rollbackTransactions() throws XDException {
			FrameworkWorker worker;
			for (int i=0; i<_activeWorkers.size(); i++) {
				worker = (FrameworkWorker)_activeWorkers.elementAt(i);
				worker.rollbackTransactions ();
			}
			for (int i=0; i<_idleWorkers.size(); i++) {
				worker = (FrameworkWorker)_idleWorkers.elementAt(i);
				worker.rollbackTransactions ();
			}
		}


		/**
		 * Active workers are closed before idle ones, then both lists are cleared.
		 */
		public void close() throws XDException {
			FrameworkWorker worker;

			for (int i=0; i<_activeWorkers.size(); i++) {
				worker = (FrameworkWorker)_activeWorkers.elementAt(i);
				worker.close ();
			}

			for (int i=0; i<_idleWorkers.size(); i++) {
				worker = (FrameworkWorker)_idleWorkers.elementAt(i);
				worker.close ();
			}

			_idleWorkers.removeAllElements();
			_activeWorkers.removeAllElements();
		}


        /**
         * A null password selects the autologin factory call; otherwise the password goes to the
         * call that takes an encrypted password. Both calls receive SRM_KEY as their last
         * argument.
         */
        public XDConnection getConnection(XDConfigEntry cfg, String userName, String password) throws XDException {
            XDConnection connection = null;

            if (password == null) {
                connection = XDManager.createXDConnectionWithAutologin(cfg, userName, SRM_KEY);
            }
            else {
                connection = XDManager.createXDConnectionWithEncryptedPassword(cfg, userName, password, SRM_KEY);
            }

            return connection;
        }

		XDConfigEntry[] _configEntries = null;
		Hashtable _workers = new Hashtable();
		Vector _idleWorkers = new Vector();
		Vector _activeWorkers = new Vector();
		Vector _appConnections = new Vector();

		/**
		 * Rotation state for obtainWorker; it stays null until the first call.
		 */
		Enumeration _idleWorkerEnum = null;

        private static final String SRM_KEY = "rO0ABXNyAB5jb20uc3VuLmNyeXB0by5wcm92aWRlci5ERVNLZXlrNJw12hVomAIAAVsAA2tleXQAAltCeHB1cgACW0Ks8xf4BghU4AIAAHhwAAAACEmw/Uoj32Rw";
	}



	/**
	 * Runs each callback, except close, under the wrapper's own lock, so workers on different
	 * threads never call the wrapped observer at the same time. With no observer the callbacks do
	 * nothing, and the boolean ones return false.
	 */
	class ThreadSafeObserver implements XDObserver {
		XDObserver _observer;

		ThreadSafeObserver(XDObserver observer) {
			_observer = observer;
		}

		public void handleSuccess(XDImportInfo editData, String message) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleSuccess(editData, message);
			}
		}

		public void handleSuccess(String message) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleSuccess(message);
			}
		}

		public boolean beforeEdit(XDImportInfo editData, XDConnection con) {
			synchronized (this) {
				if (_observer != null)
					return _observer.beforeEdit(editData, con);
				else 
					return false;
			}
		}

		public boolean afterEdit(XDImportInfo editData, XDConnection con) {
			synchronized (this) {
				if (_observer != null)
					return _observer.afterEdit(editData, con);
				else 
					return false;
			}
		}

		public void handleError(XDImportInfo editData, XDException e) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleError(editData, e);
			}		
		}

		public void handleError(XDImportInfo editData, String errorMessage) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleError(editData, errorMessage);
			}
		}
		
		public void handleError(XDException e) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleError(e);
			}
		}

		public void handleItemError(XDException e) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleItemError(e);
			}
		}

		public void handleItemSuccess(XDItem item) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleItemSuccess(item);
			}
		}
		
		public void handleError(String msg) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleError(msg);
			}
		}
		
		public void handleLog(String msg) {
			synchronized (this) {
				if (_observer != null)
					_observer.handleLog(msg);
			}
		}



		/**
		 * invalidateConnections reads this between batches; it returns null when no observer was
		 * registered.
		 */
		public XDImportInfo[] getFailedItems() {
			synchronized (this) {
				if (_observer != null)
					return _observer.getFailedItems();
				else
					return null;
			}
		}


		/**
		 * Unlike the callbacks, close takes no lock.
		 */
		public void close() {
			if (_observer != null)
				_observer.close();
		}
	}
}
