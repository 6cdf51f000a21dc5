/*
 * Reads the MetaDb straight from the repository through a SessionController, returning the same
 * NodeBean types as the cached tree. A slash-separated path is resolved from the
 * "/valdator/ngos/MetaDb" folder, with property groups treated as transparent: a name is first
 * matched against direct children, then searched inside each group folder. get turns an entry into
 * an EntryBean carrying its value and a bundle into a BundleBean; any other object yields null.
 * list flattens a bundle's or group's children through nested groups, filtered by type. Each
 * public call increments a request counter.
 */
package valdator.roi.metadb.cache;

import valdator.agceptit.metadb.client.statistic.MetaDbStatistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.cache.tree.Entry;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NoCache {

   private static final SystemStatistic stat = MetaDbStatistic.getInstance();
   
   private NoCache() {
   }
   
   public static NodeBean get(SessionController sessionController, String path) throws Exception {
      stat.count("MetaDb no cache property requests", 1);
      return get(lookup(sessionController, path));
   }
   
   public static List<NodeBean> list(SessionController sessionController, String path, Node.Type type) throws Exception {
      stat.count("MetaDb no cache property requests", 1);
      return list(lookup(sessionController, path), type);
   }
   
   /**
    * A group, an unknown type or a null lookup result (instanceof is false for null) all return
    * null, so a missing path gives null rather than an exception.
    */
   private static NodeBean get(GlobalObjectClientBean obj) throws Exception {
      if (obj instanceof MetaDbPropertyEntryObjectClientBean) {
         EntryBean bean = new EntryBean();
         bean.setId(obj.getId());
         bean.setName(obj.getName());
         bean.setValue(Entry.getValue(obj));
         return bean;
         
      } else if (obj instanceof MetaDbPropertyBundleObjectClientBean) {
         BundleBean bean = new BundleBean();
         bean.setId(obj.getId());
         bean.setName(obj.getName());
         return bean;
         
      } else {
         return null;
      }
   }
   
   /**
    * Listing an entry is rejected; a null or unrecognized object returns null instead of an empty
    * list.
    */
   private static List<NodeBean> list(GlobalObjectClientBean obj, Node.Type type) throws Exception {
      if (obj instanceof MetaDbPropertyEntryObjectClientBean) {
         throw new UnsupportedOperationException();
         
      } else if (obj instanceof MetaDbPropertyBundleObjectClientBean) {
         List<NodeBean> result = new ArrayList<>();
         gatherChildren((FolderObjectClientBean)obj, type, result);
         return result;
         
      } else if (obj instanceof MetaDbPropertyGroupObjectClientBean) {
         List<NodeBean> result = new ArrayList<>();
         gatherChildren((FolderObjectClientBean)obj, type, result);
         return result;
         
      } else {
         return null;
      }
   }
   
   /**
    * Groups are never added themselves; their children are inlined at the group's position. For
    * example, a bundle with items [G, F], where G holds E, yields [E, F] when the type is null.
    */
   private static void gatherChildren(FolderObjectClientBean folder, Node.Type type, List<NodeBean> result) throws Exception {
      GlobalObjectClientBean[] objs = folder.getItems();
      if (objs == null) {
         return;
      }
      for (GlobalObjectClientBean obj : objs) {
         if (obj instanceof MetaDbPropertyGroupObjectClientBean) {
            // The type filter is not applied to groups, so nested groups are always descended
            // into.
            gatherChildren((FolderObjectClientBean)obj, type, result);
         } else if (matchType(type, obj)) {
            result.add(get(obj));
         }
      }
   }
   
   /**
    * A null type accepts every non-group item; Type constants other than BUNDLE and ENTRY match
    * nothing.
    */
   private static boolean matchType(Node.Type type, GlobalObjectClientBean obj) {
      if (type == null) {
         return true;
      }
      switch (type) {
         case BUNDLE:
            return obj instanceof MetaDbPropertyBundleObjectClientBean;
         case ENTRY:
            return obj instanceof MetaDbPropertyEntryObjectClientBean;
         default:
            return false;
      }
   }

   private static GlobalObjectClientBean lookup(SessionController sc, String path) throws Exception {
      // split drops trailing empty strings, so "/a//b/" becomes ["", "a", "", "b"]; an empty path
      // becomes [""], which resolves to the root folder itself.
      return lookup(sc, (FolderObjectClientBean)sc.findGlobalObjectByPath("/valdator/ngos/MetaDb"), Arrays.asList(path.split("/"))); 
   }
   
   private static GlobalObjectClientBean lookup(SessionController sc, GlobalObjectClientBean object, List<String> path) throws Exception {
      if (path.isEmpty()) {
         return object;
      }
      String name = path.get(0);
      List<String> tail = path.subList(1, path.size());
      // Empty segments are skipped without descending.
      if (name.isEmpty()) {
         // caused by a leading slash or multiple slashes
         return lookup(sc, object, tail);
      }
      if (object instanceof FolderObjectClientBean) {
         FolderObjectClientBean folder = (FolderObjectClientBean)object;
         // getItem can yield null; the recursive call then returns null, either because the tail
         // is empty or because null is not a folder, and the search falls through to the groups.
         GlobalObjectClientBean result = lookup(sc, folder.getItem(name), tail);
         if (result != null) {
            return result;
         }
         // A direct child takes precedence over a match inside a group, and among groups the first
         // match in item order wins.
         for (GlobalObjectClientBean item : folder.items()) {
            if (item instanceof MetaDbPropertyGroupObjectClientBean) {
               // The full path is passed, not the tail, so the group's own name consumes no
               // segment. For example, "a/e" with e inside group G of bundle A resolves as A, then
               // G, then e.
               result = lookup(sc, item, path);
               if (result != null) {
                  return result;
               }
            }
         }
      }
      return null;
   }
   
}
