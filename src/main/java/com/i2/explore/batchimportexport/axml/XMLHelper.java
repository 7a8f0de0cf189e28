package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDAttachmentInfo;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDNoteInfo;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XMLDTDTags;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class XMLHelper
{
////////////////////////////////////////////////////////////////////////////////
//
//  PUBLIC Interface
//
////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor taking the import options
	//
	XMLHelper	(XDImportOptions 	options)
	{
		_options	=	options;
	}

	public void processData(XDImportInfo  info, 
							NodeList      nodelist,
							String        itemAsInFile,
							boolean       usePermNameForLabel) throws SAXException
	{
		// The separators and the operation are re-read from the info on every call, so they follow
		// the item being processed.
		_classSeparator		= info.getEditItem().getClassSeparator();
		_pointerSeparator	= info.getEditItem().getPointerSeparator();
		_operation			= info.getOperation();
		
		int					length = nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node 			childnode = nodelist.item(i);
			Vector			vctDict	  = new Vector();

			// Children of an ITEMID element are flagged as item ID entries, and the flag ends up
			// in each dictionary built from them. Every other child is processed without the flag.
			if (childnode.getNodeName().equalsIgnoreCase(XMLDTDTags.ITEMID)) 
			{
				vctDict = createResultsDictList(childnode.getChildNodes(), true, usePermNameForLabel);
			}
			else 
			{
				vctDict = createResultsDictList(childnode.getChildNodes(), false, usePermNameForLabel);
			}

			// Children that produce no property or pointer dictionaries leave the item unchanged.
			if(vctDict.size() != 0)
				setValues(info, vctDict, usePermNameForLabel);

			vctDict.removeAllElements();
			vctDict = null;
		}
	}

////////////////////////////////////////////////////////////////////////////////
//
//  createResultsDictList() method builds a list of dictionaries from the
//	Property and Pointer nodes.
//
////////////////////////////////////////////////////////////////////////////////
	private Vector createResultsDictList(NodeList 	nodelist, 
									  	 boolean 	isItemID, 
									  	 boolean 	usePermNameForLabel) throws SAXException 
	{
		// A null list gives an empty Vector, so callers can test the size without a null check.
		if (nodelist == null)
			return (new Vector());
			 
		int						length          = nodelist.getLength();	
		Vector					vctDict         = new Vector();
		Hashtable				htbDict		    = null;

		for(int i = 0; i < length; i ++) 
		{
			Node 				node     = nodelist.item(i);
			String				nodeName = node.getNodeName();

			////////////////////////////
			//	Call for Property Dict
			////////////////////////////
			if (nodeName.equalsIgnoreCase(XMLDTDTags.PROPERTY)) 
			{
				htbDict = createPropertyDict(node, isItemID, usePermNameForLabel);

				// Null dictionaries come from skipped properties and are left out of the list.
				if (htbDict != null)
					vctDict.addElement(htbDict);

			}
			////////////////////////////
			// Call for Pointer Dict
			///////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.POINTER)) 
			{	
				htbDict = createPointerDict(node, isItemID, usePermNameForLabel);

				if (htbDict != null)
					vctDict.addElement(htbDict);

			}
		}
		
		return vctDict;
	}

