/*
 * Exports one class per call through a single framework service that is fixed to the DBLoad export
 * format. The class is named either by its DB name or by its label. initialize has to run before
 * any export: it registers the observer and tracer and stores the options. Each export pairs one
 * framework setter, which chooses the file, the class and for sysadmin data the filter, with one
 * doExport that is given a clone of the stored options.
 */
package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.framework.XDDebugTracer;
import com.i2.explore.batchimportexport.framework.XDExportException;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.xdapi.XDException;

/**
 * Exports one class in the DBLoad format through a framework service, into one file or into the
 * export handler that the options carry (EXPORT_HANDLER). Unlike the archive service it leaves the
 * recursion into subclasses to the options.
 */
class DBLoadExportService
{
   DBLoadExportService(final XDFrameworkService svc) throws XDException
   {
      _svc = svc;
      // The format is set in the constructor, so it is in place before register and before any
      // setter call.
      _svc.setExportFormat(DBLoadExportFormat.class);
   }

   void initialize(final XDObserver observer, final XDDebugTracer tracer, final XDExportOptions options) throws XDException
   {
      _svc.register(observer, tracer);
      // Registration happens before the null check. A null options argument therefore leaves the
      // observer and tracer registered and then throws ExportOptionsNotSpecifiedException.
      if (options == null)
      {
         throw new XDExportException.ExportOptionsNotSpecifiedException();
      }
      _options = options;
   }

   void exportDataByDBName(final String fileName, final String classDBName) throws XDException
   {
      _svc.setExportDataByDBName(fileName, new String[] { classDBName });
      // doExport gets a clone, so the options object held here is never the one passed to the
      // service. Because _options stays null until initialize succeeds, initialize must come
      // first.
      _svc.doExport((XDExportOptions) _options.clone());
   }

   void exportModelDataByDBName(final String fileName, final String classDBName) throws XDException
   {
      _svc.setExportModelDataByDBName(fileName, new String[] { classDBName });
      _svc.doExport((XDExportOptions) _options.clone());
   }

   void exportModelDataByLabel(final String fileName, final String classLabel) throws XDException
   {
      _svc.setExportModelDataByLabel(fileName, new String[] { classLabel });
      _svc.doExport((XDExportOptions) _options.clone());
   }

   void exportSysAdminDataByDBName(final String fileName, final String classDBName, final XDExportSysAdminFilterENC[] filter)
         throws XDException
   {
      _svc.setExportSysAdminDataByDBName(fileName, filter, new String[] { classDBName });
      _svc.doExport((XDExportOptions) _options.clone());
   }

   void exportSysAdminDataByLabel(final String fileName, final String classLabel, final XDExportSysAdminFilterENC[] filter)
         throws XDException
   {
      _svc.setExportSysAdminDataByLabel(fileName, filter, new String[] { classLabel });
      _svc.doExport((XDExportOptions) _options.clone());
   }

   void cancel() throws XDException
   {
      // Cancellation goes to the shared framework service, so it applies to whichever export is
      // currently running through it.
      _svc.cancel();
   }

   private XDFrameworkService _svc;
   /**
    * This field is set only by initialize; every export method clones it.
    */
   private XDExportOptions _options = null;
}
