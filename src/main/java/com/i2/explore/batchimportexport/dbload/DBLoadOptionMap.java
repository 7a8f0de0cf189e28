/*
 * Turns the command-line arguments of a database load or export run into an XDImportOptions
 * object, an XDExportOptions object and a set of plain fields that callers read through
 * package-level getters. The constructor fills three lookup tables keyed by option name, then runs
 * the parse at once, so every getter reflects the parsed state as soon as construction returns.
 * Parsing first rejects unknown dash-prefixed arguments and stops early on -help or -version.
 * Otherwise it applies flag options and then options that take the next argument as their value.
 * Finally it builds the DBLoadFiles and prints each option not given, with its default.
 */
package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* Used for parsing Db data loading command line options */
class DBLoadOptionMap
{

   /**
    * Constructs a HashTable to hold all command line options and then calls
    * parseOptions method
    * @param String[] command line options
    */
   public DBLoadOptionMap(final String[] args) throws XDException
   {

      // The tables must exist and be filled before parseOptions runs, because parsing reads
      // descriptions, negate values and defaults from them; calling parseOptions before
      // negateEntries and makeEntries would find nothing and print nothing.
      _optionDescHT = new Hashtable();
      _optionHelpDescHT = new Hashtable();
      _optionDefaultValHT = new Hashtable();
      _negateHT = new Hashtable();

      negateEntries();

      makeEntries();

      parseOptions(args);
   }

