package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDCacheENC;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassUsageENC;
import com.i2.explore.xdapi.XDDBVendorENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DBLoadExportHandler.java : Writes export data in DBLoad format.
 * <p>
 * <b>Description:</b><br>
 * The code in this class writes items, item sets and import infos in the
 * DBLoad format during export.
 * <p>
 */
class DBLoadExportHandler
{
    /**
     * Initializes a new instance of the DBLoadExportHandler class.
     * <p>
     * @param pw a PrintWriter to print to.
     * @param observer an XDObserver for error handling.
     * @param expOptions the XDExportOptions to use.
     * @throws XDException if an error occurs.
     */
    public DBLoadExportHandler(PrintWriter pw, XDObserver observer,
            XDExportOptions expOptions) throws XDException
    {
        _pw = pw;
        _observer = observer;
        _options = expOptions;
    }


    /**
     * Exports the XDItemSet.
     * <p>
     * @param itemset the XDItemSet to export.
     * @throws XDException if an error occurs.
     */
    public void export(XDItemSet itemset) throws XDException
    {

        try
        {
            _formOptions = itemset.getXDForm().getConnection().getXDFormOptions();
            // Hidden properties and related pointers are turned on for every form built in this
            // run, because the filters in writeDBLProperties decide what is actually written.
            _formOptions.setExposeHiddenProperties(true);
            _formOptions.setAutoGenerateRelatedPointer(true);

            writeItemSet(itemset);

            itemset.removeAllRows();
        }

        finally
        {
            // The cancel flag is reset when the job ends, so a cancel applies only to the export
            // that is running.
            _isCancelled = false;
        }
    }

    /**
     * Exports the item.
     * <p>
     * @param item the XDItem to export.
     * @throws XDException if an error occurs.
     */
    public void export(XDItem item) throws XDException
    {

        try
        {

            _formOptions = item.getXDForm().getConnection().getXDFormOptions();
            _formOptions.setExposeHiddenProperties(true);
            _formOptions.setAutoGenerateRelatedPointer(true);

            String sz = "";

            try
            {
                // The item is built as a string first, so nothing is printed for an item that
                // fails.
                sz = writeItemElement(item, false, false);
            }

            catch (XDException e)
            {
                if (_observer != null)
                {
                    _observer.handleItemError(e);
                }

                return;
            }

            _pw.print(sz);
            sz = null;
        }

        finally
        {
            _isCancelled = false;
        }
    }

    /**
     * Exports the vector.
     * <p>
     * @param importInfos the Vector of importInfos to be exported
     * @throws XDException if an error occurs.
     */
    public void export(Vector importInfos) throws XDException
    {

        try
        {
            for (int i = 0; i < importInfos.size(); i++)
            {
                // Unlike item sets, the first failing import info ends the whole run after it is
                // reported.
                if (_isCancelled)
                {
                    return;
                }

                try
                {
                    XDImportInfo info = (XDImportInfo) importInfos.elementAt(i);
                    _pw.print(writeImportInfo(info));
                }

                catch (XDException e)
                {
                    if (_observer != null)
                    {
                        _observer.handleItemError(e);
                    }

                    return;
                }
            }

        }

        finally
        {
            _isCancelled = false;
        }
    }

    /**
     * Cancels an export job.
     * <p>
     */
    public void cancel()
    {
        _isCancelled = true;
    }

    /**
     * Exports the XDItemSet.
     * <p>
     * @param itemset the XDItemSet to export.
     * @throws XDException if an error occurs.
     */
    void export(XDItemSet itemset, XDFormProperty prop, String value)
            throws XDException
    {

        try
        {
            _formOptions = itemset.getXDForm().getConnection().getXDFormOptions();
            _formOptions.setExposeHiddenProperties(true);
            _formOptions.setAutoGenerateRelatedPointer(true);

            writeItemSet(itemset, prop, value);

            itemset.removeAllRows();
        }

        finally
        {
            _isCancelled = false;
        }
    }

    /**
     * Writes an invalidate cache.
     * <p>
     * @param cache the XDCache to write.
     * @throws XDException if an error occurs.
     */
    void writeInvalidateCache(XDCacheENC cache) throws XDException
    {
        // A blank line follows the command, the same as the footer after each item block.
        _pw.println("invalidateCache{" + cache.toString() + "}"
                + StringUtils.NEWLINE);
        _pw.flush();
    }

    /**
     * Writes the itemSet to the print writer.
     * <p>
     * @param itemset the XDItemSet to write.
     * @throws XDException if an error occurs.
     */
    private void writeItemSet(XDItemSet itemset) throws XDException
    {
        String sz = null;
        int rows = itemset.getNumberOfRows();

        // loop through each item in the (possibly batched) set
        while (rows > 0)
        {
            if (_isCancelled)
            {
                return;
            }

            // Clearing the cache per page means a related item pointed to from two pages is
            // written once in each page.
            _ptrObjectIDCache.removeAllElements();

            for (int i = 0; i < rows; i++)
            {
                if (_isCancelled)
                {
                    return;
                }

                XDItem item = itemset.getXDItem(i);

                try
                {
                    sz = writeItemElement(item, false, false);
                }

                catch (XDException e)
                {
                    if (_observer != null)
                    {
                        _observer.handleItemError(e);
                    }

                    // An item that fails is reported to the observer and skipped; the rest of the
                    // page is still written.
                    continue;
                }

                _pw.print(sz);
                sz = null;

            }

            // Output is flushed after each page, so the text of completed pages reaches the writer
            // even if a later page fails.
            _pw.flush();

            rows = Profiler.nextPage(itemset);
        }

    }

    /**
     * Writes the itemSet to the print writer.
     * <p>
     * @param itemset the XDItemSet to write.
     * @throws XDException if an error occurs.
     */
    private void writeItemSet(XDItemSet itemset, XDFormProperty prop,
            String value) throws XDException
    {
        String sz = null;
        int rows = itemset.getNumberOfRows();

        // loop through each item in the (possibly batched) set
        while (rows > 0)
        {
            if (_isCancelled)
            {
                return;
            }

            // The action value is set on the whole item set before writing, and revertRow undoes
            // it after each page. Only the keys and this one property are then written for each
            // item.
            itemset.setCanonicalStringValue(prop, value);

            for (int i = 0; i < rows; i++)
            {
                if (_isCancelled)
                {
                    return;
                }

                XDItem item = itemset.getXDItem(i);

                try
                {
                    // Each item is written as an UpdateRandom block keyed by its primary keys.
                    sz = writeItemForExecPendOp(item, prop, false, false);
                }

                catch (XDException e)
                {
                    if (_observer != null)
                    {
                        _observer.handleItemError(e);
                    }

                    continue;
                }

                _pw.print(sz);
                sz = null;

            }

            _pw.flush();

            itemset.revertRow();
            rows = Profiler.nextPage(itemset);
        }

    }

    /**
     * Write the Import Info.
     * <p>
     * @param info the XDImportInfo to write.
     * @return a String representing the importInfo
     * @throws XDException if an error occurs.
     */

    private String writeImportInfo(XDImportInfo info) throws XDException
    {

        StringBuffer strBuff = new StringBuffer();

        String classDBName = info.getEditItem().getClassDBName();

        classDBName = encodeStringForSpecialCharsForLHS(classDBName);

        // append the items header's in the DBLoad format
        if ((_options.getOperation() == XDOperationENC.INSERT)
                || (_options.getOperation() == XDOperationENC.INSERTORMODIFY))
        {
            strBuff.append(writeDBLInsertHeader(classDBName));
        }

        else if (_options.getOperation() == XDOperationENC.MODIFY)
        {
            strBuff.append(writeDBLUpdateHeader(classDBName));
        }

        else if (_options.getOperation() == XDOperationENC.DELETE)
        {
            strBuff.append(writeDBLDeleteHeader(classDBName));
        }

        if ((_options.getOperation() == XDOperationENC.MODIFY)
                || (_options.getOperation() == XDOperationENC.DELETE))
        {
            strBuff.append("key { " + StringUtils.NEWLINE);
        }

        // write all lookup properties
        strBuff.append(writeImportInfoProperties(info, true));

        if ((_options.getOperation() == XDOperationENC.MODIFY)
                || (_options.getOperation() == XDOperationENC.DELETE))
        {
            strBuff.append("} " + StringUtils.NEWLINE);
        }

        // write all non-lookup properties
        strBuff.append(writeImportInfoProperties(info, false));

        writeDBLFooter(strBuff);
        return strBuff.toString();

    }

    /**
     * Writes the properties of ImportInfo.
     * <p>
     * @param info the XDImportInfo to write.
     * @param hasLookup a boolean denoting whether property has lookup.
     * @return String a String representing the importInfo props.
     * @throws XDException if an error occurs.
     */

