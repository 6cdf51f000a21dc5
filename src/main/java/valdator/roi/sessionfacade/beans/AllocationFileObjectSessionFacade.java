/*
 * Creates or updates a file object together with its related links, files and media in one
 * transaction. Callers first fill the entry arrays through setLinks, setFiles and setMedias and
 * supply definitions and relation class names through the setters. create or update then saves the
 * main object through the base facade and passes it to createOrUpdateLinks and twice to
 * createOrUpdateFiles. Each of those turns its entries into client beans and hands them, with a
 * relation definition and class name, to storeObjects to relate them to the main object.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ObjectFileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ObjectMediaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Vector;

public class AllocationFileObjectSessionFacade extends FileObjectSessionFacade
{
  /**
   * Merged link entries from setLinks; each entry is a '||'-separated string whose field at
   * position 1 is an object id and whose field at position 2 is an action.
   */
  private String[] links 		 	= null;
  private String[] files 			= null;
  /**
   * Entries in the NoAccess arrays are only loaded and related as they are, never converted.
   */
  private String[] filesNoAccess 	= null;
  private String[] medias 			= null;
  private String[] mediasNoAccess 	= null;
  
  private RelationObjectClientBeanDefinition linkRelationDefinition 	= null;
  private RelationObjectClientBeanDefinition fileRelationDefinition 	= null;
  private RelationObjectClientBeanDefinition mediaRelationDefinition 	= null;
  
  private LinkObjectClientBeanDefinition linkDefinition 		= null;
  private ObjectFileObjectClientBeanDefinition fileDefinition 	= null;
  private ObjectMediaObjectClientBeanDefinition mediaDefinition = null;
  
  private String linkRelationClassName 	= null;
  private String fileRelationClassName 	= null;
  private String mediaRelationClassName = null;
  
  private String fileClassName  = null;
  
  public AllocationFileObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
  }

  public GlobalObjectClientBean create() throws Exception
  {
    GlobalObjectClientBean gocb = null;
    RoiTransactionHandler rth = null;

    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      // The main object is saved first, because the link and file steps read its ACL and scope
      // ACLs and relate their objects to it.
      gocb = super.create();
      createOrUpdateLinks(gocb, linkRelationDefinition, linkDefinition, linkRelationClassName);
      // Files and media go through the same routine, each with its own entry arrays, definition
      // and relation class name.
      createOrUpdateFiles(gocb, files, filesNoAccess, fileRelationDefinition, fileDefinition, fileRelationClassName);
      createOrUpdateFiles(gocb, medias, mediasNoAccess, mediaRelationDefinition, mediaDefinition, mediaRelationClassName);
      // All child steps run before the commit, so a failure in any of them skips
      // completeTransaction.
      rth = completeTransaction(rth);
    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }
    return gocb;
  }

  public GlobalObjectClientBean update() throws Exception
  {
    GlobalObjectClientBean gocb = null;
    RoiTransactionHandler rth = null;

    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      // Same order as create: the main object first, then links, files and media, all inside the
      // one transaction.
      gocb = super.update();

      createOrUpdateLinks(gocb, linkRelationDefinition, linkDefinition, linkRelationClassName);
      createOrUpdateFiles(gocb, files, filesNoAccess, fileRelationDefinition, fileDefinition, fileRelationClassName);
      createOrUpdateFiles(gocb, medias, mediasNoAccess, mediaRelationDefinition, mediaDefinition, mediaRelationClassName);

      rth = completeTransaction(rth);
    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }

    return gocb;
  }

  public RelationObjectClientBeanDefinition getLinkRelationDefinition()
  {
    return linkRelationDefinition;
  }

  public void setLinkRelationDefinition(RelationObjectClientBeanDefinition linkRelationDefinition)
  {
    this.linkRelationDefinition = linkRelationDefinition;
  }

  public RelationObjectClientBeanDefinition getFileRelationDefinition()
  {
    return fileRelationDefinition;
  }

  public void setFileRelationDefinition(RelationObjectClientBeanDefinition fileRelationDefinition)
  {
    this.fileRelationDefinition = fileRelationDefinition;
  }

  public RelationObjectClientBeanDefinition getMediaRelationDefinition()
  {
    return mediaRelationDefinition;
  }

  public void setMediaRelationDefinition(RelationObjectClientBeanDefinition mediaRelationDefinition)
  {
    this.mediaRelationDefinition = mediaRelationDefinition;
  }
  
  public void setLinks(String links[], String linksNoAccess[])
  {
	  // Combines both arrays into the links field: if only one is given it is used as is, and if
	  // neither is given the field becomes null.
	  if(links != null && linksNoAccess == null)
	  {
		  this.links = links;
	  }
	  else if(links == null && linksNoAccess != null)
	  {
		  this.links = linksNoAccess;
	  }
	  else if(links == null && linksNoAccess == null)
	  {
		  this.links = null;
	  }
	  else
	  {
		  // Both present: the result holds links first and then linksNoAccess, e.g. 2 links and 1
		  // no-access entry give an array of 3 with the no-access entry at index 2.
		  int lenli = links.length;
		  int lenliNa = linksNoAccess.length;
		  
		  this.links = new String[lenli + lenliNa];
		  for(int i=0; i < lenli; i++)
		  {
			  this.links[i] = links[i];
		  }
		  for(int i=0; i < lenliNa; i++)
		  {
			  this.links[i+lenli] = linksNoAccess[i];
		  }
	  }
  }

  public void setFiles(String files[], String filesNoAccess[])
  {
    // Unlike setLinks, the two arrays are kept apart, because createOrUpdateFiles treats no-access
    // entries differently.
    this.files = files;
    this.filesNoAccess = filesNoAccess;
  }

  public void setMedias(String medias[], String mediasNoAccess[])
  {
    this.medias = medias;
    this.mediasNoAccess = mediasNoAccess;
  }

  /**
   * verlinkt die Links mit der linkDefinition und speichert in der relationDefinition
   * @param gocb
   * @param relDef
   * @param linkDef
   * @param className
   * @throws Exception
   */
  public void createOrUpdateLinks(GlobalObjectClientBean gocb, RelationObjectClientBeanDefinition relDef, LinkObjectClientBeanDefinition linkDef, String className) throws Exception
  {
    // Reads the links field rather than a parameter; when it is null, storeObjects is not called
    // at all.
    if(links != null)
    {
      GlobalObjectClientBean gocbArr[] = null;
      int len = links.length;
      Vector v = new Vector();

      for(int i=0; i < len; i++)
      {
        // Null entries and entries with an action other than '-', 'update' or 'create' (compared
        // case-insensitively) add nothing to the list.
        if(links[i] != null)
        {
          String id = su.getStringFromPos(links[i],"||",1);
          String toDo = su.getStringFromPos(links[i],"||",2);
          // '-' keeps the existing link unchanged; if the id does not load or is not a link, the
          // exception is dropped and the entry is left out.
          if(toDo.equalsIgnoreCase("-"))
          {
            try{
                v.addElement((LinkObjectClientBean)sessionController.getGlobalObjectById(new Long(id)));
            }catch(Exception e){}
          }
          else if(toDo.equalsIgnoreCase("update"))
          {
            // The nested facade edits the existing link from the full entry string, with its own
            // transaction handling turned off so the work stays within the caller's transaction.
            LinkObjectSessionFacade losf = new LinkObjectSessionFacade(sessionController);
            losf.setGlobalObjectClientBeanDefinition(linkDef);
            losf.setGlobalObject(new Long(id));
            losf.setWithTransaction(false);
            losf.setLink(links[i]);
            LinkObjectClientBean locb = (LinkObjectClientBean)losf.update();
            v.addElement(locb);
          }
          else if(toDo.equalsIgnoreCase("create"))
          {
            LinkObjectSessionFacade losf = new LinkObjectSessionFacade(sessionController);
            losf.setGlobalObjectClientBeanDefinition(linkDef);
            losf.setWithTransaction(false);
            // New links take the owning object's ACL and scope ACLs, and are named from the
            // relation class name plus the $$ID$$ placeholder, with setNameWithId switched on.
            losf.setNameWithId(true);
            losf.setAccessControlList(gocb.getAcl());
            losf.setScopeACLs(gocb.getScopeAcls());
            
            losf.setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, className+"_$$ID$$");
            losf.setLink(links[i]);
            LinkObjectClientBean locb = (LinkObjectClientBean)losf.create();
            v.addElement(locb);
          }
        }
      }
      // The Vector is copied into an array in insertion order, so the stored objects follow the
      // order of the entries.
      len = v.size();
      gocbArr = new GlobalObjectClientBean[len];
      
      for(int i=0; i < len; i++)
      {
    	  gocbArr[i] = (GlobalObjectClientBean)v.elementAt(i);
      }
      
      storeObjects(gocb, gocbArr, relDef, className);
    }
  }

  public void createOrUpdateFiles(GlobalObjectClientBean gocb, String files[], String filesNoAccess[], RelationObjectClientBeanDefinition relDef, GlobalObjectClientBeanDefinition fileDef, String className) throws Exception
  {
    // A null files array skips the whole step, including any no-access entries.
    if(files != null)
    {
      int len = files.length;
      GlobalObjectClientBean values[] = null;
      
      Vector v = new Vector();

      for(int i=0; i < len; i++)
      {
    	  // The field at position 1 must parse as a Long; any other value leaves id null and the
    	  // entry is skipped without error.
    	  String sId = su.getStringFromPos(files[i],"||",1);
          Long id = null;
          
          try{
        	  id = new Long(sId);
          }catch(Exception e){}
    	  
    	  if(id != null)
    	  {
 
    		  try{
    			  GlobalObjectClientBean go = sessionController.getGlobalObjectById(id);
    			  
    			  // An object already of the definition's class (compared case-insensitively) is
    			  // related as it is; any other object is cast to a file object and replaced by a
    			  // copy.
    			  if(go.getClassName().equalsIgnoreCase(fileDef.getClassName()))
    			  {
    				  v.addElement(go);
    			  }
    			  else
    			  {
    				  ObjectFileObjectSessionFacade ofosf = new ObjectFileObjectSessionFacade(sessionController);
    				  ofosf.setGlobalObjectClientBeanDefinition(fileDef);
    				  // The format object is written onto the shared fileDef before the copy is
    				  // created, so each conversion overwrites the value left by the previous one.
    				  fileDef.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(((FileObjectClientBean)go).getFormatObject()));
    				  ofosf.setWithTransaction(false);
    				  ofosf.setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, go.getName());
    				  ofosf.setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, gocb.getAcl());
    				  ofosf.setScopeACLs(gocb.getScopeAcls());
    		          ofosf.setContentStream(((FileObjectClientBean)go).getContentStream());
    		          // The copy takes the source's name and content stream and the owning
    		          // object's ACL and scope ACLs; the source is deleted only after the copy was
    		          // created and listed.
    		          v.addElement(ofosf.create());
                      go.delete();
    			  }
              }catch(Exception e){e.printStackTrace(System.err); throw e;}
    	  }
      }
      
      // No-access entries are loaded and related unchanged, with no class check; null entries and
      // ids that fail to parse or load are skipped silently, whereas a failure among the main
      // entries is printed and rethrown.
      if(filesNoAccess != null)
      {
    	  len = filesNoAccess.length;

    	  for(int i=0; i < len; i++)
    	  {
    		  if(filesNoAccess[i] != null)
    	      {
    			  String sId = su.getStringFromPos(filesNoAccess[i],"||",1);
    	          Long id = null;
    	          
    	          try{
    	        	  id = new Long(sId);
    	        	  v.addElement(sessionController.getGlobalObjectById(id));
    	          }catch(Exception e){}
    	      }
    	  }
      }
      
      // The result lists kept or converted main entries first, followed by the no-access objects,
      // each group in entry order.
      len = v.size();
      values = new GlobalObjectClientBean[len];
      
      for(int i=0; i < len; i++)
      {
    	  values[i] = (GlobalObjectClientBean)v.elementAt(i);
      }
      
      storeObjects(gocb, values, relDef, className);
    }
  }

  public LinkObjectClientBeanDefinition getLinkDefinition()
  {
    return linkDefinition;
  }

  public void setLinkDefinition(LinkObjectClientBeanDefinition linkDefinition)
  {
    this.linkDefinition = linkDefinition;
  }

  public ObjectFileObjectClientBeanDefinition getFileDefinition()
  {
    return fileDefinition;
  }

  public void setFileDefinition(ObjectFileObjectClientBeanDefinition fileDefinition)
  {
    this.fileDefinition = fileDefinition;
  }

  public ObjectMediaObjectClientBeanDefinition getMediaDefinition()
  {
    return mediaDefinition;
  }

  public void setMediaDefinition(ObjectMediaObjectClientBeanDefinition mediaDefinition)
  {
    this.mediaDefinition = mediaDefinition;
  }

  /**
   * @return the linkRelationClassName
   */
  public String getLinkRelationClassName() {
    return linkRelationClassName;
  }

  /**
   * @param linkRelationClassName the linkRelationClassName to set
   */
  public void setLinkRelationClassName(String linkRelationClassName) {
    this.linkRelationClassName = linkRelationClassName;
  }

  /**
   * @return the fileRelationClassName
   */
  public String getFileRelationClassName() {
    return fileRelationClassName;
  }

  /**
   * @param fileRelationClassName the fileRelationClassName to set
   */
  public void setFileRelationClassName(String fileRelationClassName) {
    this.fileRelationClassName = fileRelationClassName;
  }

  /**
   * @return the mediaRelationClassName
   */
  public String getMediaRelationClassName() {
    return mediaRelationClassName;
  }

  /**
   * @param mediaRelationClassName the mediaRelationClassName to set
   */
  public void setMediaRelationClassName(String mediaRelationClassName) {
    this.mediaRelationClassName = mediaRelationClassName;
  }

}
