/*
 * Builds import items that link notes and attachments to a main import item that already exists.
 * Each note becomes an S_TXD_CLASS item. Each attachment becomes an S_GPH_CLASS graphics item,
 * linked either to the main item's class (S_GCL_CLASS) or to its object (S_GOL_CLASS), and that
 * link is wrapped in an S_UGG_CLASS preference item when a preferred group and a positive level
 * are given. The main item is referenced by its OBJ_ID, or, when that is null, by copying each of
 * its non-null properties into pointer-path keys. All four public methods turn INSERT or MODIFY
 * into INSERTORMODIFY, and they return null when the main item or its edit item is null.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a helper class for creating an import item for a note or an attachment to be
 * linked to an existing item.
 */
public class XDImportAnnotation
{

  /**
   * Builds one note item for each entry of notesInfos, in list order, and returns them in a new
   * Vector. An empty notesInfos gives an empty Vector, while a null main item or edit item gives
   * null instead. Every element must be an XDNoteInfo or the cast throws ClassCastException.
   */
  public static Vector createNotesImportItems(XDImportCursor impCursor,
                                              XDImportInfo mainItem,
                                              Vector notesInfos, XDOperationENC op)
          throws XDException
  {

    if (mainItem == null)
      return null;
    if (mainItem.getEditItem() == null)
      return null;

    // INSERT and MODIFY are widened to INSERTORMODIFY for every note built here; any other
    // operation value passes through unchanged.
    if ((op == XDOperationENC.INSERT) || (op == XDOperationENC.MODIFY))
    {
      op = XDOperationENC.INSERTORMODIFY;
    }

    // OBJ_ID is read once, before the loop, because every note in this call points at the same
    // main item.
    String objID   = mainItem.getEditItem().getStringValue("OBJ_ID");

    Vector mainNotesImportVec = new Vector();

    for (int i=0;i<notesInfos.size();i++)
    {
      XDNoteInfo noteInfo = (XDNoteInfo) notesInfos.elementAt(i);

      String noteTypeName = noteInfo.getNoteTypeName();
      String name         = noteInfo.getTitle();
      String languageCode = noteInfo.getLanguageCode();
      String isPrivate    = noteInfo.isPrivate();
      String isUrgent     = noteInfo.isUrgent();
      String text         = noteInfo.getText();

      // A fresh item is made for each note, so each Vector entry holds its own set of properties.
      XDImportItem sNoteItem = new XDImportItem("S_TXD_CLASS");

      // Without an OBJ_ID the note is linked by value. Each non-null property of the main edit
      // item becomes a key built from S_TXD_ENTITY_ID, the class separator, the main item's class
      // DB name, the pointer separator and the property name. For example, a property NAME on
      // class PERSON gives S_TXD_ENTITY_ID + classSeparator + PERSON + pointerSeparator + NAME,
      // and that key holds NAME's value.
      if (objID == null)
      {
        String entIDProp   = "S_TXD_ENTITY_ID";
        String entRCDBName = mainItem.getEditItem().getClassDBName();

        Enumeration propNames = mainItem.getEditItem().getPropertyNames();
        while (propNames.hasMoreElements())
        {
          String propertyName = (String) propNames.nextElement();
          String propertyValue = mainItem.getEditItem().getStringValue(propertyName);

          // Null properties are skipped, so they add no key to the link.
          if (propertyValue == null)
            continue;

          String propName = entIDProp +
                  sNoteItem.getClassSeparator() + entRCDBName +
                  sNoteItem.getPointerSeparator() + propertyName;
          sNoteItem.setStringValue(propName,propertyValue,null);
        }
      }
      else
      {
        String entIDName   = "S_TXD_ENTITY_ID";

        // With an OBJ_ID the note points directly at that id, and no properties are copied.
        sNoteItem.setStringValue(entIDName,objID,null);
      }

      // The note type is resolved by S_ITY_NAME through S_ITY_CLASS, not by id. This field and
      // each one below are set only when the note info supplies a value, so an absent value leaves
      // the property unset.
      if (noteTypeName != null)
      {
        String noteTypePtr = "S_TXD_ITY_ID" +
                sNoteItem.getClassSeparator() + "S_ITY_CLASS" +
                sNoteItem.getPointerSeparator() + "S_ITY_NAME";
        sNoteItem.setStringValue(noteTypePtr,noteTypeName,null);

      }
      if (name != null)
      {
        String titleName = "S_TXD_NAME";
        sNoteItem.setStringValue(titleName,name,null);
      }
      if (isPrivate != null)
      {
        String privateStatus = "S_TXD_IS_PRIVATE";
        sNoteItem.setStringValue(privateStatus,isPrivate,null);
      }
      if (isUrgent != null)
      {
        String urgentStatus = "S_TXD_IS_URGENT_TEXT";
        sNoteItem.setStringValue(urgentStatus,isUrgent,null);
      }
      if (languageCode != null)
      {
        String longName = "S_TXD_LANGUAGE_CODE";
        sNoteItem.setStringValue(longName,languageCode,null);
      }
      if (text != null)
      {
        String textName = "S_TXD_TEXT";
        sNoteItem.setStringValue(textName,text,null);
      }

      // The cursor and the note's in-file form travel with each note item. The main item itself is
      // not added to the result.
      XDImportInfo noteInfoItem = new XDImportInfo(impCursor,sNoteItem,op,
                                                   noteInfo.getItemAsInFile());

      mainNotesImportVec.addElement(noteInfoItem);

    }

    return mainNotesImportVec;
  }

