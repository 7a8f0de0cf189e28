package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportItemIntf;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDCacheableForm;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/****
 * <pre>
 * This is a wrapper class of an XDImportItemIntf class.
 * A constructor of this class, takes an existing XDImportItemIntf object, with all data.
 * This class <b>normalizes </b> the data, by analyzing every pointer and comparing
 * values specified with DB ID.  For those pointers, where no ID value exist in DB,
 * this module performs DB query and replaces the specified primary key values with DB ID.
 * Hence, the object returned by this class, has values, which are either normalized or
 * directly usable (because no pointer resolution was needed).
 * <p>
 * Example - Suppose, there is a top level class 'Person', which contains two pointer
 * properties 'Mother' and 'Father'.  It contains two primary key attributes 'SSN' and 'Nick Name'.
 * It has other properties 'DOB', 'DOD'.
 * <p>
 * An existing XDImportItemIntf object for Person X  contains SSN, Nick Name,
 * Mother/SSN, Mother/Nick Name, Father/SSN, Father/Nick Name and DOB.
 * Suppose, there is an item for person Y, whose SSN and Nick Name value is specified
 * in X's SSN and Nick Name property.  Then, X's pointer value for Mother/SSN and
 * Mother/Nick Name will be replaced by the Pointer itself, instead of the values.
 * So, X may end up having the following properties - SSN, Nick Name, Mother, DOB.
 * <p>
 * The usage is as follows -
 * <pre>
 * <xmp>
 * ImportItem item = (ImportItem)iter.getNextItem();
 * XDImportItemIntf itemNorm = new ImportItemNormalized(xdcon, formCache, item, options);
 * </xmp>
 * </pre>
 * </pre>
 * <p>
 ****/

public class ImportItemNormalized implements XDImportItemIntf
{
  /** Constructor to specify an XDImportItemIntf object
   * @param item is a XDImportItemIntf object
   */
  public ImportItemNormalized(XDConnection con,
                              Hashtable formCache,
                              XDImportItemIntf item,
                              XDImportOptions options) throws
      XDException
  {
    _item = item;
    _editFormCache = formCache;
    _xdCon = con;
    _importOptions = options;
    _connectionID = _xdCon.getConnectionID();
    normalize();
  }

  /********
   * This method returns XDClass DB Name for this item.
   * @return The DB Name of the XDClass for which the properties of this
   * object is specified.
   *
   *******/
  public String getClassDBName()
  {
    return _item.getClassDBName();
  }

  /********
   * This method returns pointer separator used by this item.
   * @return Pointer separator used by this item.
   *
   *******/

  public String getPointerSeparator()
  {
    return _item.getPointerSeparator();
  }

  /********
   * This method returns separator between a pointer path names.
   * @return Class separator used by this item.
   *
   *******/
  public String getClassSeparator()
  {
    return _item.getClassSeparator();
  }

  /********
   * This method returns string value for a primary key field.
   * @param propDBName The DB Name of the XDFormProperty object for which
   * the value is needed.
   * @return The string value for the property.
   *
   *******/
  public String getStringValue(String propDBName)
  {
    String retVal = null;
    ImportValue value = (ImportValue) _propValues.get(propDBName);
    if (value != null)
    {
      retVal = (String) value._value;
    }
    // An empty string value is reported as "@", the same marker copyValue writes for empty values;
    // null stays null when the property is absent or its value is null.
    if (retVal != null &&  retVal.length() == 0)
    {
        retVal = "@";
    }
    return retVal;
  }

  /********
   * This method returns string value for query/search field.
   * @param propDBName The DB Name of the XDFormProperty object for which
   * the value is needed.
   * @return The string value for the property.
   *
   *******/
  public String getQueryStringValue(String propDBName)
  {
    String retVal = null;
    ImportValue value = (ImportValue) _queryPropValues.get(propDBName);
    if (value != null)
    {
      retVal = (String) value._value;
    }
    // Same empty-to-"@" rule as getStringValue, applied to the query/search values.
    if (retVal != null &&  retVal.length() == 0)
    {
        retVal = "@";
    }
    return retVal;

  }

  /********
   * This method returns XDImportItemIntf value for a pointer type field.
   * @param propDBName The DB Name of the pointer XDFormProperty object for
   * which the value is needed.
   * @return The XDImportItemIntf value for the property.
   *
   *******/
  public XDImportItemIntf getPointerValue(String propDBName)
  {
    XDImportItemIntf retVal = null;
    ImportValue value = (ImportValue) _ptrValues.get(propDBName);
    if (value != null)
    {
      retVal = (XDImportItemIntf) value._value;
    }
    return retVal;

  }

  /********
   * This method returns UOM value for a field.
   * @param propDBName The DB Name of the XDFormProperty object for which
   * the value is needed.
   * @return The string name of the UOM associated with the property value.
   *
   *******/
  public String getUOM(String propDBName)
  {
    String retVal = null;
    ImportValue value = (ImportValue) _propValues.get(propDBName);
    if (value != null)
    {
      retVal = value._uom;
    }
    return retVal;
  }

  /********
   * This method returns UOM value for a query/search property.
   * @param propDBName The DB Name of the XDFormProperty object for which
   * the value is needed.
   * @return The string name of the UOM associated with the property value.
   *
   *******/
  public String getQueryUOM(String propDBName)
  {
    String retVal = null;
    ImportValue value = (ImportValue) _queryPropValues.get(propDBName);
    if (value != null)
    {
      retVal = value._uom;
    }
    return retVal;
  }

