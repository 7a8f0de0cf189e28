package com.i2.explore.batchimportexport.axml;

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

/**
 * This class is used for storing all the available options. that are specified with ImpExp.
 * The stored String Data is Used by other ImpExp Classes.
 *
 */
class XMLOptionMap 
{
	/*
	 * This is constructor for XMLOptionMap.
	 *
	 * @throws XDException if an error occurs during initialization 
	 */
	public XMLOptionMap() throws XDException 
	{
		_optionDescHT = new Hashtable();
		_optionHelpDescHT = new Hashtable();
		_optionDefaultValHT = new Hashtable();
		// All four tables start empty and are filled only by parseOptionsForImport or
		// parseOptionsForExport.
		_negateHT = new Hashtable();
	}

	/*
	 * This method is used by Export executable to parse the command line options.
	 *
	 * @param strArray   Command line options entered by the user.
	 * @throws XDException if an error occurs while parsing the options 
	 */
	void parseOptionsForExport(String strArray[]) throws XDException 
	{
		// The tables must be filled before parsing, because the parse reads descriptions and
		// negate values from them.
		negateEntriesForExport();
		makeEntriesForExport();
		parseOptions(strArray,_exportOptionDefArray,_exportOptionValueArray,true);
	}

	/*
	 * This method is used by Import executable to parse the command line options.
	 *
	 * @param strArray    Command line options entered by the user.
	 * @throws XDException if an error occurs while parsing the options 
	 */
	void parseOptionsForImport(String strArray[]) throws XDException 
	{
		negateEntriesForImport();
		makeEntriesForImport();
		parseOptions(strArray,_importOptionDefArray,_importOptionValueArray,false);
	}