  /**
   * Single-note form of the method above, with the same op widening and the same field mapping. It
   * returns one XDImportInfo, or null when the main item or its edit item is null. noteInfo must
   * be non-null, because its getters are called without a check.
   */
  public static XDImportInfo createNotesImportItems(XDImportCursor impCursor,
                                                    XDImportInfo mainItem,
                                             XDNoteInfo noteInfo, XDOperationENC op)
          throws XDException
  {

    if (mainItem == null)
      return null;
    if (mainItem.getEditItem() == null)
      return null;

    if ((op == XDOperationENC.INSERT) || (op == XDOperationENC.MODIFY))
    {
      op = XDOperationENC.INSERTORMODIFY;
    }

    XDImportInfo mainNotesImportInfo = null;
    String objID   = mainItem.getEditItem().getStringValue("OBJ_ID");

    String noteTypeName = noteInfo.getNoteTypeName();
    String name         = noteInfo.getTitle();
    String languageCode = noteInfo.getLanguageCode();
    String isPrivate    = noteInfo.isPrivate();
    String isUrgent     = noteInfo.isUrgent();
    String text         = noteInfo.getText();

    XDImportItem sNoteItem = new XDImportItem("S_TXD_CLASS");

    // Uses the same by-value or by-OBJ_ID link rule as the list form; the two copies must change
    // together to keep notes consistent.
    if (objID == null)
    {
      String entIDProp   = "S_TXD_ENTITY_ID";
      String entRCDBName = mainItem.getEditItem().getClassDBName();

      Enumeration propNames = mainItem.getEditItem().getPropertyNames();
      while (propNames.hasMoreElements())
      {
        String propertyName = (String) propNames.nextElement();
        String propertyValue = mainItem.getEditItem().getStringValue(propertyName);

        if (propertyValue == null)
          continue;

        String propName = entIDProp +
                sNoteItem.getClassSeparator() + entRCDBName +
                sNoteItem.getPointerSeparator() + propertyName;
        sNoteItem.setStringValue(propName,propertyValue,null);
      }
    }
    else
    {
      String entIDName   = "S_TXD_ENTITY_ID";

      sNoteItem.setStringValue(entIDName,objID,null);
    }

    if (noteTypeName != null)
    {
      String noteTypePtr = "S_TXD_ITY_ID" +
              sNoteItem.getClassSeparator() + "S_ITY_CLASS" +
              sNoteItem.getPointerSeparator() + "S_ITY_NAME";
      sNoteItem.setStringValue(noteTypePtr,noteTypeName,null);

    }
    if (name != null)
    {
      String titleName = "S_TXD_NAME";
      sNoteItem.setStringValue(titleName,name,null);
    }
    if (isPrivate != null)
    {
      String privateStatus = "S_TXD_IS_PRIVATE";
      sNoteItem.setStringValue(privateStatus,isPrivate,null);
    }
    if (isUrgent != null)
    {
      String urgentStatus = "S_TXD_IS_URGENT_TEXT";
      sNoteItem.setStringValue(urgentStatus,isUrgent,null);
    }
    if (languageCode != null)
    {
      String longName = "S_TXD_LANGUAGE_CODE";
      sNoteItem.setStringValue(longName,languageCode,null);
    }
    if (text != null)
    {
      String textName = "S_TXD_TEXT";
      sNoteItem.setStringValue(textName,text,null);
    }

    mainNotesImportInfo = new XDImportInfo(impCursor,sNoteItem,op,
                        noteInfo.getItemAsInFile());
    return mainNotesImportInfo;
  }

