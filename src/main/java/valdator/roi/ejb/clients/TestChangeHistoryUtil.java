/*
 * Console test driver for the change-history calls of ChangeHistoryUtils, working through the
 * SessionController given to the constructor. test01 empties a local directory and loads an object
 * by id. It then writes the content and a text summary of each history version, and of the current
 * object, to that directory through printObjectToDisk. testRestore restores one history version
 * inside a RoiTransactionHandler transaction. test takes an object found by path through history
 * creation and deletion, ACL changes, a copy and deletion. main connects with the system user's
 * credentials and runs only test01.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TestChangeHistoryUtil
{
    /**
     * Set once by the constructor and used by every test method to load objects and build
     * ChangeHistoryUtils instances.
     */
    private SessionController               sessionController = null;

    public TestChangeHistoryUtil(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    /**
     * Output files are named <index>_<name> for history versions and ORG_<name> for the current
     * object, each with an Att_ companion; e.g. history index 0 of an object named a.txt gives
     * 0_a.txt and 0_Att_a.txt.
     */
    public void test01(Long id) throws Exception
    {
        String localPath = "c:\\temp\\aaaaa";
        File dir = new File(localPath);
        // mkdirs creates the directory when it is missing; list returns null if it cannot be read,
        // and delete results are not checked, so non-empty subdirectories stay in place.
        dir.mkdirs();
        String[] allFiles = dir.list();
        {
            if (allFiles != null)
            {
                int fileCount = allFiles.length;
                for (int i = 0; i < fileCount; i++)
                {
                    String path = localPath + File.separator + allFiles[i];
                    System.err.println("" + i + " : " + path);
                    File file = new File(path);
                    file.delete();
                }
            }
        }

        GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
        ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
        System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));
        
        
        GlobalObjectClientBean[] allGocb = chu.getHistoryObjects(gocb);
        // The ORG_ copy of the current object is written only when getHistoryObjects returns a
        // non-null array.
        if (allGocb != null)
        {
            int len = allGocb.length;
            for (int i = 0; i < len; i++)
            {
                String path = localPath + File.separator + i + "_";
                String name = allGocb[i].getName();
                printObjectToDisk(allGocb[i], path, name);
                System.err.println("Name ("+i+") : " + allGocb[i].getName() + ", ID = " + allGocb[i].getId());
                // Each history version is cast to FileObjectClientBean here and in
                // printObjectToDisk, so a version of another type ends the method with a
                // ClassCastException.
                System.err.println("  ContentSize : "+ ((FileObjectClientBean) allGocb[i]).getContentSize());
            }
            String path = localPath + File.separator + "ORG_";
            String name = gocb.getName();
            printObjectToDisk(gocb, path, name);
        }
    }


    /**
     * Writes the object's content to path+name and a text summary to path+"Att_"+name, replacing
     * any existing files. Errors while copying or building the summary are printed and swallowed.
     * Errors from the cast, from getContentStream or from opening the content file propagate to
     * the caller.
     */
    private void printObjectToDisk(GlobalObjectClientBean gocb, String path, String name)throws Exception 
    {
        File contentFile = new File(path + name);
        if (contentFile.exists() == false)
        {
            contentFile.createNewFile();
        }
        InputStream contentStream = ((FileObjectClientBean) gocb)
                .getContentStream();
        File outFile = new File(path + name);
        FileOutputStream contentOut = new FileOutputStream(outFile);
        try
        {
            long wbyte = 0;
            // Copies in 1024-byte chunks until read returns -1, summing the bytes written; e.g. if
            // each read fills the buffer, a 2500-byte stream is read as 1024, 1024 and 452, giving
            // wbyte 2500.
            byte[] buffer = new byte[1024];
            while (true)
            {
                int read = contentStream.read(buffer);
                if (read < 0)
                {
                    break;
                }
                wbyte = wbyte + read;

                contentOut.write(buffer, 0, read);
            }
            System.err.println("wbyte geschrieben: " + wbyte);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        finally
        {
            // Runs whether the copy ended normally or through the caught exception, so both
            // streams are closed in either case.
            contentOut.close();
            contentStream.close();
        }

        FileOutputStream attOut = null;
        try
        {
            File attFile = new File(path + "Att_" + name);
            if (attFile.exists() == false)
            {
                attFile.createNewFile();
            }

            attOut = new FileOutputStream(attFile);
            // The summary uses CRLF line breaks: ID, FILESIZE, the description between marker
            // lines (empty when null), then the extended-attribute XML, or a fixed placeholder
            // text when it is null.
            StringBuffer sb = new StringBuffer();
            sb.append("ID: " + ((FileObjectClientBean) gocb).getId() + "\r\n");
            sb.append("FILESIZE: "
                    + ((FileObjectClientBean) gocb).getContentSize() + "\r\n");
            sb.append("----- DESCRIPTION ---------\r\n");
            String description = gocb.getDescription();
            sb.append((description == null) ? "" : description  );
            sb.append("\r\n");
            sb.append("-----ENDE DESCRIPTION ---------\r\n");
            String xml = gocb.getExtendedAttributesXml();
            sb.append((xml != null) ? xml : "keine ExtendedAttributes");

            // getBytes uses the JVM's default charset, so any non-ASCII text in the description or
            // XML is encoded according to the running platform.
            attOut.write(sb.toString().getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        finally
        {
            if (attOut != null)
            {
                attOut.close();
            }
        }
        
        
    }
    
    
    /**
     * Restores the history version at array index pos onto the object with the given id, inside
     * one transaction. A null array or a pos that is too large changes nothing, but the
     * transaction is still ended normally. Exceptions are printed and rethrown after the finally
     * block aborts the transaction.
     */
    public void testRestore(Long id,int pos) throws Exception
    {
        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();
            
            GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));
            
            
            GlobalObjectClientBean[] allGocb = chu.getHistoryObjects(gocb);
            if (allGocb != null)
            {
                if (allGocb.length > pos)
                {
                    gocb.restoreHistoryObject(allGocb[pos],null);
                }
            }
            
            rth.end();
            // Clearing rth after a successful end tells the finally block that there is nothing to
            // abort.
            rth = null;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            throw e;
        }
        finally
        {
            try
            {
                // roll back if the transaction was not ended
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e)
            {
            }
        }
        
    }
    
    
    /**
     * Finds the object by repository path and prints the history count after each step: one
     * makeHistory, deleteHistoryObjects with argument 1, then ten more makeHistory calls.
     */
    public void test(String path) throws Exception
    {
        GlobalObjectClientBean gocb = sessionController
                .findGlobalObjectByPath(path);

        ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
        System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));
        chu.makeHistory(gocb);
        System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));
        chu.deleteHistoryObjects(gocb, 1);
        System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));

        for (int i = 0; i < 10; i++)
        {
            chu.makeHistory(gocb);
        }
        System.err.println("HistoryCount = " + chu.getHistoryCount(gocb));

        String name = gocb.getName();
        // Collects the objects of the GlobalObjectClientBean class whose name attribute matches
        // the object's name. The loops below print each match's ACL and id after the base object's
        // ACL is changed, first to the ACL named Private and then to Public.
        SuperObjectClientBean[] soArr = sessionController
                .getSuperObjectByAttribute(
                        sessionController,
                        GlobalObjectClientBean.NAME_ATTRIBUTE,
                        name,
                        false,
                        sessionController
                                .getClassObject(GlobalObjectClientBean.CLASS_NAME));

        AccessControlListObjectClientBean acl = sessionController
                .getAclByName("Private");
        gocb.leaveAcl(acl, null);
        if (soArr != null)
        {
            System.err.println("Gefunden : " + soArr.length);
            System.err.println("ACL Basisi: " + gocb.getAcl().getName());
            for (int i = 0; i < soArr.length; i++)
            {
                GlobalObjectClientBean go = (GlobalObjectClientBean) soArr[i];
                System.err.println("ACL Historie: " + go.getAcl().getName()
                        + ", ID = " + go.getId());
            }
            System.err.println("Set ACL tu Public");
            acl = sessionController.getAclByName("Public");
            gocb.leaveAcl(acl, null);
            System.err.println("ACL Basisi: " + gocb.getAcl().getName());
            for (int i = 0; i < soArr.length; i++)
            {
                GlobalObjectClientBean go = (GlobalObjectClientBean) soArr[i];
                System.err.println("ACL Historie: " + go.getAcl().getName()
                        + ", ID = " + go.getId());
            }

        }

        // Builds a copy definition into the object's first parent folder, so the object needs at
        // least one parent. The copy's name is prefixed with the current time in milliseconds;
        // e.g. millis 123 and name report.doc give 123_report.doc.
        SuperObjectClientBeanDefinition mygocbdDef = gocb
                .getDefinition(sessionController);
        ((GlobalObjectClientBeanDefinition) mygocbdDef)
                .setAddToFolderOption(gocb.getParents()[0]);
        mygocbdDef.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(""
                        + System.currentTimeMillis() + "_" + gocb.getName()));
        gocb.copy(mygocbdDef);

        // The same name search is repeated after the copy to print how many objects now match.
        soArr = sessionController
                .getSuperObjectByAttribute(
                        sessionController,
                        GlobalObjectClientBean.NAME_ATTRIBUTE,
                        name,
                        false,
                        sessionController
                                .getClassObject(GlobalObjectClientBean.CLASS_NAME));
        if (soArr != null)
        {
            System.err.println("Gefunden nach Copy: " + soArr.length);
        }
        // The base object is deleted first, then every object still found by the name search is
        // deleted as well.
        gocb.delete();

        soArr = sessionController
                .getSuperObjectByAttribute(
                        sessionController,
                        GlobalObjectClientBean.NAME_ATTRIBUTE,
                        name,
                        false,
                        sessionController
                                .getClassObject(GlobalObjectClientBean.CLASS_NAME));
        if (soArr != null)
        {
            System.err.println("Gefunden : " + soArr.length);
            for (int i = 0; i < soArr.length; i++)
            {
                soArr[i].delete();
            }
        }
        else
        {
            System.err.println("Gefunden : " + 0);
        }

    }

    /**
     * Builds credentials from the RoiProperties system user, connects, and runs test01 against a
     * fixed object id. Any exception is printed, and the end line is still printed afterwards.
     */
    public static void main(String[] args)
    {
        System.err.println("Hallo");
        try
        {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestChangeHistoryUtil");
            SessionController sessionController = SessionController
                    .connect(credential);
            TestChangeHistoryUtil testChangeHistoryUtil = new TestChangeHistoryUtil(
                    sessionController);
            
            Long id = new Long(1695472);
            
            testChangeHistoryUtil.test01(id);

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

        System.err.println("Ende Programm");
    }
}
