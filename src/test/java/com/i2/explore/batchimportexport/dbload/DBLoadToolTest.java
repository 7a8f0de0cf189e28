/*
 * Runs the DBLoad command-line entry point on a statement file in a temporary folder and checks
 * its exit status, export file and error log. Each run rewrites the same configuration, input and
 * log paths, so a test reads the files right after its own run. An exit status of 0 means success,
 * and 1 means an export, licence or syntax error was reported.
 */
package com.i2.explore.batchimportexport.dbload;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.i2.explore.batchimportexport.framework.imp.Imports.*;

import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.imp.Recorder;

public class DBLoadToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(path(name)).toPath());
    }

    /** A run of the tool on the statements, against a store of its own, with its files in the temporary folder. */
    private int run(String label, String statements, String... more) throws Exception {
        // tool.cfg and in.dbl are overwritten on every call, so a second run in the same test
        // replaces the first run's configuration and statements.
        Files.writeString(new File(path("tool.cfg")).toPath(),
            "dbservice = " + label + "\ndblabel = " + label + "\nusername = admin\nappserverurl = stubs/store.txt\n");
        Files.writeString(new File(path("in.dbl")).toPath(), statements);
        // -cf, -f and the three log options come first; -xf, -t or -d from the caller are appended
        // after them.
        String[] common = { "-cf", path("tool.cfg"), "-f", path("in.dbl"), "-sf", path("status"), "-ef", path("errors"), "-uf", path("upr") };
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return DBLoad.run(all);
    }

    @Test
    public void theExportFileHoldsTheItemsOfTheExportedClass() throws Exception {
        assertEquals(0, run("toolexport", "ExportClassRandom PERSON;\n", "-xf", path("out.exp")));
        String exp = read("out.exp");
        // Exporting the person class writes insert statements for both subclasses, each opening
        // with its name attribute.
        assertTrue(exp.contains("InsertRandom EMPLOYEE { \nPER_NAME = \"Ann\";"));
        assertTrue(exp.contains("InsertRandom CONTRACTOR { \nPER_NAME = \"Carl\";"));

        // a data type without a precision, mapped to DB2
        java.util.Vector infos = new java.util.Vector();
        // The data type row is imported past the licence check with a framework manager on the
        // tooltypes store, which the following tool run then exports.
        infos.addElement(info(com.i2.explore.batchimportexport.framework.XDOperationENC.INSERT, "S_LDD_TABLE",
            "S_LDD_NAME=Count", "S_LDD_DBMS_DATA_TYPE=NUMBER", "S_LDD_LEN=40"));
        importBehindCheck(manager(config("tooltypes", 1), new Recorder()), infos, new XDImportOptions());
        assertEquals(0, run("tooltypes", "ExportClassRandom S_LDD_TABLE;\n", "-xf", path("types.exp"), "-t", "DB2"));
        // (?s) lets .* cross line breaks, and [^}]* keeps the length inside the same statement
        // block as the name.
        assertTrue(read("types.exp").matches("(?s).*S_LDD_NAME = \"Count\";[^}]*S_LDD_LEN = \"31\";.*"));
    }

    @Test
    public void everyExportStatementReachesTheFileAndAnExportErrorTheExitStatus() throws Exception {
        // One failing export statement makes the exit status 1, yet the statements before it still
        // reach the export file.
        assertEquals(1, run("toolexports", "ExportSysAdminRandom PERSON;\nExportClassRandom COMPANY;\nExportClassRandom NOSUCHCLASS;\n",
            "-xf", path("out.exp")));
        assertTrue(read("out.exp").contains("CMP_NAME = \"Acme\";"));
        assertTrue(read("errors").contains("'NOSUCHCLASS'"));
    }

    @Test
    public void anImportReportsTheReadOnlyLicence() throws Exception {
        assertEquals(1, run("toolimport", "InsertRandom COMPANY { CMP_NAME = \"Initech\"; }\n"));
        assertTrue(read("errors").contains("The license is read-only"));
    }

    @Test
    public void aSyntaxErrorIsReportedWithItsLineNumber() throws Exception {
        assertEquals(1, run("toolsyntax", "// check only\n\nInsertRandom COMPANY {\nCMP_NAME = \"Initech\"\n}\n", "-d"));
        assertTrue(read("errors").contains("Syntax error at line 5: expected \";\" but found '}'"));
    }
}
