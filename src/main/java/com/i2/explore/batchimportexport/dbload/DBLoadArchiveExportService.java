package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.util.StringUtils;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XarUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Wrapper API for exporting data to a DAR archive. Delegates the export request to the
 * framework service and stores the exported files in an archive.
 * 
 */
final public class DBLoadArchiveExportService{
	
    /**
     * Number of workers specified in the configurator file.
     */
    private int _workerSize = 1;
    
    /**
     * The options relevant to the export routines to be performed.
     */
    private XDExportOptions _options = new XDExportOptions();
    
    /**
     * Internal reference to the base Export service layer.
     */
    private XDFrameworkService _svc = null;
    
    /**
     * Internal reference to the tracer object.
     */
    private XDDebugTracer _tracer = null;
    
    /**
     * Set by cancel() and reset at the end of every export. The export loops poll it between
     * steps.
     */
    private boolean _isCancelled = false;
    
    /**
     * Public constructor.
     * 
     * @param config The configurator object used to create the framework service.
     * @throws XDException Thrown if an error occurs during the initialization process.
     */
    public DBLoadArchiveExportService(XDConfigurator config) throws XDException {
        // A null config leaves _workerSize at 1, meaning one class per doExport pass.
        if (config != null) {
            _workerSize = config.getWorkerSize();
        }
        _svc = new XDFrameworkService(config);
        // All exports from this wrapper use the DBLoad format.
        _svc.setExportFormat(DBLoadExportFormat.class);
    }
    
    /**
     * Package-private constructor that takes an existing framework service. svc must not be null;
     * its configuration may be null, which keeps _workerSize at 1.
     */
    DBLoadArchiveExportService(XDFrameworkService svc) throws XDException{
    	if (svc.getConfig() != null){
    		_workerSize = svc.getConfig().getWorkerSize();
    	}
    	_svc = svc;
    	_svc.setExportFormat(DBLoadExportFormat.class);
    }
    
    /**
     * Common method to perform setup operations for all export methods. Always call 
     * this routine before invoking any export routine.
     * @throws XDException Thrown if the options are null or if the target DB vendor is neither DB2 nor ORACLE.
     */
    public void initialize(XDObserver observer, XDDebugTracer debugTracer, XDExportOptions options) throws XDException {
        // The observer is registered with the service before the options check, so the
        // registration stays in place even if this method then throws.
        _tracer = debugTracer;
        _svc.register(observer, debugTracer);
        if (options == null) {
            throw new XDExportException.ExportOptionsNotSpecifiedException();
        }
        _options = options;
        // Recursion into child classes is forced off because the export methods expand subclasses
        // themselves through StringUtils.getAllClasses.
        _options.setRecurseChildrenOption(false);
        // A null vendor is accepted. Any other value must be DB2 or ORACLE, compared without
        // regard to case.
        if ((_options.getTargetDBVendor() != null) && (!_options.getTargetDBVendor().equalsIgnoreCase("DB2") &&
        		!_options.getTargetDBVendor().equalsIgnoreCase("ORACLE"))){
        	throw new XDExportException.InvalidTargetVendorException();
        }
    }
    
    /**
     * Closes the underlying framework service.
     * 
     * @throws XDException Thrown if an error occurs during the close process.
     * 
     */
    public void close() throws XDException {
        _svc.close();
    }

