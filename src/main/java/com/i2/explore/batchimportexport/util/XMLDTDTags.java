package com.i2.explore.batchimportexport.util;

import com.i2.explore.xdapi.XDException;

import java.util.Properties;

/**
 * The element names of the AXML format, one set for both sides: the import parser compares the
 * fields below, and populateDTDTags puts the same names into the export options' properties,
 * under the keys that the exporters read. axml.dtd declares them.
 */
public class XMLDTDTags {

    /**
     * Public and not final: assigning one of these changes the name for every later reader and
     * every later populateDTDTags call. Properties it already filled keep the old name.
     */
    public static String AXML = "axml";
    public static String ITEMSET = "itemset";
    public static String CLASSID = "classid";
    /**
     * populateDTDTags does not put this one into the properties.
     */
    public static String LEAFCLASSID = "leafclassid";
    public static String LABEL = "label";
    public static String EXPDBNAME = "expdbname";
    public static String ITEMINSERT = "iteminsert";
    public static String ITEMMODIFY = "itemmodify";
    public static String ITEMDELETE = "itemdelete";
    public static String ITEMINSERTMODIFY = "iteminsertmodify";
    public static String ITEMID = "itemid";
    public static String ITEMDETAIL = "itemdetail";
    public static String PROPERTY = "property";
    public static String POINTER = "pointer";
    public static String VALUE = "value";
    public static String UOM = "uom";
    public static String PERMUSERS = "permUsers";
    public static String PERMGROUPS = "permGroups";
    public static String NOTE = "note";
    public static String NOTETITLE = "noteTitle";
    public static String NOTETYPE = "noteType";
    public static String NOTETEXT = "noteText";
    public static String DOCUMENTATTACHMENT = "document";
    public static String DOCUMENTTITLE = "documentTitle";
    public static String DOCUMENTTYPE = "documentType";
    public static String DOCUMENTVERSION = "documentVersion";
    public static String DOCUMENTLOCALFILEPATH = "documentLocalFilePath";
    public static String DOCUMENTFILENAME = "documentFileName";
    public static String DOCUMENTGRAPHICSCMDNAME = "documentGraphicsCmdName";
    public static String DOCUMENTSUBDIRECTORY = "documentSubDirectory";
    public static String DOCUMENTATTACHTOCLASS = "documentAttachToClass";
    public static String DOCUMENTPREFERRED = "documentPreferred";

    /** Keys of the import helper's dictionaries, never element names. */
    public static String PROPLABEL = "PROPLABEL";
    public static String PTRLABEL = "PTRLABEL";
    public static String PTRCLASSLABEL = "PTRCLASSLABEL";
    public static String PKS = "PKS";
    /**
     * Differs from VALUE only in case, so the two keys stay apart only where comparison is
     * case-sensitive.
     */
    public static String CAPVALUE = "VALUE";
    /**
     * Same string as the first key of EXPORT_NAMES, where the export maps it to LABEL's value.
     */
    public static String UOMLABEL = "uomlabel";

    /** The export's keys and the names they stand for, where the two differ. */
    private static final String[][] EXPORT_NAMES = {
        { "uomlabel", LABEL }, { "permOperation", "operation" }, { "xmlversion", "1.0" }, { "axmlversion", "1.0" },
        { "authorname", "batchimportexport" }, { "timeformat", "yyyy-MM-dd HH:mm:ss" }, { "EncodingFormat", "UTF-8" },
        { "DTDFileName", "axml.dtd" } };

    /** The export's keys whose names are the keys themselves. */
    private static final String[] SAME_NAMES = { "version", "author", "locale", "timestamp", "expdataitemset", "expobjid",
        "datatype", "description", "error", "name", "statusmessage", "completionmessage", "documentStatus", "documentLevel",
        "documentUserGroup" };

    /**
     * Puts the names of the format into the properties under the exporters' keys, each where the
     * key is not set yet.
     */
    public static void populateDTDTags(Properties p) throws XDException {
        // A null argument fails with XDException rather than NullPointerException.
        if (p == null)
            throw new XDException("No properties to put the AXML tags into.");
        // Built on each call, so it holds the fields' current values. A field set to null makes
        // the put below throw NullPointerException, since Properties takes no null values.
        String[] tags = { AXML, ITEMSET, CLASSID, LABEL, EXPDBNAME, ITEMINSERT, ITEMMODIFY, ITEMDELETE, ITEMINSERTMODIFY,
            ITEMID, ITEMDETAIL, PROPERTY, POINTER, VALUE, UOM, PERMUSERS, PERMGROUPS, NOTE, NOTETITLE, NOTETYPE, NOTETEXT,
            DOCUMENTATTACHMENT, DOCUMENTTITLE, DOCUMENTTYPE, DOCUMENTVERSION, DOCUMENTLOCALFILEPATH, DOCUMENTFILENAME, DOCUMENTGRAPHICSCMDNAME,
            DOCUMENTSUBDIRECTORY, DOCUMENTATTACHTOCLASS, DOCUMENTPREFERRED };
        // A key the caller already set keeps its value: if "label" was mapped to "name"
        // beforehand, it stays "name".
        for (int i = 0; i < tags.length; i++)
            p.putIfAbsent(tags[i], tags[i]);
        // No key repeats across the three lists. If one did, the earliest loop would decide its
        // value.
        for (int i = 0; i < SAME_NAMES.length; i++)
            p.putIfAbsent(SAME_NAMES[i], SAME_NAMES[i]);
        for (int i = 0; i < EXPORT_NAMES.length; i++)
            p.putIfAbsent(EXPORT_NAMES[i][0], EXPORT_NAMES[i][1]);
    }
}
