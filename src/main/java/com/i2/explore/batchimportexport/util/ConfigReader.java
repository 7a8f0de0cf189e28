/*
 * Turns a configuration file of tagged entries into XDConfigurator objects, one for each entry.
 * getConfigs opens the file and hands it to ConfigParser, which reads the first line and rewinds.
 * NewConfigParser then maps each entry's name/value pairs onto a configurator. getConfig picks one
 * entry by its dbservice value and lays the command-line user, password and worker settings over
 * it.
 */
package com.i2.explore.batchimportexport.util;

import com.i2.explore.util.TagParser;
import com.i2.explore.util.ValuePair;
import com.i2.explore.xdapi.XDException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ConfigReader {
  static public XDConfigurator[] getConfigs( File configFile)
  throws XDException
  {
    try
    {
    FileReader fin = null;
    BufferedReader in = null;
    try 
    {
      fin = new FileReader( configFile );
      in = new BufferedReader(fin);
      ConfigParser parser = new ConfigParser(in);
      return parser.getElements();
    }
    catch( Exception e )
    {
      
      // Any failure while parsing, including XDExceptions raised by the parsers, is rethrown as a
      // plain XDException holding the original's toString text.
      throw new XDException(e.toString());
    }
    finally
    {
    	// Both readers are closed; an IOException from closing is caught by the outer handler and
    	// also becomes an XDException.
    	if (fin != null)
        fin.close();
    	if (in != null)
      	in.close();
    }
    }
    catch(IOException io)
    {
      throw new XDException(io.toString());
    }
  }
  /**
   * Reads the config file of -cf, or the one that ships with the project when the option map
   * reports "Default", and returns the entry whose dbservice is dbService (the first entry when
   * dbService is null). The user, password and workers of the command line, when given, take the
   * place of the file's.
   */
  static public XDConfigurator getConfig(String configFile, String dbService, String userName,
                                         String password, String workers)
  throws XDException
  {
    File file = new File("Default".equals(configFile) ? DEFAULT_CONFIG_FILE : configFile);
    XDConfigurator[] configs = getConfigs(file);
    XDConfigurator config = null;
    // Takes the first entry whose dbservice matches ignoring case, or the very first entry when
    // dbService is null; a file with no entries leaves config null and reaches the exception
    // below.
    for (int i = 0; i < configs.length && config == null; i++)
      if (dbService == null || dbService.equalsIgnoreCase(configs[i].getDBService()))
        config = configs[i];
    if (config == null)
      throw new XDException("No entry for the service '" + dbService + "' in " + file.getPath());
    // The password is copied only together with a user name, so a password given without one is
    // dropped, and a user name without a password sets the password to null.
    if (userName != null)
    {
      config.setUserName(userName);
      config.setPassword(password);
    }
    // Null or 'Default' keeps the file's numberofworkers; for example "4" sets a worker size of 4,
    // while "four" throws NonNumericValueException naming the -w option.
    if (workers != null && !"Default".equals(workers))
    {
      try
      {
        config.setWorkerSize(Integer.parseInt(workers));
      }
      catch (NumberFormatException e)
      {
        throw new XDImportExportException.NonNumericValueException("-w");
      }
    }
    return config;
  }

  /**
   * The configuration file that ships with the project, in the working directory.
   */
  static public final String DEFAULT_CONFIG_FILE = "batchimportexport.cfg";

 	static class ConfigParser 
  {
    BufferedReader _in;
  
  	ConfigParser(BufferedReader in) 
    throws XDException 
  {
      _in = in;
    } 
    XDConfigurator[] getElements()
    throws XDException
    {
      try
      {
        // The line read next is discarded; if it runs past the 512-character limit the mark can be
        // lost and reset throws an IOException, reported as ConfigFileReadException.
        _in.mark(512); //512 is kind of char length for the first line (read ahead buffer size)

        _in.readLine();
        // Rewinds so the new parser sees the file from its first line.
        _in.reset();
        NewConfigParser newParser = new NewConfigParser(_in);
        return newParser.getElements();

      }
      catch(IOException e)
      {
        String msg = "I/O Exception reading config ";
        throw new XDImportExportException.ConfigFileReadException(msg+":"+e.getLocalizedMessage());
      }
    }//end of getElements
  }

static class NewConfigParser extends TagParser
{
  BufferedReader _in;
  NewConfigParser(BufferedReader in)
  throws XDException
  {
    super(in);
    _in = in;
  }
  public Enumeration elements() 
  {
    return null;
  }

  XDConfigurator[] getElements()
  throws XDException
  {
    XDConfigurator[] retval = null;

    try
    {
      Vector configEntries = new Vector(); //has a vector of elements
      Vector vector;
      // parseEntry returns one entry's ValuePair list at a time and null after the last; a file
      // without entries yields an empty array.
      while ((vector = parseEntry()) != null)
      {
        XDConfigurator config = new XDConfigurator();
        for (Enumeration en = vector.elements(); en.hasMoreElements();)
        {
          ValuePair pair = (ValuePair) en.nextElement();
          try
          {
            // Names match ignoring case; blank values and unknown names are skipped, leaving that
            // field as the new XDConfigurator had it, and a name repeated within one entry keeps
            // its last value.
            if (pair.value == null || pair.value.length() == 0)
              continue;
            else if (pair.name.equalsIgnoreCase(CFG_LABEL))
              config.setDBService(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_DBLABEL))
              config.setDBLabel(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_SERVERHOST))
              config.setServerHost(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_SERVERPORT))
              config.setServerPort(Integer.valueOf(pair.value).intValue());
            else if (pair.name.equalsIgnoreCase(CFG_IMAGESERVERHOST))
              config.setImageHost(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_IMAGESERVERPORT))
              config.setImagePort(Integer.valueOf(pair.value).intValue());
            else if (pair.name.equalsIgnoreCase(CFG_USERNAME))
              config.setUserName(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_PASSWORD))
              config.setPassword(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_NOOFWORKERS))
              config.setWorkerSize(Integer.valueOf(pair.value).intValue());
            else if (pair.name.equalsIgnoreCase(CFG_J2EESERVER))
              config.setJ2EEServer(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_PROTOCOL))
              config.setProtocol(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_SERVERURL))
              config.setServerUrl(pair.value);
            else if (pair.name.equalsIgnoreCase(CFG_IMAGESERVERURL))
              config.setImageServerUrl(pair.value);
          }
          catch (NumberFormatException e)
          {
            // Only the port and worker settings are parsed as numbers, so only they reach here;
            // e.g. appserverport set to 80x throws NonNumericValueException naming appserverport.
            String[] args = new String[] { pair.name };
            String msg = "Non-numeric value specified for '{0}'.";
            XDException ex = new XDImportExportException.NonNumericValueException(pair.name);
            ex.setLocalizedErrorWithFormat(msg, args);
            throw ex;
          }
        }//end for
        configEntries.addElement(config);
      }
      //prepare for return
      int len = configEntries.size();
      retval = new XDConfigurator[len];
      for (int i=0; i<len; i++)
        retval[i] = (XDConfigurator) configEntries.elementAt(i);
      return retval;
    }
    catch (SyntaxException e)
    {
      // Converts the parser's syntax error into the import/export package's SyntaxException,
      // keeping its message.
      throw new XDImportExportException.SyntaxException(e.getMessage());
    }
  }//end of getElements


  /**
   * Entry keys recognised in the file, written in lower case but compared ignoring case.
   */
  private String CFG_LABEL = "dbservice";
  private String CFG_DBLABEL = "dblabel";
  private String CFG_SERVERHOST = "appserverhost";
  private String CFG_SERVERPORT = "appserverport";
  private String CFG_IMAGESERVERHOST = "imageserverhost";
  private String CFG_IMAGESERVERPORT = "imageserverport";
  private String CFG_USERNAME = "username";
  private String CFG_PASSWORD = "password";
  private String CFG_NOOFWORKERS = "numberofworkers";
  private String CFG_PROTOCOL = "protocol";
  private String CFG_J2EESERVER = "j2eeserver";
  private String CFG_SERVERURL = "appserverurl";
  private String CFG_IMAGESERVERURL = "imageserverurl";
}
}
