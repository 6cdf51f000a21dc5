/*
 * Runs a full-text index search and returns the main objects of the hits as ItemBeans, optionally
 * only those that lie below a given start folder. Hits are read in index order, resolved by ID,
 * and kept until itemsPerRequest results are collected. Hits that cannot be loaded, have no main
 * object, or fall outside the start folder are skipped. A RoiException is reported as NGFS_ERROR
 * and any other exception as UNKNOWN_ERROR.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Hashtable;
import java.util.Vector;

public class SearchService extends BaseItemService
{
  public SearchService(WebServiceSessionBean wsSessionBean)
  {
    super(wsSessionBean);
  }


  
  public SearchResponseBean search(SearchRequestBean requestBean)
  {
    SearchResponseBean responseBean = new SearchResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      
      // Asks for five times the page size so that enough hits remain after filtering; for
      // itemsPerRequest 10, up to 50 hits are read.
      Vector vResult = sessionController.indexSearch(requestBean.getQuery(), requestBean.getItemsPerRequest() * 5);
      
      Vector itemList = new Vector();
      ItemBean itemBean = null;
      int resultCount = 0;
      
      int numberOfItems = 0;
      if(vResult != null)
      {
        int len = vResult.size();
        numberOfItems = len;
        for(int i = 0; i < len; i++)
        {
          // Each hit is read as a string and parsed as a numeric object ID.
          Long id = new Long(vResult.elementAt(i).toString());

          GlobalObjectClientBean globalObject = null;
          try
          {
            // An ID that fails to load is skipped instead of ending the search.
            globalObject = sessionController.getGlobalObjectById(id);
          }
          catch(Exception e)
          {
          }
          if(globalObject != null)
          {
            GlobalObjectClientBean mainObject = globalObject.getMainObject();
            boolean isValidObject = true;
            
            String startPath = requestBean.getStartPath();
            String myPath = null;
            if(startPath != null && mainObject != null)
            {
              // The start folder is looked up again for each hit that has a main object.
              FolderObjectClientBean startFolderObject = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(startPath);
              isValidObject = false;
            
              // The result map is keyed by folder path; an empty or null map means the object is
              // not below the start folder.
              Hashtable folderHash = mainObject.getAllFolderPathObjects(startFolderObject.getId());
              if(folderHash != null && folderHash.size() > 0)
              {
                isValidObject = true;

                // Only the first key is used, so an object reachable by several paths reports just
                // one.
                myPath = folderHash.keys().nextElement().toString();
              }
              else
              {
                isValidObject = false;
              }
            }
              
            if(isValidObject == true)
            {
              // Without a start path every hit is valid, but hits whose main object is null are
              // still dropped here.
              if(mainObject != null)
              {
                itemBean = fillItemBean(mainObject, requestBean.getRequestAttributes(), myPath);
                
                itemList.addElement(itemBean);
                resultCount++;
                
                // Stops once a full page is collected, so later hits are never loaded.
                if(resultCount >= requestBean.getItemsPerRequest())
                {
                  break;
                }
              }
            }
          }
        }
        
        // Items and count are set only when the index returned a result vector; otherwise the
        // response carries neither.
        ItemBean[] itemBeans = getItemBeans(itemList);
        
        responseBean.setResultCount(resultCount);
        responseBean.setItems(itemBeans);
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