  /**
   * For each attachment this builds a graphics item and exactly one link item, class or object.
   * What is added to the Vector depends on the preference values. It returns null for a missing
   * main item or edit item, and an empty Vector for an empty list.
   */
  public static Vector createAttachmentImportItems(XDImportCursor impCursor,
                                                   XDImportInfo mainItem,
                                                   Vector attachmentInfos,
                                                XDOperationENC op)
          throws XDException
  {
    if (mainItem == null)
      return null;
    if (mainItem.getEditItem() == null)
      return null;

    if ((op == XDOperationENC.INSERT) || (op == XDOperationENC.MODIFY))
    {
      op = XDOperationENC.INSERTORMODIFY;
    }

    Vector mainNotesImportVec = new Vector();

    // CLASS_ID and OBJ_ID are read once, because every attachment in this call links to the same
    // main item.
    String classID = mainItem.getEditItem().getStringValue("CLASS_ID");
    String objID   = mainItem.getEditItem().getStringValue("OBJ_ID");

    for (int i=0;i<attachmentInfos.size();i++)
    {
      XDAttachmentInfo attachmentInfo = (XDAttachmentInfo) attachmentInfos.elementAt(i);
      XDImportItem gclImportItem = null;
      XDImportItem golImportItem = null;

      // The attach-to-class status must be non-null, since equalsIgnoreCase is called on it
      // directly. "true" in any letter case chooses a class link; any other string, including an
      // empty one, chooses an object link.
      String  attachToClass   = attachmentInfo.getAttachToClassStatus();
      String  preferenceLevel = attachmentInfo.getPreferenceLevel();
      String  preferredGroup  = attachmentInfo.getPreferredGroup();

      // A new graphics item is built for each attachment. It reaches the result only through the
      // pointer set on the link item below.
      XDImportItem gphImportItem = getGraphicsItem(attachmentInfo);

      if (attachToClass.equalsIgnoreCase("true"))
      {
        gclImportItem = new XDImportItem("S_GCL_CLASS");

        // The class link stores the main item's CLASS_ID, which is null if the edit item has no
        // such property.
        gclImportItem.setStringValue("S_GCL_OBJ_CLS_ID",classID,null);
        gclImportItem.setPointerValue("S_GCL_GPH_OBJ_ID",gphImportItem);
      }
      else
      {
        golImportItem = new XDImportItem("S_GOL_CLASS");

        // Without an OBJ_ID the object link copies the main item's non-null properties, just as
        // notes do. Here the class separator comes from the main edit item and the pointer
        // separator from the new link item.
        if (objID == null)
        {
          String entIDProp   = "S_GOL_OBJ_ID";
          String entRCDBName = mainItem.getEditItem().getClassDBName();

          Enumeration propNames = mainItem.getEditItem().getPropertyNames();
          while (propNames.hasMoreElements())
          {
            String propertyName = (String) propNames.nextElement();
            String propertyValue = mainItem.getEditItem().getStringValue(propertyName);

            if (propertyValue == null)
              continue;

            String propName = entIDProp +
                    mainItem.getEditItem().getClassSeparator() +
                    entRCDBName +
                    golImportItem.getPointerSeparator() + propertyName;
            golImportItem.setStringValue(propName,propertyValue,null);
          }
        }
        else
        {
          golImportItem.setStringValue("S_GOL_OBJ_ID",objID,null);
        }

        golImportItem.setPointerValue("S_GOL_GPH_OBJ_ID",gphImportItem);
      }

      // When either preference value is absent, or the level is zero or below, the bare link is
      // emitted with no preference item. Only the class link keeps the cursor and the in-file
      // text; the object link gets a null cursor and "".
      if (preferenceLevel == null || preferredGroup == null)
      {
        if (golImportItem != null)
        {
          XDImportInfo mainGOLInfo = null;
          mainGOLInfo = new XDImportInfo(null,golImportItem,op,"");
          mainNotesImportVec.addElement(mainGOLInfo);
        }
        if (gclImportItem != null)
        {
          XDImportInfo mainGCLInfo = null;
          mainGCLInfo = new XDImportInfo(impCursor,gclImportItem,op,
                                         attachmentInfo.getItemAsInFile());
          mainNotesImportVec.addElement(mainGCLInfo);
        }
      }
      else
      {
        // parseInt throws NumberFormatException for a non-numeric level. For example, "2" goes to
        // the preference branch, while "0" or "-1" emits the bare link.
        int prefLevel = Integer.parseInt(preferenceLevel);

        if (prefLevel <= 0)
        {
          if (golImportItem != null)
          {
            XDImportInfo mainGOLInfo = null;
            mainGOLInfo = new XDImportInfo(null,golImportItem,op,"");
            mainNotesImportVec.addElement(mainGOLInfo);
          }
          if (gclImportItem != null)
          {
            XDImportInfo mainGCLInfo = null;
            mainGCLInfo = new XDImportInfo(impCursor,gclImportItem,op,
                                           attachmentInfo.getItemAsInFile());
            mainNotesImportVec.addElement(mainGCLInfo);
          }
        }
        else
        {
          // The preference item points at the preferred group by S_PMG_NAME through S_PMG_CLASS,
          // and at whichever link item exists. It stores the level as the original string, so "2"
          // is stored as "2". Only this wrapper is added to the Vector; the link and graphics
          // items reach the import only through its pointers.
          XDImportItem sUGGImportItem = new XDImportItem("S_UGG_CLASS");

          String sPMGPtr = "S_UGG_PMG_ID" + sUGGImportItem.getClassSeparator() +
          "S_PMG_CLASS" + sUGGImportItem.getPointerSeparator() +
          "S_PMG_NAME";
          sUGGImportItem.setStringValue(sPMGPtr,preferredGroup,null);

          if (golImportItem != null)
          {
            sUGGImportItem.setPointerValue("S_UGG_GOL_ID",golImportItem);
          }

          if (gclImportItem != null)
          {
            sUGGImportItem.setPointerValue("S_UGG_GCL_ID",gclImportItem);
          }

          sUGGImportItem.setStringValue("S_UGG_PREFERREDNESS",
                                            preferenceLevel,null);

          XDImportInfo mainUGGInfo = null;
          // Like the bare object link, the wrapper gets a null cursor and an empty in-file text.
          mainUGGInfo = new XDImportInfo(null,sUGGImportItem,op,"");
          mainNotesImportVec.addElement(mainUGGInfo);

        }
      }
    }

    return mainNotesImportVec;
  }

/**
 * Creates the attachment import item
 */
  public static XDImportInfo createAttachmentImportItems(XDImportCursor impCursor,
                                                         XDImportInfo mainItem,
                                                         XDAttachmentInfo attachmentInfo,
                                                  XDOperationENC op)
          throws XDException
  {
    if (mainItem == null)
      return null;
    if (mainItem.getEditItem() == null)
      return null;

    if ((op == XDOperationENC.INSERT) || (op == XDOperationENC.MODIFY))
    {
      op = XDOperationENC.INSERTORMODIFY;
    }

    String classID = mainItem.getEditItem().getStringValue("CLASS_ID");
    String objID   = mainItem.getEditItem().getStringValue("OBJ_ID");

    XDImportItem gclImportItem   = null;
    XDImportItem golImportItem   = null;

    String  attachToClass   = attachmentInfo.getAttachToClassStatus();
    String  preferenceLevel = attachmentInfo.getPreferenceLevel();
    String  preferredGroup  = attachmentInfo.getPreferredGroup();

    XDImportItem gphImportItem = getGraphicsItem(attachmentInfo);

    // Exactly one of gclImportItem and golImportItem ends up non-null, chosen by this test; the
    // branches below rely on that.
    if (attachToClass.equalsIgnoreCase("true"))
    {
      gclImportItem = new XDImportItem("S_GCL_CLASS");

      gclImportItem.setStringValue("S_GCL_OBJ_CLS_ID",classID,null);
      gclImportItem.setPointerValue("S_GCL_GPH_OBJ_ID",gphImportItem);
    }
    else
    {
      golImportItem = new XDImportItem("S_GOL_CLASS");

      if (objID == null)
      {
        String entIDProp   = "S_GOL_OBJ_ID";
        String entRCDBName = mainItem.getEditItem().getClassDBName();

        Enumeration propNames = mainItem.getEditItem().getPropertyNames();
        while (propNames.hasMoreElements())
        {
          String propertyName  = (String) propNames.nextElement();
          String propertyValue = mainItem.getEditItem().getStringValue(propertyName);

          if (propertyValue == null)
            continue;

          String propName = entIDProp +
                  mainItem.getEditItem().getClassSeparator() +
                  entRCDBName +
                  golImportItem.getPointerSeparator() + propertyName;
          golImportItem.setStringValue(propName,propertyValue,null);
        }
      }
      else
      {
        golImportItem.setStringValue("S_GOL_OBJ_ID",objID,null);
      }

      golImportItem.setPointerValue("S_GOL_GPH_OBJ_ID",gphImportItem);
    }

    // Because exactly one link item is always set, this block always returns. The parse below is
    // therefore reached only when both the level and the group are present.
    if (preferenceLevel == null || preferredGroup == null)
    {
      if (golImportItem != null)
      {
        XDImportInfo mainGOLInfo = null;
        mainGOLInfo = new XDImportInfo(impCursor,golImportItem,op,
                                       attachmentInfo.getItemAsInFile());
        return mainGOLInfo;
      }
      else if (gclImportItem != null)
      {
        XDImportInfo mainGCLInfo = null;
        mainGCLInfo = new XDImportInfo(impCursor,gclImportItem,op,
                                       attachmentInfo.getItemAsInFile());
        return mainGCLInfo;
      }
    }

    // A level of zero or below always returns the bare link here, so the wrapper below is built
    // only for a level of 1 or more.
    int prefLevel = Integer.parseInt(preferenceLevel);

    if (prefLevel <= 0)
    {
      if (golImportItem != null)
      {
        XDImportInfo mainGOLInfo = null;
        mainGOLInfo = new XDImportInfo(impCursor,golImportItem,op,
                                       attachmentInfo.getItemAsInFile());
        return mainGOLInfo;
      }
      else if (gclImportItem != null)
      {
        XDImportInfo mainGCLInfo = null;
        mainGCLInfo = new XDImportInfo(impCursor,gclImportItem,op,
                                       attachmentInfo.getItemAsInFile());
        return mainGCLInfo;
      }
    }

    // Builds the same preference wrapper as the list form. The returned item is the wrapper, not
    // the link, so callers see an S_UGG_CLASS item whenever a positive level and a group are
    // given.
    XDImportItem sUGGImportItem = new XDImportItem("S_UGG_CLASS");

    String sPMGPtr = "S_UGG_PMG_ID" + sUGGImportItem.getClassSeparator() +
    "S_PMG_CLASS" + sUGGImportItem.getPointerSeparator() +
    "S_PMG_NAME";
    sUGGImportItem.setStringValue(sPMGPtr,preferredGroup,null);

    if (golImportItem != null)
    {
      sUGGImportItem.setPointerValue("S_UGG_GOL_ID",golImportItem);
    }

    if (gclImportItem != null)
    {
      sUGGImportItem.setPointerValue("S_UGG_GCL_ID",gclImportItem);
    }

    sUGGImportItem.setStringValue("S_UGG_PREFERREDNESS",preferenceLevel,null);

    XDImportInfo mainUGGInfo = null;
    mainUGGInfo = new XDImportInfo(impCursor,sUGGImportItem,op,
                                   attachmentInfo.getItemAsInFile());
    return mainUGGInfo;
  }