    /**
     * Exports the model data for the specified class to an archive file. 
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param startingXDClass The XD class for which the data is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportModelData(String arcFileName, XDClass startingXDClass) throws XDException {
        // Wraps the single class in an array; a null class becomes a one-element array containing
        // null.
        exportModelData(arcFileName, new XDClass[] {startingXDClass});
    }
    
    /**
     * Exports the model data for the specified classes and all their subclasses to an archive file.
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * is to be exported.
     * @param startingXDClasses XDClass instances that represent folder or other classes whose data is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportModelData(String arcFileName, XDClass[] startingXDClasses) throws XDException {
        String path;
        File f;
        File pFile = null;
        int count;
        int threads;
        XarUtil darUtil = null;
        // The flags that the model data passes switch off; the finally block puts them back.
        boolean isExportClass = _options.getExportClassOption();
        boolean isExportClassForPendingOp = _options.getExportClassForPendingOpOption();
        boolean isExportMetaData = _options.getExportMetaDataOption();
        try {
            checkIfDARFile(arcFileName);
            darUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            String[] classLabels = new String[classesVec.size()];
            for (int i = 0; i < classesVec.size(); i++) {
                XDClass cls = (XDClass) classesVec.elementAt(i);
                classLabels[i] = cls.getName();
            }
            Vector fileNames = this.generateFileNames(classesVec);
            File darFile = darUtil.getXarFile();
            
            String fileName;
            fileName = darFile.getAbsolutePath();
            path = ".";
            if (darFile.isAbsolute()) {
                // Temporary files are placed in a "temp" directory next to the archive. For a
                // relative archive path they go under "./temp" instead.
                path = fileName.substring(0, fileName.lastIndexOf(File.separator));
            }
            path += File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists()) {
            }
            // mkdir returns false if the directory already exists, and that result is ignored. The
            // finally block's delete only removes the directory when it is empty.
            pFile.mkdir();
            // _isCancelled is checked before each doExport and per class so a cancel stops the
            // work between steps. Returning still runs the finally block.
            if (_isCancelled){
            	return;
            }
            
            fileName = path + File.separator + "hierarchy.lst";
            //Export Class and Class link info
            this._svc.setExportClassInfoByLabel(fileName, classLabels);
            // A clone is passed to each doExport so the service works on a snapshot. Later changes
            // to _options, such as the flag toggling below, do not affect an export that has
            // already been requested.
            this._svc.doExport((XDExportOptions) _options.clone());
            _tracer.log("Exported Classes and Class Link");
            f = new File(fileName);
            // An empty output file is not added, so classes with nothing to export leave no entry
            // in the archive. Every temporary file is deleted either way.
            if(f.length() > 0){
            	darUtil.addToXarFile(fileName);
            }
            f.delete();
            
            
            // Metadata goes into a single combined file for all classes here, which differs from
            // exportMetaData, which writes one file per class.
            if(this._options.getExportMetaDataOption()==true){
            	if (_isCancelled){
            		return;
            	}
	            fileName = path + File.separator + "metadata.dbl";
	            this._svc.setExportMetaDataByLabel(fileName, classLabels);
	            this._svc.doExport((XDExportOptions) _options.clone());
	            _tracer.log("Exported Meta data");
	            f = new File(fileName);
	            if(f.length() > 0){
	            	darUtil.addToXarFile(fileName);
	            }
	            f.delete();
            }
            
            // Class, pending-op class and metadata export are switched off for the per-class
            // model-data passes so each doExport writes only model data. The saved values are
            // restored when the export ends, however it ends.
            _options.setExportClassOption(false);
            _options.setExportClassForPendingOpOption(false);
            _options.setExportMetaDataOption(false);
            count = 0;
            while (count < classesVec.size()) {
            	Vector classFileNames = new Vector();
            	if (_isCancelled){
            		return;
            	}
                
                // Each pass queues up to _workerSize classes before one doExport. Folder classes
                // are skipped without raising threads, so they do not count toward the batch size;
                // with _workerSize 3 and classes [Folder, A, B, C, D], the first pass queues A, B
                // and C and the second queues D.
                for (threads = 0; threads < _workerSize && count < classesVec.size(); count++) {
                	if (_isCancelled){
                		return;
                	}
                    XDClass cls = (XDClass) classesVec.elementAt(count);
                    if (cls.getType() == XDClassTypeENC.FOLDER) {
                        continue;
                    }
                    String clsLabel = cls.getName();
                    // fileNames was built from the same classesVec in the same order, so index
                    // count selects this class's own unique file name. This holds only while
                    // generateFileNames returns one entry per class.
                    String classFileName = path + File.separator + fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    //Export model data
                    this._svc.setExportModelDataByLabel(classFileName, new String[]{clsLabel});
                    threads++;
                }
                _svc.doExport((XDExportOptions) _options.clone());
                
                for(int i = 0; i < classFileNames.size(); i++){
                	String classFileName = (String)classFileNames.elementAt(i);
                	f = new File(classFileName);
     	            if(f.length() > 0){
     	            	darUtil.addToXarFile(classFileName);
     	            }
     	            f.delete();
                }
            }
            
            // The pending-op hierarchy runs after the model data, while the class, pending-op and
            // metadata options are still switched off.
            fileName = path + File.separator + "hierarchy_op.lst";
            //Export Class and Class link info for pending ops
            this._svc.setExportClassInfoByLabelForPendingOp(fileName, classLabels);
            this._svc.doExport((XDExportOptions) _options.clone());
            f = new File(fileName);
            if(f.length() > 0){
            	darUtil.addToXarFile(fileName);
            }
            f.delete();
        }
        catch (IOException io) {
            // An IOException is rethrown as an XDException carrying only the exception's text.
            throw new XDException(io.toString());
        }
        finally {
            // Restoring the caller's options here lets later exports on this object see the
            // settings given to initialize.
            _options.setExportClassOption(isExportClass);
            _options.setExportClassForPendingOpOption(isExportClassForPendingOp);
            _options.setExportMetaDataOption(isExportMetaData);
            closeArchiveFile(darUtil);
            // Clearing the flag here means a cancel() issued while no export is running is lost
            // once the next export finishes. A cancel that arrives just before an export starts is
            // honoured by that export's first check.
            this._isCancelled = false;
            if(pFile != null){
            	pFile.delete();
            }
        }
    }
    
    /**
     * Exports the metadata for the specified class to an archive file. 
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param startingXDClass The XD class for which the metadata is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportMetaData(String arcFileName, XDClass startingXDClass) throws XDException {
        exportMetaData(arcFileName, new XDClass[] {startingXDClass});
    }
    
    /**
     * Exports the metadata for the specified classes and all their subclasses to an archive file.
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * is to be exported.
     * @param startingXDClasses XDClass instances that represent folder or other classes whose data is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportMetaData(String arcFileName, XDClass[] startingXDClasses) throws XDException {
        String path;
        File pFile = null;
        int count;
        int threads;
        XarUtil darUtil = null;
        try {
            checkIfDARFile(arcFileName);
            darUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            String[] classLabels = new String[classesVec.size()];
            for (int i = 0; i < classesVec.size(); i++) {
                XDClass cls = (XDClass) classesVec.elementAt(i);
                classLabels[i] = cls.getName();
            }
            Vector fileNames = this.generateFileNames(classesVec);
            File darFile = darUtil.getXarFile();
            String fileName;
            fileName = darFile.getAbsolutePath();
            path = ".";
            if (darFile.isAbsolute()) {
                path = fileName.substring(0, fileName.lastIndexOf(File.separator));
            }
            path += File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists()) {
            }
            pFile.mkdir();
            
            if (_isCancelled){
            	return;
            }
            count = 0;
            while (count < classesVec.size()) {
            	Vector classFileNames = new Vector();
            	if (_isCancelled){
            		return;
            	}
                
                for (threads = 0; threads < _workerSize && count < classesVec.size(); count++) {
                	if (_isCancelled){
                		return;
                	}
                    XDClass cls = (XDClass) classesVec.elementAt(count);
                    if (cls.getType() == XDClassTypeENC.FOLDER) {
                        continue;
                    }
                    String clsLabel = cls.getName();
                    String classFileName = path + File.separator + fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    //Export meta data
                    this._svc.setExportMetaDataByLabel(classFileName, new String[]{clsLabel});
                    threads++;
                }
                _svc.doExport((XDExportOptions) _options.clone());
                
                for(int i = 0; i < classFileNames.size(); i++){
                	String classFileName = (String)classFileNames.elementAt(i);
                	File f = new File(classFileName);
     	            if(f.length() > 0){
     	            	darUtil.addToXarFile(classFileName);
     	            }
     	            f.delete();
                }
            }
        }
        catch (IOException io) {
            throw new XDException(io.toString());
        }
        finally {
            closeArchiveFile(darUtil);
            this._isCancelled = false;
            if(pFile != null){
            	pFile.delete();
            }
        }
    }
    
    /**
     * Exports the system administration data for the specified class to an archive file. 
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param startingXDClass The XD class for which the data is to be exported.
     * @param filter The filters selecting the system administration data to export.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportSysAdminData(String arcFileName, XDClass startingXDClass, XDExportSysAdminFilterENC[] filter) throws XDException {
        exportSysAdminData(arcFileName, new XDClass[] {startingXDClass}, filter);
    }
    
    /**
     * Exports the system administration data for the specified classes and all their subclasses
     * to an archive file.
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * is to be exported.
     * @param startingXDClasses XDClass instances that represent folder or other classes whose data is to be exported.
     * @param filter The filters selecting the system administration data to export.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportSysAdminData(String arcFileName, XDClass[] startingXDClasses, XDExportSysAdminFilterENC[] filter) throws XDException {
        String path;
        File pFile = null;
        int count;
        int threads;
        XarUtil darUtil = null;
        try {
            checkIfDARFile(arcFileName);
            darUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            Vector fileNames = generateFileNames(classesVec);
            File darFile = darUtil.getXarFile();
            String fileName;
            fileName = darFile.getAbsolutePath();
            path = ".";
            if (darFile.isAbsolute()) {
                path = fileName.substring(0, fileName.lastIndexOf(File.separator));
            }
            path += File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists()) {
            }
            pFile.mkdir();
            count = 0;
            while (count < classesVec.size()) {
            	if (_isCancelled){
            		return;
            	}
            	Vector classFileNames = new Vector();
                
                for (threads = 0; threads < _workerSize && count < classesVec.size(); count++) {
                	if (_isCancelled){
                		return;
                	}
                    XDClass cls = (XDClass) classesVec.elementAt(count);
                    if (cls.getType() == XDClassTypeENC.FOLDER) {
                        continue;
                    }
                    String clsLabel = cls.getName();
                    String classFileName = path + File.separator + fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    //Export sys admin data
                    this._svc.setExportSysAdminDataByLabel(classFileName, filter, new String[]{clsLabel});
                    threads++;
                }
                _svc.doExport((XDExportOptions) _options.clone());
                
                for(int i = 0; i < classFileNames.size(); i++){
                	String classFileName = (String)classFileNames.elementAt(i);
                	File f = new File(classFileName);
     	            if(f.length() > 0){
     	            	darUtil.addToXarFile(classFileName);
     	            }
     	            f.delete();
                }
            }
        }
        catch (IOException io) {
            throw new XDException(io.toString());
        }
        finally {
            closeArchiveFile(darUtil);
            this._isCancelled = false;
            if(pFile != null){
            	pFile.delete();
            }
        }
    }
    
    /**
     * Exports the data for the specified class to an archive file. 
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param startingXDClass The XD class for which the data is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportData(String arcFileName, XDClass startingXDClass) throws XDException {
        exportData(arcFileName, new XDClass[] {startingXDClass});
    }
    
    /**
     * Exports the data of the specified classes and all their subclasses to an archive file.
     * Only bottom classes are exported.
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * is to be exported.
     * @param startingXDClasses XDClass instances that represent folder or other classes whose data is to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportData(String arcFileName, XDClass[] startingXDClasses) throws XDException {
        String path;
        File pFile = null;
        int count;
        int threads;
        XarUtil darUtil = null;
        try {
            checkIfDARFile(arcFileName);
            darUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            Vector fileNames = this.generateFileNames(classesVec);
            File darFile = darUtil.getXarFile();
            String fileName;
            fileName = darFile.getAbsolutePath();
            path = ".";
            if (darFile.isAbsolute()) {
                path = fileName.substring(0, fileName.lastIndexOf(File.separator));
            }
            path += File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists()) {
            }
            pFile.mkdir();
            count = 0;
            while (count < classesVec.size()) {
            	if (_isCancelled){
            		return;
            	}
                Vector classFileNames = new Vector();
                
                for (threads = 0; threads < _workerSize && count < classesVec.size(); count++) {
                	if (_isCancelled){
                		return;
                	}
                    XDClass cls = (XDClass) classesVec.elementAt(count);
                    // Only bottom classes get a file. Other classes do not advance threads, so
                    // they do not use up a worker slot in the batch.
                    if (cls.isBottomClass()) {
                        String classLabel = cls.getName();
                        String classFileName = path + File.separator + fileNames.elementAt(count);
                        classFileNames.addElement(classFileName);
                        _svc.setExportDataByLabel(classFileName, new String[]{classLabel});
                        threads++;
                    }
                }
                _svc.doExport((XDExportOptions) _options.clone());
                
                for(int i = 0; i < classFileNames.size(); i++){
                	String classFileName = (String)classFileNames.elementAt(i);
                	File f = new File(classFileName);
     	            if(f.length() > 0){
     	            	darUtil.addToXarFile(classFileName);
     	            }
     	            f.delete();
                }
            }
        }
        catch (IOException io) {
            throw new XDException(io.toString());
        }
        finally {
            closeArchiveFile(darUtil);
            this._isCancelled = false;
            if(pFile != null){
            	pFile.delete();
            }
        }
    }

    /**
     * Exports the data of an item set to an archive file. 
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param itemset The collection of objects to export.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportData(String arcFileName, XDItemSet itemset) throws XDException {
        exportData(arcFileName, new XDItemSet[] {itemset});
    }
    
    /**
     * Exports the data of several item sets to an archive file.
     * 
     * @param arcFileName The name of the archive file where the contents of the class
     * are to be exported.
     * @param itemsets The item sets to be exported.
     * @throws XDException Thrown if an error occurs during the export process.
     */
    public void exportData(String arcFileName, XDItemSet[] itemsets) throws XDException {
        String path;
        File pFile = null;
        int count;
        XarUtil darUtil = null;
        try {
            checkIfDARFile(arcFileName);
            darUtil = createArchiveFile(arcFileName);
            
            File darFile = darUtil.getXarFile();
            String fileName;
            fileName = darFile.getAbsolutePath();
            path = ".";
            if (darFile.isAbsolute()) {
                path = fileName.substring(0, fileName.lastIndexOf(File.separator));
            }
            path += File.separator + "temp";
            pFile = new File(path);
            if (!pFile.exists()) {
            }
            pFile.mkdir();
            Vector classesVec = new Vector();
            for(int i = 0; i < itemsets.length; i++){
            	// One class entry per item set, in array order, so fileNames can be indexed by the
            	// item-set position.
            	classesVec.addElement(itemsets[i].getXDForm().getBaseXDClass());
            }
            Vector fileNames = this.generateFileNames(classesVec);
            count = 0;
            while (count < itemsets.length) {
            	if (_isCancelled){
            		return;
            	}
                Vector classFileNames = new Vector();
                
                // Unlike the class-based exports, this loop has no worker limit, so every item set
                // is queued in one pass and a single doExport handles them all.
                for (; count < itemsets.length; count++) {
                	if (_isCancelled){
                		return;
                	}
                    XDItemSet itemset = itemsets[count];
                	XDClass cls = itemset.getXDForm().getBaseXDClass();
                    // An item set whose base class is not a bottom class is skipped, and no file
                    // is written for it.
                    if (cls.isBottomClass()) {
                        String classFileName = path + File.separator + fileNames.elementAt(count);
                        classFileNames.addElement(classFileName);
                        _svc.setExportData(classFileName, new XDItemSet[]{itemset});
                    }
                }
                _svc.doExport((XDExportOptions) _options.clone());
                
                for(int i = 0; i < classFileNames.size(); i++){
                	String classFileName = (String)classFileNames.elementAt(i);
                	File f = new File(classFileName);
     	            if(f.length() > 0){
     	            	darUtil.addToXarFile(classFileName);
     	            }
     	            f.delete();
                }
            }
        }
        catch (IOException io) {
            throw new XDException(io.toString());
        }
        finally {
            closeArchiveFile(darUtil);
            this._isCancelled = false;
            if(pFile != null){
            	pFile.delete();
            }
        }
    }