////////////////////////////////////////////////////////////////////////////////
//
//  	getPermissionInfos() method gets the Permission information from the xml
//		document.
//
////////////////////////////////////////////////////////////////////////////////
	public Vector getPermissionInfos(NodeList nodelist, String itemAsInFile	)
	   throws SAXException
	{
		Vector			permissionInfoVec = new Vector();
		int				length = nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node 		node = nodelist.item(i);
			String 		nodeName = node.getNodeName();

			if (nodeName.equalsIgnoreCase(XMLDTDTags.PERMGROUPS)) 
			{
				NamedNodeMap		map = node.getAttributes();
				// The operation is taken from the first attribute by position, whatever its name.
				Node				n = map.item(0); 		// first attribute holds the operation
				String				oper = n.getNodeValue();
				// The text of the element holds the names in one string. It is split into
				// separate names, and each name gets its own permission entry with the same
				// operation.
				String				groups = node.getTextContent();
				Vector				groupNames = StringUtils.parseStringToElement(groups);

				for (int k = 0 ; k < groupNames.size() ; k++)
				{
					String				groupName = (String)groupNames.elementAt(k);
					XDPermissionInfo	pInfo = new XDPermissionInfo();

					pInfo.setOperation(oper);
					pInfo.setGroup(groupName);
					pInfo.setItemAsInFile(itemAsInFile);

					permissionInfoVec.addElement(pInfo);
				}
			}
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.PERMUSERS)) 
			{
				NamedNodeMap		map = node.getAttributes();
				Node				n = map.item(0); // first attribute holds the operation
				String				oper = n.getNodeValue();
				String				users = node.getTextContent();
				Vector				userNames = StringUtils.parseStringToElement(users);

				for (int k = 0 ; k < userNames.size() ; k++)
				{
					String				userName = (String)userNames.elementAt(k);
					XDPermissionInfo	pInfo = new XDPermissionInfo();

					pInfo.setOperation(oper);
					pInfo.setUser(userName);
					pInfo.setItemAsInFile(itemAsInFile);

					permissionInfoVec.addElement(pInfo);
				}
			}
		}

		// Return null if we didnt find any permission data
		if (permissionInfoVec.size() == 0)
			return null;

		return permissionInfoVec;
	}
	
////////////////////////////////////////////////////////////////////////////////
//
//  	getAttachmentInfos() method gets the Attachment info from the xml document
//
////////////////////////////////////////////////////////////////////////////////
	public Vector getAttachmentInfos(
							NodeList 		nodelist,
							String 			itemAsInFile,
							boolean 		usePermNameForLabel, 
							XDOperationENC operation	) throws SAXException
	{
		Vector 					attachInfoVec	= new Vector();
		int						length = nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node 		node = nodelist.item(i);
			String 		nodeName = node.getNodeName();

			// Each attachment element yields one XDAttachmentInfo, even if none of its children
			// match. Fields with no text child are left unset.
			if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTATTACHMENT)) 
			{
				NodeList				childNodes = node.getChildNodes();
				Node					childnode;
				XDAttachmentInfo		info = new XDAttachmentInfo();

				info.setItemAsInFile(itemAsInFile);

				for(int j = 0; j < childNodes.getLength(); j ++) 
				{
					childnode = childNodes.item(j);
					nodeName  = childnode.getNodeName();

					if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTTITLE))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setTitle(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTTYPE))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setType(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTVERSION))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setVersion(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTLOCALFILEPATH))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setLocalFileName(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTFILENAME))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setFileName(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTGRAPHICSCMDNAME))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setCommandName(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTSUBDIRECTORY))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setSubDir(childnode.getChildNodes().item(0).getNodeValue());
					}
					if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTATTACHTOCLASS))
					{
						if (childnode.getChildNodes().item(0) != null)
							info.setAttachToClassStatus(childnode.getChildNodes().item(0).getNodeValue());
					}
					// The preference level is read from the first child and the preferred group
					// from the second, by position, not by name.
					if (nodeName.equalsIgnoreCase(XMLDTDTags.DOCUMENTPREFERRED)) 
					{
						// The first child holds the preference level, the second the group.
						Node		levelNode = childnode.getChildNodes().item(0);
						Node		groupNode = childnode.getChildNodes().item(1);

						if (levelNode.getChildNodes().item(0) != null)
							info.setPreferenceLevel(levelNode.getChildNodes().item(0).getNodeValue());
						if (groupNode.getChildNodes().item(0) != null)
							info.setPreferredGroup(groupNode.getChildNodes().item(0).getNodeValue());
					}
				}
				attachInfoVec.addElement(info);
			}
		}

		// Return null if we didnt find any attachment data
		if (attachInfoVec.size() == 0)
			return null;

		return attachInfoVec;
	}

