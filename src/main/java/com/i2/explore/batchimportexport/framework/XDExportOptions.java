package com.i2.explore.batchimportexport.framework;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 *  Specifies the dxport options that will be used while exporting
 */

public class XDExportOptions {

    /**
     * Public Constructor
     */
    public XDExportOptions() {
        super();
        // Defaults are read from the "default" resource bundle before any setter runs, so bundle
        // values replace the field initialisers, and later setter calls replace the bundle values.
        initialize();
    }

    /**
     * Get the batch size
     *
     * @return The batch size
     */
    public int getBatchSize() {
        return _batchSize;
    }

    /**
     * Sets the batch size
     *
     * @param batchSize The batch size for the XD Call
     */
    public void setBatchSize(int batchSize) {
        _batchSize = batchSize;
    }

    /**
     * Set the properties
     *
     * @param props The properties
     */
    public void setProperties(Properties props) {
        if (props != null) {
            // The given properties are merged into the existing set, with same-named keys
            // overwritten and other keys kept; a null argument leaves the current set untouched.
            _props.putAll(props);
        }
    }

    /**
     * Get the properties
     *
     * @return The properties
     */
    public Properties getProperties() {
        // This hands out the live Properties object, so a caller's changes alter these options
        // directly.
        return _props;
    }

    /**
     * Set the value for Export SystemProperties option
     *
     * @param flag true to additionally export system propeties
     */
    public void setExportSystemPropertiesOption(boolean flag) {
        _isExportSystemProperties = flag;
    }

    /**
     * Get the value for Export System Properties option
     *
     * @return true to additionally export system propeties
     */
    public boolean getExportSystemPropertiesOption() { return _isExportSystemProperties; }

    /**
     * Set the value for Export Hidden Properties option
     *
     * @param flag true to additionally export hidden propeties
     */
    public void setExportHiddenPropertiesOption(boolean flag) {
        _isExportHiddenProperties = flag;
    }

    /**
     * Get the value for Export Hidden Properties option
     *
     * @return true to additionally export hidden propeties
     */
    public boolean getExportHiddenPropertiesOption() { return _isExportHiddenProperties; }

    /**
     * Set the value for Export Object ID if available namely when exporting to xml
     *
     * @param flag true to additionally export Object ID
     */
    public void setExportObjectIDOption(boolean flag) {
        _isExportObjectId = flag;
    }

    /**
     * Get the value for Export Object ID if available namely when exporting to xml
     *
     * @return true to additionally export Object ID
     */
    public boolean getExportObjectIDOption() { return _isExportObjectId; }

    /**
     * Set the value for Export Related Items that are userbound to get included in the dataxml file
     *
     * @param flag true to additionally export Related Items that are userbound
     */
    public void setExportRelatedItemOption(boolean flag) {
        _isExportRelatedItem = flag;
    }

    /**
     * Get the value for Export Related Items that are userbound to get included in the dataxml file
     *
     * @return true to additionally export Related Items that are userbound
     */
    public boolean getExportRelatedItemOption() { return _isExportRelatedItem; }

    /**
     * Set the value for Export Normal Properties option
     *
     * @param flag true to additionally export normal propeties
     */
    public void setExportNormalPropertiesOption(boolean flag) {
        _isExportNormalProperties = flag;
    }

    /**
     * Get the value for Export Normal Properties option
     *
     * @return true to export normal properties
     */
    public boolean getExportNormalPropertiesOption() { return _isExportNormalProperties; }

    /**
     * Set the value for Export Class option while exporting properties of type OBJECTPTR
     *
     * @param flag true to additionally export Class
     */
    public void setExportClassOption(boolean flag) {
        _isExportClass = flag;
    }

    /**
     * Get the value for Export Class option while exporting properties of type OBJECTPTR
     *
     * @return true to export Class while exporting properties of type OBJECTPTR
     */
    public boolean getExportClassOption() { return _isExportClass; }