  /********
   * This method returns Enumeration of all propert keys for field values.
   * @return Enumeration of String type.
   *
   *******/
  public Enumeration getPropertyNames()
  {
    return _propValues.keys();
  }

  /********
   * This method returns Enumeration of all propert keys for query/search
   * properties.
   * @return Enumeration of String type.
   *
   *******/
  public Enumeration getQueryPropertyNames()
  {
    return _queryPropValues.keys();
  }

  /********
   * This method returns Enumeration of all propert keys for pointer type
   * fields.
   * @return Enumeration of String type.
   *
   *******/
  public Enumeration getPointerNames()
  {
    return _ptrValues.keys();
  }

  /********
   * This method returns DB Name of the pointed class in case for pointer
   * properties.
   * @return DB Name of the class.
   *
   *******/
  public String getTargetClassDBName()
  {
    // _item which is itself an XDImportItemIntf would return value for this method.
    return _item.getTargetClassDBName();
  }

  /** Displays data stored in this module */
  public String toString()
  {
    String sz = new String("<" + getClassDBName() + StringUtils.NEWLINE);
    if (_queryPropValues.size() > 0)
    {
      sz = sz + "key = {" + _queryPropValues + "}" + StringUtils.NEWLINE;
    }
    sz = sz + _propValues + StringUtils.NEWLINE;
    sz = sz + ">" + StringUtils.NEWLINE;
    return sz;
  }

  /********
   * This method is the main normalization rule method which loops through different
   * properties and pointers and generates a new collection of normalized data.
   * After running, this method sets the different internal member variables.  */
  private void normalize() throws XDException
  {
    // Pointer-path keys are collected in a first pass and normalized afterwards, so all plain
    // values are already in the maps before any pointer is resolved; the vector is reused for
    // query keys and then field keys.
    Vector unProcessedPKeys = new Vector(); // needs to be processed after first
    String propName, strValue, uom;
    Enumeration en;

    en = _item.getQueryPropertyNames();
    while (en.hasMoreElements())
    {
      propName = (String) en.nextElement();
      if (!isPointerPKey(propName))
      {
        FrameworkDebugLogger.log(_connectionID,
            "No need to normalize property '" + propName + "'");
        strValue = _item.getQueryStringValue(propName);
        if (strValue != null)
        {
          uom = _item.getQueryUOM(propName);
          ImportValue value = new ImportValue(strValue, uom);
          _queryPropValues.put(propName, value);
        }
      }
      else
      {
        unProcessedPKeys.addElement(propName);
      }
    }
    if (unProcessedPKeys.size() > 0)
    {
      // Query keys are normalized into _queryPropValues, field keys into _propValues; the flag
      // selects both the source getters and the target map.
      normalize(unProcessedPKeys, true);
    }
      // Cleared so the query pointer paths are not normalized again as field paths in the second
      // pass.
      unProcessedPKeys.removeAllElements();

    en = _item.getPropertyNames();
    while (en.hasMoreElements())
    {
      propName = (String) en.nextElement();
      if (!isPointerPKey(propName))
      {
        FrameworkDebugLogger.log(_connectionID,
            "No need to normalize property '" + propName + "'");
        strValue = _item.getStringValue(propName);
        if (strValue != null)
        {
          uom = _item.getUOM(propName);
          ImportValue value = new ImportValue(strValue, uom);
          _propValues.put(propName, value);
        }
      }
      else
      {
        unProcessedPKeys.addElement(propName);
      }
    }
    if (unProcessedPKeys.size() > 0)
    {
      normalize(unProcessedPKeys, false);
    }

    // Pointer values are copied as they are; a null pointer value is dropped and its name is not
    // listed by getPointerNames.
    en = _item.getPointerNames();
    while (en.hasMoreElements())
    {
      propName = (String) en.nextElement();
      XDImportItemIntf ht = _item.getPointerValue(propName);
      if (ht != null)
      {
        ImportValue value = new ImportValue(ht);
        _ptrValues.put(propName, value);
      }
    }
  }

  /********
   * This method attempts to normalize field values specified by weakly typed pointer
   * values.  In other words, this method eliminates fields that are already imported
   * by other fields as pointers.  For example, for the Person example mentioned above
   * in this module's header documentation, this rule method looks for Mother/SSN,
   * Mother/Nick Name, Father/SSN and Father/Nick Name.  If all of these primary keys for
   * both parent pointers are imported, then the primary keys values are replaced with
   * a pointer of the same name.  Hence, we don't have a duplicate value
   * entry in a record.
   * @param pkeysWithPath Vector of pointer path names (for weakly typed)
   * @see #checkNeedForNormalizingPtr
   *
   */
  private void normalize(Vector pkeysWithPath, boolean forQuery) throws
      XDException
  {
    Hashtable ptrs = new Hashtable();

    for (int i = 0; i < pkeysWithPath.size(); i++)
    {
      String path = (String) pkeysWithPath.elementAt(i);
      // parse path and set pkeys.  The informationis stored appropriately within
      // this object's internal data structure
      ImportProperty pkey = separateElements(path);

      // at this point, pkey contains Mother
      adoptPKey(pkey, ptrs);
    }

    // get form according to the base class specified.
    //
    String baseClass = _item.getClassDBName();
    XDForm form =
        FrameworkWorker.getCachedEditForm(_xdCon, _editFormCache,
                                  baseClass.toUpperCase(),
                                  _importOptions.getNestedPKLevelLimit());

    // loop through ptrs.  Set pkeys for those pointers which are normalized.
    // For illustration, ssn and nick are only applicable to person.
    // So, we will never take any action for these attributes, since for Mother and Father,
    // the pointed class is Person and all sub classes are polymorphic.
    Enumeration en = ptrs.keys();
    while (en.hasMoreElements())
    {
      String ptrPath = (String) en.nextElement();
      ImportProperty ptr = (ImportProperty) ptrs.get(ptrPath);
      doNormalizing(form, ptr, forQuery);
    }
  }

