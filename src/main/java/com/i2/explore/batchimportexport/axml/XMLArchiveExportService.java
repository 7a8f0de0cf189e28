package com.i2.explore.batchimportexport.axml;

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

/******************************************************************************
 *
 * Description:
 * A class that is the main entry point into the XML archive export framework.
 * Use an instance of this class to export model data, metadata, SysAdmin data
 * and items from the repository into an XML archive (XAR) file.
 * The class provides various overloaded methods to allow an export
 * of parts of the model.(states of the Workflow)
 *
 *****************************************************************************/

public final class XMLArchiveExportService
{

    private int                  _workerSize = 1;
    private XDExportOptions      _options    = new XDExportOptions();
    private XDFrameworkService   _svc        = null;
    private XDDebugTracer        _tracer     = null;
    private volatile boolean     _isCancelled = false;

    /**
     * Constructor. Uses the configuration parameters that were set into the
     * XDConfigurator object to create the framework service that connects to
     * the repository.
     * 
     * 
     * @param config
     *            Instance of the XDConfigurator class
     */

    public XMLArchiveExportService(XDConfigurator config) throws XDException
    {
        if (config != null)
        {
            _workerSize = config.getWorkerSize();
        }
        _svc = new XDFrameworkService(config);
        // The export format class is loaded once and cached in a static field that all instances
        // share. If it is missing, a NoClassDefFoundError is thrown.
        _svc.setExportFormat(xmlExportFormatClass == null ? (xmlExportFormatClass = loadClassByName("com.i2.explore.batchimportexport.axml.XMLExportFormat")) : xmlExportFormatClass);
    }

    /**
     * Constructor that uses an existing framework service.
     * 
     * @param svc
     *            the framework service that performs the export
     */
    XMLArchiveExportService(XDFrameworkService svc) throws XDException
    {
        if (svc.getConfig() != null)
        {
            _workerSize = svc.getConfig().getWorkerSize();
        }
        _svc = svc;
        _svc.setExportFormat(xmlExportFormatClass == null ? (xmlExportFormatClass = loadClassByName("com.i2.explore.batchimportexport.axml.XMLExportFormat")) : xmlExportFormatClass);
    }

    /**
     * Returns the framework service that this object uses to do the actual XML
     * operations of the export
     * 
     * @return XDFrameworkService instance that actually performs the XML
     *         operations
     */
    public XDFrameworkService getXDFrameworkService()
    {
        return _svc;
    }

    /**
     * Method that initializes this instance and sets external objects for
     * listening to status and error information as well as for specifying
     * export options
     * 
     * @param observer
     *            object that will receive feedback (status and exceptions)
     *            during the export process
     * @param debugTracer
     *            object that controls feedback of messages
     * @param options
     *            an XDExportOptions object that specifies various export
     *            options
     */
    public void initialize(XDObserver observer, XDDebugTracer debugTracer, XDExportOptions options) throws XDException
    {
        _tracer = debugTracer;
        _svc.register(observer, debugTracer);
        // The observer and tracer are registered before the options check, so they stay registered
        // even when this method throws.
        if (options == null)
        {
            throw new XDExportException.ExportOptionsNotSpecifiedException();
        }
        _options = options;
        // Recursion into children is always turned off here, because the export methods expand the
        // hierarchy themselves through StringUtils.getAllClasses.
        _options.setRecurseChildrenOption(false);
        // A null vendor is accepted. Any other value must be DB2 or ORACLE, in any letter case.
        if ((_options.getTargetDBVendor()!= null) 
        		&& (!_options.getTargetDBVendor().equalsIgnoreCase("DB2") 
            && (!_options.getTargetDBVendor().equalsIgnoreCase("ORACLE"))))
        {
        	//if someone has set the export option to something other than what is expected throw an exception
        	throw new XDExportException.InvalidTargetVendorException();
        }
    }

    /**
     * Closes the connection to the repository
     * 
     * 
     */
    public void close() throws XDException
    {
        _svc.close();
    }

