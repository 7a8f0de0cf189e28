package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDFrameworkVersion;
import com.i2.explore.batchimportexport.util.ConfigReader;
import com.i2.explore.batchimportexport.util.XDConfigurator;

/**
 * The XML export tool.
 */
public class XMLExport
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
			XDConfigurator config = ConfigReader.getConfig(map.getConfigFile(), map.isAppServerCheck() ? map.getLabel() : null,
					map.getUserName(), map.getPassword(), map.getNoOfWorkers());
			System.err.println("XMLExport: the export service is not joined yet (" + config.getDBService() + ").");
			return 1;
		}
		catch (Exception e)
		{
			System.err.println("XMLExport: " + e.getMessage());
			return 1;
		}
	}
}