    private String writeImportInfoProperties(XDImportInfo info, boolean hasLookup) throws XDException
    {
        StringBuffer buff = new StringBuffer();
        XDImportItem item = info.getEditItem();

        // get the look up properties
        if (hasLookup)
        {
            // Lookup (query) properties are written in two passes. The first pass writes plain
            // names. The second groups names that contain the pointer separator into one tree per
            // root pointer, so each pointer yields a single objectPtr block with all its key
            // values.
            Enumeration lookUpProps = item.getQueryPropertyNames();

            // simple properties
            while (lookUpProps.hasMoreElements())
            {
                String propName = (String) lookUpProps.nextElement();
                if (propName.indexOf(_options.getPointerSeparator()) != -1)
                {
                    continue;
                }

                String value = item.getQueryStringValue(propName);
                String uom = item.getQueryUOM(propName);

                buff.append(writeDBLElement(propName, value, uom));
            }

            // pointer properties
            Hashtable props = new Hashtable();
            lookUpProps = item.getQueryPropertyNames();

            while (lookUpProps.hasMoreElements())
            {
                String propName = (String) lookUpProps.nextElement();
                if (propName.indexOf(_options.getPointerSeparator()) == -1)
                {
                    continue;
                }

                String value = item.getQueryStringValue(propName);
                String uom = item.getQueryUOM(propName);
                createDBLProperty(propName, value, uom, props);

            }

            // Hashtable order is not defined, so pointer blocks can come out in any order relative
            // to each other. They always follow the simple properties.
            Enumeration keys = props.keys();
            while (keys.hasMoreElements())
            {
                String name = (String) keys.nextElement();
                DBLProperty mainProp = (DBLProperty) props.get(name);
                buff.append(writeDBLPointerElement(mainProp));
            }

        }
        // import info properties
        else
        {
            // Same two-pass layout as the lookup branch, but reading the edit values instead of
            // the query values.
            Enumeration lookUpProps = item.getPropertyNames();

            // simple properties
            while (lookUpProps.hasMoreElements())
            {
                String propName = (String) lookUpProps.nextElement();
                if (propName.indexOf(_options.getPointerSeparator()) != -1)
                {
                    continue;
                }

                String value = item.getStringValue(propName);
                String uom = item.getUOM(propName);

                buff.append(writeDBLElement(propName, value, uom));
            }

            // pointer properties
            Hashtable props = new Hashtable();
            lookUpProps = item.getPropertyNames();

            while (lookUpProps.hasMoreElements())
            {
                String propName = (String) lookUpProps.nextElement();
                if (propName.indexOf(_options.getPointerSeparator()) == -1)
                {
                    continue;
                }

                String value = item.getStringValue(propName);
                String uom = item.getUOM(propName);
                createDBLProperty(propName, value, uom, props);

            }

            Enumeration keys = props.keys();
            while (keys.hasMoreElements())
            {
                String name = (String) keys.nextElement();
                DBLProperty mainProp = (DBLProperty) props.get(name);
                buff.append(writeDBLPointerElement(mainProp));
            }

        }

        return buff.toString();
    }

    /**
     * Creates the DBLProperty instance.It contains the data type which can be
     * handled by to create the DBLoad String.
     * <p>
     * @param name the pointer property path, split by the pointer separator.
     * @param value the value.
     * @param uom the UOM.
     * @param ht the Hashtable to put it in.
     * @return DBLProperty the prop representing the property.
     * @throws XDException if an error occurs.
     * <p>
     */

    private DBLProperty createDBLProperty(String name, String value,
            String uom, Hashtable ht) throws XDException
    {
        int count = 0;
        DBLProperty mainProp = null;
        DBLProperty property = null;
        DBLProperty prop = null;

        // Splits a pointer path into its steps. Each step may carry a class as "prop@class". For
        // example, with separator "/", the path "S_PTR@S_X_CLASS/S_NAME" gives a root step named
        // S_PTR with pointer class S_X_CLASS, holding one key S_NAME.
        StringTokenizer token = new StringTokenizer(name,
                _options.getPointerSeparator());

        while (token.hasMoreElements())
        {
            String p = (String) token.nextElement();
            int classIndex = p.indexOf("@");
            String propName = null;
            String className = null;
            if (classIndex != -1)
            {
                className = p.substring(classIndex + 1);
                propName = p.substring(0, classIndex);
            }
            else
            {
                propName = p;
            }

            // The first step is the root and is keyed in ht by its full token, "@class" part
            // included. Every path that starts with the same token therefore adds into the same
            // tree.
            if (count == 0)
            {
                property = (DBLProperty) ht.get(p);
                // Only a root seen for the first time is returned. When the root already exists,
                // the method returns null, but the leaf below is still filled in on the shared
                // tree.
                if (property == null)
                {
                    property = new DBLProperty();
                    property._name = propName;
                    property._ptrClassName = className;
                    ht.put(p, property);

                    mainProp = property;
                }
            }
            else
            {

                // Each later step becomes a child in its parent's _pks, keyed by the full token,
                // so repeated paths reuse the same node. A node that gains a child is marked as a
                // pointer, which makes writeDBLPointerElement emit it as an objectPtr block rather
                // than a plain element.
                if (property != null)
                {
                    if (property._pks.containsKey(p) == false)
                    {
                        prop = new DBLProperty();
                        prop._name = propName;
                        prop._ptrClassName = className;
                        property._pks.put(p, prop);
                        property._isPointer = true;
                    }
                    else
                    {
                        prop = (DBLProperty) property._pks.get(p);
                    }
                    property = prop;
                }

            }
            count++;

        }

        // The value and UOM land on the last node of the path. For a one-step path that is the
        // root itself, which then stays a plain element.
        property._value = value;
        property._uom = uom;

        return mainProp;

    }

    /**
     * Turns the DBLoadProperty into a string .
     * <p>
     * @param prop the DBLProperty
     * @return a String representing the DBLProperty.
     * <p>
     */

    private String writeDBLPointerElement(DBLProperty prop)
            throws XDException
    {

        try
        {
            StringBuffer strBuff = new StringBuffer();
            if (prop._isPointer)
            {
                strBuff.append(startDBLPointerBlock(prop._name));
                strBuff.append(writeDBLClassIDElement(prop._ptrClassName));
                Enumeration pks = prop._pks.keys();
                while (pks.hasMoreElements())
                {
                    String key = (String) pks.nextElement();
                    DBLProperty pk = (DBLProperty) prop._pks.get(key);
                    strBuff.append(writeDBLPointerElement(pk));
                }
                strBuff.append(endDBLPointerBlock());
            }
            else
            {
                strBuff.append(writeDBLElement(prop._name, prop._value,
                        prop._uom));
            }

            return strBuff.toString();

        }
        catch (XDException e)
        {
            throw new XDException(prop._name + ":" + e.getMessage());
        }

    }

