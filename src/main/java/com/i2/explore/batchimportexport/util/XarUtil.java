package com.i2.explore.batchimportexport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * This is a utility class used to add,read entries from a XAR file.
 */
public class XarUtil {

 /**
  * To add xml entries to the utility object specify the file name to which entries are made.
  */

  public XarUtil( File file )
  {
    _file = file;
    _fileName =_file.getAbsolutePath();
  }

  /**
   * Returns the xar file.
   */
  public File getXarFile()
  {
    return _file;
  }

  /**
   * This method adds the specified XML file to the XAR.
   * @param fileName - Complete path of the XML file to be added to the xar file.
   */
  public void addToXarFile(String fileName)
     throws IOException
  {
     // Serializes additions so concurrent callers never interleave bytes of two entries in the
     // single output stream.
     synchronized( this )
     {
      // The output stream is created on first add, so the archive file is truncated then, not in
      // the constructor.
      if(_targetXar == null)
          _targetXar = new JarOutputStream(new FileOutputStream(_fileName));

      int bytesRead = 0;
      byte[] buffer = new byte[1024];

      final File f = new File(fileName);
      // A missing source file is skipped without error.
      if (!f.exists())
          return;

      String localFileName = fileName;
      // Entry name is the file's base name, e.g. a path ending in orders.xml stores "orders.xml";
      // two files with the same base name give duplicate entries.
      int index = fileName.lastIndexOf(File.separator);
      if(index != -1)
        localFileName = fileName.substring(index+1);

      FileInputStream xmlFileStream = new FileInputStream(fileName);
      try
      {
        JarEntry entry = new JarEntry(localFileName);
        _targetXar.putNextEntry(entry);

        while ((bytesRead = xmlFileStream.read(buffer)) != -1)
             _targetXar.write(buffer, 0, bytesRead);

        _targetXar.closeEntry();
      }
      finally
      {
        xmlFileStream.close();
      }
     }//end of synch lock
   }

   /**
    * This method gets the specified XML file from the specified xar file.
    * @param fileName - The relative path which needs to extracted from the xar.
    * @param outStream - The stream to write the contents of xml file.
    */
   public void getFileFromXar( String fileName, OutputStream outStream )
     throws IOException
   {
    // The read side opens lazily and stays open, separate from the write stream.
    if(_xarFile == null)
      _xarFile = new JarFile(_file);

    Enumeration e = _xarFile.entries();
    while(e.hasMoreElements())
    {
      JarEntry entry = (JarEntry)e.nextElement();
      // Entry names are compared ignoring case; only the first match is copied, and nothing is
      // written if none matches.
      if(entry.getName().equalsIgnoreCase(fileName))
      {
        InputStream entryStream = _xarFile.getInputStream(entry);
        try
        {
          byte[] buffer = new byte[256];
          int read;
          while((read = entryStream.read(buffer)) != -1)
          {
            outStream.write(buffer,0,read);
          }
        }
        finally
        {
          entryStream.close();
        }
        break;
      }
    }
   }

   /**
    * This method checks if the specified xml file is present in the xar.
    * @param fileName - xml file name to search.
    */
   public boolean isExists( String fileName )
    throws IOException
   {
     if( _xarFile == null )
       _xarFile = new JarFile(_file);

     Enumeration e = _xarFile.entries();

     while( e.hasMoreElements() )
     {
       JarEntry entry = (JarEntry)e.nextElement();
       if(entry.getName().equalsIgnoreCase(fileName))
       {
        return true;
       }
     }
     return false;
   }

   /**
    * This method returns entries in the xar file.
    */
   public Enumeration getEntries()
    throws IOException
   {
     if( _xarFile == null )
       _xarFile = new JarFile(_file);
     return  _xarFile.entries();
   }

   /**
    * Finishes the archive; entries added afterwards fail because the stream stays referenced after
    * closing.
    */
   public void closeStream()
     throws IOException
   {
    if(_targetXar != null)
       _targetXar.close();
   }


   private File _file = null;
   private String _fileName = null;
   private JarOutputStream _targetXar = null;
   private JarFile _xarFile = null;
}
