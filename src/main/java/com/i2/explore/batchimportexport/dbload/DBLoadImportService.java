/*
 * Imports DBLoad text into the repository through an XDFrameworkService, cutting the parsed input
 * into batches and deciding per batch, and again at the end, whether work is committed or rolled
 * back. The archive entry points extract each entry into a temp folder beside the archive and pass
 * it to importDBLoadFile(String). That method, like the stream and reader entry points, builds a
 * DBLoadLoader and runs startProcessing. That loop reads a batch, applies option blocks, imports
 * class definitions before other items and settles any transaction block that just ended, while
 * export directives in the input run inline. Mutable fields carry options, flags and per-item
 * tables between these calls, so initialize must run before any import.
 */
package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDCacheENC;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.batchimportexport.util.XarUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;

/**
 * This is {@link DBLoadImportService} main class.
 * 
 */
public final class DBLoadImportService
{
    /**
     * Parameterized Constructor
     * 
     * @param config
     *            input configuration parameters as a {@link XDConfigurator} object
     * @throws XDException
     */
    public DBLoadImportService(final XDConfigurator config) throws XDException
    {
        // Builds a private framework service from the configurator. _config is kept because
        // readInItems multiplies the batch size by its worker size and both export paths read
        // connection settings from it.
        _config = config;
        _svc = new XDFrameworkService(config);
    }

    /**
     * Creates the service on top of an existing framework service
     * 
     * @param svc
     *            , the {@link XDFrameworkService }
     * @throws XDException
     */
    DBLoadImportService(final XDFrameworkService svc) throws XDException
    {
        // Shares an existing framework service and takes the configurator from it. Where that is
        // null, readInItems keeps its previous batch limit outside ABORT blocks, and both export
        // paths return without exporting.
        _svc = svc;
        _config = svc.getConfig();
    }

    /**
     * return the {@link XDFrameworkService} instance
     * 
     * @return the {@link XDFrameworkService } instance
     */
    public XDFrameworkService getXDFrameworkService()
    {
        return _svc;
    }

    /**
     * Initialize DBLoad Import Service
     * 
     * @param observer
     *            async observer for handling events
     * @param logger
     *            {@link DBLoadDebugTracer} logger handler
     * @param options
     *            import options as {@link XDImportOptions} object
     * @throws XDException
     */
    public void initialize(final DBLoadObserver observer,
            final DBLoadDebugTracer logger, final XDImportOptions options)
            throws XDException
    {
        // Without an observer the three file names keep their earlier values. With one, its names
        // become the baseline that statusFile, errorFile and uprFile option values are compared
        // against in initialiseOptions to decide whether the observer's files must be reopened.
        if (null != observer)
        {
            _statFileName = observer._statFileName;
            _errFileName = observer._errFileName;
            _uprFileName = observer._uprFileName;
        }
        _observer = observer;

        _logger = logger;
        // Registering hands the observer and logger to the service, which reports each item's
        // outcome to them. startProcessing registers again whenever the observer's files are
        // reopened.
        _svc.register(observer, logger);
        _importOptions = options;

        // Two separate snapshots are kept. _origOptions is the caller's set and is restored into
        // _importOptions at the end of every startProcessing run. _origFileOptions follows the
        // options set by a file's option header and is what transaction blocks fall back to. A
        // null options argument fails here with a NullPointerException.
        _origOptions = (XDImportOptions) _importOptions.clone();
        _origFileOptions = (XDImportOptions) _importOptions.clone();
        _isCancelled = false;
    }

    /**
     * Close DBLoad Import session
     * 
     * @throws XDException
     */
    public void close() throws XDException
    {
        // The service is closed before the dedicated connection, which exists only if
        // processArchiveExport has opened one.
        _svc.close();
        if (_xdConnection != null)
            _xdConnection.close();
    }

