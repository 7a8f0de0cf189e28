/*
 * Reads a batch-import XML document with a validating SAX parser and turns each item element into
 * an import record that is sent to the framework service in batches. The parser calls
 * startElement, characters and endElement in document order. These track a small numeric state for
 * the class header of each item set and build a throwaway DOM tree for each item element. At each
 * item end tag, createItem serializes the tree and fills an XDImportInfo through XMLHelper.
 * processItemUsingFramework runs a full batch or the rest of an item set through the service,
 * applying default permissions, manual-commit bookkeeping and cache invalidation. The cancel and
 * locale flags are checked at every callback and stop the parse.
 */
package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDCacheENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XMLDTDTags;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX content handler and error handler, so all parse state lives in the fields at
 * the end of the class and one instance must not parse two inputs at once.
 */
class XMLImportParser extends DefaultHandler {

    /**
     * Keeps the service used for every import, commit, rollback and cache call; when config is
     * null the worker size stays at its default of 1.
     */
    public XMLImportParser(XDFrameworkService svc, XDConfigurator config) throws XDException {

        _svc = svc;
        if(config != null) {
            _workerSize = config.getWorkerSize();
        }
    }

    /**
     * The observer is optional; every use below checks it for null, so results, errors and
     * unprocessed items are simply not reported without one.
     */
    public void setObserver(XMLObserver observer) {
        _observer = observer;
    }

    /**
     * Each of the four option strings is turned into a Vector of names; doImport adds these names
     * to every item only when the current user is a super user.
     */
    void setDefaultPermission(XMLOptionMap map) {
        _grantUserNamesForAll = StringUtils.parseStringToElement(map.getGrantUserNames());
        _grantUserGroupNamesForAll  = StringUtils.parseStringToElement(map.getGrantUserGroupNames());
        _revokeUserNamesForAll = StringUtils.parseStringToElement(map.getRevokeUserNames());
        _revokeUserGroupNamesForAll = StringUtils.parseStringToElement(map.getRevokeUserGroupNames());
    }

    /**
     * Parses an AXML file from a path, the other two overloads doing the same for a stream and a
     * reader; only this overload records the file name used in error messages.
     */
    public void startProcessing(String importFile,XDImportOptions importOp) throws XDException  {

        SAXParser saxParser = null;
        try {
            // A batch size of zero or less would make every item start a flush in createItem, so
            // the import returns at once without parsing anything.
            if(importOp.getBatchSize() <= 0) {
                return;
            }
            _fileName = importFile;
            // A new list of pending items for this run; items collect here until createItem or the
            // item-set end tag passes them to processItemUsingFramework.
            _importItems = new Vector();
            _options = importOp;
            initialize();
            _helper = new XMLHelper(_options);

            SAXParserFactory  factory = SAXParserFactory.newInstance();
            // DTD validation is on, so structural errors arrive at error() below, which rethrows
            // them and ends the parse.
            factory.setValidating(true);
            // External general and parameter entities are switched off, so entity references in
            // the input are not fetched from outside sources.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = factory.newSAXParser();

            XMLReader reader = saxParser.getXMLReader();

            // The same object gets both roles, so parse errors and content events reach the one
            // set of fields.
            reader.setErrorHandler(this);
            reader.setContentHandler(this);

            // InputSource is given a system identifier here, so the path becomes a file URI; that
            // also gives relative references inside the document a base location.
            String fileURL = new File(importFile).toURI().toString();

            InputSource inputSource = new InputSource(fileURL);
            // _isCancelled is not cleared by initialize, so a cancel made before this call stops
            // the run before any parsing starts.
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }
            // Every item is handled inside this call through the callbacks; an XDException raised
            // in a callback comes back here as a SAXException.
            reader.parse(inputSource);

       } catch (SAXException sxe) {
            // Only the exception text is kept, so a cancel or locale error raised during parsing
            // reaches the caller as a plain XDException whose message holds the original
            // exception's text.
            throw new XDException(sxe.toString());
        } catch (ParserConfigurationException e) {
            throw new XDException(e.toString());
        } catch (IOException ioe) {
            throw new XDException(ioe.toString());
        }
        finally {
            // The helper is built for each run from the current options and dropped on every exit,
            // including failures.
            _helper = null;
        }
    }

    /**
     * Same steps as the file overload, but _fileName is left as it is, so error() and fatalError()
     * report to the observer only if an earlier file run left a name set.
     */
    public void startProcessing(InputStream inputStream,XDImportOptions importOp) throws XDException {

        SAXParser saxParser = null;
        try {
            if(importOp.getBatchSize() <= 0) {
                return;
            }
            _importItems = new Vector();
            _options = importOp;

            initialize();
            _helper = new XMLHelper(_options);

            SAXParserFactory  factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = factory.newSAXParser();

            XMLReader reader= saxParser.getXMLReader();

            reader.setErrorHandler(this);
            reader.setContentHandler(this);

            // The stream is wrapped without a system identifier, so no base location exists for
            // relative references in the document.
            InputSource inputSource = new InputSource(inputStream);
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }
            reader.parse(inputSource);

       } catch (SAXException sxe) {
            throw new XDException(sxe.toString());
        } catch (ParserConfigurationException e) {
            throw new XDException(e.toString());
        } catch (IOException ioe) {
            throw new XDException(ioe.toString());
        }
        finally {
            _helper = null;
        }
    }

    /**
     * Same steps as the stream overload, reading characters from a Reader; here xmlReader is the
     * SAX reader and reader is the caller's input.
     */
    public void startProcessing(Reader reader,XDImportOptions importOp) throws XDException {

        SAXParser saxParser = null;
        try {
            if(importOp.getBatchSize() <= 0) {
                return;
            }
            _importItems = new Vector();
            _options = importOp;
            initialize();
            _helper = new XMLHelper(_options);

            SAXParserFactory  factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = factory.newSAXParser();

            XMLReader xmlReader = saxParser.getXMLReader();

            xmlReader.setErrorHandler(this);
            xmlReader.setContentHandler(this);

            // The character source is wrapped directly, so the parser does no byte decoding for
            // this input.
            InputSource inputSource= new InputSource(reader);
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }
            xmlReader.parse(inputSource);

       } catch (SAXException sxe) {
            throw new XDException(sxe.toString());
        } catch (ParserConfigurationException e) {
            throw new XDException(e.toString());
        } catch (IOException ioe) {
            throw new XDException(ioe.toString());
        } finally {
            _helper = null;
        }
    }

    /**
     * Only sets the flag; the parse stops at the next element start or end, batch flush or
     * permission build that checks it, so an item already being handled can still finish.
     */
    public void cancel() throws XDException {
        _isCancelled = true;
    }

    /**
     * Clears the per-document parse state before each run; pending rollback lists, counters and
     * the cancel flag are kept, and only resetVariables clears those.
     */
    private void initialize() throws IOException {
        _currentElementStatus = -1;
        _document = null;
        _rootElement = null;
        _currentElement = null;
        _currentText = "";
        _classLabel = "";
        _isLocaleMatched = true;
    }

