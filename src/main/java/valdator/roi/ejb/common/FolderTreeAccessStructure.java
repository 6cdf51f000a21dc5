/*
 * Builds an in-memory graph of folder nodes below a start folder, keyed by object id in
 * folderHash, and walks it to fill resultList with protocol beans. findNonGrantedFolderTrees makes
 * nodes only where an item's ACL differs from the enclosing node's ACL. It then checks every
 * granted grantee of each node against that node and all its ancestors, and records each node
 * where the 0x04 effective-access check fails. getDObjectAccessStructure makes a node for every
 * subfolder and marks nodes with their own ACL, plus their ancestors, visible. It then lists the
 * visible folders depth-first with the directory object's access level. Each public scan replaces
 * folderHash and resultList, so printing or getResultList must follow a scan.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class scan a folder tree and find non granted folder trees
 * (the folder tree structure is not granted)
 *
 */
public class FolderTreeAccessStructure {
  private SessionController sessionController = null;
  /**
   * Maps a folder object id (Long) to its node bean, so an object reached more than once always
   * resolves to the same node.
   */
  private Hashtable folderHash = null;
  private Hashtable processedHash = null;
  /**
   * Protocol entries of the last scan. It is null until a scan has run, so calling a print method
   * first throws NullPointerException.
   */
  private ArrayList resultList = null;

   /**
   * Constructor
   * @param s SessionController
   */
  public FolderTreeAccessStructure(SessionController s) {
    this.sessionController = s;
  }


  /**
   * Search for folder tree structure without inheritance for the grantees
   * @param startFolder start Foldr for search
   */
  public void findNonGrantedFolderTrees(FolderObjectClientBean startFolder) throws Exception {
    // A fresh map per scan keeps nodes from an earlier scan out of this graph.
    folderHash = new Hashtable();

    FolderTreeAccessStructureBean rootBean = new FolderTreeAccessStructureBean();
    rootBean.setAcl(startFolder.getAcl());
    rootBean.setObject(startFolder);
    // The root is registered too, so an item with the start folder's id reuses the root node
    // instead of creating a second one.
    folderHash.put((Long) startFolder.getId(), rootBean);
    // The depth argument only controls the indentation of the log output.
    buildUpFolderTreeStructure(startFolder, rootBean, 0);

    resultList = new ArrayList();
    // The scan starts with the root's children, so the root's own ACL is never used as an origin;
    // it is only checked as an ancestor.
    scanAccessStructure(rootBean, resultList);
  }



  /**
   * Builds the folder tree below the start folder together with the effective access level of the directory object
   * @param startFolder start Folder for search
   * @param dObject directory object whose access is checked
   */
  public void getDObjectAccessStructure(FolderObjectClientBean startFolder, DirectoryObjectClientBean dObject) throws Exception {
    folderHash = new Hashtable();
    processedHash = new Hashtable();

    FolderTreeDObjectAccessStructureBean rootBean = new FolderTreeDObjectAccessStructureBean();
    rootBean.setAcl(startFolder.getAcl());
    rootBean.setObject(startFolder);
    // The root is depth 0 and visible, so the result list always starts with the start folder; its
    // children are built at depth 1.
    rootBean.setDepth(0);
    rootBean.setVisible(true);
    folderHash.put((Long) startFolder.getId(), rootBean);
    // The start folder's ACL id is the reference value, so a direct subfolder gets its own ACL
    // only when it differs from it.
    buildUpFolderTreeDObjectStructure(startFolder, rootBean, dObject, 1, ((Long) startFolder.getAcl().getId()).longValue());

    resultList = new ArrayList();
    // The 0 passed here is overwritten inside each emitted node.
    buildDObjectResultList(rootBean, resultList, dObject, 0);
  }


  /**
   * Print the protocol to System.err
   */
  public void printProtocol() {
    System.err.println("Protocol: ");
    int len = resultList.size();
    for (int i = 0; i < len; i++) {
      FolderTreeAccessStructureProtocolBean protocolBean = (FolderTreeAccessStructureProtocolBean) resultList.get(i);
      System.err.println("Add grantee \"" + protocolBean.getGrantee() + " (" + protocolBean.getType() + ")\" to the ACL \"" + protocolBean.getAcl() + "\" in path \"" + protocolBean.getPath() +
          "\". Origin from ACL \"" + protocolBean.getOriginAcl() + "\" in path \"" + protocolBean.getOriginPath() + "\"");
      System.err.println("");
    }
  }



