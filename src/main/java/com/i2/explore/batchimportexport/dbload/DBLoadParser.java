/*
 * A hand-written recursive-descent parser for the DBLoad text format. ch and skipChar read one
 * character at a time and append each one to _raw. lex turns the characters into tokens whose
 * kinds come from DBLoadParserConstants, and tok, peek and take give two tokens of lookahead.
 * parseStatement reads one statement per call and leaves the results in fields: the item, notes,
 * permissions, attachments, the options table, the export settings and the flags. The loader and
 * the import service read these fields before the next call. Each token's start and end offsets
 * are kept so that an item carries its exact source text for the UPR file.
 */
package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDAttachmentInfo;
import com.i2.explore.batchimportexport.framework.XDImportCursor;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDNoteInfo;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.xdapi.XDException;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The parser of the DBLoad text format, one statement at a time. Keywords are matched ignoring
 * case; a keyword followed by "=" is a name. Values are quoted (with \" \\ and \\uXXXX escapes),
 * or bare words and numbers; "@" is no value, and a leading \@ stands for a real "@". An objectPtr
 * block is flattened into values named POINTER@CLASS->KEY. A statement that does not parse is
 * reported with its line and skipped up to the next statement.
 */
class DBLoadParser implements DBLoadParserConstants
{
   /** The two literals of the grammar that have no constant of their own. */
   private static final int AT = 61;
   private static final int SLASH = 62;

   DBLoadParser(final Reader in, final XDImportOptions options, final DBLoadObserver observer, final String fileName)
   {
      _in = in;
      _options = options;
      _observer = observer;
      _fileName = fileName;
   }

   // ------------------------------------------------------------------ lexer

   private int ch() throws IOException
   {
      // A value of -2 means no character is buffered, and -1 means end of input. Each character is
      // appended to _raw when it is first read, so _raw mirrors the input, including its blanks
      // and comments.
      if (_ch == -2)
      {
         _ch = _in.read();
         if (_ch != -1)
            _raw.append((char) _ch);
      }
      return _ch;
   }

   private void skipChar() throws IOException
   {
      // The line count rises as a newline is consumed, not when it is first looked at.
      if (ch() == '\n')
         _line++;
      _ch = -2;
      // _offset counts consumed characters; token spans and the slices of _raw are measured in
      // these offsets.
      _offset++;
   }

   private static boolean isWordChar(final int c)
   {
      // A backslash counts as a word character, so escapes inside bare words reach lex.
      return c != -1 && !Character.isWhitespace(c) && "{};=@/\"".indexOf(c) == -1;
   }

   /** Reads the next token, skipping blanks and comments. */
   private DBLoadToken lex() throws IOException, XDException
   {
      while (true)
      {
         while (ch() != -1 && Character.isWhitespace(ch()))
            skipChar();
         // The slash is consumed before the next character is checked. When no comment follows,
         // the SLASH token is therefore given a start one position back.
         if (ch() == '/')
         {
            skipChar();
            if (ch() == '/')
            {
               while (ch() != -1 && ch() != '\n')
                  skipChar();
               continue;
            }
            if (ch() == '*')
            {
               skipChar();
               int prev = 0;
               while (ch() != -1 && !(prev == '*' && ch() == '/'))
               {
                  prev = ch();
                  skipChar();
               }
               skipChar();
               continue;
            }
            return token(SLASH, "/", _offset - 1);
         }
         break;
      }
      final long start = _offset;
      final int c = ch();
      if (c == -1)
         return token(EOF, "<EOF>", start);
      // Index into the parallel array of kinds below: '{' at index 0 gives LBRACE, and '@' at
      // index 4 gives AT.
      final int single = "{};=@".indexOf(c);
      if (single != -1)
      {
         skipChar();
         return token(new int[] { LBRACE, RBRACE, SEMICOLON, ASSIGN, AT }[single], String.valueOf((char) c), start);
      }
      final StringBuffer text = new StringBuffer();
      if (c == '"')
      {
         // The opening line is kept for the message, because _line will have moved on by the time
         // the end of input is reached.
         final int line = _line;
         skipChar();
         while (ch() != '"')
         {
            if (ch() == -1)
               throw new XDException("The quoted value that starts at line " + line + " has no end");
            if (ch() == '\\')
            {
               if (unicodeEscape(text))
                  continue;
               if (ch() != '"' && ch() != '\\')
                  text.append('\\');
            }
            text.append((char) ch());
            skipChar();
         }
         skipChar();
         return token(QUOTED_VALUE, text.toString(), start);
      }
      while (isWordChar(ch()))
      {
         if (ch() == '\\')
         {
            if (unicodeEscape(text))
               continue;
            // After a backslash, the next character is appended whatever it is. So \@abc lexes as
            // the single word \@abc, even though a lone @ is a token of its own.
            text.append('\\');
         }
         text.append((char) ch());
         skipChar();
      }
      final String word = text.toString();
      // The kind follows the word's shape. All digits gives INTEGER, and an identifier shape gives
      // IDENTIFIER. Anything else, such as 10.5 or -3, gives UOMVALUE.
      int kind = word.matches("[0-9]+") ? INTEGER : word.matches("[A-Za-z_$][A-Za-z_$0-9]*") ? IDENTIFIER : UOMVALUE;
      // A word whose quoted form matches a keyword's tokenImage entry, ignoring case, takes that
      // keyword's kind. The keyword kinds are taken as the run from INSERTRANDOM to LOCALE, the
      // same run that name() accepts.
      for (int k = INSERTRANDOM; k <= LOCALE; k++)
         if (tokenImage[k].equalsIgnoreCase("\"" + word + "\""))
            kind = k;
      return token(kind, word, start);
   }

   /**
    * Skips a backslash; when a uXXXX escape follows, reads its character into the text.
    */
   private boolean unicodeEscape(final StringBuffer text) throws IOException
   {
      // On entry ch() is the backslash. When no u follows, the method returns false with ch() on
      // the character after the backslash.
      skipChar();
      if (ch() != 'u')
         return false;
      skipChar();
      final StringBuffer hex = new StringBuffer();
      for (int i = 0; i < 4 && ch() != -1; i++)
      {
         hex.append((char) ch());
         skipChar();
      }
      text.append((char) Integer.parseInt(hex.toString(), 16));
      return true;
   }

   private DBLoadToken token(final int kind, final String image, final long start)
   {
      final DBLoadToken t = DBLoadToken.newToken(kind);
      t.kind = kind;
      t.image = image;
      // _line is read after the whole token has been consumed, so a quoted value that spans lines
      // records the line where it ends.
      t.beginLine = _line;
      t.endLine = _line;
      // Each token maps, by identity, to its {start, end} offsets; parseStatement cuts statement
      // text out of _raw with them.
      _starts.put(t, new long[] { start, _offset });
      return t;
   }

   /** The current token. */
   private DBLoadToken tok() throws IOException, XDException
   {
      // _token is the current unconsumed token, and _next is the lookahead that peek read. When no
      // current token exists, the lookahead is promoted if there is one; otherwise lex reads a new
      // token.
      if (_token == null)
         _token = _next != null ? _next : lex();
      // _next is cleared once it is promoted, so the same token is not handed out twice.
      if (_token == _next)
         _next = null;
      return _token;
   }

   /** The token after the current one. */
   private DBLoadToken peek() throws IOException, XDException
   {
      // The current token is forced first, so that _next is always the token that follows it.
      tok();
      if (_next == null)
         _next = lex();
      return _next;
   }

   private DBLoadToken take() throws IOException, XDException
   {
      final DBLoadToken t = tok();
      // parseStatement uses _last's end offset as the end of the statement, and valueToken reads
      // the token back from _last after calling word().
      _last = t;
      _token = null;
      return t;
   }

   private DBLoadToken expect(final int kind) throws IOException, XDException
   {
      if (tok().kind != kind)
         throw syntax(tokenImage[kind]);
      return take();
   }

   private XDException syntax(final String expected) throws IOException, XDException
   {
      // The offending token is left unconsumed, so the recovery in parseStatement starts from it.
      return new XDException("Syntax error at line " + tok().beginLine + ": expected " + expected + " but found '" + tok().image + "'");
   }

   // ------------------------------------------------------------------ statements

   private boolean isStatementStart(final int kind)
   {
      // Error recovery stops skipping at these kinds. The statement keywords from INSERTRANDOM to
      // EXPORTFOLDERSYSADMINRANDOM are assumed to be contiguous.
      return (kind >= INSERTRANDOM && kind <= EXPORTFOLDERSYSADMINRANDOM) || kind == OPTIONS || kind == BEGINTRANSACTION
            || kind == ENDTRANSACTION || kind == INVALIDATECACHE || kind == LOCALE;
   }

   /**
    * Reads the next statement. Returns false at the end of the input; a transaction block still
    * open there is first closed by one statement without an item.
    */
   boolean parseStatement() throws XDException
   {
      // Cancellation is checked once per statement, through a flag that is set from outside the
      // parser.
      if (_isCancelled)
         throw new XDImportException.ImportCancelledException();
      // Only these results are cleared for each statement. The note and permission lists and the
      // export fields persist until the error path or resetExportStatus clears them.
      _info = null;
      _isInvalidateCache = false;
      _isTextOperation = false;
      _isOptionsBlock = false;
      _fileLocale = null;
      try
      {
         // A run of beginTransaction and endTransaction keywords, each with an optional ;, is
         // consumed here. Inside a block, endTransaction; makes this call return true with no
         // item. Outside a block, endTransaction is simply skipped, and beginTransaction; opens a
         // block and the loop continues to the statement that follows.
         while (tok().kind == BEGINTRANSACTION || tok().kind == ENDTRANSACTION)
         {
            final boolean wasBlock = _isBlockTransaction;
            _isBlockTransaction = take().kind == BEGINTRANSACTION;
            if (tok().kind == SEMICOLON)
               take();
            // the end of a block is a statement without an item, so that the block closes there
            if (wasBlock && !_isBlockTransaction)
            {
               _isExportOperation = false;
               return true;
            }
         }
         if (tok().kind == EOF)
         {
            if (_isBlockTransaction)
            {
               _isBlockTransaction = false;
               return true;
            }
            // _isEndOfFile is set only on the call that returns false.
            _isEndOfFile = true;
            return false;
         }
         _isExportOperation = false;
         final DBLoadToken first = tok();
         // The cursor records the line of the statement's first token; it goes into the item and
         // its messages.
         _cursor = new XDImportCursor(first.beginLine);
         try
         {
            statement();
         }
         catch (final XDException e)
         {
            // On a syntax error, everything gathered for this statement is dropped. The observer
            // gets the message with the file name appended after # and the current line after @.
            _info = null;
            _isParserError = true;
            _noteInfoVec.clear();
            _permInfoVec.clear();
            _attachInfoVec.clear();
            if (_observer != null)
               _observer.handleError(new XDException(e.getMessage() + "#" + _fileName + "@" + tok().beginLine));
            // Consuming the first token if it is still current keeps the skip loop below from
            // stopping at once on the same statement keyword.
            if (tok() == first)
               take();
            // Tokens are skipped up to the next statement keyword or end of input. A statement
            // keyword used as a name inside the broken statement also ends the skip.
            while (tok().kind != EOF && !isStatementStart(tok().kind))
               take();
         }
         // the text of the statement stays available to the UPR file; what came before it is dropped
         final long[] span = (long[]) _starts.get(first);
         // The statement ends where the last consumed token ends. The first token's own end is
         // used only when nothing has been consumed yet.
         final long end = _last == null ? span[1] : ((long[]) _starts.get(_last))[1];
         // _raw starts at absolute offset _rawStart, so offsets are shifted by it. For example,
         // with _rawStart 100 and a statement spanning 120 to 150, the text is _raw[20, 50).
         // Blanks and comments before the first token are left out.
         if (_info != null)
            _info = new XDImportInfo(_cursor, _info.getEditItem(), _info.getOperation(),
                  _raw.substring((int) (span[0] - _rawStart), (int) Math.max(span[0], end) - (int) _rawStart));
         // Everything up to the statement's end is dropped, and _rawStart moves there. Characters
         // already read for lookahead tokens lie past that point and stay in _raw.
         _raw.delete(0, (int) (Math.max(span[0], end) - _rawStart));
         _rawStart = Math.max(span[0], end);
         // Only the spans of the pending lookahead tokens survive the clear. Their offsets stay
         // absolute, which matches the new _rawStart.
         final Object lookahead = _starts.get(_token), second = _starts.get(_next);
         _starts.clear();
         if (_token != null)
            _starts.put(_token, lookahead);
         if (_next != null)
            _starts.put(_next, second);
         return true;
      }
      catch (final IOException e)
      {
         // Read errors from the underlying Reader reach callers as an XDException.
         throw new XDException(e);
      }
   }

   private void statement() throws IOException, XDException
   {
      final DBLoadToken t = take();
      switch (t.kind)
      {
         case INSERTRANDOM:
         case UPDATERANDOM:
         case DELETERANDOM:
         case MOVERANDOM:
         case INSERTTEXTRANDOM:
         case UPDATETEXTRANDOM:
         case DELETETEXTRANDOM:
            itemStatement(t.kind);
            break;
         case EXPORTRANDOM:
         case EXPORTCLASSRANDOM:
         case EXPORTMODELRANDOM:
         case EXPORTFOLDERMODELRANDOM:
         case EXPORTSYSADMINRANDOM:
         case EXPORTFOLDERSYSADMINRANDOM:
            exportStatement(t.kind);
            break;
         case OPTIONS:
            // A new table is made for each options block, so getCurrentOption returns only the
            // last block parsed.
            _currentOption = new Hashtable();
            expect(LBRACE);
            while (tok().kind != RBRACE)
            {
               final String name = name();
               expect(ASSIGN);
               final DBLoadToken v = valueToken();
               // a quoted value keeps its quotes, so that an empty one is not an empty string
               _currentOption.put(name, v.kind == QUOTED_VALUE ? "\"" + v.image + "\"" : v.image);
               expect(SEMICOLON);
            }
            take();
            _isOptionsBlock = true;
            break;
         case INVALIDATECACHE:
            // The form is invalidateCache { NAME } with an optional ;. The name is read but not
            // kept; only the flag is set.
            expect(LBRACE);
            name();
            expect(RBRACE);
            if (tok().kind == SEMICOLON)
               take();
            _isInvalidateCache = true;
            break;
         case LOCALE:
            // The form is locale = VALUE with an optional ;. _fileLocale is cleared at the start
            // of every statement, so the value can be seen only right after this statement.
            expect(ASSIGN);
            _fileLocale = valueToken().image;
            if (tok().kind == SEMICOLON)
               take();
            break;
         default:
            throw new XDException("Syntax error at line " + t.beginLine + ": expected a statement but found '" + t.image + "'");
      }
   }

   private void itemStatement(final int kind) throws IOException, XDException
   {
      final XDImportItem item = new XDImportItem(name());
      XDOperationENC op = XDOperationENC.INSERT;
      // The update forms give MODIFY and the delete forms give DELETE. move gives MOVE and
      // requires a to CLASS target. The insert forms give INSERT, unless the options' operation is
      // INSERTORMODIFY.
      if (kind == UPDATERANDOM || kind == UPDATETEXTRANDOM)
         op = XDOperationENC.MODIFY;
      else if (kind == DELETERANDOM || kind == DELETETEXTRANDOM)
         op = XDOperationENC.DELETE;
      else if (kind == MOVERANDOM)
      {
         op = XDOperationENC.MOVE;
         expect(TO);
         item.setTargetClassDBName(name());
      }
      else if (_options.getOperation() == XDOperationENC.INSERTORMODIFY)
         op = XDOperationENC.INSERTORMODIFY;
      // The text statement forms are taken as the kinds from INSERTTEXTRANDOM to DELETETEXTRANDOM.
      _isTextOperation = kind >= INSERTTEXTRANDOM && kind <= DELETETEXTRANDOM;
      final XDNoteInfo text = new XDNoteInfo();
      expect(LBRACE);
      while (tok().kind != RBRACE)
      {
         final int k = tok().kind;
         // Two-token lookahead decides each entry. A keyword followed by { opens a sub-block,
         // while the same keyword followed by = or @ is an ordinary field name. For example, text
         // { ... } is a note, and text = "x"; is a field.
         final boolean block = peek().kind == LBRACE;
         if ((k == KEY || k == TEMPLATEKEY) && block)
         {
            take();
            // Values inside a key or templateKey block are stored with setQueryStringValue instead
            // of setStringValue.
            values(item, "", true, RBRACE);
         }
         else if (k == TEXT && block)
         {
            take();
            _noteInfoVec.addElement(note());
         }
         else if (k == NOTES && block)
         {
            // For notes { text {..} text {..} }, the keyword and its brace are consumed, then one
            // note is read for each inner text block.
            take();
            take();
            while (tok().kind != RBRACE)
            {
               expect(TEXT);
               _noteInfoVec.addElement(note());
            }
            take();
         }
         else if (k == ATTACHMENT && block)
         {
            take();
            _attachInfoVec.addElement(attachment());
         }
         else if ((k == PERMGRANTUSERS || k == PERMGRANTGROUPS) && block)
         {
            take();
            permissions(k == PERMGRANTUSERS);
         }
         else if (_isTextOperation && (k == TEXTNAME || k == TEXTTYPENAME || k == TEXT || k == TEXTLANGCODE) && peek().kind == ASSIGN)
         {
            // In a text operation, these four keywords followed by = fill the single note of this
            // statement. That note is added to the list after the closing brace.
            take();
            take();
            final String v = value();
            expect(SEMICOLON);
            if (k == TEXTNAME)
               text.setTitle(v);
            else if (k == TEXTTYPENAME)
               text.setNoteTypeName(v);
            else if (k == TEXT)
               text.setText(v);
            else
               text.setLanguageCode(v);
         }
         else
            value(item, "", false);
      }
      take();
      if (_isTextOperation)
         _noteInfoVec.addElement(text);
      // The item's source text is null at this point; parseStatement replaces _info with a copy
      // that carries the statement's text.
      _info = new XDImportInfo(_cursor, item, op, null);
   }

   /** The values of a block, up to its closing brace. */
   private void values(final XDImportItem item, final String path, final boolean query, final int end) throws IOException, XDException
   {
      expect(LBRACE);
      while (tok().kind != end)
         value(item, path, query);
      take();
   }

   /**
    * One value of an item: NAME[@UOM] = VALUE; or objectPtr NAME { [class = C;] [objectId = N;]
    * values }, flattened under the path of the pointers around it.
    */
   private void value(final XDImportItem item, final String path, final boolean query) throws IOException, XDException
   {
      // objectPtr or templatePtr followed by = is a plain field named like the keyword; otherwise
      // it opens a pointer block.
      if ((tok().kind == OBJECTPTR || tok().kind == TEMPLATEPTR) && peek().kind != ASSIGN)
      {
         take();
         final String ptr = name();
         expect(LBRACE);
         String cls = null;
         String id = null;
         if (tok().kind == CLASS && peek().kind == ASSIGN)
         {
            take();
            take();
            cls = name();
            expect(SEMICOLON);
         }
         if (tok().kind == OBJECTID && peek().kind == ASSIGN)
         {
            take();
            take();
            id = value();
            expect(SEMICOLON);
         }
         // Inner names get the pointer's prefix. For objectPtr OWNER { class = PERSON; NAME = x;
         // }, the name becomes OWNER, the class separator, PERSON, the pointer separator, then
         // NAME. Nested pointers extend the prefix further.
         final String inner = path + ptr + (cls == null ? "" : item.getClassSeparator() + cls) + item.getPointerSeparator();
         // Tracing the empty case: objectPtr OWNER { objectId = 7; } sets OWNER to 7, and
         // objectPtr OWNER { } sets OWNER to @.
         final boolean empty = tok().kind == RBRACE;
         while (tok().kind != RBRACE)
            value(item, inner, query);
         take();
         // an object id stands for the pointer when no keys are given; no keys at all mean no value
         if (empty)
            set(item, path + ptr, id == null ? "@" : id, null, query);
         return;
      }
      final String name = name();
      String uom = null;
      // The form NAME@m/s = 3; gives the unit m/s. The unit words are joined with "/", and quoted
      // or numeric words are accepted too.
      if (tok().kind == AT)
      {
         take();
         uom = word();
         while (tok().kind == SLASH)
         {
            take();
            uom += "/" + word();
         }
      }
      expect(ASSIGN);
      final String v = value();
      expect(SEMICOLON);
      set(item, path + name, v, uom, query);
   }

   private static void set(final XDImportItem item, final String name, final String value, final String uom, final boolean query)
   {
      if (query)
         item.setQueryStringValue(name, value, uom);
      else
         item.setStringValue(name, value, uom);
   }

   /** The fields of a note: text { S_TXD_... = ...; objectPtr S_TXD_ITY_ID { S_ITY_NAME = ...; } }. */
   private XDNoteInfo note() throws IOException, XDException
   {
      // The note block is parsed as an S_TXD_CLASS item only to collect its fields by name. A
      // field that is absent comes back null.
      final XDImportItem fields = new XDImportItem("S_TXD_CLASS");
      values(fields, "", false, RBRACE);
      final XDNoteInfo note = new XDNoteInfo();
      note.setTitle(field(fields, "S_TXD_NAME"));
      note.setText(field(fields, "S_TXD_TEXT"));
      note.setLanguageCode(field(fields, "S_TXD_LANGUAGE_CODE"));
      note.setPrivate(field(fields, "S_TXD_IS_PRIVATE"));
      note.setUrgent(field(fields, "S_TXD_IS_URGENT_TEXT"));
      note.setNoteTypeName(field(fields, "S_TXD_ITY_ID->S_ITY_NAME"));
      return note;
   }

   /** The fields of an attachment: attachment { [switches { localFileName = ...; status = ...; }] S_GPH_... }. */
   private XDAttachmentInfo attachment() throws IOException, XDException
   {
      final XDAttachmentInfo a = new XDAttachmentInfo();
      expect(LBRACE);
      if (tok().kind == SWITCHES)
      {
         take();
         // switches is parsed into an item with no class, only to read localFileName and status
         // from it.
         final XDImportItem switches = new XDImportItem(null);
         values(switches, "", false, RBRACE);
         a.setLocalFileName(field(switches, "localFileName"));
         a.setCICOStatus(field(switches, "status"));
      }
      final XDImportItem f = new XDImportItem("S_GPH_CLASS");
      while (tok().kind != RBRACE)
         value(f, "", false);
      take();
      a.setTitle(field(f, "S_GPH_TITLE"));
      a.setType(field(f, "S_GPH_TYPE"));
      a.setVersion(field(f, "S_GPH_CHAR_VERSION"));
      a.setSubDir(field(f, "S_GPH_FILE_SUBDIR"));
      a.setFileName(field(f, "S_GPH_FILE_NAME"));
      a.setCommandName(field(f, "S_GPH_CMD_ID->S_CMD_NAME"));
      a.setFileHost(field(f, "S_GPH_FILE_HOST_ALS_PTR->S_ALS_NAME"));
      a.setFileBasePath(field(f, "S_GPH_FILE_BASEPATH_ALS_PTR->S_ALS_NAME"));
      a.setViewCommand(field(f, "S_GPH_UNIX_COM_ALS_PTR->S_ALS_NAME"));
      a.setCDROMBookNumber(field(f, "S_GPH_CDR_PTR->S_CDR_BOOKNO"));
      a.setCDROMStartPage(field(f, "S_GPH_CDR_PTR->S_CDR_SPAGE"));
      a.setCDROMEndPage(field(f, "S_GPH_CDR_PTR->S_CDR_EPAGE"));
      a.setCDROMNumber(field(f, "S_GPH_CDR_PTR->S_CDR_NO"));
      return a;
   }

   /** A field of a block, by name ignoring case and any class given in a pointer path. */
   private static String field(final XDImportItem fields, final String name)
   {
      // The regex removes any class part between @ and ->. S_TXD_ITY_ID@X->S_ITY_NAME therefore
      // matches S_TXD_ITY_ID->S_ITY_NAME. When several names match, the first one enumerated wins.
      for (final java.util.Enumeration e = fields.getPropertyNames(); e.hasMoreElements();)
      {
         final String n = (String) e.nextElement();
         if (n.replaceAll("@[^-]*->", "->").equalsIgnoreCase(name))
            return fields.getStringValue(n);
      }
      return null;
   }

   /** permGrantUsers or permGrantGroups { add = NAME; remove = NAME; }. */
   private void permissions(final boolean users) throws IOException, XDException
   {
      expect(LBRACE);
      while (tok().kind != RBRACE)
      {
         // Entries may be add (GRANT) or remove (REVOKE), in any order and number. Each entry adds
         // one permission to a list that is kept across statements.
         final boolean grant = tok().kind == ADD;
         if (!grant && tok().kind != REMOVE)
            throw syntax("add or remove");
         take();
         expect(ASSIGN);
         final XDPermissionInfo p = new XDPermissionInfo();
         p.setOperation(grant ? "GRANT" : "REVOKE");
         if (users)
            p.setUser(value());
         else
            p.setGroup(value());
         expect(SEMICOLON);
         _permInfoVec.addElement(p);
      }
      take();
   }

   /**
    * Export* CLASS [ { conditions, notes, attachment } ] [;]: a class DB name (a label for the
    * Folder forms, quoted when it has blanks). The conditions are kept with # as the class
    * separator of pointer paths.
    */
   private void exportStatement(final int kind) throws IOException, XDException
   {
      _exportClassName = tok().kind == QUOTED_VALUE ? take().image : name();
      // A new, empty table is made even when no condition block follows, so getExportItem returns
      // non-null after any Export statement.
      _exportItem = new Hashtable();
      if (tok().kind == LBRACE)
      {
         take();
         final XDImportItem conditions = new XDImportItem(_exportClassName);
         while (tok().kind != RBRACE)
         {
            // A bare notes or attachment keyword, not followed by =, switches on that export with
            // an optional ;. The flags accumulate until resetExportStatus.
            if ((tok().kind == NOTES || tok().kind == ATTACHMENT) && peek().kind != ASSIGN)
            {
               _doExportNotes |= take().kind == NOTES;
               _doExportAttachments |= _last.kind == ATTACHMENT;
               if (tok().kind == SEMICOLON)
                  take();
            }
            else
               value(conditions, "", false);
         }
         take();
         for (final java.util.Enumeration e = conditions.getPropertyNames(); e.hasMoreElements();)
         {
            final String n = (String) e.nextElement();
            final String uom = conditions.getUOM(n);
            // Condition keys use # in place of the item's class separator and get @UOM appended
            // when there is a unit. So OWNER with class PERSON and field NAME becomes
            // OWNER#PERSON, the pointer separator, then NAME.
            _exportItem.put(n.replace(conditions.getClassSeparator(), "#") + (uom == null ? "" : "@" + uom), conditions.getStringValue(n));
         }
      }
      if (tok().kind == SEMICOLON)
         take();
      _isExportOperation = true;
      // Exactly one of the six kind flags is true after each Export statement.
      _isExportRandom = kind == EXPORTRANDOM;
      _isExportClassRandom = kind == EXPORTCLASSRANDOM;
      _isExportModelRandom = kind == EXPORTMODELRANDOM;
      _isExportFolderModelRandom = kind == EXPORTFOLDERMODELRANDOM;
      _isExportSysAdminRandom = kind == EXPORTSYSADMINRANDOM;
      _isExportFolderSysAdminRandom = kind == EXPORTFOLDERSYSADMINRANDOM;
   }

   /** A name: an identifier, or a keyword used as one. */
   private String name() throws IOException, XDException
   {
      final int k = tok().kind;
      // Keywords are accepted as names, so fields spelled like keywords still parse. Any kind from
      // INSERTRANDOM to LOCALE counts as a keyword.
      if (k != IDENTIFIER && !(k >= INSERTRANDOM && k <= LOCALE))
         throw syntax("a name");
      return take().image;
   }

   private String word() throws IOException, XDException
   {
      final int k = tok().kind;
      // A word may be quoted, an integer, a unit-like value or a name; anything else fails in
      // name() with a syntax error.
      if (k == QUOTED_VALUE || k == INTEGER || k == UOMVALUE)
         return take().image;
      return name();
   }

   private DBLoadToken valueToken() throws IOException, XDException
   {
      // A lone @ is returned as the AT token with image "@". Otherwise word() consumes the token
      // and _last gives it back with its kind, which is how the options block tells quoted values
      // from bare ones.
      if (tok().kind == AT)
         return take();
      word();
      return _last;
   }

   /** A value: "@" for none; a leading \@ stands for a real "@". */
   private String value() throws IOException, XDException
   {
      final String v = valueToken().image;
      // Only one leading backslash before @ is removed: \@home becomes @home, while \x is left as
      // it is.
      return v.startsWith("\\@") ? v.substring(1) : v;
   }

   // ------------------------------------------------------------------ results

   XDImportInfo getItem()
   {
      return _info;
   }

   XDImportCursor getCursor()
   {
      return _cursor;
   }

   Hashtable getCurrentOption()
   {
      return _currentOption;
   }

   Vector getNotesInfo()
   {
      // A copy is returned, so the caller's list survives when the parser clears its own. An empty
      // list gives null rather than an empty Vector.
      return _noteInfoVec.isEmpty() ? null : new Vector(_noteInfoVec);
   }

   Vector getPermInfo()
   {
      return _permInfoVec.isEmpty() ? null : new Vector(_permInfoVec);
   }

   Vector getAttachInfo()
   {
      return _attachInfoVec.isEmpty() ? null : new Vector(_attachInfoVec);
   }

   String getExportClassName()
   {
      return _exportClassName;
   }

   Hashtable getExportItem()
   {
      return _exportItem;
   }

   /** Clears what one Export statement set, but not that an export took place. */
   void resetExportStatus()
   {
      // The note and attachment lists are cleared here, but the permission list is not, and
      // _isExportOperation stays as it is.
      _isExportRandom = _isExportClassRandom = _isExportModelRandom = _isExportFolderModelRandom = false;
      _isExportSysAdminRandom = _isExportFolderSysAdminRandom = _doExportNotes = _doExportAttachments = false;
      _exportClassName = null;
      _exportItem = null;
      _noteInfoVec.clear();
      _attachInfoVec.clear();
   }

   void closeFileReaderForUPR() throws IOException
   {
      // Closes the Reader that was passed to the constructor.
      _in.close();
   }

   /**
    * Read at the start of each parseStatement call, which throws ImportCancelledException while
    * the flag is true.
    */
   boolean _isCancelled = false;
   boolean _isEndOfFile = false;
   boolean _isParserError = false;
   String _fileLocale = null;
   boolean _isInvalidateCache = false;
   boolean _isExportOperation = false;
   boolean _isOptionsBlock = false;
   /**
    * True from beginTransaction until the next endTransaction, or until the extra item-less
    * statement at end of input.
    */
   boolean _isBlockTransaction = false;
   boolean _isTextOperation = false;
   Vector _noteInfoVec = new Vector();
   Vector _permInfoVec = new Vector();
   Vector _attachInfoVec = new Vector();
   boolean _doExportNotes = false;
   boolean _doExportAttachments = false;
   boolean _isExportRandom = false;
   boolean _isExportClassRandom = false;
   boolean _isExportModelRandom = false;
   boolean _isExportFolderModelRandom = false;
   boolean _isExportSysAdminRandom = false;
   boolean _isExportFolderSysAdminRandom = false;

   private Reader _in;
   private XDImportOptions _options;
   private DBLoadObserver _observer;
   private String _fileName;
   /**
    * A value of -2 means no character is buffered, and -1 means end of input was reached.
    */
   private int _ch = -2;
   private int _line = 1;
   private long _offset = 0;
   /**
    * Raw input from offset _rawStart onward. It is trimmed to the end of each statement once that
    * statement has been parsed.
    */
   private StringBuffer _raw = new StringBuffer();
   private long _rawStart = 0;
   /**
    * Tokens map to {start, end} offsets by identity. The map is cleared after each statement,
    * except for pending lookahead tokens.
    */
   private java.util.IdentityHashMap _starts = new java.util.IdentityHashMap();
   private DBLoadToken _token = null;
   private DBLoadToken _next = null;
   private DBLoadToken _last = null;
   private XDImportCursor _cursor = null;
   private XDImportInfo _info = null;
   private Hashtable _currentOption = null;
   private String _exportClassName = null;
   private Hashtable _exportItem = null;
}
