package com.i2.explore.batchimportexport.dbload;

import com.i2.DBLVersion;
import com.i2.explore.batchimportexport.framework.XDFrameworkVersion;
import com.i2.explore.batchimportexport.util.ConfigReader;
import com.i2.explore.batchimportexport.util.XDConfigurator;

/**
 * The DBLoad tool: loads a DBLoad file into the data server, and runs the Export statements that
 * it holds.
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
            System.out.println(v.getProductName() + " " + XDFrameworkVersion.getVersion() + " " + v.getServicePackVersion()
                  + " (build " + v.getBuildLabel() + " " + v.getBuildNumber() + ", " + v.getBuildDate() + ")");
            return 0;
         }
         XDConfigurator config = ConfigReader.getConfig(map.getConfigFile(), map.isAppServerCheck() ? map.getLabel() : null,
               map.getUserName(), map.getPassword(), map.getNoOfWorkers());
         System.err.println("DBLoad: the import service is not joined yet (" + config.getDBService() + ").");
         return 1;
      }
      catch (Exception e)
      {
         System.err.println("DBLoad: " + e.getMessage());
         return 1;
      }
   }
}
