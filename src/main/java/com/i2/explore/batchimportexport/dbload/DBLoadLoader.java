package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.xdapi.XDException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a DBLoad source with its parser and hands out its statements one at a time. An item that
 * was looked at but not taken (getItem) is presented again by the next call of next.
 */
class DBLoadLoader
{
   DBLoadLoader(final String fileName, final XDImportOptions options, final DBLoadObserver observer) throws IOException
   {
      // FileReader and InputStreamReader read with the platform's default charset.
      this(new FileReader(fileName), options, observer, fileName);
   }

   DBLoadLoader(final InputStream in, final XDImportOptions options, final DBLoadObserver observer) throws IOException
   {
      this(new InputStreamReader(in), options, observer, "input stream");
   }

   DBLoadLoader(final Reader in, final XDImportOptions options, final DBLoadObserver observer) throws IOException
   {
      this(in, options, observer, "reader");
   }

   private DBLoadLoader(final Reader in, final XDImportOptions options, final DBLoadObserver observer, final String name)
   {
      _options = options;
      _parser = new DBLoadParser(new BufferedReader(in), options, observer, name);
   }

   /**
    * Moves to the next statement; false at the end of the source.
    */
   boolean next() throws XDException
   {
      // An item that was parsed but not taken is presented again; in syntax-check mode every call
      // parses the next statement instead.
      if (_parser.getItem() != null && !_taken && !_options.getSyntaxCheckForFileMode())
         return true;
      // Cleared before parsing, so the new statement's item counts as not taken.
      _taken = false;
      return _parser.parseStatement();
   }

   /**
    * The item of the current statement, or null when it is not an item.
    */
   XDImportInfo getItem()
   {
      // Marks the statement as taken even when it has no item.
      _taken = true;
      return _parser.getItem();
   }

   DBLoadParser _parser;
   private XDImportOptions _options;
   private boolean _taken = false;
}
