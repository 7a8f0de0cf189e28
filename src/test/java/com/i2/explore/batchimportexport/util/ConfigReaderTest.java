/*
 * Checks ConfigReader against small files written to a temporary folder. Two dbservice groups in
 * one file give two configurators, and getConfig picks one of them by service name. A non-numeric
 * port, or a line without '=', is reported as an XDException.
 */
package com.i2.explore.batchimportexport.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.i2.explore.xdapi.XDException;

public class ConfigReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a new uniquely named file, so one test can write several inputs.
     */
    private File write(String text) throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void readsEachEntryAndChoosesOneByService() throws Exception {
        File f = write("# two services\ndbservice = PROD\ndblabel = PRODDB\nappserverport = 1099\nnumberofworkers = 4\n\n"
            + "dbservice = TEST\nusername = loader\nappserverurl = data.txt\n");
        XDConfigurator[] configs = ConfigReader.getConfigs(f);
        assertEquals(2, configs.length);
        assertEquals("PRODDB", configs[0].getDBLabel());
        assertEquals(1099, configs[0].getServerPort());
        assertEquals(4, configs[0].getWorkerSize());
        assertEquals("loader", configs[1].getUserName());
        assertEquals("data.txt", configs[1].getServerUrl());

        // The name "test" finds the entry whose service is "TEST", so the match ignores case. The
        // user name and worker arguments replace the file's values: "loader" becomes "other", and
        // 2 workers are set.
        XDConfigurator test = ConfigReader.getConfig(f.getPath(), "test", "other", "pw", "2");
        assertEquals("TEST", test.getDBService());
        assertEquals("other", test.getUserName());
        assertEquals(2, test.getWorkerSize());
    }

    @Test
    public void refusesNonNumericPortAndBadSyntax() throws Exception {
        try {
            ConfigReader.getConfigs(write("dbservice = A\nappserverport = eighty\n"));
            fail();
        } catch (XDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Non-numeric value specified for 'appserverport'."));
        }
        try {
            ConfigReader.getConfigs(write("dbservice = A\njust a line\n"));
            fail();
        } catch (XDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Line 2"));
        }
    }
}
