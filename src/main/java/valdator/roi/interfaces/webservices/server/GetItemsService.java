/*
 * Answers item queries for the web service over the store reached through the session's
 * SessionController: a paged listing of a folder's contents, a paged listing of objects on one
 * side of a relation, attribute values for a given list of objects, and a search by attribute
 * value. Each method reads the controller from the session bean, resolves the objects it needs,
 * turns each result into an ItemBean with the inherited fillItemBean, and converts the collected
 * Vector with getItemBeans. A lookup that finds nothing returns early with a not-found key. A
 * RoiException is reported as NGFS_ERROR, and any other exception as UNKNOWN_ERROR.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Holds no state of its own beyond the session bean passed to the base class, and each method
 * builds a new response bean per call.
 */
public class GetItemsService extends BaseItemService
{
  public GetItemsService(WebServiceSessionBean wsSessionBean)
  {
    super(wsSessionBean);
  }


  
  /**
   * Lists one page of a folder's items, optionally re-sorted, and gives each item its full path
   * below the folder.
   */
  public ItemsResponseBean getItemsFromFolder(GetItemsFromFolderRequestBean requestBean)
  {
    ItemsResponseBean responseBean = new ItemsResponseBean();
    
    try
    {
      // LoginService.login stores the controller under this key.
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
  
      FolderObjectClientBean folder = null;
      // The cast means an object found but not a folder ends in the unknown-error handler rather
      // than as FOLDER_NOT_FOUND.
      folder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getFolder());
      if(folder == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.FOLDER_NOT_FOUND);
        responseBean.setLogError("given folder was not found: "+requestBean.getFolder());
        
        return(responseBean);
      }
      
      Vector itemList = null;
      ItemBean itemBean = null;
      int resultCount = 0;
        
      if(folder != null)
      {
        // The sort is replaced only when attribute, order and class name are all given; otherwise
        // the folder's own sort specification stays in place.
        if(isEmpty(requestBean.getSortAttribute()) == false && isEmpty(requestBean.getSortOrder()) == false && isEmpty(requestBean.getSortClassname()) == false)
        {
          // Only one sort key is supported, and an order string matching none of the four names
          // leaves the array's default of 0.
          int[] sortOrder = new int[1];
          
          // sort order codes: 3 = ascending ignore case, 2 = ascending, 1 = descending ignore case, 0 = descending
          if(requestBean.getSortOrder().equalsIgnoreCase("ascending_ignorecase") == true)
          {
            sortOrder[0] = 3;
          }
          else if(requestBean.getSortOrder().equalsIgnoreCase("ascending") == true)
          {
            sortOrder[0] = 2;
          }
          else if(requestBean.getSortOrder().equalsIgnoreCase("descending_ignorecase") == true)
          {
            sortOrder[0] = 1;
          }
          else if(requestBean.getSortOrder().equalsIgnoreCase("descending") == true)
          {
            sortOrder[0] = 0;
          }
          
          // Class name, attribute and order are paired by index across the three arrays, so each
          // array holds exactly one entry.
          SortSpecification sp = new SortSpecification(new String[]{requestBean.getSortClassname()}, new String[]{requestBean.getSortAttribute()}, sortOrder);
          
          folder.setSortSpecification(sp);
        }
        
        GlobalObjectClientBean[] subItems = folder.getItems();
        String startPath = folder.getAnyFolderPath();
        if(subItems != null)
        {
          itemList = new Vector();
          
          int len = subItems.length;
          // The page runs from startItem up to startItem + itemsPerRequest, cut off at the array
          // length; for example, startItem 10, itemsPerRequest 5 and 12 items return items 10 and
          // 11 with resultCount 2.
          for(int i = requestBean.getStartItem(); (i < (requestBean.getStartItem() + requestBean.getItemsPerRequest()) && i < len); i++)
          {
            // Path is the folder path joined with the item name, so folder "/docs" and item
            // "a.txt" give "/docs/a.txt".
            itemBean = fillItemBean(subItems[i], requestBean.getRequestAttributes(), startPath + "/" + subItems[i].getName());
            
            itemList.addElement(itemBean);
            resultCount++;
          }
        }
      }

