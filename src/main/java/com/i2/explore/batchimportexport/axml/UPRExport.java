package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.xdapi.XDException;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Writes an AXML document to the supplied writer in pieces; callers must call writeHeader, then
 * writeBody, export and endBody for each item set, then writeFooter, or the elements will not
 * nest.
 */
class UPRExport {

  /**
   * Initializes the export(AXML) engine with supplied Exportoptions.
   * @param pw
   * @param options
   * @throws XDException
   */
  public UPRExport(PrintWriter pw, XDExportOptions options) throws XDException
  {
    //
    // Retrieve configuration properties.
    //
    _props = options.getProperties();

    //
    // Initializes the export(AXMl) engines
    // helper routine for applying
    // properties.
    //
    _pw = pw;
    _options = options;
    // Every element and attribute name is read from the properties here, so a missing key leaves
    // that name null and it is written out as the text "null".
    initialize(_props);

  }

  public void writeHeader() throws XDException
  {
    StringBuffer strBuff = new StringBuffer();

    //
    // Start writing the document, including the
    // prolog, DTD, stylesheet statement and the
    // document element begin tag.
    //
    strBuff.append(startDocument());
    // Order matters: the prolog must come first and the DOCTYPE must precede the stylesheet
    // instruction and the document element.
    strBuff.append(writeDTD());
    strBuff.append(writeXSLStatement());
    // The document element is opened here and stays open until writeFooter closes it.
    strBuff.append(writeAXMLElement());

    //
    // Write out expitemset
    //
    strBuff.append(writeNameElement(_expdataitemset));

    _pw.print(strBuff.toString());

  }

  /**
   * Writes the body.
   */
  public void writeBody(String baseClassDBName) throws XDException
  {
    //
    // Write the beginning itemset tag along with the classid element.
    //
    StringBuffer strBuff = new StringBuffer();
    // Each call opens an item set that endBody must close before writeBody is called again.
    strBuff.append(writeNameElement(_itemset));
    strBuff.append(writeClassIDElement(baseClassDBName));
    _pw.print(strBuff.toString());
  }

  /**
   * Writes the given XML text as is.
   * @param xml
   * @throws XDException
   */
  public void export(String xml) throws XDException
  {
    // Text is printed without escaping, so the caller must pass well-formed XML that fits inside
    // the open item set.
    _pw.print(xml);
  }

  /**
   * Ends the itemset element.
   * @throws XDException
   */
  public void endBody() throws XDException
  {
    StringBuffer strBuff = null;
    strBuff = new StringBuffer();
    //
    //Time to end the item set element
    //
    strBuff.append(endElement(_itemset));
    _pw.print(strBuff.toString());
    strBuff = null;
  }

  /**
   * Writes the closing axml document element.
   * @throws XDException
   */
  public void writeFooter() throws XDException
  {
    String sz = null;
    // Closes in reverse order of opening: the outer item set first, then the document element.
    sz = this.endElement(_expdataitemset);
    sz += this.endElement(_axml);
    _pw.print(sz);
  }

  //----------------------------- BEGIN PRIVATE METHODS -----------------------------
 /**
   * Basic header info including xml version and encoding, e.g.,
   <pre>
   <?xml version="1.0" encoding="UTF-8"?>
   </pre>
   @return a String with the proper prolog in it, ended by a newline char
   @throws XDException
   */
  private String startDocument() throws XDException
  {
    // The encoding declared here comes from the "EncodingFormat" property; if it is absent the
    // prolog reads encoding="null".
    String value = new StringBuffer()
      .append("<?xml version=\"1.0\" encoding=\"")
      .append((String)_props.get("EncodingFormat"))
      .append("\"?>")
      .append(StringUtils.NEWLINE)
      .toString();
    return value;
  }

/**
   * Builds the DOCTYPE statement, either with the DTD text embedded
   * or referring to the DTD file.
   * @return String comprising newline delimited document type statements.
   * @throws XDException
   */
  private String writeDTD() throws XDException
  {
    //
    // Default the DTD text to empty when none is configured.
    String parsedStr = (String)_props.get("DTD");
    if (null == parsedStr) {
      parsedStr = "";
    }
    String dtdFileName = (String)_props.get("DTDFileName");
    if(null == dtdFileName) {
      // Falls back to the document element name as the DTD file name when none is configured.
      dtdFileName = this._axml;
    }
    // Only the exact string "true" embeds the DTD text; any other value, including absent, writes
    // a SYSTEM reference instead.
    if ("true".equals((String)_props.get("GenerateDTDOption"))) {
      // The embedded form names the document element, as the DOCTYPE name must.
      String sz = new StringBuffer()
        .append("<!DOCTYPE ")
        .append(this._axml)
        .append(" [")
        .append(StringUtils.NEWLINE)
        .toString();
      sz = new StringBuffer()
        .append(sz)
        .append(parsedStr)
        .toString();

      sz = new StringBuffer()
        .append(sz)
        .append("]>")
        .append(StringUtils.NEWLINE)
        .toString();
      return sz;
    }
    else {
      // The external form names the document element and points at "file:" plus the DTD file name,
      // e.g. <!DOCTYPE axml SYSTEM "file:x.dtd" >.
      String sz = new StringBuffer()
        .append("<!DOCTYPE ")
        .append(this._axml)
        .toString();
      sz = new StringBuffer()
        .append(sz)
        .append(" ")
        .append("SYSTEM")
        .append(" ")
        .toString();
      sz = new StringBuffer()
        .append(sz)
        .append( "\"")
        .append("file:")
        .append(dtdFileName)
        .append("\" ")
        .toString();
      sz = new StringBuffer()
        .append(sz)
        .append('>')
        .append(StringUtils.NEWLINE)
        .toString();
      return sz;
    }
  }

