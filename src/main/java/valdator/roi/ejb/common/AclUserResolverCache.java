/*
 * Process-wide memo of ACL resolution results, keyed first by ACL id and then by user-group id.
 * One map holds resolved access levels and the other holds resolved member id arrays. Each map is
 * guarded by its own monitor, and removeAcl drops an ACL's entries from both. The static block
 * starts an AclCacheInvalidator, which calls removeAcl when an ACL changes.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;

import java.util.HashMap;
import java.util.Map;

public class AclUserResolverCache {
	
	private final Map<Long, Map <Long, Long>> aclCache;
	private final Map<Long, Map <Long, Long[]>> memberCache;
				
	/**
	 * This field is declared before the static block, so the instance exists before the
	 * invalidator is created.
	 */
	private static final AclUserResolverCache resolverCache = new AclUserResolverCache();
	
	static {
		// keeps the cache in sync with ACL changes
		new AclCacheInvalidator();
	}
	
	private AclUserResolverCache() {
		aclCache = new HashMap<Long, Map<Long,Long>>();
		memberCache = new HashMap<Long, Map<Long,Long[]>>();
	}
	
	public static AclUserResolverCache getInstance() {
		return resolverCache;
	}
 	
	public long getResolvedAccessLevel(Long aclId,Long userGroupId) {
		synchronized (aclCache) {			
			Map<Long, Long> userGroupHash = aclCache.get(aclId);
			if (userGroupHash != null) {
				Long levelLong = userGroupHash.get(userGroupId);
				if (levelLong != null) {
					return levelLong.longValue();
				}
			}
			// -1 means nothing is cached; for example, after storing (7, 3, 2), get(7, 3) gives 2
			// and get(7, 4) gives -1.
			return -1;
		}
	}
	
	public void storeResolvedAccessLevel(Long aclId,Long userGroupId, long accessLevel) {
		synchronized (aclCache) {			
			aclCache.computeIfAbsent(aclId, k -> new HashMap<>()).put(userGroupId, accessLevel);
		}
	}
	
	public Long[] getMembers(Long aclId,Long userGroupId) {
		synchronized (memberCache) {			
			Map<Long, Long[]> userGroupHash = memberCache.get(aclId);
			if (userGroupHash != null) {
				return userGroupHash.get(userGroupId);
			}
			return null;
		}
	}
	
	public void setMembers(Long aclId,Long userGroupId, Long[] members) {
		synchronized (memberCache) {			
			memberCache.computeIfAbsent(aclId, k -> new HashMap<>()).put(userGroupId, members);
		}
	}
	
	public void removeAcl(AccessControlListObjectClientBean acl) throws Exception {

		Long objectId = acl.getId();
		synchronized (memberCache) {
			memberCache.remove(objectId);
		}			

		synchronized (aclCache) {
			aclCache.remove(objectId);
		}			
		
		
	}
}
