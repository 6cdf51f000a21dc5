/*
 * Exercises the array-attribute editing calls of a test object class. It creates one object with a
 * three-element string array, then applies a series of whole-array replacements, appends, inserts
 * at a position and removals, printing the array after each step. The first group of edits goes
 * through a definition passed to update, and the second calls the same operations directly on the
 * bean. All work runs in one transaction that ends on success and is aborted in the finally block
 * on any failure. main connects with the system credentials and runs test once.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.RoiTestObjectClientBean;
import valdator.roi.ejb.client.beans.RoiTestObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class TestArrayElemente
{
  /**
   * Session used for every lookup, create and definition in test; it is set only by the
   * constructor.
   */
  private SessionController sessionController = null;

  public TestArrayElemente (SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  public void test () throws Exception
  {
    RoiTransactionHandler rth = null;

    try
    {
      rth = new RoiTransactionHandler ();
      rth.begin ();
      
      // An object left under this path by an earlier run is deleted first, so the create below
      // does not clash with it. The null check lets a run with no such object skip the delete.
      RoiTestObjectClientBean clientBean  = (RoiTestObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files/d4wdemo/ArrayTestObject____1");
      if (clientBean!=null)
      {
        clientBean.delete();
      }
      
      FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo");
      
      RoiTestObjectClientBeanDefinition def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.setName("ArrayTestObject____1");
      def.setAddToFolderOption(folder);
      def.setTStringArray(new String[]{"S1","S2","S3"});
      clientBean = (RoiTestObjectClientBean)sessionController.createGlobalObject(def);
      
      printStringArray(clientBean);
      
      
      // Each step builds a new definition, so nothing set on an earlier definition is carried into
      // this update.
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.setAttribute(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(new String[]{"A1","A2","A3"}));
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.addArrayElement(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject("S4"));
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.addArrayElement(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(new String[]{"B4","B5","B6"}));
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      // Positions are passed as long values: one element goes in at position 2 here, and six go in
      // at position 4 below.
      def.insertArrayElementAt(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject("S3.1"),2L);
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.insertArrayElementAt(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(new String[]{"S2.1","S2.2","S2.3","S2.4","S2.4","S2.4"}),4L);
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      // Removes by position, while removeArrayElement below removes by value. That value, S2.4,
      // appears three times in the array inserted above.
      def.removeArrayElementAt(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE,10L);
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      def = new RoiTestObjectClientBeanDefinition(sessionController);
      def.removeArrayElement(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE,AttributeValue.newAttributeValueObject("S2.4"));
      clientBean.update(def);
      
      printStringArray(clientBean);
      
      // From here on, edits are made on the bean itself, without a definition or an update call.
      clientBean.addArrayElement(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject("Über Set-methode"));
      
      printStringArray(clientBean);
      
      clientBean.insertArrayElementAt(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject("Über Set-methode insert"),0L);
      
      printStringArray(clientBean);
      
      clientBean.removeArrayElement(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE,AttributeValue.newAttributeValueObject("Über Set-methode insert"));
      
      printStringArray(clientBean);
      
      clientBean.removeArrayElementAt(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE,10L);

      printStringArray(clientBean);

      // rth is cleared after end so that the finally block does not abort a transaction that has
      // already ended.
      rth.end ();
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
  
  private void printStringArray(RoiTestObjectClientBean clientBean) throws Exception
  {
    // Prints each element with its index; a null array prints nothing.
    String[] sa=clientBean.getTStringArray();
    if (sa!=null)
    {
      int len=sa.length;
      for (int i=0;i<len;i++)
      {
        System.err.println("("+i+") :"+sa[i]);
      }
    }
  }
  
  public static void main (String[] args) 
  {
    System.err.println("Hallo");
    try
    {
      RoiProperties rp = new RoiProperties ();
      CredentialObject credential = new CredentialObject ();
      credential.setUserName (rp.getRoiSystemUser ());
      credential.setPassWord (rp.getRoiSystemPassword ()); 
      credential.setModulInfo("TestArrayElemente");
      SessionController sessionController = SessionController.connect (credential);

      TestArrayElemente tc = new TestArrayElemente (sessionController);
      tc.test ();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    System.err.println("Ende Programm");
  }
  
}
