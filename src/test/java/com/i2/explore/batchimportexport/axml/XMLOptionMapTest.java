/*
 * Checks the option parsing of the XML import and export tools. Each parser refuses an option it
 * does not own, even one the other tool accepts, and turns its flags into import options or export
 * settings. A user/password argument is echoed to standard output with the password masked, while
 * the parsed password is kept in full for later use.
 */
package com.i2.explore.batchimportexport.axml;

import static org.junit.Assert.*;

import org.junit.Test;

import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDException;

public class XMLOptionMapTest {

    @Test
    public void refusesAnOptionOfTheOtherTool() {
        try {
            // The export parser accepts -eu in the next test, so this refusal shows that the
            // import parser keeps its own set of options; the whole message is compared, not only
            // a prefix.
            new XMLOptionMap().parseOptionsForImport(new String[] { "-eu" });
            fail();
        } catch (XDException e) {
            assertEquals("Invalid option -eu specified.", e.getMessage());
        }
    }

    @Test
    public void appliesImportAndExportFlags() throws Exception {
        XMLOptionMap imp = new XMLOptionMap();
        imp.parseOptionsForImport(new String[] { "-ea", "-z", "-f", "in.xar" });
        assertSame(XDEditFailureModeENC.ABORT, imp.getXDImportOptions().getEditFailureMode());
        // -z together with an input name ending in .xar marks the import as coming from an archive
        // file.
        assertTrue(imp.isImportArchiveFile());

        XMLOptionMap exp = new XMLOptionMap();
        exp.parseOptionsForExport(new String[] { "-eu", "-c", "Orders", "-f", "out.xml" });
        assertSame(XDOperationENC.MODIFY, exp.getExportOperation());
        assertEquals("Orders", exp.getExportClassLabel());
    }

    @Test
    public void showsTheUserButNotThePassword() throws Exception {
        // System.out is swapped for an in-memory stream and put back in the finally block, so a
        // failing parse cannot leave later tests writing into this buffer.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream shown = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(shown, true));
        XMLOptionMap map = new XMLOptionMap();
        try {
            map.parseOptionsForExport(new String[] { "-c", "Orders", "-u", "ann/secret" });
        } finally {
            System.setOut(out);
        }
        // The captured text is passed as the assertion message, so a failure shows exactly what
        // was printed.
        assertTrue(shown.toString(), shown.toString().contains("ann/****"));
        assertFalse(shown.toString().contains("secret"));
        assertEquals("secret", map.getPassword());
    }
}
