package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDFrameworkVersion;
import com.i2.explore.batchimportexport.util.ConfigReader;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDException;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The XML import tool: imports the XML file or XAR archive of -f into the data server. Status
 * lines, errors and the unprocessed items go to the files of -sf, -ef and -uf.
 */
public class XMLImport
{
	public static void main(String args[])
	{
		System.exit(run(args));
	}

	/**
	 * Runs the tool and returns its exit status.
	 */
	static int run(String args[])
	{
		XMLObserver observer = null;
		// Declared outside the try so that finally can close a service that failed part way
		// through its setup.
		XMLImportService svc = null;
		try
		{
			XMLOptionMap map = new XMLOptionMap();
			map.parseOptionsForImport(args);
			if (map.isHelpCheck())
			{
				map.printHelpOptions();
				return 0;
			}
			if (map.isVersionCheck())
			{
				System.out.println("XMLImport " + XDFrameworkVersion.getVersion());
				return 0;
			}
			if (!map.isFileCheck())
			{
				System.err.println("XMLImport: no file to import: give it with -f.");
				return 1;
			}
			XDConfigurator config = ConfigReader.getConfig(map.getConfigFile(), map.isAppServerCheck() ? map.getLabel() : null,
					map.getUserName(), map.getPassword(), map.getNoOfWorkers());
			XMLFiles files = map.getLogFiles();
			PrintWriter spw = new PrintWriter(new FileWriter(files.getStatusFileName()), true);
			PrintWriter epw = new PrintWriter(new FileWriter(files.getErrorFileName()), true);
			observer = new XMLObserver(spw, epw, files.getUPRFileName());
			svc = new XMLImportService(config);
			svc.initialize(observer, new XMLDebugTracer(spw, epw), map.getXDImportOptions());
			svc.getParser().setDefaultPermission(map);
			// In MANUAL commit mode the import is committed, unless items failed: then it is rolled back.
			svc.setDoCommitForManualCommitMode(true);
			String file = map.getInputFileName();
			// Either the archive option or a name ending in .xar, compared ignoring case, selects
			// the archive import.
			if (map.isImportArchiveFile() || file.toLowerCase().endsWith(".xar"))
				svc.importArchiveFile(file);
			else
				svc.importXMLFile(file);
			if (Profiler.STATUS)
				System.out.print(Profiler.getReport());
			System.out.println("XMLImport: done; see " + files.getStatusFileName() + " and " + files.getErrorFileName() + ".");
			// Any error reported during the import gives status 1, though the import ran to its
			// end.
			return observer.hasErrors() ? 1 : 0;
		}
		catch (Exception e)
		{
			if (observer != null && e instanceof XDException)
				observer.handleError((XDException) e);
			System.err.println("XMLImport: " + e.getMessage());
			return 1;
		}
		finally
		{
			// The service is closed before the observer ends the UPR file; a failure to close is
			// printed but does not change the status already chosen.
			try
			{
				if (svc != null)
					svc.close();
			}
			catch (XDException e)
			{
				System.err.println("XMLImport: " + e.getMessage());
			}
			if (observer != null)
				observer.close();
		}
	}
}
