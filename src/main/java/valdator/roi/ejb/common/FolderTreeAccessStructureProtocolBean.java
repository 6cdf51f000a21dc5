/*
 * Record of one protocol line that carries each item twice, as a display string and as a Long id:
 * the grantee, the ACL and path that lack it, and the origin ACL and path. It has only getters and
 * setters, adds no logic, and unlike several sibling beans is not Serializable.
 */
package valdator.roi.ejb.common;

/**
 * One protocol line of FolderTreeAccessStructure: a grantee missing in an ACL above its origin.
 */
public class FolderTreeAccessStructureProtocolBean {

	/**
	 * Each name and its id are set separately; nothing keeps a pair consistent, and the Long ids
	 * read null until set.
	 */
	private String grantee;
	private Long granteeId;
	/**
	 * Free string; no set of allowed values is checked here.
	 */
	private String type;
	private String acl;
	private Long aclId;
	private String path;
	private Long pathId;
	/**
	 * The origin fields describe where the grantee comes from, while acl, aclId, path and pathId
	 * describe the place above it where the grantee is missing.
	 */
	private String originAcl;
	private Long originAclId;
	private String originPath;
	private Long originPathId;

	public String getGrantee() {
		return grantee;
	}

	public void setGrantee(String grantee) {
		this.grantee = grantee;
	}

	public Long getGranteeId() {
		return granteeId;
	}

	public void setGranteeId(Long granteeId) {
		this.granteeId = granteeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public Long getAclId() {
		return aclId;
	}

	public void setAclId(Long aclId) {
		this.aclId = aclId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getPathId() {
		return pathId;
	}

	public void setPathId(Long pathId) {
		this.pathId = pathId;
	}

	public String getOriginAcl() {
		return originAcl;
	}

	public void setOriginAcl(String originAcl) {
		this.originAcl = originAcl;
	}

	public Long getOriginAclId() {
		return originAclId;
	}

	public void setOriginAclId(Long originAclId) {
		this.originAclId = originAclId;
	}

	public String getOriginPath() {
		return originPath;
	}

	public void setOriginPath(String originPath) {
		this.originPath = originPath;
	}

	public Long getOriginPathId() {
		return originPathId;
	}

	public void setOriginPathId(Long originPathId) {
		this.originPathId = originPathId;
	}

}
