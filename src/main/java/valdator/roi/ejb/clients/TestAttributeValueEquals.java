/*
 * Connects with the system credentials and walks the effective attributes of the GlobalObject
 * class. For each one it reads that attribute's value from the root folder and prints whether the
 * value equals itself under the session-aware equals. All work runs in the constructor. Any
 * exception is printed and ends the loop, after which Finished is still printed.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;

public class TestAttributeValueEquals
{
  public TestAttributeValueEquals()
  {
    try
    {
      RoiProperties rp = new RoiProperties ();
      CredentialObject credential = new CredentialObject ();
      credential.setUserName (rp.getRoiSystemUser ());
      credential.setPassWord (rp.getRoiSystemPassword ());
      credential.setModulInfo("TestAttributeValueEquals");
      SessionController sessionController = SessionController.connect (credential);
      FolderObjectClientBean rootfolder=sessionController.getRootFolder();
      
      ClassObjectClientBean co=sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME);
      Hashtable goAttributes=co.getEffectiveAttributes();
      // Hashtable enumeration has no defined order, so the attributes may print in any order.
      Enumeration enumH=goAttributes.elements();
      while (enumH.hasMoreElements())
      {
        AttributeObjectClientBean ao=(AttributeObjectClientBean)enumH.nextElement();
        System.err.println("Att : "+ao.getName());
        AttributeValue av=rootfolder.getAttribute(ao.getName());
        // If getAttribute returns null for an attribute, this call throws and the catch ends the
        // loop.
        System.err.println("   Equals:"+av.equals(sessionController,av));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      System.out.println ("Exception: " + e.getMessage ());
    }
    System.err.println("Finished");
  }

  public static void main(String args[])
  {
    new TestAttributeValueEquals();
  }
}
