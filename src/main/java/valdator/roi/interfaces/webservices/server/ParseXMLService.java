/*
 * Parses XML sent by the client and creates store objects from it below the root folder, inside
 * one transaction. The request's inner XML gets a declaration prefixed, is parsed into a
 * ParserObject, and is handed to CreateRoiObjectsFromParseObject. The resulting attribute values
 * are returned as strings. The transaction is ended on success and aborted in the finally block
 * whenever the end step was not reached.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Vector;

public class ParseXMLService extends BaseItemService
{
  public ParseXMLService(WebServiceSessionBean wsSessionBean)
  {
    super(wsSessionBean);
  }

  public ParseXMLResponseBean parse(ParseXMLRequestBean requestBean)
  {
    ParseXMLResponseBean responseBean = new ParseXMLResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");

      RoiTransactionHandler rth = new RoiTransactionHandler();
      try
      {
        ParserObject po = null;
        RoiXMLParser roiXMLParser = null;
        
        // Begun before any parsing, so objects created below belong to this transaction.
        rth.begin();

        roiXMLParser = new RoiXMLParser(sessionController);
      
        String xml = requestBean.getInnerXML();
        
        // The inner XML is expected without its own declaration, because XML allows a declaration
        // only at the very start of a document.
        xml = "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n"+xml;
        
        roiXMLParser.setXmlString(xml);
        
        po = roiXMLParser.parse();
        
        CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController, sessionController.getRootFolder());
        Vector vAttributes = createRoiObjectsFromParseObject.create(po);
        
        String[] sAttributes = null;
        // When create returns null, the return values stay null.
        if(vAttributes != null)
        {
          int len = vAttributes.size();
          sAttributes = new String[len];
          for(int i = 0; i < len; i++)
          {
            // Each attribute value is rendered through the session controller, one string per
            // value, in the order create returned them.
            sAttributes[i] = ((AttributeValue)vAttributes.elementAt(i)).toString(sessionController);
          }
        }
        
        responseBean.setReturnValues(sAttributes);
        
        rth.end();
        // Setting rth to null marks success; if end throws, rth stays set and the finally block
        // aborts.
        rth = null;
      }
      catch(Exception e)
      {
        throw e;
      }
      finally
      {
        // if the transaction isn't null, we rollback
        if(rth != null)
        {
          try
          {
            // Failures in abort are swallowed so that the original exception keeps propagating to
            // the handlers below.
            rth.abort();
          }
          catch(Exception e)
          {
          }

          rth = null;
        }
      }
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: "+re.getErrorKey()+", "+re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: "+e.getLocalizedMessage());
    }

    return(responseBean);
  }
}