    /**
     * Set the value for Include in selection option while exporting having  pending
     * operation namely when the source state was having an attachment pending
     * for in or out even though the export query does not
     * select attachment column
     *
     * @param flag true to additionally export class
     */
    public void setExportClassForPendingOpOption(boolean flag) {
        _isExportClassForPendingOp = flag;
    }

    /**
     * Get the value for Include in selection option while exporting having pending
     * operation  namely when the source state was having an attachment pending
     * for in or out even though the export query does not
     * select attachment column
     *
     * @return true to additionally export class
     */
    public boolean getExportClassForPendingOpOption() { return _isExportClassForPendingOp; }

    /**
     * Set the value for Export Pointer Properties option
     *
     * @param flag true to additionally export pointer propeties
     */
    public void setExportPointerPropertiesOption(boolean flag) {
        _isExportPointerProperties = flag;
    }

    /**
     * Get the value for Export Pointer Properties option
     *
     * @return true to export pointer properties else
     *         false
     */
    public boolean getExportPointerPropertiesOption() { return _isExportPointerProperties; }

    /**
     * Set the value for Export Notes option
     *
     * @param flag true to additionally export Notes
     */
    public void setExportNotesOption(boolean flag) {
        _isExportNotes = flag;
    }

    /**
     * Get the value for Export Notes option
     *
     * @return true to export Notes
     */
    public boolean getExportNotesOption() { return _isExportNotes; }

    /**
     * Set the value for Export Attachments option
     *
     * @param flag true to additionally export Attachments
     */
    public void setExportAttachmentsOption(boolean flag) {
        _isExportAttachments = flag;
    }

    /**
     * Get the value for Export Attachments option
     *
     * @return true to export attachments flag is set
     */
    public boolean getExportAttachmentsOption() { return _isExportAttachments; }

    /**
     * Set the value for Export Content Objects(Hidden Friends) option
     *
     * @param flag true to additionally export hidden friends
     */
    public void setExportCFOption(boolean flag) {
        _isExportCF = flag;
    }

    /**
     * Get the value for export Content Objects(Hidden Friends) option
     *
     * @return true to export content objects
     */
    public boolean getExportCFOption() { return _isExportCF; }

    /**
     * Set the value for Export MetaData option
     *
     * @param flag true to export metadata propeties
     */
    public void setExportMetaDataOption(boolean flag) {
        _isExportMetaData = flag;
    }

    /**
     * Get the value for Export MetaData option
     *
     * @return true to export metadata propeties
     */
    public boolean getExportMetaDataOption() { return _isExportMetaData; }

    /**
     * Set the operation property
     *
     * @param operation The dxml operation
     */
    public void setOperation(XDOperationENC operation) {
        _operation = operation;
    }

    /**
     * Get the operation property
     *
     * @return the operation
     */
    public XDOperationENC getOperation() {
        return _operation;
    }

    /**
     * Set the value for export permission option
     *
     * @param flag true to set the export permission flag
     */
    public void setExportPermissionOption(boolean flag) {
        _isExportPermission = flag;
    }

    /**
     * Get the export permission option
     *
     * @return true to export permission flag
     */
    public boolean getExportPermissionOption() {
        return _isExportPermission;
    }

    /**
     * Get the value for enable debug log option flag
     * true to enable log
     * @return the value that says whether to enable debug log
     */
    public boolean getEnableDebugLogFlag()
    {
        return _isEnableDebugLog;
    }

    /**
     * Set the value for enable debug log option flag
     * true to enable log
     */
    public void setEnableDebugLogFlag(boolean flag)
    {
        _isEnableDebugLog = flag;
    }

    /**
     * Set the value for export permission option for an item
     *
     * @param flag true if permission is set
     */
    public void setExportPermissionForItemOption(boolean flag) {
        _isExportPermissionForItem = flag;
    }

    /**
     * Get the value for export permission option for an item
     *
     * @return true if permission is set
     */
    public boolean getExportPermissionForItemOption() {
        return _isExportPermissionForItem;
    }

    /**
     * Set the value for export attachments option for an item
     *
     * @param flag true if attachments are to be exported
     */
    public void setExportAttachmentsForItemOption(boolean flag) {
        _isExportAttachmentsForItem = flag;
    }