    /**
     * Cancels the ongoing export operation on the framework service and stops
     * the export loops of this object.
     * @throws XDException if the service could not cancel the operation.
     */
    public void cancel() throws XDException {
    	_svc.cancel();
    	// The service is cancelled first, then the flag is set so this object's loops stop at
    	// their next check.
    	_isCancelled = true;
    }
    
    /**
     * Rejects a null name or any name whose text after the last dot is not DAR.
     */
    private void checkIfDARFile(String arcFileName) throws XDException {
    	if (arcFileName == null){
    		throw new XDExportException.NullFileNameSpecifiedException();
    	}
    	// With no dot in the name, index is -1 and the whole name is compared, so only a name that
    	// is exactly "DAR" would pass. The comparison ignores case, so "x.dar" is accepted.
    	int index = arcFileName.lastIndexOf(".");
    	String extension = arcFileName.substring(index + 1);
    	if (!extension.equalsIgnoreCase("DAR")) {
    		throw new XDExportException.InvalidFileExtensionException();
    	}
    }
    
    /**
     * Returns one ".dbl" file name per class, in the same order as the input, with duplicates made
     * distinct. If a cancel occurs midway, the list is shorter than the input, and later
     * elementAt(count) lookups by callers would go past its end.
     */
    private Vector generateFileNames(Vector classes) throws XDException{
    	Vector vector = new Vector();
    	for(int i = 0; i < classes.size(); i++){
    		if (_isCancelled){
    			return vector;
    		}
    		int count = 0;
    		XDClass cls = (XDClass)classes.elementAt(i);
    		String fileName = this.generateUniqueFileName(cls.getName());
    		// append counters until the name does not collide with an earlier one
    		while(vector.contains(fileName + ".dbl")){
    			fileName += count++;
    		}
    		fileName += ".dbl";
    		vector.addElement(fileName);
    	}
    	return vector;
    }

    /**
     * Encodes a class label so it can be used as a file name.
     * @param classLabel
     * @return the encoded label
     * @throws XDException
     */
    private String generateUniqueFileName(String classLabel) throws XDException {
    	return StringUtils.encodeStringForFileName(classLabel);
    }
    
    
    
    
    private XarUtil createArchiveFile(String arcFileName) throws XDException {
        File f = new File(arcFileName);
        return new XarUtil(f);
    }
    
    private void closeArchiveFile(XarUtil darUtil) throws XDException {
        try {
            if(darUtil != null){
            	// darUtil is null when createArchiveFile was never reached, for example when
            	// checkIfDARFile throws.
            	darUtil.closeStream();
            }
        } catch (IOException io) {
            throw new XDException(io.toString());
        }
    }
}
