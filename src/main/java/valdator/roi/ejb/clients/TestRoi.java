/*
 * Manual test routines run against a ROI server through the SessionController held in the field:
 * deleting numbered test users, groups and ACLs, leaving an ACL, timing home lookups, dumping XML,
 * copying a mail, counting folder items and locating objects by path or id. Most routines take the
 * current time first and print the elapsed milliseconds at the end. main opens its own session
 * with fixed credentials and prints the index XML of one object found by id. Two recursive helpers
 * copy folder trees between the local disk and ROI folders, one in each direction.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.home.SystemSessionHome;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

public class TestRoi {
  private SessionController sessionController = null;
  public TestRoi(SessionController sessionController) {
    this.sessionController = sessionController;
  } 
  
   /**
    * Looks the user up by name and does nothing if none exists. Before deleting, the definition
    * gets the system options deleteUserHome and childUser, the latter set to the logged-in user,
    * and both travel with the delete call.
    */
   private void deleteTestUser(SessionController sessionController, String userName) throws Exception{
    DirectoryUserObjectClientBean ducb = sessionController.getUserByName(userName);
    if(ducb != null){
      DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition)ducb.getNewDefinition(sessionController);
      def.setSystemOption("deleteUserHome", "");
      def.setSystemOption("childUser", sessionController.getLoginUser());
      ducb.delete(def);
    }
    
    
  }
  private void deleteGroup(String groupName) throws Exception{
    DirectoryGroupObjectClientBean group = sessionController.getGroupByName(groupName);
    if(group != null)
      group.delete();
  }
  private void deleteAcl(String aclName) throws Exception{
    AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
    if(acl != null)
      acl.delete();
  }
  
  /**
   * Deletes ten numbered objects of each kind: users first, then groups, then ACLs. Each index is
   * zero-padded to five digits, so i = 7 appends the suffix 00007 to the key from
   * TestCreateXMLForUsersGroupAndACL. The helpers skip names that are not found.
   */
  public void deleteUserAndGroupAndAcl() throws Exception{
    int anz = 10;
    DecimalFormat df = new DecimalFormat("00000");
    for(int i=0;i<anz;i++){
      String iStr = df.format(new Long(""+i).longValue());
      TestRoi.this.deleteTestUser(sessionController, TestCreateXMLForUsersGroupAndACL.userKey+iStr);
    }
    for(int i=0;i<anz;i++){
      String iStr = df.format(new Long(""+i).longValue());
      TestRoi.this.deleteGroup(TestCreateXMLForUsersGroupAndACL.groupKey+iStr);
    }
    for(int i=0;i<anz;i++){
      String iStr = df.format(new Long(""+i).longValue());
      TestRoi.this.deleteAcl(TestCreateXMLForUsersGroupAndACL.aclKey+iStr);
    }
  }
  
  public void testLeaveAcl(String path, String nameAcl) throws Exception{
    long time = new Date().getTime();
    GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPathOrId(path);
    // The ACL is looked up by name and passed with null as the second argument; the elapsed time
    // covers both lookups and the leave call.
    gocb.leaveAcl(sessionController.getAclByName(nameAcl), null);
    System.err.println("leaveAcl : " + (new Date().getTime() - time));
  }
  
  /**
   * Times repeated EJB home lookups: 13000 outer passes with three lookups of ejb/SystemSession
   * each, 39000 lookups in all, then prints the milliseconds and k.
   */
  public void testLoop() throws Exception{
    long time = new Date().getTime();
    
    int len = 13000;
    String a = "HGHGFGFG";
    String b = "cde";
    
    Vector v = new Vector();
    int k = 0;
    for(int i=0;i<len;i++){
      k++;
      for(int s=0;s<3;s++){
        
        SystemSessionHome home = (SystemSessionHome)EJBHomeHolder.getHome("ejb/SystemSession");
      }
      
      for(int j=0;j < 0;j++){
        long val1 = new Date().getTime();
        long val2 = new Date().getTime();
        k++;
        if(a.equalsIgnoreCase("STRING") ||
            a.equalsIgnoreCase("DATE") ||
            a.equalsIgnoreCase("FLOAT") ||
            a.equalsIgnoreCase("HUGO") ||
            a.equalsIgnoreCase("ANTON") ||
            a.equalsIgnoreCase("KJHKJHJK") ||
            a.equalsIgnoreCase("KGRTZ FZH") ||
            a.equalsIgnoreCase("FDGFDRT") ||
            a.equalsIgnoreCase("ZTTZTR") ||
            a.equalsIgnoreCase("JHHJHG") ||
            a.equalsIgnoreCase("FGDF") ||
            a.equalsIgnoreCase("TERERR")){
          
        }
      }
    }
    System.err.println("loop : " + (new Date().getTime() - time)+"( k = "+k+")");
    
  }
  
  public void testGetXml(String path) throws Exception{
    long time = new Date().getTime();
    GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPathOrId(path);
    System.err.println("------------------------------------------------");
    System.err.println(cocb.getXml());
  }
  
  public void copyEmail() throws Exception{
    long time = new Date().getTime();
    GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Home/roi/Mail/inbox/First Mail.eml");
    // The copy is made from the original's definition renamed to First Mail copy.eml, and addItem
    // below then places it in the inbox folder.
    GlobalObjectClientBeanDefinition cdef = (GlobalObjectClientBeanDefinition)cocb.getDefinition(sessionController);
    cdef.setName("First Mail copy.eml");
    GlobalObjectClientBean coCopy = (GlobalObjectClientBean)cocb.copy(cdef);
    FolderObjectClientBean focb = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/roi/Mail/inbox");
    focb.addItem(coCopy);
    System.err.println("copy : " + (new Date().getTime() - time));
  }
  
  public void testGetItems(String path) throws Exception{
    long time = new Date().getTime();
    System.err.println("getItems path = " + path);
    FolderObjectClientBean focb = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(path);
    // Fetches folder-only and non-folder items both as arrays and as counts, so the printed
    // lengths and counts can be compared; a null array is printed as 0.
    GlobalObjectClientBean [] gocb = focb.getItemsOnlyFolder();
    System.err.println("Folder Only = " + (gocb != null ? gocb.length : 0));
    int count = focb.getItemsCountOnlyFolder();
    System.err.println("Folder Only (count) = " + count);
    gocb = focb.getItemsNoFolder();
    System.err.println("No Folder = " + (gocb != null ? gocb.length : 0));
    count = focb.getItemsCountNoFolder();
    System.err.println("No Folder (count) = " + count);
    System.err.println("getItems : " + (new Date().getTime() - time));
  }
  
  public void testFindGlobalObjectByPath(String path) throws Exception{
    long time = new Date().getTime();
    System.err.println("getItems path = " + path);
    GlobalObjectClientBean focb = sessionController.findGlobalObjectByPath(path);
    // Prints where the object lies and its class name, followed by the milliseconds taken by the
    // lookup and both calls.
    System.err.println("focb : " + focb.getAnyFolderPath());
    System.err.println("focb : " + focb.getClassName());
    System.err.println("getItems : " + (new Date().getTime() - time));
  }
  
  public void testGetGlobalObjectById(Long id) throws Exception{
    long time = new Date().getTime();
    System.err.println("getItems id = " + id);
    // Gives the same output as the path lookup, but finds the object by its id.
    GlobalObjectClientBean focb = sessionController.getGlobalObjectById(id);
    System.err.println("focb : " + focb.getAnyFolderPath());
    System.err.println("focb : " + focb.getClassName());
    System.err.println("getItems : " + (new Date().getTime() - time));
  }
  
  
  public void testIsInTheSamePath() {
    try{
    FolderObjectClientBean foDest = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files/a/b/c");
    FolderObjectClientBean foSource = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files/a");
    RoiFileSystem rfs = new RoiFileSystem(sessionController);
    // Folder a is an ancestor of a/b/c, so this asks RoiFileSystem whether the two lie on one
    // path; any exception is printed here rather than thrown.
    System.err.println("is in path " + rfs.isFolderInTheSamePath(foSource, foDest));
    }catch(Exception e){
      e.printStackTrace(System.err);
    }
  }
  
  public static void main(String[] args) {

    System.err.println("Hallo");
    
    try {
     

      CredentialObject credential = new CredentialObject();
      credential.setUserName("roi");
      credential.setPassWord("<password>");
      credential.setUseDesEncryption(true);
      credential.setModulInfo("TestRoi");
      SessionController sessionController = SessionController.connect(credential);

      GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(1010708L));
            
      System.err.println(gocb.getParseableForIndexXml());
      
      System.err.println("Thats it!");
    }
    
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }
    
  }
  
  

  /**
   * Recreates every subdirectory below f as a ROI folder under lo, with the directory name and a
   * fixed description, and then descends into it; plain files are skipped. listFiles returns null
   * for a non-directory or on an I/O error, which ends that branch.
   */
  private static void createFolderRec(SessionController sessionController, File f, FolderObjectClientBean lo) throws Exception{
    File [] fArr = f.listFiles();
    if(fArr != null) {
      int len = fArr.length;
      for(int i=0;i<len;i++) {
        if(fArr[i].isDirectory()) {
          FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sessionController);
          def.setName(fArr[i].getName());
          def.setDescription("Dies ist eine ROI Beschreibung");
          FolderObjectClientBean focb = (FolderObjectClientBean)sessionController.createGlobalObject(def);
          lo.addItem(focb);
          createFolderRec(sessionController, fArr[i], focb);
        } 
      }
    }
    
  }

  /**
   * Works the other way round: for each folder item of lo it creates a local directory of the same
   * name inside f and descends into it, skipping non-folder items. The path is joined with a
   * backslash, and an existing directory is reused, since the mkdir result is not checked.
   */
  private static void readFolderRec(SessionController sessionController, File f, FolderObjectClientBean lo) throws Exception{
    GlobalObjectClientBean[] goArr = (GlobalObjectClientBean[])lo.getItems();
    if(goArr != null) {
      int len = goArr.length;
      for(int i=0;i<len;i++) {
        if(!sessionController.isFolder(goArr[i]))
          continue;
        
        FolderObjectClientBean focb = (FolderObjectClientBean)goArr[i];
        String name = focb.getName();
        File fNew = new File(f.getAbsoluteFile() + "\\" + name);
        fNew.mkdir();
        readFolderRec(sessionController, fNew, focb);
      }
    }
  }

}