    /**
     * Writes an item element to the print writer.
     * <p>
     * @param item the XDItem to write.
     * @return a String representing the item
     * @throws XDException if an error occurs.
     */
    private String writeItemElement(XDItem item, boolean writeToFile,
            boolean isRelated) throws XDException
    {
        StringBuffer strBuff = new StringBuffer();

        // Object ids of S_ORG_CLASS items are collected in the shared option properties, but only
        // when the caller has put a vector under ORG_OBJ_IDS; duplicates are not added.
        if (item.getBottomXDClass().getDBName().equals("S_ORG_CLASS"))
        {
            if (_options.getProperties().get(ORG_OBJ_IDS) != null)
            {
                Vector vec = (Vector) _options.getProperties().get("ORG_OBJ_IDS");
                if (!vec.contains(item.getObjectID()))
                {
                    vec.addElement(item.getObjectID());
                }
            }

        }

        XDForm form = item.getXDForm();
        Vector pkProps = getPKProps(form.getXDFormProperties());
        Vector regularProps = getRegularProps(item, form.getXDFormProperties());

        String classDBName = form.getBaseXDClass().getDBName();

        // write header
        if ((_options.getOperation() == XDOperationENC.INSERT)
                || (_options.getOperation() == XDOperationENC.INSERTORMODIFY))
        {
            strBuff.append(writeDBLInsertHeader(classDBName));
        }

        else if (_options.getOperation() == XDOperationENC.MODIFY)
        {
            strBuff.append(writeDBLUpdateHeader(classDBName));
        }

        else if (_options.getOperation() == XDOperationENC.DELETE)
        {
            strBuff.append(writeDBLDeleteHeader(classDBName));
        }

        // For modify and delete, the primary keys are wrapped in a key block. The block is left
        // out when the form has no primary keys, so that no empty key block is written.
        if (((_options.getOperation() == XDOperationENC.MODIFY) || (_options.getOperation() == XDOperationENC.DELETE))
                && (pkProps.size() > 0))
        {
            strBuff.append("key { " + StringUtils.NEWLINE);
        }

        // first write all primary key properties
        strBuff.append(writeDBLProperties(item, pkProps, isRelated));

        if (((_options.getOperation() == XDOperationENC.MODIFY) || (_options.getOperation() == XDOperationENC.DELETE))
                && (pkProps.size() > 0))
        {
            strBuff.append("} " + StringUtils.NEWLINE);
        }

        // then write all non-primary key properties
        strBuff.append(writeDBLProperties(item, regularProps, isRelated));

        // Attachments, notes and permissions are written for insert and modify operations only,
        // never for delete.
        if (_options.getOperation() == XDOperationENC.MODIFY
                || _options.getOperation() == XDOperationENC.INSERT
                || _options.getOperation() == XDOperationENC.INSERTORMODIFY)
        {

            if (_options.getExportAttachmentsForItemOption())
            {
                // write the item's attachments
                String attachments = writeAttachments(item);
                if (attachments != null)
                {
                    strBuff.append(attachments);
                }
            }

            if (_options.getExportNotesForItemOption())
            {
                // write the item's notes
                String notes = writeNotes(item);
                if (notes != null)
                {
                    strBuff.append(notes);
                }
            }

            if (_options.getExportPermissionForItemOption())
            {

                // write the item's group permissions
                String groups = writeGroupPermission(item); // group permission
                if (groups != null)
                {
                    strBuff.append(groups);
                }

                String users = writeUserPermission(item); // user permission
                if (users != null)
                {
                    strBuff.append(users);
                }
            }
        }

        writeDBLFooter(strBuff);

        // Compound-form configuration ids are collected after the item text is complete, and
        // success is reported before the text is printed or returned.
        copyCNFObjectIdsForCompoundForm(item);
        if (_observer != null)
        {
            _observer.handleItemSuccess(item);
        }

        if (writeToFile == true)
        {
            _pw.print(strBuff.toString());
            return "";
        }

        else
        {
            return strBuff.toString();
        }

    }

    /**
     * Writes an item element for execution pending operation.
     * <p>
     * @param item the XDItem to write.
     * @return String a String representing the item
     * @throws XDException if an error occurs.
     */
    private String writeItemForExecPendOp(XDItem item,
            XDFormProperty actionProp, boolean writeToFile, boolean isRelated)
            throws XDException
    {
        StringBuffer strBuff = new StringBuffer();

        XDForm form = item.getXDForm();
        Vector pkProps = getPKProps(form.getXDFormProperties());
        Vector regularProps = new Vector();

        // only the action property is written besides the keys
        regularProps.addElement(actionProp);

        String classDBName = form.getBaseXDClass().getDBName();

        // write header
        strBuff.append(writeDBLUpdateHeader(classDBName));

        // primary key properties
        strBuff.append("key { " + StringUtils.NEWLINE);
        strBuff.append(writeDBLProperties(item, pkProps, isRelated));
        strBuff.append("} " + StringUtils.NEWLINE);

        // write the action property
        strBuff.append(writeDBLProperties(item, regularProps, isRelated));

        writeDBLFooter(strBuff);

        if (_observer != null)
        {
            _observer.handleItemSuccess(item);
        }

        if (writeToFile == true)
        {
            _pw.print(strBuff.toString());
            return "";

        }
        else
        {
            return strBuff.toString();
        }

    }

    /**
     * Gets all the primary key properties for the XDForm.
     * <p>
     * @param properties an XDFormProperty[] for the form under consideration.
     * @return a Vector of XDFormProperties.
     * @throws XDException if an error occurs.
     */
    private Vector getPKProps(XDFormProperty[] properties) throws XDException
    {

        Vector pkProps = new Vector();

        int len = properties.length;

        for (int i = 0; i < len; i++)
        {
            XDFormProperty prop = properties[i];
            if (prop.isPrimaryKey() == true)
            {
                pkProps.addElement(prop);
            }
        }

        return pkProps;
    }

    /**
     * Gets all the regular (non primary key) properties for the XDForm.
     * <p>
     * @param item an XDItem to get properties for.
     * @param properties an XDFormProperty[] for the form under consideration.
     * @return a Vector of XDFormProperties.
     * @throws XDException if an error occurs.
     */
    private Vector getRegularProps(XDItem item, XDFormProperty[] properties)
            throws XDException
    {
        Vector regularProps = new Vector();

        int len = properties.length;

        for (int i = 0; i < len; i++)
        {
            XDFormProperty prop = properties[i];

            if (prop.isPrimaryKey() == false)
            {
                regularProps.addElement(prop);
            }
        }

        return regularProps;
    }

    /**
     * Writes an insert command.
     * <p>
     * @param dbName the class db name.
     * @return a String
     * @throws XDException if an error occurs.
     */
    public String writeDBLInsertHeader(String dbName) throws XDException
    {
        return new StringBuffer().append("InsertRandom ").append(dbName).append(
                " { ").append(StringUtils.NEWLINE).toString();
    }

    /**
     * Writes an update command.
     * <p>
     * @param dbName the class db name.
     * @return a String
     * @throws XDException if an error occurs.
     */
    public String writeDBLUpdateHeader(String dbName) throws XDException
    {
        return new StringBuffer().append("UpdateRandom ").append(dbName).append(
                " { ").append(StringUtils.NEWLINE).toString();
    }

    /**
     * Writes an delete command.
     * <p>
     * @param dbName the class db name.
     * @return a String
     * @throws XDException if an error occurs.
     */
    public String writeDBLDeleteHeader(String dbName) throws XDException
    {
        return new StringBuffer().append("DeleteRandom ").append(dbName).append(
                " { ").append(StringUtils.NEWLINE).toString();
    }

    /**
     * Writes the footer of a command.
     * <p>
     * @param str the String buffer to add to.
     * @throws XDException if an error occurs.
     */
    public void writeDBLFooter(StringBuffer str) throws XDException
    {
        // Each block ends with a closing brace and one blank line, which separates it from the
        // next block.
        str.append("}" + StringUtils.NEWLINE + StringUtils.NEWLINE);
    }

    /**
     * Writes an element.
     * <p>
     * @param name the name of the element to write.
     * @param textval the text of the element to write.
     * @param uom the UOM for the text.
     * @return a String
     */
    private String writeDBLElement(String name, String textval, String uom)
    {
        StringBuffer sz = new StringBuffer();

        // encode all the special characters for lhs of the dbl text
        if ((uom != null) && (uom != ""))
        {
            uom = encodeStringForSpecialCharsForLHS(uom);
            name = name + "@" + uom;
        }
        sz.append(encodeStringForSpecialCharsForLHS(name));
        sz.append(" = ");

        // encode all the special characters for rhs of the dbl text
        textval = encodeStringForSpecialCharsForRHS(textval);

        // The class and objectId elements are written unquoted. Every other value is wrapped in
        // double quotes after escaping.
        if (name.equalsIgnoreCase("class") || name.equalsIgnoreCase("objectId"))
        {
            sz.append(textval);
        }
        else
        {
            sz.append(enQuoteValue(textval));
        }
        sz.append(";" + StringUtils.NEWLINE);
        return sz.toString();
    }

    /**
     * Writes an XDFormProperty.
     * <p>
     * @param prop the XDFormProperty to write.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLProperty(XDFormProperty prop, String textval,
            String uom) throws XDException
    {

        // A null value on a property that has a default is written as an empty string. A null
        // value with no default writes nothing at all.
        if ((textval == null) && (prop.getDefaultStringValue() != null))
        {
            textval = "";
        }

        if (textval == null)
        {
            return "";
        }

        else
        {
            return writeDBLElement(prop.getDBName(), textval, uom);
        }
    }

    /**
     * Get the UOM of the given FormProperty
     * <p>
     */

    private String getUOM(XDFormProperty prop) throws XDException
    {

        XDUOM uom = prop.getStorageXDUOM();
        if (uom == null)
        {
            return "";
        }

        return uom.getName();
    }

