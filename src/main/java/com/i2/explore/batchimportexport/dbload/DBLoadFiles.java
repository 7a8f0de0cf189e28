package com.i2.explore.batchimportexport.dbload;

/**
 * The names of the status (-sf), error (-ef), unprocessed data (-uf) and export (-xf) files,
 * taken from the raw command line. A file that is not named is derived from the input file (-f).
 */
class DBLoadFiles
{
   DBLoadFiles(final String[] args)
   {
      String input = "dbload";
      for (int i = 0; i + 1 < args.length; i++)
      {
         if (args[i].equalsIgnoreCase("-f"))
            input = args[i + 1];
         else if (args[i].equalsIgnoreCase("-sf"))
            _statusFileName = args[i + 1];
         else if (args[i].equalsIgnoreCase("-ef"))
            _errorFileName = args[i + 1];
         else if (args[i].equalsIgnoreCase("-uf"))
            _uprFileName = args[i + 1];
         else if (args[i].equalsIgnoreCase("-xf"))
            _exportFileName = args[i + 1];
      }
      if (_statusFileName == null)
         _statusFileName = input + ".sts";
      if (_errorFileName == null)
         _errorFileName = input + ".err";
      if (_uprFileName == null)
         _uprFileName = input + ".upr";
   }

   String getStatusFileName()
   {
      return _statusFileName;
   }

   String getErrorFileName()
   {
      return _errorFileName;
   }

   String getUPRFileName()
   {
      return _uprFileName;
   }

   /**
    * The export file of -xf, or null when the service is to derive it from the input file.
    */
   String getExportFileName()
   {
      return _exportFileName;
   }

   private String _statusFileName = null;
   private String _errorFileName = null;
   private String _uprFileName = null;
   private String _exportFileName = null;
}
