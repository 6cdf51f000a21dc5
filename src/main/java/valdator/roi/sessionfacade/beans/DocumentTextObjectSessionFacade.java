/*
 * Creates or updates a document-text object that mirrors an optional parent object. Before the
 * inherited create or update, the parent's ACL, owner, scope ACLs, main object and last-modify
 * date are copied onto the definition. After creation the parent gets a relationship to the new
 * object, and in both paths the new object's last-modify date is set again in a second update.
 * Without a parent, only the transaction wrapping is added to the inherited behaviour.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Use this session facade instead of the GlobalObjectSessionFacade to
 * create/update a document with the attributes of another object.
 */
public class DocumentTextObjectSessionFacade extends AllocationFileObjectSessionFacade
{
  /**
   * Set with setParentObject before create or update; null turns off every copy, the relationship
   * and the second update.
   */
  private GlobalObjectClientBean parentObject = null;

  public DocumentTextObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    this.setGlobalObjectClientBeanDefinition(new DocumentTextObjectClientBeanDefinition(sessionController));
  }

  public GlobalObjectClientBean create() throws Exception
  {
    DocumentTextObjectClientBean nocb = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      // Copied before super.create so the new object is built with the parent's access data and
      // date.
      if (parentObject != null)
      {
        // ACL
        setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
        // owner
        setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, parentObject.getOwner());
        // scopeacls
        setScopeACLs(parentObject.getScopeAcls());
        // mainobject
        setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
        // set lastmodifydate of parent
        setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, parentObject.getLastModifyDate());
      }
      nocb = (DocumentTextObjectClientBean) super.create();
      if (parentObject != null)
      {
        // The relationship is added only on create; update never adds it.
        parentObject.addRelationship(nocb, new DocumentTextRelationObjectClientBeanDefinition(sessionController));
      }
      // take over the parent's (content) modification date
      GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) nocb.getNewDefinition(nocb.getSessionController());
      // Content-bearing parents supply their content modification date, and other parents their
      // general one. Nothing is taken over when no parentObject is set.
      if (parentObject != null && !(parentObject instanceof ContentInterface))
      {
        // A parent that does not implement ContentInterface supplies its general last-modify date.
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(parentObject.getLastModifyDate()));
      }
      else if (parentObject != null)
      {
        ContentInterface file = (ContentInterface) parentObject;
        // A content-bearing parent supplies its content modification date instead, for example a
        // file whose content changed after its metadata.
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(file.getLastContentModifyDate()));
      }
      // A separate update on a fresh definition writes the date to the created object; it is
      // skipped without a parent.
      if (parentObject != null) nocb.update(def);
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
    return nocb;
  }

  public GlobalObjectClientBean update() throws Exception
  {
    DocumentTextObjectClientBean nocb = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      // Same copying as in create, so an update re-synchronises access data with the current
      // parent.
      if (parentObject != null)
      {
        // ACL
        setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
        // owner
        setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, parentObject.getOwner());
        // scopeacls
        setScopeACLs(parentObject.getScopeAcls());
        // mainobject
        setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
        // set lastmodifydate of parent
        setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, parentObject.getLastModifyDate());
      }
      nocb = (DocumentTextObjectClientBean) super.update();
      // take over the parent's (content) modification date
      GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) nocb.getNewDefinition(nocb.getSessionController());
      if (parentObject != null && !(parentObject instanceof ContentInterface))
      {
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(parentObject.getLastModifyDate()));
      }
      else if (parentObject != null)
      {
        ContentInterface file = (ContentInterface) parentObject;
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(file.getLastContentModifyDate()));
      }
      // As in create, only the date set just above is written, and only when a parent is set.
      if (parentObject != null) nocb.update(def);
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
    return nocb;
  }

  /**
   * Only stores the reference; nothing is copied until create or update runs.
   */
  public void setParentObject(GlobalObjectClientBean _parentObject)
  {
    parentObject = _parentObject;
  }
}