    /**
     * Writes a set of properties belonging to the item.
     * <p>
     * @param item the XDItem whose properties need to be written.
     * @param propList a Vector of XDFormProperties to write.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLProperties(XDItem item, Vector propList,
            boolean isRelated) throws XDException
    {
        StringBuffer strBuff = new StringBuffer();

        int len = propList.size();

        for (int i = 0; i < len; i++)
        {
            XDFormProperty prop = (XDFormProperty) propList.elementAt(i);

            // Properties are filtered in this order: hidden ones unless that option is set, system
            // ones unless that option is set, and system properties of related items always.
            if ((prop.isHidden() || prop.isHiddenFromDisplay())
                    && !_options.getExportHiddenPropertiesOption())
            {
                continue;
            }

            if ((prop.isSystem() && !_options.getExportSystemPropertiesOption()))
            {
                continue;
            }
            if (prop.isSystem() && isRelated)
            {
                continue;
            }

            strBuff.append(writeDBLProperty(item, prop));
        }

        return strBuff.toString();

    }

    /**
     * Writes an XDFormProperty belonging to the item.
     * <p>
     * @param item the XDItem whose property needs to be written.
     * @param prop the XDFormProperty to write.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLProperty(XDItem item, XDFormProperty prop)
            throws XDException
    {
        StringBuffer strBuff = new StringBuffer();

        if (prop.isPointer())
        {
            XDObject obj = item.getPointerValue(prop);

            if (_options.getExportRelatedItemOption())
            {
                // export the related item if the option is set
                strBuff.append(exportRelatedItem(prop, obj, item));
            }

            // write out the pointer and objectID
            strBuff.append(writeDBLPointerAndItemID(prop, obj, item));
        }

        else if ((prop.isComposite()) && _options.getExportAllLocaleOption())
        {
            // With the all-locales option on, a composite property is written as one element for
            // each subordinate property rather than as a single value.
            prop.setRetrieveAllSubordinates(true);

            XDProperty[] subProps = prop.getSubordinateXDProperties();

            for (int k = 0; k < subProps.length; k++)
            {
                strBuff.append(writeDBLPropertyElement(item,
                        (XDFormProperty) subProps[k]));
            }
        }
        else
        {
            strBuff.append(writeDBLPropertyElement(item, prop));

        }

        return strBuff.toString();
    }

    /**
     * Writes an XDFormProperty belonging to the item.
     * <p>
     * @param item the XDItem whose property needs to be written.
     * @param prop the XDFormProperty to write.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLPropertyElement(XDItem item, XDFormProperty prop)
            throws XDException
    {

        // no need to allow name based export for object ID/ Class ID/ OBJ_TYPE

        if (((prop.getDBName().equalsIgnoreCase("OBJ_ID")
                || (prop.getDBName().equalsIgnoreCase("CLASS_ID")))
                || (prop.getDBName().equalsIgnoreCase("OBJ_TYPE"))))
        {
            return "";
        }

        String stringVal = item.getCanonicalStringValue(prop);

        stringVal = checkValue(prop, stringVal);
        if (stringVal == null)
        {
            return "";
        }

        // map the data type to the target database vendor's type using the
        // LDD resource when the vendors differ
        if (prop.getDBName().equalsIgnoreCase("S_LDD_DBMS_DATA_TYPE")
                && !prop.getConnection().getDBVendor().toString().equalsIgnoreCase(_options.getTargetDBVendor()))
        {
            try
            {
                if(_options.getLDDResource() != null){
                    String value = stringVal;

                    XDFormProperty pLength = item.getXDForm().getXDFormPropertyByDBName("S_LDD_LEN");
                    String vLength = item.getCanonicalStringValue(pLength);

                    XDFormProperty pPrecision = item.getXDForm().getXDFormPropertyByDBName("S_LDD_PRECISION");
                    String vPrecision = item.getCanonicalStringValue(pPrecision);


                    value = _options.getLDDResource().getString(value);

                    if (value == null)
                    {
                        value = "";
                    }

                    stringVal = value;
                    // For an Oracle source going to a DB2 target, NUMBER is narrowed by length and
                    // precision. Length 20 with precision 0 gives BIGINT, length 10 gives INTEGER,
                    // length 4 gives SMALLINT, and any precision above 0 gives DECIMAL.
                    if(stringVal.equalsIgnoreCase("NUMBER")){
                        int nLength = Integer.parseInt(vLength);
                        int nPrecision = Integer.parseInt(vPrecision);
                        if(_options.getTargetDBVendor() != null && _options.getTargetDBVendor().equalsIgnoreCase("DB2")
                            && (item.getConnection().getDBVendor() == XDDBVendorENC.ORACLE)){
                                if(nLength >= 15 && nPrecision == 0 ){
                                    stringVal = "BIGINT";
                                }else if(nLength <= 5 && nPrecision == 0){
                                    stringVal = "SMALLINT";
                                }else if(nLength > 5 && nLength < 15 && nPrecision == 0){
                                    stringVal = "INTEGER";
                                }else if(nPrecision > 0){
                                    stringVal = "DECIMAL";
                                }else{
                                    stringVal = "BIGINT";
                                }
                        }
                    }
                    // For an Oracle target, the DB2 integer and decimal names are all written back
                    // as NUMBER.
                    if ((stringVal.equalsIgnoreCase("BIGINT") || stringVal.equalsIgnoreCase("SMALLINT")
                        || stringVal.equalsIgnoreCase("INTEGER") || stringVal.equalsIgnoreCase("DECIMAL"))
                                && (_options.getTargetDBVendor() != null && _options.getTargetDBVendor().equalsIgnoreCase("ORACLE")))
                    {
                        stringVal = "NUMBER";
                    }

                }

                else
                {
                    stringVal = item.getCanonicalStringValue(prop);
                 }
            }

            catch (Exception e)
            {
                stringVal = item.getCanonicalStringValue(prop);
             }

        }

        // The length of a NUMBER column is adjusted for an Oracle-to-DB2 export. Lengths over 31
        // become 31.
        // A null length is written as it is, and a null precision counts as 0.
        if (prop.getDBName().equalsIgnoreCase("S_LDD_LEN") && item.getCanonicalStringValue(prop) != null
                && _options.getTargetDBVendor() != null
                && !prop.getConnection().getDBVendor().toString().equalsIgnoreCase(_options.getTargetDBVendor())
                && _options.getTargetDBVendor().equalsIgnoreCase("DB2")
                && (prop.getConnection().getDBVendor() == XDDBVendorENC.ORACLE))
        {

            XDFormProperty nameProp = item.getXDForm().getXDFormPropertyByDBName("S_LDD_DBMS_DATA_TYPE");
            String type = item.getFormattedValue(nameProp);

            XDFormProperty pPrecision = item.getXDForm().getXDFormPropertyByDBName("S_LDD_PRECISION");
            String vPrecision = item.getCanonicalStringValue(pPrecision);
            int precision = vPrecision == null ? 0 : Integer.parseInt(vPrecision);

           int len = Integer.parseInt(stringVal);
           if (type != null && type.equalsIgnoreCase("NUMBER") && len > 31
                    )
           {
               stringVal = "31"; // setting Length as max allowed length
           }

           // When the length is less than twice the precision, the length is halved. Integer
           // division happens before the rounding, so length 7 with precision 4 becomes 3.
           if (precision > 0 && type != null && type.equalsIgnoreCase("NUMBER") && len < (precision * 2)) // if Native data type in the original db was Number, and length given was less than twice the precision
           // then calculate length by taking half of the original length and giving it as length for target db.
           {
               int value = Math.round(len/2);
               stringVal = Integer.toString(value);
           }

         }

        StringBuffer strBuff = new StringBuffer();

        String uom = getUOM(prop);
        strBuff.append(writeDBLProperty(prop, stringVal, uom));
        return strBuff.toString();

    }

    /**
     * Checks the value that needs to be written.
     * <p>
     * @param prop the XDFormProperty being checked.
     * @param value String value of the property that needs to be written.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String checkValue(XDFormProperty prop, String value)
            throws XDException
    {
        // In DBLoad text a bare "@" stands for a null value. A real value that begins with "@" is
        // therefore prefixed with a backslash, so "@abc" is written as "\@abc".
        String stringVal = value;

        // escape a leading '@' so it is not read as a null value
        if (stringVal != null)
        {
            if (stringVal.indexOf("@") == 0)
            {
                stringVal = "\\" + stringVal;
            }
        }

        // Null handling. With the null-values option on, ordinary properties get "@". Primary keys
        // and pointed primary keys always get "@". Any other null returns null, which drops the
        // property from the output.
        if ((stringVal == null) && _options.getExportNullValuesOption())
        {
            if (!prop.isPointedPrimaryKey() && !prop.isSystem())
            {
                stringVal = "@";
            }
        }

        // A key must always appear in the output, so a null primary key is written as the null
        // marker instead of being left out.
        if ((prop.isPrimaryKey() == true) && (stringVal == null))
        {
            stringVal = "@";
        }

        if ((prop.isPrimaryKey() != true)
                && (prop.isPointedPrimaryKey() != true)
                && (stringVal == null))
        {
            return null;
        }

        else if (prop.isPointedPrimaryKey() && (stringVal == null))
        {
            stringVal = "@";
        }

        return (stringVal);
    }

    /**
     * Writes the related item
     * <p>
     * @param pointerPtr the pointer XDFormProperty.
     * @param objectid the XDObject representing a pointer
     * @param item the XDItem to which the pointer belongs.
     * @return a String
     * @throws XDException if an error occurs.
     */