//----------------------------------< from org.xml.sax.ContentHandler >-----------------------------------

    public void startDocument() {
        // Marks that the next startElement sees the document's root element, so the root check
        // there runs exactly once.
        _currentElementStatus = IS_DOC_BEGIN;
    }

    /**
     * Drops back to the neutral state -1 so no state remains after the document ends.
     */
    public void endDocument() {
        _currentElementStatus = -1;
    }

    /**
     * Builds the per-item DOM as elements open: an item tag starts a new document, and any element
     * inside an open item becomes a child of the current element.
     */
    public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException  {

        try {
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }

            // First element of the document: the state is cleared before checking, so the root
            // test cannot repeat.
            if(_currentElementStatus == IS_DOC_BEGIN) {

                _currentElementStatus = -1;

                // The root must be the AXML tag, compared without regard to case; any other root
                // aborts the parse through the SAXException below.
                if(!name.equalsIgnoreCase(XMLDTDTags.AXML)) {
                    throw new XDImportException.InvalidAXMLFormatException();
                }
                // An optional locale attribute on the root is copied into the options, except in
                // syntax-check mode, where nothing is imported.
                String locale = atts.getValue("locale");
                if(locale != null && !_options.getSyntaxCheckForFileMode()) {
                    _options.setFileLocale(locale);
                }
            }
            // With leaf class ids in use, the item-id state lasts only until the next element
            // starts.
            if(_useLeafClassID && _currentElementStatus == IS_ITEMID_BEGIN) {
                _currentElementStatus = -1;
            }

            // check for the start of the ITEMSET
            if(name.equalsIgnoreCase(XMLDTDTags.ITEMSET)) {
                // Marks that the next batch processed is the first of this item set, so
                // processItemUsingFramework can check it for server-cache invalidation.
                _isStartItemSet = true;
            }

            // The state machine is advanced before the DOM is touched, so characters() knows
            // whether the text that follows belongs to the class label.
            setCurrentElementStatus(name);

            // The four item tags each start a fresh DOM document whose root is that tag; the case
            // of the tag in the file does not matter.
            if( name.equalsIgnoreCase(XMLDTDTags.ITEMINSERT) ||
                name.equalsIgnoreCase(XMLDTDTags.ITEMMODIFY) ||
                name.equalsIgnoreCase(XMLDTDTags.ITEMDELETE) ||
                name.equalsIgnoreCase(XMLDTDTags.ITEMINSERTMODIFY))
            {
                createDocumentAndRootElements(name);
            } else if(_document != null) {
                createCurrentElement(name,atts);
            }
        } catch (ParserConfigurationException e) {
            // Checked exceptions are wrapped, because the SAX callback may only throw
            // SAXException.
            throw new SAXException(e.toString());
        } catch (XDException e) {
            throw new SAXException(e.toString());
        }
    }

    /**
     * SAX may deliver one text node in several chunks, so text is appended here rather than
     * assigned; for example, "Pa" and "rt" give the label "Part".
     */
    public void characters(char[] value,int start,int length) {

        String textVal = new String(value,start,length);

        // Which state pair collects the class text depends on _usePermNameForLabel: the name
        // states with it on, the label states with it off.
        if(_usePermNameForLabel == true ) {
            if(_currentElementStatus == IS_CLASSNAME_BEGIN ||
               _currentElementStatus == IS_LEAFCLASSNAME_BEGIN )
            {
                _classLabel = _classLabel + textVal;
            }
        } else {
            if(_currentElementStatus == IS_CLASSLABEL_BEGIN ||
               _currentElementStatus == IS_LEAFCLASSLABEL_BEGIN)
            {
                _classLabel = _classLabel + textVal;
            }
        }
        // Text is kept only while an item DOM is open; endElement attaches it to the element that
        // closes next and then clears it.
        if(_document != null) {
            _currentText = _currentText + textVal;
        }
    }

    /**
     * Closes the current structure: the item-set end tag flushes the pending items, the class
     * header end tags check that a class text was found, and item end tags turn the finished DOM
     * into an import record.
     */
    public void endElement(String namespaceURI, String localName ,String name) throws SAXException {

        try
        {
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }

            // Item-set end: the remaining items are processed with _isEndItemSet set, so the cache
            // invalidation for the set's class runs once, after its last batch.
            if(name.equalsIgnoreCase(XMLDTDTags.ITEMSET)) {

            	_isEndItemSet = true;
                if(_importItems != null) {
                    // This call also clears the list, so the next item set starts with no pending
                    // items.
                    processItemUsingFramework(_importItems);   // rest of the handing is done in this function
                }
                if(_observer != null) {
                	_observer.reset();
                }
                // All per-set parse state is cleared so nothing carries over into the next item
                // set; _classLabel goes back to empty for the next set's class text.
                _currentElementStatus = -1;
                _document = null;
                _rootElement = null;
                _currentElement = null;
                _currentText = "";
                _classLabel = "";
                _isEndItemSet = false;
            } else if(_currentElementStatus == IS_CLASSLABEL_BEGIN &&
                      name.equalsIgnoreCase(XMLDTDTags.LABEL) )
            {

                // An empty label closing the class header aborts the parse; the state then goes
                // back to -1 so later text is not added to the label.
                if(_classLabel == null || _classLabel.equalsIgnoreCase("")) {
                        throw new  XDImportException.ClassLabelNotSpecifiedException();
                }
                _currentElementStatus = -1;
            } else if(_currentElementStatus == IS_CLASSNAME_BEGIN &&
                      name.equalsIgnoreCase(XMLDTDTags.EXPDBNAME) )
            {

                if(_classLabel == null || _classLabel.equalsIgnoreCase("")) {
                        throw new  XDImportException.ClassNameNotSpecifiedException();
                }
                _currentElementStatus = -1;
            } else if (_currentElementStatus == IS_LEAFCLASSLABEL_BEGIN  &&
                       name.equalsIgnoreCase(XMLDTDTags.LABEL)) {

                if(_classLabel == null || _classLabel.equalsIgnoreCase("")) {
                        throw new  XDImportException.ClassLabelNotSpecifiedException();
                }
                    _currentElementStatus = -1;
                    // With the leaf label closed, the collected text is cleared so it does not end
                    // up inside the item DOM.
                    _currentText = "";
            } else if (_currentElementStatus == IS_LEAFCLASSNAME_BEGIN  &&
                       name.equalsIgnoreCase(XMLDTDTags.EXPDBNAME)) {

                if((_classLabel == null) || _classLabel.equalsIgnoreCase(""))
                {
                    throw new  XDImportException.ClassLabelNotSpecifiedException();
                }
                _currentElementStatus = -1;
                _currentText = "";
            }

            // From here on, only tags inside an open item DOM are handled.
            if(_document != null) {

                // The item's own closing tag: the whole tree built since its start tag becomes one
                // import record.
                if(name.equalsIgnoreCase(XMLDTDTags.ITEMINSERT) ||
                   name.equalsIgnoreCase(XMLDTDTags.ITEMMODIFY) ||
                   name.equalsIgnoreCase(XMLDTDTags.ITEMDELETE) ||
                   name.equalsIgnoreCase(XMLDTDTags.ITEMINSERTMODIFY))
                {
                    // createItem may first flush a full batch and then adds this item, so the DOM
                    // references are dropped only afterwards.
                    createItem(name);

                    _document = null;
                    _rootElement = null;
                    _currentElement = null;
                } else if(_currentElement != null) {

                    // Non-empty collected text is attached to the element being closed, then the
                    // cursor moves to its parent; for a value element holding "10", a text node
                    // "10" becomes its child.
                    if(!_currentText.equalsIgnoreCase("")) {
                        _currentElement.appendChild(_document.createTextNode(_currentText));
                    }
                    // Walking back up by parent keeps _currentElement matched to the open-tag
                    // nesting, so the next child attaches to the right parent.
                    _currentElement = (Element) _currentElement.getParentNode();
                    _currentText = "";
                }
            }
        } catch(XDException xde) {

            // A locale mismatch is made sticky, so every later callback fails at once as well.
            if(xde instanceof XDImportException.LocaleMismatchException) {
                _isLocaleMatched = false;
            }
            throw new SAXException(xde.toString());
        }
    }