    /**
     * Get the value for export attachments option for an item
     *
     * @return true if attachments are to be exported
     */
    public boolean getExportAttachmentsForItemOption() {
        return _isExportAttachmentsForItem;
    }

    /**
     * Set the value for export notes option for an item
     *
     * @param flag true if notes are to be exported
     */
    public void setExportNotesForItemOption(boolean flag) {
        _isExportNotesForItem = flag;
    }

    /**
     * Get the value for export notes option for an item
     *
     * @return true if notes are to be exported
     */
    public boolean getExportNotesForItemOption() {
        return _isExportNotesForItem;
    }

    /**
     * Set the value of Recurse Children option for an item
     *
     * @param flag true if children are to be exported recursively
     */
    public void setRecurseChildrenOption(boolean flag) {
        _isRecurseChildren = flag;
    }

    /**
     * Get the value of Recurse Children option for an item
     *
     * @return true if not set as false
     */
    public boolean getRecurseChildrenOption() {
        return _isRecurseChildren;
    }

    /**
     * Set the Pointer Separator
     */
    public void setPointerSeparator(String separator) {
        _pointerSeparator = separator;
    }

    /**
     * Get the Pointer Separator
     *
     * @return The pointer separator to be used while exporting dataxmls
     */
    public String getPointerSeparator() {
        return _pointerSeparator;
    }

    /**
     * Sets the target DB Vendor
     *
     * @param vendor the vendor name
     */
    public void setTargetDBVendor(String vendor) {
        _dbVendor = vendor;
    }

    /**
     * Gets the target DB Vendor
     *
     * @return the vendor name
     */
    public String getTargetDBVendor() {
        return _dbVendor;
    }

    /**
     * Sets the target Locale Code
     *
     * @param localeCode the localeCode name
     */
    public void setTargetLocaleCode(String localeCode) {
        _targetLocaleCode = localeCode;
    }


    /**
     * Gets the target Locale Code
     *
     * @return the localeCode name
     */
    public String getTargetLocaleCode() {
        return _targetLocaleCode;
    }

    /**
     * Sets the value for Export Append Mode Option
     *
     * @param flag true if Export Append Mode Option is set
     */
    public void setExportFileAppendMode(boolean flag) {
        _isExportFileAppendMode = flag;
    }

    /**
     * Gets the value for Export Append Mode Option
     *
     * @return true if Export Append Mode Option is set
     */
    public boolean getExportFileAppendMode() {
        return _isExportFileAppendMode;
    }

    /**
     * Sets the value for ExportAllLocaleOption option
     *
     * @param flag true if ExportAllLocaleOption option is set
     */
    public void setExportAllLocaleOption(boolean flag) {
        _isExportAllLocaleOption = flag;
    }

    /**
     * Gets the value for ExportAllLocaleOption option
     *
     * @return true if ExportAllLocaleOption option is set
     */
    public boolean getExportAllLocaleOption() {
        return _isExportAllLocaleOption;
    }

	/**
     * Sets the value for export Null Values option
     *
     * @param flag true if export Null Values option is enabled
     */
    public void setExportNullValuesOption(boolean flag) {
        _isExportNullValues = flag;
    }


    /**
     * Get the value for export Null Values option
     *
     * @return true if export Null Values option is set
     */
    public boolean getExportNullValuesOption() {
        return _isExportNullValues;
    }

