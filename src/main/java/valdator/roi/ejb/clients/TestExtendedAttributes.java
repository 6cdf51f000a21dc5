/*
 * Creates an object with extended attributes through a folder session facade, changes the
 * attributes after creation and reads them back. startTest finds the destination folder and sets
 * the name and three extended attributes of date, string and integer type on the facade. It then
 * creates the object with the facade's transaction option on. After that it overwrites one
 * attribute, adds a string array, saves the extended attributes and prints each one with the
 * getter for its type.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.util.Date;

/**
 * Erzeugt und speichert ein globalobject mit extended-Attributes ...
 * 
 */
public class TestExtendedAttributes extends TestBase
{

  @Override
  public void startTest() throws Exception
  {
    // The cast expects the path to name a folder; any other object type raises a
    // ClassCastException.
    FolderObjectClientBean destFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files");
    
    FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);
    fosf.setWithTransaction(true);
    fosf.setDestinationFolder(destFolder);
        
    fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Test with ext-Attributes1");
    
    fosf.setExtendedAttributesXML("Attr1",new Date());
    fosf.setExtendedAttributesXML("Attr2","Hallo");
    fosf.setExtendedAttributesXML("Attr3",new Integer(123));
        
    GlobalObjectClientBean globalObject = fosf.create();
    // Attribute nachtraeglich setzen und mit saveExtendedAttributes() speichern
    globalObject.setExtendedAttribute("Attr2",AttributeValue.newAttributeValueObject("Hallo Bubu"),true);
    
    String[] stringArray = {"test1","test2","test3"};
    // The string array is wrapped in an AttributeValue the same way as the single string above,
    // and the same true flag is passed.
    globalObject.setExtendedAttribute("Attr4",AttributeValue.newAttributeValueObject(stringArray),true);
    globalObject.saveExtendedAttributes();
    
    System.err.println("Id: "+globalObject.getId().longValue());
    // Each attribute is read with the getter for the type it was stored with, and Attr4 takes the
    // session controller to build its string array object.
    System.err.println("Attr1: "+globalObject.getExtendedAttribute("Attr1").getDate());
    System.err.println("Attr2: "+globalObject.getExtendedAttribute("Attr2").getString());
    System.err.println("Attr3: "+globalObject.getExtendedAttribute("Attr3").getInteger());
    System.err.println("Attr4: "+globalObject.getExtendedAttribute("Attr4").getStringArrayObject(sessionController));
  }
  
  public static void main(String[] args)
  {
    TestExtendedAttributes testBase=new TestExtendedAttributes();
    testBase.startTestIntern();
  }
}