////////////////////////////////////////////////////////////////////////////////
//
//  	getNoteInfos() method gets the Note info from xml document.
//
////////////////////////////////////////////////////////////////////////////////
	public Vector getNoteInfos(	NodeList 			nodelist, 
								String 				itemAsInFile, 
								boolean 			usePermNameForLabel,
								XDOperationENC 		operation)	throws SAXException
	{
		Vector					noteInfoVec=new Vector();
		int						length = nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node node = nodelist.item(i);
			String nodeName = node.getNodeName();

			// Each note element yields one XDNoteInfo. Child elements with no text leave that
			// field unset.
			if (nodeName.equalsIgnoreCase(XMLDTDTags.NOTE)) 
			{
				NodeList childNodes = node.getChildNodes();
				Node childnode;
				XDNoteInfo noteinfo = new XDNoteInfo();
	
				noteinfo.setItemAsInFile(itemAsInFile);

				for(int j = 0; j < childNodes.getLength(); j ++) 
				{
					childnode = childNodes.item(j);
					nodeName  = childnode.getNodeName();

					if (nodeName.equalsIgnoreCase(XMLDTDTags.NOTETITLE))
					{
						if (childnode.getChildNodes().item(0) != null)
							noteinfo.setTitle(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.NOTETYPE))
					{
						if (childnode.getChildNodes().item(0) != null)
							noteinfo.setNoteTypeName(childnode.getChildNodes().item(0).getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase(XMLDTDTags.NOTETEXT))
					{
						if (childnode.getChildNodes().item(0) != null)
							noteinfo.setText(childnode.getChildNodes().item(0).getNodeValue());
					}
				}	
				noteInfoVec.addElement(noteinfo);
			}
		}
		// Return null if we didnt find any note data
		if (noteInfoVec.size() == 0)
		{
			return null;
		}
		else
		{
			return noteInfoVec;
		}
	}

////////////////////////////////////////////////////////////////////////////////
//
//  PRIVATE Implementation
//
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
//
//  createPropertyDict() method sets the Label and Value to property Dict.
//
////////////////////////////////////////////////////////////////////////////////
	private Hashtable createPropertyDict(	Node 			propNode, 
											boolean 		isItemID, 
											boolean 		usePermNameForLabel) throws SAXException 
	{
		// Check if the Property Node is Null
		if (propNode == null)
			return null;

		////////////////////////////////////////////////////////////////////////////
		//
		//	Create a Hashtable to store the Property Dictionary
		//	_PROPERTY
		//		LABEL = xxx
		//		VALUE = xxx
		//
		//////////////////////////////////////////////////////////////////////////// 
		Hashtable 			htbPropDict  = new Hashtable();
		NodeList			nodelist     = propNode.getChildNodes();

		// If this is Item ID then set the flag(isItemID) so that we can use
		// it when we create the Item.
		if (isItemID)
			htbPropDict.put(XMLDTDTags.ITEMID, new Boolean(isItemID));

		int 				length		= nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node 			node = nodelist.item(i);
			String 			nodeName = node.getNodeName();
			
			////////////////////////////////////////////////////////////////////////////
			//	Check if it is LABEL tag and set label in htbPropDict
			//		if usePermName flag is false
			//	OR
			//	Check if it is EXPDBNAME tag and set label in htbPropDict
			//		if usePermName flag is true
			////////////////////////////////////////////////////////////////////////////
			if ((nodeName.equalsIgnoreCase(XMLDTDTags.LABEL) && usePermNameForLabel == false) ||
				(usePermNameForLabel && nodeName.equalsIgnoreCase(XMLDTDTags.EXPDBNAME))) 
			{
				setPropertyLabel(node, htbPropDict);
			}
			
			//////////////////////////////////////////////
			//	Check if it is VALUE tag and set the value
			//	in htbPropDict
			//////////////////////////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.VALUE)) 
			{
				boolean status;

				status = setPropertyValue(node, htbPropDict);

				//////////////////////////////////////////
				// Return null if the property is to be skipped
				//////////////////////////////////////////
				if (status == false)
				{
					// One skipped VALUE discards the whole property, including any label or unit
					// already collected.
					return null;
				}

			}
			//////////////////////////////////////////////
			//	Check if it is UOM tag. If so get the LABEL
			//	this is the permissable Unit of Measure value
			//
			//	>	Priority for looking for the UOM LABEL value.
			//		EXPDBNAME (db Name)
			//		LABEL     (Perm Name)
			//
			//////////////////////////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.UOM)) {

 				String uomLabel = null;

				uomLabel = getChildData(node, XMLDTDTags.EXPDBNAME);

 				if (uomLabel == null)
 					uomLabel = getChildData(node, XMLDTDTags.LABEL);

				if (uomLabel != null)
				{
					htbPropDict.put(XMLDTDTags.UOMLABEL, uomLabel);
				}
			}
		}
		
		return htbPropDict;
	}

