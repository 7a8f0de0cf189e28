/*
 * Runs the XML export and import command-line entry points end to end and checks their exit codes
 * along with the status, error and output files they write. Each run gets a configuration file
 * named after a label, written into a temporary folder, with the log files kept in the same
 * folder. A run returns 0 on success and 1 when a class label is unknown, the licence is read-only
 * or the document fails validation. Every run in a test writes the same status and error paths, so
 * each check reads them straight after the run it is about.
 */
package com.i2.explore.batchimportexport.axml;

import static org.junit.Assert.*;

import com.i2.explore.batchimportexport.framework.imp.Imports;
import com.i2.explore.batchimportexport.framework.imp.Recorder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The arguments of a run against a store of its own, with the log files in the temporary folder. */
    private String[] args(String label, String... more) throws Exception {
        File cfg = new File(tmp.getRoot(), label + ".cfg");
        // The configuration is written only the first time a label is used, so later runs with
        // that label reach the same store; both dbservice and dblabel carry the label.
        if (!cfg.exists())
            Files.writeString(cfg.toPath(), "dbservice = " + label + "\ndblabel = " + label + "\nusername = admin\nappserverurl = stubs/store.txt\n");
        // The common options come first and the caller's extra options follow, so for example -c
        // Person -f persons.xml -eu lands after -cf, -sf and -ef.
        String[] common = { "-cf", cfg.getPath(), "-sf", path("status"), "-ef", path("errors") };
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return all;
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(path(name)).toPath());
    }

    @Test
    public void xmlExportWritesTheItemsOfTheClass() throws Exception {
        assertEquals(0, XMLExport.run(args("toolexport", "-c", "Person", "-f", path("persons.xml"), "-eu")));
        String xml = read("persons.xml");
        // -eu makes the export write modify elements, so each item appears under itemmodify.
        assertTrue(xml.contains("<itemmodify>"));
        assertTrue(xml.contains("<value datatype=\"STRING\">Ann</value>"));
        assertTrue(xml.contains("<value datatype=\"STRING\">Carl</value>"));
        // The status file names each exported class, including the contractor subclass reached
        // through the person class.
        assertTrue(read("status").contains("Exported Contractor"));

        // An output name ending in .xar gives an archive with one entry per exported class.
        assertEquals(0, XMLExport.run(args("toolexport", "-c", "Company", "-f", path("companies.xar"))));
        assertTrue(new com.i2.explore.batchimportexport.util.XarUtil(new File(path("companies.xar"))).isExists("Company.xml"));
        // An unknown class label makes the export return 1 and puts the label, in single quotes,
        // into the error file.
        assertEquals(1, XMLExport.run(args("toolexport", "-c", "Nothing", "-f", path("none.xar"))));
        assertTrue(read("errors").contains("'Nothing'"));

        // with a data type that has no precision
        java.util.Vector infos = new java.util.Vector();
        // The data type row is inserted through the framework's own import behind the licence
        // check, because a tool run on this store would be refused. The row has a NUMBER type with
        // a length but no precision.
        infos.addElement(Imports.info(com.i2.explore.batchimportexport.framework.XDOperationENC.INSERT, "S_LDD_TABLE",
            "S_LDD_NAME=Count", "S_LDD_DBMS_DATA_TYPE=NUMBER", "S_LDD_LEN=40"));
        Imports.importBehindCheck(Imports.manager(Imports.config("toolexport", 1), new Recorder()), infos,
            new com.i2.explore.batchimportexport.framework.XDImportOptions());
        // With -t DB2 the exported types are mapped for that database; the checks expect BIGINT,
        // the length 31 and VARCHAR in the output.
        assertEquals(0, XMLExport.run(args("toolexport", "-c", "Data Type", "-t", "DB2", "-f", path("types.xml"))));
        assertTrue(read("types.xml").contains(">Count<"));
        assertTrue(read("types.xml").contains(">BIGINT<") && read("types.xml").contains(">31<") && read("types.xml").contains(">VARCHAR<"));
    }

    @Test
    public void xmlImportReportsTheLicenceAndABrokenDocument() throws Exception {
        assertEquals(0, XMLExport.run(args("toolimport", "-c", "Person", "-f", path("persons.xml"))));
        // Importing the file just exported, against the store of the configuration, fails with
        // exit 1 because the store's licence is read-only.
        assertEquals(1, XMLImport.run(args("toolimport", "-f", path("persons.xml"))));
        assertTrue(read("errors").contains("The license is read-only"));

        // Renaming the itemid element breaks the document against its declared structure, and the
        // validating parser's message reaches the error file.
        Files.writeString(new File(path("bad.xml")).toPath(), read("persons.xml").replace("<itemid>", "<itemkey>"));
        assertEquals(1, XMLImport.run(args("toolimport", "-f", path("bad.xml"))));
        assertTrue(read("errors").contains("Element type \"itemkey\" must be declared."));
    }
}