//------------------------------< from org.xml.sax.ErrorHandler >----------------------------------------

    public void error(SAXParseException e) throws SAXParseException {

        // Errors are rethrown below and end the parse; the observer hears of them only when a file
        // name is known, in the form text#file@line, for example text#items.xml@42.
        if((_observer != null) && (_fileName != null))
             _observer.handleError(new XDException(e.toString()+"#"+_fileName+"@"+e.getLineNumber()));

        // Rethrowing makes each validation error stop the parse, and startProcessing turns it into
        // an XDException.
        throw e;
    }

    public void warning(SAXParseException err) throws SAXParseException {

        // Builds a line such as "** Warning, file=items.xml, line=12, uri=..." and does not stop
        // the parse.
        String warning = "** Warning";

        if(_fileName != null)
            warning+= ", file=" + _fileName;
        warning+= ", line=" + err.getLineNumber();
        warning+= ", uri=" + err.getSystemId();

        // Goes to standard output and also, when present, to the observer as an error entry.
        System.out.println(warning);

        if(_observer != null)
            _observer.handleError(new XDException(warning));
    }

    public void fatalError(SAXParseException e) {

        // Reports like error() but does not rethrow, leaving what happens next to the parser.
        if((_observer != null) && (_fileName != null))
            _observer.handleError(new XDException(e.toString()+"#"+_fileName+"@"+e.getLineNumber()));
    }