////////////////////////////////////////////////////////////////////////////////
//
// 		createPointerDict() method sets the Label and Value to pointer dict. And 
//		creates a recursive call for Primary Key Pointer and Pointer nodes.
//
////////////////////////////////////////////////////////////////////////////////
	private Hashtable createPointerDict(	Node 				ptrNode, 
											boolean 			isItemID, 
											boolean 			usePermNameForLabel) throws SAXException 
	{
		// Check if the pointer Node is Null
		if (ptrNode == null)
			return null;

		////////////////////////////////////////////////////////////////////////////
		//
		//	Create a Hashtable to store the Pointer Dictionary
		//	_POINTER
		//		PTRLABEL      = xxx
		//		PTRCLASSLABEL = xxx
		//		PKS           = yyy
		//		DETAIL        = yyy
		//
		//////////////////////////////////////////////////////////////////////////// 
		Hashtable 			htbPtrDict		= new Hashtable();
		NodeList 			nodelist	= ptrNode.getChildNodes();
		String				labelText;

		// If it is ItemID then set it to TRUE
		if (isItemID)
			htbPtrDict.put(XMLDTDTags.ITEMID, new Boolean(isItemID));

		int 				length		= nodelist.getLength();

		for(int i = 0; i < length; i ++) 
		{
			Node 			node = nodelist.item(i);
			String 			nodeName = node.getNodeName();

			////////////////////////////////////////////////////////////////////////////
			//	Check if it is LABEL tag and set label in htbPtrDict
			//		if usePermName flag is false
			//	OR
			//	Check if it is EXPDBNAME tag and set label in htbPtrDict
			//		if usePermName flag is true
			////////////////////////////////////////////////////////////////////////////
			if ((nodeName.equalsIgnoreCase(XMLDTDTags.LABEL) && usePermNameForLabel == false) ||
				(usePermNameForLabel && nodeName.equalsIgnoreCase(XMLDTDTags.EXPDBNAME))) 
			{				
				// An empty or missing pointer label is not stored. Without PTRLABEL, setValues and
				// setPtrPkValues treat this dictionary as a property, not a pointer.
				labelText = getTextValue(node);

				if (labelText != null && !labelText.equalsIgnoreCase(""))
					htbPtrDict.put(XMLDTDTags.PTRLABEL, labelText);
			}

			/////////////////////////////////////////////////////////////////////////////////
			//	Check if it is the class ID tag and set PTRCLASSLABEL in htbPtrDict
			/////////////////////////////////////////////////////////////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.CLASSID)) 
			{
				String			classLabel = null;

				// Use the perm name if requested
				if (usePermNameForLabel)
				{
					classLabel = getChildData(node, XMLDTDTags.EXPDBNAME);
				}
				else
				{
					// Otherwise use the user friendly label
					classLabel = getChildData(node, XMLDTDTags.LABEL);
				}

				// An empty class label is not stored. The pointer label is then used without a
				// class suffix.
				if (classLabel != null && !classLabel.equalsIgnoreCase(""))
					htbPtrDict.put(XMLDTDTags.PTRCLASSLABEL, classLabel);
			}

			////////////////////////////////////////////
			//
			//	Check if it is PrimaryKey Pointer (Member)
			//	Create a recursive loop for this
			//
			//	Calls createResultsDictList() method to get the Results Dict list
			//	using recursion
			//
			////////////////////////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.ITEMID))
			{
				// The key list is built with isItemID true, so each nested dictionary carries the
				// ITEMID flag.
				htbPtrDict.put(XMLDTDTags.PKS, createResultsDictList(node.getChildNodes(), true, usePermNameForLabel));
			}

			////////////////////////////////////////////
			//
			//	DETAIL Pointer Node (Member)
			//	Create a recursive loop for this
			//
			//	Calls createResultsDictList() method to get the Results Dict list
			//	using recursion
			//
			////////////////////////////////////////////
			else if (nodeName.equalsIgnoreCase(XMLDTDTags.ITEMDETAIL))
			{
				// Detail entries are built with isItemID false.
				htbPtrDict.put("DETAIL", createResultsDictList(node.getChildNodes(), false, usePermNameForLabel));
			}
		}
		
		return htbPtrDict;
	}

