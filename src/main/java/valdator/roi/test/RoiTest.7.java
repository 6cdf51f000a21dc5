package valdator.roi.test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RoiTestObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import java.util.Date;
import java.util.Hashtable;

public class RoiTest extends TestLowLevel
{
    // InsertElement
    private void testAdd_Insert_RemovoArrayElementFromXml(String offset, String path) throws Exception
    {

        System.err.println("testAdd_Insert_RemovoArrayElementFromXml : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();
            // A copy left over from an earlier run is deleted before the baseline is taken.
            // Otherwise the import would meet an existing object and the baseline would count it.
            RoiTestObjectClientBean cocb = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath("/RoiTestObject_UpdateArrayElement.txt");
            if (cocb != null)
            {
                cocb.delete();
            }

            // Baseline row counts, taken after the cleanup and before the import. The final check
            // expects the tables to be back at these counts once the object is deleted.
            Hashtable startHash = sessionController.getAllTableCount();

            // The two strings are joined as they are, so the offset must end with a separator or
            // the path must start with one.
            importXMLToRoi(offset + path);

            cocb = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath("/RoiTestObject_UpdateArrayElement.txt");

            // If the import did not create the object, cocb is null here. The NullPointerException
            // then ends the test, and the finally block aborts the transaction.
            String tstringArray[] = cocb.getTStringArray();
            if (tstringArray.length == 7)
            {
                // Expected order: the inserted element sits at index 0 and moves the four
                // originals to 1..4. The two added elements come last, giving length 7.
                if (tstringArray[0].equals("Insert Element 2 at Position 0") && tstringArray[1].equals("String Array-Element 1")
                        && tstringArray[2].equals("String Array-Element 2") && tstringArray[3].equals("String Array-Element 3") && tstringArray[4].equals("String Array-Element 4")
                        && tstringArray[5].equals("String Array-Element 2 with add") && tstringArray[6].equals("String Array-Element 4 with add"))
                {
                    System.err.println("StringArray O.K.");
                }
                else
                {
                    System.err.println("StringArray ----->>>>>   ERROR");
                }
            }
            else
            {
                System.err.println("StringArray LENGTH ----->>>>>   ERROR");
            }

            GlobalObjectClientBean[] tglobalObjectArray = cocb.getTGlobalObjectClientBeanArray();

            if (tglobalObjectArray.length == 1)
            {
                if (tglobalObjectArray[0].getId().longValue() == 10000)
                {
                    System.err.println("GlobalObjectArrayArray O.K.");
                }
                else
                {
                    System.err.println("GlobalObjectArrayArray ----->>>>>   ERROR");
                }
            }
            else
            {
                System.err.println("GlobalObjectArrayArray LENGTH ----->>>>>   ERROR");
            }

            cocb.delete();

            Hashtable hash = sessionController.getAllTableCount();

            // After the delete, every table count is compared with the baseline.
            getCounterDiff(startHash, hash, "Add_Insert_RemovoArrayElementFromXml O.K.", "Add_Insert_RemovoArrayElementFromXml ");

            rth.end();
            // Cleared after end so the finally block aborts only when end was never reached.
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                // Reached with a live handler only after an exception. The abort rolls that work
                // back.
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    // create & delete zwei Ordner über xml-Import
    private void testCreateAndDeletFolderFromXml_2(String offset, String path) throws Exception
    {
        System.err.println("testCreateAndDeletFolderFromXml_2 : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();

            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            // Expected growth per table from importing the two folders, relative to the baseline.
            Hashtable erg = new Hashtable();
            erg.put("FOLDEROBJECT", new Long(2));
            erg.put("FOLDERRELATIONOBJECT", new Long(2));
            erg.put("GLOBALOBJECT", new Long(2));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(2));
            erg.put("FIRSTASSOCIATEDRELATIONOBJECT", new Long(1));
            erg.put("INTERNALOBJECT", new Long(3));
            erg.put("RELATIONOBJECT", new Long(3));
            erg.put("ACLOBJECTTABLE", new Long(2));

            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb != null)
            {
                System.err.println("Roi-Test-Folder-0001 created");

                // ACL and owner are compared by id, not by object identity.
                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue())
                {
                    System.err.println("acl O.K.");
                }
                else
                {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                if (cocb.getOwner().getId().longValue() == sessionController.getUserByName("guest").getId().longValue())
                {
                    System.err.println("owner O.K.");
                }
                else
                {
                    System.err.println("owner ----> ERROR (Guest o.k.) owner = " + cocb.getOwner().getName());
                }

                Hashtable hash = sessionController.getAllTableCount();

                // The first call gives the actual growth since the baseline. The second compares
                // that growth with the expected counts in erg.
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(diff, erg, "create Roi-Test-Folder-0001 O.K.", "create Roi-Test-Folder-0001 ");

                // delete systemOption
                cocb.delete();

                hash = sessionController.getAllTableCount();
                // This only matches the baseline if the delete also removed the second folder
                // beneath the first.
                diff = getCounterDiff(startHash, hash, "delete with systemOption \"deleteFoldersRecursive\" O.K.", "delete with systemOption \"deleteFoldersRecursive\"");
            }
            else
            {
                System.err.println("create ----> ERROR");
            }

            rth.end();
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    private void testCreateAndDeletFolderFromXml_3(String offset, String path) throws Exception
    {
        System.err.println("testCreateAndDeletFolderFromXml_3 : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();

            // Same cleanup as above, so the baseline does not include a previous run's tree.
            GlobalObjectClientBean cocbDel = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
            if (cocbDel != null)
            {
                cocbDel.delete();
            }

            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            Hashtable erg = new Hashtable();
            erg.put("FOLDEROBJECT", new Long(8));
            erg.put("OBJECTMEDIAOBJECT", new Long(3));
            erg.put("LINKRELATIONOBJECT", new Long(3));
            erg.put("MEDIARELATIONOBJECT", new Long(3));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(14));
            erg.put("ATTACHMENTSRELATIONOBJECT", new Long(2));
            erg.put("FILERELATIONOBJECT", new Long(2));
            erg.put("INTERNALOBJECT", new Long(48));
            erg.put("FILEOBJECT", new Long(15));
            erg.put("GLOBALOBJECT", new Long(23));
            erg.put("ANYOBJECTRELATIONOBJECT", new Long(2));
            erg.put("ATTRIBUTERELATIONOBJECT", new Long(3));
            erg.put("NOTEFILEOBJECT", new Long(2));
            erg.put("OBJECTFILEOBJECT", new Long(2));
            erg.put("NOTELINKOBJECT", new Long(3));
            erg.put("NOTERELATIONOBJECT", new Long(4));
            erg.put("LINKOBJECT", new Long(3));
            erg.put("FOLDERRELATIONOBJECT", new Long(14));
            erg.put("NOTEMEDIAOBJECT", new Long(3));
            erg.put("NOTEOBJECT", new Long(4));
            erg.put("ALLOCATIONRELATIONOBJECT", new Long(15));
            erg.put("RELATIONOBJECT", new Long(33));
            erg.put("ATTRIBUTEXMLOBJECT", new Long(3));
            erg.put("UNKNOWNFORMATCONTENTSTORE", new Long(15));
            erg.put("ACCESSCOUNTEROBJECT", new Long(15));
            erg.put("ACLOBJECTTABLE", new Long(23));

            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
            if (cocb != null)
            {
                System.err.println("Roi-Test-Folder-0002 created");

                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(diff, erg, "create Roi-Test-Folder-0002 O.K.", "create Roi-Test-Folder-0002 ");

                // Doc3 must resolve to a note relation, and Doc2 must carry the 2 attachments
                // counted in ATTACHMENTSRELATIONOBJECT.
                checkMainObject("/Roi-Test-Folder-0002/1/2/Doc3", NoteRelationObjectClientBean.CLASS_NAME);
                checkCountAttachment("/Roi-Test-Folder-0002/1/2/Doc2", 2);

                // Copy
                GlobalObjectClientBeanDefinition defCopy = (GlobalObjectClientBeanDefinition) cocb.getDefinition(sessionController);
                // The ".copy" suffix is part of the paths checked further down.
                defCopy.setName(cocb.getName() + ".copy");
                defCopy.setAcl(sessionController.getAclByName("Private"));

                GlobalObjectClientBean gocbC = (GlobalObjectClientBean) cocb.copy(defCopy);
                FolderObjectClientBean foDest = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/1/3");
                // The copy is placed inside the original tree under /1/3, so deleting
                // /Roi-Test-Folder-0002 later also removes it.
                foDest.addItem(gocbC);

                hash = sessionController.getAllTableCount();
                // Measured from the baseline, not from after the import. The expected values below
                // are therefore import plus copy. For example, FOLDEROBJECT 25 = 8 from the import
                // + 17 from the copy, and GLOBALOBJECT 88 = 23 + 65.
                Hashtable diffCopy = getCounterDiff(startHash, hash, "", "");
                printCounterDiff(diffCopy);

                erg = new Hashtable();
                erg.put("FOLDEROBJECT", new Long(25));
                erg.put("OBJECTMEDIAOBJECT", new Long(13));
                erg.put("LINKRELATIONOBJECT", new Long(12));
                erg.put("MEDIARELATIONOBJECT", new Long(12));
                erg.put("FOLDERPATHRELATIONOBJECT", new Long(34));
                erg.put("ATTACHMENTSRELATIONOBJECT", new Long(8));
                erg.put("FILERELATIONOBJECT", new Long(8));
                erg.put("INTERNALOBJECT", new Long(197));
                erg.put("FILEOBJECT", new Long(63));
                erg.put("GLOBALOBJECT", new Long(88));
                erg.put("ANYOBJECTRELATIONOBJECT", new Long(2));
                erg.put("ATTRIBUTERELATIONOBJECT", new Long(12));
                erg.put("NOTEFILEOBJECT", new Long(9));
                erg.put("OBJECTFILEOBJECT", new Long(9));
                erg.put("NOTELINKOBJECT", new Long(13));
                erg.put("NOTERELATIONOBJECT", new Long(16));
                erg.put("LINKOBJECT", new Long(13));
                erg.put("FOLDERRELATIONOBJECT", new Long(34));
                erg.put("NOTEMEDIAOBJECT", new Long(13));
                erg.put("NOTEOBJECT", new Long(17));
                erg.put("ALLOCATIONRELATIONOBJECT", new Long(60));
                erg.put("RELATIONOBJECT", new Long(104));
                erg.put("ATTRIBUTEXMLOBJECT", new Long(12));
                erg.put("UNKNOWNFORMATCONTENTSTORE", new Long(63));
                erg.put("ACCESSCOUNTEROBJECT", new Long(63));
                erg.put("ACLOBJECTTABLE", new Long(88));

                diff = getCounterDiff(diffCopy, erg, "Copy von Roi-Test-Folder-0002 O.K.", "Copy von Roi-Test-Folder-0002 ");

                // The copy must carry the ACL set on defCopy all the way down to nested documents.
                checkAcl("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc3", "Private");
                checkMainObject("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc3", NoteRelationObjectClientBean.CLASS_NAME);
                checkCountAttachment("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc2", 2);

                // Linked
                GlobalObjectClientBean cocbL = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/4/2");
                if (cocbL != null)
                {
                    GlobalObjectClientBeanDefinition defL = (GlobalObjectClientBeanDefinition) cocbL.getNewDefinition(sessionController);
                    // The check below expects /1/2 to still exist afterwards. The delete through
                    // parent /4 is expected to remove only the entry there, not the shared folder.
                    defL.setSystemOption("parentFolderOfDeleteObject", "/Roi-Test-Folder-0002/4");
                    cocbL.delete(defL);

                    GlobalObjectClientBean cocbLink = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/1/2");
                    if (cocbLink != null)
                    {
                        System.err.println("delete linked-Folder (only link) O.K.");
                    }
                    else
                    {
                        System.err.println("delete linked-Folder (only link)  ----------------> ERROR");
                        printCounterDiff(diff);
                    }

                }

                // delete all Objects
                cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
                GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) cocb.getNewDefinition(sessionController);
                // With the root as parent, the top folder and everything under it should go,
                // including the copy in /1/3.
                def.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
                cocb.delete(def);
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "", "");
                // An empty diff means every table is back at its baseline count.
                if (diff.size() == 0)
                {
                    System.err.println("delete all Objects O.K.");
                }
                else
                {
                    System.err.println("delete all Objects  ----------------> ERROR");
                    printCounterDiff(diff);
                }
            }
            else
            {
                System.err.println("create ----> ERROR");
            }
            rth.end();
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    /**
     * Logs in as the configured system user and runs the checks against a fixed local directory.
     * Failures are printed, and "Finished" is printed either way.
     */
    public static void main(String args[])
    {
        try
        {
            (new Date()).getTime();
            RoiProperties rp = new RoiProperties();
            SessionController sessionController = login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
            RoiTest rt = new RoiTest(sessionController);
            String[] ar = new String[]
            { "c:\\projekte\\cvs\\agorum\\roi" };
            rt.test(ar);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        System.err.println("Finished");
    }
}