  /** Adopt a pkey (single) in the Hashtable ptrs for necessary pointer information */
  private void adoptPKey(ImportProperty pkey, Hashtable ptrs) throws XDException
  {
    // initialize so that its pkeys are created and we can adopt them
    if (pkey.isPointer())
    {
      Vector npkeys = pkey.getPKeys();
      for (int i = 0; i < npkeys.size(); i++)
      {
        ImportProperty npkey = (ImportProperty)npkeys.elementAt(i);
        adoptPKey(npkey, ptrs);
      }
    }

    ImportProperty ptr = pkey.getParent();
    // top level pkeys (e.g., Person/SSN and Person/Nick) will have
    // 'Person' as its parent - which is not really a 'pointer' in the true sense.
    // So, we are not putting that in our hashtable.
    if (ptr == null)
    {
      return;
    }
    // The first ImportProperty seen for a path is kept; later pkeys with the same path are added
    // to it, so each pointer path is resolved once.
    String pathToRoot = constructPointerPath(ptr);
    if (!ptrs.containsKey(pathToRoot))
    {
      ptrs.put(pathToRoot, ptr);
    }
    else
    {
      ptr = (ImportProperty)ptrs.get(pathToRoot);
      ptr.addPKey(pkey);
    }
  }

  /** Copies pkey values from _propValues to a XDFormProperty object.
   * Specifically, Mother/ssn value is copied to both Mother and ssn
   * properties */
  private void copyPKeyValues(ImportProperty ptr, boolean forQuery)
  {
    Vector pkeys = ptr.getPKeys();
    for (int i = 0; i < pkeys.size(); i++)
    {
      ImportProperty pkey = (ImportProperty)pkeys.elementAt(i);
      if (pkey.isPointer())
      {
        copyPKeyValues(pkey, forQuery);
        continue;
      }
      copyPKeyValue(pkey, forQuery);
    }
  }

  /** Copies pkey values from _propValues to a XDFormProperty object.
   * Specifically, Mother/ssn value is copied to both Mother and ssn
   * properties */
  private void copyPKeyValue(ImportProperty pkey, boolean forQuery)
  {
    String fullPath = constructPointerPath(pkey);
    String strValue = null;

    if (forQuery)
    {
      strValue = _item.getQueryStringValue(fullPath);
    }
    else
    {
      strValue = _item.getStringValue(fullPath);
    }
    String uom = null;
    if (forQuery)
    {
      uom = _item.getQueryUOM(fullPath);
    }
    else
    {
      uom = _item.getUOM(fullPath);
    }

    ImportValue value = new ImportValue(strValue, uom);
    // The source lookup uses the class-qualified path, while the stored key drops every class
    // qualifier, for example "Mother:Woman/ssn" is stored as "Mother/ssn" when ":" is the class
    // separator.
    fullPath = trimFullPath(fullPath);

    if (forQuery)
    {
      _queryPropValues.put(fullPath, value);
    }
    else
    {
      _propValues.put(fullPath, value);
    }
  }

  /** Copies pkey values from _propValues to a XDFormProperty object.
   * Specifically, Mother/ssn value is copied to both Mother and ssn
   * properties */
  private void copyPKeyValue(ImportProperty pkey, boolean forQuery, String ptrId)
  {
    String fullPath = constructPointerPath(pkey);
    String strValue = ptrId;
    ImportValue value = new ImportValue(strValue, null);
    fullPath = trimFullPath(fullPath);
    if (forQuery)
    {
      _queryPropValues.put(fullPath, value);
    }
    else
    {
      _propValues.put(fullPath, value);
    }
  }

  /** Copies pkey values from _propValues to a XDFormProperty object.
   * Specifically, Mother/ssn value is copied to both Mother and ssn
   * properties */
  private void copyPKeyValue(ImportProperty pkey, boolean forQuery, ImportValue value)
  {
    String fullPath = constructPointerPath(pkey);
    fullPath = trimFullPath(fullPath);
    if (forQuery)
    {
      _queryPropValues.put(fullPath, value);
    }
    else
    {
      _propValues.put(fullPath, value);
    }
  }

  /** removes the class name from the fullPath */
  private String trimFullPath(String fullPath)
  {
    Vector v = new Vector();
    StringTokenizer token = new StringTokenizer(fullPath,
                                                _item.getPointerSeparator());
    while (token.hasMoreElements())
    {
      String name = (String)token.nextElement();
      int index = name.indexOf(_item.getClassSeparator());
      if (index != -1)
      {
        name = name.substring(0, index);
      }
      v.addElement(name);
    }
    String sz = new String();
    for (int i = 0; i < v.size(); i++)
    {
      String name = (String)v.elementAt(i);
      if (i == v.size() - 1)
      {
        sz += name;
      }
      else
      {
        sz += name + _item.getPointerSeparator();
      }
    }
    return sz;
  }

