package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Options for configuring import behavior.
 *
 */
public class XDImportOptions {
	
	/**
	 * Create a default set of import options.
	 */
	public XDImportOptions() {
		// Field initializers run before this constructor body, so initialize() overrides the
		// declared defaults with values from the "default" resource bundle; any option it does not
		// find keeps its declared value.
		initialize();
	}
	
	/**
	 * The failure mode for individual edit operations within a batch commit.
	 * <p>
	 * If failure mode is ABORT, then importing stops immediately when the first batch commit failure is detected.
	 */
	private XDEditFailureModeENC _failureMode = XDEditFailureModeENC.CONTINUE;
	
	/**
	 * The commit mode for batch commits.
	 */
	private XDCommitModeENC _commitMode = XDCommitModeENC.AUTO;
	
	/**
	 * The import operation specified in import options.  This operation is
	 * acted for all items being imported unless the operation in import 
	 * infomation(XDImpportInfo) is specified. In this case, the specified
	 * operation in information overrides the operation in this option, except
	 * DELETE operation.
	 */
	private XDOperationENC _operation = XDOperationENC.INSERT;
	
	/**
	 * <code>true</code> to execute custom functions while importing data 
	 * file; otherwise, <code>false</code>. The default value is 
	 * <code>true</code>.<p>
	 */
	private boolean _isCustomFunctionExecution = true;
	
	/**
	 * <code>true</code> to return data including system properties after 
	 * importing data file successfully; otherwise, <code>false</code>. The
	 * default value is <code>false</code>.<p>
	 */
	private boolean _isDataReturnMode = false;
	
	/**
	 * <code>false</code> to supply a literal value. <code>true</code>
	 * to passed value is an expression for edit engine to evaluate
	 * and get real value.
	 *
	 */
	private boolean _isEvaluateExpression = true;

	/**
	 * <code>false</code> to skip the system's security/permission 
	 * checks before importing file. The default is true, which
	 * means that the system will perform the permission checks
	 * whether a user or a group has right to import the specified 
	 * data.<p>
	 * The value of this flag determines whether security checks
	 * will be performed before the actual data importing.
	 */	
	private boolean _isPermissionChecking = true;

	/**
	 * <code>false</code> to disable performing required or mandatory
	 * value checks before importing file. The default is true, which
	 * means that the system will perform the required or mandatory
	 * value checks before import the data. The required(mandatory) 
	 * check applies only to the property.<p>
	 * The value of this flag determines whether required or mandatory 
	 * value checks will be performed before the actual data importing.<p>	 
	 */
	private boolean _isReqValueChecking = true;

	/**
	 * <code>false</code> to disable the system's all checks:
	 * value checking and/or permission checking and/or required 
	 * value checking. The default is <code>true</code>.
	 */
	private boolean _isAllChecking = true;

	/**
	 * <code>false</code> to disable the system's value checks 
	 * before importing file. The default is true, which
	 * means that the system will perform the value checks
	 * before import the data. The mandatory check applies only 
	 * to the list type property.<p>
	 * The value of this flag determines whether value checks
	 * will be performed before the actual data importing.<p>	 
	 */
	private boolean _isValueChecking = true;

	
	/**
	 * <code>true</code> to enable uniquePKey checking;
	 * otherwise, <code>false</code>. The default value is 
	 * <code>true</code>.<p>
	 */
	private boolean _isUniquePKCheck = true;
	
		
	/**
	 * <code>true</code> to enable cache objectid; to
	 * better the import performance by creating a hash map to cache objectid 
	 * when start importing data file.</p>
	 */
	private boolean _isObjectIDCache = true;
	
	/**
	 * <code>true</code> to enable the debug log <p> 
	 */
	private boolean _isEnableDebugLog = false;
	
	/**
	 * <code>false</code> by default. If the Block Option is regarded as <code>true</code>,
	 * the editing will follow the block processing. In other words, the asynchronous mode will
	 * never be used.
	 */
	private boolean _isBlockOption = false;
	
	/**
	 * <code>false</code> by default. If the <code>XDPid</code> property of imported item exists in
	 * <code>XDItem</code> and false is specified here, the <code>XDPid</code> property
	 * will be removed when <code>XDItem</code> is being checked. 
	 */	
	private boolean _isRetainSystemProperties = false;
	
	/**
	 * <code>true</code> by default. If the value of auto sequence property of imported item exists in
	 * <code>XDItem</code> and true is specified here, the value will be used even in insert operation.
	 * 
	 */	
	private boolean _isRetainAutoSequenceProperties = true;
	