  /**
   * Print the protocol to System.err
   */
  public void printDObjectProtocol() {
    System.err.println("Protocol: ");
    int len = resultList.size();
    for (int i = 0; i < len; i++) {
      FolderTreeDObjectAccessStructureProtocolBean protocolBean = (FolderTreeDObjectAccessStructureProtocolBean) resultList.get(i);
      // Two spaces per level; for example, depth 2 prints four spaces before the name.
      int depth = protocolBean.getDepth();
      String inset = "";
      for (int d = 0; d < depth; d++) inset += "  ";
      System.err.print(inset + "" + protocolBean.getName());
      if (protocolBean.getAcl() != null) System.err.print(", " + protocolBean.getAcl());
      // Only the levels 0 to 4 set by buildDObjectResultList have labels; any other value prints
      // just name and ACL.
      if (protocolBean.getAccessLevel() == 0) System.err.print(", none");
      else if (protocolBean.getAccessLevel() == 1) System.err.print(", read");
      else if (protocolBean.getAccessLevel() == 2) System.err.print(", proteced");
      else if (protocolBean.getAccessLevel() == 3) System.err.print(", write");
      else if (protocolBean.getAccessLevel() == 4) System.err.print(", all");
      System.err.println("");
    }
  }

  /**
   * Visits the graph depth-first through the child lists, which hold each node once. Each granted
   * entry of a child's ACL is checked against that child and upward, and the recursion runs after
   * the checks, so entries appear in pre-order. Entries whose getGranted is false are skipped.
   */
  private void scanAccessStructure(FolderTreeAccessStructureBean bean, ArrayList resultList) throws Exception {
    ArrayList childs = bean.getChilds();
    if (childs != null) {
      int len = childs.size();
      for (int i = 0; i < len; i++) {
        FolderTreeAccessStructureBean child = (FolderTreeAccessStructureBean) childs.get(i);
        AccessControlListObjectClientBean acl = child.getAcl();
        AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
        if (aces != null) {
          int lenA = aces.length;
          for (int a = 0; a < lenA; a++) {
            if (aces[a].getGranted()) {
              DirectoryObjectClientBean grantee = aces[a].getGrantee();
              checkRootContact(child, grantee, resultList, acl, child.getObject());
            }
          }
        }
        scanAccessStructure(child, resultList);
      }
    }
  }

  /**
   * Records a protocol entry on the node when the grantee fails the 0x04 effective-access check
   * there, then repeats the check on every parent up to the root. A node with several parents is
   * reached through each of them, so the same ancestor can be reported more than once for one
   * grantee.
   */
  private void checkRootContact(FolderTreeAccessStructureBean child, DirectoryObjectClientBean grantee, ArrayList resultList, AccessControlListObjectClientBean originAcl,
                                GlobalObjectClientBean originObject) throws Exception {
    if (!child.getObject().checkEffectiveAccess(grantee, 0x04)) {
      FolderTreeAccessStructureProtocolBean protocolBean = new FolderTreeAccessStructureProtocolBean();
      protocolBean.setGrantee(grantee.getName());
      protocolBean.setGranteeId((Long) grantee.getId());
      // Any grantee that is not a directory user is labelled group.
      protocolBean.setType((grantee instanceof DirectoryUserObjectClientBean) ? "user" : "group");
      protocolBean.setAcl(child.getAcl().getName());
      protocolBean.setAclId((Long) child.getAcl().getId());
      protocolBean.setPath(child.getObject().getAnyFolderPath());
      protocolBean.setPathId((Long) child.getObject().getId());
      protocolBean.setOriginAcl(originAcl.getName());
      protocolBean.setOriginAclId((Long) originAcl.getId());
      protocolBean.setOriginPath(originObject.getAnyFolderPath());
      protocolBean.setOriginPathId((Long) originObject.getId());
      resultList.add(protocolBean);
    }

    if (child.getParents() != null) {
      int len = child.getParents().size();
      for (int i = 0; i < len; i++) {
        FolderTreeAccessStructureBean parentBean = (FolderTreeAccessStructureBean) child.getParents().get(i);
        checkRootContact(parentBean, grantee, resultList, originAcl, originObject);
      }
    }
  }


