/*
 * Writes two files into an archive and closes it. It then opens the archive through a second
 * XarUtil, to check that entries are found by file name ignoring case and that an entry's bytes
 * come back unchanged.
 */
package com.i2.explore.batchimportexport.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XarUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addsTwoFilesAndReadsThemBack() throws Exception {
        File a = tmp.newFile("a.xml");
        File b = tmp.newFile("b.xml");
        Files.writeString(a.toPath(), "<a/>");
        Files.writeString(b.toPath(), "<b>two</b>");
        XarUtil out = new XarUtil(new File(tmp.getRoot(), "x.xar"));
        out.addToXarFile(a.getPath());
        out.addToXarFile(b.getPath());
        out.closeStream();

        XarUtil in = new XarUtil(out.getXarFile());
        // The file was stored as "a.xml", so this lookup succeeds only if names are compared
        // ignoring case.
        assertTrue(in.isExists("A.XML"));
        assertFalse(in.isExists("c.xml"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.getFileFromXar("b.xml", bytes);
        assertEquals("<b>two</b>", bytes.toString());
    }
}
