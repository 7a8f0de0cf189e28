/*
 * Runs a command-line export. It parses the options and answers help or version first. It then
 * checks that -c and -f were given, builds the server configuration and opens the status and error
 * writers. The export path depends on the output file name: a .xar name goes through the archive
 * export service, which looks the class up itself over its own connection, and any other name goes
 * through the framework service with the XML export format, which selects the class by its label.
 * Each service is closed in a finally block, and the observer is closed last in every outcome.
 */
package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDFrameworkVersion;
import com.i2.explore.batchimportexport.util.ConfigReader;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDManager;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The XML export tool: exports the class of -c (its data, or its model with -m, or its system
 * administration data with -a) to the file of -f, a XAR archive when its name ends in .xar, else
 * one XML file. Status lines and errors go to the files of -sf and -ef.
 */
public class XMLExport
{
	public static void main(String args[])
	{
		// The value from run becomes the process exit status: 0 after help, after version, or
		// after an export with no reported errors, and 1 otherwise.
		System.exit(run(args));
	}

	/**
	 * Runs the tool and returns its exit status.
	 */
	static int run(String args[])
	{
		// Declared outside the try so that the catch can report to it and the finally can close
		// it. It stays null until the log files are open, so failures before that point reach
		// standard error only.
		XMLObserver observer = null;
		try
		{
			XMLOptionMap map = new XMLOptionMap();
			map.parseOptionsForExport(args);
			if (map.isHelpCheck())
			{
				map.printHelpOptions();
				return 0;
			}
			if (map.isVersionCheck())
			{
				System.out.println("XMLExport " + XDFrameworkVersion.getVersion());
				return 0;
			}
			// Help and version are answered before this check, so neither needs -c or -f.
			if (!map.isFileCheck() || map.getExportClassLabel() == null)
			{
				System.err.println("XMLExport: give the class to export with -c and the file with -f.");
				return 1;
			}
			// The label goes to the configuration only when the app-server option is set;
			// otherwise null is passed.
			XDConfigurator config = ConfigReader.getConfig(map.getConfigFile(), map.isAppServerCheck() ? map.getLabel() : null,
					map.getUserName(), map.getPassword(), map.getNoOfWorkers());
			XMLFiles files = map.getLogFiles();
			// The second constructor argument turns on auto-flush, so each status and error line
			// reaches its file as it is printed.
			PrintWriter spw = new PrintWriter(new FileWriter(files.getStatusFileName()), true);
			PrintWriter epw = new PrintWriter(new FileWriter(files.getErrorFileName()), true);
			observer = new XMLObserver(spw, epw, files.getUPRFileName());
			XMLDebugTracer tracer = new XMLDebugTracer(spw, epw);
			XDExportOptions options = map.getXDExportOptions();
			options.setOperation(map.getExportOperation());
			String file = map.getInputFileName();
			String label = map.getExportClassLabel();
			// The extension test ignores case, so a file named out.XAR also takes the archive
			// path.
			if (file.toLowerCase().endsWith(".xar"))
			{
				XMLArchiveExportService xs = new XMLArchiveExportService(config);
				try
				{
					xs.initialize(observer, tracer, options);
					XDConfigEntry entry = new XDConfigEntry();
					entry.setAllServerValues(config.getDBLabel(), config.getServerHost(), config.getServerPort(), config.getJ2EEServer(),
							config.getProtocol(), config.getImageHost(), config.getImagePort(), config.getProtocol());
					entry.setServerUrl(config.getServerUrl());
					// The label is upper-cased before the lookup. An unknown class throws
					// ClassNotFoundException, which the outer catch turns into exit status 1 after
					// the finally block has closed the service.
					XDClass cls = Profiler.getXDClassByName(XDManager.createXDConnection(entry, config.getUserName(), config.getPassword()), label.toUpperCase());
					if (cls == null)
						throw new XDImportExportException.ClassNotFoundException(label);
					// The model export wins over the sysadmin export, and data is the default. The
					// sysadmin export passes every value of the filter enum.
					if (map.isExportModelData())
						xs.exportModelData(file, cls);
					else if (map.isExportSysAdmin())
						xs.exportSysAdminData(file, cls, XDExportSysAdminFilterENC.values());
					else
						xs.exportData(file, cls);
				}
				finally
				{
					xs.close();
				}
			}
			else
			{
				XDFrameworkService svc = new XDFrameworkService(config);
				try
				{
					// The export format is set before register and before the setters, so the
					// selection below is written in XML.
					svc.setExportFormat(XMLExportFormat.class);
					svc.register(observer, tracer);
					String[] labels = { label };
					if (map.isExportModelData())
						svc.setExportModelDataByLabel(file, labels);
					else if (map.isExportSysAdmin())
						svc.setExportSysAdminDataByLabel(file, XDExportSysAdminFilterENC.values(), labels);
					else
						svc.setExportDataByLabel(file, labels);
					// The setters above only choose the file and the class; doExport runs the
					// export with the parsed options.
					svc.doExport(options);
				}
				finally
				{
					svc.close();
				}
			}
			if (Profiler.STATUS)
				System.out.print(Profiler.getReport());
			System.out.println("XMLExport: done; see " + files.getStatusFileName() + " and " + files.getErrorFileName() + ".");
			// Errors that the observer received during the export give status 1 even when no
			// exception reached this point.
			return observer.hasErrors() ? 1 : 0;
		}
		catch (Exception e)
		{
			// Only an XDException is written to the error file, and only once the observer exists;
			// every exception's message goes to standard error.
			if (observer != null && e instanceof XDException)
				observer.handleError((XDException) e);
			System.err.println("XMLExport: " + e.getMessage());
			return 1;
		}
		finally
		{
			if (observer != null)
				observer.close();
		}
	}
}