    /**
     * Clone the Options
     *
     * @return Clone of the Export Options
     */
    public Object clone() {
        // Building through the constructor reloads the default bundle, and each field copied below
        // then overwrites the loaded value, so a field left out of this list keeps the bundle
        // default.
        XDExportOptions clonnedOpt = new XDExportOptions();
        Properties props = new Properties();
        // The properties are copied into a new Properties so the clone and the original don't
        // share one map.
        props.putAll(_props);
        clonnedOpt.setProperties(props);
        clonnedOpt.setExportObjectIDOption(_isExportObjectId);
        clonnedOpt.setExportRelatedItemOption(_isExportRelatedItem);
        clonnedOpt.setExportSystemPropertiesOption(_isExportSystemProperties);
        clonnedOpt.setExportHiddenPropertiesOption(_isExportHiddenProperties);
        clonnedOpt.setExportAttachmentsOption(_isExportAttachments);
        clonnedOpt.setExportNotesOption(_isExportNotes);
        clonnedOpt.setExportCFOption(_isExportCF);
        clonnedOpt.setExportPermissionOption(_isExportPermission);
        clonnedOpt.setExportNormalPropertiesOption(_isExportNormalProperties);
        clonnedOpt.setExportClassOption(_isExportClass);
        clonnedOpt.setExportClassForPendingOpOption(_isExportClassForPendingOp);
        clonnedOpt.setExportPointerPropertiesOption(_isExportPointerProperties);
        // The operation reference is shared with the original, not copied.
        clonnedOpt.setOperation(_operation);
        clonnedOpt.setExportMetaDataOption(_isExportMetaData);
        clonnedOpt.setEnableDebugLogFlag(_isEnableDebugLog);
        clonnedOpt.setExportAttachmentsForItemOption(_isExportAttachmentsForItem);
        clonnedOpt.setExportNotesForItemOption(_isExportNotesForItem);
        clonnedOpt.setExportPermissionForItemOption(_isExportPermissionForItem);
        clonnedOpt.setRecurseChildrenOption(_isRecurseChildren);
        // _isExportSysAdmin has no setter and is not copied, so the clone always holds the default
        // bundle value for it; _bundle is also not copied and is loaded again on first use.
        clonnedOpt.setPointerSeparator(_pointerSeparator);
        clonnedOpt.setBatchSize(_batchSize);
        clonnedOpt.setTargetDBVendor(_dbVendor);
        clonnedOpt.setTargetLocaleCode(_targetLocaleCode);
        clonnedOpt.setExportFileAppendMode(_isExportFileAppendMode);
        clonnedOpt.setExportAllLocaleOption(_isExportAllLocaleOption);
		clonnedOpt.setExportNullValuesOption(_isExportNullValues);

        return clonnedOpt;
    }



    /**
     * Get the resource bundle for the defaults values
     *
     * @return ResourceBundle
     */
    public ResourceBundle getLDDResource() {
        // The vendor bundle is loaded once and cached; a later change to the vendor does not
        // reload it. With no vendor set, the result is null.
        if (_bundle == null && _dbVendor != null) {
            // The vendor name is lower-cased to form the bundle base name, for example "Oracle"
            // becomes "oracle". A missing bundle throws MissingResourceException.
            _bundle = ResourceBundle.getBundle(_dbVendor.toLowerCase());
        }
        return _bundle;
    }

    private final String DEFAULT_RESOURCE = "default";

