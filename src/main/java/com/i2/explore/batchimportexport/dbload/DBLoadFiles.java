package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.axml.XMLFiles;

/**
 * The status, error and unprocessed data files, named as for the XML tools, and the export file
 * (-xf) of the Export statements.
 */
class DBLoadFiles extends XMLFiles
{
   DBLoadFiles(final String[] args)
   {
      super(args);
      // -xf is read like the other file options: ignoring case, the last one wins, and a trailing
      // -xf with no value is ignored.
      for (int i = 0; i + 1 < args.length; i++)
         if (args[i].equalsIgnoreCase("-xf"))
            _exportFileName = args[i + 1];
   }

   /**
    * The export file of -xf, or null when the service is to derive it from the input file.
    */
   String getExportFileName()
   {
      return _exportFileName;
   }

   private String _exportFileName = null;
}
