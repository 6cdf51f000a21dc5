/*
 * Looks for relation objects whose left object id no longer appears among the global objects and
 * removes the first one found. main logs in as the system user and calls test(), which opens a
 * transaction and builds a search joining the internal-object, relation and folder-delete-relation
 * classes, filtered by an SQL subquery on the left-object attribute. When results come back, the
 * first is repointed and deleted and the transaction ends; when none come back the generated SQL
 * is printed. Any exception leaves rth set, so the finally block aborts the transaction.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class TestDeleteFolderDeletedRelations
{  
  private SessionController sessionController = null;
  
  public TestDeleteFolderDeletedRelations(SessionController sessionController)
  {
    this.sessionController=sessionController;
  }
  

  
  public void test() throws Exception
  {
    RoiTransactionHandler rth=null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();
      
      SearchClass sc = new SearchClass(sessionController);                                  
      sc.setBindOn();
      sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME,RelationObjectClientBean.CLASS_NAME,FolderDeleteRelationObjectClientBean.CLASS_NAME});
      // The two joins chain the three classes, internal object to relation and relation to
      // folder-delete relation, so a match has to span all three.
      sc.setJoin(InternalObjectClientBean.CLASS_NAME,null,RelationObjectClientBean.CLASS_NAME,null);
      sc.setJoin(RelationObjectClientBean.CLASS_NAME,null,FolderDeleteRelationObjectClientBean.CLASS_NAME,null);                                
      sc.setSearchClauseAND();
      // NOT_IN against the subquery keeps relations whose left-object id is absent from the ids in
      // the globalobject table; the false flag's meaning is defined by SearchClass.
      sc.setAttributeNOT_IN(RelationObjectClientBean.CLASS_NAME,RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
              "select id from globalobject aaa",false);
      sc.setSearchClauseAND();
      // The search is opened on the internal-object class, which is why the results are read as
      // InternalObjectClientBean items.
      sc.openSearch(InternalObjectClientBean.CLASS_NAME);
      InternalObjectClientBean[] objects = sc.getItemsInternalObject();
      if (objects!=null)
      {
        System.err.println("Anzahl gefunden"+objects.length);
        // Only the first hit is handled per run, and the cast relies on that hit being a relation
        // object.
        RelationObjectClientBean rel=(RelationObjectClientBean)objects[0];
        // Before the delete, the left end is set to the relation's own right object, replacing the
        // left reference that the search found missing.
        rel.setLeftObject(rel.getRightObject());
        rel.delete();
      }
      else
        System.err.println("NICHTS gefunden : SQL\n"+sc.getSQL());
      rth.end();
      // Clearing rth after end tells the finally block that the transaction is already closed, so
      // it is not aborted a second time.
      rth=null;
    }
    catch (Exception e)
    {
      // errors are ignored, the open transaction is aborted below
    }
    finally
    {
      try
      {
        if (rth!=null)
        {
          rth.abort();
          rth=null;
        }
      }
      catch (Exception ee)
      {
      }      
    }
  }
  
  public static void main(String[] args)
  {
    System.err.println("Hallo");
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestDeleteFolderDeletedRelations");
      SessionController sessionController = SessionController.connect(credential);
      
      TestDeleteFolderDeletedRelations testDeleteFolderDeletedRelations=new TestDeleteFolderDeletedRelations(sessionController);
      testDeleteFolderDeletedRelations.test();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }    
    System.err.println("Ende Programm");
  }
  
  
   
}