  /** Does the normalizing for a weakly typed pointer object.
   * <p>
   * This method looks for the type of this pointer and sees
   * if it is ok to use this pointer to replace the specified pkey
   * values.  If there is more than one primary key information for
   * the pointed class, then the pointer normalization can not be
   * performed, because one of the primary key specification can make sure
   * solely a pointed item.
   * <p>
   * If the type is more specific than the class for which pkeys are
   * specified, then that pointer sub class gets checked for more primary
   * keys.
   * <p>
   * For example, the pkeys Mother/ssn and Mother/nick gets cleaned
   * out and Mother is the only pointer specified if both the following
   * condition is met.
   * <ul>
   * <li> Pointer named Mother has only one primary key named as 'ssn'
   * <li> Pointer named Mother does not have 'nick' property.
   * </ul>
   * <p>
   * If 'Mother' has a different type than Person, then the above
   * rule will be applied on that type.  Suppose, Mother gets sub-typed
   * to 'Woman' and 'Woman' contains 'mother and baby number' as its other
   * primary keys, then the above rule only applies if all primary keys
   * of Woman is specified.
   *
   * */
  private void doNormalizing(XDForm form, ImportProperty ptr, boolean forQuery) throws
      XDException
  {
    // The path runs from the top pointer down to this pointer, and checkNeedForNormalizingPtr
    // walks it in that order.
    Vector parentPathProps = getParentPath(ptr);
    checkNeedForNormalizingPtr(form, parentPathProps, forQuery);
  }


  /** Checks if this pointer item needs normalization.
   * The parent pointer path is passed in as parentPathProps, which contains
   * all the properties from the top pointer or top property to pkeys of this pointer.
   *
   *  */
  private void checkNeedForNormalizingPtr(XDForm form, Vector parentPathProps, boolean forQuery) throws
      XDException
  {
    // An empty path means nothing to resolve.
    if (parentPathProps.size() == 0)
    {
      return;
    }

    // The first property and its parents can only be resolved now.
    // Everything else can be resolved at the operation time for a record
    // because if parent is not defined, then we can not resolve a lower
    // property.  For example, if Mother is not normalized at this time, then
    // the Auntie's ssn can not be set, because Mother is not defined
    // in the property map yet and table may not allocate any properties.

    ImportProperty pkey = null;
    XDFormProperty xdp = null;

    for (int cnt = 0; cnt < parentPathProps.size(); cnt++)
    {
      pkey = (ImportProperty) parentPathProps.elementAt(cnt);
      if (cnt == 0)
      {
        // Only the top element is looked up on the form itself; each deeper element is looked up
        // among the pointed primary keys of the previous form property, so the path order must
        // stay top first.
        xdp = form.getXDFormPropertyByDBName(pkey.getName());
      }
      else
      {
        // Lookup result may be null when the pointed class has no such primary key;
        // needToResolvePointer then treats the pointer as needing resolution.
        xdp = (XDFormProperty)xdp.getPointedPrimaryKeyByDBName(pkey.getName());
      }
      // After the first time, the poointer gets re-inited for the next
      // pointer.  This is because, if there are more than one pop-up on any
      // pointer, then we'll end up with primary keys from both pop-ups.
      boolean stat = resolvePointer(pkey, xdp, forQuery);
      // Resolving one level stops the walk, since its ID already identifies every item below it.
      if (stat)
      {
        break;
      }
    }
  }

  /** Resolves the pointer item.
   * This method tries to see if the pointer needs to be resolved and if yes,
   * the object ID value gets set to the property value.
   * */
  private boolean resolvePointer(ImportProperty ptr, XDFormProperty xdformprop, boolean forQuery) throws
      XDException
  {
    boolean stat = needToResolvePointer(ptr, xdformprop, forQuery);
    if (!stat)
    {
      FrameworkDebugLogger.log(_connectionID,
                     "No need to normalize pointer '" + ptr.getName() + "'");
      // When no resolution is needed the imported pkey values are kept as plain properties and the
      // walk goes on to the next level.
      copyPKeyValues(ptr, forQuery);

      return false;
    }

    // For example, if Mother is not normalized from imported items, then the
    // pkeys for mother are ssn, nip.  Mother's value is obtained from the
    // DB by resolving matches for ssn and nick from imported items.
    String ptrIdValue = getNormalizedPointerValue(ptr, forQuery);
    FrameworkDebugLogger.log(_connectionID,
                   "Copying Normalized Pointer Value - " + ptrIdValue + "; for " +
                   ptr.getPathToRoot());

    return true;  // if true == the pointer processing of its children stops.
  }

  /** Returns true if the pointer needs resolution.
   * If pointer definition is more specific than an xdformprop, then
   * it returns true, in which case, additional points are needed to
   * replace pointer object resolution for other properties */
  private boolean needToResolvePointer(ImportProperty ptr, XDFormProperty xdformprop, boolean forQuery) throws
      XDException
  {
    // does this pointer have pkeys that are directly mapped to the base
    // XD class specified by xdclass.
    Vector pkeys = ptr.getPKeys();
    // A pointer without pkeys is never resolved.
    if (pkeys == null || pkeys.size() == 0)
    {
      return false;
    }

    // Any of the three true cases means the given keys cannot be matched one to one with the
    // declared pointer, so the item must be looked up by its keys in the database.
    if (ptr != null && xdformprop == null)
    {
      return true;
    }

    if (xdformprop != null && xdformprop.isPointer() &&
        xdformprop.getPointedPrimaryKeys().length == 0
        )
    {
      return true;
    }

    // A declared pointed class that differs from the imported one only forces resolution if the
    // imported class has primary keys not inherited from the declared class. A pointer without a
    // class qualifier points at the declared class.
    if (xdformprop != null && xdformprop.isPointer() && ptr.getPointedClass() != null &&
        ! xdformprop.getPointedAtXDClass().getDBName().equalsIgnoreCase(ptr.getPointedClass()) &&
        hasMorePrimaryKeys(xdformprop, ptr.getPointedClass())
        )
    {
      return true;
    }
    return false;
  }

