/*
 * Streams an XML export of items to a PrintWriter, and takes every element and attribute name from
 * the export options' Properties. A caller writes the document header first, then for each item
 * set an item-set header, the items (through export) and an item-set footer, and finally the
 * document footer; the later calls close the tags the earlier ones left open. Each item passes
 * through writeItemElement to writeProperties and writeProperty, and pointer properties may query
 * related items and recurse back into writeProperties. The calls share the form options set by
 * export, the per-page cache of expanded object IDs, the cancel flag, and the org and CNF object
 * ID vectors kept in the options' Properties.
 */
package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDAttachmentStatusENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassUsageENC;
import com.i2.explore.xdapi.XDDBVendorENC;
import com.i2.explore.xdapi.XDDataTypeENC;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Builds each piece of the document as a string, then prints and flushes it, so output reaches the
 * writer item by item rather than all at the end.
 */
class XMLExportHandler
{


	/*-------------------------------------------------------------------------
		The element names used in the export are read from a Properties
		object (see initialize()).
	 -------------------------------------------------------------------------*/

	public XMLExportHandler(PrintWriter pw, XDObserver observer, XDExportOptions options) throws XDException
	{
		_props = options.getProperties();
		_pw = pw;
		_options = options;
		_observer = observer;

		// Every element name field stays null until initialize has read it, so this call must come
		// before any write method is used.
		initialize(_props);
	}



	/**
	 * The root element and the export data item set element are left open here, and writeFooter
	 * closes them in the reverse order.
	 */
	public void writeHeader(XDBaseConnection xconn) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		strBuff.append(startDocument());
		strBuff.append(writeDTD());
		strBuff.append(writeXSLStatement());
		strBuff.append(writeAXMLElement(xconn));
		// The export data item set is opened straight after the root start tag, so every item set
		// written later sits inside it.
		strBuff.append(writeNameElement(_expdataitemset));