      // If getItems returned null, itemList is still null here and resultCount stays 0.
      ItemBean[] itemBeans = getItemBeans(itemList);
      
      responseBean.setResultCount(resultCount);
      responseBean.setItems(itemBeans);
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

  /**
   * Lists one page of the objects that the requested object is related to through the given
   * relation class, in the direction the request names.
   */
  public ItemsResponseBean getItemsFromRelation(GetItemsFromRelationRequestBean requestBean)
  {
    ItemsResponseBean responseBean = new ItemsResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      
      // get request object
      GlobalObjectClientBean globalObject = null;
      globalObject = lookupObject(sessionController, requestBean.getObject());
      if(globalObject == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
        responseBean.setLogError("given object was not found: "+requestBean.getObject());
        
        return(responseBean);
      }
      
      Vector itemList = null;
      ItemBean itemBean = null;
      int resultCount = 0;
      
      if(globalObject != null)
      {
        GlobalObjectClientBean[] subItems = null;
        // Only "rightWard", in any case, selects rightward relations; every other value, including
        // a misspelling, reads the leftward side.
        if(requestBean.getListDirection().equalsIgnoreCase("rightWard"))
        {
          subItems = globalObject.getRightwardRelationObjects(requestBean.getRelationClass());
        }
        else
        {
          subItems = globalObject.getLeftwardRelationObjects(requestBean.getRelationClass());
        }
        if(subItems != null)
        {
          itemList = new Vector();

          int len = subItems.length;
          // The paging window works as in getItemsFromFolder: startItem through startItem +
          // itemsPerRequest - 1, cut off at the array length.
          for(int i = requestBean.getStartItem(); (i < (requestBean.getStartItem() + requestBean.getItemsPerRequest()) && i < len); i++)
          {
            // Relation results carry no path, unlike the folder listing.
            itemBean = fillItemBean(subItems[i], requestBean.getRequestAttributes(), null);
            
            itemList.addElement(itemBean);
            resultCount++;
          }
        }
      }
      
      ItemBean[] itemBeans = getItemBeans(itemList);
      
      responseBean.setResultCount(resultCount);
      responseBean.setItems(itemBeans);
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

  /**
   * Returns the requested attributes for each listed object in request order, as one result per
   * object.
   */
  public ItemsResponseBean getItemsAttributes(GetItemsAttributesRequestBean requestBean)
  {
    ItemsResponseBean responseBean = new ItemsResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      Vector itemList = new Vector();
      ItemBean itemBean = null;
      int resultCount = 0;
    
      // Any failure inside the loop, including a RoiException or a null object array, is passed
      // on to the outer handlers, which set the matching error key.
      try
      {
        // All or nothing: the first object that cannot be found ends the call with
        // OBJECT_NOT_FOUND and no items, even if earlier objects were already filled.
        int len = requestBean.getObjects().length;
        for(int i = 0; i < len; i++)
        {
          GlobalObjectClientBean globalObject = lookupObject(sessionController, requestBean.getObjects()[i]);
          if(globalObject == null)
          {
            responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
            responseBean.setLogError("given object was not found: "+requestBean.getObjects()[i]);
            
            return(responseBean);
          }
          
          itemBean = fillItemBean(globalObject, requestBean.getRequestAttributes(), null);
          
          itemList.addElement(itemBean);
          resultCount++;
        }
      }
      catch(Exception e)
      {
        throw e;
      }
      
      ItemBean[] itemBeans = getItemBeans(itemList);
    
      responseBean.setResultCount(resultCount);
      responseBean.setItems(itemBeans);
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

  /**
   * Converts the request's string value to the declared data type and returns every object whose
   * named attribute matches it, without paging.
   */
  public ItemsResponseBean getObjectByAttribute(GetObjectByAttributeRequestBean requestBean)
  {
    ItemsResponseBean responseBean = new ItemsResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      
      int attributeValueDataType = requestBean.getAttributeValueDataType();
      
      Object o = requestBean.getAttributeValue();
      Object attributeValue = null;
      
      // data type codes: 4 = object, 3 = boolean, 1 = int, 6 = double, 2 = long, 0 = string, 5 = date
      if(attributeValueDataType == 4)
      {
        GlobalObjectClientBean globalObject = null;
        // For the object type, the value comes from the separate lookup bean and not from
        // getAttributeValue.
        globalObject = lookupObject(sessionController, requestBean.getAttributeValueObjectLookupBean());
        attributeValue = globalObject;
        if(globalObject == null)
        {
          responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
          responseBean.setLogError("given object was not found: "+requestBean.getAttributeValue());
          
          return(responseBean);
        }
      }
      else if(attributeValueDataType == 3)
      {
        // Boolean.valueOf gives true only for "true" in any case, and false for any other string
        // or null.
        attributeValue = Boolean.valueOf((String)o);
      }
      else if(attributeValueDataType == 1)
      {
        // A string that is not a valid number throws NumberFormatException here, which the generic
        // handler reports as UNKNOWN_ERROR.
        attributeValue = new Integer((String)o);
      }
      else if(attributeValueDataType == 6)
      {
        attributeValue = new Double((String)o);
      }
      else if(attributeValueDataType == 2)
      {
        attributeValue = new Long((String)o);
      }
      else if(attributeValueDataType == 0)
      {
        attributeValue = (String)o;
      }
      else if(attributeValueDataType == 5)
      {
        SimpleDateFormat sdf = new SimpleDateFormat(requestBean.getAttributeValueFormat());
        // The value is parsed with the pattern the caller supplies, and a mismatch throws
        // ParseException, reported as UNKNOWN_ERROR.
        attributeValue = sdf.parse((String)o);
      }
      else if(o != null)
      {
        // Reached only for an unknown type code with a non-null value; an unknown code with a null
        // value falls through and searches with a null attribute value.
        responseBean.setErrorKey(WebServiceErrorKeys.DATATYPE_NOT_SUPPORTED);
        responseBean.setLogError("Datatype ("+attributeValueDataType+") not supported");
        
        return(responseBean);
      }
      
      Vector itemList = null;
      ItemBean itemBean = null;
      int resultCount = 0;
      
      SuperObjectClientBean[] subItems = null;
      // The ID attribute skips the attribute search and casts the value to Long, so it needs data
      // type 2; any other type reaches the generic handler as a ClassCastException.
      if(requestBean.getAttributeName().equalsIgnoreCase("ID") == true)
      {
        GlobalObjectClientBean gocb = sessionController.getGlobalObjectById((Long)attributeValue);
        if(gocb != null)
        {
          subItems = new SuperObjectClientBean[1];
          subItems[0] = gocb;
        }
      }
      else
      {
        // A missing operator defaults to "=", and the class name narrows the search to that object
        // class.
        subItems = sessionController.getSuperObjectByAttribute(sessionController, requestBean.getAttributeName(), attributeValue, requestBean.getIgnoreCase(), (requestBean.getOperator() == null ? "=" : requestBean.getOperator()), sessionController.getClassObject(requestBean.getObjectClassName()));
      }
      
      if(subItems != null)
      {
        itemList = new Vector();

        int len = subItems.length;
        for(int i = 0; i < len; i++)
        {
          // Only GlobalObjectClientBean results are returned, and nulls are skipped, so
          // resultCount can be lower than the array length.
          if(subItems[i] != null && subItems[i] instanceof GlobalObjectClientBean)
          {
            itemBean = fillItemBean((GlobalObjectClientBean)subItems[i], requestBean.getRequestAttributes(), null);
          
            itemList.addElement(itemBean);
            resultCount++;
          }
        }
      }
      
      ItemBean[] itemBeans = getItemBeans(itemList);
      
      responseBean.setResultCount(resultCount);
      responseBean.setItems(itemBeans);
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