    private String exportRelatedItem(XDFormProperty pointerPtr,
            XDObject objectid, XDItem item) throws XDException
    {

        // A null pointer, or one with no object id, has nothing to export.
        if (objectid == null || objectid.getObjectID() == null)
        {
            return "";
        }

        XDForm relForm;

        // Each pointed-to object is exported at most once per page of the outer item set, since
        // writeItemSet clears this cache before every page.
        if (_ptrObjectIDCache.contains(objectid.getObjectID()))
        {
            return "";
        }

        StringBuffer strBuff = new StringBuffer();
        XDClass bottomClass = null;

        _ptrObjectIDCache.addElement(objectid.getObjectID());

        // When the pointer targets a non-bottom class, the object's real bottom class is looked
        // up, so that the form used carries all of that class's properties.
        bottomClass = pointerPtr.getPointedAtXDClass();
        if (!bottomClass.isBottomClass())
        {
            try
            {
                bottomClass = objectid.getBottomXDClass();
            }

            catch (XDException e)
            {
                bottomClass = findBottomClassForObj(objectid, bottomClass);
            }
        }

        relForm = Profiler.getXDForm(bottomClass, _formOptions);

        relForm.setObjectIDProperty(objectid);

        XDItemSet relItemSet = relForm.getXDItemSet();
        Profiler.executeQuery(relItemSet);

        // item not found in the database, or not unique.
        if (relItemSet.getNumberOfRows() == 0 || relItemSet.getNumberOfRows() > 1)
        {
            return strBuff.toString();
        }

        XDItem relItem = relItemSet.getXDItem(0);

        // export the item
        strBuff.append(writeItemElement(relItem, true, true));

        return strBuff.toString();
    }

    /**
     * Writes the pointer block for a pointer property.
     * <p>
     * @param prop the XDFormProperty whose pointers need to be exported.
     * @param obj the XDObject representing a pointer
     * @param item the XDItem to which the pointer belongs.
     * @return a String
     * @throws XDException if an error occurs.
     */

    private String writeDBLPointerAndItemID(XDFormProperty prop, XDObject obj,
            XDItem item) throws XDException
    {

        StringBuffer strBuff = new StringBuffer();
        boolean isDifferent = false; // its different if the pks required is
        // different than the pks that exists on the
        // pointedClass

        if (obj != null && obj.getObjectID() != null)
        {

            // resolve the bottom class of the pointed-to object
            XDClass bottomCls = prop.getPointedAtXDClass();
            if (!bottomCls.isBottomClass())
            {
                try
                {
                    bottomCls = obj.getBottomXDClass();
                }

                catch (XDException e)
                {
                    bottomCls = findBottomClassForObj(obj, bottomCls);
                }
            }

            // class written in the pointer block
            XDClass cls = bottomCls;
            XDForm form = null;
            Vector pkProps = null;

            XDProperty[] pks = prop.getPointedPrimaryKeys();

            // When related items are not exported and the pointer targets a non-bottom class, the
            // bottom class's own keys are checked. If that class has more keys than the pointer
            // carries, those keys are read from the object itself and written in place of the
            // pointer's keys.
            if (!_options.getExportRelatedItemOption()
                    && !prop.getPointedAtXDClass().isBottomClass())
            {

                // get the classes pk properties
                form = Profiler.getXDForm(bottomCls, _formOptions);

                XDFormProperty[] properties = form.getXDFormProperties();
                pkProps = getPKProps(properties);

                if (pkProps.size() > pks.length)
                {
                    cls = bottomCls;
                    isDifferent = true;
                }
            }

            // The block opened by writeDBLPointerElement is closed here by endDBLPointerBlock, in
            // both the filled branch and the null branch.
            if (cls == null)
            {
                return "";
            }

            strBuff.append(writeDBLPointerElement(prop, cls));

            // The objectId element is only added when the export options ask for object ids.
            if (_options.getExportObjectIDOption())
            {
                strBuff.append(writeDBLElement("objectId", obj.getObjectID(),
                        null));

            }

            if (isDifferent)
            {
                form.setObjectIDProperty(obj);
                XDItemSet relItemSet = form.getXDItemSet();
                Profiler.executeQuery(relItemSet);
                // The organisation-id collection is repeated for the object reached through the
                // pointer.
                XDItem relItem = relItemSet.getXDItem(0);
                if (relItem.getBottomXDClass().getDBName().equals("S_ORG_CLASS"))
                {
                    if (_options.getProperties().get(ORG_OBJ_IDS) != null)
                    {
                        Vector vec = (Vector) _options.getProperties().get("ORG_OBJ_IDS");
                        if (!vec.contains(relItem.getObjectID()))
                        {
                            vec.addElement(relItem.getObjectID());
                        }
                    }

                }
                strBuff.append(writeDBLProperties(relItem, pkProps, true));

                relItemSet.removeAllRows();
            }

            else
            {

                // write the pointed primary keys
                strBuff.append(writeDBLPKProperties(pks, item, obj, true, cls));
            }

            strBuff.append(endDBLPointerBlock());

        }

        // write out an empty pointer block for null values if requested
        else if (_options.getExportNullValuesOption() && !((prop.isSystem())))
        {
            strBuff.append(writeNullPointerInformation(prop));
            strBuff.append(endDBLPointerBlock());
        }

        return strBuff.toString();
    }

    /**
     * Finds the bottom class for this object.
     * <p>
     * @param obj the XDObject to find the class for.
     * @param ptdClass the XDClass the object points to.
     * @return XDClass the class for the object
     * @throws XDException if an error occurs.
     */

    private XDClass findBottomClassForObj(XDObject obj, XDClass ptdClass)
            throws XDException
    {

        XDForm form = Profiler.getXDForm(ptdClass, _formOptions);
        form.setObjectIDProperty(obj.getObjectID());
        XDItemSet iset = form.getXDItemSet();
        Profiler.executeQuery(iset);

        // Throws when the object cannot be found through the given class, so callers that fall
        // back to this method fail with this message.
        if (iset.getNumberOfRows() == 0)
        {
            throw new XDException("Unable to find bottom class");
        }

        XDItem item = iset.getXDItem(0);
        return item.getBottomXDClass();
    }

    /**
     * Writes null pointer information.
     * <p>
     * @param prop the XDFormProperty whose pointer needs to be exported.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeNullPointerInformation(XDFormProperty prop)
            throws XDException
    {
        return writeDBLPointerElement(prop, prop.getPointedAtXDClass());
    }

    /**
     * Writes pks associated with a property.
     * <p>
     * @param propList the XDProperty[] that needs to be written.
     * @param item the XDItem whose pks need to be written.
     * @param obj the XDObject associated with this item
     * @param isRelated boolean determining if this is a related item
     * @param ptdClass the class of the pointer block, queried when the object cannot report its
     *        bottom class
     * @return a String
     * @throws XDException if an error occurs.
     */

    private String writeDBLPKProperties(XDProperty[] propList, XDItem item,
            XDObject obj, boolean isRelated, XDClass ptdClass) throws XDException
    {
        StringBuffer strBuff = new StringBuffer();

        int len = propList.length;

        // An empty list of pointed keys means the pointer carries no key values. The object is
        // then queried by its id and the keys of its bottom class are written instead.
        if (propList.length == 0)
        {
            // get the properties..
            XDClass cls = null;
            try
            {
                cls = obj.getBottomXDClass();
            }

            catch (XDException e)
            {

                cls = findBottomClassForObj(obj, ptdClass);
            }

            XDForm form = Profiler.getXDForm(cls, _formOptions);
            XDItemSet itemset = form.getXDItemSet();
            form.setObjectIDProperty(obj);

            Profiler.executeQuery(itemset);
            Vector pkProps = getPKProps(form.getXDFormProperties());
            strBuff.append(writeDBLProperties(itemset.getXDItem(0), pkProps,
                    isRelated));
            return strBuff.toString();
        }

        for (int i = 0; i < len; i++)
        {
            XDFormProperty prop = (XDFormProperty) propList[i];

            if ((prop.isSystem() && !_options.getExportSystemPropertiesOption()))
            {
                continue;
            }

            if ((prop.isHidden() || prop.isHiddenFromDisplay())
                    && !_options.getExportHiddenPropertiesOption())
            {
                continue;
            }

            strBuff.append(writeDBLProperty(item, prop));
        }

        return strBuff.toString();
    }