    /**
     * Import a single DBLoad archive
     * 
     * @param arcFileName
     *            of the file to import
     * @throws XDException
     */
    public void importArchiveDBLoadFile(final String arcFileName)
            throws XDException
    {
        XarUtil darUtil = null;
        File pFile = null;
        try
        {
            // While this flag is true, startProcessing neither rolls back in MANUAL commit mode
            // nor clears per-source state after each entry. The entries therefore behave as one
            // import, and the finally block below settles commit or rollback once for the whole
            // archive.
            _dblArchiveImport = true;
            if (null != _importOptions && null != _observer)
            {
                _observer.setImportOptions(_importOptions);
            }
            // The extension starts after the last dot of the whole path. For "/in/data.dar" the
            // index is 8 and the extension is "dar". A name with no dot is rejected before the
            // file is even looked up.
            int index = arcFileName.lastIndexOf(".");
            if (-1 == index)
            {
                throw new XDImportException.InvalidFileTypeException();
            }
            final File file = new File(arcFileName);

            // check for non existent file
            if (!file.exists())
            {
                // The file name is the single argument filling {0} in the localized message.
                final String[] args =
                { arcFileName };
                final String msg = "File {0} not found";
                final XDException e = new XDImportExportException.FileNotFoundException(
                        arcFileName);
                e.setLocalizedErrorWithFormat(msg, args);
                throw e;
            }

            // The extension is matched without regard to case, so "dar", "DAR" and "Dar" all pass.
            // Any other extension falls through to InvalidFileTypeException.
            final String ext = arcFileName.substring(index + 1);

            // if it is DAR
            if (ext.toUpperCase().equalsIgnoreCase("DAR"))
            {
                // XarUtil opens the archive, and importFile extracts its entries one at a time
                // into the temp folder built next.
                darUtil = new XarUtil(file);
                // the temp folder is beside the archive, where importFile extracts the entries
                String path = file.getAbsoluteFile().getParent();
                path = path + File.separator + "temp";
                pFile = new File(path);
                if (!pFile.exists())
                    ;
                {
                    // create temp folder if not exists
                }
                // mkdir simply returns false when the folder is already there. The folder is
                // removed in the finally block, which for a directory works only once it is empty;
                // importFile deletes each extracted file after importing it.
                pFile.mkdir();
                // Entry order is fixed: hierarchy.lst, then metadata.dbl, then every other entry
                // in archive order, and hierarchy_op.lst last. importFile returns quietly for any
                // of these names the archive does not hold.
                final String hierFileName = "hierarchy.lst";
                final String hierFileNameOp = "hierarchy_op.lst";
                final String metaDataFileName = "metadata.dbl";

                if (null != _observer)
                {
                    _observer.handleLog("Importing file : " + hierFileName);
                }
                importFile(darUtil, hierFileName);
                if (null != _observer)
                {
                    _observer.handleLog("Importing file : " + metaDataFileName);
                }
                importFile(darUtil, metaDataFileName);
                // The other entry names are collected first so the loop below can check the cancel
                // and abort conditions between entries.
                Vector v = new Vector();
                final Enumeration entries = darUtil.getEntries();
                while (entries.hasMoreElements())
                {
                    final JarEntry entry = (JarEntry) entries.nextElement();
                    final String fileName = entry.getName();
                    // All comparisons ignore case, so an entry named "META-INF/MANIFEST.MF" is
                    // excluded just like the lower-case spelling.
                    if (!fileName.equalsIgnoreCase(hierFileName)
                            && !fileName.equalsIgnoreCase(metaDataFileName)
                            && !fileName.equalsIgnoreCase(hierFileNameOp)
                            // don't want to process manifest file at this level
                            && !fileName
                                    .equalsIgnoreCase("meta-inf/Manifest.mf"))
                    {
                        v.addElement(fileName);
                    }
                }

                int count = 0;
                final int size = v.size();

                // cancel() sets both flags, so a cancel stops the loop before the next entry. The
                // entry being imported is stopped through the parser's own flag.
                while (count < size && !_isCancelled && !_isArchiveCancel)
                {
                    // checkForAbort is true when the failure mode is ABORT and the observer
                    // already holds failed items. The loop is then left without importing the
                    // remaining entries, but hierarchy_op.lst below still runs unless the import
                    // was cancelled.
                    final boolean isAborted = checkForAbort();

                    if (isAborted)
                    {
                        break;
                    }

                    if (null != _observer)
                    {
                        final XDImportInfo[] failedItems = _observer
                                .getFailedItems();

                        if (null != failedItems && failedItems.length > 0)
                        {
                            if (_importOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT)
                            {
                                throw new XDImportException.AbortImportException();
                            }
                            else if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                                    && _importOptions.getBlockOption()
                                    || !getDoCommitForManualCommitMode())
                            {
                                // Because && binds tighter than ||, this rollback runs when the
                                // mode is MANUAL with the block option set, or whenever the
                                // manual-commit flag is false, whatever the mode. Example: AUTO
                                // mode with the flag at its default false still rolls back here
                                // once any item has failed.
                                _svc.rollback();
                            }
                        }
                    }
                    // count advances as the name is taken, so an entry that throws is not retried.
                    final String fileName = (String) v.elementAt(count++);
                    try
                    {
                        if (null != _observer)
                        {
                            _observer.handleLog("Importing file : " + fileName);
                        }
                        importFile(darUtil, fileName);
                    }
                    catch (final XDException e)
                    {
                        // a failing entry is reported and does not stop the others
                        if (null != _observer)
                        {
                            // The failed-items check at the top of the next pass, not this catch,
                            // decides whether to abort or roll back.
                            _observer.handleError(e);
                        }
                    }
                }
                // a cancelled import stops before hierarchy_op.lst too
                if (!_isArchiveCancel)
                {
                    if (null != _observer)
                    {
                        _observer
                                .handleLog("Importing file : " + hierFileNameOp);
                    }
                    // hierarchy_op.lst is imported after all data entries.
                    importFile(darUtil, hierFileNameOp);
                }
            }
            else
            {
                throw new XDImportException.InvalidFileTypeException();
            }
        }
        catch (final IOException e)
        {
            // I/O failures while reading the archive surface as an XDException carrying the
            // IOException's text.
            throw new XDException(e.toString());
        }
        finally
        {
            // In MANUAL mode the manual-commit flag picks exactly one outcome: false runs
            // doRollbackForManual and true commits. In AUTO mode neither branch runs.
            if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                    && !_commitForManualOption)
            {
                doRollbackForManual();
            }
            if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                    && getDoCommitForManualCommitMode())
            {
                _svc.commit();
            }

            // Flags and per-source state that startProcessing kept across entries are cleared here
            // once. This includes the observer file names and the export file name derived from
            // the first imported entry.
            _isCancelled = false;
            _isArchiveCancel = false;
            _dblArchiveImport = false;
            resetVariables();
            if (pFile != null)
            {
                // Deleting the temp folder succeeds only if every extracted file has been removed;
                // otherwise the folder stays in place.
                pFile.delete();
            }
        }
    }

    /**
     * Import a single DBLoad file present inside the supplied archive file
     *
     * @param arcFileName
     *            the archive file
     * @param dblFileName
     *            name of the file inside the archive to import
     * @throws XDException
     */
    public void importDBLoadFile(final String arcFileName,
            final String dblFileName) throws XDException
    {
        XarUtil darUtil = null;
        File pFile = null;
        try
        {
            // Uses the same archive mode as importArchiveDBLoadFile, so the finally block below
            // commits or rolls back once after the single entry.
            _dblArchiveImport = true;
            if (null != _importOptions && null != _observer)
            {
                _observer.setImportOptions(_importOptions);
            }
            int index = arcFileName.lastIndexOf(".");
            if (-1 == index)
            {
                throw new XDImportException.InvalidFileTypeException();
            }
            final File file = new File(arcFileName);

            // check for non existent file
            if (!file.exists())
            {
                final String[] args =
                { arcFileName };
                final String msg = "File {0} not found";
                final XDException e = new XDImportExportException.FileNotFoundException(
                        arcFileName);
                e.setLocalizedErrorWithFormat(msg, args);
                throw e;
            }
            // Here the temp folder is made before the extension is checked. A rejected file type
            // therefore still passes through the finally block, which removes the empty folder
            // again.
            String path = file.getAbsoluteFile().getParent();
            path = path + File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists())
                ;
            {
                // create temp folder if not exists
            }
            pFile.mkdir();
            final String ext = arcFileName.substring(index + 1);
            // if it is DAR
            if (ext.toUpperCase().equalsIgnoreCase("DAR"))
            {
                darUtil = new XarUtil(file);
                if (null != _observer)
                    _observer.handleLog("Importing file : " + dblFileName);
                // An entry name the archive does not hold imports nothing, yet the finally block
                // still commits or rolls back in MANUAL mode.
                importFile(darUtil, dblFileName);
            }
            else
                throw new XDImportException.InvalidFileTypeException();
        }
        finally
        {
        	// Commit and rollback follow the same rule as the whole-archive import, and the same
        	// state is cleared afterwards.
        	if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                    && !_commitForManualOption)
            {
            	doRollbackForManual();
            }
            if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                    && getDoCommitForManualCommitMode())
            {
                _svc.commit();
            }
            _isCancelled = false;
            _isArchiveCancel = false;
            _dblArchiveImport = false;
            resetVariables();
            if (pFile != null)
            {
            	pFile.delete();
            }
        }
    }
    
    /**
     * Import a DBload text file
     * 
     * @param fileName
     *            of the input file
     * @throws XDException
     */
    public void importDBLoadFile(final String fileName) throws XDException
    {
        try
        {
            // The export output name is derived once from the first input: "in.dbl" becomes
            // "in.dbl.exp", or "in.dbl.dar" when archive format is set. It stays until
            // resetVariables clears it, so every entry of an archive exports to the name taken
            // from the first entry imported.
            if (_exportFileName == null)
            {
                if (_exportInArchiveFormat)
                    _exportFileName = fileName + ".dar";
                else
                    _exportFileName = fileName + ".exp";
            }
            // Each call builds a fresh loader that replaces the previous one. startProcessing,
            // cancel and getParser all reach the parser through it.
            _loader = new DBLoadLoader(fileName, _importOptions, _observer);
            startProcessing();
        }
        catch (final IOException io)
        {
            throw new XDException(io);
        }
    }

    /**
     * Import a DBLoad text using an {@link InputStream} object
     * 
     * @param inputstream
     *            , the input stream to read from
     * @throws XDException
     */
    public void importFromInputStream(final InputStream inputstream)
            throws XDException
    {
        try
        {
            // Unlike the file variant, no export file name is derived here, so export directives
            // use whatever _exportFileName currently holds.
            _loader = new DBLoadLoader(inputstream, _importOptions, _observer);
            startProcessing();
        }
        catch (final IOException io)
        {
            throw new XDException(io);
        }
    }

    /**
     * Import a DBLoad text using a {@link Reader} object
     * 
     * @param reader
     *            , the reader object to read from
     * @throws XDException
     */
    public void importFromReader(final Reader reader) throws XDException
    {
        try
        {
            // Same flow as the stream variant, with the loader reading characters from the reader.
            _loader = new DBLoadLoader(reader, _importOptions, _observer);
            startProcessing();
        }
        catch (final IOException io)
        {
            throw new XDException(io);
        }
    }

    /**
     * Cancel the import service without getting committed.
     * 
     * @throws XDException
     */
    public void cancel() throws XDException
    {
        // Setting the parser's flag lets the loader stop in the middle of a file. The service
        // flags are read between batches, items and archive entries.
        _isCancelled = true;
        _isArchiveCancel = true;
        if (_loader != null)
        {
            _loader._parser._isCancelled = true;
        }
        _svc.cancel();
    }

    /**
     * Commit the sequence of import performed till now
     * 
     * @throws XDException
     */
    public void commit() throws XDException
    {
        _svc.commit();
    }

    /**
     * Rollback the sequence of import performed till the last commit
     * 
     * @throws XDException
     */
    public void rollback() throws XDException
    {
        _svc.rollback();
    }

    /**
     * Set the value of the flag to commit during manual commit mode
     * 
     * @param flag
     *            , the input value
     */
    public void setDoCommitForManualCommitMode(final boolean flag)
    {
        // Read only in MANUAL commit mode: at the end of an import, true commits and false rolls
        // back through doRollbackForManual. A commit=false option in a file header also sets it to
        // false. resetVariables leaves it alone, so it persists across imports.
        _commitForManualOption = flag;
    }

    /**
     * Return the commit mode flag for manual commit mode
     * 
     * @return the input commit mode flag
     */
    public boolean getDoCommitForManualCommitMode()
    {
        return _commitForManualOption;
    }

    /**
     * Set the {@link XDExportOptions} object
     * 
     * @param options
     *            , the input export options
     * @throws XDException
     */
    public void setXDExportOptions(final XDExportOptions options)
            throws XDException
    {
        _exportOptions = options;
    }

    /**
     * Return the {@link XDExportOptions} object set by the caller
     * 
     * @return the input export options
     * @throws XDException
     */
    public XDExportOptions getXDExportOptions() throws XDException
    {
        return _exportOptions;
    }

    /**
     * Null until an import has built a loader.
     */
    DBLoadParser getParser() throws XDException
    {
        if (_loader != null)
            return _loader._parser;
        return null;
    }

    /**
     * Runs one source to its end. Each pass reads a batch, applies a pending option block, splits
     * class definitions from other items, imports them and settles a finished transaction block.
     * The end-of-source step restores the caller's options. The finally block closes export output
     * and, outside archive imports, rolls back in MANUAL mode when the commit flag is false, then
     * clears per-source state.
     */
    private void startProcessing() throws XDException
    {
        // For Export Operation :
        boolean isExportOperation = false;
        try
        {
            if (null != _importOptions && null != _observer)
            {
                _observer.setImportOptions(_importOptions);
            }
            // A batch size of zero or less imports nothing. The finally block still runs,
            // including the MANUAL-mode rollback when its conditions hold.
            if (_importOptions.getBatchSize() <= 0)
            {
                return;
            }

            while (true)
            {
                Vector vctImportItems = null;

                // readInItems returns null once the input is exhausted. It returns an empty vector
                // when an option block comes before any item, so the option can be applied before
                // the loop reads on.
                vctImportItems = readInItems();

                if (null == vctImportItems)
                {
                    break;
                }

                if (_isCancelled)
                {
                    throw new XDImportException.ImportCancelledException();
                }
                // After a batch, an export directive still flagged on the parser ends this source.
                // The directive itself has already been carried out inside readInItems.
                if (_loader._parser._isExportOperation)
                {
                    break;
                }
                // An option block met while reading the first batch since the last reset is
                // applied in full here, before that batch is imported; later blocks go through
                // processOptions after their preceding batch. Only initialiseOptions handles the
                // commit, errorHandle and file-name keys. In an archive import, once any entry has
                // imported a batch, later entries' headers take the processOptions path.
                if (_isOptionChange && !_isOptionIntialized)
                {
                    final boolean needRefresh = initialiseOptions();
                    // need to open files again
                    if (needRefresh)
                    {
                        // New file names mean the observer closes and deletes its current files
                        // and reopens them under the new names. The logger is rebound to the
                        // observer's new writers, and both are registered with the service again.
                        if (null != _observer)
                        {
                            _observer.closeFiles();
                            _observer.deleteFiles();

                            _observer.initialize(_statFileName, _errFileName,
                                    _uprFileName);
                            _observer.setImportOptions(_importOptions);
                            _observer
                                    .setOriginalImportOptions(_origFileOptions);
                        }
                        if (null != _logger)
                        {
                            _logger.initialize(_observer._spw, _observer._epw);
                        }
                        _svc.register(_observer, _logger);

                    }
                    // Clearing the parser flag stops readInItems from treating the same block as a
                    // new one.
                    _loader._parser._isOptionsBlock = false;
                }
                // if vctImportItems contain some S_CLS_TABLE records then
                // have to
                // process them before processing other items
                if (doesContainClassInfo(vctImportItems))
                {
                    // Once both S_CLS_TABLE and S_CLL_TABLE items have been seen, in this batch or
                    // any earlier one, each non-empty batch is split so class and class-link items
                    // are imported and settled before the rest. Example: batch 1 holds only
                    // S_CLS_TABLE rows and is imported whole; batch 2 adds an S_CLL_TABLE row, and
                    // from then on every batch is split.
                    Vector classInfoItems = new Vector();
                    Vector remainItems = new Vector();
                    processModelItems(vctImportItems, classInfoItems,
                            remainItems);
                    if (classInfoItems.size() > 0)
                    {
                        // process them first
                        processItems(classInfoItems);
                    }
                    if (remainItems.size() > 0)
                    {
                        processItems(remainItems);
                    }
                }
                else
                {
                    processItems(vctImportItems);
                }
                // The batch is emptied before the next read. When the batch was split,
                // processModelItems has already emptied it.
                vctImportItems.removeAllElements();
                vctImportItems = null;
            }
            // Captured before the finally block so that block can tell an export run from an
            // import when deciding on the MANUAL-mode rollback.
            isExportOperation = _loader._parser._isExportOperation;
            _loader._parser.closeFileReaderForUPR();
            // On normal completion the caller's options come back here, so options from this
            // source's header do not carry into the next source or archive entry. InsertOrUpdate
            // and the default grant and revoke lists are dropped. The caller's default
            // permissions, if setDefaultPermission supplied any, are then parsed again.
            _importOptions = (XDImportOptions) _origOptions.clone();
            _origFileOptions = (XDImportOptions) _origOptions.clone();
            _forceInsertOrUpdate = null;
            _grantUserNamesForAll = _grantUserGroupNamesForAll = _revokeUserNamesForAll = _revokeUserGroupNamesForAll = null;
            if (_defaultPermissionMap != null)
                setDefaultPermission(_defaultPermissionMap);
        }
        catch (final IOException io)
        {
            throw new XDException(io.getMessage());
        }
        finally
        {
            // Export output is flushed and closed whether or not the source finished normally.
            if (_exportPW != null)
            {
                _exportPW.flush();
                _exportPW.close();
            }
            if (_dblArchiveExport != null)
            {
                _dblArchiveExport.close();
            }
            // On the normal path _importOptions has already been restored, so this tests the
            // caller's commit mode; after an exception it tests the options in force when the
            // exception was thrown. Export runs and archive entries are skipped; the archive
            // method settles archive entries itself.
            if (!isExportOperation
                    && _importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                    && !_commitForManualOption && !_dblArchiveImport)
            {
                doRollbackForManual();
            }
            // During an archive import, per-file state such as file names is kept across the
            // entries. It is reset only by imports that do not come from an archive.
            if (!_dblArchiveImport)
            {
                resetVariables();
            }
            // The parser's cancel flag is cleared for any further use of this loader.
            if (_loader != null)
            {
                _loader._parser._isCancelled = false;
            }
            _isCancelled = false;
        }
        return;
    }

    /**
     * Returns per-source state to its starting values. The class-definition and cache-invalidation
     * flags, InsertOrUpdate, the manual-commit flag, the export writer and the dedicated
     * connection are left untouched. _importOptions must be non-null because keepImportInfo is
     * turned off on it.
     */
    private void resetVariables()
    {
        _isCancelled = false; 
        _isArchiveCancel = false;
        _isOptionChange = false;
        _isStartTransactionBlock = false;
        _isEndTransactionBlock = false;
        _hasBlockTransactionFailed = false;
        _notesForItemHash = null;
        _permForItemHash = null;
        _attachForItemHash = null;
        _changeOption = null;
        _totalItems = 0;
        _workerSize = 1;
        _isDoEdit = true;
        _isOptionIntialized = false;
        _itemsInTransactionBlock = null;
        _isExportModel = false;
        _importOptions.setRetainSystemPropertiesOption(false);
        _debugMode = false;
        _exportInArchiveFormat = false;
        _statFileName = null;
        _errFileName = null;
        _uprFileName = null;
        _exportFileName = null;
        _isMetaDataExported = false;
        _dblExport = null;
        _dblArchiveExport = null;
    }

    /**
     * True only when an observer is registered, the failure mode is ABORT and the observer holds
     * at least one failed item.
     */
    private boolean checkForAbort() throws XDException
    {
        if (null != _observer
                && _importOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT
                && _observer.getFailedItems() != null
                && _observer.getFailedItems().length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Extracts one archive entry into the temp folder beside the archive, imports it as a text
     * source, checks the observer for failures and deletes the extracted file.
     */
    private void importFile(final XarUtil darUtil, String fileName)
            throws XDException
    {
        try
        {
            // Entries the archive lacks are skipped without error, which makes the fixed names
            // hierarchy.lst, metadata.dbl and hierarchy_op.lst optional.
            final boolean isExists = darUtil.isExists(fileName);
            if (!isExists)
            {
                return;
            }

            // localFileName keeps the entry name for extraction, while fileName becomes the
            // extraction path. For an archive at "/data/in.dar" and the entry "hierarchy.lst", the
            // path is cut at the last separator and becomes "/data/temp/hierarchy.lst".
            String localFileName = fileName;
            File f = darUtil.getXarFile();
            String path = f.getAbsolutePath();
            int index = path.lastIndexOf(File.separator);
            path = path.substring(0, index);
            path = path + File.separator + "temp";
            fileName = path + File.separator + fileName;
            // skip archive entries that would be written outside the temp folder
            if (!new File(fileName).getCanonicalPath().startsWith(
                    new File(path).getCanonicalPath() + File.separator))
            {
                return;
            }
            // FileOutputStream replaces any file of the same name already in the temp folder.
            FileOutputStream fileOut = new FileOutputStream(fileName);
            darUtil.getFileFromXar(localFileName, fileOut);
            fileOut.close();
            // Here we have a single dbl file which 
            // need to be imported 
            try
            {
                // Import errors are handed to the observer rather than thrown, so the failure
                // check and the deletion of the extracted file still run.
                importDBLoadFile(fileName);
            }
            catch (final XDException e)
            {
                if (null != _observer)
                {
                    _observer.handleError(e);
                }
            }
            if (null != _observer)
            {
                final XDImportInfo[] failedItems = _observer.getFailedItems();

                // With failures recorded, ABORT mode stops the whole archive import by throwing.
                // The rollback branch applies only outside archive mode, and both archive methods
                // set that mode before calling here.
                if (null != failedItems && failedItems.length > 0)
                {
                    if (_importOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT)
                    {
                        throw new XDImportException.AbortImportException();
                    }
                    else if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                            && !_dblArchiveImport)
                    {
                        _svc.rollback();
                    }
                }
            }
            // delete the temp file
            File file = new File(fileName);
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (final IOException io)
        {
            throw new XDException(io.toString());
        }
    }

    /**
     * Tests the batch for both kinds of class definition. The two flags only ever turn true, so
     * once both kinds have appeared during this service's life, the answer is true for any
     * non-empty batch. A null or empty batch gives false.
     */
    private boolean doesContainClassInfo(Vector vctImportItems)
            throws XDException
    {
        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }
        if (null != vctImportItems)
        {
            for (int i = 0; i < vctImportItems.size(); i++)
            {
                final XDImportInfo info = (XDImportInfo) vctImportItems
                        .elementAt(i);

                final XDImportItem item = info.getEditItem();

                if (item.getClassDBName()
                        .equalsIgnoreCase("S_CLS_TABLE")
                        && !_classesClsFound)
                {
                    _classesClsFound = true;
                }
                if (item.getClassDBName()
                        .equalsIgnoreCase("S_CLL_TABLE")
                        && !_classLinkFound)
                {
                    _classLinkFound = true;
                }

                if (_classesClsFound && _classLinkFound)
                {
                    return true;
                }
            }
        }
        else
        {
            return false;
        }

        return false;
    }

    /**
     * Splits the batch into class and class-link items and the rest, keeping each group's original
     * order, then empties the input vector. Example: [A, CLS1, B, CLL1] gives classInfoItems
     * [CLS1, CLL1] and remainItems [A, B].
     */
    private void processModelItems(Vector vctImportItems,
            Vector classInfoItems, Vector remainItems) throws XDException
    {
        XDImportInfo info;
        XDImportItem item;
        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }
        for (int i = 0; i < vctImportItems.size(); i++)
        {
            info = (XDImportInfo) vctImportItems.elementAt(i);

            item = info.getEditItem();
            if (!item.getClassDBName().equalsIgnoreCase("S_CLS_TABLE")
                    && !item.getClassDBName().equalsIgnoreCase(
                            "S_CLL_TABLE"))
            {
                remainItems.addElement(info);
            }
            else
            {
                classInfoItems.addElement(info);
            }
        }
        vctImportItems.removeAllElements();
    }

    /**
     * Imports one batch. It may first invalidate the server cache, rewrites insert operations when
     * InsertOrUpdate is set, imports the batch, then settles a transaction block that has just
     * ended.
     */
    private void processItems(Vector vctImportItems) throws XDException
    {
        XDImportInfo info;
        XDImportItem item;

        // A model import arms invalidation. It fires at most once per service, before the first
        // batch holding an S_EVV_TABLE or S_CPV_TABLE item, and not at all once any invalidation
        // has been done, including one requested by the input file.
        if (null != _observer && _observer.isImportModel()
                && !_toInvalidateCache)
        {
            _toInvalidateCache = true;
        }
        for (int i = 0; i < vctImportItems.size(); i++)
        {
            info = (XDImportInfo) vctImportItems.elementAt(i);

            item = info.getEditItem();
            if (_toInvalidateCache
                    && !_isCacheAlreadyInvalidated
                    && ((item.getClassDBName().equalsIgnoreCase(
                            "S_EVV_TABLE"))
                            || (item.getClassDBName()
                                    .equalsIgnoreCase("S_CPV_TABLE"))))
            {
                // The cache is invalidated before the batch is imported, and the loop stops at the
                // first matching item.
                _svc.invalidateCache(XDCacheENC.SERVER);
                _toInvalidateCache = false;
                _isCacheAlreadyInvalidated = true;
                break;
            }
        }

        // When the InsertOrUpdate option is set, every INSERT or INSERTORMODIFY item is replaced
        // by a copy carrying the forced operation. The copy keeps the same cursor, the same index
        // in the vector and the item's notes, attachments and permissions. DELETE and other
        // operations are left unchanged.
        if (null != _forceInsertOrUpdate)
        {
            XDOperationENC oper = null;
            // true forces INSERTORMODIFY and false forces INSERT. Example: InsertOrUpdate=true
            // turns a plain INSERT into INSERTORMODIFY, and InsertOrUpdate=false turns
            // INSERTORMODIFY into INSERT.
            final boolean bret = _forceInsertOrUpdate.booleanValue();
            if (bret)
                oper = XDOperationENC.INSERTORMODIFY;
            else
                oper = XDOperationENC.INSERT;

            for (int i = 0; i < vctImportItems.size(); i++)
            {
                info = (XDImportInfo) vctImportItems.elementAt(i);

                if (info.getOperation() == XDOperationENC.INSERTORMODIFY
                        || info.getOperation() == XDOperationENC.INSERT)
                {
                    // The three tables are keyed by the info object itself, so their entries must
                    // move to the new object or doImport would not find them. Removing and
                    // inserting at the same index leaves the vector's size unchanged, so the loop
                    // index stays valid.
                    XDImportInfo newInfo = new XDImportInfo(info.getCursor(),
                            info.getEditItem(), oper, info.getItemAsInFile());
                    // the notes, attachments and permissions of the item go with the copy
                    for (final Hashtable h : new Hashtable[] { _notesForItemHash, _attachForItemHash, _permForItemHash })
                        if (h != null && h.containsKey(info))
                            h.put(newInfo, h.remove(info));
                    vctImportItems.removeElementAt(i);
                    vctImportItems.insertElementAt(newInfo, i);
                }
            }
        }

        // The import runs before the commit-or-rollback step, so a block that ended with this
        // batch is judged on its final item statuses.
        processItemsInVector(vctImportItems);
        commitOrRollback(vctImportItems);
    }

    /**
     * Sends a batch to doImport unless editing has been stopped, reports items left without a
     * status, and applies an option block that was met after the batch.
     */
    private void processItemsInVector(Vector vctImportItems) throws XDException
    {
        if (null != vctImportItems && !vctImportItems.isEmpty())
        {
            // With editing stopped the batch is not imported; outside a transaction block its
            // items are reported as unprocessed instead.
            if (_isDoEdit)
            {
                if (_isCancelled)
                {
                    throw new XDImportException.ImportCancelledException();
                }

                if (null != _observer)
                {
                    _observer.setImportOptions(_importOptions);
                    _observer.setOriginalImportOptions(_origFileOptions);
                }

                // Once a block has failed, its remaining batches are neither imported nor reported
                // here. commitOrRollbackForTransactionBlock reports the block's items when the
                // block ends.
                if (_hasBlockTransactionFailed)
                {
                    return;
                }
                doImport(vctImportItems, _importOptions);
                updateBlockTransactions();
                // Items still UNSET or without a status after the import are reported as
                // unprocessed. This happens only outside a transaction block, whose items are
                // reported as a group.
                if (_itemsInTransactionBlock == null)
                {
                    handleUnProcessedItems(vctImportItems);
                }
            }
            else if (_itemsInTransactionBlock == null)
            {
                handleUnProcessedItems(vctImportItems);
            }
        }
        // A later option block takes effect only after the batch read before it has been imported,
        // so items above the block keep the old options.
        if (_isOptionChange && _isOptionIntialized)
        {
            processOptions();
            _isOptionChange = false;
        }
        // Marking options as initialized here sends every later option block to processOptions
        // instead of initialiseOptions.
        _isOptionIntialized = true;
        _isOptionChange = false;
        if (null != _observer)
        {
            // Observer output is flushed after every batch.
            _observer.flushStreams();
        }
    }

    /**
     * Attaches notes, attachments, permissions and default grants to each item, then hands the
     * whole batch to the service in one call.
     */
    private void doImport(final Vector vctImportItems,
            final XDImportOptions options) throws XDException
    {
        XDImportInfo info;
    	// The superuser check is made once per batch, not per item.
    	final boolean isSuperUser = _svc.isSuperUser();

        for (int i = 0; i < vctImportItems.size(); i++)
        {
            info = (XDImportInfo) vctImportItems.elementAt(i);
            // Notes, attachments and permissions are looked up using the item as the key, and taken
            // out of their tables, so each one is attached to a single batch only. The items of a
            // batch that is split keep theirs for the later part.
            if (_notesForItemHash != null && _notesForItemHash.size() > 0)
            {

                // remove returns null for an item with no notes, so such items are given a null
                // vector. The size check skips the lookup once the table has been emptied.
                final Vector noteInfos = (Vector) _notesForItemHash.remove(info);
                info.setXDNoteInfos(noteInfos);
            }
            if (_attachForItemHash != null && _attachForItemHash.size() > 0)
            {
                final Vector attachInfos = (Vector) _attachForItemHash
                        .remove(info);
                info.setXDAttachmentInfos(attachInfos);
            }
            if (_permForItemHash != null && _permForItemHash.size() > 0)
            {
                final Vector permInfos = (Vector) _permForItemHash.remove(info);
                info.setXDPermissionInfos(permInfos);
            }

            // Default grants and revokes apply only to superusers. Each non-empty list is added
            // to the item's own permission infos.
            if (isSuperUser)
            {
                // Each non-empty default list adds one permission entry per name. Example: for a
                // superuser, defaultUsersGranted listing two users adds two GRANT entries, each
                // naming one user, to every item in the batch.
                if (_grantUserNamesForAll != null
                        && !_grantUserNamesForAll.isEmpty())
                {
                    final String oper = "GRANT";
                    final Vector vec = getPermissionInfos(info, oper, null,
                            _grantUserNamesForAll);
                    info.getXDPermissionInfos().addAll(vec);
                }
                if (_grantUserGroupNamesForAll != null
                        && !_grantUserGroupNamesForAll.isEmpty())
                {
                    final String oper = "GRANT";
                    final Vector vec = getPermissionInfos(info, oper,
                            _grantUserGroupNamesForAll, null);
                    info.getXDPermissionInfos().addAll(vec);
                }
                if (_revokeUserNamesForAll != null
                        && !_revokeUserNamesForAll.isEmpty())
                {
                    final String oper = "REVOKE";
                    final Vector vec = getPermissionInfos(info, oper, null,
                            _revokeUserNamesForAll);
                    info.getXDPermissionInfos().addAll(vec);
                }
                if (_revokeUserGroupNamesForAll != null
                        && !_revokeUserGroupNamesForAll.isEmpty())
                {
                    final String oper = "REVOKE";
                    final Vector vec = getPermissionInfos(info, oper,
                            _revokeUserGroupNamesForAll, null);
                    info.getXDPermissionInfos().addAll(vec);
                }
            }
        }

        _svc.doImport(vctImportItems, _importOptions);
    }

    /**
     * Reads parsed records into one batch of XDImportInfo items. Locale, cache-invalidation and
     * export records are handled on the spot and never enter the batch. An option block or a
     * transaction-block boundary cuts the batch short; otherwise it ends at the batch limit, at
     * end of input, or when the loader yields no item.
     */
    private Vector readInItems() throws XDException
    {
        Vector items = new Vector();
        int batchCount = 0;

        XDImportInfo importItem = null;

        // Inside an ABORT block the batch limit is the batch size alone; otherwise it is the batch
        // size times the configured worker size. Example: a batch size of 100 and 4 workers give
        // 400. Without a configurator the previous limit stays, which is 0 for a fresh service.
        if (_importOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT
                && _importOptions.getBlockOption())
        {
            _totalItems = _importOptions.getBatchSize();
        }

        else if (_config != null)
        {
            _totalItems = _importOptions.getBatchSize()
                    * _config.getWorkerSize();
        }
        while (_loader.next())
        {
            if (_isCancelled)
            {
                throw new XDImportException.ImportCancelledException();
            }

            // End of file stops reading. checkForStartAndEndBlock then turns an empty batch into
            // null, which ends startProcessing.
            if (_loader._parser._isEndOfFile)
            {
                break;
            }

            if (_loader._parser._isParserError)
            {
                // The flag is cleared so the following record is not also treated as failed.
                _loader._parser._isParserError = false;
                // skip the item with the parse error
                // and continue with the next one
                continue;
            }

            // A locale record changes the file locale in the import options and is consumed. The
            // parser's copy is cleared so it is applied only once.
            if (_loader._parser._fileLocale != null)
            {
                // pass the locale set in the file on to the import options
                _importOptions.setFileLocale(_loader._parser._fileLocale);
                _loader._parser._fileLocale = null;
                continue;
            }
            // In syntax-check mode no item is collected and batchCount never grows, so the whole
            // input is read in one pass. Each parsed item with a cursor is reported with its line
            // number to the observer and to standard output, and the empty batch then ends the
            // import.
            if (_importOptions.getSyntaxCheckForFileMode())
            {
                if (null != _loader._parser.getItem()
                        && null != _loader._parser.getCursor()
                        && !_loader._parser._isInvalidateCache)
                {
                    final String message = "Parsed successfully (Debug Mode) Item at line : "
                            + _loader._parser.getCursor().getLineNumber();
                    if (null != _observer)
                    {
                        _observer.handleSuccess(message);
                    }
                    System.out.println(message);
                }
            }
            else
            {

                // A cache-invalidation record in the input takes effect at once. It also blocks
                // the automatic invalidation in processItems.
                if (_loader._parser._isInvalidateCache)
                {
                    _svc.invalidateCache(XDCacheENC.SERVER);
                    _loader._parser._isInvalidateCache = false;
                    _isCacheAlreadyInvalidated = true;
                    continue;
                }

                // Export records run at once through executeExport, in input order with the
                // imports around them.
                if (_loader._parser._isExportOperation)
                {
                    executeExport();
                    continue;
                }
                // An option block ends the batch so the items already read are imported under the
                // current options first. Returning an empty vector rather than null keeps
                // startProcessing running when the block comes before any item.
                if (_loader._parser._isOptionsBlock)
                {
                    _isOptionChange = true;
                    _changeOption = _loader._parser.getCurrentOption();
                    if (null != _observer)
                    {
                        _observer._fileOptions = _changeOption;
                    }
                    // process changed options if vector is empty
                    if (items.size() == 0)
                    {
                        return items;
                    }
                    break;
                }

                // process transaction block if present.
                final boolean ret = processBlockTransactions();

                // processBlockTransactions returns true at a block's start or end. The items read
                // so far then form a batch of their own, so a boundary never falls inside a batch.
                if (ret)
                {
                    break;
                }

                importItem = _loader.getItem();

                if (null == importItem)
                {
                    break;
                }

                // keep the items of the current transaction block for
                // rollback reporting and the UPR file
                if (_loader._parser._isBlockTransaction
                        && null != _itemsInTransactionBlock)
                {
                    // Inside a block every item is also recorded in the block vector. The whole
                    // block can then be reported and written to the UPR file if it is rolled back,
                    // or reported as succeeded if it commits.
                    _itemsInTransactionBlock.addElement(importItem);
                }
                // Items flagged as text operations are not sent for import, though they still
                // count towards the batch limit and are recorded for the block.
                if (!_loader._parser._isTextOperation)
                    items.addElement(importItem);

                // Notes, permissions and attachments read with an item are stored under the item
                // object, and doImport takes them out when that item's batch is imported. The
                // parser's vectors are then cleared.
                if (_loader._parser.getNotesInfo() != null)
                {

                    Vector notesVec = _loader._parser.getNotesInfo();
                    if (null != notesVec && notesVec.size() > 0)
                    {
                        if (null == _notesForItemHash)
                        {
                            _notesForItemHash = new Hashtable();
                        }
                        _notesForItemHash.put(importItem, notesVec);
                    }
                    notesVec = null;
                    _loader._parser._noteInfoVec.clear();
                }
                if (_loader._parser.getPermInfo() != null)
                {

                    Vector permVec = _loader._parser.getPermInfo();
                    if (null != permVec && permVec.size() > 0)
                    {
                        if (null == _permForItemHash)
                        {
                            _permForItemHash = new Hashtable();
                        }
                        _permForItemHash.put(importItem, permVec);
                    }
                    permVec = null;
                    _loader._parser._permInfoVec.clear();
                }
                if (_loader._parser.getAttachInfo() != null)
                {

                    Vector attachVec = _loader._parser.getAttachInfo();
                    if (null != attachVec && attachVec.size() > 0)
                    {
                        if (null == _attachForItemHash)
                        {
                            _attachForItemHash = new Hashtable();
                        }
                        _attachForItemHash.put(importItem, attachVec);
                    }
                    attachVec = null;
                    _loader._parser._attachInfoVec.clear();
                }

                batchCount++;
                // The limit is checked with ==, so a limit of 0 or less never matches and the
                // batch runs until end of input or the next boundary.
                if (batchCount == _totalItems)
                    break;
            }

        }

        // An empty batch is resolved here. Inside an open block more is read; at a block end
        // before end of file it is returned empty; otherwise null ends the import.
        items = checkForStartAndEndBlock(items);

        // if some item of transaction failed, 
        // than stop processing of remaining items of transaction.
        if (items != null && items.size() > 0 && _importOptions.getBlockOption()
                && _observer != null && _observer.getFailedItems().length > 0)
        {
            // With the block option on, any failed item so far stops editing of this batch and
            // later ones until resetBlockOption allows it again.
            _isDoEdit = false;
        }
        return items;
    }

    /**
     * Runs one export directive from the input. It sets the export options from the directive's
     * flags, turns the parser's conditions into search properties for random data exports, and
     * writes through either the text export path or the archive export path.
     */
    private void executeExport() throws XDException
    {
        if (_isCancelled)
        {
            throw new XDExportException.ExportCancelledException();
        }
        Vector expNotesVec = null;
        Vector expAttachVec = null;

        if (_exportOptions == null)
        {
            // Export options must have been supplied through setXDExportOptions before the input
            // reaches an export directive.
            throw new XDExportException.ExportOptionsNotSpecifiedException();
        }
        _exportOptions.setEnableDebugLogFlag(_importOptions
                .getEnableDebugLogFlag());
        // Data exports always carry system properties and object IDs, while notes and attachments
        // follow the directive.
        _exportOptions
                .setExportSystemPropertiesOption(true);

        _exportOptions
                .setExportNotesForItemOption(_loader._parser._doExportNotes);
        _exportOptions
                .setExportAttachmentsForItemOption(_loader._parser._doExportAttachments);

        _exportOptions.setExportObjectIDOption(true);

        Hashtable itemHash = null;

        // Random data exports and class-random exports both recurse into children.
        if (_loader._parser._isExportRandom)
            _exportOptions.setRecurseChildrenOption(true);

        if (_loader._parser._isExportClassRandom)
            _exportOptions.setRecurseChildrenOption(true);

        // Model and sysadmin exports carry class definitions only. Permissions stay off for later
        // directives because executeExport never turns them on again; notes, attachments and
        // system properties are set again at the start of each call.
        if (_loader._parser._isExportModelRandom
                || _loader._parser._isExportFolderModelRandom
                || _loader._parser._isExportSysAdminRandom
                || _loader._parser._isExportFolderSysAdminRandom)
        {
            _exportOptions.setExportClassOption(true);
            _exportOptions.setExportPermissionForItemOption(false);
            _exportOptions.setExportNotesForItemOption(false);
            _exportOptions.setExportAttachmentsForItemOption(false);
            _exportOptions.setExportSystemPropertiesOption(false);
            _exportOptions.setRecurseChildrenOption(true);
        }

        // For a random data export, the parser's conditions become search properties keyed as
        // class.property. The other kinds of export pass no conditions.
        String classLabel = _loader._parser.getExportClassName();
        if (_loader._parser._isExportRandom)
        {
            itemHash = _loader._parser.getExportItem();
            itemHash = updateItemHashForConditions(classLabel, itemHash);
        }
        if (null != _loader._parser.getNotesInfo())
            expNotesVec = _loader._parser.getNotesInfo();
        if (null != _loader._parser.getAttachInfo())
            expAttachVec = _loader._parser.getAttachInfo();

        // _exportInArchiveFormat chooses between the archive writer and the text writer. Each
        // creates its export service on first use and reuses it afterwards.
        if (_exportInArchiveFormat)
            processArchiveExport(classLabel, itemHash, expNotesVec, expAttachVec);
        else
            processExport(classLabel, itemHash, expNotesVec, expAttachVec);

        // Metadata goes out with the first directive that runs with the metadata option on. The
        // option is then switched off on the shared export options, and resetVariables clears only
        // the flag.
        if (!_isMetaDataExported && _exportOptions.getExportMetaDataOption())
        {
            _exportOptions.setExportMetaDataOption(false);
            _isMetaDataExported = true;
        }
       // The parser's export flags are cleared so the next record is not taken as another export.
       _loader._parser.resetExportStatus();
    }

    private void resetOptions() throws XDException
	{
    	if (_isCancelled)
    	{
    		throw new XDImportException.ImportCancelledException();
    	}
    	if (_importOptions.getBlockOption())
    	{
    		_importOptions.setEditFailureMode( _origFileOptions
					.getEditFailureMode());
    		_importOptions.setBlockOption(_origFileOptions.getBlockOption());
    	}
		if (!_importOptions.isAllChecking())
		{
			_importOptions.setUniquePKeyCheckingFlag( _origFileOptions.getUniquePKeyCheckingFlag());
			_importOptions.setPermissionCheckingMode( _origFileOptions.isPermissionChecking());
			_importOptions.setEvaluateExpression( _origFileOptions.isEvaluateExpression());
			_importOptions.setValueCheckingMode( _origFileOptions.isValueChecking());
			_importOptions.setRequiredValueCheckingMode( _origFileOptions.isRequiredValueChecking());
			_importOptions.setCustomFunctionEnableFlag(_origFileOptions.getCustomFunctionEnableFlag());
		}

		if (null != _observer)
		{
			_observer.setImportOptions(_importOptions);
			_observer.setOriginalImportOptions(_origFileOptions);
		}
	}

    /**
     * Drops one leading and one trailing double quote. A value written as "true", quotes included,
     * becomes true; a value with a quote at one end only loses that one quote. An empty value
     * makes charAt throw StringIndexOutOfBoundsException.
     */
    private String removeQuotes(String value)
    {
        if (value.charAt(0) == '"')
            value = value.substring(1);
        if (value.charAt(value.length() - 1) == '"')
            value = value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * Applies a file's option header to _importOptions. It returns true when a status, error or
     * UPR file name changed, so the observer's files must be reopened. The resulting options
     * become _origFileOptions, the baseline that transaction blocks return to.
     */
    private boolean initialiseOptions() throws XDException
    {
    	boolean needRefresh = false;
        try
        {
			if (_isCancelled) 
			{
				throw new XDImportException.ImportCancelledException();
			}
            String valueString = null;
            String keyString = null;
            boolean modeBool = false;
            String errorfile = null;
            String uprfile = null;
            String statusfile = null;
            Enumeration e = _changeOption.keys();

            while(e.hasMoreElements()) 
			{
                keyString = (String) e.nextElement();
                valueString = (String) _changeOption.get(keyString);
                // Boolean values follow new Boolean(String), so only "true", in any case, gives
                // true. Example: "yes" or "1" make a flag false.
                valueString = removeQuotes(valueString);
                modeBool = (new Boolean(valueString)).booleanValue();
                if((keyString.equalsIgnoreCase("commit"))) 
				{
					// commit=false selects MANUAL mode and clears the commit flag, so the import
					// rolls back at the end unless setDoCommitForManualCommitMode(true) is called
					// later. Any value other than true or false leaves the mode as it is.
					if(valueString.equalsIgnoreCase("false")) 
					{
						_importOptions.setCommitMode(XDCommitModeENC.MANUAL);
						setDoCommitForManualCommitMode(false);
						
					}
					else if(valueString.equalsIgnoreCase("true")) 
					{
						_importOptions.setCommitMode(XDCommitModeENC.AUTO);
					}
				}
                else if (keyString.equalsIgnoreCase("errorHandle")) 
				{
					// Any value other than ABORT, in any case, selects CONTINUE.
					if(valueString.equalsIgnoreCase("ABORT")) 
					{
						_importOptions.setEditFailureMode(XDEditFailureModeENC.ABORT);
					}
					else
						_importOptions.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
				}
				else if (keyString.equalsIgnoreCase("customFuncExec")) 
				{
					_importOptions.setCustomFunctionEnableFlag(modeBool);
				}
				else if (keyString.equalsIgnoreCase("permissionsCheck")) 
				{
					_importOptions.setPermissionCheckingMode(modeBool);
				}
                else if (keyString.equalsIgnoreCase("validValuesCheck")) 
				{
					_importOptions.setValueCheckingMode(modeBool);
				}
                else if (keyString.equalsIgnoreCase("requiredValuesCheck")) 
				{
					_importOptions.setRequiredValueCheckingMode(modeBool);
				}
                else if((keyString.equalsIgnoreCase("disableAllChecks"))) 
				{
					// disableAllChecks=true turns off all checking along with the three individual
					// checks, and false turns them all on.
					_importOptions.setAllCheckingModes(!modeBool);
					_importOptions.setValueCheckingMode(!modeBool);
					_importOptions.setRequiredValueCheckingMode(!modeBool);
					_importOptions.setPermissionCheckingMode(!modeBool);
				}
                else if((keyString.equalsIgnoreCase("keepImportInfo"))) 
				{
					_importOptions.setRetainSystemPropertiesOption(modeBool);
				}
				else if((keyString.equalsIgnoreCase("InsertOrUpdate"))) 
				{
					_forceInsertOrUpdate = new Boolean(modeBool);
				}
				else if(keyString.equalsIgnoreCase("statusFile")) 
				{
					
					// Names are compared without regard to case, but the new spelling is stored
					// either way. Example: the observer writes "stat.txt" and the header says
					// "STAT.TXT"; there is no refresh, but _statFileName becomes "STAT.TXT".
					statusfile = _statFileName;
					_statFileName = valueString;
					if(!valueString.equalsIgnoreCase(statusfile)) 
					{
						needRefresh = true;
					}
				}
				else if(keyString.equalsIgnoreCase("errorFile")) 
				{
					
					errorfile = _errFileName;
					_errFileName = valueString;
					if(!valueString.equalsIgnoreCase(errorfile)) 
					{
						needRefresh = true;
					}
				}
				else if(keyString.equalsIgnoreCase("uprFile")) 
				{
					
					uprfile = _uprFileName;
					_uprFileName = valueString;
					if(!valueString.equalsIgnoreCase(uprfile)) 
					{
						needRefresh = true;
					}
				}
				else if (keyString.equalsIgnoreCase("defaultUsersGranted")) 
				{
					// The user and group lists are parsed from the value and replace any lists
					// taken from setDefaultPermission until this source ends.
					_grantUserNamesForAll = StringUtils.parseStringToElement(valueString);
				}
				else if (keyString.equalsIgnoreCase("defaultUsersRevoked")) 
				{
					_revokeUserNamesForAll = StringUtils.parseStringToElement(valueString);
				}
				else if (keyString.equalsIgnoreCase("defaultGroupsGranted")) 
				{
					_grantUserGroupNamesForAll = StringUtils.parseStringToElement(valueString);
				}
				else if (keyString.equalsIgnoreCase("defaultGroupsRevoked"))
				{
					_revokeUserGroupNamesForAll = StringUtils.parseStringToElement(valueString);
				}
            }
			// now deleting checks if AllCheckingModes have false

			if(!(_importOptions.isAllChecking())) 
			{
				// Hashtable keys come in no fixed order, so with all checking off the three
				// individual checks are forced off afterwards. As a result, permissionsCheck=true
				// listed together with disableAllChecks=true cannot turn its check back on.
				_importOptions.setPermissionCheckingMode(false);
				_importOptions.setValueCheckingMode(false);
				_importOptions.setRequiredValueCheckingMode(false);
			}
            // The snapshot taken after the header is what transaction blocks restore from and what
            // the observer receives as the original options.
            _origFileOptions = (XDImportOptions) _importOptions.clone();
			_changeOption = null;

        }
        catch(Exception e) 
		{
			// Every failure is rethrown as a plain XDException holding its text. This includes the
			// cancel exception above and a quote-stripping error on an empty value.
			throw new XDException(e.toString());
		}
        if (needRefresh == true)
        	return true;
        return false;
    }

    /**
     * Applies an option block met after the first batch. Only the checking, keepImportInfo,
     * InsertOrUpdate and default-grant keys are read, and the commit, errorHandle and file-name
     * keys are ignored. The individual checks are not forced off afterwards, and _origFileOptions
     * is left as it was.
     */
    private void resetOptions(Hashtable optionBlock) throws XDException
    {
        String valueString = null;
        String keyString = null;
        boolean modeBool = false;

        Enumeration e = optionBlock.keys();

        while (e.hasMoreElements())
        {

            if (_isCancelled)
            {
                throw new XDImportException.ImportCancelledException();
            }

            keyString = (String) e.nextElement();
            valueString = (String) optionBlock.get(keyString);
            valueString = removeQuotes(valueString);
            modeBool = new Boolean(valueString).booleanValue();

            if (keyString.equalsIgnoreCase("customFuncExec"))
                _importOptions.setCustomFunctionEnableFlag(modeBool);
            else if (keyString.equalsIgnoreCase("permissionsCheck"))
                _importOptions.setPermissionCheckingMode(modeBool);
            else if (keyString.equalsIgnoreCase("validValuesCheck"))
                _importOptions.setValueCheckingMode(modeBool);
            else if (keyString.equalsIgnoreCase("requiredValuesCheck"))
                _importOptions.setRequiredValueCheckingMode(modeBool);
            else if (keyString.equalsIgnoreCase("disableAllChecks"))
            {
                _importOptions.setAllCheckingModes(!modeBool);
                _importOptions.setValueCheckingMode(!modeBool);
                _importOptions.setRequiredValueCheckingMode(!modeBool);
                _importOptions.setPermissionCheckingMode(!modeBool);
            }
            else if (keyString
                    .equalsIgnoreCase("keepImportInfo"))
            {
                _importOptions.setRetainSystemPropertiesOption(modeBool);
            }
            else if (keyString.equalsIgnoreCase("InsertOrUpdate"))
            {
                _forceInsertOrUpdate = new Boolean(modeBool);
            }
            else if (keyString.equalsIgnoreCase("defaultUsersGranted"))
                _grantUserNamesForAll = StringUtils
                        .parseStringToElement(valueString);
            else if (keyString.equalsIgnoreCase("defaultUsersRevoked"))
                _revokeUserNamesForAll = StringUtils
                        .parseStringToElement(valueString);
            else if (keyString.equalsIgnoreCase("defaultGroupsGranted"))
                _grantUserGroupNamesForAll = StringUtils
                        .parseStringToElement(valueString);
            else if (keyString.equalsIgnoreCase("defaultGroupsRevoked"))
                _revokeUserGroupNamesForAll = StringUtils
                        .parseStringToElement(valueString);
        }
    }

    /**
     * Called for each record inside a block. The block runs in MANUAL commit mode with ABORT on
     * failure and the block option set, and its batches are limited to the plain batch size
     * without the worker factor.
     */
    private void setBlockImportOptions() throws XDException
    {
        if (_isStartTransactionBlock)
        {
            _importOptions.setCommitMode(XDCommitModeENC.MANUAL);
            _importOptions.setEditFailureMode(XDEditFailureModeENC.ABORT);
            _importOptions.setBlockOption(true);

            _totalItems = _importOptions.getBatchSize();
        }

    }

    /**
     * Once a block has both started and ended, commit mode, failure mode, block option and batch
     * limit return to the file's values; a batch size of 50 with 2 workers gives 100 again.
     * Editing resumes unless the file's mode is ABORT and failures exist. All block flags are then
     * cleared.
     */
    private void resetBlockOption()
    {

        if (_isStartTransactionBlock && _isEndTransactionBlock)
        {
            _importOptions.setCommitMode(_origFileOptions
                    .getCommitMode());
            _importOptions
                    .setEditFailureMode(_origFileOptions
                            .getEditFailureMode());
            _importOptions
                    .setBlockOption(_origFileOptions.getBlockOption());

            if (_config != null)
                _totalItems = _origFileOptions.getBatchSize()
                        * _config.getWorkerSize();
            else
                _totalItems = _origFileOptions.getBatchSize();
        }
        if (_origFileOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT
                && null != _observer
                && _observer.getFailedItems().length > 0)
        {
            _isDoEdit = false;
        }

        else
            _isDoEdit = true;

        _hasBlockTransactionFailed = false;
        _isStartTransactionBlock = false;
        _isEndTransactionBlock = false;

    }

    /**
     * Reads the parser's current option block and applies it through resetOptions. An empty or
     * missing block changes nothing.
     */
    private void processOptions() throws XDException
    {
        Hashtable option = _loader._parser.getCurrentOption();

        if (option != null && !option.isEmpty())
        {
            _loader._parser._isOptionsBlock = false;
            resetOptions(option);
        }
    }

    private XDImportInfo createItemForDelete(XDImportInfo info)
    {
        final XDImportItem item = info.getEditItem();
        final XDImportItem itm = new XDImportItem(item.getClassDBName());
        final Enumeration propertyNames = item.getPropertyNames();

        while (propertyNames.hasMoreElements())
        {
            final String propName = (String) propertyNames.nextElement();
            if (!propName.equalsIgnoreCase("OBJ_ID")
                    && !propName.equalsIgnoreCase("CLASS_ID"))
            {
                itm.setStringValue(propName, item.getStringValue(propName),
                        null);
            }
        }
        final Enumeration pointerNames = item.getPointerNames();
        while (pointerNames.hasMoreElements())
        {
            final String ptrName = (String) pointerNames.nextElement();
            itm.setPointerValue(ptrName, item.getPointerValue(ptrName));
        }
        return new XDImportInfo(info.getCursor(), itm, XDOperationENC.DELETE,
                info.getItemAsInFile());
    }

    /**
     * Rolls back the pending work, then commits, then invalidates the server cache again if this
     * service invalidated it during the import. The cancel check before each service call stops
     * the sequence at that point.
     */
    private void doRollbackForManual() throws XDException
    {
        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }
        _svc.rollback();

        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }
        _svc.commit();
        if (_isCacheAlreadyInvalidated)
        {
            _svc.invalidateCache(XDCacheENC.SERVER);
        }
    }

    private Vector orderItemsForDelete(final Vector items)
    {
        final Vector vec = new Vector();

        XDImportInfo info;
        XDImportItem item;

        for (int i = 0; i < items.size(); i++)
        {
            info = (XDImportInfo) items.elementAt(i);
            item = info.getEditItem();

            if (null != item.getStringValue("S_CLS_TYPE")
                    && (item.getStringValue("S_CLS_TYPE")
                            .equalsIgnoreCase("O") || item.getStringValue(
                            "S_CLS_TYPE").equalsIgnoreCase("M")))
            {
                vec.addElement(info);

            }
        }
        for (int i = 0; i < items.size(); i++)
        {
            info = (XDImportInfo) items.elementAt(i);
            item = info.getEditItem();

            if (null != item.getStringValue("S_CLS_TYPE")
                    && item.getStringValue("S_CLS_TYPE").equalsIgnoreCase("F"))
            {
                vec.addElement(info);

            }
        }

        if (vec.size() == 0)
            return items;
        return vec;
    }

    /**
     * Reports every item whose status is UNSET or null; items with any other status are left
     * alone.
     */
    private void handleUnProcessedItems(final Vector importInfos)
            throws XDException
    {
        XDImportInfo info;

        if (null == importInfos)
        {
            return;
        }

        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }

        for (int i = 0; i < importInfos.size(); i++)
        {
            info = (XDImportInfo) importInfos.elementAt(i);

            if ((info.getEditStatus() == XDEditStatusENC.UNSET || info
                    .getEditStatus() == null)
                    && null != _observer)
            {
                _observer.handleUnProcessedItem(info);
            }
        }
    }

    /**
     * Reports a rolled-back block. Each item not already FAILED or CANCELLED is reported as
     * unprocessed and written to the UPR file between begintransaction and endtransaction markers,
     * so the UPR file holds the block as one transaction.
     */
    private void handleUnProcessedItemsForBlock(final Vector importInfos)
            throws XDException
    {
        XDImportInfo info;

        if (null == importInfos)
        {
            return;
        }
        if (null != _observer)
        {
            _observer.writeToUPRFile("begintransaction");
        }

        _observer
                .handleErrorMessage("============================================");
        _observer
                .handleErrorMessage("Rolling back following items..................");

        for (int i = 0; i < importInfos.size(); i++)
        {
            info = (XDImportInfo) importInfos.elementAt(i);

            if (info.getEditStatus() != XDEditStatusENC.FAILED
                    && info.getEditStatus() != XDEditStatusENC.CANCELLED
                    && null != _observer)
            {
                _observer.handleUnProcessedItem(info);
                _observer.writeFailedItemsToUPRFile(info);
            }
        }

        _observer
                .handleErrorMessage("============================================");

        if (null != _observer)
        {
            _observer.writeToUPRFile("endtransaction");
        }

    }

    /**
     * After a block commits, reports each item whose status is set and is not FAILED, CANCELLED or
     * UNSET as succeeded.
     */
    private void writeSuccessItemsForBlock(final Vector importInfos)
            throws XDException
    {
        if (null == importInfos)
        {
            return;
        }

        for (int i = 0; i < importInfos.size(); i++)
        {
            final XDImportInfo info = (XDImportInfo) importInfos.elementAt(i);

            if (null != _observer && null != info.getEditStatus()
                    && info.getEditStatus() != XDEditStatusENC.FAILED
                    && info.getEditStatus() != XDEditStatusENC.CANCELLED
                    && info.getEditStatus() != XDEditStatusENC.UNSET)
            {
                _observer.handleSuccessForBlock(info, "");
            }
        }
    }

    /**
     * For empty batches: inside an open block, a batch cut by a boundary with no items triggers
     * another read. Right after a block end before end of file, an empty vector lets
     * startProcessing settle the block. Any other empty batch returns null and ends the loop.
     */
    private Vector checkForStartAndEndBlock(Vector items) throws XDException
    {
        // an empty batch inside an open transaction block reads on
        if (items.size() == 0 && _isStartTransactionBlock
                && !_isEndTransactionBlock)
        {
            items = readInItems();
        }
        if (items.size() == 0 && _isStartTransactionBlock
                && _isEndTransactionBlock
                && !_loader._parser._isEndOfFile)
        {
            return items;
        }
        if (items.size() == 0 && _isStartTransactionBlock
                && _isEndTransactionBlock
                && _loader._parser._isEndOfFile)
        {
            return null;
        }
        else if (items.size() == 0)
        {
            return null;
        }
        else
        {
            return items;
        }
    }

    /**
     * Tracks block boundaries from the parser's in-block flag. Entering a block starts a fresh
     * item vector and returns true so the batch is cut at the start. Leaving a block marks the
     * end, notes a failure if any item has failed, and returns true to cut again. Inside a block,
     * each record reapplies the block options; every other case returns false.
     */
    private boolean processBlockTransactions() throws XDException
    {
        if (_loader._parser._isBlockTransaction
                && !_isStartTransactionBlock && !_isEndTransactionBlock)
        {
            // creating objects of transactions items, to use in case of abort
            _itemsInTransactionBlock = new Vector();
            _isStartTransactionBlock = true;
            _totalItems = _importOptions.getBatchSize();
            // start processing of current vector immediately and then
            // get next items in stack and then start processing 
            // for blocks only
            return true;
        }
        else if (!_loader._parser._isBlockTransaction
                && _isStartTransactionBlock
                && !_isEndTransactionBlock)
        {
            _isEndTransactionBlock = true;
            if (null != _observer
                    && _observer.getFailedItems().length > 0)
                _hasBlockTransactionFailed = true;
            // Start processing of current vector of items immediately.
            // and then
            // get next vector of items and then start processing 
            // for new block of transactions
            return true;
        }

        else if (_loader._parser._isBlockTransaction
                && _isStartTransactionBlock && !_isEndTransactionBlock)
        {
            // set the block import options for this batch
            setBlockImportOptions();

            // A failure anywhere in the block so far marks the block as failed and stops editing
            // for its remaining records.
            if (null != _observer
                    && _observer.getFailedItems().length > 0)
            {
                _hasBlockTransactionFailed = true;
                _isDoEdit = false;
            }
        }

        //As the end of block has reached, resetting the options. 
        if (!_loader._parser._isBlockTransaction
                && _isStartTransactionBlock && _isEndTransactionBlock)
        {
            // Restores the file's options when the parser is out of a block that has been marked
            // both started and ended.
            resetBlockOption();
        }

        // In the file's ABORT mode any failure stops editing, whether or not a block is open.
        if (_origFileOptions.getEditFailureMode() == XDEditFailureModeENC.ABORT
                && null != _observer
                && _observer.getFailedItems().length > 0)
        {
            _isDoEdit = false;
        }
        return false;
    }

    /**
     * Marks an open or just-ended block as failed when the observer holds any failed item after
     * the batch. Both checks require a block to have started.
     */
    private void updateBlockTransactions() throws XDException
    {
        // items of a block that is not ended yet
        if (_isStartTransactionBlock && !_isEndTransactionBlock && null != _observer
                && _observer.getFailedItems().length > 0)
        {
            // this means current items are part of some block 
            // so setting _hasBlockTransactionFailed to true
            _hasBlockTransactionFailed = true;
        }

        // Updating for single transaction, which is started and ended.
        // for which options are set in processBlockTransactions();
        if (_isStartTransactionBlock && _isEndTransactionBlock && null != _observer
                && _observer.getFailedItems().length > 0)
        {
            // this means current items are part of some block 
            // so setting _hasBlockTransactionFailed to true
            _hasBlockTransactionFailed = true;
        }

    }

    /**
     * Checks for cancel, then settles a transaction block that has just ended. Outside blocks
     * nothing is committed here.
     */
    private void commitOrRollback(Vector items) throws XDException
    {
        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }
        commitOrRollbackForTransactionBlock();
    }

    /**
     * Runs only when a block has both started and ended. The service is committed or rolled back
     * here only when the block forced MANUAL mode over a file that was not MANUAL itself. Under a
     * MANUAL file the block's work waits for the end-of-import decision.
     */
    private void commitOrRollbackForTransactionBlock() throws XDException
    {
        if (_isStartTransactionBlock && _isEndTransactionBlock)
        {
            if (_hasBlockTransactionFailed)
            {
                // A failed block is reported item by item and written to the UPR file before the
                // rollback.
                handleUnProcessedItemsForBlock(_itemsInTransactionBlock);

                if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                        && _importOptions.getBlockOption() && _origFileOptions.getCommitMode() != XDCommitModeENC.MANUAL)
                {
                    _svc.rollback();
                }
                // In the file's CONTINUE mode the observer is reset after a failed block; ABORT
                // mode skips the reset.
                if (null != _observer
                        && _origFileOptions.getEditFailureMode() == XDEditFailureModeENC.CONTINUE)
                    _observer.reset();

            }
            else
            {
                if (_importOptions.getCommitMode() == XDCommitModeENC.MANUAL
                        && _importOptions.getBlockOption() && _origFileOptions.getCommitMode() != XDCommitModeENC.MANUAL)
                {
                    _svc.commit();
                }
                writeSuccessItemsForBlock(_itemsInTransactionBlock);
            }
            // Options return to the file's values and the block vector is released, so the next
            // block starts with a fresh vector.
            resetBlockOption();
            if (_itemsInTransactionBlock != null)
                _itemsInTransactionBlock.removeAllElements();
            _itemsInTransactionBlock = null;
        }
    }

    /**
     * Keeps the map so startProcessing can parse it again after each source, then fills the four
     * default lists from its user and group strings.
     */
    void setDefaultPermission(DBLoadOptionMap map)
    {
        _defaultPermissionMap = map;
        _grantUserNamesForAll = StringUtils.parseStringToElement(map
                .getGrantUserNames());
        _grantUserGroupNamesForAll = StringUtils.parseStringToElement(map
                .getGrantUserGroupNames());
        _revokeUserNamesForAll = StringUtils.parseStringToElement(map
                .getRevokeUserNames());
        _revokeUserGroupNamesForAll = StringUtils.parseStringToElement(map
                .getRevokeUserGroupNames());
    }

    /**
     * Builds the user and the group permission infos
     * 
     * @param info
     * @param oper
     * @param groupNamesVec
     *            , vector of the group names
     * @param userNamesVec
     *            , vector of the user names
     * @return the permission infos
     * @throws XDException
     */
    private Vector getPermissionInfos(final XDImportInfo info, final String oper,
            final Vector groupNamesVec, final Vector userNamesVec)
            throws XDException
    {
    	if (_isCancelled)
    	{
    		throw new XDImportException.ImportCancelledException();
    	}
    	Vector permissionInfos = new Vector();
    	String groupName, userName;
    	// Group entries come first, then user entries, each carrying the given operation. Example:
    	// groups [g1] with no users give one entry for group g1. doImport always passes exactly
    	// one of the two lists.
    	if (null != groupNamesVec)
    	{
    		XDPermissionInfo pInfo;
    		for (int k = 0; k < groupNamesVec.size(); k++)
    		{
    			groupName = (String) groupNamesVec.elementAt(k);
    			pInfo = new XDPermissionInfo();
    			pInfo.setOperation(oper);
    			pInfo.setGroup(groupName);
    			permissionInfos.addElement(pInfo);
    		}
    	}
    	if (null != userNamesVec)
    	{
    		XDPermissionInfo pInfo;
    		for (int k = 0; k < userNamesVec.size(); k++)
    		{
    			userName = (String) userNamesVec.elementAt(k);
    			pInfo = new XDPermissionInfo();
    			pInfo.setOperation(oper);
    			pInfo.setUser(userName);
    			permissionInfos.addElement(pInfo);
    		}
    		return permissionInfos;
    	}
    	return permissionInfos;
    }

    /**
     * Writes one export directive's output as DBLoad text. On the first directive of a source it
     * opens the export file and creates an export service on the shared framework service. It also
     * replaces _observer with an export observer that keeps the status and error writers. Later
     * directives reuse all of these.
     */
    private void processExport(String classLabel, Hashtable itemhash,
            Vector noteVec, Vector attachVec) throws XDException
    {
        try
        {
            if (_isCancelled)
            {
                throw new XDImportException.ImportCancelledException();
            }

            // Without a configurator nothing is exported and no error is raised.
            if (_config == null)
                return;
            final XDConfigurator config = cloneConfig(_config);
            DBLoadExportENC type = DBLoadExportENC.DATA; // default format

            config.setWorkerSize(1);

            if (null == _dblExport)
            {
                if (null != _observer)
                {
                    final PrintWriter spw = _observer._spw;
                    final PrintWriter epw = _observer._epw;
                    _logger = new DBLoadDebugTracer(spw, epw);
                    _observer = new DBLoadObserver(_exportFileName, spw, epw);
                }
                // The export file is opened in append or overwrite mode, as the export options
                // say.
                _exportPW = new PrintWriter(new FileWriter(_exportFileName,
                        _exportOptions.getExportFileAppendMode()));

                _dblExport = new DBLoadExportService(_svc);

            }

            // Model flags take precedence over sysadmin flags; with neither set, the directive
            // exports data.
            if (_loader._parser._isExportModelRandom
                    || _loader._parser._isExportFolderModelRandom)
                type = DBLoadExportENC.MODEL;
            else if (_loader._parser._isExportSysAdminRandom
                    || _loader._parser._isExportFolderSysAdminRandom)
                type = DBLoadExportENC.SYSADMIN;
            else
                type = DBLoadExportENC.DATA;

            final Properties searchProp = new Properties();
            // Search conditions, when present, reach the export through the SEARCH_PROPS property.
            if (null != itemhash)
            {
                searchProp.putAll(itemhash);
                _exportOptions.getProperties().put("SEARCH_PROPS",
                        searchProp);
            }

            // Set Export handler
            final DBLoadExportHandler handler = new DBLoadExportHandler(
                    _exportPW, _observer, _exportOptions);
            // Each directive gets a new handler that writes to the shared export writer and is
            // passed through the EXPORT_HANDLER property.
            _exportOptions.getProperties().put("EXPORT_HANDLER",
                    handler);

            _dblExport.initialize(_observer, _logger, _exportOptions);
            if (type == DBLoadExportENC.DATA)
            {
                _dblExport.exportDataByDBName(_exportFileName, classLabel);
            }
            else if (type == DBLoadExportENC.MODEL)
            {
                if (_loader._parser._isExportModelRandom)
                    _dblExport.exportModelDataByDBName(_exportFileName,
                            classLabel);
                else if (_loader._parser._isExportFolderModelRandom)
                    _dblExport.exportModelDataByLabel(_exportFileName,
                            classLabel);

                // After a model export, class export is turned off on the shared export options,
                // and a server cache invalidation record is written to the output below.
                _isExportModel = true;
                _exportOptions.setExportClassOption(false);
            }
            else if (type == DBLoadExportENC.SYSADMIN)
            {
                // Sysadmin exports cover these five filter categories.
                final XDExportSysAdminFilterENC[] arr =
                {
                        XDExportSysAdminFilterENC.CONFIGURATION,
                        XDExportSysAdminFilterENC.EXPRESSION,
                        XDExportSysAdminFilterENC.ORGANIZER,
                        XDExportSysAdminFilterENC.PATTERN,
                        XDExportSysAdminFilterENC.PERMISSION, };
                if (_loader._parser._isExportSysAdminRandom)
                    _dblExport.exportSysAdminDataByDBName(_exportFileName,
                            classLabel, arr);
                else if (_loader._parser._isExportFolderSysAdminRandom)
                    _dblExport.exportSysAdminDataByLabel(_exportFileName,
                            classLabel, arr);
            }

            // A cancel that arrives during the export also cancels the export service before the
            // import stops.
            if (_isCancelled)
            {
                _dblExport.cancel();
                throw new XDImportException.ImportCancelledException();
            }

            if (_isExportModel)
            {
                handler.writeInvalidateCache(XDCacheENC.SERVER);
                _isExportModel = false;
            }

            if (null != _observer)
            {
                _observer.handleSuccessForExport("Exported Successfully");
            }
        }
        catch (IOException io)
        {
            throw new XDException(io.getMessage());
        }

        return;
    }

    /**
     * Writes one export directive's output in archive form. It needs its own dedicated connection
     * to look up classes, which is created once and kept until close(), and an archive export
     * service created once per source. Classes are looked up by upper-cased DB name, or by
     * upper-cased name for the folder variants.
     */
    private void processArchiveExport(final String classLabel,
            final Hashtable itemhash, final Vector noteVec,
            final Vector attachVec) throws XDException
    {

        // firslty we check for the cancel flag and if true we
        // quit the import instantly;
        if (_isCancelled)
        {
            throw new XDImportException.ImportCancelledException();
        }

        // import service provides login and creates
        // a XDConnection from it
        if (null == _xdConnection)
        {
            if (_config == null)
                return;

            // Connection settings are copied from the configurator, and the connection is forced
            // to be dedicated.
            final XDConfigEntry cfg = new XDConfigEntry();
            cfg.setAllServerValues(_config.getDBLabel(),
                    _config.getServerHost(), _config.getServerPort(), _config
                            .getJ2EEServer(), _config.getProtocol(), _config
                            .getImageHost(), _config.getImagePort(), _config
                            .getProtocol());
            cfg.setForcedDedicated(true);
            _xdConnection = XDManager.createXDConnection(cfg, _config
                    .getUserName(), _config.getPassword());
        }

        XDClass cls = null;
        DBLoadExportENC type = DBLoadExportENC.DATA; // default format

        if (null == _dblArchiveExport)
        {
            if (null != _observer)
            {
                final PrintWriter spw = _observer._spw;
                final PrintWriter epw = _observer._epw;
                _logger = new DBLoadDebugTracer(spw, epw);
                _observer = new DBLoadObserver(_exportFileName, spw, epw);
            }

            if (_config == null)
                return;

            cloneConfig(_config);
            _dblArchiveExport = new DBLoadArchiveExportService(_svc);

        }

        if (_loader._parser._isExportModelRandom
                || _loader._parser._isExportFolderModelRandom)
        {
            type = DBLoadExportENC.MODEL;
        }
        else if (_loader._parser._isExportSysAdminRandom
                || _loader._parser._isExportFolderSysAdminRandom)
        {
            type = DBLoadExportENC.SYSADMIN;
        }
        else
        {
            type = DBLoadExportENC.DATA;
        }

        final Properties searchProp = new Properties();

        if (null != itemhash)
        {
            searchProp.putAll(itemhash);
            _exportOptions.getProperties().put("SEARCH_PROPS",
                    searchProp);
        }
        _dblArchiveExport.initialize(_observer, _logger, _exportOptions);
        if (type == DBLoadExportENC.DATA)
        {
            cls = Profiler.getXDClassByDBName(_xdConnection, classLabel
                    .toUpperCase());
            _dblArchiveExport.exportData(_exportFileName, cls);
        }
        else if (type == DBLoadExportENC.MODEL)
        {
            if (_loader._parser._isExportModelRandom)
            {
                cls = Profiler.getXDClassByDBName(_xdConnection, classLabel
                        .toUpperCase());
            }
            if (_loader._parser._isExportFolderModelRandom)
            {
                cls = Profiler.getXDClassByName(_xdConnection, classLabel
                        .toUpperCase());
            }
            if (_loader._parser._isExportModelRandom
                    || _loader._parser._isExportFolderModelRandom)
            {
                _dblArchiveExport.exportModelData(_exportFileName, cls);
            }
            _isExportModel = true;
        }
        else if (type == DBLoadExportENC.SYSADMIN)
        {
            if (_loader._parser._isExportSysAdminRandom)
                cls = Profiler.getXDClassByDBName(_xdConnection, classLabel
                        .toUpperCase());
            if (_loader._parser._isExportFolderSysAdminRandom)
                cls = Profiler.getXDClassByName(_xdConnection, classLabel
                        .toUpperCase());
            final XDExportSysAdminFilterENC[] filter =
            {
                    XDExportSysAdminFilterENC.CONFIGURATION,
                    XDExportSysAdminFilterENC.EXPRESSION,
                    XDExportSysAdminFilterENC.ORGANIZER,
                    XDExportSysAdminFilterENC.PATTERN,
                    XDExportSysAdminFilterENC.PERMISSION, };
            _dblArchiveExport.exportSysAdminData(_exportFileName, cls, filter);
        }

        // As in processExport, a late cancel cancels the archive export service before the import
        // stops.
        if (_isCancelled)
        {
            _dblArchiveExport.cancel();
            throw new XDImportException.ImportCancelledException();
        }

        if (null != _observer)
        {
            _observer
                    .handleSuccessForExport("Exported Successfully");
        }
    }

    /**
     * Copies eleven connection and worker settings into a new configurator, so changing the copy's
     * worker size leaves _config untouched.
     */
    private XDConfigurator cloneConfig(XDConfigurator config) throws XDException
    {
        final XDConfigurator cfg = new XDConfigurator();

        cfg.setDBLabel(config.getDBLabel());
        cfg.setDBService(config.getDBService());
        cfg.setImageHost(config.getImageHost());
        cfg.setImagePort(config.getImagePort());
        cfg.setJ2EEServer(config.getJ2EEServer());
        cfg.setPassword(config.getPassword());
        cfg.setProtocol(config.getProtocol());
        cfg.setServerHost(config.getServerHost());
        cfg.setServerPort(config.getServerPort());
        cfg.setUserName(config.getUserName());
        cfg.setWorkerSize(config.getWorkerSize());

        return cfg;

    }

    /**
     * Turns the parser's export conditions into search keys. For each key, any unit suffix from
     * the first @ on is dropped, every # then becomes @, and the class name is prefixed. Example:
     * class EMP and key SAL#X@USD give SAL#X, then SAL@X, then EMP.SAL@X, with the value
     * unchanged. A null table gives null.
     */
    private Hashtable updateItemHashForConditions(String classDBName,
            Hashtable h)
    {

        if (h == null)
            return null;
        Hashtable finalHash = new Hashtable();
        String valueString = null;
        String keyString = null;
        Enumeration e = h.keys();
        int uomindex;

        while (e.hasMoreElements())
        {
            keyString = (String) e.nextElement();

            // check for UOM extension & remove the trailing units
            String sz = keyString;
            uomindex = sz.indexOf("@");
            if (uomindex != -1)
                sz = sz.substring(0, uomindex);

            valueString = (String) h.get(keyString);

            keyString = sz;
            StringBuffer strbuff = new StringBuffer();
            for (int i = 0; i < keyString.length(); i++)
            {
                char c = keyString.charAt(i);
                if (c == '#')
                    strbuff.append("@");
                else
                    strbuff.append(c);
            }
            keyString = strbuff.toString();
            keyString = classDBName + "." + keyString;
            finalHash.put(keyString, valueString);

        }
        return finalHash;
    }

    /**
     * Loader for the source being imported; the public flags on its parser drive readInItems.
     */
    DBLoadLoader _loader = null;

    /**
     * Observer for import events. processExport and processArchiveExport replace it with an export
     * observer for the rest of the import.
     */
    DBLoadObserver _observer = null;

    DBLoadDebugTracer _logger = null;

    XDFrameworkService _svc = null;

    /**
     * Options in force for the current batch. Option blocks and transaction blocks change them,
     * and startProcessing restores them from _origOptions when a source ends.
     */
    XDImportOptions _importOptions = null;

    XDConfigurator _config = null;

    /**
     * Default grant and revoke lists that doImport adds to every item for superusers, set by
     * setDefaultPermission or by option blocks.
     */
    Vector _grantUserNamesForAll = null;
    Vector _grantUserGroupNamesForAll = null;
    Vector _revokeUserNamesForAll = null;
    Vector _revokeUserGroupNamesForAll = null;

    /**
     * Set by cancel(). _isArchiveCancel also stops the entry loop and the final hierarchy_op.lst
     * import of an archive.
     */
    boolean _isCancelled = false;
    boolean _isArchiveCancel = false;
    /**
     * The end-of-import decision in MANUAL mode: true commits, false rolls back.
     */
    boolean _commitForManualOption = false;
    boolean _isOptionChange = false;
    /**
     * A block's lifecycle: started, then ended, then cleared by resetBlockOption.
     * _hasBlockTransactionFailed decides whether the block is rolled back.
     */
    boolean _isStartTransactionBlock = false;
    boolean _isEndTransactionBlock = false;
    boolean _hasBlockTransactionFailed = false;

    /**
     * Per-item extras keyed by the XDImportInfo object, filled by readInItems and drained by
     * doImport.
     */
    Hashtable _notesForItemHash = null;
    Hashtable _permForItemHash = null;
    Hashtable _attachForItemHash = null;
    /**
     * Option block waiting for initialiseOptions, cleared once it has been applied.
     */
    Hashtable _changeOption = null;

    /**
     * Items of the open block, or null outside a block. A non-null value also suppresses per-batch
     * unprocessed reporting.
     */
    Vector _itemsInTransactionBlock = null;

    /**
     * Batch limit read by readInItems; 0 or less means no limit.
     */
    int _totalItems = 0;
    int _workerSize = 1;
    /**
     * False stops sending batches to the service until resetBlockOption re-enables it.
     */
    boolean _isDoEdit = true;

    boolean _isOptionIntialized = false;
    boolean _debugMode = false;
    DBLoadExportHandler _exportHandler = null;
    /**
     * Text export writer, opened by processExport together with the text export service and
     * flushed and closed by startProcessing's finally block.
     */
    PrintWriter _exportPW = null;
    DBLoadExportHandler _dblExportHandler = null;
    DBLoadExportService _dblExport = null;
    DBLoadArchiveExportService _dblArchiveExport = null;
    XDExportOptions _exportOptions = null;
    /**
     * Selects the archive export path and the .dar suffix for the derived export file name.
     */
    boolean _exportInArchiveFormat = false;

    /**
     * Caller's options, assigned only in initialize and cloned from there.
     */
    private XDImportOptions _origOptions = null;

    /**
     * Options as set by the current file's header; transaction blocks restore from these.
     */
    private XDImportOptions _origFileOptions = null;

    /**
     * Dedicated connection for archive exports, closed by close().
     */
    XDConnection _xdConnection = null;
    /**
     * Observer file names; option headers compare against them to decide whether files must be
     * reopened.
     */
    String _statFileName = null;
    String _errFileName = null;
    String _uprFileName = null;
    String _exportFileName = null;

    /**
     * Set once each kind of class definition has been seen. They are never cleared, so they span
     * every import run by this service.
     */
    private boolean _classesClsFound = false;
    private boolean _classLinkFound = false;
    /**
     * True during an archive import; it defers rollback and state reset to the archive method.
     */
    private boolean _dblArchiveImport = false;
    /**
     * Armed by a model import and disarmed once processItems invalidates the cache.
     */
    private boolean _toInvalidateCache = false;
    /**
     * Set by any server cache invalidation. It blocks further automatic invalidation and makes
     * doRollbackForManual invalidate again.
     */
    private boolean _isCacheAlreadyInvalidated = false;
    /**
     * Records that metadata has already gone out with an earlier export directive.
     */
    private boolean _isMetaDataExported = false;
    /**
     * Set by a model export. processExport writes a cache invalidation record and clears it.
     */
    private boolean _isExportModel = false;
    /**
     * Null when no InsertOrUpdate option is in force; otherwise it selects the operation that
     * processItems forces on insert items.
     */
    private Boolean _forceInsertOrUpdate = null;
    // the caller's default permissions, which each source starts from
    private DBLoadOptionMap _defaultPermissionMap = null;
}