  /** Returns a Ptr object starting from the top of the path. */
  private Vector getParentPath(ImportProperty ptr) throws XDException
  {
    ImportProperty p = ptr;
    Vector vec = new Vector();

    // Inserting at index 0 while climbing parents yields the path ordered from top to bottom,
    // starting with the top pointer.
    while (true)
    {
      vec.insertElementAt(p, 0);
      p = p.getParent();
      if (p == null)
      {
        break;
      }
    }

    return vec;
  }

  /** The class that the property of a pointer declares as pointed at, in the class of the pointer
   * above it (or of the item, for the top pointer). */
  private String getDeclaredPointedClass(ImportProperty ptr) throws XDException
  {
    ImportProperty parent = ptr.getParent();
    String owner = parent == null ? getClassDBName() : parent.getPointedClass();
    if (owner == null)
    {
      owner = getDeclaredPointedClass(parent);
    }
    XDFormProperty prop = FrameworkWorker.getCachedEditForm(_xdCon, _editFormCache,
        owner.toUpperCase(), _importOptions.getNestedPKLevelLimit()).getXDFormPropertyByDBName(ptr.getName());
    return prop == null ? null : prop.getPointedAtXDClass().getDBName();
  }

  /** compares if xdProp has more primary keys than that
   * has been specified.  This method ignores all of the SystemClass classes */
  private boolean hasMorePrimaryKeys(XDFormProperty xdProp, String bottomClsDBName) throws
      XDException
  {
    // The check is done through the cached edit form of the named class.
    XDForm form =
        FrameworkWorker.getCachedEditForm(_xdCon, _editFormCache,
                                  bottomClsDBName.toUpperCase(),
                                  _importOptions.getNestedPKLevelLimit());
    XDFormProperty[] props = form.getXDFormProperties();
    for (int i = 0; i < props.length; i++)
    {
      XDFormProperty prop = props[i];
      if (!prop.isSystem())
      {
        if (prop.isPrimaryKey())
        {
          XDClass ownCls = prop.getOwningXDClass();
          // A non-system primary key counts as extra only if it is owned neither by the declared
          // pointed class nor by one of its superclasses.
          if (ownCls != xdProp.getPointedAtXDClass() &&
              xdProp.getPointedAtXDClass().isSubclassOf(ownCls) == false)
          {
            return true;
          }
        }

      }
    }
    return false;
  }

  /** Returns the pointer value as an ID.
   * name of the properties with _propValue hashtable and assigns
   * value to each pkey property in a temporary XDForm object.
   * The form then gets executed in search mode and the method returns
   * first item in the XDItemSet object.
   *
   * <p>
   *
   * Normalization should be performed with/without pointer.
   * Because for import file operation time, we have to check for
   * this item against other items imported/editted/created in a document.
   * We need to have an XDItem of this kind if we need to check via XD API.
   * We do not have any new XDItem API yet.
   */
  private String getNormalizedPointerValue(ImportProperty ptr, boolean forQuery) throws
      XDException
  {
    // A value already set on the pointer is returned as is, so a pointer reached again resolves
    // without a second query.
    if (ptr.getValue() != null)
    {
      return (String)ptr.getValue()._value;
    }
    String ptrId = null;
    Vector pkeys = ptr.getPKeys();
    //
    // get PkeyValues
    String ptrPath = null;
    for (int i = 0; i < pkeys.size(); i++)
    {
      ImportProperty pkey = (ImportProperty)pkeys.elementAt(i);
      ptrPath = constructPointerPath(pkey);
      String propValue = null;
      String uom = null;

      ImportValue value = null;

      if (pkey.isPointer())
      {
        FrameworkDebugLogger.log(_connectionID,
                       "Setting pkey pointer value for pointer pkey " +
                       pkey.getName());

        // A pointer pkey is resolved first, depth first, and its ID then serves as the key value
        // of the outer pointer.
        ptrId = getNormalizedPointerValue(pkey, forQuery);
        value = new ImportValue(ptrId);
      }
      else
      {
        FrameworkDebugLogger.log(_connectionID,
                       "Setting pkey value for pkey " +
                       pkey.getName()
                       );

        if (forQuery)
        {
          propValue = _item.getQueryStringValue(ptrPath);
        }
        else
        {
          propValue = _item.getStringValue(ptrPath);
        }

        if (forQuery)
        {
          uom = _item.getQueryUOM(ptrPath);
        }
        else
        {
          uom = _item.getUOM(ptrPath);
        }
        value = new ImportValue(propValue, uom);
      }
      pkey.setValue(value);
      // Each pkey's value is written under the pointer's own path, so the later pkeys overwrite
      // earlier ones and the last remains until the resolved ID replaces it below.
      copyPKeyValue(ptr, forQuery, value);
    }

    ptrId = getPointerValueFromDB(ptr);
    // A null ID leaves the pkey value in the map; getPointerValueFromDB returns null only when the
    // pointer has no pkeys.
    if (ptrId != null)
    {
      ptr.setValue(new ImportValue(ptrId));
      copyPKeyValue(ptr, forQuery, ptrId);
    }
    return ptrId;
  }

