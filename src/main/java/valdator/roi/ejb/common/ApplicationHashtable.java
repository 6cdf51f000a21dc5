/*
 * Wraps a Hashtable of application-wide lookup data and reloads it when a lookup misses. get
 * checks the current table first. On a miss it calls reInitStartup on the given SessionController,
 * swaps in the table of the collection picked by hashType, and looks the key up again. put,
 * containsKey, keys and elements act on the current table directly, so only get reloads.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class ApplicationHashtable
 * It is needed to automatically add objects to the Application Hashtables
 */

public class ApplicationHashtable implements Serializable
{
    private SessionController sessionController = null;
    private
    Hashtable hashtable = null;
    /**
     * Selects which SessionController collection get reloads from; it holds one of the HASHTYPE
     * constants.
     */
    private int hashType = 0;
    public static final int HASHTYPE_ALLCLASSOBJECTS = 1;
    public static final int HASHTYPE_ALLFORMATOBJECTS = 2;
    public static final int HASHTYPE_ALLATTRIBUTEOBJECTS = 3;
    public static final int HASHTYPE_ALLCLASSOBJECTSBYNAME = 4;
    public static final int HASHTYPE_UNKNOWN = 5;
    public static final int HASHTYPE_EFFECTIVEATTRIBUTESOBJECTS = 6;
    
    public ApplicationHashtable(SessionController sessionController,
                                Hashtable hashtable,
                                int hashType)
    {
        this.sessionController = sessionController;
        this.hashtable = hashtable;
        this.hashType = hashType;
    }
    
    public ApplicationHashtable(SessionController sessionController, 
                                int hashType)
    {
        this(sessionController,new Hashtable(),hashType);
    }
    
    public Hashtable getHashtable()
    {
        return hashtable;
    }
    
    /**
     * The reload uses the sessionController argument, not the field. A key that is still absent
     * after the reload yields null.
     */
    public Object get(SessionController sessionController,Object key)
    {
    	// A null key is only logged here, and Hashtable.containsKey then throws
    	// NullPointerException, so callers must pass a non-null key.
    	if( key == null){
    		System.err.println("Key is null: " + key + "!!");
    	}
    	
    	if ( !hashtable.containsKey (key) )
    	{
    		// Only a Long zero matches here, since Integer 0 does not equal 0L. The exception is
    		// thrown and caught just to print a stack trace, and the reload still goes ahead.
    		if( key != null && key.equals(0L)){    			
    			try{
    				throw new Exception ("Error loading attributes for key: "+ key);
    			}catch(Exception e){
    				e.printStackTrace();
    			}	    			
    		}  	
    		System.err.println ("Nicht vorhanden, m\u00fcsste reloaden, key: "+ key);
	        try
	        {
	            // This runs for every hashType, including HASHTYPE_UNKNOWN, before the table is
	            // swapped.
	            sessionController.reInitStartup();
	            System.err.println("(get)ApplicationHashtable.hashCode : " + this.hashCode());
	            System.err.println("(get)ApplicationHashtable          : " + key);
	            switch (hashType)
	            {
	                case HASHTYPE_ALLCLASSOBJECTS :
	                {
	                    hashtable = sessionController.getAllClassObjects().getHashtable();
	                    break;
	                }
	                case HASHTYPE_ALLFORMATOBJECTS :
	                {
	                    hashtable = sessionController.getAllFormatObjects().getHashtable();
	                    break;
	                }
	                case HASHTYPE_ALLATTRIBUTEOBJECTS :
	                {
	                    hashtable = sessionController.getAllAttributes().getHashtable();
	                    break;
	                }
	                case HASHTYPE_ALLCLASSOBJECTSBYNAME : 
	                {
	                	hashtable = sessionController.getAllClassObjectsByName().getHashtable();
	                	break;
	                }
	                // The current table is kept, so the retry sees the same contents.
	                case HASHTYPE_UNKNOWN : break;
	                
	                case HASHTYPE_EFFECTIVEATTRIBUTESOBJECTS :
	                {
	                	hashtable = sessionController.getEffectiveAttributes().getHashtable();
	                	break;
	                }
	                default : System.err.println ("ERROR in #ApplicationHashtable.get() hashType not defined"); break;
	            }
	        }
	        catch (Exception e)
	        {
	            // A failed reload is only logged; the lookup below then runs against whichever
	            // table is current.
	            e.printStackTrace(System.err);
	        }
	    }	        
        return hashtable.get(key);
    }

    public void put(Object key, Object value)
    {
        hashtable.put(key,value);
        System.err.println("(put)ApplicationHashtable.hashCode : " + this.hashCode() + ", key = " + key);
    }            
    

    public boolean containsKey(Object key)
    {
    	// Unlike get, this never triggers a reload.
    	return (hashtable.containsKey (key));
    }
    
    public Enumeration keys()
    {
        return hashtable.keys();
    }
    
    public Enumeration elements()
    {
        return hashtable.elements();
    }
}
