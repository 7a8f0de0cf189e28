package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * The observer of the DBLoad tool: status lines go to the status file, errors to the error file,
 * and the statements of the items that failed or were not processed, as they stand in the input,
 * to the unprocessed-records (UPR) file, which DBLoad reads again; the file starts with the last
 * options block of the input.
 */
class DBLoadObserver implements XDObserver
{
   /**
    * An observer whose files initialize opens.
    */
   DBLoadObserver()
   {
   }

   /**
    * The observer of the Export statements: it writes to the status and error writers of the
    * import, and names the export file in its messages.
    */
   DBLoadObserver(final String exportFileName, final PrintWriter spw, final PrintWriter epw)
   {
      // It shares the import's writers and has no file names: closeFiles on it would close the
      // import's writers, and deleteFiles would fail.
      _exportFileName = exportFileName;
      _spw = spw;
      _epw = epw;
   }

   /**
    * Opens the status, error and UPR files; the UPR file is created with its first record.
    */
   synchronized void initialize(final String statFileName, final String errFileName, final String uprFileName) throws IOException
   {
      _statFileName = statFileName;
      _errFileName = errFileName;
      _uprFileName = uprFileName;
      // These writers do not flush on their own; lines reach the files on flushStreams, close or
      // closeFiles.
      _spw = new PrintWriter(new FileWriter(statFileName));
      _epw = new PrintWriter(new FileWriter(errFileName));
      // The UPR file is opened only when its first record is written.
      _upw = null;
   }

   synchronized void setImportOptions(final XDImportOptions options)
   {
      _options = options;
   }

   /**
    * The observer needs nothing of the file's baseline options.
    */
   void setOriginalImportOptions(final XDImportOptions options)
   {
   }

   private String where(final XDImportInfo info)
   {
      return info.getCursor() == null ? info.getEditItem().getClassDBName()
            : info.getEditItem().getClassDBName() + " at line " + info.getCursor().getLineNumber();
   }

   public synchronized void handleSuccess(final XDImportInfo info, final String objectId)
   {
      // The items of a transaction block are reported once the block has committed.
      if (_options == null || !_options.getBlockOption())
         handleSuccessForBlock(info, objectId);
   }

   synchronized void handleSuccessForBlock(final XDImportInfo info, final String message)
   {
      _spw.println("Imported " + where(info) + (message.length() > 0 ? ": " + message : ""));
   }

   public synchronized void handleSuccess(final String message)
   {
      _spw.println(message);
   }

   synchronized void handleSuccessForExport(final String message)
   {
      // For example "Exported 3 items to out.dbl"; with no export file the message stands alone.
      _spw.println(message + (_exportFileName == null ? "" : " to " + _exportFileName));
   }

   public synchronized void handleLog(final String message)
   {
      _spw.println(message);
   }

   /**
    * Notes that model tables are being imported (see isImportModel).
    */
   public boolean beforeEdit(final XDImportInfo info, final XDConnection con)
   {
      // Any item of one of the three model tables sets the flag; nothing here clears it again.
      final String cls = info.getEditItem().getClassDBName();
      if ("S_CLS_TABLE".equalsIgnoreCase(cls) || "S_CLL_TABLE".equalsIgnoreCase(cls) || "S_CLP_TABLE".equalsIgnoreCase(cls))
         _importModel = true;
      return true;
   }

   public boolean afterEdit(final XDImportInfo info, final XDConnection con)
   {
      return true;
   }

   boolean isImportModel()
   {
      return _importModel;
   }

   public synchronized void handleError(final XDImportInfo info, final XDException e)
   {
      handleError(info, e.getMessage());
   }

   public synchronized void handleError(final XDImportInfo info, final String message)
   {
      // The failure is recorded first, then the error line is written, then the statement is
      // copied to the UPR file.
      _failed.addElement(info);
      handleErrorMessage("Error in " + where(info) + ": " + message);
      writeFailedItemsToUPRFile(info);
   }

