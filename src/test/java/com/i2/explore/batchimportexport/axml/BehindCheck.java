package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.imp.FrameworkManager;
import com.i2.explore.batchimportexport.framework.imp.Imports;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDException;

import java.util.Vector;

/**
 * A test service that runs the items the parser hands to doImport the way doImport runs them after
 * its licence check, on the service's own manager.
 */
public class BehindCheck extends XDFrameworkService {

    public final FrameworkManager mgr;

    public BehindCheck(XDConfigurator config) throws Exception {
        super(config);
        // Reads the private manager that super(config) set up. Renaming _mgr in XDFrameworkService
        // makes this constructor throw NoSuchFieldException.
        java.lang.reflect.Field field = XDFrameworkService.class.getDeclaredField("_mgr");
        field.setAccessible(true);
        mgr = (FrameworkManager) field.get(this);
    }

    public void doImport(Vector infos, XDImportOptions options) throws XDException {
        try {
            // Passes a new Vector, so the caller's list keeps its elements whatever
            // importBehindCheck does to the one it gets.
            Imports.importBehindCheck(mgr, new Vector(infos), options);
        } catch (XDException e) {
            throw e;
        } catch (Exception e) {
            throw new XDException(e);
        }
    }
}