  private String writeXSLStatement() throws XDException
  {
    String xslFileName = (String)_props.get("XSLFileName");
    // With no "XSLFileName" property no stylesheet instruction is written at all.
    if (null == xslFileName) {
      return "";
    }
    String value = "<?xml-stylesheet type=\"text/xsl\" href=\"";
    value = new StringBuffer().append(value).append(xslFileName).append("\"?>").append(StringUtils.NEWLINE).toString();
    return value;
  }

  private String writeAXMLElement() throws XDException
  {
    StringBuffer strBuff = new StringBuffer();
    // The document element carries three attributes whose names come from configuration: version,
    // author and time stamp.
    strBuff.append(new StringBuffer().append("<").append(this._axml).append(" ").append(this._version).append("=\"").toString());
    strBuff.append(new StringBuffer().append(this._axmlversion).append("\"").toString());
    strBuff.append(new StringBuffer().append(" ").append(this._author).append("=\"").toString());
    strBuff.append(new StringBuffer().append("").append(this._authorname).append("\"").toString());
    strBuff.append(new StringBuffer().append(" ").append(this._timestamp).append("=\"").toString());
    // A null or invalid "timeformat" pattern makes SimpleDateFormat throw here, so the header
    // fails before anything is printed.
    SimpleDateFormat formatter = new SimpleDateFormat(this._timeformat);
    // The time stamp is the local time at the moment the header is built, not the time of the
    // data.
    String value = formatter.format(new Date());
    strBuff.append(new StringBuffer().append(value).append('"').toString());
    strBuff.append(" >");
    strBuff.append(StringUtils.NEWLINE);
    return strBuff.toString();
  }

  private String writeElement(String name, String textval)
  {
    StringBuffer sz = new StringBuffer();
    sz.append("<");
    sz.append(name);
    sz.append(">");
    // Only element text is escaped; element names are inserted as configured.
    sz.append(StringUtils.normalizeToXML(textval));
    // The closing tag follows the text directly on the same line and itself ends with a newline.
    sz.append(endElement(name));
    return sz.toString();
  }

  /**
   * Writes only an opening tag plus newline; the caller owns writing the matching endElement.
   */
  private String writeNameElement(String name)
  {
    StringBuffer sz = new StringBuffer();
    sz.append("<");
    sz.append(name);
    sz.append(">");
    sz.append(StringUtils.NEWLINE);
    return sz.toString();
  }

  private String endElement(String name)
  {
    StringBuffer sz = new StringBuffer();
    sz.append("</");
    sz.append(name);
    sz.append(">");
    sz.append(StringUtils.NEWLINE);
    return sz.toString();
  }


  /**
   * Writes the classid element holding the given class database name.
   */
  private String writeClassIDElement(String baseClassValue) throws XDException
  {
    // Produces the classid element wrapping one element that holds the escaped class database
    // name.
    StringBuffer strBuff = new StringBuffer();
    strBuff.append(writeNameElement(this._classid));
    strBuff.append(writeElement(this._expdbname, baseClassValue));
    strBuff.append(endElement(this._classid));
    return strBuff.toString();
  }