////////////////////////////////////////////////////////////////////////////////
//
//   setValues() method sets the values of pointers or properties from stored
//	 Vector i.e. vctDict. 
//		
////////////////////////////////////////////////////////////////////////////////
	private void setValues(	XDImportInfo  	info, 
							Vector 			vctDict, 
							boolean 		usePermNameForLabel) throws SAXException
	{
		XDImportItem			item = info.getEditItem();
		String					xmlLabel = null;
		Hashtable				htbDict = null;
		int						size = vctDict.size();

		for (int j = 0 ; j < size ; j++)
		{
			htbDict = (Hashtable)vctDict.elementAt(j);

			//////////////////////////////////////////////////////  
			// If pointer Dict Set the Pointer Value
			//////////////////////////////////////////////////////  
			if (htbDict.containsKey(XMLDTDTags.PTRLABEL))
			{
				String			ptrClassLabel = null;

				if (htbDict.containsKey(XMLDTDTags.PTRCLASSLABEL))
				{
					ptrClassLabel = (String)htbDict.get(XMLDTDTags.PTRCLASSLABEL);
				}

				xmlLabel = (String)htbDict.get(XMLDTDTags.PTRLABEL);

				if (ptrClassLabel != null)
				{
					// The pointer label gets the item's class separator and the class label
					// appended. For example, with separator "@", "Owner" and "Person" give
					// "Owner@Person".
					xmlLabel += item.getClassSeparator() + ptrClassLabel;
				}

				assignPtrPKValues(item, htbDict, xmlLabel, usePermNameForLabel, ptrClassLabel);
			} 
			////////////////////////////////////////////////////// 
			//  Otherwise set the values for PROPERTY
			//	using its stored label
			////////////////////////////////////////////////////// 
			else
			{
				xmlLabel = (String)htbDict.get(XMLDTDTags.PROPLABEL);
				assignPropertyValue(item, htbDict, xmlLabel, null);
			}
			
		}
	}