	/**
	 * This method is used to parse the command line options.
	 *
	 * @param strArray               Command line options entered by the user.
	 * @param optionDefArray         A String Array for all available option definitions.
	 * @param optionValueArray       A String Array for Value of all available options.
	 * @param isForExport			 Identifies whether the call is for import or for export 
	 * @throws XDException if an error occurs while parsing the option 
	 */
	private void parseOptions(String strArray[],String optionDefArray[],String optionValueArray[],boolean isForExport) throws XDException 
	{
		// These two are reset at the start of every parse, so a later -b value or -iu flag on the
		// command line overrides them. The export path resets them as well.
		_importOptions.setBatchSize(1);
		_importOptions.setOperation(XDOperationENC.INSERT);
		
		String optionString = null;
		String optionDesc = null;
		String valString = null;
		boolean modeBool=false;

		/* checks the arguments are valid or not */
		checkForValidArguments(strArray,optionDefArray,optionValueArray);

		// This first pass finds -help or -version anywhere in the arguments and returns before
		// anything is printed or applied. It still runs after validation, so an unknown option
		// throws even when -help is given.
		for (int j = 0; j < strArray.length; j++) 
		{
			optionString = strArray[j];
			for (int i = 0; i < optionDefArray.length; i++) 
			{
				if (optionString.equalsIgnoreCase(optionDefArray[i])) 
				{
					if (optionString.equalsIgnoreCase("-help")) 
					{
						_helpCheck = true;
						return;
					} 
					else if (optionString.equalsIgnoreCase("-version")) 
					{
						_versionCheck = true;
						return;
					}
				}
			}
		}
		System.out.println("" + StringUtils.NEWLINE + "  Starting the Parser .. " + StringUtils.NEWLINE);
		System.out.println("\t  Options Used are .." + StringUtils.NEWLINE);

		for (int j = 0; j < strArray.length; j++) 
		{
			optionString = strArray[j];
			// For import, -vc is treated as -v. The rename happens before the description lookup
			// and the table match, so the -v description, negate value and setter all apply to it.
			if(!isForExport && optionString.equalsIgnoreCase("-vc"))
			{
				optionString="-v";
			}
			optionDesc = getDescription(optionString);
			for (int i = 0; i < optionDefArray.length; i++) 
			{
				if (optionString.equalsIgnoreCase(optionDefArray[i])) 
				{
					// A flag found on the command line takes its entry from the negate table as
					// its value. The text is parsed as a boolean: "true" gives true, while
					// "false", "MANUAL", "ABORT" and "INSERTORMODIFY" give false. Flags without an
					// entry keep the null value and the modeBool left over from an earlier flag.
					valString = getNegateValue(optionString);
					if (valString != null) 
					{
						modeBool = new Boolean(valString).booleanValue();
						if (optionDesc != null) 
						{
							printOption(optionDesc, valString);
						}
					}
					// -ds is in both the flag table and the value table. It sets _appservCheck
					// here and _dbLabel in the value loop below.
					if (optionString.equalsIgnoreCase("-ds")) 
					{
						_appservCheck = true;
					}
					else if(optionString.equalsIgnoreCase("-profile"))
					{
						// Profiler.STATUS is static, so -profile turns profiling on for the whole
						// process.
						Profiler.STATUS=true;
					}
					if(!isForExport)
					{
						if (optionString.equalsIgnoreCase("-cx")) 
						{
							_importOptions.setCustomFunctionEnableFlag(modeBool);
						} 
						else if (optionString.equalsIgnoreCase("-c")) 
						{
							// For import, valString here is the negate entry for -c, which is
							// always "MANUAL". Giving -c therefore always switches to manual
							// commit.
							if(valString.equalsIgnoreCase("MANUAL"))
							{
								_importOptions.setCommitMode(XDCommitModeENC.MANUAL);
								// Manual commit also turns off the object ID cache.
								_importOptions.setObjectIDCacheMode(false);
							}
						} 
						else if (optionString.equalsIgnoreCase("-ea")) 
						{
							// The negate value "ABORT" is only printed. The mode is set directly
							// here.
							_importOptions.setEditFailureMode(XDEditFailureModeENC.ABORT);
						} 
						else if (optionString.equalsIgnoreCase("-iu")) 
						{
							_importOptions.setOperation(XDOperationENC.INSERTORMODIFY);
						} 
						else if (optionString.equalsIgnoreCase("-ac")) 
						{
							// -ac also changes the printed defaults of -rv, -v and -p, so the
							// summary of options left unset shows the value -ac forced. Arguments
							// are handled in order, so a -rv, -v or -p after -ac overrides its
							// setting.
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
						else if (optionString.equalsIgnoreCase("-l")) 
						{
							_importOptions.setEnableDebugLogFlag(modeBool);
						} 
						else if (optionString.equalsIgnoreCase("-d")) 
						{
							// -d on import enables the file syntax check regardless of its negate
							// value.
							_importOptions.setSyntaxCheckForFileMode(true);
						} 
						else if (optionString.equalsIgnoreCase("-ki")) 
						{
							_importOptions.setRetainSystemPropertiesOption(true);
						}
						else if (optionString.equalsIgnoreCase("-a")) 
						{
							// On import, -a turns retention of auto-sequence properties off,
							// although its negate entry is "true".
							_importOptions.setRetainAutoSequencePropertiesOption(false);
						}
						else if (optionString.equalsIgnoreCase("-z"))
						{
							_isImportArchiveFile = true;
						}
					}
					else
					{
						// For export, every flag only switches a setting on. The negate value is
						// printed but not used.
						if (optionString.equalsIgnoreCase("-d")) 
						{
							_isExportData = true;
						}
						else if (optionString.equalsIgnoreCase("-m")) 
						{
							_isExportModelData = true;
						}
						else if (optionString.equalsIgnoreCase("-a")) 
						{
							_isExportSysAdmin = true;
						}
						else if (optionString.equalsIgnoreCase("-ce")) 
						{
							_exportOptions.setExportRelatedItemOption(true);
						}
						else if (optionString.equalsIgnoreCase("-l")) 
						{
							_exportOptions.setEnableDebugLogFlag(true);
						}
						else if (optionString.equalsIgnoreCase("-xp")) 
						{
							_exportOptions.setExportPermissionForItemOption(true);
						}
						else if (optionString.equalsIgnoreCase("-xn")) 
						{
							_exportOptions.setExportNullValuesOption(true);
						}
						else if (optionString.equalsIgnoreCase("-xm")) 
						{
							_exportOptions.setExportMetaDataOption(true);
							// -xm sets both the export option and the flag returned by
							// isMetaDataExportOn.
							_isMetaDataExportOn=true;
						}
						else if (optionString.equalsIgnoreCase("-xal")) 
						{
							_exportOptions.setExportAllLocaleOption(true);
						}
						else if(optionString.equalsIgnoreCase("-ei"))
						{
							// Among -ei, -eiu, -eu and -ed, the last one given wins. With none of
							// them, the operation stays INSERT.
							_exportOperation = XDOperationENC.INSERT;
						}
						else if(optionString.equalsIgnoreCase("-eiu"))
						{
							_exportOperation = XDOperationENC.INSERTORMODIFY;	
						}
						else if(optionString.equalsIgnoreCase("-eu"))
						{
							_exportOperation = XDOperationENC.MODIFY;
						}
						else if(optionString.equalsIgnoreCase("-ed"))
						{
							_exportOperation = XDOperationENC.DELETE;
						}
					}
					// Only the first matching definition is applied to each argument.
					break;
				}
			}
			if (_helpCheck || _versionCheck) 
			{
				return;
			}
			for (int l = 0; l < optionValueArray.length; l++) 
			{
				if (optionString.equalsIgnoreCase(optionValueArray[l])) 
				{
					// the option's value is the next argument, if there is one
					valString = (j + 1 < strArray.length) ? strArray[j + 1] : null;
					// An option given with no following value, or with an empty one, is ignored
					// and keeps its default.
					if (valString == null	|| valString.length() == 0) 
					{
						break;
					}
					if (optionDesc != null) 
					{
						// the password part of -u is not shown
						int index = optionString.equalsIgnoreCase("-u") ? valString.indexOf("/") : -1;
						printOption(optionDesc, index == -1 ? valString : valString.substring(0, index + 1) + "****");
					}
					if (optionString.equalsIgnoreCase("-f"))
					{
						// -f also marks that an input file was given, as reported by isFileCheck.
						_inputFileName = valString;
						_fileCheck = true;
						break;
					}
					int intData;
					if (optionString.equalsIgnoreCase("-b")) 
					{
						// Integer.parseInt throws NumberFormatException for a non-numeric value,
						// such as "-b ten".
						intData = Integer.parseInt(valString);
						_importOptions.setBatchSize(intData);
						break;
					} 
					else if (optionString.equalsIgnoreCase("-n")) 
					{
						intData = Integer.parseInt(valString);
						_importOptions.setNestedPKLevelLimit(intData);
						break;
					} 
					else if (optionString.equalsIgnoreCase("-ds")) 
					{
						_dbLabel = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-w"))
					{
						_noOfWorkers = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-cf")) 
					{
						_configFile = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-ur")) 
					{
						_revokeUserNames = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-ug")) 
					{
						_grantUserNames = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-gg")) 
					{
						_grantUserGroupNames = valString;
						break;
					} 
					else if (optionString.equalsIgnoreCase("-gr")) 
					{
						_revokeUserGroupNames = valString;
						break;
					}
					else if (optionString.equalsIgnoreCase("-u")) 
					{
						_isUserSpecified=true;
						// The value is split at the first '/': "u1/p1" gives user "u1" and
						// password "p1", and "u1/p/x" gives password "p/x". Without a '/', the
						// user is still marked as specified, but the name and password stay null.
						int index =	valString.indexOf("/");
						if(index != -1)
						{
							_userName = valString.substring(0,index);
							_password = valString.substring(index+1);
						}
						break;
					}
					else if (optionString.equalsIgnoreCase("-c")) 
					{
						_exportClassLabel = valString;
						break;
					}
					else if (optionString.equalsIgnoreCase("-t")) 
					{
						// -t falls through to the break below. It is the last case in this chain.
						_exportOptions.setTargetDBVendor(valString);
					}
					break;
				}
			}
		}
		// XMLFiles receives the full raw argument list, not the parsed values.
		_logFiles = new XMLFiles(strArray);
		// This runs only when neither -help nor -version was given.
		getRemainDefaultValues(strArray, optionDefArray, optionValueArray);
	}

	/**
	 * This method is used by XMLOptionMap.parseOptions method.
	 * Make entry for import options in Hashtable for negate values. 
	 */
	private void negateEntriesForImport() 
	{
		_negateHT.put("-c", "MANUAL");
		_negateHT.put("-ki", "true");
		_negateHT.put("-iu", "INSERTORMODIFY");
		_negateHT.put("-d", "true");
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
	 * This method is used by XMLOptionMap.parseOptions method.
	 * Make entry for import options in Hashtable for description, defaultValue and helpdescription. 
	 */
	private void makeEntriesForImport() 
	{
		// The import and export tables share the same Hashtables, so a second parse on the same
		// instance adds to the entries of the first.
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

		_optionDescHT.put("-u", "User Name / Password");
		_optionHelpDescHT.put("-u", "User Name / Password");
		_optionDefaultValHT.put("-u", "NONE");
	}

	/**
	 * This method is used by XMLOptionMap.parseOptions method.
	 * Make entry for export options in Hashtable for negate values. 
	 */
	private void negateEntriesForExport() 
	{
		_negateHT.put("-d", "true");
		_negateHT.put("-m", "true");
		_negateHT.put("-a", "true");
		_negateHT.put("-ce", "true");
		_negateHT.put("-l", "true");
		_negateHT.put("-xp", "true");
		_negateHT.put("-xn", "true");
		_negateHT.put("-xm", "true");
		_negateHT.put("-xal", "true");
	}

	/**
	 * This method is used by XMLOptionMap.parseOptions method.
	 * Make entry for export options in Hashtable for description, defaultValue and helpdescription. 
	 */
	private void makeEntriesForExport() 
	{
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

		_optionDescHT.put("-sf", "Status FileName");
		_optionHelpDescHT.put("-sf", "Status FileName");
		_optionDefaultValHT.put("-sf", "Default");

		_optionDescHT.put("-d", "Debug Mode");
		_optionHelpDescHT.put("-d", "Debug Mode");
		_optionDefaultValHT.put("-d", "false");

		_optionDescHT.put("-l", "Logs Debug Messages");
		_optionHelpDescHT.put("-l", "Logs Debug Messages");
		_optionDefaultValHT.put("-l", "false");

		_optionDescHT.put("-u", "User Name / Password");
		_optionHelpDescHT.put("-u", "User Name / Password");
		_optionDefaultValHT.put("-u", "NONE");
		
		_optionDescHT.put("-t", "Specified Target DB Vendor");
		_optionHelpDescHT.put("-t", "Specified Target DB Vendor");
		_optionDefaultValHT.put("-t", "NONE");
		
		_optionDescHT.put("-c", "Starting Class for export");
		_optionHelpDescHT.put("-c", "Starting Class for export");
		_optionDefaultValHT.put("-c", "NONE");
		
		_optionDescHT.put("-m", "Export Model Data");
		_optionHelpDescHT.put("-m", "Export Model Data");
		_optionDefaultValHT.put("-m", "false");

		// -d was already put above, so this replaces it. The export description and default of -d
		// become "Export Data".
		_optionDescHT.put("-d", "Export Data");
		_optionHelpDescHT.put("-d", "Export Data");
		_optionDefaultValHT.put("-d", "false");

		_optionDescHT.put("-a", "Export System Admin Data");
		_optionHelpDescHT.put("-a", "Export System Admin Data");
		_optionDefaultValHT.put("-a", "false");

		_optionDescHT.put("-ce", "Export Related Items");
		_optionHelpDescHT.put("-ce", "Export Related Items");
		_optionDefaultValHT.put("-ce", "false");

		// This replaces the earlier -l entry with "Enable logging".
		_optionDescHT.put("-l", "Enable logging");
		_optionHelpDescHT.put("-l", "Enable logging");
		_optionDefaultValHT.put("-l", "false");

		_optionDescHT.put("-xp", "Export Item Level Permission");
		_optionHelpDescHT.put("-xp", "Export Item Level Permission");
		_optionDefaultValHT.put("-xp", "false");

		_optionDescHT.put("-xn", "Export null values");
		_optionHelpDescHT.put("-xn", "Export null values");
		_optionDefaultValHT.put("-xn", "false");
		
		_optionDescHT.put("-xm", "Export meta data along with model");
		_optionHelpDescHT.put("-xm", "Export meta data along with model");
		_optionDefaultValHT.put("-xm", "false");
		
		_optionDescHT.put("-ei", "Export For Insert");
		_optionHelpDescHT.put("-ei", "Export For Insert");
		_optionDefaultValHT.put("-ei", "false");
		
		_optionDescHT.put("-eiu", "Export For InsertOrModify");
		_optionHelpDescHT.put("-eiu", "Export For InsertOrModify");
		_optionDefaultValHT.put("-eiu", "false");

		_optionDescHT.put("-eu", "Export For Modify");
		_optionHelpDescHT.put("-eu", "Export For Modify");
		_optionDefaultValHT.put("-eu", "false");
		
		_optionDescHT.put("-ed", "Export For Delete");
		_optionHelpDescHT.put("-ed", "Export For Delete");
		_optionDefaultValHT.put("-ed", "false");
		
		_optionDescHT.put("-xal", "All Locale export");
		_optionHelpDescHT.put("-xal", "All Locale export");
		_optionDefaultValHT.put("-xal", "false");
	}
	
	/**
	 * This method is used by XMLOptionMap.parseOptions method
	 * for printing the default values of options not given by the user.
	 *
	 * @param strArray     Command line options entered by the user.
	 * @param optionDefArray     A List of all available option definitions.
	 * @param optionValueArray   A List of Value of all available options.
	 */
	private void getRemainDefaultValues(String strArray[],String[] optionDefArray,String[] optionValueArray) 
	{
		// The comparison uses Vector.contains, which is case-sensitive, so "-D" on the command
		// line still counts -d as not given. -ds is in both tables, so its default can be printed
		// twice.
		Vector commandOptVec = new Vector();
		Vector nonCommandOptVec = new Vector();
		for (int i = 0; i < strArray.length; i++) 
		{
			commandOptVec.addElement(strArray[i]);
		}
		for (int i = 0; i < optionDefArray.length; i++) 
		{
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
			// Options with no description, such as -help or -es, are not printed.
			String optionString = getDescription((String) nonCommandOptVec.elementAt(n));
			String valueString = getDefaultValue((String) nonCommandOptVec.elementAt(n));
			if (optionString != null) 
			{
				printOption(optionString, valueString);
			}
		}
		System.out.println(StringUtils.NEWLINE);
	}
	
	/**
	 * This method is used to check for invalid options among the arguments.
	 */
	private void checkForValidArguments(String[] strArray,String[] optionDefArray,String[] optionValueArray)throws XDException 
	{	
		/* Checking for invalid arguments specified */
		for(int i=0; i<strArray.length; i++)
		{
			String arg = strArray[i];
			// Only arguments starting with '-' are validated, and the match is case-sensitive,
			// unlike the parsing above. So "-HELP" is rejected, and a value such as "-5" after -b
			// is rejected as an unknown option.
			if(arg.indexOf("-")!=-1) 
			{
				if(arg.indexOf("-")<=0)
				{
					boolean isFound = false;
					
					for (int j = 0; j < optionDefArray.length; j++) 
					{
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
					if(!isFound)
					{
						String argument[] = {arg};
						String msg = "Invalid option {0} specified.";
						
						// The option text is passed as the single {0} argument of the message.
						XDException ex = new XDImportExportException.InvalidOptionException(arg);
						ex.setLocalizedErrorWithFormat(msg, argument);
						throw ex;
					}
				}
			}
		}
	}
	
	/**
	 * This method is used to print given option.
	 *
	 * @param optionString String having option.
	 * @param valueString String having option value. 
	 */
	private void printOption(String optionString, String valueString) 
	{
		// The description is padded or cut to 35 characters so the '=' signs line up. For example,
		// "FileName" (8 characters) is followed by 27 spaces.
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
	 * This method is used to print the Help Options of ImpExp.
	 */
	void printHelpOptions() 
	{
		System.out.println("" + StringUtils.NEWLINE + StringUtils.NEWLINE + " \tAvailable Command Line Options are : "	+ StringUtils.NEWLINE);
		// Hashtable key order is unspecified, so help lines appear in no fixed order. The table is
		// empty until a parse method has filled it.
		Enumeration keyEnum = _optionHelpDescHT.keys();
		while (keyEnum.hasMoreElements()) 
		{
			Object keyString = keyEnum.nextElement();
			String option = (String) keyString;
			String valueString = (String) _optionHelpDescHT.get(keyString);
			System.out.print('\t');
			// Option names are padded to 10 columns. A longer name would be cut.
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
		System.out.print(StringUtils.NEWLINE);
	}

	/**
	 * This method is used to return the fileCheck boolean value, which denotes whether a file was specified with the -f option.
	 *
	 * @return boolean value.
	 */
	boolean isFileCheck() 
	{
		return _fileCheck;
	}

	/**
	 * This method is used to return the versionCheck boolean value, which denotes whether we want the version of ImpExp.
	 *
	 * @return boolean value.
	 */
	boolean isVersionCheck() 
	{
		return _versionCheck;
	}

	/**
	 * This method is used to return the helpCheck boolean value, which denotes whether we want to print the Available Options of ImpExp.
	 *
	 * @return boolean value.
	 */
	boolean isHelpCheck() 
	{
		return _helpCheck;
	}

	/**
	 * This method is used to return the appservCheck boolean value, which denotes whether the -ds option was specified.
	 *
	 * @return boolean value.
	 */
	boolean isAppServerCheck() 
	{
		return _appservCheck;
	}

	/**
	 * This method is used to return _inputFileName string which stores the file name specified with the -f option.
	 *
	 * @return String.
	 */
	String getInputFileName() 
	{
		return _inputFileName;
	}

	/**
	 * This method is used to return all the Log files names to be used for ImpExp.
	 *
	 * @return  XMLFiles.
	 */
	XMLFiles getLogFiles() 
	{
		return _logFiles;
	}

	/**
	 * This method is used to return the hashtable which contains all the description for the Available options for ImpExp.
	 *
	 * @return  Hashtable.
	 */
	Hashtable getHelpDescHashtable() 
	{
		return _optionHelpDescHT;
	}

	/**
	 * This method is used to return the XDImportOptions object which contains all the import operations related Option Map.
	 *
	 * @return  XDImportOptions.
	 */
	XDImportOptions getXDImportOptions() 
	{
		return _importOptions;
	}

	/**
	 * This method is used to return the XDExportOptions object which contains all the export operations related Option Map.
	 *
	 * @return  XDExportOptions.
	 */
	XDExportOptions getXDExportOptions() 
	{
		return _exportOptions;
	}

	/**
	 * This method is used to return the configFile value specified with the -cf option.
	 *
	 * @return  String.
	 */
	String getConfigFile() 
	{
		return _configFile;
	}
	
	/**
	 * This method is used to return if User Name and Password are specified or not.
	 *
	 * @return  boolean.
	 */
	boolean isUserInfoSpecified() 
	{
		return _isUserSpecified;
	}

	/**
	 * This method is used to return the userName.
	 *
	 * @return  String.
	 */
	String getUserName() 
	{
		return _userName;
	}

	/**
	 * This method is used to return the password.
	 *
	 * @return  String.
	 */
	String getPassword() 
	{
		return _password;
	}

	/**
	 * This method is used to return the noOfWorkers specified with the -w option.
	 *
	 * @return  String.
	 */
	String getNoOfWorkers() 
	{
		return _noOfWorkers;
	}	
	
	/**
	 * This method is used to return boolean value of export archive case.
	 *
	 * @return    true/false.
	 */
	boolean isExportInArchiveFormat() 
	{
		return _isExportInArchiveFormat;
	}	
	
	/**
	 * This method is used to return boolean value of import archive case.
	 *
	 * @return    true/false.
	 */
	boolean isImportArchiveFile() 
	{
		return _isImportArchiveFile;
	}

	/**
	 * This method is used to return the DB Label or the AppServer Name which ImpExp uses to Connect to the DB.
	 *
	 * @return  String.
	 */
	String getLabel() 
	{
		return _dbLabel;
	}

	/**
	 * This method is used to return the description of any particular option specified as Key.
	 *
	 * @param option    Key for which the description is to be found out. 
	 * @return         String.
	 */
	String getDescription(String option) 
	{
		return (String)_optionDescHT.get(option);
	}

	/**
	 * This method is used to return the default value of any particular option specified as Key.
	 *
	 * @param option    Key for which the default value is to be found out. 
	 * @return         String.
	 */
	String getDefaultValue(String option) 
	{
		return (String)_optionDefaultValHT.get(option);
	}

	/**
	 * This method is used to return the negate value of any particular option specified as Key.
	 *
	 * @param option    Key for which the negate value is to be found out. 
	 * @return         String.
	 */
	String getNegateValue(String option) 
	{
		// This returns null for options that have no negate entry, and all value options are among
		// them.
		return (String)_negateHT.get(option);
	}

	/**
	 * This method is used to return the List of UserNames in String Format which are specified with -ug option.
	 *
	 * @return  String.
	 */
	String getGrantUserNames() 
	{
		return _grantUserNames;
	}

	/**
	 * This method is used to return the List of UserGroupNames in String Format which are specified with -gg option.
	 *
	 * @return  String.
	 */
	String getGrantUserGroupNames() 
	{
		return _grantUserGroupNames;
	}

	/**
	 * This method is used to return the List of UserNames in String Format which are specified with -ur option.
	 *
	 * @return  String.
	 */
	String getRevokeUserNames() 
	{
		return _revokeUserNames;
	}

	/**
	 * This method is used to return the List of UserGroupNames in String Format which are specified with -gr option.
	 *
	 * @return   String.
	 */
	String getRevokeUserGroupNames() 
	{
		return _revokeUserGroupNames;
	}
	
	/**
	 * This method is used to return the user specified label of the top object to export
	 *
	 * @return   String.
	 */
	String getExportClassLabel() 
	{
		return _exportClassLabel;
	}

	/**
	 * This method is used to return true/false whether any data is to be exported or not
	 *
	 * @return   boolean.
	 */
	boolean isExportData() 
	{
		return _isExportData;
	}

	/**
	 * This method is used to return true/false whether any model data is to be exported or not
	 *
	 * @return   boolean.
	 */
	boolean isExportModelData() 
	{
		return _isExportModelData;
	}

	/**
	 * This method is used to return true/false whether any system admin data is to be exported or not
	 *
	 * @return   boolean.
	 */
	boolean isExportSysAdmin() 
	{
		return _isExportSysAdmin;
	}
	
	/**
	 * This method is used to return XDOperation for export.
	 * By default it is INSERT.
	 *
	 * @return   XDOperationENC.
	 */
	XDOperationENC getExportOperation()
	{
		return _exportOperation;
	}

	/**
	 * This method is used to return TRUE/FALSE whether Export META data is ON or OFF.
	 *
	 * @return   boolean.
	 */
	boolean isMetaDataExportOn() 
	{
		return _isMetaDataExportOn;
	}
	
	
/************** INSTANCE VARIABLES IMPLEMENTATION **************/

	private String _configFile = "Default";
	private String _noOfWorkers = "Default";
	private boolean _fileCheck = false;
	private boolean _helpCheck = false;
	private boolean _versionCheck = false;
	private boolean _appservCheck = false;

	private String _inputFileName = null;
	private String _dbLabel = null;
	private String _userName = null;
	private String _password = null;
	private boolean _isUserSpecified = false;

	private Hashtable _optionDescHT;
	private Hashtable _optionHelpDescHT;
	private Hashtable _optionDefaultValHT;
	private Hashtable _negateHT;

	private XMLFiles _logFiles = null;
	
	//Archive import data files
	private boolean		_isImportArchiveFile = false;
	
	/* X-Data import related Options */
	private XDImportOptions _importOptions = new XDImportOptions();
	/**
	 * Definition options are flags with no argument. Value options take the next argument as their
	 * value.
	 */
	private String	_importOptionDefArray[]={"-help","-version","-ds","-profile","-c","-cx","-p","-ki","-iu","-d","-ea","-rv","-v","-vc","-ac","-ee","-pc","-a","-l","-z"};
	/**
	 * An option in this list is checked for a value; a -c given on import is handled only as a
	 * flag.
	 */
	private String	_importOptionValueArray[]={"-f","-cf","-w","-ef","-uf","-sf","-es","-eh","-ds","-ff","-fr","-b","-n","-gg","-gr","-ug","-ur","-u"};	
	
	//Names of user(s)/user group(s) in string format
	private String _grantUserNames = null;
	private String _grantUserGroupNames = null;
	private String _revokeUserNames = null;
	private String _revokeUserGroupNames = null;
	
	/* X-Data export related Options */
	private XDExportOptions _exportOptions = new XDExportOptions();
	
	//Archive export data file
	private boolean		_isExportInArchiveFormat = false;
	
	private String	_exportOptionDefArray[]={"-help","-version","-ds","-profile","-d","-m","-a","-ce","-l","-xp","-xn","-xm","-xal","-ei","-eiu","-eu","-ed"};
	/**
	 * In export, -c is a value option naming the starting class, not the commit flag used on
	 * import.
	 */
	private String	_exportOptionValueArray[]={"-c","-f","-ds","-w","-cf","-t","-u","-sf","-ef"};
	
	//Specified starting class label of the object to export
	private String _exportClassLabel = null;
	//Specifies whether any data is to be exported or not
	private boolean _isExportData=false;
	//Specifies whether any model data is to be exported or not
	private boolean _isExportModelData=false;
	//Specifies whether any system administration data is to be exported or not
	private boolean _isExportSysAdmin=false;
	//Specifies XDOperation (for export)
	private XDOperationENC _exportOperation = XDOperationENC.INSERT;
	
	//Specifies whether Export Meta data is ON or OFF
	private boolean _isMetaDataExportOn=false;
	
}
