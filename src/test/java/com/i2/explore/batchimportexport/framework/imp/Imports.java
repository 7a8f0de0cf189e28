package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportItem;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.Profiler;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Test helpers: a configuration of the shipped data file under a label of its own (so that each
 * test has a fresh store), and imports run the way FrameworkManager.doImport runs them after its
 * licence check.
 */
public class Imports {

    /**
     * Each test passes its own label so that it gets a fresh store; the worker count decides how
     * many threads the import runs on.
     */
    public static XDConfigurator config(String label, int workers) {
        XDConfigurator c = new XDConfigurator();
        c.setDBLabel(label);
        c.setUserName("admin");
        c.setServerUrl("stubs/store.txt");
        c.setWorkerSize(workers);
        return c;
    }

    public static FrameworkManager manager(XDConfigurator config, XDObserver observer) throws XDException {
        FrameworkManager mgr = new FrameworkManager();
        mgr.initialize(config);
        // Reports from the import reach the test only through this observer.
        mgr.register(observer, null);
        return mgr;
    }

    /** What doImport does behind the licence check. */
    public static void importBehindCheck(FrameworkManager mgr, Vector infos, XDImportOptions options) throws Exception {
        mgr._isCancelled = false;
        mgr._importOptions = options;
        // Block assignment stays on only if it was already on and the options also ask for it; the
        // options can turn it off but never on.
        mgr._isAssignedForBlock &= options.getBlockOption();
        // readInImportItems is private, so it is reached by reflection; any exception it throws
        // arrives wrapped in an InvocationTargetException.
        Method read = FrameworkManager.class.getDeclaredMethod("readInImportItems", Vector.class);
        read.setAccessible(true);
        read.invoke(mgr, infos);
        mgr.processItems();
    }

    /** An import record of a class, with name=value pairs. */
    public static XDImportInfo info(XDOperationENC op, String cls, String... pairs) {
        XDImportItem item = new XDImportItem(cls);
        for (String pair : pairs) {
            // Only the first '=' splits, so "a=b=c" sets column a to "b=c" and "a=" sets it to "".
            // A pair with no '=' throws StringIndexOutOfBoundsException.
            int eq = pair.indexOf('=');
            item.setStringValue(pair.substring(0, eq), pair.substring(eq + 1), null);
        }
        return new XDImportInfo(null, item, op, null);
    }

    /** The stored items of a class and its subclasses. */
    public static Vector items(XDConnection con, String cls) throws XDException {
        XDForm form = Profiler.getXDForm(Profiler.getXDClassByDBName(con, cls), con.getXDFormOptions());
        XDItemSet set = form.getXDItemSet();
        Vector v = new Vector();
        // Each page restarts at index 0; the loop ends when a query or page yields no rows.
        for (int n = Profiler.executeQuery(set); n > 0; n = Profiler.nextPage(set))
            for (int i = 0; i < n; i++)
                v.addElement(set.getXDItem(i));
        return v;
    }

    /** The value of a column of an item. */
    public static String value(XDItem item, String column) {
        return item.getCanonicalStringValue(item.getXDForm().getXDFormPropertyByDBName(column));
    }

    /** The values of a column over the stored items of a class, in id order. */
    public static String column(XDConnection con, String cls, String column) throws XDException {
        Vector items = items(con, cls);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            buf.append(i == 0 ? "" : ",").append(value((XDItem) items.elementAt(i), column));
        return buf.toString();
    }
}