  /**
   * Recursively adds nodes under parentBean for the items of folder; items that share the node's
   * ACL are looked through rather than given a node.
   */
  private void buildUpFolderTreeStructure(FolderObjectClientBean folder, FolderTreeAccessStructureBean parentBean, int depth) throws Exception {
    String inset = "";
    for (int i = 0; i < depth; i++) inset += "  ";

    // This is the ACL id of the nearest node, not necessarily of the folder being read.
    long actualAclId = ((Long) parentBean.getAcl().getId()).longValue();
    GlobalObjectClientBean[] subItems = folder.getItems();
    if (subItems != null) {
      int len = subItems.length;
      for (int i = 0; i < len; i++) {
        // Example: the node has ACL 10; a subfolder with ACL 10 gets no node and its items are
        // compared to 10 again at the same depth, while a subfolder with ACL 12 gets its own node.
        if (((Long) subItems[i].getAcl().getId()).longValue() != actualAclId) {
          FolderTreeAccessStructureBean newBean = null;
          boolean isNew = false;
          // Nodes are looked up by object id, so an object reached by more than one path shares
          // one bean and gathers every node above it as a parent. It is listed as a child and
          // descended only on its first visit.
          if (folderHash.containsKey((Long) subItems[i].getId())) newBean = (FolderTreeAccessStructureBean) folderHash.get((Long) subItems[i].getId());
          else {
            isNew = true;
            newBean = new FolderTreeAccessStructureBean();
            newBean.setAcl(subItems[i].getAcl());
            newBean.setObject(subItems[i]);

            folderHash.put((Long) subItems[i].getId(), newBean);
          }

          ArrayList parentList = newBean.getParents();
          if (parentList == null) {
            parentList = new ArrayList();
            newBean.setParents(parentList);
          }
          // The parent is added on every visit, which is how checkRootContact reaches every path
          // above a shared node.
          parentList.add(parentBean);

          ArrayList childs = parentBean.getChilds();
          if (childs == null) {
            childs = new ArrayList();
            parentBean.setChilds(childs);
          }
          // Added as a child only on the first visit, so the scan reaches each node once.
          if (isNew) childs.add(newBean);

          System.err.println(inset + "Processing Folder: ");
          System.err.println(inset + "  FullPath: " + subItems[i].getAnyFolderPath());
          System.err.println(inset + "  ACL:      " + subItems[i].getAcl().getName());
          System.err.println("");

          // Non-folder items become leaf nodes; a revisited folder is not descended again.
          if (isNew && subItems[i].getIsFolder()) buildUpFolderTreeStructure((FolderObjectClientBean) subItems[i], newBean, depth + 1);
        } else {
          // Same parentBean and depth: the folder is transparent and its items attach directly to
          // the current node.
          if (subItems[i].getIsFolder()) buildUpFolderTreeStructure((FolderObjectClientBean) subItems[i], parentBean, depth);
        }
      }
    }
  }


  /**
   * Unlike buildUpFolderTreeStructure, every subfolder gets a node and non-folder items are
   * ignored. actualAclId is the ACL id of the direct parent folder.
   */
  private void buildUpFolderTreeDObjectStructure(FolderObjectClientBean folder, FolderTreeDObjectAccessStructureBean parentBean, DirectoryObjectClientBean dObject,
                                                 int depth, long actualAclId) throws Exception {
    String inset = "";
    for (int i = 0; i < depth; i++) inset += "  ";

    GlobalObjectClientBean[] subItems = folder.getItems();
    if (subItems != null) {
      int len = subItems.length;
      for (int i = 0; i < len; i++) {
        if (subItems[i].getIsFolder()) {
          FolderTreeDObjectAccessStructureBean newBean = null;
          if (folderHash.containsKey((Long) subItems[i].getId())) newBean = (FolderTreeDObjectAccessStructureBean) folderHash.get((Long) subItems[i].getId());
          else {
            newBean = new FolderTreeDObjectAccessStructureBean();
            newBean.setObject(subItems[i]);
            folderHash.put((Long) subItems[i].getId(), newBean);
          }

          ArrayList parentList = newBean.getParents();
          if (parentList == null) {
            parentList = new ArrayList();
            newBean.setParents(parentList);
          }
          parentList.add(parentBean);

          ArrayList childs = parentBean.getChilds();
          if (childs == null) {
            childs = new ArrayList();
            parentBean.setChilds(childs);
          }

          // Linear search by object id, so a folder met again under the same parent is not listed
          // twice.
          boolean dontAdd = false;
          int lenC = childs.size();
          for (int c = 0; c < lenC; c++) {
            FolderTreeDObjectAccessStructureBean oneChild = (FolderTreeDObjectAccessStructureBean) childs.get(c);
            if (((Long) oneChild.getObject().getId()).longValue() == ((Long) newBean.getObject().getId()).longValue()) {
              dontAdd = true;
              break;
            }
          }

          if (!dontAdd) childs.add(newBean);

          // On a revisit the depth is overwritten with the latest value.
          newBean.setDepth(depth);

          // The ACL is attached only when it differs from the parent folder's ACL; otherwise the
          // result line shows no ACL name for that folder.
          if (((Long) subItems[i].getAcl().getId()).longValue() != actualAclId) {
            newBean.setAcl(subItems[i].getAcl());

            System.err.println(inset + "Processing Folder: ");
            System.err.println(inset + "  FullPath: " + subItems[i].getAnyFolderPath());
            System.err.println(inset + "  ACL:      " + subItems[i].getAcl().getName());
            System.err.println("");

            // Makes this node and every ancestor visible, so each folder with its own ACL is shown
            // together with its path from the root.
            changeParentState(newBean, true);
          }
          if (subItems[i].getIsFolder()) {
            long newActualAclId = ((Long) subItems[i].getAcl().getId()).longValue();
            // Each level passes its own ACL id, and recursion also runs for folders already in the
            // map.
            buildUpFolderTreeDObjectStructure((FolderObjectClientBean) subItems[i], newBean, dObject, depth + 1, newActualAclId);
          }
        }
      }
    }
  }