	/**
	 * <code>fileLocale</code> It is locale of the import file. Locale like "zh_CN", "en_US".
	 * By default, it is null. Means the locale of the import file is same as the client application.
	 */
	private String _fileLocale = null;
	
	/**
	 * <code>isCheckSyntaxForFile</code> is the flags for just do the syntax check for import file instead of realy import action.
	 * It is <code>false<code> by default and means no syntax check done.
	 */
	private boolean _isSyntaxCheckForFile = false;
	
	/**
	 * <code>true</code> by default. If the AutoBatchEdit is regarded as <code>true</code>,
	 * the editing will be automatically divided into two batches. One batch is used to create objects, the other is to edit relationships.
	 */
	private boolean _isAutoBatchEditMode = true;
	/**
	 * <code> 50</code> by default.
	 *  
	 */
	private int			_batchSize = 50; 
	
	/**
	 * to set a UOO limit, which is check if the parent PKey level is more than this UOO limit
	 *  
	 */
	private int     _nestedPKLevelLimit = 2;


	/**
	 * Number of items per batch; the default is 50 unless the resource bundle sets
	 * XDImportOptions.batchSize.
	 */
	public int getBatchSize() {
		return _batchSize;
	}

	/**
	 * Stored as given; callers must pass a positive value, because nothing here checks it.
	 */
	public void setBatchSize(int batchSize) {
		_batchSize = batchSize;
	}
	
	/**
	 * Depth limit for nested parent PKeys; the default is 2 unless the bundle sets
	 * XDImportOptions.nestedPKLevelLimited.
	 */
	public int getNestedPKLevelLimit() {
		return _nestedPKLevelLimit;
	}
	
	public void setNestedPKLevelLimit(int nestedPKLevelLimit) {
		_nestedPKLevelLimit = nestedPKLevelLimit;
	}

	/////////////////////////////////////////////////////////////////////////
	//  OPTIONS METHODS
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Set the commit mode
	 * 
	 * @param mode
	 * @see XDCommitModeENC
	 */
	public void setCommitMode(XDCommitModeENC mode) {
		_commitMode = mode;
	}

	/**
	 * return the current setting commit mode
	 * 
	 * @return XDCommitModeENC
	 * @see XDCommitModeENC 
	 */
	public  XDCommitModeENC getCommitMode() {
		return _commitMode;
	}

	/**
	 * Set the failure mode
	 * 
	 * @param mode
	 * @see XDEditFailureModeENC
	 */
	public void setEditFailureMode(XDEditFailureModeENC mode) {
		_failureMode = mode;
	}
	
	/**
	 * return the current setting failure mode
	 * 
	 * @return XDEditFailureModeENC
	 * @see XDEditFailureModeENC
	 */
	public XDEditFailureModeENC getEditFailureMode() {
		return _failureMode;
	}
	
	/**
	 * Set the operation
	 * 
	 * @param operation The value is one of the enumeration <code>XDOperationENC</code>. It can not be <code>XDOperationENC.NONE</code>.
	 * @see XDOperationENC
	 */
	public void setOperation (XDOperationENC operation)	{
			// NONE is documented as not allowed, but the value, including null, is stored without
			// being checked.
			_operation = operation;
	}
	
	/**
	 * To return the current setting operation on the file.
	 * 
	 * @return XDOperationENC The current setting operation.
	 * @see XDOperationENC 
	 */
	public XDOperationENC getOperation()	{
		return _operation;
	}


	/**
	 * set the custom function enable flag
	 * 
	 *  
	 * @param flag
	 *
	 */
	public void setCustomFunctionEnableFlag(boolean flag)	
	{
    	_isCustomFunctionExecution = flag;
	}

	/**
	 * Get the custom function enable flag
	 * 
	 * @return boolean The flag whether execute custom function or not.
	 */
	public boolean getCustomFunctionEnableFlag()	
	{
    	return _isCustomFunctionExecution;
	}


	/**
	 * To check if Required Value Checking is enabled
	 * 
	 * @return boolean Required value checking flag
	 *  
	 */
	public boolean isRequiredValueChecking ()
	{
		return _isReqValueChecking;
	}
	
	/**
	 * To set Required Value Checking mode
	 * 
	 * @param mode <code>true</code> to enable checking, <code>false</code>
	 *             to disable checking. The default value of the mode is <code>true</code>.	
	 *   
	 */
	public void setRequiredValueCheckingMode (boolean mode)
	{
		_isReqValueChecking = mode;
	}
	
