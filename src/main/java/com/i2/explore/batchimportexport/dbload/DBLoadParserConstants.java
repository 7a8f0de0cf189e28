package com.i2.explore.batchimportexport.dbload;

/**
 * Contains DBLoad Tokens
 */
interface DBLoadParserConstants {

    /** End of File. */
    int EOF = 0;
     /** RegularExpression Id. */
     int INSERTRANDOM = 1;
     /** RegularExpression Id. */
     int UPDATERANDOM = 2;
     /** RegularExpression Id. */
     int DELETERANDOM = 3;
     /** RegularExpression Id. */
     int INSERTTEXTRANDOM = 4;
     /** RegularExpression Id. */
     int UPDATETEXTRANDOM = 5;
     /** RegularExpression Id. */
     int DELETETEXTRANDOM = 6;
     /** RegularExpression Id. */
     int MOVERANDOM = 7;
     /** RegularExpression Id. */
     int EXPORTRANDOM = 8;
     /** RegularExpression Id. */
     int EXPORTCLASSRANDOM = 9;
     /** RegularExpression Id. */
     int EXPORTMODELRANDOM = 10;
     /** RegularExpression Id. */
     int EXPORTFOLDERMODELRANDOM = 11;
     /** RegularExpression Id. */
     int EXPORTSYSADMINRANDOM = 12;
     /** RegularExpression Id. */
     int EXPORTFOLDERSYSADMINRANDOM = 13;
     /** RegularExpression Id. */
     int OBJECTPTR = 14;
     /** RegularExpression Id. */
     int ATTACHMENT = 15;
     /** RegularExpression Id. */
     int SWITCHES = 16;
     /** RegularExpression Id. */
     int NOTES = 17;
     /** RegularExpression Id. */
     int PERMGRANTGROUPS = 18;
     /** RegularExpression Id. */
     int PERMGRANTUSERS = 19;
     /** RegularExpression Id. */
     int KEY = 20;
     /** RegularExpression Id. */
     int TO = 21;
     /** RegularExpression Id. */
     int OPTIONS = 22;
     /** RegularExpression Id. */
     int BEGINTRANSACTION = 23;
     /** RegularExpression Id. */
     int ENDTRANSACTION = 24;
     /** RegularExpression Id. */
     int CLASS = 25;
     /** RegularExpression Id. */
     int STATUS = 26;
     /** RegularExpression Id. */
     int TEXTNAME = 27;
     /** RegularExpression Id. */
     int TEXTTYPENAME = 28;
     /** RegularExpression Id. */
     int TEXT = 29;
     /** RegularExpression Id. */
     int TEXTLANGCODE = 30;
     /** RegularExpression Id. */
     int OBJECTID = 31;
     /** RegularExpression Id. */
     int ADD = 32;
     /** RegularExpression Id. */
     int REMOVE = 33;
     /** RegularExpression Id. */
     int TEMPLATEPTR = 34;
     /** RegularExpression Id. */
     int TEMPLATEKEY = 35;
     /** RegularExpression Id. */
     int ALL = 36;
     /** RegularExpression Id. */
     int INVALIDATECACHE = 37;
     /** RegularExpression Id. */
     int LOCALE = 38;
     /** RegularExpression Id. */
     int IDENTIFIER = 39;
     /** RegularExpression Id. */
     int LETTER = 40;
     /** RegularExpression Id. */
     int INTEGER = 41;
     /** RegularExpression Id. */
     int DIGIT = 42;
     /** RegularExpression Id. */
     int UOMVALUE = 43;
     /** RegularExpression Id. */
     int SINGLE_LINE_COMMENT = 47;
     /** RegularExpression Id. */
     int FORMAL_COMMENT = 48;
     /** RegularExpression Id. */
     int MULTI_LINE_COMMENT = 49;
     /** RegularExpression Id. */
     int LBRACE = 56;
     /** RegularExpression Id. */
     int RBRACE = 57;
     /** RegularExpression Id. */
     int SEMICOLON = 58;
     /** RegularExpression Id. */
     int ASSIGN = 59;
     /** RegularExpression Id. */
     int QUOTED_VALUE = 60;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 1;
  /** Lexical state. */
  int IN_FORMAL_COMMENT = 2;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"INSERTRANDOM\"",
    "\"UPDATERANDOM\"",
    "\"DELETERANDOM\"",
    "\"INSERTTEXTRANDOM\"",
    "\"UPDATETEXTRANDOM\"",
    "\"DELETETEXTRANDOM\"",
    "\"MOVERANDOM\"",
    "\"EXPORTRANDOM\"",
    "\"EXPORTCLASSRANDOM\"",
    "\"EXPORTMODELRANDOM\"",
    "\"EXPORTFOLDERMODELRANDOM\"",
    "\"EXPORTSYSADMINRANDOM\"",
    "\"EXPORTFOLDERSYSADMINRANDOM\"",
    "\"OBJECTPTR\"",
    "\"ATTACHMENT\"",
    "\"SWITCHES\"",
    "\"NOTES\"",
    "\"PERMGRANTGROUPS\"",
    "\"PERMGRANTUSERS\"",
    "\"KEY\"",
    "\"TO\"",
    "\"OPTIONS\"",
    "\"BEGINTRANSACTION\"",
    "\"ENDTRANSACTION\"",
    "\"CLASS\"",
    "\"STATUS\"",
    "\"TEXTNAME\"",
    "\"TEXTTYPENAME\"",
    "\"TEXT\"",
    "\"TEXTLANGCODE\"",
    "\"OBJECTID\"",
    "\"ADD\"",
    "\"REMOVE\"",
    "\"TEMPLATEPTR\"",
    "\"TEMPLATEKEY\"",
    "\"ALL\"",
    "\"INVALIDATECACHE\"",
    "\"LOCALE\"",
    "<IDENTIFIER>",
    "<LETTER>",
    "<INTEGER>",
    "<DIGIT>",
    "<UOMVALUE>",
    "\"//\"",
    "<token of kind 45>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "<token of kind 50>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"{\"",
    "\"}\"",
    "\";\"",
    "\"=\"",
    "<QUOTED_VALUE>",
    "\"@\"",
    "\"/\"",
  };

}