  /**
   * Marks the node visible, then sets the given visibility on each parent, recursing up to nodes
   * without parents. The only caller passes true.
   */
  private void changeParentState(FolderTreeDObjectAccessStructureBean newBean, boolean visibility) throws Exception {
    newBean.setVisible(true);
    ArrayList al = newBean.getParents();
    if (al != null) {
      int len = al.size();
      for (int i = 0; i < len; i++) {
        FolderTreeDObjectAccessStructureBean pBean = (FolderTreeDObjectAccessStructureBean) al.get(i);
        pBean.setVisible(visibility);
        changeParentState(pBean, visibility);
      }
    }
  }

  /**
   * Only visible folder nodes are emitted, and their children are visited only through them.
   * Because changeParentState marks ancestors, no visible node lies below an invisible one.
   */
  private void buildDObjectResultList(FolderTreeDObjectAccessStructureBean bean, ArrayList resultList, DirectoryObjectClientBean dObject, long accessLevel) throws Exception {
    if (bean.getVisible() && bean.getObject() instanceof FolderObjectClientBean) {
      FolderTreeDObjectAccessStructureProtocolBean protBean = new FolderTreeDObjectAccessStructureProtocolBean();
      if (bean.getAcl() != null) {
        protBean.setAcl(bean.getAcl().getName());
        protBean.setAclId((Long) bean.getAcl().getId());
      }

      // The masks are tried from level 4 down and the first passing check wins. For example, a
      // dObject passing 0x08 but not 0x10 gets level 3; passing none gives 0.
      accessLevel = 0;
      if (bean.getObject().checkEffectiveAccess(dObject, 0x10)) accessLevel = 4;
      else if (bean.getObject().checkEffectiveAccess(dObject, 0x08)) accessLevel = 3;
      else if (bean.getObject().checkEffectiveAccess(dObject, 0x4000)) accessLevel = 2;
      else if (bean.getObject().checkEffectiveAccess(dObject, 0x01)) accessLevel = 1;

      protBean.setAccessLevel(accessLevel);
      protBean.setFolderObject((FolderObjectClientBean) bean.getObject());
      protBean.setName(bean.getObject().getName());

      protBean.setDepth(bean.getDepth());

      resultList.add(protBean);

      // Children follow in build order, so the list is pre-order and depth supplies the
      // indentation.
      ArrayList al = bean.getChilds();
      if (al != null) {
        int len = al.size();
        for (int i = 0; i < len; i++) {
          FolderTreeDObjectAccessStructureBean pBean = (FolderTreeDObjectAccessStructureBean) al.get(i);
          buildDObjectResultList(pBean, resultList, dObject, accessLevel);
        }
      }
    }
  }



  /**
   * Test method
   * @param args command line args
   */
  public static void main(String[] args) {
    // Test program: it connects as the configured system user, builds the structure for a fixed
    // folder and user, and prints it.
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setAuthInterface(new ServiceAuthInterface());
      credential.setModulInfo("FolderTreeAccessStructure");
      SessionController sessionController = SessionController.connect(credential);

      FolderTreeAccessStructure ts = new FolderTreeAccessStructure(sessionController);

      FolderObjectClientBean startFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/Allgemeiner Testordner/Objekte");
      DirectoryObjectClientBean dObject = sessionController.getUserByName("d4wdemo_en");

      ts.getDObjectAccessStructure(startFolder, dObject);
      ts.printDObjectProtocol();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
    System.err.println("Ende of Test-Program");
  }


  /**
   * returns the result list of the scan
   * @return ArrayList
   */
  public ArrayList getResultList() {
    // Holds FolderTreeAccessStructureProtocolBean or FolderTreeDObjectAccessStructureProtocolBean
    // entries, depending on which scan ran last.
    return resultList;
  }

}
