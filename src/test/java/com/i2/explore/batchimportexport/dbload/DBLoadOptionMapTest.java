/*
 * Checks that the DBLoad option map refuses an unknown option with a fixed message, and turns
 * flags, values and a user/password pair into import options, the input file name, the user name
 * and log file names.
 */
package com.i2.explore.batchimportexport.dbload;

import static org.junit.Assert.*;

import org.junit.Test;

import com.i2.explore.batchimportexport.framework.XDOperationENC;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDException;

public class DBLoadOptionMapTest {

    @Test
    public void refusesAnUnknownOption() {
        try {
            new DBLoadOptionMap(new String[] { "-f", "in.dbl", "-zz" });
            fail();
        } catch (XDException e) {
            assertEquals("Invalid option -zz specified.", e.getMessage());
        }
    }

    @Test
    public void appliesFlagsAndValues() throws Exception {
        // -c gives manual commit and -iu gives insert-or-modify. -ef sets the error file directly,
        // and with no -sf the status file defaults to the input name plus .sts, here in.dbl.sts.
        DBLoadOptionMap map = new DBLoadOptionMap(new String[] { "-c", "-iu", "-f", "in.dbl", "-u", "bob/pw", "-ef", "e.log" });
        assertSame(XDCommitModeENC.MANUAL, map.getXDImportOptions().getCommitMode());
        assertSame(XDOperationENC.INSERTORMODIFY, map.getXDImportOptions().getOperation());
        assertEquals("in.dbl", map.getInputFileName());
        assertEquals("bob", map.getUserName());
        assertEquals("e.log", map.getLogFiles().getErrorFileName());
        assertEquals("in.dbl.sts", map.getLogFiles().getStatusFileName());
    }
}