    /**
     * Exports the model data and Workflow states (pending operations) to the 
     * Archive XAR file specified using the file name.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClass
     *            an XDClass object that specifies the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportModelData(String arcFileName, XDClass startingXDClass) throws XDException
    {
        exportModelData(arcFileName, new XDClass[]{startingXDClass});
    }

    /**
     * Exports the model data and Workflow states (pending operations) to the 
     * Archive XAR file specified using the file name.
     * This method takes in an aray of starting classpath, walking up the array of hierarchies.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClasses
     *            a list of XDClass objects that specify the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportModelData(String arcFileName, XDClass[] startingXDClasses) throws XDException
    {
        File pFile = null;
        XarUtil xarUtil = null;
        // The flags that the model data batches switch off; the finally block puts them back.
        boolean isExportClass = _options.getExportClassOption();
        boolean isExportClassForPendingOp = _options.getExportClassForPendingOpOption();
        boolean isExportMetaData = _options.getExportMetaDataOption();
        try
        {
            checkIfXARFile(arcFileName);
            xarUtil = createArchiveFile(arcFileName);
            
            File xarFile = xarUtil.getXarFile();
            String fileName = xarFile.getAbsolutePath();
            String path = ".";	
            
            // For an absolute archive path, the temp files go next to the archive. For example,
            // /data/x.xar gives /data/temp. Otherwise they go under ./temp.
            if(xarFile.isAbsolute())
              path = fileName.substring(0,fileName.lastIndexOf(File.separator)); 
            
            path = path + File.separator + "temp";
            pFile = new File(path);
            // The semicolon ends this if, so the mkdir below runs on every call; mkdir simply
            // returns false when the directory already exists.
            if(!pFile.exists());

            pFile.mkdir();        
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            String[] classLabels = new String[classesVec.size()];
            for(int i=0; i<classesVec.size(); i++)
            {
                XDClass cls = (XDClass)classesVec.elementAt(i);
                classLabels[i] = cls.getName();

            }
            Vector fileNames = generateFileNames(classesVec);
            if(_isCancelled)
            {
                return;
            }
            String hierFileName = path+File.separator+"hierarchy.lst";
            _svc.setExportClassInfoByLabel(hierFileName, classLabels);
            //clone is called so that the modifications done by the flags will not affect the original options
            _svc.doExport((XDExportOptions)_options.clone());
            // _tracer is set only by initialize, so initialize must run before this method.
            _tracer.log("Exported Classes and Class Link");
            xarUtil.addToXarFile(hierFileName);
            // Each part file is deleted as soon as it has been copied into the archive, so the
            // temp directory ends up empty and the finally block's delete of pFile can succeed.
            File file = new File(hierFileName);
            file.delete();

            if (_options.getExportMetaDataOption())
            {
                if(_isCancelled)
                {
                    return;
                }
                String metaFileName = path+File.separator+"metadata.xml";
                _svc.setExportMetaDataByLabel(metaFileName, classLabels);
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                _tracer.log("Exported Meta data");
                xarUtil.addToXarFile(metaFileName);
                file = new File(metaFileName);
                file.delete();

            }

            // Class, pending-operation class and metadata flags are switched off while the
            // per-class model data batches run, so each doExport writes only model data. They are
            // put back when the export ends, however it ends.
            _options.setExportClassOption(false);

            _options.setExportClassForPendingOpOption(false);

            _options.setExportMetaDataOption(false);

            int count = 0;
            int nWorkers = _workerSize;
            while(count < classesVec.size())
            {
                Vector classFileNames = new Vector();
                if(_isCancelled)
                {
                    return;
                }
                // Each batch queues at most _workerSize non-folder classes and then runs one
                // doExport. Folders are skipped without counting toward the batch. For example,
                // with _workerSize 2 and classes [A, folder F, B, C], the first batch covers A and
                // B, and the second covers C.
                for(int threads = 0; threads < nWorkers && count < classesVec.size(); count++)
                {
                    if(_isCancelled)
                    {
                        return;
                    }
                    XDClass cls = (XDClass)classesVec.elementAt(count);
                    if(cls.getType() == XDClassTypeENC.FOLDER)
                        continue;
                    String clsLabel = cls.getName();
                    // fileNames is built from the full classesVec in the same order, so index
                    // count still lines up when folders are skipped.
                    String classFileName = path+File.separator+fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    _svc.setExportModelDataByLabel(classFileName, new String[]{clsLabel});
                    threads++;
                }
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                for(int i = 0; i < classFileNames.size(); i++) {
                    String classFileName = (String)classFileNames.elementAt(i);
                    xarUtil.addToXarFile(classFileName);
                    File f = new File(classFileName);
                    f.delete();
                }
            }

            // This step runs after the model data loop, while the class, pending-op and metadata
            // flags are still cleared.
            String hierFileNameOp = path+File.separator+"hierarchy_op.lst";
            _svc.setExportClassInfoByLabelForPendingOp(hierFileNameOp, classLabels);
            _svc.doExport((XDExportOptions)_options.clone());
            xarUtil.addToXarFile(hierFileNameOp);
            file = new File(hierFileNameOp);
            file.delete();
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
        finally
        {
            _options.setExportClassOption(isExportClass);
            _options.setExportClassForPendingOpOption(isExportClassForPendingOp);
            _options.setExportMetaDataOption(isExportMetaData);
            closeArchiveFile(xarUtil);
            // The cancel flag is reset after every export, whether it completed, was cancelled or
            // failed, so the next export starts fresh. pFile.delete() removes the temp directory
            // only if it is empty.
            _isCancelled = false;
            if(pFile != null)
                pFile.delete();
        }
    }

    /**
     * Exports a copy of the metadata in the repository to the XAR file
     * specified using the file name.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClass
     *            an XDClass object that specifies the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportMetaData(String arcFileName, XDClass startingXDClass) throws XDException
    {
        exportMetaData(arcFileName, new XDClass[]{startingXDClass});
    }

    /**
     * Exports a copy of the metadata in the repository to the XAR file
     * specified using the file name.
     * This method takes in an aray of starting classpath, walking up the array of hierarchies.
     * 
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClasses
     *            a list of XDClass objects that specify the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportMetaData(String arcFileName, XDClass[] startingXDClasses) throws XDException
    {
        File pFile = null;
    	XarUtil xarUtil = null;
        try
        {
            checkIfXARFile(arcFileName);
            xarUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            
            String[] classLabels = new String[classesVec.size()];
            for(int i=0; i<classesVec.size(); i++)
            {
                XDClass cls = (XDClass)classesVec.elementAt(i);
                classLabels[i] = cls.getName();
            }
            
            Vector fileNames = generateFileNames(classesVec);
            File xarFile = xarUtil.getXarFile();
            String fileName = xarFile.getAbsolutePath();
            String path = ".";
            
            if(xarFile.isAbsolute())
              path = fileName.substring(0,fileName.lastIndexOf(File.separator)); 

            path = path + File.separator + "temp";
            pFile = new File(path);
            if(!pFile.exists());

            pFile.mkdir();
            // Unlike the other export methods, classFileNames and fileNames are built here before
            // the temp directory is created.
            if(_isCancelled)
            {
                return;
            }
            
            int count = 0;
            int nWorkers = _workerSize;
            while(count < classesVec.size())
            {
                Vector classFileNames = new Vector();
                if(_isCancelled)
                {
                    return;
                }
                for(int threads = 0; threads < nWorkers && count < classesVec.size(); count++)
                {
                    if(_isCancelled)
                    {
                        return;
                    }
                    XDClass cls = (XDClass)classesVec.elementAt(count);
                    if(cls.getType() == XDClassTypeENC.FOLDER)
                        continue;
                    String clsLabel = cls.getName();
                    String classFileName = path+File.separator+fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    _svc.setExportMetaDataByLabel(classFileName, new String[]{clsLabel});
                    threads++;
                }
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                for(int i = 0; i < classFileNames.size(); i++) {
                    String classFileName = (String)classFileNames.elementAt(i);
                    xarUtil.addToXarFile(classFileName);
                    File f = new File(classFileName);
                    f.delete();
                }
            }
            
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
        finally
        {
            closeArchiveFile(xarUtil);
            _isCancelled = false;
            if(pFile != null)
                pFile.delete();
        }
    }

    /**
     * Exports the SysAdmin data in the repository (identified
     * by the filter flags) to the XAR file specified using the file name.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClass
     *            an XDClass object that specifies the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     * @param filter
     *            An array of values from the XDExportSysAdminFilterENC that
     *            specifies the SysAdmin data of interest
     */
    public void exportSysAdminData(String arcFileName, XDClass startingXDClass, XDExportSysAdminFilterENC[] filter) throws XDException
    {
        exportSysAdminData(arcFileName, new XDClass[]{startingXDClass}, filter);
    }