  /**
   * Unlike the DTD, XSL and encoding lookups, none of these reads supplies a default.
   */
  private void initialize(Properties props)
  {
    /*
     * Get the values from the properties
     */
    this._version = (String)props.get("version");
    this._xmlversion = (String)props.get("xmlversion");
    this._axmlversion = (String)props.get("axmlversion");
    this._axml = (String)props.get("axml");
    this._author = (String)props.get("author");
    this._authorname = (String)props.get("authorname");
    this._timestamp = (String)props.get("timestamp");
    this._timeformat = (String)props.get("timeformat");
    this._expdataitemset = (String)props.get("expdataitemset");
    this._itemset = (String)props.get("itemset");
    this._classid = (String)props.get("classid");
    this._label = (String)props.get("label");
    this._value = (String)props.get("value");
    this._expdbname = (String)props.get("expdbname");
    this._expobjid = (String)props.get("expobjid");
    this._iteminsert = (String)props.get("iteminsert");
    this._iteminsertmodify = (String)props.get("iteminsertmodify");
    this._itemmodify = (String)props.get("itemmodify");
    this._itemdelete = (String)props.get("itemdelete");
    this._itemid = (String)props.get("itemid");
    this._itemdetail = (String)props.get("itemdetail");
    this._property = (String)props.get("property");
    this._datatype = (String)props.get("datatype");
    this._uom = (String)props.get("uom");
    this._description = (String)props.get("description");
    this._pointer = (String)props.get("pointer");
    this._error = (String)props.get("error");
    this._name = (String)props.get("name");
    this._uomlabel = (String)props.get("uomlabel");
    this._statusmessage = (String)props.get("statusmessage");
    this._completionmessage = (String)props.get("completionmessage");
    this._permUsers = (String)props.get("permUsers");
    this._permGroups = (String)props.get("permGroups");
    this._permOperation = (String)props.get("permOperation");
    // for Document
    this._document = (String)props.get("document");
    this._documentTitle = (String)props.get("documentTitle");
    this._documentType = (String)props.get("documentType");
    this._documentStatus = (String)props.get("documentStatus");
    this._documentLocalFilePath = (String)props.get("documentLocalFilePath");
    this._documentFileName = (String)props.get("documentFileName");
    this._documentGraphicsCmdName = (String)props.get("documentGraphicsCmdName");
    this._documentSubDirectory = (String)props.get("documentSubDirectory");
    this._documentAttachToClass = (String)props.get("documentAttachToClass");
    this._documentPreferred = (String)props.get("documentPreferred");
    this._documentLevel = (String)props.get("documentLevel");
    this._documentUserGroup = (String)props.get("documentUserGroup");
    // for Note
    this._note = (String)props.get("note");
    this._noteTitle = (String)props.get("noteTitle");
    this._noteType = (String)props.get("noteType");
    this._noteText = (String)props.get("noteText");
  }

  //----------------------------- END PRIVATE METHODS -----------------------------

  /**
  * The version attribute name of the document element, as specified by the
  * configuration.
  */
  private String _version = null;

  /**
  * The XML version, as specified by the configuration.
  */
  private String _xmlversion = null;

  /**
  * The AXML version, as specified by the configuration.
  */
  private String _axmlversion = null;

  /**
  * The AXML document element, as specified by the configuration.
  */
  private String _axml = null;

  /**
  * Keyword, as specified by the configuration.
  */
  private String _author = null;

  /**
  * The author attribute value, as specified by the configuration.
  */
  private String _authorname = null;

  /**
   * The time stamp attribute name of the AXML document element.
   */
  private String _timestamp = null;

  /**
   * Date pattern for the time stamp.
   */
  private String _timeformat  = null;

  /**
  * The "expdataitemset" element, as specified by the configuration.
  */
  private String _expdataitemset = null;

  /** The element name for an array of 0 or more items.
  */
  private String _itemset = null;

  /**
   * The classid element name.
   */
  private String _classid = null;

  private String _label = null;

  private String _value = null;

  /**
   * The element holding the class database name.
   */
  private String _expdbname = null;

  private String _expobjid = null;

  private String _iteminsertmodify = null;

  private String _iteminsert = null;

  private String _itemmodify = null;

  private String _itemdelete = null;

  private String _itemid = null;

  private String _itemdetail = null;

  private String _property = null;

  private String _datatype = null;

  private String _uom = null;

  private String _description = null;

  private String _pointer = null;

  private String _error = null;

  private String  _clslabel = null;

  private String _name = null;

  private String _uomlabel = null;

  private String _statusmessage = null;

  private String _completionmessage = null;

  private String _permUsers = null;

  private String _permGroups = null;

  private String _permOperation = null;
  
  private String _document = null;
  private String _documentTitle = null;
  private String _documentType = null;
  private String _documentStatus = null;
  private String _documentLocalFilePath = null;
  private String _documentFileName = null;
  private String _documentGraphicsCmdName = null;
  private String _documentSubDirectory = null;
  private String _documentAttachToClass = null;
  private String _documentPreferred = null;
  private String _documentLevel = null;
  private String _documentUserGroup = null;
  
  private String _note  = null;
  private String _noteTitle = null;
  private String _noteType = null;
  private String _noteText = null;

  
  private PrintWriter _pw = null;

  private XDExportOptions _options = null;

  private Properties _props = null;

  private boolean _isCancelled = false;
  
}