  /**
   * Copies each non-null attachment field into a new S_GPH_CLASS item. Plain values are set
   * directly. Command, file host, base path, view command and the CD-ROM values are set as pointer
   * paths that name a property in a referenced class. The item is returned unattached; callers
   * link it by pointer.
   */
  private static XDImportItem getGraphicsItem(XDAttachmentInfo attachmentInfo)
          throws XDException
  {
    String  type            = attachmentInfo.getType();
    String  title           = attachmentInfo.getTitle();
    String  version         = attachmentInfo.getVersion();
    String  subDir          = attachmentInfo.getSubDir();
    String  fileName        = attachmentInfo.getFileName();
    String  localFileName   = attachmentInfo.getLocalFileName();
    String  cicoStatus      = attachmentInfo.getCICOStatus();
    String  commandName     = attachmentInfo.getCommandName();
    String  fileHost        = attachmentInfo.getFileHost();
    String  fileBasePath    = attachmentInfo.getFileBasePath();
    String  viewCommand     = attachmentInfo.getViewCommand();
    String  cdromBookNumber = attachmentInfo.getCDROMBookNumber();
    String  cdromStartPage  = attachmentInfo.getCDROMStartPage();
    String  cdromEndPage    = attachmentInfo.getCDROMEndPage();
    String  cdromNumber     = attachmentInfo.getCDROMNumber();

    XDImportItem gphImportItem = new XDImportItem("S_GPH_CLASS");

    if (type != null)
    {
      gphImportItem.setStringValue("S_GPH_TYPE",        type,null);
    }
    if (version != null)
    {
      gphImportItem.setStringValue("S_GPH_CHAR_VERSION",version,null);
    }
    if (title != null)
    {
      gphImportItem.setStringValue("S_GPH_TITLE",       title,null);
    }
    if (commandName != null)
    {
      // The command is resolved by S_CMD_NAME through S_CMD_CLASS, not stored as text on the
      // graphics item.
      String cmdName  = "S_GPH_CMD_ID" +
      gphImportItem.getClassSeparator() + "S_CMD_CLASS" +
      gphImportItem.getPointerSeparator() + "S_CMD_NAME";
      gphImportItem.setStringValue(cmdName,  commandName,null);
    }
    if (fileHost != null)
    {
      // File host, base path and view command each use their own pointer property but resolve the
      // same way, by S_ALS_NAME in S_ALS_CLASS.
      String alsFileHost  = "S_GPH_FILE_HOST_ALS_PTR" +
      gphImportItem.getClassSeparator() + "S_ALS_CLASS" +
      gphImportItem.getPointerSeparator() + "S_ALS_NAME";
      gphImportItem.setStringValue(alsFileHost,  fileHost,null);
    }
    if (fileBasePath != null)
    {
      String alsBasePath  = "S_GPH_FILE_BASEPATH_ALS_PTR" +
      gphImportItem.getClassSeparator() + "S_ALS_CLASS" +
      gphImportItem.getPointerSeparator() + "S_ALS_NAME";
      gphImportItem.setStringValue(alsBasePath,  fileBasePath,null);
    }
    if (subDir != null)
    {
      gphImportItem.setStringValue("S_GPH_FILE_SUBDIR", subDir,null);
    }
    if (fileName != null)
    {
      gphImportItem.setStringValue("S_GPH_FILE_NAME",   fileName,null);
    }

    if (localFileName != null)
    {
      // These two keys lack the S_GPH_ prefix of the other keys. They are set the same way, only
      // when a value is present.
      gphImportItem.setStringValue("ATTACHMENT_LOCALFILENAME", localFileName,null);
    }

    if (cicoStatus != null)
    {
      gphImportItem.setStringValue("ATTACHMENT_STATUS",        cicoStatus, null);
    }

    // All four CD-ROM values share the S_GPH_CDR_PTR pointer into S_CDR_CLASS and differ only in
    // the target property: book number, start page, end page and CD-ROM number.
    if (cdromBookNumber != null)
    {
      String cdromBook  = "S_GPH_CDR_PTR" +
      gphImportItem.getClassSeparator() + "S_CDR_CLASS" +
      gphImportItem.getPointerSeparator() + "S_CDR_BOOKNO";
      gphImportItem.setStringValue(cdromBook,  cdromBookNumber, null);
    }

    if (cdromStartPage != null)
    {
      String cdromStart  = "S_GPH_CDR_PTR" +
      gphImportItem.getClassSeparator() + "S_CDR_CLASS" +
      gphImportItem.getPointerSeparator() + "S_CDR_SPAGE";
      gphImportItem.setStringValue(cdromStart,  cdromStartPage, null);
    }

    if (cdromEndPage != null)
    {
      String cdromEnd  = "S_GPH_CDR_PTR" +
      gphImportItem.getClassSeparator() + "S_CDR_CLASS" +
      gphImportItem.getPointerSeparator() + "S_CDR_EPAGE";
      gphImportItem.setStringValue(cdromEnd,  cdromEndPage, null);
    }

    if (cdromNumber != null)
    {
      String cdromNo  = "S_GPH_CDR_PTR" +
      gphImportItem.getClassSeparator() + "S_CDR_CLASS" +
      gphImportItem.getPointerSeparator() + "S_CDR_NO";
      gphImportItem.setStringValue(cdromNo,  cdromNumber, null);
    }


    if (viewCommand != null)
    {
      // The view command uses S_GPH_UNIX_COM_ALS_PTR and resolves through S_ALS_CLASS by name,
      // like file host and base path.
      String viewCmd  = "S_GPH_UNIX_COM_ALS_PTR" +
      gphImportItem.getClassSeparator() + "S_ALS_CLASS" +
      gphImportItem.getPointerSeparator() + "S_ALS_NAME";
      gphImportItem.setStringValue(viewCmd,  viewCommand, null);
    }

    // An attachment with no fields set still yields an empty S_GPH_CLASS item, never null.
    return gphImportItem;
  }
}
