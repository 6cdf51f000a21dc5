/*
 * Client-side base for directory users and groups that finds which groups an object belongs to by
 * walking group-member relations leftward, from member to group. getAllGroups collects parent
 * groups through getGroups. A private walk gathers the ids and UUIDs of all direct and indirect
 * groups for both the XML export and the index attributes. Each walk keeps a visited set so that
 * cyclic memberships end.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueLongArray;
import valdator.roi.ejb.common.AttributeValueStringArray;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the DirectoryObject Class")
public class DirectoryObjectClientBean extends GlobalObjectClientBean implements Serializable {

  public static String CLASS_NAME = "DIRECTORYOBJECT";

  public static String ISROLE_ATTRIBUTE = "ISROLE";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new DirectoryObjectClientBeanDefinition(sessionController);
  }

  public void setIsRole(boolean value) throws Exception {
    setAttribute(ISROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
  }

  @ObjDocAttribute(value = "get is role")
  public boolean getIsRole() throws Exception {
    return getAttribute(ISROLE_ATTRIBUTE).getBoolean();
  }

  public DirectoryGroupObjectClientBean[] getAllGroups() throws Exception {
    final Set<DirectoryGroupObjectClientBean> result = new HashSet<>();
    gatherAllGroups(result);
    return result.toArray(new DirectoryGroupObjectClientBean[result.size()]);
  }

  /**
   * Recurses up through parent groups; groups already in the set are not visited again, so a
   * membership cycle ends.
   */
  protected void gatherAllGroups(Set<DirectoryGroupObjectClientBean> result) throws Exception {
    for (final DirectoryGroupObjectClientBean group : getGroups()) {
      if (result.add(group))
        group.gatherAllGroups(result);
    }
  }

  /**
   * Shared empty array returned when there are no relations, so getGroups never returns null.
   */
  private static final DirectoryGroupObjectClientBean[] emptyGroups = new DirectoryGroupObjectClientBean[0];

  public DirectoryGroupObjectClientBean[] getGroups() throws Exception {
    // The leftward objects of group-member relations are the groups this object belongs to; they
    // are converted to a DirectoryGroupObjectClientBean array.
    GlobalObjectClientBean[] groups = getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
    if (groups == null)
      return emptyGroups;
    return (DirectoryGroupObjectClientBean[]) new JavaUtil().convertArray(groups, DirectoryGroupObjectClientBean.class.getName());
  }

  @Override
  public String getXml(boolean withEndTag) throws Exception {
    StringBuilder sb = new StringBuilder();
    sb.append(super.getXml(false));
    // Each element lists ids or UUIDs separated by spaces and is left out when empty; for example,
    // membership in groups 12 and 34 gives <INGROUP>12 34</INGROUP>.
    Map<String, List<Object>> memberships = gatherMembership();
    if (!memberships.get("id").isEmpty()) {
      sb.append("<INGROUP>");
      String sep = "";
      for (Object pathId : memberships.get("id")) {
        sb.append(sep + pathId);
        sep = " ";
      }
      sb.append("</INGROUP>");
    }
    if (!memberships.get("uuid").isEmpty()) {
      sb.append("<INGROUP_UUID>");
      String sep = "";
      for (Object pathId : memberships.get("uuid")) {
        sb.append(sep + pathId);
        sep = " ";
      }
      sb.append("</INGROUP_UUID>");
    }
    // Subclasses such as DirectoryGroupObjectClientBean pass false and append the end tag
    // themselves.
    if (withEndTag) {
      sb.append(getXMLEndTag(sessionController));
    }

    return sb.toString();
  }

  @Override
  public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
    super.fillIndexAttributes(attributes, mainObject);
    Map<String, List<Object>> memberships = gatherMembership();
    List<Object> ids = memberships.get("id");
    List<Object> uuids = memberships.get("uuid");

    // The index fields ingroup and ingroup_uuid get the same lists as the XML, as long and string
    // arrays.
    AttributeInfo.put(attributes, "ingroup", ids, new AttributeValueLongArray(ids.toArray(new Long[] {})));
    AttributeInfo.put(attributes, "ingroup_uuid", uuids, new AttributeValueStringArray(uuids.toArray(new String[] {})));
  }

  /**
   * The walk runs afresh on each call. Both lists start empty and are filled in step, one id and
   * one UUID per group.
   */
  private Map<String, List<Object>> gatherMembership() throws Exception {
    Map<String, List<Object>> ids = new HashMap<>();
    ids.put("id", new ArrayList<>());
    ids.put("uuid", new ArrayList<>());
    return resolveLeftwardGroupMembership(this, ids);
  }

  private Map<String, List<Object>> resolveLeftwardGroupMembership(GlobalObjectClientBean gocb, Map<String, List<Object>> ids) throws Exception {
    return resolveLeftwardGroupMembership(gocb, ids, new HashSet<>());
  }

  private Map<String, List<Object>> resolveLeftwardGroupMembership(GlobalObjectClientBean gocb, Map<String, List<Object>> ids, Set<GlobalObjectClientBean> visited) throws Exception {
    // Returns at once for an object already seen, which ends membership cycles.
    if (!visited.add(gocb))
      return ids;
    RelationObjectClientBean[] relations = gocb.getLeftwardRelations("GROUPMEMBERRELATIONOBJECT");
    if (relations != null) {
      for (final RelationObjectClientBean relation : relations) {
        // Parents are resolved before the current object is added, so ancestors come first: if
        // this object is in group A and A is in group B, the lists read B then A.
        ids = resolveLeftwardGroupMembership(relation.getLeftObject(), ids, visited);
      }
    }
    // The starting object is never listed, and a group is added only if neither its id nor its
    // UUID is already present.
    if (!gocb.equals(this)) {
      if (!ids.get("id").contains(gocb.getId()) && !ids.get("uuid").contains(gocb.getUUID())) {
        ids.get("id").add(gocb.getId());
        ids.get("uuid").add(gocb.getUUID());
      }
    }
    return ids;
  }
}