//----------------------------< private functions..  >--------------------------------------------------

    private void processItemUsingFramework(Vector items) throws XDException {

        // Sends one batch of pending items through the service, or only counts them in
        // syntax-check mode, and always leaves the list empty on a normal return.
        XDImportInfo info;
        String message = "";

        if(_isCancelled) {
            throw new XDImportException.ImportCancelledException();
        } else if(!_isLocaleMatched) {
            throw new XDImportException.LocaleMismatchException();
        }

        // Syntax-check mode counts and reports each parsed item and imports nothing; the counter
        // keeps running across batches, so with two batches of 3, messages go from "Parsing item :
        // 1" to "Parsing item : 6".
        if(_options.getSyntaxCheckForFileMode()) {

            for(int i=0;i<items.size();i++) {

                info = (XDImportInfo)items.elementAt(i);
                message = "Parsing item : " + ++_parsedItemCount;

                if(_observer != null)
                    _observer.handleSuccess(message);

                System.out.println(message);
            }
            // Empties the list so the next batch starts from zero, as the flush test in createItem
            // needs.
            items.removeAllElements();
            _document = null;
            _rootElement = null;
            _currentElement = null;
            return;
        }

        // An empty batch returns here, which also makes the later reads of element 0 safe.
        if(items.size() == 0) // no items to import; just return.
            return;

        XDImportItem item;
        boolean isCascade = false;
        // If any item in the batch has pointer values, the block option is turned on for the whole
        // batch; the first such item ends the search.
        for(int i=0;i<items.size();i++) {

            info = (XDImportInfo)items.elementAt(i);
            item = info.getEditItem();
            boolean hasMore = item.getPointerNames().hasMoreElements();
            if(hasMore == true) {
                isCascade = true;
                break;
            }
        }

        if(isCascade == true)
            _options.setBlockOption(true);
        else
            _options.setBlockOption(false);

        // In ABORT mode, once the observer holds any failed item, the whole batch is reported as
        // unprocessed and dropped without import.
        if(_options.getEditFailureMode() == XDEditFailureModeENC.ABORT && _observer != null) {
             if(_observer.getFailedItems().length > 0) {
                handleUnProcessedItems(items);
                items.removeAllElements();
                return;
            }
        }

        // Only the first batch of an item set is checked, and only its first item's class decides
        // whether the server cache is invalidated.
        if(_isStartItemSet == true) {

            info = (XDImportInfo)items.elementAt(0);
            if((_isCacheAlreadyInvalidated == false &&
                info.getEditItem().getClassDBName().equalsIgnoreCase("S_EVV_TABLE")) ||
                info.getEditItem().getClassDBName().equalsIgnoreCase("S_CPV_TABLE"))
            {
                _svc.invalidateCache(XDCacheENC.SERVER);
                _isCacheAlreadyInvalidated = true;
            }
            _isStartItemSet = false;
        }

        // Adds the default permissions when allowed and hands the batch to the service, which
        // records an edit status on each item.
        doImport(items,_options);

        // Items the service left without a status, or with UNSET or NOEDIT, go to the observer as
        // unprocessed.
        handleUnProcessedItems(items);

        // The block option applies to one batch only and is switched off before the next.
        _options.setBlockOption(false);

        // manual commit
        if(items.size() > 0 && _options.getCommitMode() == XDCommitModeENC.MANUAL) {

            // In manual commit mode, each inserted item of the three listed classes is committed
            // at once, and a delete record is kept so doRollbackForManual can undo that insert
            // later.
            for(int i=0;i<items.size();i++) {

                info = (XDImportInfo)items.elementAt(i);
                if(info.getEditStatus() == XDEditStatusENC.INSERTED) {
                    XDImportItem itm = info.getEditItem();
                    if(itm.getClassDBName().equalsIgnoreCase("S_CLL_TABLE") ||
                       itm.getClassDBName().equalsIgnoreCase("S_CLS_TABLE") ||
                       itm.getClassDBName().equalsIgnoreCase("S_PVC_TABLE"))
                    {
                        // This commits everything the service holds at this point, and the delete
                        // copies below are what allow these inserts to be removed later.
                        _svc.commit();

                        if(itm.getClassDBName().equalsIgnoreCase("S_PVC_TABLE")) {
                            // Each class has its own list so the rollback can delete them class by
                            // class in a fixed order.
                            XDImportInfo newInfo = createItemForDelete(info);
                            _rollbackPvcItems.addElement(newInfo);
                        }
                        if(itm.getClassDBName().equalsIgnoreCase("S_CLL_TABLE")) {
                            XDImportInfo newInfo = createItemForDelete(info);
                            _rollbackCllItems.addElement(newInfo);
                        }
                        if(itm.getClassDBName().equalsIgnoreCase("S_CLS_TABLE")) {
                            XDImportInfo newInfo = createItemForDelete(info);
                            _rollbackClsItems.addElement(newInfo);
                        }

                    }
                }
            }
        }

        // invalidate the cache if item set is coming to an end

        if(_isEndItemSet == true) {

            // The batch's first item stands for the whole set when picking which cache group to
            // invalidate; the return at the empty check above guarantees it exists.
            info = (XDImportInfo)items.elementAt(0);

            // This class check is separate from the chain below, so one item can invalidate both
            // the class cache and another group.
            if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_CLS_TABLE") ||
               info.getEditItem().getClassDBName().equalsIgnoreCase("S_CLL_TABLE")) {
                _svc.invalidateCache(XDCacheENC.CLASS);
            }
            if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_UOM_TABLE") ||
               info.getEditItem().getClassDBName().equalsIgnoreCase("S_FML_TABLE") ||
               info.getEditItem().getClassDBName().equalsIgnoreCase("S_UCF_TABLE"))
            {
                    _svc.invalidateCache(XDCacheENC.UOM);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_EDT_CLASS")) {
                _svc.invalidateCache(XDCacheENC.CUSTOM_FUNCTION);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_UCP_CLASS") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_GCP_CLASS") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_UPO_CLASS") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_GPO_CLASS"))
            {
                _svc.invalidateCache(XDCacheENC.PERMISSION);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_ORG_CLASS")) {
                _svc.invalidateCache(XDCacheENC.ORGANIZER);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_CNF_TABLE") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_CIC_TABLE") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_CNR_TABLE") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_SCH_TABLE") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_RPF_TABLE") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_EFF_TABLE"))
            {
                _svc.invalidateCache(XDCacheENC.FORM);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("S_LOC_CLASS") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_LGR_CLASS") ||
                      info.getEditItem().getClassDBName().equalsIgnoreCase("S_USR_CLASS"))
            {
                _svc.invalidateCache(XDCacheENC.LOCALE);
            } else if(info.getEditItem().getClassDBName().equalsIgnoreCase("EXP_EXPRESSION")) {
                _svc.invalidateCache(XDCacheENC.EXPRESSION);
            }
            _isEndItemSet = false;
        }

        // The list is emptied in place; since it is the same Vector as _importItems, createItem
        // starts the next batch from size 0.
        items.removeAllElements();
        if(_observer != null) {
            // Observer output is flushed once per batch, after all results of that batch are
            // reported.
            _observer.flushStreams();
        }
        _document = null;
        _rootElement = null;
        _currentElement = null;
    }

    /**
     * Adds the default grant and revoke entries to each item's permission list, but only for a
     * super user, then passes the whole list to the service in one call.
     */
    private void doImport(Vector vctImportItems,XDImportOptions options) throws XDException {

        String oper;
        Vector vec;
        XDImportInfo  info;
        boolean isSuperUser;

        // Asked once per batch, not once per item.
        isSuperUser = _svc.isSuperUser();

    for(int i=0;i<vctImportItems.size();i++)
     {
        info = (XDImportInfo)vctImportItems.elementAt(i);
        // Each non-empty default list adds its entries in this order: user grants, group grants,
        // user revokes, group revokes; two grant user names add two GRANT entries to every item.
        if(isSuperUser == true) {

            if(_grantUserNamesForAll != null && !_grantUserNamesForAll.isEmpty()) {

                 oper = "GRANT";
                 vec = getPermissionInfos(info,oper,null,_grantUserNamesForAll);
                 info.getXDPermissionInfos().addAll(vec);
            }
            if(_grantUserGroupNamesForAll != null && !_grantUserGroupNamesForAll.isEmpty() ) {

                 oper = "GRANT";
                 vec = getPermissionInfos(info,oper,_grantUserGroupNamesForAll,null);
                 info.getXDPermissionInfos().addAll(vec);
            }
            if(_revokeUserNamesForAll != null && !_revokeUserNamesForAll.isEmpty()) {

                 oper = "REVOKE";
                 vec = getPermissionInfos(info,oper,null,_revokeUserNamesForAll);
                 info.getXDPermissionInfos().addAll(vec);
            }
            if( _revokeUserGroupNamesForAll != null && !_revokeUserGroupNamesForAll.isEmpty()) {

                oper = "REVOKE";
                vec = getPermissionInfos(info,oper,_revokeUserGroupNamesForAll,null);
                info.getXDPermissionInfos().addAll(vec);
            }
        }
    }

     // Runs for every batch, whether or not default permissions were added.
     _svc.doImport(vctImportItems,options);
    }

    /**
     * Full reset between runs: besides the parse state it empties the rollback lists, the
     * parsed-item counter, the file name and the cancel flag, and restores the default operation
     * and label flags.
     */
    void resetVariables() {

        _currentElementStatus = -1;
        _document = null;
        _rootElement = null;
        _currentElement = null;
        _currentText = "";
        // Here the label becomes null, while initialize uses an empty string; endElement's label
        // checks treat both as missing.
        _classLabel = null;
        _useLeafClassID = false;
        _usePermNameForLabel = true;
        _operation = XDOperationENC.INSERTORMODIFY;
        _importItems = null;
        // New lists mean rows committed in an earlier run can no longer be undone through
        // doRollbackForManual.
        _rollbackPvcItems = new Vector();
        _rollbackCllItems = new Vector();
        _rollbackClsItems = new Vector();
        _isStartItemSet = false;
        _isEndItemSet = false;
        _parsedItemCount = 0;
        _fileName = null;
        _helper = null;
        _isCancelled = false;
    }

    /**
     * Builds a DELETE record that matches a committed insert, with the same class, properties and
     * pointers but without the OBJ_ID and CLASS_ID properties.
     */
    private XDImportInfo createItemForDelete(XDImportInfo info) {

        XDImportItem item = info.getEditItem();
        XDImportItem itm = new XDImportItem(item.getClassDBName());

        Enumeration propertyNames = item.getPropertyNames();

        while( propertyNames.hasMoreElements()) {

            String propName = (String)propertyNames.nextElement();

            // Property names are compared without regard to case, so obj_id is skipped as well.
            if(!propName.equalsIgnoreCase("OBJ_ID") && !propName.equalsIgnoreCase("CLASS_ID"))
                 itm.setStringValue(propName,item.getStringValue(propName),null);
        }

        // Pointer values are copied as they are, so the delete record points to the same related
        // items.
        Enumeration pointerNames = item.getPointerNames();

        while(pointerNames.hasMoreElements()) {

            String ptrName = (String)pointerNames.nextElement();
            itm.setPointerValue(ptrName,item.getPointerValue(ptrName));
        }
      // The cursor is kept from the source record, and the item text passed is null.
      return new XDImportInfo(info.getCursor(),itm,XDOperationENC.DELETE,null);
    }

    /**
     * Undoes a manual-commit run: rolls back the open transaction, then deletes the rows that were
     * committed early, and commits those deletes.
     */
    void doRollbackForManual() throws XDException {

        // The rollback runs before the cancel and locale checks, so the open transaction is always
        // rolled back even if the deletes below are skipped.
        _svc.rollback();

        if(_isCancelled) {
            throw new XDImportException.ImportCancelledException();
        } else if(!_isLocaleMatched) {
            throw new XDImportException.LocaleMismatchException();
        }
        // Deletes go in a fixed order (PVC, then CLL, then CLS records), each list emptied after
        // its import.
        if(_rollbackPvcItems != null) {
            _svc.doImport(_rollbackPvcItems,_options);
            _rollbackPvcItems.removeAllElements();
        }
        if(_rollbackCllItems != null) {
            _svc.doImport(_rollbackCllItems,_options);
            _rollbackCllItems.removeAllElements();
        }
        if(_rollbackClsItems != null) {
            _svc.doImport(_rollbackClsItems,_options);
            _rollbackClsItems.removeAllElements();
        }
        // The delete records only take effect with this commit.
        _svc.commit();
        // The server cache is invalidated here unless processItemUsingFramework has already done
        // so for this instance.
        if(_isCacheAlreadyInvalidated == false)
            _svc.invalidateCache(XDCacheENC.SERVER);
    }

    /**
     * Orders records for deletion by their S_CLS_TYPE value: O and M first, then F; for types [F,
     * O, X] the result is [O, F].
     */
    private Vector orderItemsForDelete(Vector items) {

        Vector vec = new Vector();
        XDImportInfo info;

        XDImportItem item;

        // Records whose type is not O, M or F are not carried into the result.
        for(int i=0;i<items.size();i++) {

            info = (XDImportInfo)items.elementAt(i);
            item = info.getEditItem();
            if(item.getStringValue("S_CLS_TYPE") != null &&
               (item.getStringValue("S_CLS_TYPE").equalsIgnoreCase("O") || item.getStringValue("S_CLS_TYPE").equalsIgnoreCase("M")))
               vec.addElement(info);
        }

        // A second pass keeps F records after every O and M record.
        for(int i=0;i<items.size();i++) {

            info = (XDImportInfo)items.elementAt(i);
            item = info.getEditItem();
            if(item.getStringValue("S_CLS_TYPE") != null &&
               item.getStringValue("S_CLS_TYPE").equalsIgnoreCase("F"))
               vec.addElement(info);
        }

        // If no record matched, the input list is returned as it is, not an empty one.
        if(vec.size() == 0)
            return items;
        else
            return vec;
    }

    /**
     * Reports a record as unprocessed when the import left it without a status, or with UNSET or
     * NOEDIT.
     */
    private void handleUnProcessedItems(Vector items) {

        XDImportInfo info;
        XDEditStatusENC  status;

        for(int i=0;i<items.size();i++) {

            info = (XDImportInfo)items.elementAt(i);
            status = info.getEditStatus();
            // A null status counts as unprocessed as well.
            if(status == null || status == XDEditStatusENC.UNSET || status == XDEditStatusENC.NOEDIT)
                if(_observer != null)
                    _observer.handleUnProcessedItem(info);
        }
    }

    /**
     * Builds one permission record per name, all with the same operation; group records come
     * before user records, and a null list adds nothing.
     */
    private Vector getPermissionInfos(XDImportInfo info,String oper, Vector groupNamesVec,Vector userNamesVec) throws XDException  {

        // Checked here so a cancel also stops the permission building inside doImport.
        if(_isCancelled) {
            throw new XDImportException.ImportCancelledException();
        }

        String groupName;
        String userName;
        Vector permissionInfos;
        XDPermissionInfo pInfo;

        permissionInfos = new Vector();

        // A list of three group names gives three records, each with the operation and one group
        // set.
        if(groupNamesVec != null) {

            for(int k=0; k < groupNamesVec.size(); k++) {
                    groupName = (String)groupNamesVec.elementAt(k);
                    pInfo = new XDPermissionInfo();
                    pInfo.setOperation(oper);
                    pInfo.setGroup(groupName);
                    permissionInfos.addElement(pInfo);
            }
        }
        if(userNamesVec != null) {

            for(int k=0; k < userNamesVec.size(); k++) {
                    userName = (String)userNamesVec.elementAt(k);
                    pInfo = new XDPermissionInfo();
                    pInfo.setOperation(oper);
                    pInfo.setUser(userName);
                    permissionInfos.addElement(pInfo);
            }
        }
        return permissionInfos;
    }

    /**
     * Advances the class-header state machine: ITEMSET, then CLASSID, then the name or label
     * element, with a separate path for leaf class ids.
     */
    private void setCurrentElementStatus(String name) throws SAXException {

        try
        {
            if(_isCancelled) {
                throw new XDImportException.ImportCancelledException();
            } else if(!_isLocaleMatched) {
                throw new XDImportException.LocaleMismatchException();
            }

            // A null tag leaves the state as it is.
            if(name == null)
                        return;

            // The item-id state is entered only directly after an item start tag.
            if(name.equalsIgnoreCase(XMLDTDTags.ITEMID) &&
               _currentElementStatus == IS_ITEMINSERT_BEGIN)
            {
                    _currentElementStatus = IS_ITEMID_BEGIN;
            } else if( name.equalsIgnoreCase(XMLDTDTags.ITEMSET)) {

                    _currentElementStatus = IS_ITEMSET_BEGIN;
            } else if (name.equalsIgnoreCase(XMLDTDTags.CLASSID) &&
                       _currentElementStatus == IS_ITEMSET_BEGIN)
            {
                    _currentElementStatus = IS_CLASSID_BEGIN;
            } else if(_currentElementStatus == IS_CLASSID_BEGIN) {

                    // Right after CLASSID, the next element picks the name state or the label
                    // state, depending on _usePermNameForLabel; any other element keeps the
                    // CLASSID state.
                    if(_usePermNameForLabel == true) {
                        if(name.equalsIgnoreCase(XMLDTDTags.EXPDBNAME))
                                _currentElementStatus = IS_CLASSNAME_BEGIN;
                    } else  {
                        if(name.equalsIgnoreCase(XMLDTDTags.LABEL))
                                _currentElementStatus = IS_CLASSLABEL_BEGIN;
                    }
            } else if(name.equalsIgnoreCase(XMLDTDTags.LEAFCLASSID) &&
                      _useLeafClassID == true)
            {
                    // Leaf class ids are tracked only when _useLeafClassID is on.
                    _currentElementStatus = IS_LEAFCLASSID_BEGIN;
            } else if(_currentElementStatus == IS_LEAFCLASSID_BEGIN) {

                    if(_usePermNameForLabel == true) {
                        if(name.equalsIgnoreCase(XMLDTDTags.EXPDBNAME))
                                _currentElementStatus = IS_LEAFCLASSNAME_BEGIN;
                    } else {
                        if(name.equalsIgnoreCase(XMLDTDTags.LABEL))
                                _currentElementStatus = IS_LEAFCLASSLABEL_BEGIN;
                    }
            }
        } catch (XDException se) {
            throw new SAXException(se.toString());
        }
    }

    /**
     * Starts a new in-memory DOM for one item with the item tag as its root, and marks the
     * item-start state so an ITEMID child can be recognised.
     */
    private void createDocumentAndRootElements(String name) throws SAXException,ParserConfigurationException {

         if(name == null) {
                        return;
         }

         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         DocumentBuilder db = dbf.newDocumentBuilder();

         // A new document per item keeps every item's tree separate; createItem attaches the root
         // later.
         _document = db.newDocument();

         _rootElement = _document.createElement(name);

         _currentElement = _rootElement;

         // All four item tags lead to this one state.
         _currentElementStatus = IS_ITEMINSERT_BEGIN;
    }

    /**
     * Copies one element and all its attributes, by qualified name, into the item DOM, and makes
     * it the element that later text and children attach to.
     */
    private void createCurrentElement(String name,Attributes attrs) throws SAXException {

        Element el;

        if(name == null) {
                return;
        }

        el = _document.createElement(name);

        // A null attribute list gives an element with no attributes.
        if(attrs != null) {
                int length = attrs.getLength();

                for(int i=0; i<length; i++) {
                        el.setAttribute(attrs.getQName(i) , attrs.getValue(i) );
                }
        }

        // Without a current element, the new element is not attached to the tree, yet it still
        // becomes the current element.
        if(_currentElement != null)
                _currentElement.appendChild(el);

        // endElement moves the cursor back to the parent when this element closes.
        _currentElement = el;
    }

    /**
     * Turns a finished item DOM into an XDImportInfo and queues it, first flushing the pending
     * list when it is full.
     */
    private void createItem(String name) throws SAXException,XDException {

        if(_isCancelled) {
            throw new XDImportException.ImportCancelledException();
        } else if(!_isLocaleMatched) {
            throw new XDImportException.LocaleMismatchException();
        }

        if(name == null)
                        return;

        if(_document == null)
                return;

       // The root is attached only now, at the item's end tag, so the serialized text holds the
       // complete item.
       _document.appendChild(_rootElement);
       Element docElement  = _document.getDocumentElement();
       NodeList childnodes = docElement.getChildNodes();

       // The item's XML text is kept with the record and passed to the helper calls below.
       String itemAsInFile = StringUtils.getNodeAsString(docElement);

       if(_importItems == null)
                return;

       _operation = getOperation(name);

       //--- start - Process item
       if(_importItems.size() == _options.getBatchSize()*_workerSize) {
            // A batch holds batch size times worker count records; with batch 50 and 4 workers,
            // the 201st item flushes the first 200 before it is queued.
            processItemUsingFramework(_importItems);
       }
       //--- end

       _currentText = "";
       // The item's class comes from the class text of the enclosing item set, so every item in
       // one set gets the same class.
       XDImportItem item = new XDImportItem(_classLabel);
       // All items use the same separator, taken from the public field below.
       item.setPointerSeparator(POINTER_SEPARATOR);

       XDImportInfo info = new XDImportInfo(null,item,_operation,itemAsInFile);
       // The helper fills the item's values from the child elements; permissions, attachments and
       // notes are then read from the same children.
       _helper.processData(info,childnodes,itemAsInFile,_usePermNameForLabel);

       // These lists replace anything set on the record before; doImport later adds the default
       // permissions to the same list.
       Vector permInfoForItemVec = _helper.getPermissionInfos(childnodes,itemAsInFile);
       Vector attachmentForItemVec = _helper.getAttachmentInfos(childnodes,itemAsInFile,_usePermNameForLabel,_operation);
       Vector noteForItemVec = _helper.getNoteInfos(childnodes,itemAsInFile,_usePermNameForLabel,_operation);
       info.setXDNoteInfos(noteForItemVec);
       info.setXDAttachmentInfos(attachmentForItemVec);
       info.setXDPermissionInfos(permInfoForItemVec);

       _importItems.addElement(info);
    }

    /**
     * Maps an item tag to an operation; for insert and insert-or-modify tags, an operation set in
     * the options other than INSERT takes precedence.
     */
    private XDOperationENC getOperation(String oper) {

        XDOperationENC operation = null;

        // With the options set to MODIFY, an insert tag becomes MODIFY; with INSERT set, an
        // insert-or-modify tag stays INSERTORMODIFY.
        if(_options.getOperation() != XDOperationENC.INSERT && (oper.equalsIgnoreCase(XMLDTDTags.ITEMINSERT) || oper.equalsIgnoreCase(XMLDTDTags.ITEMINSERTMODIFY) ))
            return _options.getOperation();

        // Tag names are compared without regard to case, as everywhere in this parser.
        if(oper.equalsIgnoreCase(XMLDTDTags.ITEMINSERT)) {
            operation = XDOperationENC.INSERT;
        } else if(oper.equalsIgnoreCase(XMLDTDTags.ITEMDELETE)) {
            operation = XDOperationENC.DELETE;
        } else if(oper.equalsIgnoreCase(XMLDTDTags.ITEMINSERTMODIFY)) {
            operation = XDOperationENC.INSERTORMODIFY;
        } else if(oper.equalsIgnoreCase(XMLDTDTags.ITEMMODIFY)) {
            operation = XDOperationENC.MODIFY;
        }

        // A tag other than the four item tags gives null.
        return operation;
    }