    /**
     * Exports the SysAdmin data in the repository (identified
     * by the filter flags) to the XAR file specified using the file name.
     * This method takes in an aray of starting classpath, walking up the array of hierarchies.
     * 
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClasses
     *            a list of XDClass objects that specify the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     * @param filter
     *            An array of values from the XDExportSysAdminFilterENC that
     *            specifies the SysAdmin data of interest
     */
    public void exportSysAdminData(String arcFileName, XDClass[] startingXDClasses, XDExportSysAdminFilterENC[] filter) throws XDException
    {
        File pFile = null;
        XarUtil xarUtil = null;
        try
        {
            checkIfXARFile(arcFileName);
            xarUtil = createArchiveFile(arcFileName);
            
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            Vector fileNames = generateFileNames(classesVec);
            
            File xarFile = xarUtil.getXarFile();
            String fileName = xarFile.getAbsolutePath();
            String path = ".";
            
            if(xarFile.isAbsolute())
              path = fileName.substring(0,fileName.lastIndexOf(File.separator)); 

            path = path + File.separator + "temp";
            pFile = new File(path);
            if(!pFile.exists());

            pFile.mkdir();
         
            int count = 0;
            int nWorkers = _workerSize;
            while(count < classesVec.size())
            {
                if(_isCancelled)
                {
                    return;
                }
                Vector classFileNames = new Vector();
                for(int threads = 0; threads < nWorkers && count < classesVec.size(); count++)
                {
                    if(_isCancelled)
                    {
                        return;
                    }
                    XDClass cls = (XDClass)classesVec.elementAt(count);
                    if(cls.getType() == XDClassTypeENC.FOLDER)
                        continue;
                    String clsLabel = cls.getName();
                    String classFileName = path+File.separator+fileNames.elementAt(count);
                    classFileNames.addElement(classFileName);
                    // The same filter array goes to every class in the batch.
                    _svc.setExportSysAdminDataByLabel(classFileName, filter, new String[]{clsLabel});
                    threads++;
                }
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                for(int i = 0; i < classFileNames.size(); i++) {
                    String classFileName = (String)classFileNames.elementAt(i);
                    xarUtil.addToXarFile(classFileName);
                    File f = new File(classFileName);
                    f.delete();
                }
            }
            
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
        finally
        {
            closeArchiveFile(xarUtil);
            _isCancelled = false;
            if(pFile != null)
                pFile.delete();
        }
    }

    /**
     * Exports a copy of the data (Items) of the bottom classes in the repository
     * to the XAR file specified using the file name.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClass
     *            an XDClass object that specifies the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportData(String arcFileName, XDClass startingXDClass) throws XDException
    {
        exportData(arcFileName, new XDClass[]{startingXDClass});
    }

    /**
     * Exports a copy of the data (Items) of the bottom classes in the repository
     * to the XAR file specified using the file name.
     * The method takes in an aray of starting classpath, walking up the array of hierarchies.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param startingXDClasses
     *            a list of XDClass objects that specify the starting point for
     *            walking up the class hierarchy and, depending on the options,
     *            starting recursive children exports
     */
    public void exportData(String arcFileName, XDClass[] startingXDClasses) throws XDException
    {
        File pFile = null;
        XarUtil xarUtil = null;
        try
        {
            checkIfXARFile(arcFileName);
            xarUtil = createArchiveFile(arcFileName);
            Vector classesVec = StringUtils.getAllClasses(startingXDClasses);
            Vector fileNames = generateFileNames(classesVec);
            
             File xarFile = xarUtil.getXarFile();
            String fileName = xarFile.getAbsolutePath();
            String path = ".";
            
            if(xarFile.isAbsolute())
              path = fileName.substring(0,fileName.lastIndexOf(File.separator)); 
            path = path + File.separator + "temp";
            pFile = new File(path);
            
            if(!pFile.exists());

            pFile.mkdir();
            int count = 0;
            int nWorkers = _workerSize;
            while(count < classesVec.size())
            {
                if(_isCancelled)
                {
                    return;
                }
                Vector classFileNames = new Vector();
                for(int threads = 0; threads < nWorkers && count < classesVec.size(); count++)
                {
                    if(_isCancelled)
                    {
                        return;
                    }
                    XDClass cls = (XDClass)classesVec.elementAt(count);
                    // Only bottom classes produce a part file and count toward the batch size; all
                    // other classes are skipped.
                    if(cls.isBottomClass())
                    {
                        String classLabel = cls.getName();
                        String classFileName = path+File.separator+fileNames.elementAt(count);
                        classFileNames.addElement(classFileName);
                        _svc.setExportDataByLabel(classFileName, new String[]{classLabel});
                        threads++;
                    }
                }
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                for(int i = 0; i < classFileNames.size(); i++) {
                    String classFileName = (String)classFileNames.elementAt(i);
                    xarUtil.addToXarFile(classFileName);
                    File f = new File(classFileName);
                    f.delete();
                }
            }
            
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
        finally
        {
            closeArchiveFile(xarUtil);
            _isCancelled = false;
            if(pFile != null)
                pFile.delete();
        }
    }

    /**
     * Exports a copy of only selected items (an instance of the item collection)
     * to the XAR file specified using the file name.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param itemset
     *            an XDItemSet object that specifies the specific items to
     *            export to the XAR file
     */
    public void exportData(String arcFileName, XDItemSet itemset) throws XDException
    {
        exportData(arcFileName, new XDItemSet[]{itemset});
    }

    /**
     * Exports a copy of only selected items (an instance of the item collection)
     * to the XAR file specified using the file name.
     * This method takes in an array of Item Collections to be exported.
     * 
     * @param arcFileName
     *            the name of the XAR file to be used
     * @param itemsets
     *            an Array of XDItemSet objects that specify the specific items to
     *            export to the XAR file
     */
    public void exportData(String arcFileName, XDItemSet[] itemsets) throws XDException
    {
        File pFile = null;
        XarUtil xarUtil = null;
        try
        {
            checkIfXARFile(arcFileName);

            xarUtil = createArchiveFile(arcFileName);
            File xarFile = xarUtil.getXarFile();
            String fileName = xarFile.getAbsolutePath();
            String path = ".";
            if(xarFile.isAbsolute())
              path = fileName.substring(0,fileName.lastIndexOf(File.separator)); 
            path = path + File.separator + "temp";
            pFile = new File(path);
            if(!pFile.exists());

            pFile.mkdir();
            Vector classesVec = new Vector();
            // Each item set contributes its form's base class, so fileNames lines up index by
            // index with itemsets. Two item sets on the same class get distinct names, such as
            // A.xml and A0.xml.
            for(int i=0; i<itemsets.length; i++)
               classesVec.addElement(itemsets[i].getXDForm().getBaseXDClass());            
            Vector fileNames = generateFileNames(classesVec);    
            int count = 0;
            while(count < itemsets.length)
            {
                if(_isCancelled)
                {
                    return;
                }
                Vector classFileNames = new Vector();
                // This loop has no batch limit, so every item set is queued into one doExport per
                // call.
                for(; count < itemsets.length; count++)
                {
                    if(_isCancelled)
                    {
                        return;
                    }
                    XDItemSet itemset = itemsets[count];
                    XDClass cls = itemset.getXDForm().getBaseXDClass(); 
                    if(cls.isBottomClass()) 
                    {
                      String classFileName = path+File.separator+fileNames.elementAt(count);
                      classFileNames.addElement(classFileName);
                      _svc.setExportData(classFileName, new XDItemSet[]{itemset});
                    }
                }
                //clone is called so that the modifications done by the flags will not affect the original options
                _svc.doExport((XDExportOptions)_options.clone());
                for(int i = 0; i < classFileNames.size(); i++) {
                    String classFileName = (String)classFileNames.elementAt(i);
                    xarUtil.addToXarFile(classFileName);
                    File f = new File(classFileName);
                    f.delete();
                }
            }
            
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
        finally
        {
            closeArchiveFile(xarUtil);
            _isCancelled = false;
            if(pFile != null)
                pFile.delete();
        }
    }

    /**
     * Cancels a previously initiated export operation.
     * 
     */
    public void cancel() throws XDException
    {
        // The flag is checked between classes and batches, and the service is also asked to stop
        // the export that is running.
        _isCancelled = true;
        _svc.cancel();
    }

    // /////////////////////////////////////
    // PRIVATE methods by default
    // ////////////////////////////////////
    private void checkIfXARFile(String arcFileName) throws XDException
    {
        if(arcFileName == null)
        {
            throw new XDExportException.NullFileNameSpecifiedException();
        }
        // The extension is whatever follows the last dot, compared without regard to case. A name
        // with no dot is checked whole, so only a name equal to "xar" passes without one.
        int index = arcFileName.lastIndexOf(".");
        String extension = arcFileName.substring(index+1);
        if(!extension.equalsIgnoreCase("XAR"))
        {
            throw new XDExportException.InvalidFileExtensionException();
        }
    }

    /**
     * This builds one unique .xml name per class, in the same order as the input. Duplicates get
     * counters appended to the growing name: for example A.xml, then A0.xml, then A01.xml. If a
     * cancel arrives, it returns a shorter list.
     */
    private Vector generateFileNames(Vector classes) throws XDException
    {
        Vector vector = new Vector();
        for(int i = 0; i < classes.size(); i++)
        {
            if(_isCancelled)
            {
                return vector;
            }
            XDClass cls = (XDClass)classes.elementAt(i);
            String fileName = StringUtils.encodeStringForFileName(cls.getName());
            int count = 0;
            // append a counter until the file name is unique
            while(vector.contains((new StringBuffer()).append(fileName).append(".xml").toString()))
                fileName = (new StringBuffer()).append(fileName).append(count++).toString();

            fileName = (new StringBuffer()).append(fileName).append(".xml").toString();
            vector.addElement(fileName);
        }

        return vector;
    }

    private String generateUniqueFileName(String classLabel) throws XDException
    {
        return StringUtils.encodeStringForFileName(classLabel);
    }

    private XarUtil createArchiveFile(String arcFileName) throws XDException
    {        
        File f= new File(arcFileName);
        return (new XarUtil(f));

    }

    /**
     * A null archive is ignored, so finally blocks can call this even when creation failed. An
     * IOException is rethrown as an XDException.
     */
    private void closeArchiveFile(XarUtil xarUtil) throws XDException
    {
        try
        {
            if(xarUtil != null)
               xarUtil.closeStream();
        }
        catch(IOException io)
        {
            throw new XDException(io.toString());
        }
    }

    static Class loadClassByName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class is reported as an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class xmlExportFormatClass;

}