		_pw.print(strBuff.toString());
		_pw.flush();
	}


	/**
	 * Opens an item set and describes the form's base class; writeItemSetFooter must be called
	 * afterwards to close the item set.
	 */
	public void writeItemSetHeader(XDForm xForm) throws XDException
	{
		XDClass baseClass;
		baseClass = xForm.getBaseXDClass();

		StringBuffer strBuff = new StringBuffer();
		strBuff.append(writeNameElement(_itemset));
		strBuff.append(writeClassIDElement(baseClass));

		_pw.print(strBuff.toString());
		_pw.flush();
	}


	/**
	 * Same as the form-based variant, but the class block carries only the database name, with no
	 * label and no object ID.
	 */
	public void writeItemSetHeader(String baseClassDBName) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(writeNameElement(_itemset));
		strBuff.append(writeClassIDElement(baseClassDBName));

		_pw.print(strBuff.toString());
		_pw.flush();
	}



	/**
	 * Sets the form options before writing because every nested form built through Profiler for
	 * pointers, permissions or related items reuses _formOptions.
	 */
	public void export(XDItemSet itemset) throws XDException
	{
		try
		{
			_formOptions = itemset.getXDForm().getConnection().getXDFormOptions();

			_formOptions.setExposeHiddenProperties(true);
			_formOptions.setAutoGenerateRelatedPointer(true);

			writeItemSet(itemset);
			// This line runs only when writeItemSet returns normally, which includes an early
			// return on cancel; the finally block then clears the flag so the next export starts
			// uncancelled.
			itemset.removeAllRows();
		}
		finally
		{
			_isCancelled = false;
		}
	}


	/**
	 * Writes one item without paging, without resetting the cancel flag and without clearing the
	 * object ID cache; a null result, which means the form has no primary key, prints nothing.
	 */
	public void export(XDItem item) throws XDException
	{

		_formOptions = item.getXDForm().getConnection().getXDFormOptions();

		_formOptions.setExposeHiddenProperties(true);
		_formOptions.setAutoGenerateRelatedPointer(true);


		String sz = writeItemElement(item);
		if (sz != null)
		{
			_pw.print(sz);
			_pw.flush();
		}

	}

	/**
	 * Prints the given text exactly as passed, with no escaping, and flushes it.
	 */
	public void export(String xml) throws XDException
	{
		_pw.print(xml);
		_pw.flush();
	}


	public void writeItemSetFooter() throws XDException
	{
		_pw.print(endElement(_itemset));
		_pw.flush();
	}


	/**
	 * Closes the two elements that writeHeader left open, innermost first.
	 */
	public void writeFooter() throws XDException
	{
		String sz = endElement(_expdataitemset);
		sz = sz + endElement(_axml);
		_pw.print(sz);
		_pw.flush();
	}


	/**
	 * Only sets a flag; the paging loops check it before each page and before each item, and the
	 * export methods reset it when they finish.
	 */
	public void cancel()
	{
		_isCancelled = true;
	}




	/**
	 * Writes one action property on every row of the item set as a modify element; the
	 * writeItemSet overload it calls sets the form options itself.
	 */
	void export(XDItemSet itemset, XDFormProperty prop, String value) throws XDException
	{
		try
		{
			writeItemSet(itemset, prop, value);
			itemset.removeAllRows();
		}
		finally
		{
			_isCancelled = false;
		}
	}


	/**
	 * Walks the item set page by page until a page reports no rows or the item set becomes
	 * inactive.
	 */
	private void writeItemSet(XDItemSet itemset) throws XDException
	{
		String sz = null;

		int numRows = itemset.getNumberOfRows();

		while (numRows > 0)
		{

			if (_isCancelled) return;
			// The cache is cleared once per page, so a related item is expanded in full at most
			// once per page; later pointers to it in the same page are written as references only.
			_objectIDCache.removeAllElements();

			for (int i = 0; i < numRows; i++)
			{
				if (_isCancelled) return;
				XDItem item = itemset.getXDItem(i);

				try
				{

					sz = writeItemElement(item);
					if (sz != null)
					{
						_pw.print(sz);
						_pw.flush();
					}
				}
				catch (XDException e)
				{
					if (_observer != null)
					{
						_observer.handleError(e);
					}
				}

			}

			_pw.flush();
			if (itemset.isInactive()) break;
			// getNextPage returns the number of rows on the next page, and zero ends the loop.
			numRows = itemset.getNextPage();
		}
	}


	/**
	 * For each page, sets the given value on the item set and then writes each row as a modify
	 * element carrying only that property.
	 */
	private void writeItemSet(XDItemSet itemset, XDFormProperty prop, String value) throws XDException
	{
		_formOptions = itemset.getXDForm().getConnection().getXDFormOptions();

		_formOptions.setExposeHiddenProperties(true);
		_formOptions.setAutoGenerateRelatedPointer(true);

		String sz = null;

		int numRows = itemset.getNumberOfRows();

		while (numRows > 0)
		{

			if (_isCancelled) return;


			// do the batch-wide-value set
			itemset.setCanonicalStringValue(prop, value);


			for (int i = 0; i < numRows; i++)
			{
				if (_isCancelled) return;
				XDItem item = itemset.getXDItem(i);

				try
				{
					sz = writeItemForExecPendOp(item, prop);
				}
				catch (XDException e)
				{
					if (_observer != null)
					{
						_observer.handleError(e);
					}
					// Skips printing when the item failed, so a failed row produces no output.
					continue;
				}


				_pw.print(sz);
				_pw.flush();
				sz = null;

			}

			// Called once per page after its rows are written and before the next page is fetched.
			itemset.revertRow();
			if (itemset.isInactive()) break;
			numRows = itemset.getNextPage();
		}
	}


	private String startDocument() throws XDException
	{
		// The encoding in the XML declaration comes from the EncodingFormat property.
		return "<?xml version=\"1.0\" encoding=\"" + _props.get("EncodingFormat") + "\"?>" + StringUtils.NEWLINE;
	}

	/**
	 * Chooses between two DOCTYPE forms: an internal subset taken from the DTD property when
	 * GenerateDTDOption is exactly "true", and otherwise an external SYSTEM reference to "file:"
	 * followed by DTDFileName, which falls back to the root element name; for a root named root
	 * that reference reads file:root.
	 */
	private String writeDTD() throws XDException
	{
		String parsedStr = (String) _props.get("DTD");
		if (parsedStr == null) parsedStr = "";

		String dtdFileName = (String) _props.get("DTDFileName");
		// The fallback file name is the root element name, so the external DTD is looked up under
		// that name.
		if (dtdFileName == null) dtdFileName = _axml;

		if ("true".equals((String)_props.get("GenerateDTDOption")))
		{
			String value = "<!DOCTYPE " + _axml + " [" + StringUtils.NEWLINE;
			value = value + parsedStr;
			value = value + "]>" + StringUtils.NEWLINE;

			return value;
		}
		else
		{
			String value = "<!DOCTYPE " + _axml;
			value = value + " " + "SYSTEM" + " ";
			value = value + "\"" + "file:" + dtdFileName + "\" ";
			value = value + '>' + StringUtils.NEWLINE;

			return value;
		}
	}

	/**
	 * Returns an empty string when no XSLFileName is set, so the stylesheet instruction is
	 * optional.
	 */
	private String writeXSLStatement() throws XDException
	{
		String xslFileName = (String) _props.get("XSLFileName");
		if (xslFileName == null)
		{
			return "";
		}
		String value = "<?xml-stylesheet type=\"text/xsl\" href=\"";
		value = value + xslFileName + "\"?>" + StringUtils.NEWLINE;

		return value;
	}


	/**
	 * Writes the root start tag with version, author, an optional locale and a timestamp, and
	 * leaves the element open for writeFooter to close.
	 */
	private String writeAXMLElement(XDBaseConnection conn) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("<" + _axml + " " + _version + "=\"");
		strBuff.append(_axmlversion + "\"");
		strBuff.append(" " + _author + "=\"");
		strBuff.append("" + _authorname + "\"");

		// The locale attribute is written only when the connection has a locale group and
		// all-locale export is off, because all-locale exports write each locale's value as a
		// separate subordinate property instead.
		if ((conn.getXDLocaleInfo().getXDLocaleGroup() != null) && (!_options.getExportAllLocaleOption()))
		{
			String locale = conn.getXDLocaleInfo().getXDLocaleGroup().getCode();
			strBuff.append(" " + _locale + "=\"");
			strBuff.append("" + locale + "\"");
		}
		strBuff.append(" " + _timestamp + "=\"");

		// The timestamp uses the pattern from the timeformat property, applied to the current time
		// at the moment the header is written.
		SimpleDateFormat formatter = new SimpleDateFormat(_timeformat);
		String value = formatter.format(new Date());
		strBuff.append(value + '"');
		strBuff.append(" >");
		strBuff.append(StringUtils.NEWLINE);

		return strBuff.toString();
	}

	/**
	 * Escapes only the text through normalizeToXML; the element name is written as given.
	 */
	private String writeElement(String name, String textval)
	{
		StringBuffer sz = new StringBuffer();

		sz.append("<");
		sz.append(name);
		sz.append(">");
		sz.append(StringUtils.normalizeToXML(textval));
		sz.append(endElement(name));

		return sz.toString();
	}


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
	 * The class ID block always holds the label and the database name; the object ID is added only
	 * when the object ID export option is on.
	 */
	private String writeClassIDElement(XDClass xdClass) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		strBuff.append(writeNameElement(_classid));
		strBuff.append(writeElement(_label, xdClass.getName()));
		strBuff.append(writeElement(_expdbname, xdClass.getDBName()));


		if (_options.getExportObjectIDOption())
		{
			strBuff.append(writeElement(_expobjid, xdClass.getObjectID()));
		}

		strBuff.append(endElement(_classid));

		return strBuff.toString();
	}

	private String writeClassIDElement(String className) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		strBuff.append(writeNameElement(_classid));
		strBuff.append(writeElement(_expdbname, className));

		strBuff.append(endElement(_classid));

		return strBuff.toString();
	}



	/**
	 * Keeps the form's property order, so primary key values appear in the same order as on the
	 * form.
	 */
	private Vector getPKProps(XDFormProperty[] properties) throws XDException
	{
		Vector pkProps = new Vector();

		int len = properties.length;
		for (int i = 0; i < len; i++)
		{
			XDFormProperty prop = properties[i];
			if (prop.isPrimaryKey())
			{
				pkProps.addElement(prop);
			}
		}
		return pkProps;
	}

	/**
	 * Selects every non-key property; system properties are included only when the
	 * system-properties option is on.
	 */
	private Vector getRegularProps(XDItem item, XDFormProperty[] properties) throws XDException
	{
		Vector regularProps = new Vector();

		int len = properties.length;
		for (int i = 0; i < len; i++)
		{
			XDFormProperty prop = properties[i];
			if (!prop.isPrimaryKey())
			{
				if (prop.isSystem())
				{
					if (_options.getExportSystemPropertiesOption())
					{
						regularProps.addElement(prop);
					}
				}
				else
				{
					regularProps.addElement(prop);
				}
			}
		}
		return regularProps;
	}


	// xml element write item function. The Item object is changed to
	// xmldata representation in this method.
	private String writeItemElement(XDItem item) throws XDException
	{
		// Builds the complete element in memory and returns it; the caller does the printing.
		StringBuffer strBuff = new StringBuffer();

		// Records S_ORG_CLASS object IDs only when some other code has already put the ORG_OBJ_IDS
		// vector into the options; contains keeps each ID in it once. This runs before the primary
		// key check, so an item that is skipped later is still recorded.
		if ((item.getBottomXDClass().getDBName().equals("S_ORG_CLASS")) && (_options.getProperties().get(ORG_OBJ_IDS) != null))
		{
			Vector vec = (Vector) _options.getProperties().get(ORG_OBJ_IDS);
			if (!vec.contains(item.getObjectID()))
			{
				vec.addElement(item.getObjectID());
			}
		}


		Vector pkProps = getPKProps(item.getXDForm().getXDFormProperties());
		Vector regularProps = getRegularProps(item, item.getXDForm().getXDFormProperties());

		// The element name follows the export operation; any operation other than insert, modify
		// or delete falls through to the insert-or-modify element.
		if (_options.getOperation() == XDOperationENC.INSERT)
		{
			strBuff.append(writeNameElement(_iteminsert));
		}
		else if (_options.getOperation() == XDOperationENC.MODIFY)
		{
			strBuff.append(writeNameElement(_itemmodify));
		}
		else if (_options.getOperation() == XDOperationENC.DELETE)
		{
			strBuff.append(writeNameElement(_itemdelete));
		}
		else
		{
			strBuff.append(writeNameElement(_iteminsertmodify));
		}

		// An item whose form has no primary key is dropped: the opening tag already appended is
		// discarded, and neither the CNF copy nor the observer success call happens.
		if (pkProps.size() == 0)
		{
			return null;
		}
		strBuff.append(writeNameElement(_itemid));
		boolean isObjectOption = false;

		// With the object ID option on, the object ID replaces the key values and the detail block
		// below is skipped as well.
		if (_options.getExportObjectIDOption())
		{
			strBuff.append(writeElement(_expobjid, item.getObjectID()));
			isObjectOption = true;
		}
		else
		{
			strBuff.append(writeProperties(item, pkProps, false));
		}

		strBuff.append(endElement(_itemid));

		// A delete carries only the identity block, never the detail properties.
		if (_options.getOperation() != XDOperationENC.DELETE)
		{
			if (!isObjectOption)
			{
				strBuff.append(writeNameElement(_itemdetail));
				strBuff.append(writeProperties(item, regularProps, false));
				strBuff.append(endElement(_itemdetail));
			}
		}

		// Group permissions are written before user permissions; each writer returns an empty
		// string when no permission rows exist.
		if (_options.getExportPermissionForItemOption())
		{
			String groups = writeGroupPermission(item);
			if (groups != null)
			{
				strBuff.append(groups);
			}

			String users = writeUserPermission(item);
			if (users != null)
			{
				strBuff.append(users);
			}
		}


		if (_options.getExportNotesForItemOption())
		{
			String notes = writeNotes(item);
			if (notes != null)
			{
				strBuff.append(notes);
			}
		}


		if (_options.getExportAttachmentsForItemOption())
		{
			String attachments = writeAttachments(item);
			if (attachments != null)
			{
				strBuff.append(attachments);
			}
		}

		// The closing tag is chosen by the same operation test as the opening tag, so the two
		// always match.
		if (_options.getOperation() == XDOperationENC.INSERT)
		{
			strBuff.append(endElement(_iteminsert));
		}
		else if (_options.getOperation() == XDOperationENC.MODIFY)
		{

			strBuff.append(endElement(_itemmodify));
		}
		else if (_options.getOperation() == XDOperationENC.DELETE)
		{
			strBuff.append(endElement(_itemdelete));
		}
		else
		{
			strBuff.append(endElement(_iteminsertmodify));
		}


		// Runs only once the item element has been fully built, so an item that throws part-way is
		// not recorded.
		copyCNFObjectIdsForCompoundForm(item);

		if (_observer != null)
		{
			// Success is reported once the string is built, before the caller prints it.
			_observer.handleItemSuccess(item);
		}
		return strBuff.toString();
	}


	/**
	 * Always writes a modify element whose detail holds only the action property; unlike
	 * writeItemElement it has no empty-key check and writes no permissions, notes or attachments.
	 */
	private String writeItemForExecPendOp(XDItem item, XDFormProperty actionProp) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		Vector pkProps = getPKProps(item.getXDForm().getXDFormProperties());
		Vector regularProps = new Vector();
		regularProps.addElement(actionProp);

		strBuff.append(writeNameElement(_itemmodify));
		strBuff.append(writeNameElement(_itemid));
		boolean isObjectOption = false;

		if (_options.getExportObjectIDOption())
		{
			strBuff.append(writeElement(_expobjid, item.getObjectID()));
			isObjectOption = true;
		}
		else
		{
			strBuff.append(writeProperties(item, pkProps, false));
		}

		strBuff.append(endElement(_itemid));

		if (!isObjectOption)
		{
			strBuff.append(writeNameElement(_itemdetail));
			strBuff.append(writeProperties(item, regularProps, false));
			strBuff.append(endElement(_itemdetail));
		}

		strBuff.append(endElement(_itemmodify));


		if (_observer != null)
		{
			_observer.handleItemSuccess(item);
		}
		return strBuff.toString();
	}


	/**
	 * Applies three filters in order: hidden properties only when the hidden option is on, system
	 * properties only when the system option is on, and system properties never for a related item
	 * even with that option. A visible system property with the system option on is written for
	 * the main item but skipped inside a pointer's identity block.
	 */
	private String writeProperties(XDItem item, Vector propList, boolean isRelated) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		int len = propList.size();
		for (int i = 0; i < len; i++)
		{
			XDFormProperty prop = (XDFormProperty) propList.elementAt(i);
			if (!(prop.isHidden() || prop.isHiddenFromDisplay()) || (_options.getExportHiddenPropertiesOption()))
			{
				if (!prop.isSystem() || _options.getExportSystemPropertiesOption())
				{
					if (prop.isSystem() && isRelated)
					{
						continue;
					}
					else
					{

						strBuff.append(writeProperty(item, prop, isRelated));
					}
				}
			}
		}
		return strBuff.toString();
	}

	/**
	 * A pointer is either expanded into its related item's full detail or written as an identity
	 * reference, depending on the related-item option; any other property becomes one value
	 * element.
	 */
	private String writeProperty(XDItem item, XDFormProperty prop, boolean isRelated) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		// if the property is pointer type, the recursive work.
		if (prop.isPointer())
		{
			// get the object id from item value of pointer.

			XDObject obj = item.getPointerValue(prop);
			if (_options.getExportRelatedItemOption())
			{
				strBuff.append(exportRelatedItem(prop, obj, item));
			}
			else
			{
				strBuff.append(writePointerAndItemID(prop, obj, item, isRelated));
			}
		}
		else
		{
			// With all-locale export on, each subordinate of a composite property is written as
			// its own property element; setRetrieveAllSubordinates must be called before
			// getSubordinateXDProperties so that every subordinate comes back.
			if (prop.isComposite() && (_options.getExportAllLocaleOption()))
			{

				prop.setRetrieveAllSubordinates(true);
				XDProperty[] subProps = prop.getSubordinateXDProperties();
				for (int k = 0; k < subProps.length; k++)
				{
					strBuff.append(writePropertyElement(item, (XDFormProperty)subProps[k], isRelated));
				}
			}
			else
			{
				strBuff.append(writePropertyElement(item, prop, isRelated));
			}
		}
		return strBuff.toString();
	}

	/**
	 * Writes the key values that identify a pointed-at object. When the pointer exposes no pointed
	 * primary keys, it queries the object's own bottom class form and writes that form's key
	 * properties from the first returned row; otherwise it writes the pointed key properties from
	 * the pointing item itself.
	 */
	private String writePKProperties(XDProperty[] propList, XDItem item, XDObject obj, XDClass ptdClass) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		XDClass cls;

		int len = propList.length;

		if (propList.length == 0)
		{
			cls = null;
			try
			{
				// getBottomXDClass can throw; the catch then finds the class by querying the
				// pointer's class for this object.
				cls = obj.getBottomXDClass();
			}
			catch (XDException e)
			{
				// we can get an exception here that cannot get bottom class
				// we need to find a class where it is being used, from the pointer block's class
				cls = findBottomClassForObj(obj,ptdClass);
			}

			// Uses the _formOptions set by the export call, so this path is only valid during an
			// export.
			XDForm form = Profiler.getXDForm(cls, _formOptions);
			XDItemSet itemset = form.getXDItemSet();
			form.setObjectIDProperty(obj);
			Profiler.executeQuery(itemset);

			Vector pkProps = getPKProps(form.getXDFormProperties());
			strBuff.append(writeProperties(itemset.getXDItem(0), pkProps, true));
			return strBuff.toString();
		}
		for (int i = 0; i < len; i++)
		{
			// Applies the same hidden and system filters as writeProperties, and passes isRelated
			// as true so that null non-key values are not turned into "@".
			XDFormProperty prop = (XDFormProperty) propList[i];
			if (!(prop.isHidden() || prop.isHiddenFromDisplay()) || _options.getExportHiddenPropertiesOption())
			{
				if (!prop.isSystem() || _options.getExportSystemPropertiesOption())
				{
					strBuff.append(writeProperty(item, prop, true));
				}
			}
		}
		return strBuff.toString();
	}


	/**
	 * Writes a property element whose value is "@", the marker this export uses for a null value,
	 * together with the property's unit of measure.
	 */
	private String writeNullPropertyElement(XDFormProperty prop) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(writeNameElement(_property));
		strBuff.append(writeElement(_label, prop.getLabel()));
		strBuff.append(writeElement(_expdbname, prop.getDBName()));

		strBuff.append(writeValueElement("@", prop));

		strBuff.append(getUOMElement(prop));

		strBuff.append(endElement(_property));
		return strBuff.toString();
	}

	private String writePropertyElement(XDItem item, XDFormProperty prop, boolean isRelated) throws XDException
	{

		// do not export OBJ_ID, CLASS_ID and OBJ_TYPE
		if ((prop.getDBName().equalsIgnoreCase("OBJ_ID")) ||
		        (prop.getDBName().equalsIgnoreCase("CLASS_ID")) ||
		        (prop.getDBName().equalsIgnoreCase("OBJ_TYPE")))
		{
			return "";
		}

		// checkValue returns null for a null value that should be left out, and the property is
		// then omitted entirely.
		String stringVal = item.getCanonicalStringValue(prop);
		stringVal = checkValue(prop, stringVal, isRelated);
		if (stringVal == null)
		{
			return "";
		}

		// SOURCE DB != TARGET DB
		// special handling of data type
		if (prop.getDBName().equalsIgnoreCase("S_LDD_DBMS_DATA_TYPE"))
		{
			// The data type is translated only when the source connection's vendor name differs,
			// ignoring case, from the target vendor option.
			if (!prop.getConnection().getDBVendor().toString().equalsIgnoreCase(_options.getTargetDBVendor()))
			{
				try
				{
					// Maps the source type name to the target name through the LDD resource. If
					// anything in this block throws, including a failed parseInt of a null length,
					// the catch below restores the unmapped canonical value.
					if (_options.getLDDResource() != null)
					{
						String value = stringVal; // S_LDD_DBMS_DATA_TYPE

						// derived info of target DB data type
						XDFormProperty pLength = item.getXDForm().getXDFormPropertyByDBName("S_LDD_LEN", true);
						String vLength = item.getCanonicalStringValue(pLength);


						XDFormProperty pPrecision = item.getXDForm().getXDFormPropertyByDBName("S_LDD_PRECISION", true);
						String vPrecision = item.getCanonicalStringValue(pPrecision);


						// map the source data type to the target data type via the LDD resource
						value = _options.getLDDResource().getString(value);
						if (value == null)
						{
							value = "";
						}
						stringVal = value;


						//----------- dynamic check for ambiguous and special quick conversion -----------//
						if (stringVal.equalsIgnoreCase("NUMBER") && (_options.getTargetDBVendor() != null) && (_options.getTargetDBVendor().equalsIgnoreCase("DB2")) && (item.getConnection().getDBVendor() == XDDBVendorENC.ORACLE))
						{
							int nLength = Integer.parseInt(vLength);
							int nPrecision = Integer.parseInt(vPrecision);

							if ((nLength >= 15) && (nPrecision == 0))
							{
								stringVal = "BIGINT";
							}
							else if ((nLength <= 5) && (nPrecision == 0))
							{
								stringVal = "SMALLINT";
							}
							else if ((nLength > 5) && (nLength < 15) && (nPrecision == 0))
							{
								stringVal = "INTEGER";
							}
							else if ((nPrecision > 0))
							{
								stringVal = "DECIMAL";
							}
							else
							{
								stringVal = "BIGINT";//just select BIGINT
							}
						}


						// When the target vendor is "ORACLE", the integer and decimal type names
						// produced above are folded back into NUMBER.
						if (stringVal.equalsIgnoreCase("BIGINT") || stringVal.equalsIgnoreCase("SMALLINT") || stringVal.equalsIgnoreCase("INTEGER") || stringVal.equalsIgnoreCase("DECIMAL"))
						{
							if ((_options.getTargetDBVendor() != null) && (_options.getTargetDBVendor().equalsIgnoreCase("ORACLE")))
							{
								stringVal = "NUMBER";
							}
						}

						//--------------------------------------------------------------------------------//
					}
					else
					{
						// Without an LDD resource, the raw canonical value is written, without
						// checkValue's "@" handling.
						stringVal = item.getCanonicalStringValue(prop);
					}
				}
				catch (Exception e)
				{
					stringVal = item.getCanonicalStringValue(prop);
				}
			}
		}


		//----------- length conversion from Oracle NUMBER to DB2 -----------//

		// A null length is written as it is, and a null precision counts as 0.
		if (prop.getDBName().equalsIgnoreCase("S_LDD_LEN") && item.getCanonicalStringValue(prop) != null)
		{
			// Adjusts a length only when a target vendor is set and differs from the source
			// vendor, and only for a "DB2" target with an ORACLE source.
			if ((_options.getTargetDBVendor() != null) && (!prop.getConnection().getDBVendor().toString().equalsIgnoreCase(_options.getTargetDBVendor())))
			{
				if ((_options.getTargetDBVendor().equalsIgnoreCase("DB2")) && (prop.getConnection().getDBVendor() == XDDBVendorENC.ORACLE))
				{

					XDFormProperty nameProp = item.getXDForm().getXDFormPropertyByDBName("S_LDD_DBMS_DATA_TYPE");
					// The type is read as a formatted value here, while the other properties use
					// canonical values.
					String type = item.getFormattedValue(nameProp);

					XDFormProperty pPrecision = item.getXDForm().getXDFormPropertyByDBName("S_LDD_PRECISION");
					String vPrecision = item.getCanonicalStringValue(pPrecision);

					int precision = vPrecision == null ? 0 : Integer.parseInt(vPrecision);
					// Parses the length after checkValue has run, so a value that checkValue
					// escaped or marked with "@" would fail to parse.
					int len = Integer.parseInt(stringVal);

					// cap the length of NUMBER at 31
					if (type != null)
					{
						// A NUMBER length of 38 becomes "31".
						if (type.equalsIgnoreCase("NUMBER") && len > 31)
						{
							stringVal = "31";
						}
					}


					if (precision > 0)
					{
						// Both checks use the original length, so this one can override the cap.
						// For length 6 and precision 4, 6 is less than 8, so the integer division
						// 6 / 2 yields "3"; for length 40 and precision 25 it yields "20".
						if ((type != null) && (type.equalsIgnoreCase("NUMBER")) && (len < (precision * 2)))
						{
							int value = Math.round(len / 2);
							stringVal = Integer.toString(value);
						}
					}
				}
			}
		}


		//--------------------------------------------------------------------------------//



		StringBuffer strBuff = new StringBuffer();

		// Property element layout: label, database name, typed value, then an optional unit of
		// measure block.
		strBuff.append(writeNameElement(_property));
		strBuff.append(writeElement(_label, prop.getLabel()));
		strBuff.append(writeElement(_expdbname, prop.getDBName()));

		strBuff.append(writeValueElement(stringVal, prop));
		strBuff.append(getUOMElement(prop));

		strBuff.append(endElement(_property));

		return strBuff.toString();
	}


	/**
	 * Normalises a canonical value before writing, and returns null to mean the property should be
	 * omitted.
	 */
	private String checkValue(XDFormProperty prop, String value, boolean isRelated) throws XDException
	{
		String stringVal = value;
		// A bare "@" marks null, so a real value that starts with "@" is escaped with a backslash;
		// "@home" becomes "\@home".
		if ((stringVal != null) && (stringVal.indexOf("@") == 0))
		{
			stringVal = "\\" + stringVal;
		}


		// With the null-values option on, a null that is neither a pointed primary key, a system
		// property nor part of a related identity block becomes "@".
		if ((stringVal == null) && _options.getExportNullValuesOption() && !prop.isPointedPrimaryKey())
		{
			if (prop.isSystem() || isRelated)
			{
				// do nothing
			}
			else
			{
				stringVal = "@";
			}
		}
		// A null primary key is always written as "@", whatever the options, so the identity block
		// is never left empty.
		if ((prop.isPrimaryKey()) && (stringVal == null))
		{
			stringVal = "@";
		}
		if (!(prop.isPrimaryKey() || prop.isPointedPrimaryKey()) && (stringVal == null))
		{
			return null;
		}
		// A null pointed primary key is written as an empty value rather than omitted.
		if (prop.isPointedPrimaryKey() && (stringVal == null))
		{
			stringVal = "";
		}

		return stringVal;

	}



	/**
	 * DATE values are labelled as TIMESTAMP, and empty, null or "@" pointer values are labelled
	 * STRING. A null value becomes an empty value element when the property has a default, and
	 * nothing at all when it does not.
	 */
	private String writeValueElement(String stringVal, XDFormProperty prop) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		XDDataTypeENC type = prop.getDisplayType();

		if (type == XDDataTypeENC.DATE)
		{
			type = XDDataTypeENC.TIMESTAMP;
		}

		if ((type == XDDataTypeENC.POINTER) && ((stringVal == null) || (stringVal.equals("")) || (stringVal.equals("@"))))
		{
			type = XDDataTypeENC.STRING;
		}

		if ((stringVal == null) && (prop.getDefaultStringValue() != null))
		{
			stringVal = "";
		}
		if (stringVal == null)
		{
			return "";
		}

		strBuff.append("<" + _value + " ");
		strBuff.append(_datatype + "=\"");
		// The datatype attribute is the enum's toString after those substitutions.
		strBuff.append(type.toString() + "\"");
		strBuff.append(">" + StringUtils.normalizeToXML(stringVal));
		strBuff.append(endElement(_value));

		return strBuff.toString();
	}


	/**
	 * Returns an empty string when the property has no storage unit of measure; the description
	 * element appears only when the unit has one.
	 */
	private String getUOMElement(XDFormProperty prop) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		XDUOM uom = prop.getStorageXDUOM();

		if (uom == null)
		{
			return "";
		}
		strBuff.append(writeNameElement(_uom));
		strBuff.append(writeElement(_uomlabel, uom.getName()));

		String desc = uom.getDescription();
		if (desc != null)
		{
			strBuff.append(writeElement(_description, desc));
		}
		strBuff.append(endElement(_uom));

		return strBuff.toString();
	}



	/**
	 * Writes a pointer as a reference: the pointer element, the pointed class, and an identity
	 * block made of either the object ID or key values. A null pointer or object ID produces a
	 * null-marked property only when the null-values option is on and the property is not a system
	 * property, and otherwise produces nothing.
	 */
	private String writePointerAndItemID(XDFormProperty prop, XDObject obj, XDItem item, boolean isRelated) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();
		if (obj == null || obj.getObjectID() == null)
		{
			if (_options.getExportNullValuesOption())
			{
				if (!prop.isSystem())
				{
					strBuff.append(writeNullPropertyElement(prop));
				}
			}

			return strBuff.toString();
		}

		boolean isDifferent = false;
		XDClass cls;

		// resolve the bottom class of the pointed-at object
		XDClass bottomCls = prop.getPointedAtXDClass();
		// When the pointer targets a class that is not a bottom class, the object's real bottom
		// class is resolved so that the class ID block names the concrete class.
		if (bottomCls.isBottomClass() == false)
		{
			try
			{
				bottomCls = obj.getBottomXDClass();
			}
			catch (XDException e)
			{
				// we can get an exception here that cannot get bottom class
				// we need to find a class where it is being used..
				bottomCls = findBottomClassForObj(obj,bottomCls);
			}
		}
		cls = bottomCls;


		XDForm form = null;
		Vector pkProps = null;




		XDProperty[] pks = prop.getPointedPrimaryKeys();
		// When related items are not being expanded and the pointed-at class is not a bottom
		// class, the bottom class form is loaded to compare key counts. If that form has two
		// primary keys but the pointer carries one, the related row is queried so that its full
		// key can be written.
		if (!_options.getExportRelatedItemOption() && !prop.getPointedAtXDClass().isBottomClass())
		{
			form = Profiler.getXDForm(bottomCls, _formOptions);
			XDFormProperty[] properties = form.getXDFormProperties();
			pkProps = getPKProps(properties);

			if (pkProps.size() > pks.length)
			{
				cls = bottomCls;
				isDifferent = true;
			}
		}

		if (cls == null)
		{
			return "";
		}



		String sz = writePointerElement(prop, cls);
		strBuff.append(sz);

		strBuff.append(writeNameElement(_itemid));
		if (_options.getExportObjectIDOption())
		{
			strBuff.append(writeElement(_expobjid, obj.getObjectID()));
		}
		else
		{
			if (isDifferent)
			{
				form.setObjectIDProperty(obj);
				XDItemSet relItemSet = null;
				relItemSet = form.getXDItemSet();
				// The related row is fetched by object ID, its key properties are written from the
				// first row, and the rows are then released.
				Profiler.executeQuery(relItemSet);
				XDItem relItem = relItemSet.getXDItem(0);
				strBuff.append(writeProperties(relItem, pkProps, true));
				relItemSet.removeAllRows();

			}
			else
			{
				// The common path: the key values come from the pointer's own pointed primary
				// keys, which are read from the pointing item.
				strBuff.append(writePKProperties(pks, item, obj, cls));
			}
		}


		strBuff.append(endElement(_itemid));
		strBuff.append(endElement(_pointer));

		return strBuff.toString();
	}


	/**
	 * Resolves an object's bottom class by querying the given class's form filtered to that object
	 * ID, and reads the bottom class of the first row; no match throws XDException.
	 */
	private XDClass findBottomClassForObj(XDObject obj,XDClass ptdClass) throws XDException
	{
		// query the pointed-at class for the object to learn its bottom class
		XDForm form = Profiler.getXDForm(ptdClass, _formOptions);
		form.setObjectIDProperty(obj.getObjectID());
		XDItemSet iset = form.getXDItemSet();

		Profiler.executeQuery(iset);
		if (iset.getNumberOfRows() == 0 )
		{
			throw new XDException("Unable to find bottom class");
		}

		XDItem item = iset.getXDItem(0);
		return item.getBottomXDClass();
	}

	/**
	 * Writes a pointer with both the identity and the full detail of the related item. Nested
	 * pointers in that detail go back through writeProperty, so expansion recurses, and the object
	 * ID cache limits how deep it goes.
	 */
	private String writePointerAndItemDetail(XDItem relatedItem, XDFormProperty prop, XDObject obj) throws XDException
	{
		StringBuffer strBuff = new StringBuffer();

		XDFormProperty[] properties = relatedItem.getXDForm().getXDFormProperties();
		Vector regularProps = getRegularProps(relatedItem, properties);
		Vector pkProps = getPKProps(properties);


		// The form was built for the resolved bottom class, so its base class is the concrete
		// class written into the pointer's class ID block.
		XDClass bottomClass = relatedItem.getXDForm().getBaseXDClass();
		strBuff.append(writePointerElement(prop, bottomClass));
		strBuff.append(writeNameElement(_itemid));
		if (_options.getExportObjectIDOption())
		{
			strBuff.append(writeElement(_expobjid, obj.getObjectID()));
		}
		else
		{
			strBuff.append(writeProperties(relatedItem, pkProps, true));
		}

		strBuff.append(endElement(_itemid));

		strBuff.append(writeNameElement(_itemdetail));
		strBuff.append(writeProperties(relatedItem, regularProps, true));
		strBuff.append(endElement(_itemdetail));
		strBuff.append(endElement(_pointer));

		return strBuff.toString();
	}


	/**
	 * Opens the pointer element and leaves it open; each caller must append its item ID and then
	 * the closing pointer tag.
	 */
	private String writePointerElement(XDFormProperty ptrProp, XDClass cls) throws XDException
	{
		try
		{
			StringBuffer strBuff = new StringBuffer();

			strBuff.append(writeNameElement(_pointer));
			strBuff.append(writeElement(_label, ptrProp.getLabel()));
			strBuff.append(writeElement(_expdbname, ptrProp.getDBName()));
			strBuff.append(writeClassIDElement(cls));

			return strBuff.toString();
		}
		catch (XDException e)
		{
			// The message is rethrown with the pointer's database name in front, so the failing
			// pointer can be identified.
			throw new XDException(ptrProp.getDBName() + ":" + e.getMessage());
		}
	}

	/**
	 * Expands a pointer into its related item's full detail, unless that object was already
	 * expanded in the current page.
	 */
	private String exportRelatedItem(XDFormProperty ptrProp, XDObject objectid, XDItem item) throws XDException
	{
		XDForm relForm;
		XDItemSet relItemSet;
		XDItem relItem;

		StringBuffer strBuff = new StringBuffer();

		if (objectid == null || objectid.getObjectID() == null)
		{
			// an empty pointer is written only when null values are exported
			if (!ptrProp.isSystem() && _options.getExportNullValuesOption())
			{
				strBuff.append(writeNullPropertyElement(ptrProp));
			}

			return strBuff.toString();
		}

		// An object already in the cache is written as a reference only, which stops cycles such
		// as A pointing to B and B pointing back to A.
		if (_objectIDCache.contains(objectid.getObjectID()))
		{
			return writePointerAndItemID(ptrProp, objectid, item, true);
		}
		// The ID is cached before the related query and before any recursion, so nested pointers
		// back to the same object see it as already written.
		_objectIDCache.addElement(objectid.getObjectID());


		XDClass bottomClass = ptrProp.getPointedAtXDClass();
		if (bottomClass.isBottomClass() == false)
		{
			try
			{
				bottomClass = objectid.getBottomXDClass();
			}
			catch (XDException e)
			{
				// we can get an exception here that cannot get bottom class
				// we need to find a class where it is being used..
				bottomClass = findBottomClassForObj(objectid,bottomClass);
			}
		}

		// create form from current connection
		relForm = Profiler.getXDForm(bottomClass, _formOptions);

		relForm.setObjectIDProperty(objectid);

		relItemSet = relForm.getXDItemSet();
		Profiler.executeQuery(relItemSet);

		// When the query returns no row, or more than one row, nothing is written for the pointer
		// at all.
		if (relItemSet.getNumberOfRows() == 0)
		{
			return strBuff.toString();
		}

		if (relItemSet.getNumberOfRows() > 1)
		{
			return strBuff.toString();    // handle the objectids that are duplicated.
		}

		relItem = relItemSet.getXDItem(0);

		// add data for tracking orgs.
		if ((relItem.getBottomXDClass().getDBName().equals("S_ORG_CLASS")) && (_options.getProperties().get(ORG_OBJ_IDS) != null))
		{
			Vector vec = (Vector) _options.getProperties().get(ORG_OBJ_IDS);
			if (!vec.contains(relItem.getObjectID()))
			{
				vec.addElement(relItem.getObjectID());
			}
		}


		strBuff.append(writePointerAndItemDetail(relItem, ptrProp, objectid));

		return strBuff.toString();
	}




	/**
	 * Queries the S_UOO_CLASS rows that point at the item, with note counts off, and writes at
	 * most two user elements: one for the granted users and one for the revoked users. For rows u1
	 * granted and u2 not granted, both a GRANT and a REVOKE element are written.
	 */
	private String writeUserPermission(XDItem item) throws XDException
	{

		XDBaseConnection conn = item.getConnection();
		XDClass cls = Profiler.getXDClassByDBName(conn, "S_UOO_CLASS");
		XDForm form = Profiler.getXDForm(cls, _formOptions);

		XDFormProperty prop = form.getXDFormPropertyByDBName("S_UOO_OBJ_ID", true);

		prop.setPointerValue(item);
		XDItemSet itemset = form.getXDItemSet();
		itemset.setReturnNoteCountMode(false);
		int rows = Profiler.executeQuery(itemset);

		if (rows == 0)
		{
			return "";
		}

		// getUsers appends to these fields with +=, so they must start empty for each item; they
		// are set back to null afterwards.
		_gUsers = new String();
		_rUsers = new String();
		getUsers(itemset);

		String operation = "GRANT";
		StringBuffer strBuff = new StringBuffer();
		if (_gUsers.length() > 0)
		{
			strBuff.append("<" + _permUsers + " ");
			strBuff.append(_permOperation + "=\"");
			strBuff.append(operation + "\"");
			strBuff.append(">" + StringUtils.normalizeToXML(_gUsers));
			strBuff.append(endElement(_permUsers));
		}

		operation = "REVOKE";
		if (_rUsers.length() > 0)
		{
			strBuff.append("<" + _permUsers + " ");
			strBuff.append(_permOperation + "=\"");
			strBuff.append(operation + "\"");
			strBuff.append(">" + StringUtils.normalizeToXML(_rUsers));
			strBuff.append(endElement(_permUsers));
		}

		//cleanup
		_gUsers = null;
		_rUsers = null;

		return strBuff.toString();
	}



	/**
	 * Works like writeUserPermission but for S_GOO_CLASS rows, and writes only a GRANT element,
	 * because group rows carry no grant flag here.
	 */
	private String writeGroupPermission(XDItem item) throws XDException
	{
		XDBaseConnection conn = item.getConnection();

		XDClass cls = Profiler.getXDClassByDBName(conn, "S_GOO_CLASS");

		XDForm form = Profiler.getXDForm(cls, _formOptions);


		XDFormProperty prop = form.getXDFormPropertyByDBName("S_GOO_OBJ_PTR", true);
		prop.setPointerValue(item);

		XDItemSet itemset = form.getXDItemSet();
		itemset.setReturnNoteCountMode(false);

		int rows = Profiler.executeQuery(itemset);

		if (rows == 0)
		{
			return "";
		}

		String groups = getGroups(itemset);

		String operation = "GRANT";
		StringBuffer strBuff = new StringBuffer();
		if (groups.length() > 0)
		{
			strBuff.append("<" + _permGroups + " ");
			strBuff.append(_permOperation + "=\"");
			strBuff.append(operation + "\"");
			strBuff.append(">" + StringUtils.normalizeToXML(groups));
			strBuff.append(endElement(_permGroups));
		}


		return strBuff.toString();
	}



	/**
	 * Collects user names across every page into the granted and revoked lists; a row counts as
	 * granted only when its flag is non-null and true, so a null flag lands in the revoked list.
	 */
	private void getUsers(XDItemSet itemset) throws XDException
	{
		XDFormProperty isGrantedProp = itemset.getXDForm().getXDFormPropertyByDBName("S_UOO_IS_GRANTED", true);
		XDFormProperty prop = itemset.getXDForm().getXDFormPropertyByDBName("S_UOO_USR_ID", true);
		XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_USR_NAME");
		int rows = itemset.getNumberOfRows();
		String value;
		String szIsGranted = null;

		while (rows > 0)
		{
			for (int i = 0; i < rows; i ++)
			{
				XDItem item = itemset.getXDItem(i);
				value = item.getCanonicalStringValue(pk);
				szIsGranted = item.getCanonicalStringValue(isGrantedProp);

				if ((szIsGranted != null) && item.getXDValue(isGrantedProp).getBoolean())
				{
					_gUsers += value + ", ";
				}
				else
				{
					_rUsers += value + ", ";
				}
			}

			if (itemset.isInactive()) break;
			rows = itemset.getNextPage();
		}


		// trim removes the trailing space, and the last comma is then cut, so "u1, u2, " becomes
		// "u1, u2".
		_gUsers = _gUsers.trim();
		if (_gUsers.length() > 0)
		{
			char last = _gUsers.charAt(_gUsers.length() - 1);
			if (last == ',')
			{
				_gUsers = _gUsers.substring(0, _gUsers.length() - 1);
			}
		}

		_rUsers = _rUsers.trim();
		if (_rUsers.length() > 0)
		{
			char last = _rUsers.charAt(_rUsers.length() - 1);
			if (last == ',')
			{
				_rUsers = _rUsers.substring(0, _rUsers.length() - 1);
			}
		}


	}


	/**
	 * Joins the group names from every page with ", " and strips the trailing separator in the
	 * same way as getUsers.
	 */
	private String getGroups(XDItemSet itemset) throws XDException
	{

		String sz = new String();
		XDFormProperty prop = itemset.getXDForm().getXDFormPropertyByDBName("S_GOO_PMG_ID", true);
		XDFormProperty pk = (XDFormProperty)prop.getPointedPrimaryKeyByDBName("S_PMG_NAME");

		int rows = itemset.getNumberOfRows();
		String value;

		while (rows > 0)
		{
			for (int i = 0; i < rows; i ++)
			{
				XDItem item = itemset.getXDItem(i);
				value = item.getCanonicalStringValue(pk);

				sz += value + ", ";
			}

			if (itemset.isInactive()) break;
			rows = itemset.getNextPage();
		}


		sz = sz.trim();
		if (sz.length() > 0)
		{
			char last = sz.charAt(sz.length() - 1);
			if (last == ',')
			{
				sz = sz.substring(0, sz.length() - 1);
			}
		}


		return sz;
	}

	private String writeAttachments(XDItem item) throws XDException
	{
		// Items of classes used without root entries get no attachment output.
		if ((item.getBottomXDClass().getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES) || (item.getBottomXDClass().getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES))
		{
			return null;
		}

		int noOfAttachments = item.getNumberOfAttachments();
		int clsNoOfAttachments = item.getXDForm().getBaseXDClass().getNumberOfClassLevelAttachments();
		int totalCount = noOfAttachments + clsNoOfAttachments;
		// Zero counts are trusted only when the item set is in note count mode; otherwise the
		// attachments are fetched to check.
		if (totalCount == 0)
		{
			if (item.getXDForm().getXDItemSet().isReturnNoteCountMode())
			{
				return null;
			}
		}


		XDAttachment[] attachments = item.getAttachments(true);
		int len = attachments.length;
		if (len == 0)
		{
			return null;
		}
		StringBuffer strBuff = new StringBuffer();


		for (int i = 0; i < len; i++)
		{
			XDAttachment attachment = attachments[i];

			strBuff.append(writeNameElement(_document));

			strBuff.append("<" + _documentTitle + ">");
			if (attachment.getLabel() != null)
			{
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getLabel())));
			}
			else
			{
				strBuff.append("");
			}
			strBuff.append(endElement(_documentTitle));


			strBuff.append("<" + _documentType + ">");
			if (attachment.getFileType() != null)
			{
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getFileType())));
			}
			else
			{
				strBuff.append("");
			}
			strBuff.append(endElement(_documentType));


			strBuff.append("<" + _documentVersion + ">");
			if (attachment.getRevision() != null)
			{
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getRevision())));
			}
			else
			{
				strBuff.append("");
			}
			strBuff.append(endElement(_documentVersion));



			// The local file path element is always written empty.
			strBuff.append("<" + _documentLocalFilePath + ">");
			strBuff.append("");
			strBuff.append(endElement(_documentLocalFilePath));


			// The attachment status is written as a short code: CI, CO or FZ, and NONE for any
			// other status.
			strBuff.append("<" + _documentStatus + ">");
			if (attachment.getStatus() == XDAttachmentStatusENC.CHECKEDIN)
			{
				strBuff.append("CI");
			}
			else if (attachment.getStatus() == XDAttachmentStatusENC.CHECKEDOUT)
			{
				strBuff.append("CO");
			}
			else if (attachment.getStatus() == XDAttachmentStatusENC.FROZEN)
			{
				strBuff.append("FZ");
			}
			else
			{
				strBuff.append("NONE");
			}
			strBuff.append(endElement(_documentStatus));

			if (attachment.getFileName() != null)
			{
				strBuff.append("<" + _documentFileName + ">");
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getFileName())));
				strBuff.append(endElement(_documentFileName));
			}

			if (attachment.getGraphicsCommand() != null)
			{
				strBuff.append("<" + _documentGraphicsCmdName + ">");
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getGraphicsCommand().getLabel())));
				strBuff.append(endElement(_documentGraphicsCmdName));
			}

			if (attachment.getSubdirectory() != null)
			{
				strBuff.append("<" + _documentSubDirectory + ">");
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getSubdirectory())));
				strBuff.append(endElement(_documentSubDirectory));
			}

			strBuff.append("<" + _documentAttachToClass + ">");
			strBuff.append(attachment.isAttachedToClass());
			strBuff.append(endElement(_documentAttachToClass));



			// The preferred block is written only when the preference level is positive and a
			// preferring group exists.
			if (attachment.getPreferenceLevel() > 0 && attachment.getPreferredByXDGroup() != null)
			{
				strBuff.append(writeNameElement(_documentPreferred));


				strBuff.append("<" + _documentLevel + ">");
				strBuff.append(attachment.getPreferenceLevel());
				strBuff.append(endElement(_documentLevel));


				strBuff.append("<" + _documentUserGroup + ">");
				strBuff.append(StringUtils.normalizeToXML(String.valueOf(attachment.getPreferredByXDGroup().getLabel())));
				strBuff.append(endElement(_documentUserGroup));

				strBuff.append(endElement(_documentPreferred));
			}

			strBuff.append(endElement(_document));
		}

		return strBuff.toString();

	}

	private String writeNotes(XDItem item) throws XDException
	{
		// Same class usage and note count mode checks as writeAttachments, applied to notes.
		if ((item.getBottomXDClass().getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES) || (item.getBottomXDClass().getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES))
		{
			return null;
		}


		int noOfNotes = item.getNumberOfNotes();
		if (noOfNotes == 0)
		{
			if (item.getXDForm().getXDItemSet().isReturnNoteCountMode())
			{
				return null;
			}
		}


		XDNote[] notes = item.getNotes();
		int len = notes.length;
		if (len == 0)
		{
			return null;
		}
		StringBuffer strBuff = new StringBuffer();


		for (int i = 0; i < len; i++)
		{
			XDNote note = notes[i];
			strBuff.append(writeNameElement(_note));

			strBuff.append("<" + _noteTitle + ">");
			strBuff.append(StringUtils.normalizeToXML(String.valueOf(note.getLabel())));
			strBuff.append(endElement(_noteTitle));

			strBuff.append("<" + _noteType + ">");
			strBuff.append(StringUtils.normalizeToXML(String.valueOf(note.getXDNoteType().getLabel())));
			strBuff.append(endElement(_noteType));

			strBuff.append("<" + _noteText + ">");
			strBuff.append(StringUtils.normalizeToXML(String.valueOf(note.getText())));
			strBuff.append(endElement(_noteText));

			strBuff.append(endElement(_note));
		}

		return strBuff.toString();

	}

	/**
	 * Reads each element name from the Properties key of the same name; a missing key leaves the
	 * field null, and string concatenation then writes the text null as the tag name.
	 */
	private void initialize(Properties props)
	{
		_version = (String) props.get("version");
		_xmlversion = (String) props.get("xmlversion");
		_axmlversion = (String) props.get("axmlversion");
		_axml = (String) props.get("axml");
		_author = (String) props.get("author");
		_authorname = (String) props.get("authorname");
		_locale = (String) props.get("locale");
		_timestamp = (String) props.get("timestamp");
		_timeformat = (String) props.get("timeformat");
		_expdataitemset = (String) props.get("expdataitemset");
		_itemset = (String) props.get("itemset");
		_classid = (String) props.get("classid");
		_label = (String) props.get("label");
		_value = (String) props.get("value");
		_expdbname = (String) props.get("expdbname");
		_expobjid = (String) props.get("expobjid");
		_iteminsert = (String) props.get("iteminsert");
		_iteminsertmodify = (String) props.get("iteminsertmodify");
		_itemmodify = (String) props.get("itemmodify");
		_itemdelete = (String) props.get("itemdelete");
		_itemid = (String) props.get("itemid");
		_itemdetail = (String) props.get("itemdetail");
		_property = (String) props.get("property");
		_datatype = (String) props.get("datatype");
		_uom = (String) props.get("uom");
		_description = (String) props.get("description");
		_pointer = (String) props.get("pointer");
		_error = (String) props.get("error");
		_name = (String) props.get("name");
		_uomlabel = (String) props.get("uomlabel");


		_statusmessage = (String) props.get("statusmessage");
		_completionmessage = (String) props.get("completionmessage");

		//Permission
		_permUsers = (String) props.get("permUsers");
		_permGroups = (String) props.get("permGroups");
		_permOperation = (String) props.get("permOperation");

		//document
		_document = (String) props.get("document");
		_documentTitle = (String) props.get("documentTitle");
		_documentType = (String) props.get("documentType");
		_documentVersion = (String) props.get("documentVersion");
		_documentStatus = (String) props.get("documentStatus");
		_documentLocalFilePath = (String) props.get("documentLocalFilePath");
		_documentFileName = (String) props.get("documentFileName");
		_documentGraphicsCmdName = (String) props.get("documentGraphicsCmdName");
		_documentSubDirectory = (String) props.get("documentSubDirectory");
		_documentAttachToClass = (String) props.get("documentAttachToClass");
		_documentPreferred = (String) props.get("documentPreferred");
		_documentLevel = (String) props.get("documentLevel");
		_documentUserGroup = (String) props.get("documentUserGroup");


		//notes
		_note = (String) props.get("note");
		_noteTitle = (String) props.get("noteTitle");
		_noteType = (String) props.get("noteType");
		_noteText = (String) props.get("noteText");

	}


	// add the CNF objects to _options.

	private void copyCNFObjectIdsForCompoundForm(XDItem item) throws XDException
	{
		// Runs only for forms whose base class is S_CNR_CLASS; unlike the org vector, the CNF
		// vector is created on first use and stored in the options' Properties.
		if (!item.getXDForm().getBaseXDClass().getDBName().equals("S_CNR_CLASS"))
		{
			return;
		}


		Vector cnfObjectIds = (Vector) _options.getProperties().get(CNF_OBJ_IDS);
		if (cnfObjectIds == null)
		{
			cnfObjectIds = new Vector();
			_options.getProperties().put(CNF_OBJ_IDS, cnfObjectIds);
		}

		XDFormProperty prop = item.getXDForm().getXDFormPropertyByDBName("S_CNR_CNF_ID");
		String value = item.getCanonicalStringValue(prop);
		// Each distinct non-null S_CNR_CNF_ID value is recorded once.
		if ((value != null) && (!cnfObjectIds.contains(value)))
		{
			cnfObjectIds.addElement(value);
		}
	}

	// variables

	private XDObserver _observer = null;
	/**
	 * Set by each export call and reused by every form that Profiler builds for pointers,
	 * permissions and related queries during that export.
	 */
	private XDFormOptions _formOptions = null;
	/**
	 * Holds the object IDs of related items already expanded in the current page; writeItemSet
	 * clears it at the start of each page.
	 */
	private Vector _objectIDCache = new Vector();

	private String _version = null;
	private String _xmlversion = null;
	private String _axmlversion = null;
	private String _axml = null;
	private String _author = null;
	private String _authorname = null;
	private String _locale = null;
	private String _timestamp = null;
	private String _timeformat = null;

	private String _expdataitemset = null;
	private String _itemset = null;
	private String _classid = null;

	private String _label = null;
	private String _value = null;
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
	private String _name = null;
	private String _uomlabel = null;
	private String _clslabel = null;


	private String _statusmessage = null;
	private String _completionmessage = null;


	// Permission
	private String _permUsers = null;
	private String _permGroups = null;
	private String _permOperation = null;


	private String _document = null;
	private String _documentTitle = null;
	private String _documentType = null;
	private String _documentVersion = null;
	private String _documentStatus = null;
	private String _documentLocalFilePath = null;
	private String _documentFileName = null;
	private String _documentGraphicsCmdName = null;
	private String _documentSubDirectory = null;
	private String _documentAttachToClass = null;

	private String _documentPreferred = null;
	private String _documentLevel = null;
	private String _documentUserGroup = null;


	private String _note = null;
	private String _noteTitle = null;
	private String _noteType = null;
	private String _noteText = null;


	private PrintWriter _pw = null;
	private XDExportOptions _options = null;
	private Properties _props = null;


	private String _lessThanStr = "&lt;";
	private String _greaterThanStr = "&gt;";
	private String _ampStr = "&amp;";
	private String _quotStr = "&quot;";
	private String _aposStr = "&apos;";
	/**
	 * Set by cancel, checked before each page and each row, and reset in the finally blocks of the
	 * item set exports.
	 */
	private boolean _isCancelled = false;

	// hold the users for permission
	private String _gUsers = null;    // For Granted Users
	private String _rUsers = null;    // For Revoked Users

	private String _localeLangCode = null;

	// constants for tracking S_ORG_CLASSs that have been exported in this session.
	static String ORG_OBJ_IDS = "ORG_OBJ_IDS";

	/**
	 * Key under which the CNF object ID vector is kept in the options' Properties.
	 */
	static String CNF_OBJ_IDS = "CNF_OBJ_IDS";

}
