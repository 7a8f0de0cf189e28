/*
 * Exercises the framework's import manager directly with vectors of import infos built by the
 * Imports helpers, each test on its own store named by config(label, workers). Most tests pass a
 * FrameworkManager to importBehindCheck, then read the outcome both from a Recorder observer,
 * through its succeeded, failed and errors lists, and from the store through the manager's
 * connection. They cover each edit operation, notes, attachments and permissions, the failure
 * modes, manual commit and rollback, more than one worker, batch sizes, cancel, an observer's
 * veto, pointer qualifiers and move. As the expected lists show, each store starts with two
 * companies, one employee and one contractor.
 */
package com.i2.explore.batchimportexport.framework.imp;

import static com.i2.explore.batchimportexport.framework.imp.Imports.*;
import static org.junit.Assert.*;

import com.i2.explore.batchimportexport.axml.BehindCheck;
import com.i2.explore.batchimportexport.axml.XMLDebugTracer;
import com.i2.explore.batchimportexport.axml.XMLExportFormat;
import com.i2.explore.batchimportexport.framework.XDAttachmentInfo;
import com.i2.explore.batchimportexport.framework.XDExportOptions;
import com.i2.explore.batchimportexport.framework.XDFrameworkService;
import com.i2.explore.batchimportexport.framework.XDImportAnnotation;
import com.i2.explore.batchimportexport.framework.XDImportPermission;
import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDImportOptions;
import com.i2.explore.batchimportexport.framework.XDNoteInfo;
import com.i2.explore.batchimportexport.framework.XDPermissionInfo;
import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.i2.explore.batchimportexport.framework.XDOperationENC.*;