   /**
    * Parses the command line options and applies them to the import and export options
    * @param String arguments
    */
   void parseOptions(final String[] args) throws XDException
   {
      // These defaults are set before any argument is read, so a later -b, -xn or -iu overrides
      // them. A run with no options therefore imports with batch size 1 and the INSERT operation.
      _importOptions.setBatchSize(1); //1 will avoid any chunking by default
      _exportOptions.setExportHiddenPropertiesOption(true);

      //by default we should be inserting objects/properties
      _importOptions.setOperation(XDOperationENC.INSERT);

      // valString and modeBool are declared outside the loops and keep their values across
      // arguments; each branch below reads only the value set for its own option.
      String optionString = null;
      String optionDesc = null;
      String valString = null;
      boolean modeBool = false;

      //check for the valid arguments
      checkForValidArguments(args);

      //handle -help -version
      for (int j = 0; j < args.length; j++)
      {
         // First pass over the arguments. If -help or -version appears anywhere, the method
         // returns before anything is printed or applied, and _logFiles stays null.
         optionString = args[j];

         for (int i = 0; i < optionDefArray.length; i++)
         {
            if (optionString.equalsIgnoreCase(optionDefArray[i]))
            {
               if (optionString.equalsIgnoreCase("-help"))
               {
                  _helpCheck = true;
                  return;
               }
               if (optionString.equalsIgnoreCase("-version"))
               {
                  _versionCheck = true;
                  return;
               }
            }
         }
      }//end of for-loop

      System.out.println(StringUtils.NEWLINE + "  Starting the Parser .. " + StringUtils.NEWLINE);
      System.out.println("\t  Options Used are .." + StringUtils.NEWLINE);

      // Second pass. Each argument is compared case-insensitively against the flag list and then
      // against the value list, so one argument such as -ds can act in both.
      for (int j = 0; j < args.length; j++)
      {
         optionString = args[j];
         // -vc is an alias, so it gets the description and handling of -v.
         if (optionString.equalsIgnoreCase("-vc"))
         {
            optionString = "-v";
         }

         optionDesc = getDescription(optionString);

         int i = 0;
         while (i < optionDefArray.length)
         {
            if (optionString.equalsIgnoreCase(optionDefArray[i]))
            {
               // The negate table gives the value a flag stands for. Only "true", in any case,
               // parses to true. "MANUAL", "INSERTORMODIFY" and "ABORT" parse to false, but their
               // branches read valString or nothing instead of modeBool.
               valString = getNegateValue(optionString);
               if (valString != null)
               {
                  // Example: -cx maps to "false", so modeBool is false and custom functions are
                  // turned off. -l maps to "true", so debug logging is turned on.
                  modeBool = new Boolean(valString).booleanValue();
                  if (optionDesc != null)
                  {
                     printOption(optionDesc, valString);
                  }
               }

               // -ds has no negate entry, so nothing is printed here; its value is printed and
               // stored by the value loop below.
               if (optionString.equalsIgnoreCase("-ds"))
               {
                  _appservCheck = true;
               }
               else if (optionString.equalsIgnoreCase("-profile"))
               {
                  Profiler.STATUS = true;
               }
               else if (optionString.equalsIgnoreCase("-cx"))
               {
                  _importOptions.setCustomFunctionEnableFlag(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-c"))
               {
                  // Only the "MANUAL" value triggers this. Manual commit also turns off the object
                  // ID cache.
                  if (valString.equalsIgnoreCase("MANUAL"))
                  {
                     _importOptions.setCommitMode(XDCommitModeENC.MANUAL);
                     //disable Object ID cache
                     _importOptions.setObjectIDCacheMode(false);
                  }
               }
               else if (optionString.equalsIgnoreCase("-ea"))
               {
                  _importOptions.setEditFailureMode(XDEditFailureModeENC.ABORT);
               }
               else if (optionString.equalsIgnoreCase("-iu"))
               {
                  _importOptions.setOperation(XDOperationENC.INSERTORMODIFY);
               }
               else if (optionString.equalsIgnoreCase("-ac"))
               {
                  // Writing the defaults here changes what the final summary prints for -rv, -v
                  // and -p when they are not given. After -ac it shows "false" for each, matching
                  // the import options set just below.
                  _optionDefaultValHT.put("-rv", (new Boolean(modeBool)).toString());
                  _optionDefaultValHT.put("-v", (new Boolean(modeBool)).toString());
                  _optionDefaultValHT.put("-p", (new Boolean(modeBool)).toString());

                  _importOptions.setAllCheckingModes(modeBool);
                  _importOptions.setValueCheckingMode(modeBool);
                  _importOptions.setRequiredValueCheckingMode(modeBool);
                  _importOptions.setPermissionCheckingMode(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-rv"))
               {
                  _importOptions.setRequiredValueCheckingMode(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-p"))
               {
                  _importOptions.setPermissionCheckingMode(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-pc"))
               {
                  _importOptions.setUniquePKeyCheckingFlag(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-v"))
               {
                  _importOptions.setValueCheckingMode(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-ee"))
               {
                  _importOptions.setEvaluateExpression(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-xp"))
               {
                  _exportOptions.setExportPermissionForItemOption(true);
               }
               else if (optionString.equalsIgnoreCase("-xm"))
               {
                  _exportOptions.setExportMetaDataOption(true);
               }
               else if (optionString.equalsIgnoreCase("-xal"))
               {
                  _exportOptions.setExportAllLocaleOption(true);
               }
               else if (optionString.equalsIgnoreCase("-xz"))
               {
                  _isExportInArchiveFormat = true;
               }
               else if (optionString.equalsIgnoreCase("-xce"))
               {
                  _exportOptions.setExportRelatedItemOption(true);
               }
               //import in archive format
               else if (optionString.equalsIgnoreCase("-z"))
               {
                  _isImportArchiveFile = true;
               }
               else if (optionString.equalsIgnoreCase("-l"))
               {
                  _importOptions.setEnableDebugLogFlag(modeBool);
               }
               else if (optionString.equalsIgnoreCase("-d"))
               {
                  _importOptions.setSyntaxCheckForFileMode(true);
               }
               else if (optionString.equalsIgnoreCase("-ki"))
               {
                  _importOptions.setRetainSystemPropertiesOption(true);
               }
               else if (optionString.equalsIgnoreCase("-a"))
               {
                  _importOptions.setRetainAutoSequencePropertiesOption(false);
               }
               else if (optionString.equalsIgnoreCase("-xn"))
               {
                  _exportOptions.setExportNullValuesOption(true);
               }
               // Stops at the first matching flag name.
               break;
            }
            i++;
         }//end of while loop

         if (_helpCheck || _versionCheck)
         {
            return;
         }

         //look for -f, -w , -cf ...
         for (int l = 0; l < optionValueArray.length; l++)
         {
            if (optionString.equalsIgnoreCase(optionValueArray[l]))
            {
               // The value is the next argument. The outer loop does not skip it, so on the next
               // pass it is checked again as an option; it has no effect unless it is itself an
               // option name. A value starting with a dash, such as -5 for -b, is rejected earlier
               // by checkForValidArguments.
               valString = (j + 1 < args.length) ? args[j + 1] : null;
               // A value option given last, or with an empty value, is skipped silently. For
               // example, a trailing -f leaves _fileCheck false.
               if ((valString == null) || (valString.length() == 0))
               {
                  continue;
               }

               if (optionDesc != null)
               {
                  String shownValue = valString;
                  if (optionString.equalsIgnoreCase("-u") && valString.indexOf("/") != -1)
                  {
                     //hide the password part
                     shownValue = valString.substring(0, valString.indexOf("/") + 1) + "****";
                  }
                  printOption(optionDesc, shownValue);
               }

               // Each branch ends with break, so one argument sets at most one field. Options in
               // the value list that have no branch here, such as -ef or -sf, are only printed
               // here; the whole argument array is passed to DBLoadFiles below.
               if (optionString.equalsIgnoreCase("-f"))
               {
                  _inputFileName = valString;
                  _fileCheck = true;
                  break;
               }

               if (optionString.equalsIgnoreCase("-b"))
               {
                  // Integer.parseInt throws NumberFormatException if the value is not a whole
                  // number. The exception is not caught here, so it leaves the constructor.
                  int intData = Integer.parseInt(valString);
                  _importOptions.setBatchSize(intData);
                  break;
               }

               if (optionString.equalsIgnoreCase("-n"))
               {
                  int intData = Integer.parseInt(valString);
                  _importOptions.setNestedPKLevelLimit(intData);
                  break;
               }

               if (optionString.equalsIgnoreCase("-ds"))
               {
                  _dbLabel = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-w"))
               {
                  _noOfWorkers = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-cf"))
               {
                  _configFile = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-ur"))
               {
                  _revokeUserNames = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-ug"))
               {
                  _grantUserNames = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-gg"))
               {
                  _grantUserGroupNames = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-gr"))
               {
                  _revokeUserGroupNames = valString;
                  break;
               }

               if (optionString.equalsIgnoreCase("-t"))
               {
                  _exportOptions.setTargetDBVendor(valString);
                  break;
               }

               // _isUserSpecified is set even without a slash. In that case _userName and
               // _password stay null, so callers should check both.
               if (optionString.equalsIgnoreCase("-u"))
               {
                  _isUserSpecified = true;
                  int index = valString.indexOf("/");
                  if (index != -1)
                  {
                     _userName = valString.substring(0, index);
                     _password = valString.substring(index + 1);
                  }
                  break;
               }
            }
         }//end of for loop
      }//end of for-loop

      // Runs only after both passes finish, so the log files and the summary of unspecified
      // options are skipped on -help or -version.
      _logFiles = new DBLoadFiles(args);
      getRemainDefaultValues(args);
   }//end of parseOptions method

   /**
    * Constructs a Negate table for boolean command line parameters
    */
   private void negateEntries()
   {

      // Maps each flag option to the string that parseOptions prints and turns into modeBool. An
      // entry of "true" switches a feature on. An entry of "false" switches off a check that is on
      // by default, as the defaults in makeEntries show.
      _negateHT.put("-c", "MANUAL");
      _negateHT.put("-ki", "true");
      _negateHT.put("-iu", "INSERTORMODIFY");
      _negateHT.put("-d", "true");
      _negateHT.put("-xp", "true");
      _negateHT.put("-xm", "true");
      _negateHT.put("-xal", "true");
      _negateHT.put("-xz", "true");
      _negateHT.put("-xce", "true");
      _negateHT.put("-xn", "true");
      _negateHT.put("-z", "true");
      _negateHT.put("-l", "true");
      _negateHT.put("-ea", "ABORT");
      _negateHT.put("-cx", "false");
      _negateHT.put("-rv", "false");
      _negateHT.put("-v", "false");
      _negateHT.put("-ac", "false");
      _negateHT.put("-ee", "false");
      _negateHT.put("-pc", "false");
      _negateHT.put("-p", "false");
      _negateHT.put("-a", "true");
   }

   /**
    * Constructs a description table for all command line parameters
    */
   private void makeEntries()
   {

      // Each option gets three entries: a description printed in the run summary, a text for the
      // help listing, and a default shown when the option is absent. The summary and help texts
      // differ only for the switch-off options such as -cx and -p. Options with no description
      // here, such as -profile or -es, are never printed.
      _optionDescHT.put("-ds", "AppServer ServiceName");
      _optionHelpDescHT.put("-ds", "AppServer ServiceName");
      _optionDefaultValHT.put("-ds", "");

      _optionDescHT.put("-f", "FileName");
      _optionHelpDescHT.put("-f", "FileName");
      _optionDefaultValHT.put("-f", "None");

      _optionDescHT.put("-cf", "Config File");
      _optionHelpDescHT.put("-cf", "Config File");
      _optionDefaultValHT.put("-cf", "Default");

      _optionDescHT.put("-w", "No Of Workers");
      _optionHelpDescHT.put("-w", "No Of Workers");
      _optionDefaultValHT.put("-w", "Default");

      _optionDescHT.put("-ef", "Error FileName");
      _optionHelpDescHT.put("-ef", "Error FileName");
      _optionDefaultValHT.put("-ef", "Default");

      _optionDescHT.put("-uf", "UnProcessed Data FileName");
      _optionHelpDescHT.put("-uf", "UnProcessed Data FileName");
      _optionDefaultValHT.put("-uf", "Default");

      _optionDescHT.put("-sf", "Status FileName");
      _optionHelpDescHT.put("-sf", "Status FileName");
      _optionDefaultValHT.put("-sf", "Default");

      _optionDescHT.put("-xf", "Export FileName");
      _optionHelpDescHT.put("-xf", "Export FileName");
      _optionDefaultValHT.put("-xf", "Default");

      _optionDescHT.put("-b", "BatchSize");
      _optionHelpDescHT.put("-b", "BatchSize");
      _optionDefaultValHT.put("-b", "1");

      _optionDescHT.put("-n", "NestedPKLevelLimit");
      _optionHelpDescHT.put("-n", "NestedPKLevelLimit");
      _optionDefaultValHT.put("-n", "2");

      _optionDescHT.put("-c", "Commit");
      _optionHelpDescHT.put("-c", "Commit");
      _optionDefaultValHT.put("-c", "Auto");

      _optionDescHT.put("-iu", "Insert or Update");
      _optionHelpDescHT.put("-iu", "Insert or Update");
      _optionDefaultValHT.put("-iu", "INSERT");

      _optionDescHT.put("-d", "Debug Mode");
      _optionHelpDescHT.put("-d", "Debug Mode");
      _optionDefaultValHT.put("-d", "false");

      _optionDescHT.put("-xp", "Export Permissions");
      _optionHelpDescHT.put("-xp", "Export Permissions");
      _optionDefaultValHT.put("-xp", "false");

      _optionDescHT.put("-xm", "Export MetaData");
      _optionHelpDescHT.put("-xm", "Export MetaData");
      _optionDefaultValHT.put("-xm", "false");

      _optionDescHT.put("-xal", "Export All Locale");
      _optionHelpDescHT.put("-xal", "Export All Locale");
      _optionDefaultValHT.put("-xal", "false");

      _optionDescHT.put("-xz", "Export in Archive Format");
      _optionHelpDescHT.put("-xz", "Export in Archive Format");
      _optionDefaultValHT.put("-xz", "false");

      _optionDescHT.put("-xce", "Cascade Export");
      _optionHelpDescHT.put("-xce", "Cascade Export");
      _optionDefaultValHT.put("-xce", "false");

      _optionDescHT.put("-xn", "Export null values");
      _optionHelpDescHT.put("-xn", "Export null values");
      _optionDefaultValHT.put("-xn", "false");

      _optionDescHT.put("-z", "Import in Archive File");
      _optionHelpDescHT.put("-z", "Import in Archive File");
      _optionDefaultValHT.put("-z", "false");

      _optionDescHT.put("-ki", "Keep Import Information");
      _optionHelpDescHT.put("-ki", "Keep Import Information");
      _optionDefaultValHT.put("-ki", "false");

      _optionDescHT.put("-l", "Logs Edit Debug Messages");
      _optionHelpDescHT.put("-l", "Logs Edit Debug Messages");
      _optionDefaultValHT.put("-l", "false");

      _optionDescHT.put("-ea", "Error Handle");
      _optionHelpDescHT.put("-ea", "Error Handle");
      _optionDefaultValHT.put("-ea", "CONTINUE");

      _optionDescHT.put("-a", "Use auto generated sequence value");
      _optionHelpDescHT.put("-a", "Use auto generated sequence value");
      _optionDefaultValHT.put("-a", "false");

      _optionDescHT.put("-cx", "Execute Custom Function");
      _optionHelpDescHT.put("-cx", "Disable Execute Custom Function");
      _optionDefaultValHT.put("-cx", "true");

      _optionDescHT.put("-ee", "Evaluate Expression");
      _optionHelpDescHT.put("-ee", "Disable Evaluate Expression");
      _optionDefaultValHT.put("-ee", "true");

      _optionDescHT.put("-p", "Permission Check");
      _optionHelpDescHT.put("-p", "Disable Permission Check");
      _optionDefaultValHT.put("-p", "true");

      _optionDescHT.put("-rv", "Required Values Check");
      _optionHelpDescHT.put("-rv", "Disable Required Values Check");
      _optionDefaultValHT.put("-rv", "true");

      _optionDescHT.put("-v", "Valid Value Check");
      _optionHelpDescHT.put("-v", "Disable Valid Value Check");
      _optionDefaultValHT.put("-v", "true");

      _optionDescHT.put("-ac", "All Check");
      _optionHelpDescHT.put("-ac", "Disable All Check");
      _optionDefaultValHT.put("-ac", "true");

      _optionDescHT.put("-pc", "Unique Primary Key Check");
      _optionHelpDescHT.put("-pc", "Disable Unique Primary Key Check");
      _optionDefaultValHT.put("-pc", "true");

      _optionDescHT.put("-gg", "Grant Write-Permisssions to Groups");
      _optionHelpDescHT.put("-gg", "Grant Write-Permisssions to Groups");
      _optionDefaultValHT.put("-gg", "NONE");

      _optionDescHT.put("-gr", "Revoke Write-Permissions to Groups");
      _optionHelpDescHT.put("-gr", "Revoke Write-Permissions to Groups");
      _optionDefaultValHT.put("-gr", "NONE");

      _optionDescHT.put("-ug", "Grant Write-Permissions to Users");
      _optionHelpDescHT.put("-ug", "Grant Write-Permissions to Users");
      _optionDefaultValHT.put("-ug", "NONE");

      _optionDescHT.put("-ur", "Revoke Write-Permissions to Users");
      _optionHelpDescHT.put("-ur", "Revoke Write-Permissions to Users");
      _optionDefaultValHT.put("-ur", "NONE");

      _optionDescHT.put("-t", "Specified Target DB Vendor");
      _optionHelpDescHT.put("-t", "Specified Target DB Vendor");
      _optionDefaultValHT.put("-t", "NONE");

      _optionDescHT.put("-u", "User Name / Password");
      _optionHelpDescHT.put("-u", "User Name / Password");
      _optionDefaultValHT.put("-u", "NONE");
   }

   /**
    * Prints the default values of the options not given on the command line
    * @param  String[] command line params
    */
   private void getRemainDefaultValues(final String[] args)
   {
      // Builds the list of given options with -vc mapped to -v, so an unspecified-option default
      // is not printed for -v when -vc was used.
      Vector commandOptVec = new Vector();
      Vector nonCommandOptVec = new Vector();

      for (int i = 0; i < args.length; i++)
      {
         // -vc is given as -v
         commandOptVec.addElement(args[i].equals("-vc") ? "-v" : args[i]);
      }

      for (int i = 0; i < optionDefArray.length; i++)
      {
         // contains uses exact, case-sensitive equality, so an option typed in a different case is
         // treated as absent and its default is printed too.
         if (!commandOptVec.contains(optionDefArray[i]))
         {
            nonCommandOptVec.addElement(optionDefArray[i]);
         }
      }

      for (int i = 0; i < optionValueArray.length; i++)
      {
         if (!commandOptVec.contains(optionValueArray[i]))
         {
            nonCommandOptVec.addElement(optionValueArray[i]);
         }
      }

      for (int n = 0; n < nonCommandOptVec.size(); n++)
      {
         // Values are read from _optionDefaultValHT at this point, so changes made during parsing,
         // such as those for -ac, are reflected.
         String optionString = getDescription((String) nonCommandOptVec.elementAt(n));
         String valueString = getDefaultValue((String) nonCommandOptVec.elementAt(n));

         // Options with no description are skipped.
         if (optionString != null)
         {
            printOption(optionString, valueString);
         }
      }//end of for loop
      System.out.println(StringUtils.NEWLINE);
   }

   /**
    * Checks whether the command line arguments are valid or not
    * @param  String[] command line params
    */
   private void checkForValidArguments(final String[] args) throws XDException
   {
      // An argument counts as an option only when its first dash is at index 0, that is when it
      // starts with '-'. Other arguments, such as values, are not checked.
      for (int i = 0; i < args.length; i++)
      {
         String arg = args[i];
         if ((arg.indexOf("-") != -1) && arg.indexOf("-") <= 0)
         {
            boolean isFound = false;
            for (int j = 0; j < optionDefArray.length; j++)
            {
               // The match is exact and case-sensitive, while parseOptions matches
               // case-insensitively. An argument in another case, such as -HELP, is rejected here.
               if (optionDefArray[j].equals(arg))
               {
                  isFound = true;
                  break;
               }
            }
            for (int k = 0; k < optionValueArray.length; k++)
            {
               if (optionValueArray[k].equals(arg))
               {
                  isFound = true;
                  break;
               }
            }
            if (!isFound) //not a commandline arg; format and send the exception
            {
               // The exception carries a formatted message with the offending argument, and the
               // first unknown option ends validation.
               String[] arguments = { arg };
               String msg = "Invalid option {0} specified.";
               XDException ex = new XDImportExportException.InvalidOptionException(arg);
               ex.setLocalizedErrorWithFormat(msg, arguments);
               throw ex;
            }
         }
      }
   }

   /**
    * prints the command line param
    * @param  String optionString
    * @param  String valueString
    */

   private void printOption(final String optionString, final String valueString)
   {
      // Prints a tab, then the label padded with spaces or cut to exactly 35 characters, so the
      // values line up. For example, "BatchSize" is followed by 26 spaces before " =   1".
      System.out.print('\t');
      for (int k = 0; k < 35; k++)
      {
         if (k < optionString.length())
         {
            System.out.print(optionString.charAt(k));
         }
         else
         {
            System.out.print(' ');
         }
      }
      System.out.println(" =   " + valueString);
   }

   /**
    * Prints each help entry with the option name in a 10-character column. Hashtable key order is
    * not defined, so the listing order can differ between runs.
    */
   void printHelpOptions()
   {
      System.out.println(StringUtils.NEWLINE + StringUtils.NEWLINE + " \tAvailable Command Line Options are : " + StringUtils.NEWLINE);
      Enumeration keyEnum = _optionHelpDescHT.keys();
      while (keyEnum.hasMoreElements())
      {
         Object keyString = keyEnum.nextElement();
         String option = (String) keyString;
         String valueString = (String) _optionHelpDescHT.get(keyString);

         System.out.print('\t');
         for (int k = 0; k < 10; k++)
         {
            if (k < option.length())
            {
               System.out.print(option.charAt(k));
            }
            else
            {
               System.out.print(' ');
            }
         }
         System.out.println(" =   " + valueString);
      }
   }

   /**
    * True only after -f was given with a value.
    */
   boolean isFileCheck()
   {
      return _fileCheck;
   }

   boolean isVersionCheck()
   {
      return _versionCheck;
   }

   boolean isHelpCheck()
   {
      return _helpCheck;
   }

   boolean isAppServerCheck()
   {
      return _appservCheck;
   }

   /**
    * Null unless -f was given with a non-empty value.
    */
   String getInputFileName()
   {
      return _inputFileName;
   }

   /**
    * Null when parsing stopped on -help or -version.
    */
   DBLoadFiles getLogFiles()
   {
      return _logFiles;
   }

   /**
    * Returns the table itself, not a copy, so callers that change it also change what
    * printHelpOptions shows.
    */
   Hashtable getHelpDescHashtable()
   {
      return _optionHelpDescHT;
   }

   /**
    * The returned objects are the ones parseOptions changed, with all parsed settings already
    * applied.
    */
   XDImportOptions getXDImportOptions()
   {
      return _importOptions;
   }

   XDExportOptions getXDExportOptions()
   {
      return _exportOptions;
   }

   /**
    * return the configuration file name parameter
    * @return String configuration file name
    */
   String getConfigFile()
   {
      return _configFile;
   }

   boolean isUserInfoSpecified()
   {
      return _isUserSpecified;
   }

   String getUserName()
   {
      return _userName;
   }

   String getPassword()
   {
      return _password;
   }

   /**
    * Holds the raw -w string, or "Default"; it is never parsed as a number here.
    */
   String getNoOfWorkers()
   {
      return _noOfWorkers;
   }

   boolean isExportInArchiveFormat()
   {
      return _isExportInArchiveFormat;
   }

   //for import
   boolean isImportArchiveFile()
   {
      return _isImportArchiveFile;
   }

   /**
    * The -ds value, or null when none was given; isAppServerCheck can be true even when this is
    * null.
    */
   String getLabel()
   {
      return _dbLabel;
   }

   /**
    * Returns null for options without a description, and callers use that to decide what to print.
    */
   String getDescription(final String option)
   {
      return (String) _optionDescHT.get(option);
   }

   String getDefaultValue(final String option)
   {
      return (String) _optionDefaultValHT.get(option);
   }

   /**
    * Null for options that take a value or have no entry.
    */
   String getNegateValue(final String option)
   {
      return (String) _negateHT.get(option);
   }

   String getGrantUserNames()
   {
      return _grantUserNames;
   }

   String getGrantUserGroupNames()
   {
      return _grantUserGroupNames;
   }

   String getRevokeUserNames()
   {
      return _revokeUserNames;
   }

   String getRevokeUserGroupNames()
   {
      return _revokeUserGroupNames;
   }

   /**
    * Set by parseOptions and read only through the getters. They keep their initial values when
    * parsing stops early.
    */
   private boolean _fileCheck = false;
   private boolean _helpCheck = false;
   private boolean _versionCheck = false;
   private boolean _appservCheck = false;

   private String _inputFileName = null;
   private String _dbLabel = null;

   private String _grantUserNames = null;
   private String _grantUserGroupNames = null;
   private String _revokeUserNames = null;
   private String _revokeUserGroupNames = null;

   /**
    * Initialised to "Default" so the getters return the same text the summary prints when -cf or
    * -w is absent.
    */
   private String _configFile = "Default";
   private String _noOfWorkers = "Default";

   /**
    * Option name to default text, printed for options not given. -ac changes it during parsing.
    */
   private Hashtable _optionDefaultValHT;
   /**
    * Option name to the value string a flag stands for, filled by negateEntries.
    */
   private Hashtable _negateHT;
   private DBLoadFiles _logFiles = null;

   private Hashtable _optionDescHT;
   private Hashtable _optionHelpDescHT;

   private boolean _isExportInArchiveFormat = false;
   private boolean _isImportArchiveFile = false;

   private String _userName = null;
   private String _password = null;

   private boolean _isUserSpecified = false;

   /**
    * Created with the instance, so they exist before parseOptions sets batch size, operation and
    * the other settings on them.
    */
   private XDImportOptions _importOptions = new XDImportOptions();
   private XDExportOptions _exportOptions = new XDExportOptions();

   /**
    * Flag options that take no value. Every argument starting with a dash must appear here or in
    * optionValueArray, or construction fails.
    */
   String[] optionDefArray =
   {
         "-help", "-version", "-ds", "-profile", "-c", "-cx", "-p", "-ki", "-iu", "-d",
         "-ea", "-rv", "-v", "-vc", "-ac", "-ee", "-pc", "-a", "-xp", "-xm", "-xal", "-l",
         "-xz", "-xce", "-xn", "-z"
   };

   /**
    * Options whose value is the following argument. -ds also appears in the flag list, so it both
    * sets the app-server check and supplies the label.
    */
   String[] optionValueArray =
   {
         "-f", "-cf", "-w", "-ef", "-uf", "-sf", "-xf", "-es", "-eh", "-ds", "-ff", "-fr",
         "-b", "-n", "-gg", "-gr", "-ug", "-ur", "-t", "-u"
   };
}// end of the class