  /** Constructs pointed path for a property.
   * The path is from the top pointer to this prop */
  private String constructPointerPath(ImportProperty prop)
  {
    StringBuffer fullPath = new StringBuffer();
    // Adds the pointed class after the class separator when one was given, for example "Mother"
    // pointing at Woman gives "Mother:Woman" when ":" is the separator; the path is built
    // recursively from the top pointer, joined by the pointer separator.
    String ownerClass = prop.getPointedClass() == null ? "" :
        _item.getClassSeparator() + prop.getPointedClass();
    if (prop.getParent() != null)
    {
      fullPath = fullPath.append(
          constructPointerPath(prop.getParent())).append(_item.getPointerSeparator()).
          append(prop.getName()).append(ownerClass);
    }
    else
    {
      fullPath = fullPath.append(prop.getName()).append(ownerClass);
    }

    return fullPath.toString();
  }

  /** Returns the pointer value as an ID.
   * This method compares the value for each pkey from all items of
   * name of the properties with _propValue hashtable and assigns
   * value to each pkey property in a temporary XDForm object.
   * The form then gets executed in search mode and the method returns
   * first item in the XDItemSet object.
   *
   * <p>
   *
   * Normalization should be performed with/without pointer.
   * Because for import file operation time, we have to check for
   * this item against other items imported/editted/created in a document.
   * We need to have an XDItem of this kind if we need to check via XD API.
   * We do not have any new XDItem API yet.
   */
  private String getPointerValueFromDB(ImportProperty ptr) throws XDException
  {
    //
    // get PkeyValues
    if (ptr.getPKeys() == null || ptr.getPKeys().size() == 0)
    {
      return null;
    }

    String ptrId = null;
    String classDBName = ptr.getPointedClass();
    // A pointer written without a class qualifier is searched in the class its property declares.
    if (classDBName == null)
    {
      classDBName = getDeclaredPointedClass(ptr);
    }
    XDForm xdForm =
        FrameworkWorker.getCachedEditForm(_xdCon, _editFormCache,
                                  classDBName.toUpperCase(),
                                  _importOptions.getNestedPKLevelLimit());

    XDCacheableForm cForm = xdForm.getXDCacheableForm();
    // A fresh form is made from the cached one so that search values set here do not change the
    // shared cached edit form.
    XDForm curForm = _xdCon.createXDFormFromXDCacheableForm(cForm);
    curForm.clearAllValues();
    XDItemSet itemSet = curForm.getXDItemSet();

    itemSet.removeAllRows();

    populateForm(ptr, curForm);

    // Storage precision is used so number keys compare with the stored values rather than a
    // rounded display value.
    itemSet.getXDQueryOptions().setUseStoragePrecision(true);

    int count = FrameworkWorker.executeQuery(_xdCon, itemSet);

    if (FrameworkDebugLogger._debug)
    {
      FrameworkDebugLogger.log(_connectionID,
                     "SQL - for resolving pointer - " + constructPointerPath(ptr) +
                     ":" + itemSet.getSQL());
      FrameworkDebugLogger.log(_connectionID,
                     "Rows - for resolving pointer - " + constructPointerPath(ptr) +
                     ":" + count);
    }

    // Exactly one row must match: none means the keys name no item, more than one means the keys
    // are not enough to pick one.
    if (count == 0)
    {
      String [] args = new String[] {constructPointerPath(ptr)};
      String msg = "Item specified by Pointer '{0}' was not found.  " +
          "Primary Key(s) not correctly specified.";
      XDException e = new XDImportException.PointerNotFoundException(constructPointerPath(ptr));
      e.setLocalizedErrorWithFormat(msg, args);
      throw e;
    }
    if (count > 1)
    {
      String [] args = new String[] {constructPointerPath(ptr)};
      String msg = "Item specified by Pointer '{0}' was not found.  " +
          "Insufficient Primary Key(s) specified.";
      XDException e = new XDImportException.MultiplePointerFoundException(constructPointerPath(ptr));
      e.setLocalizedErrorWithFormat(msg, args);
      throw e;
    }

    ptrId = itemSet.getXDItem(0).getObjectID();
    if (FrameworkDebugLogger._debug)
    {
      FrameworkDebugLogger.log(_connectionID,
                     "Fetched Pointer ID - " + ptrId + " for pointer - " +
                     constructPointerPath(ptr));
    }

    return ptrId;
  }

  /** Populates form by referring to Hashtable _propValues.
   * This is performed for setting the pkey values before intiting
   * a query */
  private void populateForm(ImportProperty ptr, XDForm form) throws
      XDException
  {
    FrameworkDebugLogger.log(_connectionID, "Populating Pointer " + ptr.getName());
    Vector pks = ptr.getPKeys();
    // A pointer with no pkeys cannot be searched and is reported as an error rather than running
    // an unfiltered query.
    if (pks == null || pks.size() ==0) {
        String [] args = new String[] {ptr.getName()};
        String msg = "Primary keys not specfied for pointer '{0}'.";
        XDException e = new XDImportException.PkeysNotSpecifiedException(ptr.getName());
        e.setLocalizedErrorWithFormat(msg, args);
        throw e;

    }

    for (int i = 0; i < pks.size(); i++)
    {
      ImportProperty pk = (ImportProperty) pks.elementAt(i);
      XDFormProperty xdpk =
          form.getXDFormPropertyByDBName(pk.getName().toUpperCase(), true);
      if (xdpk == null)
      {
        String [] args = new String[] {pk.getName(), ptr.getName(),
            form.getType().toString()};
        String msg = "Property '{0}' was not found under pointer '{1}' in the " +
            "Detail '{2}' Form";
        XDException e =
            new XDImportExportException.PointedPKPropertyNotFoundException(pk.getName(),
            ptr.getName(), form.getType().toString());
        e.setLocalizedErrorWithFormat(msg, args);
        throw e;
      }

      if (xdpk.isPointer())
      {
        // A nested pointer already resolved is searched by its ID; otherwise its own pkeys are set
        // on the pointed primary keys.
        if (pk.getValue() != null)
        {
          copyValue(xdpk, (String)pk.getValue()._value, null);
        }
        else
        {
          populatePrimaryKeys(pk, xdpk, form);
        }
      }
      else
      {
        populatePropertyValue(pk, xdpk);
      }
    }
  }