//------------------- variables --------------------------
    private int IS_DOC_BEGIN = 0,
                IS_ITEMID_BEGIN = 1,
                IS_CLASSLABEL_BEGIN = 2,
                IS_LEAFCLASSLABEL_BEGIN = 3,
                IS_ITEMSET_BEGIN = 4,
                IS_ITEMINSERT_BEGIN = 5,
                IS_CLASSID_BEGIN = 6,
                IS_LEAFCLASSID_BEGIN = 7,
                IS_CLASSNAME_BEGIN = 2,
                IS_LEAFCLASSNAME_BEGIN = 3;

    /**
     * -1 means no tracked state; the other values are the IS_ constants above, where the class
     * name and label states share 2 and the leaf states share 3, so _usePermNameForLabel decides
     * which meaning applies.
     */
    private int     _currentElementStatus = -1;
    private Document _document = null;
    private Element _rootElement  = null;
    private Element _currentElement =  null;
    private String  _currentText = "";
    /**
     * Collects the class text of the current item set; a new item set starts it as an empty
     * string.
     */
    private String _classLabel = null;
    private boolean _useLeafClassID = false;
    /**
     * When true, the class is read from the name element, otherwise from the label element.
     */
    private boolean _usePermNameForLabel = true;
    private XDOperationENC _operation = XDOperationENC.INSERTORMODIFY;
    private XDImportOptions _options = null;
    private XDFrameworkService _svc = null;
    private XMLObserver _observer = null;
    /**
     * Default grant and revoke name lists set by setDefaultPermission; null or empty means none is
     * added.
     */
    private Vector _grantUserNamesForAll = null;
    private Vector _revokeUserNamesForAll = null;
    private Vector _grantUserGroupNamesForAll = null;
    private Vector _revokeUserGroupNamesForAll = null;

    /**
     * Set by cancel and checked in every callback; cleared only by resetVariables.
     */
    private boolean _isCancelled = false;
    /**
     * Set to false by endElement on a locale mismatch; every check after that fails.
     */
    private boolean _isLocaleMatched = true;
    private int _workerSize = 1; // default; replaced by the configured worker size
    /**
     * Pending records for the current batch; null outside a run after resetVariables, which makes
     * createItem skip queueing.
     */
    private Vector _importItems = null;
    /**
     * Delete records for PVC, CLL and CLS inserts committed early in manual mode, kept until
     * doRollbackForManual runs or resetVariables replaces them.
     */
    private Vector _rollbackPvcItems = new Vector();
    private Vector _rollbackCllItems = new Vector();
    private Vector _rollbackClsItems = new Vector();
    /**
     * Start and end flags for the current item set, each cleared once the batch that needs it has
     * been processed.
     */
    private boolean _isStartItemSet = false;
    private boolean _isEndItemSet = false;
    /**
     * Running count of items in syntax-check mode, used only for progress messages.
     */
    private int _parsedItemCount = 0;
    /**
     * Set only by the file overload of startProcessing and used in error messages.
     */
    private String _fileName = null;
    /**
     * Exists only during startProcessing; createItem relies on it being set.
     */
    private XMLHelper _helper = null;
    /**
     * Once set, it stays set for the life of the instance, so the server cache is invalidated once
     * per instance on the start-of-set path.
     */
    private boolean _isCacheAlreadyInvalidated = false;

    /**
     * Passed to every XDImportItem as the separator for pointer values.
     */
    public String POINTER_SEPARATOR = "->";
}