public class FrameworkImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theReadOnlyLicenceRefusesTheImport() throws Exception {
        // Through a service on a plain configuration, doImport throws the read-only licence
        // exception, and close runs in the finally block either way.
        XDFrameworkService svc = new XDFrameworkService(config("licence", 1));
        svc.register(new Recorder(), null);
        Vector infos = new Vector();
        infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=Initech"));
        try {
            svc.doImport(infos, new XDImportOptions());
            fail();
        } catch (XDImportException.ReadOnlyLicenseException e) {
            // expected
        } finally {
            svc.close();
        }
    }

    @Test
    public void importsAnItemWithPointerNoteAttachmentAndPermissions() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("insert", 1), obs);
        File doc = tmp.newFile("contract.pdf");
        Files.writeString(doc.toPath(), "signed");

        // The pointer names its target class with @COMPANY and finds the target by its name; the
        // height is set with a unit, so 172 cm is stored as 1.72.
        XDImportInfo dora = info(INSERT, "EMPLOYEE", "PER_NAME=Dora", "EMP_NUMBER=12", "PER_BIRTH=1990-02-03",
            "PER_EMPLOYER@COMPANY->CMP_NAME=Globex");
        dora.getEditItem().setStringValue("PER_HEIGHT", "172", "cm");
        XDNoteInfo note = new XDNoteInfo();
        note.setTitle("Hired");
        note.setNoteTypeName("General");
        note.setText("Started in May");
        Vector notes = new Vector();
        notes.addElement(note);
        dora.setXDNoteInfos(notes);
        XDAttachmentInfo att = new XDAttachmentInfo();
        att.setTitle("Contract");
        att.setType("pdf");
        att.setVersion("1");
        att.setFileName("contract.pdf");
        att.setFileBasePath("/docs");
        att.setViewCommand("fileserver");
        // The local file supplies the attachment's content; its bytes are read back from the
        // stored attachment and compared further down.
        att.setLocalFileName(doc.getPath());
        att.setCICOStatus("CI");
        Vector atts = new Vector();
        atts.addElement(att);
        dora.setXDAttachmentInfos(atts);
        Vector perms = new Vector();
        XDPermissionInfo user = new XDPermissionInfo();
        user.setOperation("GRANT");
        user.setUser("bob");
        perms.addElement(user);
        XDPermissionInfo group = new XDPermissionInfo();
        group.setOperation("GRANT");
        group.setGroup("Editors");
        perms.addElement(group);
        dora.setXDPermissionInfos(perms);
        Vector infos = new Vector();
        infos.addElement(dora);

        importBehindCheck(mgr, infos, new XDImportOptions());
        assertEquals(0, obs.failed.size());
        assertEquals(1, obs.succeeded.size());

        XDConnection con = mgr.getXDConnection();
        // Index 1 is the new employee, stored after the one present from the start.
        XDItem stored = (XDItem) items(con, "EMPLOYEE").elementAt(1);
        assertEquals("Dora", value(stored, "PER_NAME"));
        assertEquals("201", value(stored, "PER_EMPLOYER"));
        assertEquals("1.72", value(stored, "PER_HEIGHT"));
        // The import writes the generated object id back into the edit item's OBJ_ID, which must
        // match the stored item's id.
        assertEquals(dora.getEditItem().getStringValue("OBJ_ID"), stored.getObjectID());
        assertEquals("Started in May", stored.getNotes()[0].getText());
        // A note type given by name resolves to the stored note type with that label.
        assertEquals("General", stored.getNotes()[0].getXDNoteType().getLabel());
        XDAttachment a = stored.getAttachments()[0];
        assertEquals("Contract", a.getLabel());
        assertEquals("/docs", a.getBasePath().getName());
        assertEquals("fileserver", a.getViewerCommand().getName());
        File out = tmp.newFile();
        a.getImageFile(out);
        assertEquals("signed", Files.readString(out.toPath()));
        // The user grant and the group grant each add a row next to an existing one; replacing the
        // new id with a word makes the lists comparable.
        assertEquals("300,Dora", column(con, "S_UOO_CLASS", "S_UOO_OBJ_ID").replace(stored.getObjectID(), "Dora"));
        assertEquals("300,Dora", column(con, "S_GOO_CLASS", "S_GOO_OBJ_PTR").replace(stored.getObjectID(), "Dora"));
        mgr.close();
    }

    @Test
    public void modifiesInsertsOrModifiesAndDeletes() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("edits", 1), obs);
        Vector infos = new Vector();
        // Modify changes the existing employee's number, and insert-or-modify updates the existing
        // contractor and inserts a new one. Delete removes one of the two companies, and all four
        // count as successes.
        infos.addElement(info(MODIFY, "EMPLOYEE", "PER_NAME=Ann", "EMP_NUMBER=8"));
        infos.addElement(info(INSERTORMODIFY, "CONTRACTOR", "PER_NAME=Carl", "CON_RATE=60"));
        infos.addElement(info(INSERTORMODIFY, "CONTRACTOR", "PER_NAME=Eve", "CON_RATE=40.50"));
        infos.addElement(info(DELETE, "COMPANY", "CMP_NAME=Acme"));
        importBehindCheck(mgr, infos, new XDImportOptions());
        assertEquals(4, obs.succeeded.size());
        XDConnection con = mgr.getXDConnection();
        assertEquals("8", column(con, "EMPLOYEE", "EMP_NUMBER"));
        assertEquals("Carl,Eve", column(con, "CONTRACTOR", "PER_NAME"));
        // The rate given as 40.50 reads back as 40.5, so values are compared in their stored form.
        assertEquals("60,40.5", column(con, "CONTRACTOR", "CON_RATE"));
        assertEquals("Globex", column(con, "COMPANY", "CMP_NAME"));
        mgr.close();
    }

    /**
     * The first insert repeats an existing company's key and the third gives a non-numeric
     * employee number, while the middle insert is valid.
     */
    private Vector failingBatch() {
        Vector infos = new Vector();
        infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=Acme"));
        infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=Hooli"));
        infos.addElement(info(INSERT, "EMPLOYEE", "PER_NAME=Fay", "EMP_NUMBER=twelve"));
        return infos;
    }

    @Test
    public void failedItemsReachTheObserverAndAbortStopsTheBatch() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("continue", 1), obs);
        // Under the default failure mode both bad items are reported as failures with their own
        // exception messages, and the valid middle insert is kept.
        importBehindCheck(mgr, failingBatch(), new XDImportOptions());
        assertEquals(2, obs.getFailedItems().length);
        assertTrue(((XDImportInfo) obs.failed.elementAt(0)).getEditXDException().getMessage().contains("same primary key"));
        assertTrue(((XDImportInfo) obs.failed.elementAt(1)).getEditXDException().getMessage().contains("twelve"));
        assertEquals("Acme,Globex,Hooli", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        mgr.close();

        obs = new Recorder();
        mgr = manager(config("abort", 1), obs);
        XDImportOptions abort = new XDImportOptions();
        abort.setEditFailureMode(com.i2.explore.xdapi.XDEditFailureModeENC.ABORT);
        // Under ABORT the first failure ends the batch: all three items reach the failed list and
        // no company is added, not even the valid one.
        importBehindCheck(mgr, failingBatch(), abort);
        assertEquals(3, obs.getFailedItems().length);
        assertEquals("Acme,Globex", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));

        // an item dropped while it is prepared leaves the others with their own infos
        Vector infos = new Vector();
        infos.addElement(info(INSERT, "EMPLOYEE", "PER_NAME=Fay", "EMP_NUMBER=twelve"));
        infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=Initech"));
        obs = new Recorder();
        // A fresh recorder is registered on the same manager so its lists hold only this batch.
        mgr.register(obs, null);
        importBehindCheck(mgr, infos, abort);
        // Each list holds exactly the info object passed in at that position, so a dropped item
        // does not shift or swap the infos of the others.
        assertEquals(java.util.List.of(infos.elementAt(0)), obs.failed);
        assertEquals(java.util.List.of(infos.elementAt(1)), obs.succeeded);
        mgr.close();
    }

    @Test
    public void aRollbackInManualCommitModeLeavesTheStoreAsItWas() throws Exception {
        FrameworkManager mgr = manager(config("manual", 1), new Recorder());
        XDImportOptions manual = new XDImportOptions();
        manual.setCommitMode(com.i2.explore.xdapi.XDCommitModeENC.MANUAL);
        Vector infos = new Vector();
        infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=Initech"));
        infos.addElement(info(MODIFY, "COMPANY", "CMP_NAME=Acme", "CMP_CITY=Shelbyville"));
        // In manual commit mode the batch stays open on the manager. The insert and the city
        // change are visible until rollbackTransactions undoes both.
        importBehindCheck(mgr, infos, manual);
        assertEquals("Acme,Globex,Initech", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        mgr.rollbackTransactions();
        assertEquals("Acme,Globex", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        assertEquals("Springfield,Cypress Creek", column(mgr.getXDConnection(), "COMPANY", "CMP_CITY"));
        mgr.close();
    }

    @Test
    public void twoWorkersGiveTheSameResultAsOne() throws Exception {
        String[] results = new String[2];
        // The same five inserts with batch size 2 run first with one worker, then with two. The
        // existing company fails as a duplicate and four succeed.
        for (int workers = 1; workers <= 2; workers++) {
            Recorder obs = new Recorder();
            FrameworkManager mgr = manager(config("workers" + workers, workers), obs);
            Vector infos = new Vector();
            for (String name : new String[] { "Hooli", "Initech", "Umbrella", "Wayne", "Acme" })
                infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=" + name));
            XDImportOptions options = new XDImportOptions();
            options.setBatchSize(2);
            importBehindCheck(mgr, infos, options);
            assertEquals(4, obs.succeeded.size());
            assertEquals(1, obs.failed.size());
            // Sorting removes the dependence on the order in which the workers stored the rows, so
            // the two runs can be compared.
            Vector names = new Vector(java.util.Arrays.asList(column(mgr.getXDConnection(), "COMPANY", "CMP_NAME").split(",")));
            java.util.Collections.sort(names);
            results[workers - 1] = names.toString();
            mgr.close();
        }
        assertEquals("[Acme, Globex, Hooli, Initech, Umbrella, Wayne]", results[0]);
        assertEquals(results[0], results[1]);
    }

    @Test
    public void annotationAndPermissionItemsOfAnImportedItemAreSaved() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("annotations", 1), obs);
        Vector infos = new Vector();
        XDImportInfo gina = info(INSERT, "CONTRACTOR", "PER_NAME=Gina");
        infos.addElement(gina);
        // The contractor is imported first, so the note, attachment and permission items built
        // from it refer to a stored item.
        importBehindCheck(mgr, infos, new XDImportOptions());

        XDNoteInfo note = new XDNoteInfo();
        note.setTitle("Rate");
        note.setText("Negotiable");
        note.setPrivate("1");
        XDAttachmentInfo cv = new XDAttachmentInfo();
        cv.setTitle("CV");
        cv.setType("txt");
        cv.setVersion("2");
        cv.setPreferenceLevel("3");
        cv.setPreferredGroup("Editors");
        XDAttachmentInfo terms = new XDAttachmentInfo();
        terms.setTitle("Terms");
        terms.setType("txt");
        terms.setVersion("1");
        terms.setAttachToClassStatus("true");
        XDPermissionInfo revoke = new XDPermissionInfo();
        revoke.setOperation("REVOKE");
        revoke.setUser("bob");
        Vector notes = new Vector(java.util.List.of(note));
        Vector atts = new Vector(java.util.List.of(cv, terms));
        Vector perms = new Vector(java.util.List.of(revoke));
        // The helpers turn the note and attachment infos into separate import items for the
        // contractor, and the revoke into permission items; all of them go in one batch.
        infos = XDImportAnnotation.createNotesImportItems(null, gina, notes, INSERT);
        infos.addAll(XDImportAnnotation.createAttachmentImportItems(null, gina, atts, INSERT));
        infos.addAll(XDImportPermission.createPermissionItems(gina, perms));
        importBehindCheck(mgr, infos, new XDImportOptions());
        assertEquals(obs.failed.toString(), 0, obs.failed.size());

        XDConnection con = mgr.getXDConnection();
        XDItem stored = (XDItem) items(con, "CONTRACTOR").elementAt(1);
        assertEquals("Negotiable", stored.getNotes()[0].getText());
        assertTrue(stored.getNotes()[0].isPrivate());
        // getAttachments(true) also returns the attachment attached to the class, while the plain
        // call further down returns only the other one.
        XDAttachment[] docs = stored.getAttachments(true);
        assertEquals(2, docs.length);
        assertEquals("CV", docs[0].getLabel());
        assertEquals(3, docs[0].getPreferenceLevel());
        assertEquals("Editors", docs[0].getPreferredByXDGroup().getLabel());
        assertTrue(docs[1].isAttachedToClass());
        assertEquals(1, stored.getAttachments().length);
        // The revoke adds a row whose granted flag is 0 next to the existing granted row.
        assertEquals("1,0", column(con, "S_UOO_CLASS", "S_UOO_IS_GRANTED"));
        mgr.close();
    }

    private static Vector companies(String... names) {
        Vector infos = new Vector();
        for (String name : names)
            infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=" + name));
        return infos;
    }

    @Test(timeout = 60000)
    public void aSecondImportOrExportOnOneManagerRunsEachItemOnce() throws Exception {
        // Runs with one worker and then with three. Two imports on one service add three items in
        // total, and exporting an unknown label reports one error. Ten export targets are set in a
        // loop but doExport is called only after the fifth and tenth, and all ten files must still
        // exist.
        for (int workers : new int[] { 1, 3 }) {
            Recorder obs = new Recorder();
            BehindCheck svc = new BehindCheck(config("second" + workers, workers));
            svc.setExportFormat(XMLExportFormat.class);
            svc.register(obs, new XMLDebugTracer());
            XDImportOptions options = new XDImportOptions();
            options.setBatchSize(1);
            svc.doImport(companies("Initech"), options);
            svc.doImport(companies("Hooli", "Umbrella"), options);
            File dir = tmp.newFolder();
            svc.setExportDataByLabel(new File(dir, "none.xml").getPath(), new String[] { "Nosuch" });
            svc.doExport(new XDExportOptions());
            for (int file = 0; file < 10; file++) {
                svc.setExportDataByLabel(new File(dir, file + ".xml").getPath(), new String[] { "Company" });
                if (file == 4 || file == 9)
                    svc.doExport(new XDExportOptions());
            }
            // Two original companies plus three imported make five. With batch size 1 each item is
            // its own batch, so an item run twice would show up as a duplicate failure and change
            // these counts.
            assertEquals(5, items(svc.mgr.getXDConnection(), "COMPANY").size());
            svc.close();
            assertEquals(3, obs.succeeded.size());
            assertEquals(0, obs.failed.size());
            assertEquals(1, obs.errors.size());
            for (int file = 0; file < 10; file++)
                assertTrue(new File(dir, file + ".xml").exists());
        }
    }

    @Test(timeout = 60000)
    public void aCancelStopsTheImportAndTheNextImportRunsItsOwnItems() throws Exception {
        for (int workers = 1; workers <= 2; workers++) {
            FrameworkManager[] mgr = new FrameworkManager[1];
            // The recorder cancels the manager on its third success. The one-element array lets
            // the anonymous class reach the manager created after it.
            Recorder obs = new Recorder() {
                public synchronized void handleSuccess(XDImportInfo info, String message) {
                    super.handleSuccess(info, message);
                    try {
                        if (succeeded.size() == 3)
                            mgr[0].cancel();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            mgr[0] = manager(config("cancel" + workers, workers), obs);
            XDImportOptions options = new XDImportOptions();
            options.setBatchSize(1);
            Vector infos = new Vector();
            for (int i = 0; i < 30; i++)
                infos.addElement(info(INSERT, "COMPANY", "CMP_NAME=C" + i));
            importBehindCheck(mgr[0], infos, options);
            int stored = items(mgr[0].getXDConnection(), "COMPANY").size();
            // A full run would store 2 + 30 = 32 companies; the bound of 12 leaves room for items
            // already in flight when the cancel arrives.
            assertTrue("stored " + stored, stored < 2 + 10);

            // Clearing the list lets the next check count only the second import, which must run
            // its single item despite the earlier cancel.
            obs.succeeded.clear();
            importBehindCheck(mgr[0], companies("Zed"), options);
            assertEquals(1, obs.succeeded.size());
            assertEquals(stored + 1, items(mgr[0].getXDConnection(), "COMPANY").size());
            mgr[0].close();
        }
    }

    @Test
    public void anItemThatTheObserverVetoesIsSkipped() throws Exception {
        Recorder obs = new Recorder() {
            // Returning false from beforeEdit skips the item: it is neither stored nor counted as
            // a success.
            public boolean beforeEdit(XDImportInfo info, XDConnection con) {
                return !"Xerox".equals(info.getEditItem().getStringValue("CMP_NAME"));
            }
        };
        FrameworkManager mgr = manager(config("veto", 1), obs);
        importBehindCheck(mgr, companies("Initech", "Xerox", "Hooli"), new XDImportOptions());
        assertEquals(2, obs.succeeded.size());
        // The names come back in the order they were stored, with the vetoed middle company
        // missing.
        assertEquals("Acme,Globex,Initech,Hooli", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        mgr.close();
    }

    @Test(timeout = 60000)
    public void aFailureUnderTheBlockOptionRollsBackEveryWorker() throws Exception {
        FrameworkManager mgr = manager(config("block", 2), new Recorder());
        XDImportOptions options = new XDImportOptions();
        options.setBlockOption(true);
        options.setCommitMode(com.i2.explore.xdapi.XDCommitModeENC.MANUAL);
        options.setBatchSize(2);
        importBehindCheck(mgr, companies("Acme", "Initech", "Hooli", "Umbrella", "Wayne", "Xerox"), options);
        assertEquals("Acme,Globex", column(mgr.getXDConnection(), "COMPANY", "CMP_NAME"));
        mgr.close();
    }

    @Test
    public void aPointerWithoutAClassQualifierPointsAtTheDeclaredClass() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("qualifiers", 1), obs);
        Vector infos = new Vector();
        // The employer pointer has no @class qualifier and resolves in the attribute's declared
        // class; the link item gives qualifiers for both of its pointers.
        infos.addElement(info(INSERT, "EMPLOYEE", "PER_NAME=Dora", "PER_EMPLOYER->CMP_NAME=Globex"));
        infos.addElement(info(INSERT, "S_GPH_CLASS", "S_GPH_TITLE=Contract"));
        infos.addElement(info(INSERT, "S_GOL_CLASS", "S_GOL_OBJ_ID@EMPLOYEE->PER_NAME=Ann", "S_GOL_GPH_OBJ_ID@S_GPH_CLASS->S_GPH_TITLE=Contract"));
        importBehindCheck(mgr, infos, new XDImportOptions());
        // a deeper pointer without one, under a pointer of its declared class or one searched for
        String gol = "@S_GOL_CLASS->S_GOL_OBJ_ID@EMPLOYEE->PER_NAME=Ann", gph = "@S_GOL_CLASS->S_GOL_GPH_OBJ_ID->S_GPH_TITLE=Contract";
        infos = new Vector();
        // Each pointer attribute is given twice, once with a qualifier on the deeper pointer and
        // once without it, and both must find the same link item.
        infos.addElement(info(INSERT, "S_UGG_CLASS", "S_UGG_GOL_ID" + gol, "S_UGG_GOL_ID" + gph));
        // The user pointer has no qualifier either and resolves by the user's name.
        infos.addElement(info(INSERT, "S_UOO_CLASS", "S_UOO_OBJ_ID" + gol, "S_UOO_OBJ_ID" + gph, "S_UOO_USR_ID->S_USR_NAME=bob"));
        importBehindCheck(mgr, infos, new XDImportOptions());
        assertEquals(obs.failed.toString(), 0, obs.failed.size());
        XDConnection con = mgr.getXDConnection();
        // The second value belongs to the new employee, whose unqualified pointer found the named
        // company.
        assertEquals("200,201", column(con, "EMPLOYEE", "PER_EMPLOYER"));
        String link = ((XDItem) items(con, "S_GOL_CLASS").elementAt(0)).getObjectID();
        assertEquals(link, column(con, "S_UGG_CLASS", "S_UGG_GOL_ID"));
        assertEquals("300," + link, column(con, "S_UOO_CLASS", "S_UOO_OBJ_ID"));
        mgr.close();
    }

    @Test
    public void aMoveWithoutQueryValuesMovesTheItem() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("move", 1), obs);
        // MOVE with a target class turns the contractor into an employee that carries the number
        // given in the info; no query values are set.
        XDImportInfo carl = info(MOVE, "CONTRACTOR", "PER_NAME=Carl", "EMP_NUMBER=9");
        carl.getEditItem().setTargetClassDBName("EMPLOYEE");
        importBehindCheck(mgr, new Vector(java.util.List.of(carl)), new XDImportOptions());
        assertEquals(1, obs.succeeded.size());
        assertEquals("Ann,Carl", column(mgr.getXDConnection(), "EMPLOYEE", "PER_NAME"));
        assertEquals("7,9", column(mgr.getXDConnection(), "EMPLOYEE", "EMP_NUMBER"));
        mgr.close();
    }

    @Test(timeout = 60000)
    public void aBatchSizeOfZeroReadsNothingAndACloseAfterACancelClosesTheConnections() throws Exception {
        Recorder obs = new Recorder();
        FrameworkManager mgr = manager(config("zero", 2), obs);
        XDImportOptions options = new XDImportOptions();
        // With a batch size of zero the import reads no items, so the observer hears neither
        // success nor failure.
        options.setBatchSize(0);
        importBehindCheck(mgr, companies("Initech"), options);
        assertEquals(0, obs.succeeded.size() + obs.failed.size());
        // A cancel after the import has finished, followed by close, must still release the
        // connection, so getXDConnection then returns null.
        mgr.cancel();
        mgr.close();
        assertNull(mgr.getXDConnection());
    }
}