    /**
     * Writes a pointer and pointers
     * <p>
     * @param relatedItem the XDItem related to this prop.
     * @param prop the XDFormProperty that needs to be written.
     * @param obj the XDObject related to this item.
     * @param isRelated boolean determining if this is a related item..
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLPointerAndItemDetail(XDItem relatedItem,
            XDFormProperty prop, XDObject obj, boolean isRelated)
            throws XDException
    {

        StringBuffer strBuff = new StringBuffer();

        XDFormProperty[] properties = relatedItem.getXDForm().getXDFormProperties();
        Vector regularProps = getRegularProps(relatedItem, properties);
        Vector pkProps = getPKProps(properties);

        XDClass cls = relatedItem.getXDForm().getBaseXDClass();

        strBuff.append(writeDBLPointerElement(prop, cls));

        if (_options.getExportObjectIDOption())
        {
            strBuff.append(writeDBLElement("objectId", obj.getObjectID(), null));

        }

        // write the properties ..
        strBuff.append(writeDBLProperties(relatedItem, pkProps, isRelated));
        strBuff.append(writeDBLProperties(relatedItem, regularProps, isRelated));

        return strBuff.toString();
    }

    /**
     * Writes a pointer based on the class name.
     * <p>
     * @param ptrProp an XDFormProperty representing the pointer.
     * @param cls the XDClass needed.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLPointerElement(XDFormProperty ptrProp, XDClass cls)
            throws XDException
    {
        try
        {
            StringBuffer strBuff = new StringBuffer();

            strBuff.append(startDBLPointerBlock(ptrProp.getDBName()));
            strBuff.append(writeDBLClassIDElement(cls.getDBName()));

            return strBuff.toString();
        }

        catch (XDException e)
        {
            throw new XDException(ptrProp.getDBName() + ":" + e.getMessage());
        }

    }

    /**
     * Writes the class ID element.
     * <p>
     * @param classDBName the db name of the XDClass.
     * @return a String
     * @throws XDException if an error occurs.
     */
    private String writeDBLClassIDElement(String classDBName)
            throws XDException
    {

        StringBuffer strBuff = new StringBuffer();
        strBuff.append(writeDBLElement("class", classDBName, null));
        return strBuff.toString();
    }

    /**
     * Begins the pointer block for the given pointer.
     * <p>
     * @param ptName the name of the pointer.
     * @return a String
     */
    private String startDBLPointerBlock(String ptName)
    {
        StringBuffer sz = new StringBuffer();

        sz.append("objectPtr ");
        sz.append(encodeStringForSpecialCharsForLHS(ptName));
        sz.append(" { " + StringUtils.NEWLINE);
        return sz.toString();
    }

    /**
     * Ends the pointer block.
     * <p>
     * @return a String
     */

    private String endDBLPointerBlock()
    {
        StringBuffer sz = new StringBuffer();
        sz.append("}" + StringUtils.NEWLINE);
        return sz.toString();
    }

    /**
     * Enquotes the value.
     * <p>
     * @param val a String that needs to be enquoted.
     * @return a String representing the quoted value.
     */
    private String enQuoteValue(String val)
    {
        String newVal = "";
        newVal = "\"" + val + "\"";
        return newVal;
    }

    /**
     * Writes user permission.
     * <p>
     * @param item the XDItem the user permission belongs to.
     * @return a String representing the user permission
     * @throws XDException if an error occurs.
     */
    private String writeUserPermission(XDItem item) throws XDException
    {
        XDBaseConnection conn = item.getConnection();
        XDClass cls = Profiler.getXDClassByDBName(conn, "S_UOO_CLASS");
        XDForm form = Profiler.getXDForm(cls, _formOptions);
        XDFormProperty prop = form.getXDFormPropertyByDBName("S_UOO_OBJ_ID");
        prop.setPointerValue(item);

        XDItemSet itemset = form.getXDItemSet();
        itemset.setReturnNoteCountMode(false);
        int rows = Profiler.executeQuery(itemset);
        if (rows == 0)
        {
            return "";
        }

        // The user lists live in fields that getUsers fills, so they are created here before each
        // call and emptied afterwards.
        _gUsers = new Vector();
        _rUsers = new Vector();
        getUsers(itemset);

        StringBuffer strBuff = new StringBuffer();

        strBuff.append("permGrantUsers { ");

        // Users are granted or revoked according to S_UOO_IS_GRANTED; a null flag counts as a
        // revoke. The permGrantUsers block is written even when both lists are empty.
        if ((_gUsers.size() > 0) || (_rUsers.size() > 0))
        {
            for (int i = 0; i < _gUsers.size(); i++)
            {
                String user = (String) _gUsers.elementAt(i);

                strBuff.append(StringUtils.NEWLINE + "add = ");
                strBuff.append(enQuoteValue(user));
                strBuff.append(";");
            }

            for (int i = 0; i < _rUsers.size(); i++)
            {
                String user = (String) _rUsers.elementAt(i);

                strBuff.append(StringUtils.NEWLINE + "remove = ");
                strBuff.append(enQuoteValue(user));
                strBuff.append(";");
            }

        }

        strBuff.append(StringUtils.NEWLINE + "} " + StringUtils.NEWLINE);
        _gUsers.removeAllElements();
        _rUsers.removeAllElements();
        return strBuff.toString();
    }

    /**
     * Writes group permission.
     * <p>
     * @param item the XDItem the group permission belongs to.
     * @return a String representing the group permission
     * @throws XDException if an error occurs.
     */
    private String writeGroupPermission(XDItem item) throws XDException
    {

        XDBaseConnection conn = item.getConnection();
        XDClass cls = Profiler.getXDClassByDBName(conn, "S_GOO_CLASS");
        XDForm form = Profiler.getXDForm(cls, _formOptions);
        XDFormProperty prop = form.getXDFormPropertyByDBName("S_GOO_OBJ_PTR");
        prop.setPointerValue(item);

        XDItemSet itemset = form.getXDItemSet();
        int rows = Profiler.executeQuery(itemset);
        if (rows == 0)
        {
            return "";
        }

        StringBuffer strBuff = new StringBuffer();
        Vector groups = getGroups(itemset);

        // The group block is written only when at least one group was found.
        if (groups.size() > 0)
        {
            strBuff.append("permGrantGroups { ");
            for (int i = 0; i < groups.size(); i++)
            {
                String grp = (String) groups.elementAt(i);
                strBuff.append(StringUtils.NEWLINE + "add = ");
                strBuff.append(enQuoteValue(grp));
                strBuff.append(";");
            }

            strBuff.append(StringUtils.NEWLINE + "} " + StringUtils.NEWLINE);

        }

        return strBuff.toString();

    }

    /**
     * Retrieves users associated with an item.
     * <p>
     * @param itemset the XDItemSet associated with this item.
     * @throws XDException if an error occurs.
     */
    private void getUsers(XDItemSet itemset) throws XDException
    {
        // get user properties
        XDFormProperty isGrantedProp = itemset.getXDForm().getXDFormPropertyByDBName("S_UOO_IS_GRANTED");
        XDFormProperty prop = itemset.getXDForm().getXDFormPropertyByDBName("S_UOO_USR_ID");
        XDFormProperty pk = (XDFormProperty) prop.getPointedPrimaryKeyByDBName("S_USR_NAME");

        // for each item
        int rows = itemset.getNumberOfRows();

        while (rows > 0)
        {
            for (int i = 0; i < rows; i++)
            {
                XDItem item = itemset.getXDItem(i);
                String value = item.getCanonicalStringValue(pk);
                String szIsGranted = item.getCanonicalStringValue(isGrantedProp);
                if ((szIsGranted != null) && (item.getXDValue(isGrantedProp).getBoolean() == true))

                {
                    _gUsers.addElement(value);
                }

                else
                {
                    _rUsers.addElement(value);
                }
            }

            rows = Profiler.nextPage(itemset);
        }
    }

    /**
     * Retrieves groups associated with an item.
     * <p>
     * @param itemset the XDItemSet associated with this item.
     * @throws XDException if an error occurs.
     */
    private Vector getGroups(XDItemSet itemset) throws XDException
    {
        XDFormProperty prop = itemset.getXDForm().getXDFormPropertyByDBName("S_GOO_PMG_ID");
        XDFormProperty pk = (XDFormProperty) prop.getPointedPrimaryKeyByDBName("S_PMG_NAME");

        Vector vec = new Vector();

        // for each item
        int rows = itemset.getNumberOfRows();

        while (rows > 0)
        {
            for (int i = 0; i < rows; i++)
            {
                XDItem item = itemset.getXDItem(i);
                String value = item.getCanonicalStringValue(pk);
                vec.addElement(value);
            }

            rows = Profiler.nextPage(itemset);
        }

        return vec;

    }

