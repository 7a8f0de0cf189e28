package com.i2.explore.batchimportexport.axml;

import static com.i2.explore.batchimportexport.framework.imp.Imports.*;
import static org.junit.Assert.*;

import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.batchimportexport.util.XarUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * All files go to the temporary folder, and every observer writes to the one log that the
 * assertions search.
 */
public class XMLImportExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StringWriter log = new StringWriter();

    /**
     * Each call makes a new observer, and all of them name the same upr.xml for unprocessed
     * records.
     */
    private XMLObserver observer() {
        PrintWriter pw = new PrintWriter(log, true);
        return new XMLObserver(pw, pw, new File(tmp.getRoot(), "upr.xml").getPath());
    }

    /**
     * Notes and permissions are on so the export carries the noteText and permGroups elements that
     * the first test checks.
     */
    private XDExportOptions exportOptions() {
        XDExportOptions opts = new XDExportOptions();
        opts.setExportNotesForItemOption(true);
        opts.setExportPermissionForItemOption(true);
        return opts;
    }

    /** The Person classes of a store, exported to one XML file through the framework service. */
    private String exportPersons(String label) throws Exception {
        File file = new File(tmp.getRoot(), label + ".xml");
        XDFrameworkService svc = new XDFrameworkService(config(label, 1));
        svc.setExportFormat(XMLExportFormat.class);
        svc.register(observer(), new XMLDebugTracer());
        svc.setExportDataByLabel(file.getPath(), new String[] { "Person" });
        svc.doExport(exportOptions());
        svc.close();
        return file.getPath();
    }

    private static String entry(XarUtil xar, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        xar.getFileFromXar(name, bytes);
        return bytes.toString("UTF-8");
    }

    @Test
    public void oneXMLFileHoldsTheItemsOfTheClassAndItsSubclasses() throws Exception {
        String xml = Files.readString(new File(exportPersons("xmlfile")).toPath());
        // The declaration must open the file, with nothing before it.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        assertTrue(xml.contains("<!DOCTYPE axml SYSTEM \"file:axml.dtd\" >"));
        assertTrue(xml.contains("<expdbname>EMPLOYEE</expdbname>"));
        assertTrue(xml.contains("<value datatype=\"STRING\">Carl</value>"));
        assertTrue(xml.contains("<expdbname>PER_EMPLOYER</expdbname>"));
        assertTrue(xml.contains("<value datatype=\"STRING\">Acme</value>"));
        assertTrue(xml.contains("<noteText>Good work</noteText>"));
        assertTrue(xml.contains("<permGroups operation=\"GRANT\">Editors</permGroups>"));
    }

    @Test
    public void theArchiveExportsWriteOneEntryPerClass() throws Exception {
        XMLArchiveExportService xs = new XMLArchiveExportService(config("archive", 2));
        xs.initialize(observer(), new XMLDebugTracer(), exportOptions());
        XDConnection con = connection("archive");
        XDClass person = con.getXDClassByName("PERSON");
        String dir = tmp.getRoot().getPath() + File.separator;

        xs.exportData(dir + "data.xar", person);
        XarUtil data = new XarUtil(new File(dir + "data.xar"));
        assertTrue(entry(data, "Employee.xml").contains("<value datatype=\"STRING\">Ann</value>"));
        assertTrue(entry(data, "Contractor.xml").contains("<value datatype=\"STRING\">Globex</value>"));

        XDForm form = con.getXDClassByDBName("COMPANY").getDefaultXDForm();
        // Narrows the query to Globex, so the set export must leave Acme out.
        form.getXDFormPropertyByDBName("CMP_NAME").setStringValue("\"Globex\"");
        form.getXDItemSet().executeQuery();
        xs.exportData(dir + "set.xar", form.getXDItemSet());
        String company = entry(new XarUtil(new File(dir + "set.xar")), "Company.xml");
        assertTrue(company.contains("Globex") && !company.contains("Acme"));

        xs.exportModelData(dir + "model.xar", person);
        XarUtil model = new XarUtil(new File(dir + "model.xar"));
        assertTrue(entry(model, "hierarchy.lst").contains("<value datatype=\"STRING\">Employee</value>"));
        assertTrue(entry(model, "Employee.xml").contains("<value datatype=\"STRING\">EMP_NUMBER</value>"));
        assertTrue(model.isExists("hierarchy_op.lst"));

        xs.exportMetaData(dir + "meta.xar", person);
        assertTrue(new XarUtil(new File(dir + "meta.xar")).isExists("Person.xml"));
        xs.exportSysAdminData(dir + "sysadmin.xar", person, XDExportSysAdminFilterENC.values());
        assertTrue(new XarUtil(new File(dir + "sysadmin.xar")).isExists("Contractor.xml"));
        xs.close();
        // The whole log is the failure message, and no part of it may contain "Error".
        assertFalse(log.toString(), log.toString().contains("Error"));
    }

    /**
     * A separate connection on the same label as the service's own, opened as admin.
     */
    private static XDConnection connection(String label) throws XDException {
        com.i2.explore.xdapi.XDConfigEntry e = new com.i2.explore.xdapi.XDConfigEntry();
        e.setAllServerValues(label, null, 0, null, null, null, 0, null);
        e.setServerUrl("stubs/store.txt");
        return com.i2.explore.xdapi.XDManager.createXDConnection(e, "admin", null);
    }

    @Test
    public void everyImportReachesTheFrameworkWhereTheLicenceRefusesIt() throws Exception {
        String file = exportPersons("refused");
        File xar = new File(tmp.getRoot(), "refused.xar");
        XarUtil out = new XarUtil(xar);
        out.addToXarFile(file);
        out.closeStream();
        XMLImportService svc = new XMLImportService(config("refused", 1));
        svc.initialize(observer(), new XMLDebugTracer(), new XDImportOptions());
        // Each pass uses a different single-file entry point. fail() throws AssertionError, which
        // the catch does not take, so a call that returns fails the test.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0)
                    svc.importXMLFile(file);
                else if (i == 1)
                    svc.importFromInputStream(new FileInputStream(file));
                else
                    svc.importFromReader(new FileReader(file));
                fail();
            } catch (XDException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("ReadOnlyLicenseException"));
            }
        }
        // Unlike the single-file calls, the archive import returns, and the refusal shows only in
        // the log.
        svc.importArchiveFile(xar.getPath());
        assertTrue(log.toString().contains("ReadOnlyLicenseException"));
        svc.close();
    }

    @Test
    public void aDocumentThatBreaksTheDTDIsAnError() throws Exception {
        File bad = tmp.newFile("bad.xml");
        // Renaming one element breaks the DTD. The message must name the unknown element, and the
        // log must name the file followed by '@'.
        Files.writeString(bad.toPath(), Files.readString(new File(exportPersons("dtd")).toPath()).replace("<itemdetail>", "<itemdetails>"));
        // BehindCheck skips the licence check, so parsing is what fails.
        XMLImportService svc = new XMLImportService(new BehindCheck(config("dtd", 1)));
        svc.initialize(observer(), new XMLDebugTracer(), new XDImportOptions());
        try {
            svc.importXMLFile(bad.getPath());
            fail();
        } catch (XDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("itemdetails"));
        }
        assertTrue(log.toString().contains("bad.xml@"));
        svc.close();
    }

    @Test
    public void exportImportIntoAnEmptyClassAndExportAgainGiveTheSameItems() throws Exception {
        String first = exportPersons("before");
        BehindCheck behind = new BehindCheck(config("after", 1));
        XMLImportService svc = new XMLImportService(behind);
        svc.initialize(observer(), new XMLDebugTracer(), new XDImportOptions());
        Vector empty = new Vector();
        // Deleting these two leaves PERSON without items, which is checked before the import.
        empty.addElement(info(XDOperationENC.DELETE, "EMPLOYEE", "PER_NAME=Ann"));
        empty.addElement(info(XDOperationENC.DELETE, "CONTRACTOR", "PER_NAME=Carl"));
        behind.doImport(empty, new XDImportOptions());
        assertEquals(0, items(behind.mgr.getXDConnection(), "PERSON").size());
        svc.importXMLFile(first);
        svc.close();
        String again = exportPersons("after");
        // Timestamps differ between runs and are removed; the rest must match exactly.
        assertEquals(Files.readString(new File(first).toPath()).replaceAll("timestamp=\"[^\"]*\"", ""),
            Files.readString(new File(again).toPath()).replaceAll("timestamp=\"[^\"]*\"", ""));
    }

    @Test
    public void failedItemsGoToAnUnprocessedRecordsFileThatImportsAgain() throws Exception {
        String file = exportPersons("upr");
        BehindCheck behind = new BehindCheck(config("upr", 1));
        XMLObserver obs = observer();
        XMLImportService svc = new XMLImportService(behind);
        svc.initialize(obs, new XMLDebugTracer(), new XDImportOptions());
        // In this store Carl's item fails and goes to upr.xml. The file is read only after the
        // observer is closed.
        svc.importXMLFile(file);
        obs.close();
        File upr = new File(tmp.getRoot(), "upr.xml");
        assertTrue(Files.readString(upr.toPath()).contains("<value datatype=\"STRING\">Carl</value>"));

        // Once Carl is deleted, importing the unprocessed-records file must insert him.
        Vector carl = new Vector();
        carl.addElement(info(XDOperationENC.DELETE, "CONTRACTOR", "PER_NAME=Carl"));
        behind.doImport(carl, new XDImportOptions());
        // A new observer, since the first one is closed.
        svc.initialize(observer(), new XMLDebugTracer(), new XDImportOptions());
        svc.importXMLFile(upr.getPath());
        assertEquals("Carl", column(behind.mgr.getXDConnection(), "CONTRACTOR", "PER_NAME"));
        svc.close();
    }

    /** An XML file of item sets, each "CLASS COLUMN name..." inserting items by their key. */
    private String inserts(String name, String... sets) throws Exception {
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE axml SYSTEM \"file:axml.dtd\" >\n"
            + "<axml version=\"1.0\" locale=\"en_US\">\n<expdataitemset>\n");
        for (String set : sets) {
            // words[0] is the class, words[1] the key column, and each remaining word is one
            // insert. For example, "COMPANY CMP_NAME Initech Hooli" gives one item set with two
            // inserts.
            String[] words = set.split(" ");
            xml.append("<itemset><classid><expdbname>" + words[0] + "</expdbname></classid>\n");
            for (int i = 2; i < words.length; i++)
                xml.append("<iteminsert><itemid><property><expdbname>" + words[1] + "</expdbname><value datatype=\"STRING\">"
                    + words[i] + "</value></property></itemid></iteminsert>\n");
            xml.append("</itemset>\n");
        }
        File file = new File(tmp.getRoot(), name);
        Files.writeString(file.toPath(), xml + "</expdataitemset>\n</axml>\n");
        return file.getPath();
    }

    @Test(timeout = 60000)
    public void aFailedItemRollsBackOrAbortsTheWholeImport() throws Exception {
        String file = inserts("manual.xml", "COMPANY CMP_NAME Initech", "EMPLOYEE PER_NAME Fred", "COMPANY CMP_NAME Acme");
        BehindCheck behind = new BehindCheck(config("xmlmanual", 1));
        XMLImportService svc = new XMLImportService(behind);
        // Inserts Initech, Fred and Acme. Acme is already in the store, so its insert fails.
        // Afterwards only Acme, Globex and Ann remain, so manual mode rolls back the whole file
        // despite the commit request.
        XDImportOptions manual = new XDImportOptions();
        manual.setCommitMode(com.i2.explore.xdapi.XDCommitModeENC.MANUAL);
        svc.initialize(observer(), new XMLDebugTracer(), manual);
        svc.setDoCommitForManualCommitMode(true);
        svc.importXMLFile(file);
        assertEquals("Acme,Globex", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        assertEquals("Ann", column(behind.mgr.getXDConnection(), "EMPLOYEE", "PER_NAME"));
        svc.close();

        file = inserts("abort.xml", "COMPANY CMP_NAME Acme", "COMPANY CMP_NAME Hooli", "EMPLOYEE PER_NAME Fred");
        behind = new BehindCheck(config("xmlabort", 1));
        svc = new XMLImportService(behind);
        // Acme fails first, so in abort mode the import throws and neither Hooli nor Fred is
        // inserted. Hooli is written to upr.xml once: splitting on it gives two pieces.
        XDImportOptions abort = new XDImportOptions();
        abort.setEditFailureMode(com.i2.explore.xdapi.XDEditFailureModeENC.ABORT);
        XMLObserver obs = observer();
        svc.initialize(obs, new XMLDebugTracer(), abort);
        try {
            svc.importXMLFile(file);
            fail();
        } catch (XDImportException.AbortImportException e) {
            // expected
        }
        assertEquals("Acme,Globex", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        assertEquals("Ann", column(behind.mgr.getXDConnection(), "EMPLOYEE", "PER_NAME"));
        obs.close();
        assertEquals(2, Files.readString(new File(tmp.getRoot(), "upr.xml").toPath()).split("Hooli").length);
        svc.close();
    }

    @Test
    public void theImportAfterACancelRuns() throws Exception {
        BehindCheck behind = new BehindCheck(config("xmlcancel", 1));
        // Held in an array so the anonymous observer can call the service.
        XMLImportService[] svc = { new XMLImportService(behind) };
        PrintWriter pw = new PrintWriter(log, true);
        XMLObserver obs = new XMLObserver(pw, pw, new File(tmp.getRoot(), "upr.xml").getPath()) {
            public synchronized void handleSuccess(com.i2.explore.batchimportexport.framework.XDImportInfo info, String id) {
                super.handleSuccess(info, id);
                try {
                    // Cancels inside the first success, so Initech stays and Hooli is never
                    // inserted.
                    svc[0].cancel();
                } catch (XDException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        svc[0].initialize(obs, new XMLDebugTracer(), new XDImportOptions());
        try {
            svc[0].importXMLFile(inserts("first.xml", "COMPANY CMP_NAME Initech", "COMPANY CMP_NAME Hooli"));
            fail();
        } catch (XDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cancel"));
        }
        // The import after the cancel needs only a new initialize with a new observer to run.
        obs = observer();
        svc[0].initialize(obs, new XMLDebugTracer(), new XDImportOptions());
        svc[0].importXMLFile(inserts("second.xml", "COMPANY CMP_NAME Wayne"));
        assertEquals("Acme,Globex,Initech,Wayne", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        svc[0].close();
    }
    @Test
    public void theArchiveImportAfterACancelImportsTheArchivesItems() throws Exception {
        BehindCheck behind = new BehindCheck(config("xarcancel", 1));
        XMLImportService svc = new XMLImportService(behind);
        // Cancels on the first success only, so the second archive import runs to the end.
        boolean[] once = { true };
        PrintWriter pw = new PrintWriter(log, true);
        svc.initialize(new XMLObserver(pw, pw, new File(tmp.getRoot(), "upr.xml").getPath()) {
            public synchronized void handleSuccess(com.i2.explore.batchimportexport.framework.XDImportInfo info, String id) {
                super.handleSuccess(info, id);
                try {
                    if (once[0])
                        svc.cancel();
                } catch (XDException e) {
                    throw new RuntimeException(e);
                }
                once[0] = false;
            }
        }, new XMLDebugTracer(), new XDImportOptions());
        File xar = new File(tmp.getRoot(), "ops.xar");
        XarUtil out = new XarUtil(xar);
        out.addToXarFile(inserts("ops.xml", "COMPANY CMP_NAME Initech", "COMPANY CMP_NAME Hooli"));
        out.closeStream();
        // a relative name of an archive in another folder
        svc.importArchiveFile(new File("").getAbsoluteFile().toPath().relativize(xar.toPath()).toString());
        // The cancelled archive import returns rather than throwing, and keeps Initech.
        assertEquals("Acme,Globex,Initech", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        // The same archive again, by its absolute name. Initech still appears only once
        // afterwards.
        svc.importArchiveFile(xar.getPath());
        assertEquals("Acme,Globex,Initech,Hooli", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        svc.close();
    }

    @Test
    public void defaultPermissionsAreAddedToTheItemsOwnAndAnEmptyListGrantsNothing() throws Exception {
        File file = new File(inserts("perms.xml", "COMPANY CMP_NAME Initech Hooli"));
        // The first replaceFirst gives Initech a grant to bob. The second then matches Hooli's
        // insert, whose permGroups element is left empty.
        Files.writeString(file.toPath(), Files.readString(file.toPath())
            .replaceFirst("</itemid></iteminsert>", "</itemid><permUsers operation=\"GRANT\">bob</permUsers></iteminsert>")
            .replaceFirst("</itemid></iteminsert>", "</itemid><permGroups operation=\"GRANT\"></permGroups></iteminsert>"));
        BehindCheck behind = new BehindCheck(config("perms", 1));
        XMLImportService svc = new XMLImportService(behind);
        svc.initialize(observer(), new XMLDebugTracer(), new XDImportOptions());
        XMLOptionMap map = new XMLOptionMap();
        // Sets the default user and group grants that the parser adds to each item's own.
        map.parseOptionsForImport(new String[] { "-ug", "admin", "-gg", "Editors", "-f", file.getPath() });
        svc.getParser().setDefaultPermission(map);
        svc.importXMLFile(file.getPath());
        XDConnection con = behind.mgr.getXDConnection();
        assertEquals("Acme,Globex,Initech,Hooli", column(con, "COMPANY", "CMP_NAME"));
        // Ann's own, bob and admin on Initech, admin on Hooli; Ann's own and Editors on both
        assertEquals(4, items(con, "S_UOO_CLASS").size());
        assertEquals(3, items(con, "S_GOO_CLASS").size());
        svc.close();
    }

    /** An observer that cancels on the first status line that holds the text. */
    private XMLObserver cancelling(String text, org.junit.function.ThrowingRunnable cancel) {
        PrintWriter pw = new PrintWriter(log, true);
        boolean[] once = { true };
        return new XMLObserver(pw, pw, new File(tmp.getRoot(), "upr.xml").getPath()) {
            public synchronized void handleSuccess(String message) {
                super.handleSuccess(message);
                try {
                    // once is cleared before cancel runs, so a status line raised during the
                    // cancel cannot cancel again.
                    if (once[0] && message.contains(text)) {
                        once[0] = false;
                        cancel.run();
                    }
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    @Test
    public void aCancelledExportDeletesItsFileAndTheNextExportRuns() throws Exception {
        XDFrameworkService fs = new XDFrameworkService(config("cancelexport", 1));
        fs.setExportFormat(XMLExportFormat.class);
        fs.register(cancelling("Exported", fs::cancel), new XMLDebugTracer());
        XDConnection con = connection("cancelexport");
        XDItemSet[] sets = new XDItemSet[2];
        for (int i = 0; i < 2; i++) {
            sets[i] = con.getXDClassByDBName(i == 0 ? "COMPANY" : "EMPLOYEE").getDefaultXDForm().getXDItemSet();
            sets[i].executeQuery();
        }
        File file = new File(tmp.getRoot(), "sets.xml");
        // Two item sets in one file; the cancel comes on the first "Exported" status line.
        fs.setExportData(file.getPath(), sets);
        fs.doExport(exportOptions());
        // A cancelled export leaves no file behind.
        assertFalse(file.exists());
        // Same data again; this run must write the whole file.
        fs.setExportData(file.getPath(), sets);
        fs.doExport(exportOptions());
        assertTrue(Files.readString(file.toPath()).contains("<value datatype=\"STRING\">Ann</value>"));
        fs.close();

        // a cancel among the model data classes leaves the options as they were
        XDExportOptions options = exportOptions();
        options.setExportMetaDataOption(true);
        XMLArchiveExportService xs = new XMLArchiveExportService(config("cancelmodel", 1));
        xs.initialize(cancelling("Class Properties", xs::cancel), new XMLDebugTracer(), options);
        XDClass person = connection("cancelmodel").getXDClassByName("PERSON");
        xs.exportModelData(new File(tmp.getRoot(), "cancelled.xar").getPath(), person);
        // The cancelled archive is not checked; this second one must still hold metadata.xml.
        xs.exportModelData(new File(tmp.getRoot(), "model.xar").getPath(), person);
        assertTrue(new XarUtil(new File(tmp.getRoot(), "model.xar")).isExists("metadata.xml"));
        xs.close();
    }
}
