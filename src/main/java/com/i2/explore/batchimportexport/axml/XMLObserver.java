package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.util.XMLDTDTags;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The observer of the XML tools: status lines and error lines go to their writers, and the items
 * that failed or were not processed go, as they stood in the file, to the unprocessed-records
 * (UPR) file, an AXML document that the XML import reads again.
 */
public class XMLObserver implements XDObserver
{
	/**
	 * @param statPW status writer
	 * @param errPW error writer
	 * @param uprFileName the UPR file, written only when an item fails or is not processed
	 */
	public XMLObserver(PrintWriter statPW, PrintWriter errPW, String uprFileName)
	{
		_spw = statPW;
		_epw = errPW;
		_uprFileName = uprFileName;
	}

	/**
	 * An import starts: the failures of an earlier import are forgotten. The observer needs
	 * nothing of the options themselves.
	 */
	public synchronized void setImportOptions(XDImportOptions options)
	{
		// Only the list of failed items is cleared; the error flag keeps what earlier imports
		// reported.
		_failed.removeAllElements();
	}

	public synchronized void handleSuccess(XDImportInfo info, String objectId)
	{
		_spw.println("Imported " + info.getEditItem().getClassDBName() + " item " + objectId);
	}

	public synchronized void handleSuccess(String message)
	{
		_spw.println(message);
	}

	public boolean beforeEdit(XDImportInfo info, XDConnection con)
	{
		return true;
	}

	public boolean afterEdit(XDImportInfo info, XDConnection con)
	{
		return true;
	}

	public synchronized void handleError(XDImportInfo info, XDException e)
	{
		handleError(info, e.getMessage());
	}

	public synchronized void handleError(XDImportInfo info, String message)
	{
		// The failure is recorded first, then the error line is written, then the item is copied
		// to the UPR file.
		_failed.addElement(info);
		handleError(message);
		handleUnProcessedItem(info);
	}

	public synchronized void handleError(XDException e)
	{
		handleError(e.getMessage());
	}

	public synchronized void handleError(String message)
	{
		// Never cleared, so hasErrors covers the whole run.
		_errors = true;
		_epw.println("Error: " + message);
	}

	public synchronized void handleItemError(XDException e)
	{
		handleError(e);
	}

	/**
	 * Nothing is logged per item here; handleSuccess reports the imported items.
	 */
	public void handleItemSuccess(XDItem item)
	{
	}

	public synchronized void handleLog(String message)
	{
		_spw.println(message);
	}

	public synchronized XDImportInfo[] getFailedItems()
	{
		return (XDImportInfo[]) _failed.toArray(new XDImportInfo[0]);
	}

	/**
	 * Whether any error was reported.
	 */
	synchronized boolean hasErrors()
	{
		return _errors;
	}

	/**
	 * An item set ended. Its failures are kept: the checks after the parse (rollback, abort) look
	 * at every failure of the import.
	 */
	public void reset()
	{
	}

	/**
	 * Writes an item, as it stood in the file, into the UPR file.
	 */
	public synchronized void handleUnProcessedItem(XDImportInfo info)
	{
		// An item with no text from the file cannot be written again, so it is skipped here; its
		// error is still counted.
		if (info.getItemAsInFile() == null || info.getItemAsInFile().length() == 0)
			return;
		try
		{
			// The UPR file is created only by the first unprocessed item, with its header; a run
			// without one creates no UPR file.
			if (_upr == null)
			{
				XDExportOptions options = new XDExportOptions();
				XMLDTDTags.populateDTDTags(options.getProperties());
				_uprPW = new PrintWriter(new FileWriter(_uprFileName));
				_upr = new UPRExport(_uprPW, options);
				_upr.writeHeader();
			}
			// Each item is written as a body of its own, named by its class.
			_upr.writeBody(info.getEditItem().getClassDBName());
			_upr.export(info.getItemAsInFile());
			_upr.endBody();
		}
		catch (IOException | XDException e)
		{
			// A failure to write the UPR file goes to the error writer but does not set the error
			// flag.
			_epw.println("Error: the unprocessed item was not written to " + _uprFileName + ": " + e.getMessage());
		}
	}

	public synchronized void flushStreams()
	{
		_spw.flush();
		_epw.flush();
		if (_uprPW != null)
			_uprPW.flush();
	}

	/**
	 * Ends the UPR file and flushes the writers.
	 */
	public synchronized void close()
	{
		try
		{
			// The footer is written only when the UPR file was started.
			if (_upr != null)
				_upr.writeFooter();
		}
		catch (XDException e)
		{
			_epw.println("Error: " + e.getMessage());
		}
		flushStreams();
		// Only the UPR writer is closed; the status and error writers came from the caller and are
		// only flushed.
		if (_uprPW != null)
			_uprPW.close();
		// With no UPR export left, a second close writes no second footer.
		_upr = null;
	}

	private PrintWriter _spw;
	private PrintWriter _epw;
	private PrintWriter _uprPW = null;
	private String _uprFileName;
	private UPRExport _upr = null;
	private Vector _failed = new Vector();
	private boolean _errors = false;
}