    /**
     * Writes the notes for the item in DBLoad format.
     * <p>
     * @param item the XDItem whose notes need to be written.
     * @return a String
     * @throws XDException if an error occurs.
     */

    private String writeNotes(XDItem item) throws XDException
    {

        // fact and non-fact classes without root entries have no notes
        if ((item.getBottomXDClass().getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES) ||
                (item.getBottomXDClass().getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES))
        {
            return null;
        }

        int noOfNotes = item.getNumberOfNotes();

        // When the item set returns note counts, a count of zero is trusted and the notes are not
        // fetched.
        if (noOfNotes == 0 && item.getXDForm().getXDItemSet().isReturnNoteCountMode())
        {
            return null;
        }

        XDNote[] notes = item.getNotes(); // class level notes - not included.
        int len = notes.length;

        if (len == 0)
        {
            return null;
        }

        StringBuffer strBuff = new StringBuffer();

        for (int i = 0; i < len; i++)
        {
            XDNote note = notes[i];

            String title = note.getLabel();
            String notesTypeName = null;
            if (note.getXDNoteType() != null)
            {
                notesTypeName = note.getXDNoteType().getLabel();
            }

            String languageCode = note.getLanguageCode();

            boolean isPrivate = note.isPrivate();
            String szIsPrivate = null;
            String szIsUrgent = null;
            if (isPrivate)
            {
                szIsPrivate = note.getConnection().getXDLocaleInfo().getTrueWord();
            }

            else
            {
                szIsPrivate = note.getConnection().getXDLocaleInfo().getFalseWord();
            }

            boolean isUrgent = note.isUrgent();
            if (isUrgent)
            {
                szIsUrgent = note.getConnection().getXDLocaleInfo().getTrueWord();
            }

            else
            {
                szIsUrgent = note.getConnection().getXDLocaleInfo().getFalseWord();
            }

            String text = note.getText();
            String objId = note.getObjectID();

            strBuff.append("text { ");

            if (title != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_TXD_NAME = ");
                title = encodeStringForSpecialCharsForRHS(title);
                strBuff.append(enQuoteValue(title) + ";");
            }

            if (text != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_TXD_TEXT = ");
                text = encodeStringForSpecialCharsForRHS(text);
                strBuff.append(enQuoteValue(text) + ";");
            }

            if (languageCode != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_TXD_LANGUAGE_CODE = ");
                languageCode = encodeStringForSpecialCharsForRHS(languageCode);
                strBuff.append(enQuoteValue(languageCode) + ";");
            }

            if (String.valueOf(isPrivate) != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_TXD_IS_PRIVATE = ");
                strBuff.append(enQuoteValue(szIsPrivate) + ";");
            }

            if (String.valueOf(isUrgent) != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_TXD_IS_URGENT_TEXT = ");
                strBuff.append(enQuoteValue(szIsUrgent) + ";");
            }

            if (notesTypeName != null)
            {
                strBuff.append(StringUtils.NEWLINE + "objectPtr S_TXD_ITY_ID {");
                strBuff.append(StringUtils.NEWLINE + "class = " + "S_ITY_CLASS"
                        + ";");
                strBuff.append(StringUtils.NEWLINE + "objectId = " + objId + ";");
                strBuff.append(StringUtils.NEWLINE + "S_ITY_NAME = ");

                notesTypeName = encodeStringForSpecialCharsForRHS(notesTypeName);
                strBuff.append(enQuoteValue(notesTypeName) + ";");
                strBuff.append(StringUtils.NEWLINE + "}");
            }

            strBuff.append(StringUtils.NEWLINE + "}" + StringUtils.NEWLINE);

        }

        return strBuff.toString();
    }

    /**
     * Writes the attachments for the item.
     * <p>
     * @param item the XDItem whose attachments need to be written.
     * @return a String
     * @throws XDException if an error occurs.
     */

    private String writeAttachments(XDItem item) throws XDException
    {

        // fact and non-fact classes without root entries have no attachments
        if ((item.getBottomXDClass().getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES) ||
                (item.getBottomXDClass().getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES))
        {
            return null;
        }

        int noOfAttachments = item.getNumberOfAttachments();
        int clsNoOfAttachments = item.getXDForm().getBaseXDClass().getNumberOfClassLevelAttachments();

        int totalCount = noOfAttachments + clsNoOfAttachments;

        // Class-level attachments are counted for this early exit, but only item-level attachments
        // are written below.
        if (totalCount == 0 && item.getXDForm().getXDItemSet().isReturnNoteCountMode())
        {
            return null;
        }

        XDAttachment[] attachments = item.getAttachments();
        int len = attachments.length; // only item level attachments

        if (len == 0)
        {
            return null;
        }

        StringBuffer strBuff = new StringBuffer();

        for (int i = 0; i < len; i++)
        {
            XDAttachment attachment = attachments[i];

            String type = attachment.getFileType();
            String title = attachment.getLabel();
            String subDir = attachment.getSubdirectory();
            String fileName = attachment.getFileName();
            String version = attachment.getRevision();
            String cmdName = null;
            if (attachment.getGraphicsCommand() != null)
            {
                cmdName = attachment.getGraphicsCommand().getLabel();
            }

            String fileHost = null;
            if (attachment.getHostName() != null)
            {
                fileHost = attachment.getHostName().getName();
            }

            String fileBasePath = null;
            if (attachment.getBasePath() != null)
            {
                fileBasePath = attachment.getBasePath().getName();
            }

            String fileView = null;
            if (attachment.getViewerCommand() != null)
            {
                fileView = attachment.getViewerCommand().getName();
            }

            String objId = attachment.getObjectID();
            String prefGroup = null;
            if (attachment.getPreferredByXDGroup() != null)
            {
                prefGroup = attachment.getPreferredByXDGroup().getLabel();
            }

            strBuff.append("attachment {");
            strBuff.append(StringUtils.NEWLINE + "switches { ");
            strBuff.append(StringUtils.NEWLINE + "localFileName = ");

            // The title is encoded once here and the encoded form is reused for S_GPH_TITLE.
            if (title != null)
            {
                title = encodeStringForSpecialCharsForRHS(title);
                strBuff.append(enQuoteValue(title) + ";");
            }

            else
            {
                strBuff.append(enQuoteValue("") + ";");
            }

            strBuff.append(StringUtils.NEWLINE + "status = ");
            // Every attachment is written with status CI.
            strBuff.append("CI;");
            strBuff.append(StringUtils.NEWLINE + "}");

            // title is already encoded above
            strBuff.append(StringUtils.NEWLINE + "S_GPH_TITLE = ");
            if (title != null)
            {
                strBuff.append(enQuoteValue(title) + ";");
            }

            else
            {
                strBuff.append(enQuoteValue("") + ";");
            }

            strBuff.append(StringUtils.NEWLINE + "S_GPH_TYPE = ");
            if (type != null)
            {
                type = encodeStringForSpecialCharsForRHS(type);
                strBuff.append(enQuoteValue(type) + ";");
            }

            else
            {
                strBuff.append(enQuoteValue("") + ";");
            }

            strBuff.append(StringUtils.NEWLINE + "S_GPH_CHAR_VERSION = ");
            if (version != null)
            {
                version = encodeStringForSpecialCharsForRHS(version);
                strBuff.append(enQuoteValue(version) + ";");
            }

            else
            {
                strBuff.append(enQuoteValue("") + ";");
            }

            if (cmdName != null)
            {
                strBuff.append(StringUtils.NEWLINE + "objectPtr S_GPH_CMD_ID {");
                strBuff.append(StringUtils.NEWLINE + "objectId = " + objId + ";");
                strBuff.append(StringUtils.NEWLINE + "S_CMD_NAME = ");

                cmdName = encodeStringForSpecialCharsForRHS(cmdName);
                strBuff.append(enQuoteValue(cmdName) + ";");
                strBuff.append(StringUtils.NEWLINE + "}");
            }

            if (fileHost != null)
            {
                strBuff.append(StringUtils.NEWLINE
                        + "objectPtr S_GPH_FILE_HOST_ALS_PTR {");
                strBuff.append(StringUtils.NEWLINE + "objectId = " + objId + ";");
                strBuff.append(StringUtils.NEWLINE + "S_ALS_NAME = ");

                fileHost = encodeStringForSpecialCharsForRHS(fileHost);
                strBuff.append(enQuoteValue(fileHost) + ";");
                strBuff.append(StringUtils.NEWLINE + "}");
            }

            if (fileBasePath != null)
            {
                strBuff.append(StringUtils.NEWLINE
                        + "objectPtr S_GPH_FILE_BASEPATH_ALS_PTR {");
                strBuff.append(StringUtils.NEWLINE + "objectId = " + objId + ";");
                strBuff.append(StringUtils.NEWLINE + "S_ALS_NAME = ");

                fileBasePath = encodeStringForSpecialCharsForRHS(fileBasePath);
                strBuff.append(enQuoteValue(fileBasePath) + ";");
                strBuff.append(StringUtils.NEWLINE + "}");
            }

            if (subDir != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_GPH_FILE_SUBDIR = ");
                subDir = encodeStringForSpecialCharsForRHS(subDir);
                strBuff.append(enQuoteValue(subDir) + ";");
            }

            if (fileName != null)
            {
                strBuff.append(StringUtils.NEWLINE + "S_GPH_FILE_NAME = ");
                fileName = encodeStringForSpecialCharsForRHS(fileName);
                strBuff.append(enQuoteValue(fileName) + ";");
            }

            if (fileView != null)
            {
                strBuff.append(StringUtils.NEWLINE + "objectPtr S_GPH_UNIX_COM_ALS_PTR {");
                strBuff.append(StringUtils.NEWLINE + "objectId = " + objId + ";");

                strBuff.append(StringUtils.NEWLINE + "S_ALS_NAME = ");

                fileView = encodeStringForSpecialCharsForRHS(fileView);
                strBuff.append(enQuoteValue(fileView) + ";");
                strBuff.append(StringUtils.NEWLINE + "}");
            }

            strBuff.append(StringUtils.NEWLINE + "}" + StringUtils.NEWLINE);

        }

        return strBuff.toString();
    }

