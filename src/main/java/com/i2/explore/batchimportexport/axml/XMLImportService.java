package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.batchimportexport.util.XarUtil;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;

/**
 * Contains methods that provide services for importing data from XML files, XAR archives,
 * input streams and readers.
 *
 *<p><b>Error handling</b>
 *<p>
 * If an error occurs in a public method, this method throws an XDException that contains a message describing the error.
 */

public final class XMLImportService
{
	/**
	 * Builds a new framework service from the configuration and a parser bound to it; initialize
	 * must be called before any import.
	 */
	public XMLImportService(XDConfigurator config) throws XDException
	{
			_svc = new XDFrameworkService(config) ;
			_parser = new XMLImportParser(_svc,config);
	}

	// Reuses an existing framework service instead of creating a new one.
	XMLImportService(XDFrameworkService svc) throws XDException
	{
		_svc = svc;
		_parser = new XMLImportParser(_svc,svc.getConfig());
	}

	/**
	 * The observer is registered even when options are null, and the exception is raised after
	 * that registration, so the old options stay in place.
	 */
	public void initialize(XMLObserver observer, XMLDebugTracer logger, XDImportOptions options) throws XDException
	{
		_observer = observer;
		_svc.register (observer, logger) ;
		// Passing null options fails here; the field otherwise starts with default options.
		if(options == null)
		{
			throw new  XDImportException.ImportOptionsNotSpecifiedException();
		}
		_options = options ;
		_parser.setObserver(_observer);
	}

	public void close() throws XDException
	{
		_svc.close();
	}