	/**
	 * To check if Value Checking is enabled
	 * 
	 * @return boolean Value checking flag
	 *
	 */
	public boolean isValueChecking ()
	{
		return _isValueChecking;
	}

	/**
	 * To set Value Checking mode
	 * 
	 * @param mode <code>true</code> to enable checking, <code>false</code>
	 *             to disable checking. The default value of the mode is <code>true</code>.	
	 *
	 */
	public void setValueCheckingMode (boolean mode)
	{
		_isValueChecking = mode;
	}

	/**
	 * To check if Permission Checking is enabled
	 * 
	 * @return boolean Permisssion Checking flag
	 *
	 */
	public boolean isPermissionChecking ()
	{
		return _isPermissionChecking;
	}
	
	/**
	 * To set the Permission Checking mode
	 * 
	 * @param mode <code>true</code> to enable checking, <code>false</code>
	 *             to disable checking. The default value of the mode is <code>true</code>.	
	 *
	 */
	public void setPermissionCheckingMode (boolean mode)
	{
		_isPermissionChecking = mode;
	}
	
	/**
	 * To check if all checking is enabled
	 * 
	 * @return boolean all checking flag
	 *
	 */
	public boolean isAllChecking ()
	{
		return _isAllChecking;
	}
	
	/**
	 * To set the all checking mode
	 * 
	 * @param mode <code>true</code> to enable checking, <code>false</code>
	 *             to disable checking. The default value of the mode is <code>true</code>.	
	 *
	 */
	public void setAllCheckingModes (boolean mode)
	{
		// Only this flag is written; the value, permission and required-value flags keep their own
		// settings, and how they combine is up to the import engine.
		_isAllChecking = mode;
	}
	
	/**
	 * Whether the import expression should be evaluated.
	 * If true, the import expression will be evaluated, and
	 * the result will be the value beging imported.
	 * <p>
	 * The default value is <code>true</code>.
	 *
	 */
	public boolean isEvaluateExpression()
	{
		return _isEvaluateExpression;
	}
	
	public void setEvaluateExpression(boolean isEvaluateExpression)
	{
		_isEvaluateExpression = isEvaluateExpression;
	}
	
	/**
	 * To set the Data Return mode
	 * 
	 * @param mode <code>true</code> to enable the data return mode
	 *             <code>false</code>
	 *             to disable the data return mode. The default value of
	 *             the mode is <code>false</code>.
	 *
	 */
	public void setDataReturnMode (boolean mode)
	{
		_isDataReturnMode = mode;
	}
	
	/**
	 * To get the Data Return mode flag
	 * 
	 * @return boolean the Data Return mode flag.
	 *
	 */
	public boolean getDataReturnMode ()	
	{
    	return _isDataReturnMode;
	}


	/**
	 * To check if import Engine provides the Unique Key Checking
	 * 
	 * @return boolean Unique Key Checking flag
	 *
	 */
	public boolean getUniquePKeyCheckingFlag ()	
	{
    	return _isUniquePKCheck;
	}
	
	/**
	 * To set the Unique Key Checking mode
	 * 
	 * @param flag <code>true</code> to enable the checking
	 *             <code>false</code>
	 *             to disable the checking. The default value of
	 *             the mode is <code>true</code>.
	 *
	 */
	public void setUniquePKeyCheckingFlag (boolean flag)
	{
    	_isUniquePKCheck = flag;
	}

	
	/**
	 * To check if the debug log is enabled
	 * 
	 * @return boolean debug log flag
	 *
	 */
	public boolean getEnableDebugLogFlag ()	
	{
    	return _isEnableDebugLog;
	}
	
	
	/**
	 * To set the debug log mode
	 * 
	 * @param flag <code>true</code> to enable the debug log
	 *             <code>false</code>
	 *             to disable the debug log. The default value of
	 *             the mode is <code>false</code>.
	 *
	 */
	public void setEnableDebugLogFlag (boolean flag)
	{
    	_isEnableDebugLog = flag;
	}

	
	/**
	 * To check if the block option is enabled.
	 * 
	 * @return boolean BlockOption flag
	 *
	 */
	public boolean getBlockOption ()
	{
    	return _isBlockOption;
	}

	/**
	 * To set the BlockOption mode
	 * 
	 * @param flag <code>true</code> to enable the Block Option, <code>false</code>
	 *             to disable the Block Option. The default value of the mode is <code>false</code>.
	 *
	 */
	public void setBlockOption(boolean flag)
	{
    	_isBlockOption = flag;
	}