    /**
     * @exclude Prints an item for debugging purposes
     * <p>
     * @throws XDException if something happens
     * @param item the XDItem to print
     */
    private void printItem(XDItem item) throws XDException
    {

        String sz = item.getXDForm().getBaseXDClass().getName() + ":"
                + item.getXDForm().getName() + "=";
        XDFormProperty[] properties = item.getXDForm().getXDFormProperties();

        sz += "{";

        sz += "EDIT OPERATION=" + item.getEditOperation() + " ,";
        for (int j = 0; j < properties.length; j++)
        {
            XDFormProperty prop = properties[j];
            if (prop.isSystem())
            {
                continue;
            }

            if (prop.isPointer())
            {
                XDProperty[] pkeys = prop.getPointedPrimaryKeys();

                String col = prop.getLabel();
                String val = item.getCanonicalStringValue(prop);
                if (pkeys.length > 0)
                {
                    sz += col + "=" + val + ", ";
                }

                else
                {
                    sz += col + "=" + val;
                }

                for (int k = 0; k < pkeys.length; k++)
                {

                    XDFormProperty pk = (XDFormProperty) pkeys[k];
                    if (pk.isPointer())
                    {
                        XDProperty[] pkpks = prop.getPointedPrimaryKeys();

                        for (int p = 0; p < pkpks.length; p++)
                        {
                            XDFormProperty pkpk = (XDFormProperty) pkpks[p];
                            col = pkpk.getLabel();
                            val = item.getCanonicalStringValue(pkpk);

                            if (!(p == (pkpks.length - 1)))
                            {
                                sz += col + "=" + val + ", ";
                            }

                            else
                            {
                                sz += col + "=" + val;
                            }
                        }

                    }
                    else
                    {
                        col = pk.getLabel();
                        val = item.getCanonicalStringValue(pk);

                        if ((!(k == (pkeys.length - 1))))
                        {
                            sz += col + "=" + val + ", ";
                        }
                        else
                        {
                            sz += col + "=" + val;
                        }

                    }

                }

            }
            else
            {
                String col = prop.getLabel();
                String val = item.getCanonicalStringValue(prop);
                if (!(j == (properties.length - 1)))
                {
                    sz += col + "=" + val + ", ";
                }
                else
                {
                    sz += col + "=" + val;
                }

            }

        }

        sz += "}";

        System.out.println(sz);

    }

    /**
     * This method will will encode certain characters and string.
     * <p>
     * This method will handle following characters 1. " 2. \
     * <p>
     * @param inputStr
     *            Input String
     * @return String the modifed string
     */
    public String encodeStringForSpecialCharsForRHS(String inputStr)
    {
        if (inputStr == null)
        {
            return null;
        }

        StringBuffer newBuff = new StringBuffer();
        StringBuffer buff = new StringBuffer(inputStr);

        for (int i = 0; i < buff.length(); i++)
        {
            char c = buff.charAt(i);

            // On the value side both the quote and the backslash are escaped, so a value such as
            // a\"b is written as a\\\"b. This keeps a value from ending the quoted string early.
            if ((c == '\"') || (c == '\\'))
            {
                newBuff.append("\\");
                newBuff.append(c);
            }

            // handle for multi-bytes
            else
            {
                String sz = encodeForMultiByte(c);
                newBuff.append(sz);
            }
        }

        return newBuff.toString();
    }

    /**
     * This method will will encode certain characters and string.
     * <p>
     * This method will handle following characters 1. "
     * <p>
     * @param inputStr
     *            Input String
     * @return String the modified string
     */
    public String encodeStringForSpecialCharsForLHS(String inputStr)
    {

        if (inputStr == null)
        {
            return null;
        }

        StringBuffer newBuff = new StringBuffer();
        StringBuffer buff = new StringBuffer(inputStr);

        for (int i = 0; i < buff.length(); i++)
        {
            char c = buff.charAt(i);

            // On the name side only the quote is escaped; a backslash is copied as it is.
            if ((c == '\"'))
            {
                newBuff.append("\\");
                newBuff.append(c);
            }

            // handle for multi-bytes
            else
            {
                String sz = encodeForMultiByte(c);
                newBuff.append(sz);
            }
        }

        return newBuff.toString();
    }

    /**
     * Encodes a character above 255 as a four digit unicode escape sequence.
     * <p>
     * @param c
     *            the character to encode
     * @return String the encoded character
     */
    private String encodeForMultiByte(char c)
    {
        Character ch = new Character(c);
        if (ch.hashCode() > 255)
        {
            String code = Integer.toHexString(ch.hashCode());

            if (code.length() < 4)
            {
                int len = code.length();
                for (int j = len; j < 4; j++)
                {
                    code = "0" + code;
                }

            }

            return "\\u" + code;
        }

        else
        {
            return c + "";
        }

    }

    /**
     * This method will copy cnf Ids to a vector.
     */
    private void copyCNFObjectIdsForCompoundForm(XDItem item)
            throws XDException
    {

        if (!(item.getXDForm().getBaseXDClass().getDBName().equals("S_CNR_CLASS")))
        {
            // not a compound form
            return;
        }

        // The vector is created on first use and stored back into the shared options, so later
        // items add to the same list.
        Vector cnfObjectIds = (Vector) _options.getProperties().get(CNF_OBJ_IDS);
        if (cnfObjectIds == null)
        {
            // initialise the variable
            cnfObjectIds = new Vector();
            _options.getProperties().put(CNF_OBJ_IDS, cnfObjectIds);
        }

        XDFormProperty prop = item.getXDForm().getXDFormPropertyByDBName("S_CNR_CNF_ID");
        String value = item.getCanonicalStringValue(prop);

        if ((value != null) && !cnfObjectIds.contains(value))
        {
            cnfObjectIds.addElement(value);
        }
    }

    /**
     * These form options are replaced at the start of each export call and used for every form
     * built while that call runs.
     */
    private XDFormOptions _formOptions = null;
    PrintWriter _pw = null;
    private boolean _isCancelled = false;
    /**
     * Holds the object ids of related items already written in the current page.
     */
    private Vector _ptrObjectIDCache = new Vector();
    private XDObserver _observer = null;
    private XDExportOptions _options = null;
    private Vector _gUsers = null;
    private Vector _rUsers = null;
    static String ORG_OBJ_IDS = "ORG_OBJ_IDS";
    static String CNF_OBJ_IDS = "CNF_OBJ_IDS";

    /**
     * DBLProperty.java : Used to store the look up information in a Import Info
     * <p>
     * <b>Description:</b><br>
     * Used by the DBLoadExportHandler.java to create the lookups.
     * <p>
     */
    class DBLProperty
    {
        String _name = null;
        String _ptrClassName = null;
        boolean _isPointer = false;
        Hashtable _pks = new Hashtable();
        String _value;
        String _uom;

    }
}
