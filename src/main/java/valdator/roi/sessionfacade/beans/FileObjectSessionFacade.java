/*
 * Adds content handling to the generic object facade: a content stream held on gosfc is written to
 * the file right after the inherited create or update, inside the same transaction.
 * createTemporaryDocument sets a name and an expiry date and then creates. setDefinitionFromFolder
 * swaps in the destination folder's file-create definition and carries over the system options and
 * every attribute except the class id. setFormat casts the current definition to a file
 * definition.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides some useful methods for FileObjects
 */
public class FileObjectSessionFacade extends GlobalObjectSessionFacade
{

  public FileObjectSessionFacade(SessionController _sessionController) throws Exception
  {
    super(_sessionController);
    this.setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(_sessionController));
  }

  /**
   * Creates a new document with the given name and content which expires
   * after 10 minutes.
   * 
   * @param fileName
   *          name of the document
   * @param contentStream
   *          content of the document
   * @return GlobalObjectClientBean representing the created GlobalObject
   * @throws Exception
   */
  public GlobalObjectClientBean createTemporaryDocument(String fileName, InputStream contentStream) throws Exception
  {
    setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
    // 10 * 60 * 1000 = 600000 ms, so the document expires ten minutes after this call; the int
    // product fits without overflow.
    setAttributeInternal(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date((new Date()).getTime() + 10 * 60 * 1000));
    try
    {
      setContentStream(contentStream);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    // Dynamic dispatch, so a subclass's create override runs here.
    GlobalObjectClientBean po = create();
    return po;
  }

  public void setContentStream(InputStream contentStream) throws Exception
  {
    try
    {
      gosfc.setContentStream(contentStream);
    }
    catch (Exception e)
    {
      // Printed to standard error before handleException processes the exception.
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
  }

  public void setFormat(FormatObjectClientBean format) throws Exception
  {
    try
    {
      // Throws ClassCastException if the current definition is not a file definition.
      FileObjectClientBeanDefinition dDef = (FileObjectClientBeanDefinition) gosfc.getGlobalObjectDefinition();
      dDef.setFormat(format);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
  }

  public void setGlobalObject(GlobalObjectClientBean gocb) throws Exception
  {
    try
    {
      gosfc.setGlobalObject(gocb);
      // Replaces the definition with a fresh one from the given object; attribute values set on
      // the previous definition are not carried over here.
      gosfc.setGlobalObjectClientBeanDefinition((GlobalObjectClientBeanDefinition) gocb.getNewDefinition(sessionController));
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
  }

  public GlobalObjectClientBean create() throws Exception
  {
    FileObjectClientBean focb = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      focb = (FileObjectClientBean) super.create();
      // Without a stream, only the object's metadata is created.
      if (gosfc.getContentStream() != null)
      {
        // Content is written after the object exists, using the facade's current definition.
        focb.setContent(gosfc.getContentStream(), getGlobalObjectClientBeanDefinition());
      }
      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }
    return focb;
  }

  public GlobalObjectClientBean update() throws Exception
  {
    FileObjectClientBean focb = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      focb = (FileObjectClientBean) super.update();
      if (gosfc.getContentStream() != null)
      {
        // When present, the option is reset to null before the content write; without a new stream
        // it is left untouched.
        if (getAllSystemOption().get("forceMakeHistory") != null)
        {
          setSystemOption("forceMakeHistory", null);
        }
        focb.setContent(gosfc.getContentStream(), getGlobalObjectClientBeanDefinition());
      }
      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }
    return focb;
  }

  protected void setDefinitionFromFolder() throws Exception
  {
    if (gosfc.getDestinationFolder() != null)
    {
      GlobalObjectClientBeanDefinition newDef = (GlobalObjectClientBeanDefinition) gosfc.getDestinationFolder().getFileObjectCreateDefinition(
          gosfc.getDestinationFolder().getSessionController());
      if (newDef != null)
      {
        GlobalObjectClientBeanDefinition oldDef = gosfc.getGlobalObjectDefinition();
        newDef.setAllSystemOption(oldDef.getAllSystemOption());
        // Read from the old definition before the swap, since getGlobalObjectDefinition afterwards
        // returns the new one.
        Hashtable attributes = oldDef.getAttributes();
        this.setGlobalObjectClientBeanDefinition(newDef);
        // Each element is itself a Hashtable keyed by attribute name, so every inner entry is
        // copied individually.
        Enumeration enumer = attributes.elements();
        while (enumer.hasMoreElements())
        {
          Hashtable singleAttr = (Hashtable) enumer.nextElement();
          Enumeration enumer2 = singleAttr.keys();
          while (enumer2.hasMoreElements())
          {
            String attrName = (String) enumer2.nextElement();
            // The class id is skipped so the folder's definition keeps its own; the check ignores
            // case.
            if (!attrName.equalsIgnoreCase(GlobalObjectClientBean.CLASSID_ATTRIBUTE))
            {
              AttributeValue av = (AttributeValue) singleAttr.get(attrName);
              newDef.setAttribute(attrName, av);
            }
          }
        }
      }
    }
  }
}