	/**
	 * To check that if user can specify the <code>XDPid</code> property.
	 * 
	 * @return boolean <code>true</code> if <code>XDPid</code> system property 
	 * 				   can be specified in <code>XDItem</code>; othersize,
	 * 				   <code>false</code>.
	 */
	public boolean getRetainSystemPropertiesOption()
	{
		return _isRetainSystemProperties;
	}						  
				
	/**
	 * This method can set whether user can specify the <code>XDPid</code> property.
	 * 
	 * @param flag  <code>true</code> to enable the retaining system properties 
	 * 				check, otherwise, set to <code>false</code>. It will remove
	 * 				the <code>XDPid</code> property during importing if the flag
	 * 				is set to <code>false</code>.
	 */
	public void setRetainSystemPropertiesOption(boolean flag)
	{
		_isRetainSystemProperties = flag;
	}					   
	
	 /**
	  * To check whether use can specify the value for auto sequence property when insert a 
	  * new object. The default value is <code>true</code>. 
	  */
	public boolean getRetainAutoSequencePropertiesOption()
	{
		 return _isRetainAutoSequenceProperties;
	}
	/**
	 * Set the using auto sequence property value option.
	 * @param flag   Set to <code>true</code> to import the auto sequence property using the value specified
	 *               in <code>XDItem</code>. The default value is <code>true</code>
	 */
	public void setRetainAutoSequencePropertiesOption(boolean flag)
	{
		_isRetainAutoSequenceProperties = flag;
	}
	
	/**
	 * to get whether Cache the Object ID or not 
	 *  
	 *  
	 */
	public boolean getObjectIDCacheMode()
	{
		return _isObjectIDCache;		
	}
	
	/**
	 * set the Object ID Cache mode
	 * 
	 * @param flag  <code>true</code> to enable Caching Object ID; <code>false</code>
	 *              to disable Caching Object ID
	 *
	 */
	public void setObjectIDCacheMode (boolean flag)
	{
    	_isObjectIDCache = flag;
	}

	/**
	 * To check whether isSyntaxCheckForFile option is set
	 * 
	 * 
	 */
	public boolean getSyntaxCheckForFileMode()
	{
		return _isSyntaxCheckForFile;		
	}
	
	/**
	 * set the SyntaxCheckForFile mode
	 * 
	 * @param flag  <code>true</code> do the syntax check 
	 *              
	 *
	 */
	public void setSyntaxCheckForFileMode (boolean flag)
	{
    	_isSyntaxCheckForFile = flag;
	}
	
		/**
	 * To check whether Auto Batch Edit Mode is enabled.
	 * 
	 * 
	 */
	public boolean getAutoBatchEditMode()
	{
		return _isAutoBatchEditMode;		
	}
	
	/**
	 * set the Auto Batch Edit Mode 
	 * 
	 * @param flag  <code>true</code> when the editing is divided into two batches 
	 *              
	 *
	 */
	public void setAutoBatchEditMode (boolean flag)
	{
    	_isAutoBatchEditMode = flag;
	}
	
	/**
	 * to get the locale of the file for import.
	 *  
	 *  
	 */
	public String getFileLocale()
	{
		return _fileLocale;
	}
	/**
	 * set the locale of the file
	 * @param value
	 */
	public void setFileLocale( String value ){
		// Null means the file uses the client application's locale; any other string, such as
		// "en_US", is stored without parsing.
		_fileLocale = value;
	}
	
	public Object clone()
	{
		// The copy starts from a freshly constructed instance, so it reloads the resource bundle
		// first and then every field is overwritten from this object. A field left out of this
		// list would carry the bundle or declared default instead of this object's value.
		XDImportOptions tmp = new XDImportOptions();
		tmp.setCommitMode( this._commitMode );
		tmp.setCustomFunctionEnableFlag( this._isCustomFunctionExecution);
		tmp.setEditFailureMode( this._failureMode );
		tmp.setAllCheckingModes( this._isAllChecking );
		tmp.setDataReturnMode( this._isDataReturnMode );
		tmp.setEvaluateExpression( this._isEvaluateExpression );
		tmp.setPermissionCheckingMode( this._isPermissionChecking );
		tmp.setRequiredValueCheckingMode( this._isReqValueChecking );
	
		tmp.setValueCheckingMode( this._isValueChecking );

		tmp.setUniquePKeyCheckingFlag( this._isUniquePKCheck );
		tmp.setRetainSystemPropertiesOption( this._isRetainSystemProperties );
		tmp.setRetainAutoSequencePropertiesOption( this._isRetainAutoSequenceProperties );
		tmp.setEnableDebugLogFlag( this._isEnableDebugLog);
		tmp.setBlockOption( this._isBlockOption );
		tmp.setBatchSize( this._batchSize );
		tmp.setOperation( this._operation );
	
		tmp.setObjectIDCacheMode( this._isObjectIDCache );
		tmp.setSyntaxCheckForFileMode( this._isSyntaxCheckForFile );
		tmp.setAutoBatchEditMode(this._isAutoBatchEditMode);
		tmp.setFileLocale( this._fileLocale );
		tmp.setNestedPKLevelLimit(this._nestedPKLevelLimit);
		return tmp;
	}
	