    /**
     * Initialize the defaults
     */
    private void initialize() {
        // A missing "default" bundle throws MissingResourceException, so the constructor fails.
        ResourceBundle resBundle = ResourceBundle.getBundle(DEFAULT_RESOURCE);
        Enumeration keys = resBundle.getKeys();

        while (keys.hasMoreElements()) {
            // Keys are matched without regard to case, and unknown keys are ignored.
            String key = (String) keys.nextElement();
            String value = resBundle.getString(key);
            if (key.equalsIgnoreCase("XDExportOptions.isExportSystemProperties")) {
                // The Boolean(String) constructor gives true only for "true" in any case; any
                // other text, including "yes" or "1", gives false.
                this._isExportSystemProperties = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportHiddenProperties")) {
                this._isExportHiddenProperties = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportObjectId")) {
                this._isExportObjectId = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportRelatedItem")) {
                this._isExportRelatedItem = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportNormalProperties")) {
                this._isExportNormalProperties = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportPointerProperties")) {
                this._isExportPointerProperties = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportNotes")) {
                this._isExportNotes = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportAttachments")) {
                this._isExportAttachments = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportCF")) {
                this._isExportCF = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportPermission")) {
                this._isExportPermission = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isRecurseChildren")) {
                this._isRecurseChildren = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportClass")) {
                this._isExportClass = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportClassForPendingOp")) {
                this._isExportClassForPendingOp = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportMetaData")) {
                this._isExportMetaData = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportSysAdmin")) {
                this._isExportSysAdmin = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isEnableDebugLog")) {
                this._isEnableDebugLog = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportAttachmentsForItem")) {
                this._isExportAttachmentsForItem = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportNotesForItem")) {
                this._isExportNotesForItem = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.isExportPermissionForItem")) {
                this._isExportPermissionForItem = new Boolean(value).booleanValue();
			} else if (key.equalsIgnoreCase("XDExportOptions.isExportNullValues")) {
                this._isExportNullValues = new Boolean(value).booleanValue();
            } else if (key.equalsIgnoreCase("XDExportOptions.operation")) {
                // An operation value that is not one of the four names is ignored, and the INSERT
                // field default is kept.
                if (value.equalsIgnoreCase("INSERT"))
                    this._operation = XDOperationENC.INSERT;
                else if (value.equalsIgnoreCase("INSERTORMODIFY"))
                    this._operation = XDOperationENC.INSERTORMODIFY;
                else if (value.equalsIgnoreCase("MODIFY"))
                    this._operation = XDOperationENC.MODIFY;
                else if (value.equalsIgnoreCase("DELETE"))
                    this._operation = XDOperationENC.DELETE;
            } else if (key.equalsIgnoreCase("XDExportOptions.pointerSeparator")) {
                // The separator is taken as written, so surrounding spaces in the bundle value
                // become part of it.
                this._pointerSeparator = value;
            }
        }
    }

    private boolean _isExportSystemProperties = false; //Specifies whether the system properties tobe exported apart from the normal ones
    private boolean _isExportHiddenProperties = false; //Specifies whether the hidden properties tobe exported apart from the normal ones
    private boolean _isExportObjectId = false;  //Specifies whether the Object ID Tags tobe exported if available
    private boolean _isExportRelatedItem = false;  //Specifies whether the Userbound to be exported which are ber related items
    private boolean _isExportNormalProperties = true; //Specifies whether the normal properties are to be exported
    private boolean _isExportPointerProperties = true; //Specifies whether the pointer properties are to be exported
    private boolean _isExportNotes = true;  //Specifies whether Notes are to be exported (if any)
    private boolean _isExportAttachments = true; //Specifies whether Attachments are to be exported (if any)
    private boolean _isExportCF = true; //Specifies whether Hidden Friends are to be exported (if any)
    private boolean _isExportPermission = true;  //Specifies whether Permissions are to be exported (if any)
    private boolean _isRecurseChildren = true; //Specifies whether All the Children are to be exported recursively (if any)
    private boolean _isExportClass = false;  //Specifies whether the classes are to be exported
    private boolean _isExportClassForPendingOp = false;  //Specifies whether the classes are to be exported
    private boolean _isExportMetaData = false;
    private boolean _isExportSysAdmin = false;
    private boolean _isEnableDebugLog = false; //Flag to enable the debug log file
    private boolean _isExportAttachmentsForItem = false;
    private boolean _isExportNotesForItem = false;
    private boolean _isExportPermissionForItem = false;
    private boolean _isExportFileAppendMode = false;
    private boolean _isExportAllLocaleOption = false;

    private Properties _props = new Properties();   //Defaults for the environments
    private XDOperationENC _operation = XDOperationENC.INSERT;  //Default operation
    private String _pointerSeparator = "->";    //Pointer Separator
    /**
     * The batch size is not read from the bundle, and setBatchSize accepts any value, including
     * zero or negative ones.
     */
    private int _batchSize = 100;   //Default Batch Size
    private String _dbVendor = null;    //Database Vendor Name;

    // **boolean to check for NULLs property to be included
    private boolean _isExportNullValues = false;

    private String _targetLocaleCode = null;

    private ResourceBundle _bundle = null;  //Bundle
}