   public synchronized void handleError(final XDException e)
   {
      handleErrorMessage("Error: " + e.getMessage());
   }

   public synchronized void handleError(final String message)
   {
      handleErrorMessage("Error: " + message);
   }

   synchronized void handleErrorMessage(final String message)
   {
      // Never cleared, not even by reset, so hasErrors covers the whole run.
      _errors = true;
      _epw.println(message);
   }

   /**
    * Not synchronized itself; handleError takes the lock.
    */
   public void handleItemError(final XDException e)
   {
      handleError(e);
   }

   public void handleItemSuccess(final XDItem item)
   {
   }

   public synchronized XDImportInfo[] getFailedItems()
   {
      return (XDImportInfo[]) _failed.toArray(new XDImportInfo[0]);
   }

   /**
    * Forgets the failures so far.
    */
   synchronized void reset()
   {
      // Only the list of failures is cleared; the error flag and what the UPR file holds stay.
      _failed.removeAllElements();
   }

   synchronized boolean hasErrors()
   {
      return _errors;
   }

   /**
    * Reports an item that was not processed and writes it to the UPR file.
    */
   synchronized void handleUnProcessedItem(final XDImportInfo info)
   {
      handleErrorMessage("Not processed: " + where(info));
      writeFailedItemsToUPRFile(info);
   }

   /**
    * Writes the statement of an item, as it stands in the input, to the UPR file, once.
    */
   synchronized void writeFailedItemsToUPRFile(final XDImportInfo info)
   {
      // The map compares by identity, so an item object that both fails and is reported as not
      // processed is written only once; an item with no text is not written.
      if (info.getItemAsInFile() != null && _inUPR.put(info, info) == null)
         writeToUPRFile(info.getItemAsInFile());
   }

   synchronized void writeToUPRFile(final String text)
   {
      try
      {
         if (_upw == null)
         {
            // FileWriter empties any file of that name before the first record.
            _upw = new PrintWriter(new FileWriter(_uprFileName));
            // the last options block of the input comes first, so that a re-run has the same options
            if (_fileOptions != null)
            {
               _upw.println("options {");
               // Hashtable keys come in no set order, so the options may be written in any order,
               // each as "name = value;".
               for (final java.util.Enumeration e = _fileOptions.keys(); e.hasMoreElements();)
               {
                  final Object key = e.nextElement();
                  _upw.println(key + " = " + _fileOptions.get(key) + ";");
               }
               _upw.println("}");
            }
         }
         _upw.println(text);
      }
      catch (final IOException e)
      {
         // A failure to write the UPR file goes to the error file but does not set the error flag.
         _epw.println("Error: " + _uprFileName + ": " + e.getMessage());
      }
   }

   synchronized void flushStreams()
   {
      _spw.flush();
      _epw.flush();
      if (_upw != null)
         _upw.flush();
   }

   synchronized void closeFiles()
   {
      // The status and error writers are closed too, so nothing may be written after this.
      _spw.close();
      _epw.close();
      if (_upw != null)
         _upw.close();
   }

   /**
    * Deletes the files, once closed.
    */
   synchronized void deleteFiles()
   {
      // Only for an observer that initialize set up: the names are null otherwise and new
      // File(null) throws. A file that cannot be deleted makes delete return false, which is
      // ignored here.
      new File(_statFileName).delete();
      new File(_errFileName).delete();
      new File(_uprFileName).delete();
   }

   public synchronized void close()
   {
      // Only flushes; the files stay open until closeFiles.
      flushStreams();
   }

   String _statFileName = null;
   String _errFileName = null;
   String _uprFileName = null;
   PrintWriter _spw = null;
   PrintWriter _epw = null;
   Hashtable _fileOptions = null;

   private PrintWriter _upw = null;
   private String _exportFileName = null;
   private XDImportOptions _options = null;
   private boolean _importModel = false;
   private boolean _errors = false;
   private Vector _failed = new Vector();
   private IdentityHashMap _inUPR = new IdentityHashMap();
}