	private final String DEFAULT_RESOURCE = "default";
	/**
	 * 	this function read the default value from a resource file, loadded into ResourceBundle.
	 *  Preset several default values, if not found. 
	 */
	private void initialize(){
		String keyString, valueString;
		// ResourceBundle.getBundle throws MissingResourceException when no bundle named "default"
		// can be found, so constructing options, including through clone(), fails without that
		// resource on the classpath.
		ResourceBundle importConfig = ResourceBundle.getBundle(DEFAULT_RESOURCE);
		// Keys are matched case-insensitively and in the bundle's enumeration order; a key that
		// matches no branch is ignored, and an unrecognised value for an enum key leaves the
		// current value in place.
		for (Enumeration myEnum = importConfig.getKeys(); myEnum.hasMoreElements(); ){
			keyString = (String)myEnum.nextElement();
			valueString = importConfig.getString(keyString);
			if ( keyString.equalsIgnoreCase("XDImportOptions.failureMode")){
				if (valueString.equalsIgnoreCase("CONTINUE")){
					this._failureMode = XDEditFailureModeENC.CONTINUE;
				}
				else if (valueString.equalsIgnoreCase("ABORT")){
					this._failureMode = XDEditFailureModeENC.ABORT;
				}
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.commitMode")){
				if (valueString.equalsIgnoreCase("MANUAL"))
					this._commitMode = XDCommitModeENC.MANUAL;
				else if (valueString.equalsIgnoreCase("AUTO"))
					this._commitMode = XDCommitModeENC.AUTO;
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.operation")){
				if (valueString.equalsIgnoreCase("INSERT"))
					this._operation = XDOperationENC.INSERT;
				else if (valueString.equalsIgnoreCase("INSERTORMODIFY"))
					this._operation = XDOperationENC.INSERTORMODIFY;
				else if (valueString.equalsIgnoreCase("DELETE"))
					this._operation = XDOperationENC.DELETE;
				else if (valueString.equalsIgnoreCase("MODIFY"))
					this._operation = XDOperationENC.MODIFY;
				else if (valueString.equalsIgnoreCase("MOVE"))
					this._operation = XDOperationENC.MOVE;
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isCustomFunctionExecution")){
				// new Boolean(String) yields true only for "true" in any case, so a typo such as
				// "yes" or "1" quietly sets the flag to false instead of keeping its default.
				this._isCustomFunctionExecution = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isDataReturnMode")){
				this._isDataReturnMode = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isEvaluateExpression")){
				this._isEvaluateExpression = new Boolean(valueString).booleanValue();
			
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isPermissionChecking")){
				this._isPermissionChecking = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isReqValueChecking")){
				this._isReqValueChecking = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isAllChecking")){
				this._isAllChecking = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isValueChecking")){
				this._isValueChecking = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isUniquePKCheck")){
				this._isUniquePKCheck = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isObjectIDCache")){
				this._isObjectIDCache = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isEnableDebugLog")){
				this._isEnableDebugLog = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isBlockOption")){
				this._isBlockOption = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isRetainSystemProperties")){
				this._isRetainSystemProperties = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isRetainAutoSequenceProperties")){
				this._isRetainAutoSequenceProperties = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isSyntaxCheckForFile")){
				this._isSyntaxCheckForFile = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.isAutoBatchEditMode")){
				this._isAutoBatchEditMode = new Boolean(valueString).booleanValue();
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.batchSize")){
				// Integer.parseInt throws NumberFormatException on a non-numeric or empty value,
				// which escapes the constructor. No range is enforced, so zero or a negative size
				// is accepted as given.
				this._batchSize = Integer.parseInt(valueString);
			}
			else if (keyString.equalsIgnoreCase("XDImportOptions.nestedPKLevelLimited")){
				this._nestedPKLevelLimit = Integer.parseInt(valueString);
			}
		}	// end of for		
	}
}
