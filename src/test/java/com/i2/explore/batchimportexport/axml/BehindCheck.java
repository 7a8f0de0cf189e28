package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.imp.FrameworkManager;
import com.i2.explore.batchimportexport.framework.imp.Imports;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDException;

import java.util.Vector;

/**
 * A test service that runs the items the parser hands to doImport the way doImport runs them after
 * its licence check, on a manager of its own.
 */
public class BehindCheck extends XDFrameworkService {

    public final FrameworkManager mgr;

    public BehindCheck(XDConfigurator config) throws XDException {
        super(config);
        mgr = new FrameworkManager();
        mgr.initialize(config);
    }

    public void register(XDObserver observer, com.i2.explore.batchimportexport.framework.XDDebugTracer tracer) {
        super.register(observer, tracer);
        mgr.register(observer, tracer);
    }

    public void doImport(Vector infos, XDImportOptions options) throws XDException {
        try {
            Imports.importBehindCheck(mgr, new Vector(infos), options);
        } catch (XDException e) {
            throw e;
        } catch (Exception e) {
            throw new XDException(e);
        }
    }

    public void close() throws XDException {
        mgr.close();
        super.close();
    }
}