  /** Loads primary keys of a form.
   * xdpk gets referred for the list of properties.
   * For each property, the pkeys vector's property object is checked for existence
   * and the primary key property's value from that pkey comes from the imported item.
   * If the property object does not match with vector of pkeys object, then we ignore
   * setting any value for it (since XD does not accept null values and defaults every
   * property to a default value. */
  private void populatePrimaryKeys(ImportProperty ptr,
                                   XDFormProperty ptrProp, XDForm form) throws
      XDException
  {
    XDProperty[] properties = ptrProp.getPointedPrimaryKeys();
    Vector pkeys = ptr.getPKeys();

    for (int i = 0; i < properties.length; i++)
    {
      XDFormProperty prop = (XDFormProperty) properties[i];

      // This loop tries to match each pkey prop or the pointer pkey to the
      // property name of the xdform object.
      // If the property was set by _propValues, then we do not set it again
      // in this object.  For example, _propValues might have already set 'ssn'
      // value and _pkey does not include any other unset 'ssn' property value.
      // For example - Mother/ssn value is set in _propValues and we process
      // Mother/ssn only.  There is only one pkeys from the Mother/ssn's Ptr object.
      // So, we do not try to set another 'ssn' property.
      for (int j = 0; j < pkeys.size(); j++)
      {
        ImportProperty pkey = (ImportProperty) pkeys.elementAt(j);

        if (pkey.isPointer())
        {
          // pkey's form property had more primary keys than that were imported.
          // Let's see if we can set pkey pointer's property for pkey.
          populatePrimaryKeys(pkey, prop, form);
        }
        else
        {
          populatePropertyValue(pkey, prop);
        }
      } // end of for loop j.
    }
  }

  /** populates form property value either from a pkey object in case of pointer
   * pkeys or from a property value corresponding to the XDFormProperty object.
   * @see #populatePrimaryKeys
   * @see #populatePropertyValue
   */
  private void populatePropertyValue(ImportProperty pkey, XDFormProperty prop) throws
      XDException
  {
    String strValue = null;
    XDUOM uom = null;

    // A pointer pkey with a value uses the stored ID without a UOM; any other pkey must already
    // carry a value, since getValue is read here without a null check.
    if (pkey.isPointer() && pkey.getValue() != null)
    {
      strValue = (String)pkey.getValue()._value;
    }
    else
    {
      strValue = (String)pkey.getValue()._value;
      String uomValue = pkey.getValue()._uom;
      uom = FrameworkWorker.getUOM(prop, uomValue);
    }

    if (FrameworkDebugLogger._debug)
    {
      FrameworkDebugLogger.log(_connectionID,
                     "Setting Search Value '" + strValue + "' for '" +
                     prop.getDBName() + "'");
    }

    // Only a pkey whose name equals the property DB name, ignoring case, sets the search value;
    // others are skipped.
    if (pkey.getName().equalsIgnoreCase(prop.getDBName()))
    {
      copyValue(prop, strValue, uom);
    }
  }

  /** Sets property's string value = strValue and uom.
   * This method looks for non DateTime, Number or Boolean value for setting.
   * This is primarily to improve JDBC performance, so that canonical string value
   * would not have to parse at import.
   * <p>
   * */
  private void copyValue(XDFormProperty prop, String value, XDUOM uom) throws
      XDException
  {
    boolean failure = false;
    try
    {
      // An empty value and the literal "@" both go to the form as "@" unquoted; any other value is
      // escaped and quoted first, so "@" is never quoted and a null value is passed to the
      // escaping call as is.
      if (value != null && (value.length() == 0 || value.equals("@"))) {
          value = "@";
      }
      else {
          value = StringUtils.encodeStringForSpecialChars(value);
          value = StringUtils.enQuote(value);
      }

      prop.setStringValue(value, uom);
      // no need to perform any validation for string strValue, since the
      // object is already in String form.

      // Conditions for these assumptions - The search criterion uses
      // direct DB query, which means, the search value string must
      // be replaced on the SQL on_the_fly.  The SQL on_the_fly can accept
      // strings of canonical form for numbers and boolean.

      try
      {
        // FLOAT and INTEGER properties also get the canonical string, so the search SQL holds the
        // canonical number form; any failure here is swallowed because the plain string value is
        // already set.
        if (prop.getDisplayType() == XDDataTypeENC.FLOAT ||
            prop.getDisplayType() == XDDataTypeENC.INTEGER)
        {
          prop.setCanonicalStringValue(value, uom);
        }
      }
      catch (Exception e)
      {
      }
    }
    catch (XDEditException.BooleanValueException be)
    {
      failure = true;
    }
    catch (XDEditException.DateFormatException de)
    {
      failure = true;
    }
    catch (XDEditException.NumberFormatException ne)
    {
      failure = true;
    }
    // A boolean, date or number format rejection by setStringValue falls back to the canonical
    // setter with the same value, and a failure there propagates to the caller.
    if (failure == true)
    {
      prop.setCanonicalStringValue(value, uom);
    }
  }

