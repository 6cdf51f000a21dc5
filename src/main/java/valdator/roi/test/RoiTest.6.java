package valdator.roi.test;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RecyclingObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import java.util.Hashtable;

/**
 * Each test runs in its own transaction: it removes leftovers, snapshots the table counts, imports
 * XML, checks the result, deletes what it made and compares the counts again. Checks print O.K. or
 * ERROR to stderr, and only an exception ends a test early.
 */
public class RoiTest extends TestLowLevel {

    /**
     * Löscht die Gruppe mittels Namen.
     *
     * @param groupName
     * @throws Exception
     */
    private void deleteGroup(String groupName) throws Exception {
      // If no group has this name, nothing is deleted.
      DirectoryGroupObjectClientBean group=sessionController.getGroupByName(groupName);
      if (group!=null){
          group.delete();
      }
    }

    /**
     * Test ob sich ein Acl aus XML anlegen und wieder löschen läßst.
     * 1) Acl aus XML anlegen
     * 2) Versuch das erzeugte Acl zu löschen, dieses muss fehlschlagen
     *    da ein Objekt ('Roi-ACL-Test-Folder') mit dem Acl existiert auf das ein Referenz besteht
     * 3) Der Folder wird gelöscht
     * 4) Das Acl ist lösbar.
     * 5) auf löschen prüfen
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testAclFromXml(String offset, String path) throws Exception {
        System.err.println("testAclFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            /* ACL löschen falls vorhanden */
            AccessControlListObjectClientBean acl = sessionController.getAclByName("ROI-Test-ACL");
            if (acl != null) acl.delete();
            // The snapshot is taken after the cleanup and before the import. A full
            // create-and-delete must then leave every table count unchanged.
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);
            acl  = sessionController.getAclByName("ROI-Test-ACL");

            RoiFileSystem rfs=new RoiFileSystem(sessionController);
            // The folder is given the imported ACL, so the ACL is now referenced and must not be
            // deletable.
            FolderObjectClientBean focb=rfs.createFullpath("Roi-ACL-Test-Folder",sessionController.getRootFolder(),acl);
            try{
               // This delete is expected to throw. If it succeeds, that is reported as an error.
               acl.delete();
               System.err.println("L\u00f6schen eines Benutzten acl -----------> ERROR");
            }catch(Exception e){
               System.err.println("L\u00f6schen eines benutzten acl O.K.");
            }




            /* Folder und ACL löschen */
            focb.delete();
              // The ACL can only be deleted after the folder that references it has been deleted.
              acl.delete();
            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-ACL O.K.", "delete Roi-Test-ACL  ");
            rth.end();
            // rth is cleared after end() so the finally block does not abort a transaction that is
            // already finished. Any exception thrown before this point leaves rth set, and the
            // work is aborted.
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            // Errors from abort() are swallowed so they cannot replace the exception rethrown from
            // the catch block.
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Test ob sich eine Group aus XML anlegen und wieder löschen läßst.
     * 1) Group aus XML anlegen
     * 2) Die Group wird gelöscht
     * 3) auf löschen prüfen
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testGroupFromXml(String offset, String path) throws Exception {
        System.err.println("testGroupFromXml : ");
        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            /* Gruppe löschen falls vorhanden */
            DirectoryGroupObjectClientBean group = sessionController.getGroupByName("ROI-Test-GROUP");
            // A group left over from an earlier run is removed before the count snapshot is taken.
            if (group != null) group.delete();
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            group = sessionController.getGroupByName("ROI-Test-GROUP");

            /* Groupe löschen */
            group.delete();

            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-GROUP O.K.", "delete Roi-Test-GROUP  ");
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Importiert ein ROI-Test-Object und Prüft ob es vorhanden ist und ob alle
     * Zähler korrket Hoch bzw. Runter gezählt werden.
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testCreateAndDeleteRoiTestObjectFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeleteRoiTestObjectFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            Hashtable erg = new Hashtable();

            /* Prüfen ob Object Vorhanden */
            String fullPath = "/Roi-Test-Object-0001-1.Folder";
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath(fullPath);
            if (cocb != null) {
                System.err.println(fullPath + " created");
                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");

                /* DELETE BEGIN */

                /* Object löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-Object-0001-1.Folder O.K.", "delete Roi-Test-Object-0001-1.Folder ");

            } else {
                System.err.println("create Roi-Test-Object  ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    private void testDeleteToRecycle(String offset, String path) throws Exception {
        System.err.println("testDeleteToRecycle : ");
        RoiTransactionHandler rth=null;
        String fullPath = "/Roi-Test-deleteToRecycle-0001";
        try{

            rth = new RoiTransactionHandler();
            rth.begin();

            sessionController.getLoginUser().getPrimrayUserProfile().getRecyclingFolder();

            FolderObjectClientBean focbdel = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            // Leftovers from an earlier run are deleted before the snapshot so the import does not
            // meet an existing object at the same path.
            if (focbdel != null) focbdel.delete();

            /* auftanken der ZählerHash */
            Hashtable startHash = sessionController.getAllTableCount();
            importXMLToRoi(offset + path);


            FolderObjectClientBean f = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);

            // This finds objects of the GlobalObject class whose deletor attribute is the login
            // user. The same query is repeated before the delete, after it and after the undelete.
            SuperObjectClientBean[] goArrStart = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            // A null result counts as 0, so no match and an empty array are treated the same.
            int lenStart = goArrStart == null ? 0 : goArrStart.length;

            GlobalObjectClientBeanDefinition def1 = (GlobalObjectClientBeanDefinition) f.getNewDefinition(sessionController);
            // The root folder's id is passed as the parent of the deleted object. The test folder
            // sits directly under the root.
            def1.setSystemOption("parentFolderOfDeleteObject",sessionController.getRootFolder().getId());
            f.deleteToRecycling(def1);


            SuperObjectClientBean[] goArrDelete = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            int lenDelete = goArrDelete == null ? 0 : goArrDelete.length;

            int lenDiff = lenDelete - lenStart;
            // lenStart is subtracted, so only objects newly marked with the login user as deletor
            // are counted. For example, 3 before and 25 after gives 22, which passes.
            if (lenDiff == 22) {
                System.err.println("Anzahl deleteToRecycle o.k.");
            } else {
                System.err.println("Anzahl deleteToRecycle ERROR");
            }

            // After deleteToRecycling the folder's first parent is cast to the recycling object.
            // If it is anything else, the cast throws and the transaction is aborted.
            RecyclingObjectClientBean rocb=(RecyclingObjectClientBean) f.getParents()[0];
            rocb.undelete(null);
            /* prüfen ob alle wirklich wiederhergestellt wurden */
            SuperObjectClientBean[] goArrUndelete = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            int lenUndelete = goArrUndelete == null ? 0 : goArrUndelete.length;

            lenDiff = lenUndelete - lenStart;
            // After the undelete, every object marked by the delete must be unmarked again, so the
            // count must match the starting count.
            if (lenDiff == 0) {
                System.err.println("Anzahl undelete o.k.");
            } else {
                System.err.println("Anzahl undelete ERROR");
            }

            /* Folder Löschen */
             f= (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
             f.delete();

             /*  auf löschen Prüfen */
             Hashtable hash = sessionController.getAllTableCount();
             getCounterDiff(startHash, hash, "delete Roi-Test-deleteToRecycle-0001 O.K.", "delete Roi-Test-deleteToRecycle-0001 ");

             rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }

    private void testLeaveAcl(String offset, String pathMail, String path) throws Exception {
        System.err.println("testLeaveAcl : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            // The path is built from the login user's home folder, because the mail XML is
            // expected to land in its Mail/inbox.
            String fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";

            /* Aufräumen zur Sicherheit vor dem Test */
            MailObjectClientBean maildel = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            // Both the mail and the folder tree are removed before the snapshot so the final count
            // comparison covers only what this run creates.
            if (maildel != null) maildel.delete();
            FolderObjectClientBean focbdel = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001");
            if (focbdel != null) focbdel.delete();

            /* auftanken der ZählerHash */
            Hashtable startHash = sessionController.getAllTableCount();
            importXMLToRoi(offset + path);
            importXMLToRoi(offset + pathMail);
            /* Mail holen welches verschoben wird */
            MailObjectClientBean mail = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            System.err.println("classid mail = " + mail.getClassId());
            /* Folder holen wohin das Mail verschoben wird */
            FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001/1/3");
            // The mail is first linked into the folder "/1/3", and then it takes over that
            // folder's ACL through leaveAcl.
            focb.addItem(mail);

            System.err.println("Leave ACL : " + focb.getAcl().getName());

            mail.leaveAcl(focb.getAcl(),null);
            checkAcl(mail, focb.getAcl());

            /* Prüfen ob Relationen und Dokumente auf korrektem ACL sind */
            mail = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            checkAcl(mail, focb.getAcl());

            /* MailAttachments prüfen */
            GlobalObjectClientBean[] mdocb = mail.getMailAttachments();
            // A null attachments or bodies array is skipped. Every element that is returned must
            // carry the folder's ACL.
            if (mdocb != null) {
                int len = mdocb.length;
                for (int i = 0; i < len; i++) {
                    checkAcl(mdocb[i], focb.getAcl());
                }
            }
            /* MailBodies prüfen */
            mdocb = mail.getMailBodies();
            if (mdocb != null) {
                int len = mdocb.length;
                for (int i = 0; i < len; i++) {
                    checkAcl(mdocb[i], focb.getAcl());
                }
            }

            /* Mail und Folder Löschen */
            mail.delete();
            // The mail is deleted first. Deleting the top folder then removes the "/1/3"
            // subfolders that the XML created.
            focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001");
            focb.delete();

            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-LeaveAcl-0001 O.K.", "delete Roi-Test-LeaveAcl-0001 ");
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }

    }

    private void testCreateAndDeleteEmailFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeleteEmailFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            String fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";
            GlobalObjectClientBean cocbDel = sessionController.findGlobalObjectByPath(fullPath);
            if (cocbDel != null) cocbDel.delete();

            Hashtable startHash = sessionController.getAllTableCount();

            System.err.println("-----------------1---------");

            importXMLToRoi(offset + path);

            System.err.println("-----------------2---------");

            Hashtable erg = new Hashtable();
            // These are the expected per-table increases after importing the mail. The keys must
            // match the names returned by getAllTableCount.
            erg.put("FOLDEROBJECT", new Long(1));
            erg.put("FOLDERDOCUMENTOBJECT", new Long(1));
            erg.put("RELATIONOBJECT", new Long(5));
            erg.put("ALLOCATIONRELATIONOBJECT", new Long(4));
            erg.put("FOLDERRELATIONOBJECT", new Long(1));
            erg.put("FILEOBJECT", new Long(4));
            erg.put("AVSTRINGARRAY", new Long(9));
            erg.put("MAILATTACHMENTSRELATIONOBJECT", new Long(2));
            erg.put("INDEXEDCONTENTSTORE", new Long(5));
            erg.put("INTERNALOBJECT", new Long(10));
            erg.put("MAILBODYRELATIONOBJECT", new Long(2));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(1));
            erg.put("GLOBALOBJECT", new Long(5));
            erg.put("MAILOBJECT", new Long(1));
            erg.put("MAILDOCUMENTOBJECT", new Long(4));
            erg.put("ACLOBJECTTABLE", new Long(5));

            /* Prüfen ob Object Vorhanden */
            fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath(fullPath);
            if (cocb != null) {
                System.err.println(fullPath + " created");

                // ACLs are compared by id, and the imported object is expected to carry the ACL
                // named "Private".
                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue()) {
                    System.err.println("acl O.K.");
                } else {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(erg, diff, "anlegen o.k.", "anlegen ERROR");
                /*
                 FOLDEROBJECT                     => 1
                 FOLDERDOCUMENTOBJECT             => 1
                 RELATIONOBJECT               => 5
                 ALLOCATIONRELATIONOBJECT         => 4
                 FOLDERRELATIONOBJECT         => 1
                 FILEOBJECT                   => 4
                 AVSTRINGARRAY                => 9
                 MAILATTACHMENTSRELATIONOBJECT => 2
                 INDEXEDCONTENTSTORE          => 5
                 INTERNALOBJECT               => 10
                 MAILBODYRELATIONOBJECT        => 2
                 FOLDERPATHRELATIONOBJECT    => 1
                 GLOBALOBJECT               => 5
                 MAILOBJECT               => 1
                 MAILDOCUMENTOBJECT       => 4
                 ACLOBJECTTABLE           => 5
                 */
                printCounterDiff(diff);

                MailObjectClientBean mocb = (MailObjectClientBean) cocb;
                GlobalObjectClientBean[] goArr = mocb.getMailAttachments();
                int len = goArr.length;
                GlobalObjectClientBean att2 = null;
                GlobalObjectClientBean attDel = null;
                // The link and delete steps only run when there are exactly 2 attachments. With
                // any other count they are skipped without a message.
                if (len == 2) {
                    System.err.println("Attachments count O.K.");
                    for (int i = 0; i < len; i++) {
                        // The attachment with this name is kept and linked, and the other one is
                        // deleted.
                        if (goArr[i].getName().equals("Attachment 2 (RoiTestAttachment).txt")) {
                            att2 = goArr[i];
                        } else {
                            attDel = goArr[i];
                        }
                        System.err.println("Attachment(" + i + ") = " + goArr[i].getName());
                    }
                    if (att2 != null) {
                        // Adding the attachment to the root folder gives it a second location, so
                        // it can be found at "/Attachment 2 (RoiTestAttachment).txt".
                        sessionController.getRootFolder().addItem(att2);
                        System.err.println("Attachments link to Root O.K.");
                    }
                    if (attDel != null) {
                        SuperObjectClientBeanDefinition def = attDel.getNewDefinition(sessionController);
                        // With the mail as parent, the attachment is removed only from that mail,
                        // and the mail's attachment count must drop by one.
                        def.setSystemOption("parentFolderOfDeleteObject",cocb);
                        attDel.delete(def);
                        int len2 = mocb.getMailAttachments().length;
                        if (len2 + 1 == len) {
                            System.err.println("Attachment delete O.K.");
                        }
                    }
                }

                /* Prüfen ob Link vorhanden ist, und korrekte MainObjectID !*/
                GlobalObjectClientBean linkAtt = sessionController.findGlobalObjectByPath("/Attachment 2 (RoiTestAttachment).txt");
                if (linkAtt != null) {
                    System.err.println("Link Attachment O.K.");
                    // While the attachment is still in the mail, its main object must be the mail.
                    if (cocb.getId().longValue() == linkAtt.getMainObject().getId().longValue()) {
                        System.err.println("MainObject LinkAttachment O.K.");
                    } else {
                        System.err.println("MainObject LinkAttachment -------- > ERROR");
                    }
                    /* Link im Mail löschen */
                    SuperObjectClientBeanDefinition def = linkAtt.getNewDefinition(sessionController);
                    // Deleting with the mail as parent removes only the mail's link. The object
                    // stays reachable from the root.
                    def.setSystemOption("parentFolderOfDeleteObject",cocb);
                    linkAtt.delete(def);

                    /* neues Objekt holen und Prüfen ob MainID nun anders ist */
                    linkAtt = sessionController.findGlobalObjectByPath("/Attachment 2 (RoiTestAttachment).txt");
                    // Once the mail link is gone, the object is expected to be its own main
                    // object.
                    if (linkAtt.getId().longValue() == linkAtt.getMainObject().getId().longValue()) {
                        System.err.println("MainObject LinkAttachment O.K.");
                    } else {
                        System.err.println("MainObject LinkAttachment -------- > ERROR");
                    }
                    if (linkAtt != null) {
                        System.err.println("Es wurde nur der Link vom Mail entfernt");
                        /* Objekt endgültig löschen */
                        def = linkAtt.getNewDefinition(sessionController);
                        // The final delete uses the root folder as parent to remove the last
                        // location.
                        def.setSystemOption("parentFolderOfDeleteObject",sessionController.getRootFolder());
                        linkAtt.delete(def);
                    }
                } else {
                    System.err.println("Link Attachment -----> ERROR");
                }

                /* DELETE BEGIN */
                /* Mail Löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                // The attachment was already removed from the root, so after the mail is deleted
                // the counts must equal the starting counts.
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-EMAIL.eml O.K.", "delete Roi-Test-EMAIL.eml ");
            } else {
                System.err.println("create EMAIL  ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    private void testCreateAndDeletFolderFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeletFolderFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            GlobalObjectClientBean cocb1 = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb1 != null)
                cocb1.delete();

            Hashtable startHash = sessionController.getAllTableCount();
            importXMLToRoi(offset + path);

            Hashtable erg = new Hashtable();
            // These are the expected table increases for a single folder created from XML.
            erg.put("FOLDEROBJECT", new Long(1));
            erg.put("FOLDERRELATIONOBJECT", new Long(1));
            erg.put("GLOBALOBJECT", new Long(1));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(1));
            erg.put("FIRSTASSOCIATEDRELATIONOBJECT", new Long(1));
            erg.put("INTERNALOBJECT", new Long(2));
            erg.put("RELATIONOBJECT", new Long(2));
            erg.put("ACLOBJECTTABLE", new Long(1));

            /* Prüfen ob Object Vorhanden */
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb != null) {

                System.err.println("Roi-Test-Folder-0001 created");

                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue()) {
                    System.err.println("acl O.K.");
                } else {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                // The imported folder's owner is expected to be the user named "guest".
                if (cocb.getOwner().getId().longValue() == sessionController.getUserByName("guest").getId().longValue()) {
                    System.err.println("owner O.K.");
                } else {
                    System.err.println("owner ----> ERROR (Guest o.k.) owner = " + cocb.getOwner().getName());
                }


                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                getCounterDiff(diff, erg, "create Roi-Test-Folder-0001 O.K.", "create Roi-Test-Folder-0001 ");

                /* DELETE BEGIN */

                /* Folder Löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-Folder-0001 O.K.", "delete Roi-Test-Folder-0001 ");

            } else {
                System.err.println("create ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


}
