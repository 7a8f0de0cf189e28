/*
 * Turns the permission entries read for one imported item into separate import items on the
 * user-permission class S_UOO_CLASS and the group-permission class S_GOO_CLASS. For each entry
 * whose operation is set, a user name yields one item and a group name yields another. Each such
 * item points back at the edited object, either by its OBJ_ID or, when that is null, by a pointer
 * key built from each non-null property of the object. The caller gets these XDImportInfo items
 * back as a Vector to import alongside the object.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** 
 *  An Object has a permission list specied for who can have the access:
 *  Object can be accessed by User or Group. Permission for the object can be
 *  granted or revoked.
 *     
 */
public class XDImportPermission implements Serializable{

	/** 
	 *  @param  importinfo   Import information of one item
	 *  @param  permissionInfo Vector of permission on the item in the file.
	 *  @return Vector of <code>XDImportInfo</code> items converted from permission items
	 *          to import.
	 */
	public static Vector createPermissionItems(XDImportInfo importinfo, Vector permissionInfo)throws XDException {
		// Returns the list built by getItems unchanged; an empty permissionInfo gives an empty
		// Vector.
		Vector items = XDImportPermission.getItems(importinfo, permissionInfo);
		return items;
	}

	private static Vector getItems(XDImportInfo importinfo, Vector permissionInfo)throws XDException 
	{
		Vector permissionItems = new Vector();
		String propName, propValue;
		XDImportItem item = importinfo.getEditItem();
		for (int i=0; i<permissionInfo.size(); i++)
			{
			XDPermissionInfo pInfo = (XDPermissionInfo) permissionInfo.elementAt(i);
			String operation = pInfo.getOperation();
  		    String user = pInfo.getUser();
  		    String group = pInfo.getGroup();

			// Entries with a null operation add nothing, even when a user or group is named.
			if( operation != null )
			{
				if (user != null)
					{
					XDImportItem permItem = new XDImportItem("S_UOO_CLASS");
					String objId = item.getStringValue("OBJ_ID");
					// Without OBJ_ID, every non-null property becomes a key such as "S_UOO_OBJ_ID"
					// + class separator + class DB name + pointer separator + property name, so
					// the object is matched by its values.
					if (objId == null)
						{
						propName = "S_UOO_OBJ_ID";
						propValue = importinfo.getEditItem().getClassDBName();
						Enumeration propNames = importinfo.getEditItem().getPropertyNames();
						while (propNames.hasMoreElements())
							{
							propName = (String) propNames.nextElement();
							propValue = importinfo.getEditItem().getStringValue(propName);
							if (propValue == null)
								continue;
							String objectId = "S_UOO_OBJ_ID" + permItem.getClassSeparator() + importinfo.getEditItem().getClassDBName() + permItem.getPointerSeparator() + propName;
							permItem.setStringValue(objectId, propValue, null);
							}
						}
					else
						permItem.setStringValue("S_UOO_OBJ_ID", objId, null);

					// Both GRANT and REVOKE import the user item as INSERTORMODIFY, told apart
					// only by S_UOO_IS_GRANTED "1" or "0"; any other operation leaves that flag
					// unset but still adds the item.
					if (operation.toUpperCase().equalsIgnoreCase("GRANT"))
						{
			        	permItem.setStringValue("S_UOO_IS_GRANTED","1", null);
						}
					else if (operation.toUpperCase().equalsIgnoreCase("REVOKE"))
						{
			        	permItem.setStringValue("S_UOO_IS_GRANTED","0", null);
						}
					// The user is given by name through a pointer key into S_USR_CLASS on
					// S_USR_NAME.
					String validUser = "S_UOO_USR_ID" + permItem.getClassSeparator() + "S_USR_CLASS" + permItem.getPointerSeparator() + "S_USR_NAME"; 
					permItem.setStringValue(validUser, user, null);
            
					//create a XDImportInfo
					XDImportInfo importperm = new XDImportInfo(null, permItem, XDOperationENC.INSERTORMODIFY, pInfo.getItemAsInFile()); 
					permissionItems.addElement(importperm);
					}
    
				// An entry naming both a user and a group yields two items.
				if (group != null)
					{
					XDImportItem permItem = new XDImportItem("S_GOO_CLASS");
					String objId = item.getStringValue("OBJ_ID");
					if (objId == null)
						{
						propName = "S_GOO_OBJ_PTR";
						propValue = importinfo.getEditItem().getClassDBName();
						Enumeration propNames = importinfo.getEditItem().getPropertyNames();
						while (propNames.hasMoreElements())
							{
							propName = (String) propNames.nextElement();
							propValue = importinfo.getEditItem().getStringValue(propName);
							if (propValue == null)
								continue;
							String objectId = "S_GOO_OBJ_PTR" + permItem.getClassSeparator() + importinfo.getEditItem().getClassDBName() + permItem.getPointerSeparator() + propName;
							permItem.setStringValue(objectId, propValue, null);
							}
						}
					else
						permItem.setStringValue("S_GOO_OBJ_PTR", objId, null);

					// The group is given by name through a pointer key into S_PMG_CLASS on
					// S_PMG_NAME.
					String validGroup = "S_GOO_PMG_ID" + permItem.getClassSeparator() + "S_PMG_CLASS" + permItem.getPointerSeparator() + "S_PMG_NAME"; 
					permItem.setStringValue(validGroup, group, null);
            
					//create a XDImportInfo
					XDImportInfo importperm = null; 
					// Group items have no granted flag: GRANT maps to INSERTORMODIFY, REVOKE to
					// DELETE, and any other operation leaves importperm null, so nothing is added.
					if (operation.toUpperCase().equalsIgnoreCase("GRANT"))
						{
						importperm = new XDImportInfo(null, permItem, XDOperationENC.INSERTORMODIFY, pInfo.getItemAsInFile()); 
						}
					else if (operation.toUpperCase().equalsIgnoreCase("REVOKE"))
						{
						importperm = new XDImportInfo(null, permItem, XDOperationENC.DELETE, pInfo.getItemAsInFile()); 
						}
					if (importperm != null)
						permissionItems.addElement(importperm);
					}
				}
			}
		return permissionItems;
	}
}