  /** returns true if the propName is a weakly pointer field name. */
  private boolean isPointerPKey(String propName)
  {
    boolean retVal = false;
    // A separator at position 0 does not count, so only a name with text before its first pointer
    // separator, such as "Mother/ssn", is a pointer path.
    if (propName.indexOf(_item.getPointerSeparator()) > 0)
    {
      retVal = true;
    }
    return retVal;
  }

  /** Parses specified propName and allocates them in a data structure.
   *
   * For example, Mother/ssn is stored as ptr named Mother. and ssn is added
   * to it as its pkey.
   * <p>
   * method returns the top most ptr.
   * <p>
   * returns ImportProperty when an ImportProperty object with pkeys.
   * Note: The returned pkey does not have any value which is again
   * obtained from _propValues.
   */
  private ImportProperty separateElements(String propName) throws
      XDException
  {
    // Mother/SSN/height/M

    int index = propName.indexOf(_item.getPointerSeparator());
    // Only called for names that contain the pointer separator; a name without one fails with a
    // path parsing error.
    if (index == -1)
    {
      String [] args = new String[] {propName};
      String msg = "Class '{0}' was not found.";
      XDException e = new XDImportException.PointerPathParsingException(propName);
      e.setLocalizedErrorWithFormat(msg, args);
      throw e;
    }

    String baseClass = getClassDBName();
    String ownerClass = getClassDBName();
    String ptrName = propName.substring(0, index);  // Mother
    int classindex = ptrName.indexOf(_item.getClassSeparator());

    String pointedClass = null;
    // A class qualifier is taken only when the separator is not at the start of the name; the text
    // after it names the pointed class.
    if (classindex > 0)
    {
      pointedClass = ptrName.substring(classindex + _item.getClassSeparator().length());
      ptrName = ptrName.substring(0, classindex);
    }

    ImportProperty ptr = null;
    ptr = new ImportProperty(ptrName, ownerClass);
    ptr.setIsPointerFlag(true);

    if (pointedClass != null)
    {
      ptr.setPointedClass(pointedClass);
    }
    // this pointer object holds object for property, whose
    // owning class is the base class.
    //  Note: This object is unique throughout this method only.

    ImportProperty topPtr = ptr;
    String topPtrOwningClass = ownerClass;

    ptrName = propName.substring(index + _item.getPointerSeparator().length()); // SSN
    StringTokenizer token = new StringTokenizer(ptrName,
                                                _item.getPointerSeparator());
    int count = 0;
    ImportProperty parentPtr = ptr;
    ImportProperty p;
    int totalCount = token.countTokens();
    // Only the top pointer gets the item's class as owner; the nested properties are built with a
    // null owner.
    ownerClass = null;

    while (token.hasMoreElements())
    {
      String pName = (String) token.nextElement();
      classindex = pName.indexOf(_item.getClassSeparator());

      // Each element names its own pointed class; an element without a class qualifier names none.
      pointedClass = null;
      if (classindex > 0)
      {
        pointedClass = pName.substring(classindex + _item.getClassSeparator().length());
        pName = pName.substring(0, classindex);
      }

      p = new ImportProperty(pName, ownerClass);
      p.setBaseClass(baseClass);
      p.setIsPointerFlag(true);
      p.setTopPointerOwningClass(topPtrOwningClass);
      p.setTopPointerProperty(topPtr);

      // Only the last element of the path is a plain property; each element is chained as the
      // single pkey of the one before it, for example Mother/ssn gives Mother -> ssn.
      if (count == totalCount - 1)
      {
        // The last pointer object is not a pointer object.  It is a property
        p.setIsPointerFlag(false);
      }

      if (pointedClass != null && p.isPointer())
      {
        p.setPointedClass(pointedClass);
      }

      parentPtr.addPKey(p);
      parentPtr = p;
      count++;
    }

    // The top pointer is returned; its chain of pkeys holds the rest of the path.
    return ptr;
  }

  private void printForm(XDForm form) throws XDException {
      System.out.println("Printing form ................");
      XDFormProperty[] props = form.getXDFormProperties();
      for (int i = 0; i < props.length; i++) {
          XDFormProperty prop = props[i];
          printProp(prop, "");
      }
  }

  private void printProp(XDFormProperty p, String tab) throws XDException {
      if (p.isPointer()) {
          System.out.println(tab + " -> " + p.getDBName());
          XDProperty[] ppks = p.getPointedPrimaryKeys();
          for (int j = 0; j < ppks.length; j++) {
              XDFormProperty ppk = (XDFormProperty)ppks[j];
              printProp(ppk, tab + "\t");
          }
      }
      else
        System.out.println(tab + p.getDBName());
  }

  /** Hashtable containing all non-pointer items */
  private Hashtable _propValues = new Hashtable();
  private Hashtable _queryPropValues = new Hashtable();

  /** Hashtable containing all pointer type items */
  private Hashtable _ptrValues = new Hashtable();

  /** keeps the XDImportItemIntf object as a reference */
  private XDImportItemIntf _item;

  private XDConnection _xdCon;

  private Hashtable _editFormCache = null;

  /** Stores connectionIdentifier string mainly for logging messages */
  private String _connectionID = null;

  private XDImportOptions _importOptions = null;
}
