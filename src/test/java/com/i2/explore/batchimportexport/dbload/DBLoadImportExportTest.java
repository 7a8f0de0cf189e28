/*
 * Drives the DBLoad statement service through plain files, input streams, readers and archives,
 * then checks what reaches the store and the log files. A service is built either on a plain
 * configuration, whose store refuses edits under a read-only licence, or on a BehindCheck, which
 * reaches the store past that check. Export statements still run on the plain configuration and
 * write a .exp file, or a .dar in archive format, next to the input. The observer field always
 * belongs to the most recently built service, so a test reads log files through it before closing.
 * A single script holding every kind of statement is shared by two tests.
 */
package com.i2.explore.batchimportexport.dbload;

import static com.i2.explore.batchimportexport.framework.imp.Imports.*;
import static org.junit.Assert.*;

import com.i2.explore.batchimportexport.axml.BehindCheck;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDExportSysAdminFilterENC;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.batchimportexport.util.XarUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBLoadImportExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by service() and by the cancel test; tests flush or close it so that the log files are
     * complete before they are read.
     */
    private DBLoadObserver observer;

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String write(String name, String text) throws Exception {
        Files.writeString(new File(path(name)).toPath(), text);
        return path(name);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(path(name)).toPath());
    }

    /** A service on the configuration (or behind the licence check), its observer on log files in the temporary folder. */
    private DBLoadImportService service(XDConfigurator config, BehindCheck behind, String logs) throws Exception {
        observer = new DBLoadObserver();
        observer.initialize(path(logs + ".sts"), path(logs + ".err"), path(logs + ".upr"));
        // A null behind selects the configuration constructor, which is subject to the licence
        // check.
        DBLoadImportService svc = behind == null ? new DBLoadImportService(config) : new DBLoadImportService(behind);
        svc.initialize(observer, new DBLoadDebugTracer(observer._spw, observer._epw), new XDImportOptions());
        svc.setXDExportOptions(new XDExportOptions());
        return svc;
    }

    /**
     * Copies one named archive entry into memory and returns it as text in the platform's default
     * charset.
     */
    private static String entry(XarUtil dar, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        dar.getFileFromXar(name, bytes);
        return bytes.toString();
    }

    @Test
    public void exportStatementsWriteTheExportFileAndADar() throws Exception {
        // The four export statements cover a whole class with its notes, one filtered company, a
        // folder model and system admin data; all of them write to exports.dbl.exp.
        String exports = write("exports.dbl", "ExportClassRandom PERSON { notes; }\nExportRandom COMPANY { CMP_NAME = \"Globex\"; }\n"
            + "ExportFolderModelRandom \"Parties\";\nExportSysAdminRandom PERSON;\n");
        DBLoadImportService svc = service(config("exports", 1), null, "exports");
        svc.importDBLoadFile(exports);
        svc.close();
        String exp = read("exports.dbl.exp");
        assertTrue(exp.startsWith("//DBLoad version = 9.1.9.RCGsp1"));
        assertTrue(exp.contains("InsertRandom CONTRACTOR { \n") && exp.contains("PER_NAME = \"Carl\";"));
        assertTrue(exp.contains("S_TXD_TEXT = \"Good work\";"));
        // The filter keeps only the matching company, so the other stored company, with its city
        // on the next line, must be absent.
        assertTrue(exp.contains("CMP_NAME = \"Globex\";") && !exp.contains("CMP_NAME = \"Acme\";\nCMP_CITY"));
        // The system admin export writes class table rows, such as the one for the employee
        // subclass.
        assertTrue(exp.contains("InsertRandom S_CLS_TABLE { \nS_CLS_LABEL = \"Employee\";"));
        assertTrue(exp.contains("invalidateCache{SERVER}"));

        svc = service(config("exports", 1), null, "dar");
        // Setting the archive flag makes the same kind of statement write dar.dbl.dar, with one
        // entry per exported class, and leaves the error log empty.
        svc._exportInArchiveFormat = true;
        svc.importDBLoadFile(write("dar.dbl", "ExportClassRandom PERSON;\n"));
        svc.close();
        XarUtil dar = new XarUtil(new File(path("dar.dbl.dar")));
        assertTrue(entry(dar, "Employee.dbl").contains("PER_NAME = \"Ann\";"));
        assertTrue(entry(dar, "Contractor.dbl").contains("PER_NAME = \"Carl\";"));
        assertEquals("", read("dar.err"));
    }

    @Test
    public void theArchiveExportsWriteADar() throws Exception {
        // Each export call of the archive service writes its own archive for the person class:
        // data, model, metadata and system admin data, the last with every filter value. The error
        // log must stay empty.
        DBLoadArchiveExportService xs = new DBLoadArchiveExportService(config("darexport", 1));
        DBLoadObserver obs = new DBLoadObserver();
        obs.initialize(path("x.sts"), path("x.err"), path("x.upr"));
        xs.initialize(obs, new DBLoadDebugTracer(obs._spw, obs._epw), new XDExportOptions());
        XDClass person = connection("darexport").getXDClassByName("PERSON");
        xs.exportData(path("data.dar"), person);
        assertTrue(entry(new XarUtil(new File(path("data.dar"))), "Contractor.dbl").contains("CON_RATE = \"55.5\";"));
        xs.exportModelData(path("model.dar"), person);
        assertTrue(entry(new XarUtil(new File(path("model.dar"))), "Person.dbl").contains("S_CLP_NAME = \"PER_EMPLOYER\";"));
        xs.exportMetaData(path("meta.dar"), person);
        assertTrue(new XarUtil(new File(path("meta.dar"))).isExists("Employee.dbl"));
        xs.exportSysAdminData(path("sysadmin.dar"), person, XDExportSysAdminFilterENC.values());
        assertTrue(new XarUtil(new File(path("sysadmin.dar"))).isExists("Person.dbl"));
        xs.close();
        obs.close();
        assertEquals("", read("x.err"));
    }

    private static XDConnection connection(String label) throws XDException {
        com.i2.explore.xdapi.XDConfigEntry e = new com.i2.explore.xdapi.XDConfigEntry();
        // Only the label and the server URL are set on the entry, and the connection opens as
        // admin with no password.
        e.setAllServerValues(label, null, 0, null, null, null, 0, null);
        e.setServerUrl("stubs/store.txt");
        return com.i2.explore.xdapi.XDManager.createXDConnection(e, "admin", null);
    }

    private static final String STATEMENTS = String.join("\n",
        "// every kind of statement",
        "LOCALE = en_US",
        "options { errorHandle = CONTINUE; InsertOrUpdate = \"false\"; }",
        "invalidateCache{SERVER}",
        "InsertRandom EMPLOYEE {",
        "PER_NAME = \"Dora\";",
        "EMP_NUMBER = 12;",
        "PER_HEIGHT@cm = \"172\";",
        "PER_BIRTH = \"@\";",
        "objectPtr PER_EMPLOYER { class = COMPANY; objectId = 999; CMP_NAME = \"Globex\"; }",
        "attachment { switches { localFileName = \"none\"; status = NONE; } S_GPH_TITLE = \"Contract\"; S_GPH_TYPE = \"pdf\";",
        "  S_GPH_CHAR_VERSION = \"1\"; objectPtr S_GPH_FILE_HOST_ALS_PTR { S_ALS_NAME = \"fileserver\"; } }",
        "text { S_TXD_NAME = \"Hired\"; S_TXD_TEXT = \"Said \\\"yes\\\"",
        "and \\\\@ \\u00e9\";",
        "  objectPtr S_TXD_ITY_ID { class = S_ITY_CLASS; S_ITY_NAME = \"General\"; } }",
        "permGrantUsers { add = \"bob\"; }",
        "permGrantGroups { add = \"Editors\"; }",
        "}",
        "begintransaction",
        "UpdateRandom COMPANY { key { CMP_NAME = \"Acme\"; } CMP_CITY = \"Shelbyville\"; }",
        "DeleteRandom CONTRACTOR { key { PER_NAME = \"Carl\"; } }",
        "endtransaction",
        "InsertRandom COMPANY { CMP_NAME = \"Broken\" }",
        "InsertRandom company { cmp_name = \"Hooli\"; }",
        "");

    @Test
    public void everyImportReachesTheFrameworkWhereTheLicenceRefusesIt() throws Exception {
        String file = write("refused.dbl", STATEMENTS);
        File darFile = new File(path("refused.dar"));
        XarUtil dar = new XarUtil(darFile);
        dar.addToXarFile(file);
        dar.closeStream();
        // The same script goes through each of the four entry points, each with its own log files.
        // The file, stream and reader entry points throw the licence error. Only the archive entry
        // point returns normally, with the error in its log, and assertEquals(3, i) fails the test
        // if any other entry point returns.
        for (int i = 0; i < 4; i++) {
            DBLoadImportService svc = service(config("refused", 1), null, "refused" + i);
            try {
                if (i == 0)
                    svc.importDBLoadFile(file);
                else if (i == 1)
                    svc.importFromInputStream(new FileInputStream(file));
                else if (i == 2)
                    svc.importFromReader(new FileReader(file));
                else
                    svc.importArchiveDBLoadFile(darFile.getPath());
                assertEquals(3, i);
                // Flushing writes out what the observer has buffered, so the error file can be
                // read while the service is still open.
                observer.flushStreams();
                assertTrue(read("refused3.err").contains("The license is read-only"));
            } catch (XDException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("The license is read-only"));
            } finally {
                svc.close();
            }
        }
    }

    @Test
    public void theLoadersItemsGoIntoTheStoreBehindTheCheck() throws Exception {
        // Behind the check the script is actually applied: the broken line is reported with its
        // line number, and the lower-case insert after it is still stored.
        BehindCheck behind = new BehindCheck(config("statements", 1));
        DBLoadImportService svc = service(null, behind, "statements");
        svc.importDBLoadFile(write("statements.dbl", STATEMENTS));
        // The observer is closed before reading so the error file is complete; the service itself
        // is closed only at the end.
        observer.close();
        assertTrue(read("statements.err").contains("Syntax error at line 23: expected \";\" but found '}'"));
        XDConnection con = behind.mgr.getXDConnection();
        assertEquals("Acme,Globex,Hooli", column(con, "COMPANY", "CMP_NAME"));
        // The update changed the first company's city, the second company keeps its own, and the
        // newly inserted company has none, so it reads null.
        assertEquals("Shelbyville,Cypress Creek,null", column(con, "COMPANY", "CMP_CITY"));
        // The delete inside the transaction block removed the only contractor.
        assertEquals("", column(con, "CONTRACTOR", "PER_NAME"));
        // Element 1 is the new employee, stored after the one already in the store.
        XDItem dora = (XDItem) items(con, "EMPLOYEE").elementAt(1);
        // The stored pointer is 201, not the objectId 999 written in the block, and 172 given in
        // cm is stored as 1.72.
        assertEquals("201", value(dora, "PER_EMPLOYER"));
        assertEquals("1.72", value(dora, "PER_HEIGHT"));
        assertEquals("Said \"yes\"\nand \\@ \u00e9", dora.getNotes()[0].getText());
        assertEquals("fileserver", dora.getAttachments()[0].getHostName().getName());
        // Replacing the new item's id with a word makes the expected group grant rows comparable
        // without knowing the generated id.
        assertEquals("300,Dora", column(con, "S_GOO_CLASS", "S_GOO_OBJ_PTR").replace(dora.getObjectID(), "Dora"));
        svc.close();
    }

    @Test
    public void exportImportIntoAnEmptyClassAndExportAgainGiveTheSameItems() throws Exception {
        // Exports the persons with their notes from one store, deletes both persons in a second
        // store, imports the export there and exports again; the two export files must match.
        String exports = write("export.dbl", "ExportClassRandom PERSON { notes; }\n");
        DBLoadImportService svc = service(config("roundtrip", 1), null, "first");
        svc.importDBLoadFile(exports);
        svc.close();
        String first = read("export.dbl.exp");

        BehindCheck behind = new BehindCheck(config("emptied", 1));
        svc = service(null, behind, "empty");
        svc.importDBLoadFile(write("empty.dbl", "DeleteRandom EMPLOYEE { key { PER_NAME = \"Ann\"; } }\n"
            + "DeleteRandom CONTRACTOR { key { PER_NAME = \"Carl\"; } }\n"));
        // The PERSON query also covers the subclasses, so zero here means both deletes took
        // effect.
        assertEquals(0, items(behind.mgr.getXDConnection(), "PERSON").size());
        svc.importDBLoadFile(path("export.dbl.exp"));
        // The second export uses the plain configuration with the same label as behind, so it
        // reads the store that the import just changed; export statements are not stopped by the
        // licence.
        svc = service(config("emptied", 1), null, "again");
        svc.importDBLoadFile(exports);
        svc.close();
        behind.close();
        // Object ids and whole S_ROT_ attribute lines differ between the two stores, so both are
        // stripped from each export before the texts are compared.
        assertEquals(first.replaceAll("objectId = \\w+;|S_ROT_\\w+ = \"[^\"]*\";\n", ""),
            read("export.dbl.exp").replaceAll("objectId = \\w+;|S_ROT_\\w+ = \"[^\"]*\";\n", ""));
    }

    /**
     * The timeout makes a run that hangs fail after 60 seconds instead of blocking the build.
     */
    @Test(timeout = 60000)
    public void eachTransactionBlockIsCommittedOrRolledBackOnItsOwn() throws Exception {
        BehindCheck behind = new BehindCheck(config("blocks", 1));
        DBLoadImportService svc = service(null, behind, "blocks");
        // The first block inserts a new company and then one that already exists, so the whole
        // block rolls back and the new one is lost; the second block commits on its own.
        svc.importDBLoadFile(write("blocks.dbl", "begintransaction\nInsertRandom COMPANY { CMP_NAME = \"Initech\"; }\n"
            + "InsertRandom COMPANY { CMP_NAME = \"Acme\"; }\nendtransaction\nbegintransaction\n"
            + "InsertRandom COMPANY { CMP_NAME = \"Hooli\"; }\nendtransaction\n"));
        assertEquals("Acme,Globex,Hooli", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        svc.close();
    }

    @Test
    public void aSecondFileOnOneServiceWritesItsOwnExports() throws Exception {
        // The archive import adds a company, and then two export files run on the same service.
        // Each must get its own .exp holding that company, not only the first.
        BehindCheck behind = new BehindCheck(config("secondfile", 1));
        DBLoadImportService svc = service(null, behind, "secondfile");
        XarUtil dar = new XarUtil(new File(path("in.dar")));
        dar.addToXarFile(write("in.dbl", "InsertRandom COMPANY { CMP_NAME = \"Hooli\"; }\n"));
        dar.closeStream();
        svc.importArchiveDBLoadFile(path("in.dar"));
        svc.importDBLoadFile(write("first.dbl", "ExportClassRandom COMPANY;\n"));
        svc.importDBLoadFile(write("second.dbl", "ExportClassRandom COMPANY;\n"));
        svc.close();
        assertTrue(read("first.dbl.exp").contains("CMP_NAME = \"Hooli\";"));
        assertTrue(read("second.dbl.exp").contains("CMP_NAME = \"Hooli\";"));
    }

    @Test
    public void eachSourceStartsFromTheCallersOptionsAndASplitBatchKeepsItsNotes() throws Exception {
        BehindCheck behind = new BehindCheck(config("sources", 1));
        DBLoadImportService svc = service(null, behind, "sources");
        // The first file turns InsertOrUpdate on. The class table rows in front of the company
        // split the batch, and the company's note must still arrive.
        svc.importDBLoadFile(write("first.dbl", "options { InsertOrUpdate = \"true\"; }\n"
            + "InsertRandom S_CLS_TABLE { S_CLS_LABEL = \"Shop\"; }\nInsertRandom S_CLL_TABLE { }\n"
            + "InsertRandom COMPANY { CMP_NAME = \"Initech\"; text { S_TXD_NAME = \"Met\"; S_TXD_TEXT = \"Hello\";\n"
            + "  objectPtr S_TXD_ITY_ID { class = S_ITY_CLASS; S_ITY_NAME = \"General\"; } } }\n"));
        // The second file starts again from the caller's options, without InsertOrUpdate, so
        // inserting an existing company with a new city does not update it; the city stays as
        // before and the new company from the first file has none.
        svc.importDBLoadFile(write("second.dbl", "InsertRandom COMPANY { CMP_NAME = \"Acme\"; CMP_CITY = \"Ogdenville\"; }\n"));
        XDConnection con = behind.mgr.getXDConnection();
        assertEquals("Springfield,Cypress Creek,null", column(con, "COMPANY", "CMP_CITY"));
        assertEquals("Hello", ((XDItem) items(con, "COMPANY").elementAt(2)).getNotes()[0].getText());
        svc.close();
    }

    @Test
    public void anArchiveEntryInManualModeIsRolledBackAndACancelSkipsTheLastFile() throws Exception {
        BehindCheck behind = new BehindCheck(config("darentry", 1));
        DBLoadImportService[] svc = { new DBLoadImportService(behind) };
        // The observer cancels the service on its first success. The one-element array lets the
        // anonymous class reach a service that it is itself passed to.
        observer = new DBLoadObserver() {
            public synchronized void handleSuccess(com.i2.explore.batchimportexport.framework.XDImportInfo info, String id) {
                super.handleSuccess(info, id);
                try {
                    svc[0].cancel();
                } catch (XDException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        observer.initialize(path("e.sts"), path("e.err"), path("e.upr"));
        XDImportOptions manual = new XDImportOptions();
        manual.setCommitMode(com.i2.explore.xdapi.XDCommitModeENC.MANUAL);
        svc[0].initialize(observer, new DBLoadDebugTracer(observer._spw, observer._epw), manual);
        XarUtil dar = new XarUtil(new File(path("in.dar")));
        dar.addToXarFile(write("in.dbl", "InsertRandom COMPANY { CMP_NAME = \"Initech\"; }\n"));
        dar.addToXarFile(write("hierarchy_op.lst", "InsertRandom COMPANY { CMP_NAME = \"Wayne\"; }\n"));
        dar.closeStream();
        // Importing only the entry in.dbl of the archive in manual commit mode, without the commit
        // flag, rolls the insert back, so the store still shows only the two original companies.
        svc[0].importDBLoadFile(path("in.dar"), "in.dbl");
        assertEquals("Acme,Globex", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));

        // With the commit flag set, the whole archive is imported. The first entry's insert
        // commits, and the cancel from the observer's success stops the run before the second
        // entry, whose company never appears.
        svc[0].setDoCommitForManualCommitMode(true);
        // a relative name of an archive in another folder
        svc[0].importArchiveDBLoadFile(new File("").getAbsoluteFile().toPath().relativize(new File(path("in.dar")).toPath()).toString());
        assertEquals("Acme,Globex,Initech", column(behind.mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        svc[0].close();
    }

    @Test
    public void aClassWithoutItemsDoesNotEndTheExportOfTheNextClass() throws Exception {
        // S_GOL_CLASS has no items in this store, and the export must still go on to write the
        // company rows that come after it.
        XDFrameworkService svc = new XDFrameworkService(config("emptyfirst", 1));
        svc.setExportFormat(DBLoadExportFormat.class);
        svc.register(new com.i2.explore.batchimportexport.framework.imp.Recorder(), null);
        svc.setExportDataByDBName(path("two.dbl"), new String[] { "S_GOL_CLASS", "COMPANY" });
        svc.doExport(new XDExportOptions());
        svc.close();
        assertTrue(read("two.dbl").contains("CMP_NAME = \"Acme\";"));
    }
}
