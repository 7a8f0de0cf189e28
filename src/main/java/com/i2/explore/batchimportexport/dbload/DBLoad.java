package com.i2.explore.batchimportexport.dbload;

import com.i2.DBLVersion;
import com.i2.explore.batchimportexport.framework.XDFrameworkVersion;
import com.i2.explore.batchimportexport.util.ConfigReader;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDException;

/**
 * The DBLoad tool: loads the DBLoad file of -f (a DAR archive with -z) into the data server, and
 * runs the Export statements that it holds into the file of -xf (a DAR with -xz). Status lines,
 * errors and the unprocessed statements go to the files of -sf, -ef and -uf.
 */
public class DBLoad
{
   public static void main(final String[] args)
   {
      System.exit(run(args));
   }

   /**
    * Runs the tool and returns its exit status.
    */
   static int run(final String[] args)
   {
      DBLoadObserver observer = null;
      DBLoadImportService svc = null;
      try
      {
         DBLoadOptionMap map = new DBLoadOptionMap(args);
         if (map.isHelpCheck())
         {
            map.printHelpOptions();
            return 0;
         }
         if (map.isVersionCheck())
         {
            DBLVersion v = new DBLVersion();
            // Prints, for example, "<product> <version> <service pack> (build <label> <number>,
            // <date>)".
            System.out.println(v.getProductName() + " " + XDFrameworkVersion.getVersion() + " " + v.getServicePackVersion()
                  + " (build " + v.getBuildLabel() + " " + v.getBuildNumber() + ", " + v.getBuildDate() + ")");
            return 0;
         }
         if (!map.isFileCheck())
         {
            System.err.println("DBLoad: no file to load: give it with -f.");
            return 1;
         }
         XDConfigurator config = ConfigReader.getConfig(map.getConfigFile(), map.isAppServerCheck() ? map.getLabel() : null,
               map.getUserName(), map.getPassword(), map.getNoOfWorkers());
         DBLoadFiles files = map.getLogFiles();
         observer = new DBLoadObserver();
         // The observer opens the status and error files first, since the tracer below writes to
         // the same writers.
         observer.initialize(files.getStatusFileName(), files.getErrorFileName(), files.getUPRFileName());
         svc = new DBLoadImportService(config);
         svc.initialize(observer, new DBLoadDebugTracer(observer._spw, observer._epw), map.getXDImportOptions());
         svc.setDefaultPermission(map);
         svc.setXDExportOptions(map.getXDExportOptions());
         svc._exportInArchiveFormat = map.isExportInArchiveFormat();
         // A null name leaves the service to derive the export file from the input file.
         svc._exportFileName = files.getExportFileName();
         // In MANUAL commit mode (-c) the load is committed at the end, or rolled back after an error.
         svc.setDoCommitForManualCommitMode(true);
         if (map.isImportArchiveFile())
            svc.importArchiveDBLoadFile(map.getInputFileName());
         else
            svc.importDBLoadFile(map.getInputFileName());
         // the Export statements report to an observer of their own
         final boolean errors = observer.hasErrors() || svc._observer.hasErrors();
         // Only in MANUAL commit mode does the tool end the transaction here: any error of the
         // load or of an Export statement rolls it all back, otherwise it is committed. Other
         // commit modes are left alone here.
         if (map.getXDImportOptions().getCommitMode() == XDCommitModeENC.MANUAL)
         {
            if (errors)
               svc.rollback();
            else
               svc.commit();
         }
         if (Profiler.STATUS)
            System.out.print(Profiler.getReport());
         System.out.println("DBLoad: done; see " + files.getStatusFileName() + " and " + files.getErrorFileName() + ".");
         // Errors reported by either observer give status 1.
         return errors ? 1 : 0;
      }
      catch (Exception e)
      {
         // Only an XDException reaches the error file; every failure is printed to standard error
         // and gives status 1.
         if (observer != null && e instanceof XDException)
            observer.handleError((XDException) e);
         System.err.println("DBLoad: " + e.getMessage());
         return 1;
      }
      finally
      {
         // The service is closed before the files, so what it reports while closing can still be
         // written; a failure to close is printed but does not change the status already chosen.
         try
         {
            if (svc != null)
               svc.close();
         }
         catch (XDException e)
         {
            System.err.println("DBLoad: " + e.getMessage());
         }
         // Unlike the XML tools, this observer opened its files itself, so it closes all of them
         // here.
         if (observer != null)
            observer.closeFiles();
      }
   }
}
