/*
 * Decides, when the cache drops an entry, whether its ContentCacheHolder may go, writing a changed
 * block back first. A holder without writes is invalidated and released at once. A holder with
 * writes is released only when removal is both timer- and size-driven, after its data went through
 * the ejb/Content bean with this callback's session controller; otherwise false is returned and
 * the holder stays intact.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.roi.ejb.interfaces.home.ContentHome;
import valdator.roi.ejb.interfaces.remote.ContentRemote;

public class ContentCacheCallBack implements CacheRemoveCallback
{
    private SessionController sessionController = null;
    private Long id = null;
    
    public ContentCacheCallBack(SessionController sessionController,Long id)
    {
        this.sessionController = sessionController;
        this.id = id;
    }
    
	@Override
	public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception 
	{
        ContentCacheHolder cacheHolder = (ContentCacheHolder)object;

        boolean removeFromCache = true;
        if(cacheHolder.getHadWrites() == true)
        {
            removeFromCache = false;  
            if(byTimer && bySize)  //Schreibe nur zurück wenn nach Zeit und nach Größe entfernt wird
            {
                removeFromCache = true;
                ContentTransferBean ctb = cacheHolder.buildTransferBean(true);
                ContentHome home =  (ContentHome)EJBHomeHolder.getHome("ejb/Content");
                ContentRemote contentRemote = home.create();
                // If this transfer throws, invalidate is skipped and the exception reaches the
                // caller.
                contentRemote.transferContentUpdateToDB(sessionController,ctb,cacheHolder.getId(),cacheHolder.getBlockNumber(),cacheHolder.getTableName(), /*lastWriteSessionId*/ null);
            }
        }
        
        if(removeFromCache)
        {
            cacheHolder.invalidate();
        }
        
		return removeFromCache;
	}

}
