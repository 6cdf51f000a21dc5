/*
 * Walks the file objects found by a joined search and sets each one's format to the format the
 * session derives from its file name. main connects with the system credentials, begins a
 * transaction, runs update4_2_1 and then aborts the transaction. The finally block aborts again
 * only if the update threw before rth was cleared. update4_2_1 loads all matching objects through
 * one search and closes it. It then inspects each object in turn, printing progress and a final
 * count of changed objects.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class TestApplicationUpdate4_2_1
{
  public static void main (String[] args)
  {
    try
    {
      RoiProperties rp = new RoiProperties ();
      CredentialObject credential = new CredentialObject ();
      credential.setUserName (rp.getRoiSystemUser ());
      credential.setPassWord (rp.getRoiSystemPassword ()); 
      credential.setModulInfo("TestApplicationUpdate4_2_1");
      SessionController sessionController = SessionController.connect (credential);
      RoiTransactionHandler rth=null;

      String test="testDBRandomAccessFile_2";


      try
      {
        rth = new RoiTransactionHandler ();
        rth.begin ();
        
        TestApplicationUpdate4_2_1.update4_2_1(sessionController);
        
        rth.abort ();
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
            rth.abort ();
            rth = null;
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    catch (Exception ex)
    {
      System.err.println ("An exception has been intercepted");
      ex.printStackTrace ();
    }
    System.err.println ("Programm Ende");
  }
  
  
  public static void update4_2_1(SessionController sessionController) throws Exception
  {
    // The search joins GlobalObject to FileObject and opens on GlobalObject. All items are read
    // into one array before closeSearch, so the loop below works on that array alone.
    SearchClass sc = new SearchClass (sessionController);
    sc.setBindOn();
    sc.setClassname (new String[]{GlobalObjectClientBean.CLASS_NAME,FileObjectClientBean.CLASS_NAME});
    sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,FileObjectClientBean.CLASS_NAME,null);
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
    GlobalObjectClientBean[] goRet=sc.getItems();
    sc.closeSearch();
    if (goRet!=null)
    {
      int len=goRet.length;
      System.err.println("Check "+len+"FileObjects");
      int changed=0;
      for (int i=0;i<len;i++)
      {
        // Progress is printed at entries 0, 100, 200 and so on.
        if (i%100==0) System.err.println("Check FileObject Number : "+i);
        if (goRet[i]!=null)
        {
          if (goRet[i] instanceof FileObjectClientBean)
          {
            FileObjectClientBean fileObject=(FileObjectClientBean)goRet[i];
            
            FormatObjectClientBean format=fileObject.getFormat();
            // Only the object's name is passed in, so the file name alone decides the format that
            // the stored one is compared against.
            FormatObjectClientBean thisFormat=sessionController.getFormatByFileName(fileObject.getName());
            
            // A non-null stored format is kept when getFormatByFileName returns null; a null
            // stored format is always replaced.
            if (format==null || (thisFormat!=null && format.getId().longValue()!=thisFormat.getId().longValue()))
            {
              // changed counts only objects whose format is set here. The log line prints null for
              // either side that has no format.
              fileObject.setFormat(thisFormat);
              changed++;
              System.err.println("change Format from ObjectName : "+fileObject.getName()+" (From: "+(format==null?"null":format.getMimeType())+" to:"+(thisFormat==null?"null":thisFormat.getMimeType())+")");
            }
          }
        }
      }
      System.err.println("Has changed "+changed+" from "+len+" FileObjects");
    }
    else
    {
      System.err.println("no FileObjects found");
    }
  }
}