	/**
	 * Imports the files in the specified archive file.
	 * hierarchy.lst and metadata.xml are imported first, then the remaining entries,
	 * and hierarchy_op.lst last. Failures of individual entries do not stop the import.
	 * @param arcFileName Name of the archive file to import.
	 * @throws XDException
	 */
	public void importArchiveFile ( String arcFileName) throws XDException
	{
		XarUtil xarUtil = null;
		File pFile = null;	
		try
		{
			_isArchiveImport = true;
			if (_options != null && _observer != null)
			{
				_observer.setImportOptions(_options);
			}

			// The name must have an extension; "data" fails here, while "data.xar" goes on to the
			// existence and extension checks.
			int index = arcFileName.lastIndexOf(".");
			if (index == -1)
			{
				// Throw not A valid format exception
				throw new XDImportException.InvalidFileTypeException();
			}
			File file = new File(arcFileName);
			if (!file.exists()) {
				XDException ex;
				String[] args = {arcFileName};
				String msg = "File {0} not found";
				ex = new XDImportExportException.FileNotFoundException(arcFileName);
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;				
			}
			String ext = arcFileName.substring(index + 1);
			if (ext.equalsIgnoreCase("XAR"))
			{
				xarUtil = new XarUtil(file);
				// The temp folder is beside the archive, where importFile extracts the entries.
				String path = file.getAbsoluteFile().getParent();
				path = path + File.separator + "temp";
				pFile = new File(path);
				if (!pFile.exists())
				{
					//	DO Nothing		
				}
				// mkdir returns false if the folder already exists, and that result is ignored.
				pFile.mkdir();
				
				String hierFileName = "hierarchy.lst";
				String hierFileNameOp = "hierarchy_op.lst";
				String metaDataFileName = "metadata.xml";
				
				// Hierarchy.lst file is imported first
				if (_observer != null)
				{
					_observer.handleLog("Importing file : " +hierFileName);
				}
				// hierarchy.lst and metadata.xml are imported before the other entries, and
				// hierarchy_op.lst after them; importFile returns quietly when an entry is absent.
				importFile(xarUtil,hierFileName);	
				
				if (_observer != null)
				{
					_observer.handleLog("Importing file : " +metaDataFileName);
				}
				importFile(xarUtil,metaDataFileName);	
				
				Vector v = new Vector();				
				Enumeration entries = xarUtil.getEntries();
				while(entries.hasMoreElements())
				{
					JarEntry entry = (JarEntry)entries.nextElement();
					String fileName = entry.getName();
					// Collect path items in vector except manifest, metadata and hierarchy files
					if (!fileName.equalsIgnoreCase(hierFileName) && !fileName.equalsIgnoreCase(hierFileNameOp) && !fileName.equalsIgnoreCase(metaDataFileName) && !fileName.equalsIgnoreCase("meta-inf/Manifest.mf"))
					{
						v.addElement(fileName);
					}
				}
				int count = 0;
				while (count < v.size() && !_isCancelled && !_isArchiveCancelled)
				{
					boolean isAborted = checkForAbort();
					if(isAborted)
					{
						break;
					}
					if (_observer != null)
					{
						XDImportInfo[] failedItems = _observer.getFailedItems();
						if (failedItems != null && failedItems.length > 0)
						{
							// With the ABORT edit failure mode, failures left by the previous
							// entry end the whole archive import; this exception is thrown outside
							// the per-entry catch, so it reaches the caller.
							if (_options.getEditFailureMode() == XDEditFailureModeENC.ABORT)
							{
								throw new XDImportException.AbortImportException();
							}
							// In MANUAL mode a rollback after a failed entry happens here only
							// when the block option is set, while the other import methods roll
							// back on any failure.
							if (_options.getCommitMode() == XDCommitModeENC.MANUAL && _options.getBlockOption())
							{
								_svc.rollback();
							}
						}
					}
					String fileName = (String)v.elementAt(count++);					
					try
					{
						if (_observer != null)
						{
							_observer.handleLog("Importing file : " +fileName);
						}						
						importFile(xarUtil,fileName);	
					}
					catch (XDException e)
					{
						// A failing entry is reported and does not stop the remaining entries
						if (_observer != null)
						{
							_observer.handleError(e);
						}
					}
				}				
				if (_observer != null)
				{
					_observer.handleLog("Importing file : " +hierFileNameOp);
				}
				// hierarchy_op.lst is imported last
				importFile(xarUtil,hierFileNameOp);	
			}
			else
			{
				throw new XDImportException.InvalidFileTypeException();
			}
		}
		catch (IOException e)
		{
			throw new XDException(e.toString());
		}
		finally
		{
			// In MANUAL commit mode the finally block always settles the session: without
			// setDoCommitForManualCommitMode(true) the changes are rolled back, with it they are
			// committed, and this runs even when the import threw.
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && !_commitForManualOption)
			{
				getParser().doRollbackForManual();
			}
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && _commitForManualOption)
			{
				_svc.commit();
			}
			_parser.resetVariables();
			_isCancelled = false;
			_isArchiveCancelled = false;
			if(pFile != null)
			{
				// delete only removes an empty folder; extracted files are removed one by one in
				// importFile.
				pFile.delete();
			}		
		}
	}
	
	/**
	 * Imports a single file contained in the specified archive file.
	 * @param arcFileName Name of the archive file.
	 * @param xmlFileName Name of the file inside the archive to import.
	 * @throws XDException
	 */	
	public void importXMLFile ( String arcFileName,String xmlFileName) throws XDException
	{
		XarUtil xarUtil = null;
		File pFile = null;
		try
		{
			_isArchiveImport = true;
			if (_options != null && _observer != null)
			{
				_observer.setImportOptions(_options);
			}

			int index = arcFileName.lastIndexOf(".");
			if (index == -1)
			{
				// Throw not A valid format exception
				throw new XDImportException.InvalidFileTypeException();
			}
			File file = new File(arcFileName);
			if (!file.exists()) {
				XDException ex;
				String[] args = {arcFileName};
				String msg = "File {0} not found";
				ex = new XDImportExportException.FileNotFoundException(arcFileName);
				ex.setLocalizedErrorWithFormat(msg, args);
				throw ex;				
			}
			// In this variant the temp folder is created before the extension check, so a non-XAR
			// name still creates it and the finally block removes it.
			String path = file.getAbsoluteFile().getParent();
			path = path + File.separator + "temp";
			pFile = new File(path);
			if (!pFile.exists())
			{
				//	DO Nothing		
			}
			pFile.mkdir();
			
			
			String ext = arcFileName.substring(index + 1);			
			if (ext.equalsIgnoreCase("XAR"))
			{
				xarUtil = new XarUtil(file);								
				
				if (_observer != null)
				{
					_observer.handleLog("Importing file : " +xmlFileName);
				}
				importFile(xarUtil,xmlFileName);	
			}
			else
			{
				throw new XDImportException.InvalidFileTypeException();
			}
		}			
		finally
		{
			
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && !_commitForManualOption)
			{
				getParser().doRollbackForManual();
			}
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && _commitForManualOption)
			{
				_svc.commit();
			}
			_parser.resetVariables();
			_isCancelled = false;
			_isArchiveCancelled = false;
			if(pFile != null)
			{
				pFile.delete();
			}
		}		
	}	
	
	/**
	 * Imports the specified XML file.
	 * @param xmlFileName Name of the xml file to import.
	 */
	public void importXMLFile(String xmlFileName) throws XDException
	{
		String arr[] = new String[1];
		arr[0] = xmlFileName;
		importXMLFile(arr);
	
	}	
	
	
	/**
	 * Imports the specified XML files in order, stopping early when cancelled.
	 * @param xmlFileName Names of the xml files to import.
	 * @throws XDException
	 */
	public void importXMLFile(String[] xmlFileName) throws XDException
	{
		
		try
		{
			_isArchiveImport = false;
			if (_options != null && _observer != null)
			{
					_observer.setImportOptions(_options);				
			}
			// The files are processed in array order; an ABORT failure throws and leaves the rest
			// unprocessed.
			for (int i = 0 ; i < xmlFileName.length && !_isCancelled ; i++)
			{
				String fileName = xmlFileName[i];
				_parser.startProcessing(fileName,_options);
				if (_observer != null)
				{
					XDImportInfo[] failedItems = _observer.getFailedItems();
					if (failedItems != null && failedItems.length > 0)
					{
						if (_options.getEditFailureMode() == XDEditFailureModeENC.ABORT)
						{
							throw new XDImportException.AbortImportException();
						}
						if (_options.getCommitMode() == XDCommitModeENC.MANUAL)
						{
							_svc.rollback();
						}
					}
				}
			}
		}
		finally
		{
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && !_commitForManualOption)
			{
				getParser().doRollbackForManual();
			}
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && _commitForManualOption)
			{
				_svc.commit();
			}
			// Archive imports keep parser state across entries, so the reset happens only for
			// non-archive imports; the archive variant of importXMLFile resets it itself.
			if(!_isArchiveImport)
			{
				_parser.resetVariables();		
			}
			// Clearing the flag on exit lets a cancel apply only to the import in progress, so the
			// next call starts fresh.
			_isCancelled = false;
		}
	}


	public void importFromInputStream(InputStream inputStream) throws XDException
	{
		try
		{
			_isArchiveImport = false;
			if(_options != null && _observer != null)
			{
					_observer.setImportOptions(_options);				
			}
			// A cancel that arrives before processing starts returns at once, and the finally
			// block still applies the MANUAL commit or rollback and clears the flag.
			if(_isCancelled)
			{
				return;
			}
			_parser.startProcessing(inputStream, _options);
			if (_observer != null)
			{
				XDImportInfo[] failedItems = _observer.getFailedItems();
				if (failedItems != null && failedItems.length > 0)
				{
					if (_options.getEditFailureMode() == XDEditFailureModeENC.ABORT)
					{
						throw new XDImportException.AbortImportException();
					}
					if (_options.getCommitMode() == XDCommitModeENC.MANUAL)
					{
						_svc.rollback();
					}
				}
			}
		}
		finally
		{
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && !_commitForManualOption)
			{
				getParser().doRollbackForManual();
			}
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && _commitForManualOption)
			{
				_svc.commit();
			}
			if(!_isArchiveImport)
			{
				_parser.resetVariables();		
			}
			_isCancelled = false;
		}
	}


	public void importFromReader(Reader reader) throws XDException
	{
		try
		{
			_isArchiveImport = false;
			if(_options != null && _observer != null)
			{
					_observer.setImportOptions(_options);				
			}
			if(_isCancelled)
			{
				return;
			}
			_parser.startProcessing(reader, _options);
			if (_observer != null)
			{
				XDImportInfo[] failedItems = _observer.getFailedItems();
				if (failedItems != null && failedItems.length > 0)
				{
					if (_options.getEditFailureMode() == XDEditFailureModeENC.ABORT)
					{
						throw new XDImportException.AbortImportException();
					}
					if (_options.getCommitMode() == XDCommitModeENC.MANUAL)
					{
						_svc.rollback();
					}
				}
			}
		}
		finally
		{
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && !_commitForManualOption)
			{
				getParser().doRollbackForManual();
			}
			if(_options.getCommitMode() == XDCommitModeENC.MANUAL && _commitForManualOption)
			{
				_svc.commit();
			}
			if(!_isArchiveImport)
			{
				_parser.resetVariables();		
			}
			_isCancelled = false;
		}
	}



	/**
	 * Cancels the import operation that is in progress at the time the method is called and
	 * prematurely terminates the operation.
	 */
	public void cancel() throws XDException
	{
		// Both flags are set so that the single-file loops and the archive loop each stop at their
		// next check.
		_isCancelled = true;
		_isArchiveCancelled = true;
		_parser.cancel();
		_svc.cancel();
	}


	/**
	 * Commits this import session.
	 */
	public void commit() throws XDException
	{
		_svc.commit();
	}



	/**
	 * Rolls back the changes made during this import session.
	 */
	public void rollback() throws XDException
	{
		_svc.rollback();
	}


	/**
	 * Sets the commit option when CommitMode is MANUAL.
	 * @param flag If false (default) the changes are rolled back when an import finishes;
	 * if true they are committed.
	 */
	public void setDoCommitForManualCommitMode(boolean flag)
	{
		_commitForManualOption = flag;
	}

	/**
	 * Gets the commit option when CommitMode is MANUAL.
	 * @return false if the changes are rolled back when an import finishes,
	 * true if they are committed.
	 */
	public boolean getDoCommitForManualCommitMode()
	{
		return _commitForManualOption;
	}


	/** @return the parser */
	XMLImportParser getParser() throws XDException {
		return _parser;
	}

	/**
	 * @return true if the edit failure mode is ABORT and items have already failed.
	 * @throws XDException
	 */
	private boolean checkForAbort() throws XDException
	{
		// This reports true only in the ABORT edit failure mode and only when at least one item
		// has failed; with no observer it is always false.
		if( _observer != null && _options.getEditFailureMode() == XDEditFailureModeENC.ABORT )
		{
			XDImportInfo[] failedItems = _observer.getFailedItems();
			if (failedItems != null && failedItems.length > 0)
			{
				return true;
			}
		}
		return false;
	}



	private boolean _isCancelled = false;
	private boolean _isArchiveCancelled = false;
	private boolean _commitForManualOption = false;
	private XMLObserver _observer = null;
	private XDConfigurator _config = null;
	private XDImportOptions _options = new XDImportOptions();
	private XDFrameworkService _svc = null;
	private XMLImportParser _parser = null;
	private boolean _isArchiveImport = false;
	
	/**
	 * Extracts one archive entry into the temp folder beside the archive, parses it, then deletes
	 * the extracted copy.
	 */
	private void importFile(XarUtil xarUtil,String fileName) throws XDException
	{
		try
		{
			boolean isExists = xarUtil.isExists(fileName);			
			if(!isExists)
			{
				return;
			}
			String localFileName = fileName;
			File f = xarUtil.getXarFile();
			String path = f.getAbsolutePath();
			int index = path.lastIndexOf(File.separator);
			path = path.substring(0,index);
			path = path + File.separator + "temp";
			fileName = path + File.separator + fileName;
			// Reject entry names that would be extracted outside the temp folder
			if (!new File(fileName).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator))
			{
				throw new XDException("Invalid archive entry : " + localFileName);
			}
			FileOutputStream fileOut = new FileOutputStream(fileName);
			// The stream is closed before parsing so that the parser reads a fully written file.
			try
			{
				xarUtil.getFileFromXar(localFileName,fileOut);
			}
			finally
			{
				fileOut.close();
			}
			_parser.startProcessing(fileName,_options);			
			if (_observer != null)
			{
				XDImportInfo[] failedItems = _observer.getFailedItems();
				if (failedItems != null && failedItems.length > 0)
				{
					if (_options.getEditFailureMode() == XDEditFailureModeENC.ABORT)
					{
						throw new XDImportException.AbortImportException();
					}
					if (_options.getCommitMode() == XDCommitModeENC.MANUAL)
					{
						_svc.rollback();
					}
				}
			}
			// The extracted copy is deleted only on success; an exception above leaves it in the
			// temp folder.
			File file = new File(fileName);
			if (file.exists())
			{
				file.delete();
			}
		}
		catch(IOException io)
		{
			throw new XDException(io.toString());
		}
	}
}