////////////////////////////////////////////////////////////////////////////////
//
//  assignPtrPKValues() method sets the values for Pointers using ID and Detail
//
////////////////////////////////////////////////////////////////////////////////
	private void assignPtrPKValues(	XDImportItem 	item, 
									Hashtable 		htbDict, 
									String 			ptrLabel, 
									boolean 		usePermNameForLabel,
									String			bottomClass) throws SAXException
	{
		if (htbDict == null)
			return;

		Object			objPks = htbDict.get(XMLDTDTags.PKS);
		Object			objDetail = htbDict.get("DETAIL");
		Vector			vctPks = null;

		// Only primary keys and no detail:
		// set the values directly on the item
		if (objPks != null && objDetail == null)
		{
			vctPks = (Vector)objPks;

			setPtrPkValues(item, vctPks, ptrLabel, usePermNameForLabel, bottomClass);
		}
		else
		{
			// Create a relatedItem object and pass this object as item Obj.
			String		 	ptrClass = (String)htbDict.get(XMLDTDTags.PTRCLASSLABEL);
			// ptrClass may be null when the pointer had no class label.
			XDImportItem  	relItem = new XDImportItem(ptrClass);

			// Set the item Seperator's from the original item object
			relItem.setPointerSeparator(item.getPointerSeparator());

			// Need the check to handle the case where there is no bottomClass
			int classindex = ptrLabel.indexOf(item.getClassSeparator());

			if (classindex != -1)
			{
				ptrLabel = ptrLabel.substring(0,classindex);
			}

			// Set as created related object
			item.setPointerValue(ptrLabel, relItem);

			// Loop thru the primary and the detail
			for (int count = 0 ; count < 2 ; count++)
			{
				// first loop from top, the second loop from detail.
				if (count == 0)
				{
					// Get the PKVector
					if (objPks != null)
					{
						vctPks = (Vector)objPks;
						setPtrPkValues(relItem, vctPks, null, true, bottomClass);
					}
				}
				else
				{
					// Get the detail Vector 
					if (objDetail != null)
					{
						vctPks = (Vector)objDetail;
						setPtrPkValues(relItem, vctPks, null, true, bottomClass);
					}
				} 
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////
//
// 		setPtrPkValues() method sets the values in item
//
////////////////////////////////////////////////////////////////////////////////
private void setPtrPkValues(	XDImportItem 	item, 
							Vector 			vctDict, 
							String 			ptrLabel, 
							boolean 		usePermNameForLabel, 
							String			bottomClass) throws SAXException
{
	int 	size = 0;

	if (vctDict != null)
		size = vctDict.size();

	String	xmlLabel = null;
	Hashtable	htbPKey = null;

	for (int i = 0 ; i < size ; i++)
	{
		htbPKey = (Hashtable)vctDict.elementAt(i);
		// A non-null prefix is joined with "->". For example, "Owner@Person" and "Name" give
		// "Owner@Person->Name". A null prefix leaves the label bare.
		String					label = (ptrLabel == null ? "" : ptrLabel + "->");

		//////////////////////////////////////////////////////
		// If it is a Pointer
		//////////////////////////////////////////////////////
		if (htbPKey.containsKey(XMLDTDTags.PTRLABEL))
		{
			xmlLabel = (String)htbPKey.get(XMLDTDTags.PTRLABEL);
			label += xmlLabel;

			// Need to set the ptrLoadclass if it is a Pk
			// Need to do this since we recurssively call assignPtrPkValues
			String	ptrClass = bottomClass;
			if (htbPKey.containsKey(XMLDTDTags.PTRCLASSLABEL))
			{
				// Only this entry takes the class; the later entries of the vector keep the
				// parameter.
				ptrClass =  (String)htbPKey.get(XMLDTDTags.PTRCLASSLABEL);
			}
			// Have the DesignatedClass Field set, if it is an PTR
			if (ptrClass != null)
			{
				// The class is appended before the recursive call, so nested labels carry every
				// class on the path. For example, "A@X->B@Y" results from two levels of pointers.
				label += item.getClassSeparator() + ptrClass;
			}
			// Recurses through assignPtrPKValues, so nested key pointers build longer "->" chains
			// one level at a time.
			assignPtrPKValues(item, htbPKey, label, usePermNameForLabel, ptrClass);
		}
		//////////////////////////////////////////////////////
		// If it is a Property
		//////////////////////////////////////////////////////
		else if (htbPKey.containsKey(XMLDTDTags.PROPLABEL))
		{
			xmlLabel = (String)htbPKey.get(XMLDTDTags.PROPLABEL);
			label += xmlLabel;

			// The property is set under the full prefixed label, and the current class is passed
			// along.
			assignPropertyValue(item, htbPKey, label, bottomClass);
		}
	}
}

////////////////////////////////////////////////////////////////////////////////
//
//   assignPropertyValue() method sets the value of a property on the item
//   from its stored dictionary.
//		
////////////////////////////////////////////////////////////////////////////////
	private void assignPropertyValue(	XDImportItem 	item, 
										Hashtable 		htbDict, 
										String 			prop,
										String			bottomClass	) throws SAXException
	{
		String			strValue = (String)htbDict.get(XMLDTDTags.CAPVALUE);

		// A property that was skipped, or that had no stored value, sets nothing on the item.
		if (strValue == null)
			return;

		String			uomLabel = null;

		if (htbDict.containsKey(XMLDTDTags.UOMLABEL))
			uomLabel = (String)htbDict.get(XMLDTDTags.UOMLABEL);

  		if (uomLabel == null)
			item.setStringValue(prop, strValue, null);
		else
  			item.setStringValue(prop, strValue, uomLabel);
	}

////////////////////////////////////////////////////////////////////////////////
//
//  setPropertyLabel() method sets the Label of the property Node into Dict
//
////////////////////////////////////////////////////////////////////////////////
	private void setPropertyLabel(Node node, Hashtable htbPropDict) throws SAXException 
	{
		if (node == null)
			return;

		String labelText = getTextValue(node);

		if (labelText != null)
			htbPropDict.put(XMLDTDTags.PROPLABEL, labelText);
	} 

////////////////////////////////////////////////////////////////////////////////
//
//  setPropertyValue() method sets the Value of the Property Node into Dict
//
////////////////////////////////////////////////////////////////////////////////
	private boolean setPropertyValue(	Node		 	node, 
										Hashtable 		htbPropDict) throws SAXException 	
	{
		if (node == null)
			return false;

		String			valueText = getTextValue(node);

		// Check if it is User Class Props
		if (valueText != null) 
		{
			// If VALUE comes before the label element, no label is stored yet, so text values are
			// dropped. A missing text value still stores an empty string in the else branch below.
			if (htbPropDict.containsKey(XMLDTDTags.PROPLABEL))
			{
				// Dont use freeze props
				if (((String)htbPropDict.get(XMLDTDTags.PROPLABEL)).equalsIgnoreCase("Class Property Label") &&
					(valueText.equalsIgnoreCase("Object ID") ||
					 valueText.equalsIgnoreCase("Lowest Class ID") ||
					 valueText.equalsIgnoreCase("Object Type")))
				{
					return false;
				}

				///////////////////////////////////////////////////
				// We do not need to use the passwd property
				///////////////////////////////////////////////////
				if (!(((String)htbPropDict.get(XMLDTDTags.PROPLABEL)).equalsIgnoreCase("User Password")))
				{
					htbPropDict.put(XMLDTDTags.CAPVALUE, valueText);
				}
			}
		}
		else
		{
			// No text in the VALUE element: store an empty value
			htbPropDict.put(XMLDTDTags.CAPVALUE, "");
		}
		return true;
	}

////////////////////////////////////////////////////////////////////////////////
//
//		getChildData() method get the Child Node Value under the passed parent node.
//
////////////////////////////////////////////////////////////////////////////////
	private String getChildData(	Node 		parentNode, 
									String		childName) throws SAXException 
	{
		if (parentNode == null)
			return null;

		if (childName == null)
			return null;

		NodeList					nodelist = null;
		int 						length = 0;
		
		nodelist	= parentNode.getChildNodes();
		length 		= nodelist.getLength();

		for(int k = 0; k < length; k ++) 
		{
			Node child = nodelist.item(k);

			// Returns the text of the first matching child only. Later children with the same name
			// are ignored, and the name match ignores case.
			if (child.getNodeName().equalsIgnoreCase(childName)) 
			{
				return getTextValue(child);
			} 
		}
		return null;
	}

////////////////////////////////////////////////////////////////////////////////
//
//  getTextValue() method gets the node text value
//
////////////////////////////////////////////////////////////////////////////////
	private String getTextValue(Node node) throws SAXException 
	{
		String 					ret = null;

		if (node == null)
			return ret;

		// Only the first child is read, and only when it is a plain text node. A first child that
		// is a comment, CDATA section or element gives null, even if text follows it.
		Node childNode = node.getChildNodes().item(0);

		if (childNode != null && childNode.getNodeType() == Node.TEXT_NODE)
			ret = childNode.getNodeValue();

		return ret;
	}

////////////////////////////////////////////////////////////////////////////////
//
//  Data
//
////////////////////////////////////////////////////////////////////////////////
	private XDImportOptions							_options = null;
	private XDOperationENC							_operation = null;
	private String					_classSeparator = "@";
	private String					_pointerSeparator = "->";
}
