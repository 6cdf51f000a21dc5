/*
 * Client bean for a folder that holds property objects and names one of them as its default.
 * getProperty looks a single property up by name through getItem. getAllProperties fetches every
 * item sorted by PROPERTYSORTSEQUENCE and keeps the typed array in a field. getAllPropertyNames
 * and getDefaultProperty are built on those two methods. Both caches live on this instance and are
 * never cleared, so later changes to the bundle's items are not seen by cached lookups.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

@ObjDoc(groups={ObjDoc.Group.METADB}, description="Client Bean for the PropertyBundleObject Class")
  public class PropertyBundleObjectClientBean extends FolderObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "PROPERTYBUNDLEOBJECT";
  public static final String DEFAULTPROPERTYNAME_ATTRIBUTE = "DEFAULTPROPERTYNAME";
  
  // cache of the properties by name
  private Hashtable cache = null;
  // Set by the first successful getAllProperties call and returned as is from then on.
  private PropertyObjectClientBean[] allProperties = null;

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    return new PropertyBundleObjectClientBeanDefinition(theSessionController);
  }
  
  /*
   * Set the value of DefaultPropertyName
   */
  public void setDefaultPropertyName(String theDefaultpropertyname) throws java.lang.Exception
  {
    this.setAttribute(PropertyBundleObjectClientBean.DEFAULTPROPERTYNAME_ATTRIBUTE,AttributeValue.newAttributeValueObject(theDefaultpropertyname));
  }
  
  /*
 	 * Get the value of DefaultPropertyName
 	 */
  @ObjDocAttribute("the default property name")
	public String getDefaultPropertyName() throws java.lang.Exception
  {
    return this.getAttribute(PropertyBundleObjectClientBean.DEFAULTPROPERTYNAME_ATTRIBUTE).getString();
	}
  
  /*
	 * Get the property with the given name, or null if it cannot be found
	 */
	public PropertyObjectClientBean getProperty(String thePropertyName) throws java.lang.Exception
	{
		// If the cache exists and thePropertyName is null, Hashtable.containsKey throws a
		// NullPointerException before the try block is reached.
		if (cache != null && cache.containsKey(thePropertyName))
		{
			return (PropertyObjectClientBean) cache.get(thePropertyName);
		}
		else
		{
			PropertyObjectClientBean property = null;
			try
			{
				// Any failure in getItem or in the cast, including an item of another class, is
				// swallowed and the method returns null.
				property = (PropertyObjectClientBean) this.getItem(thePropertyName);
				if (cache == null)
				{
					cache = new Hashtable();
					// Hashtable rejects null values, so a lookup that found nothing throws here
					// and is swallowed. That leaves an empty table that later misses never fill.
					cache.put(thePropertyName, property);
				}
			}
			catch (Exception e)
			{
			}
			return property;
		}
	}
	
	  /*
   * Get all properties as array, sorted by their sort sequence
   */
	  public PropertyObjectClientBean[] getAllProperties() throws java.lang.Exception
	  {
	    if (this.allProperties != null)
	    {
	      return this.allProperties;
	    }
	    PropertyObjectClientBean[] allProperties = null;
	    try{
	      SortSpecification sortSpec = new SortSpecification(new String[]{PropertyObjectClientBean.CLASS_NAME},new String[]{PropertyObjectClientBean.PROPERTYSORTSEQUENCE_ATTRIBUTE},new int[]{2});
	      // The sort specification is set on this bundle before getItems, so the items come back
	      // ordered by their sort sequence attribute.
	      this.setSortSpecification(sortSpec);
	      JavaUtil ju = new JavaUtil();
	      // getItems returns generic items, and JavaUtil converts them into an array typed by the
	      // PropertyObjectClientBean class name.
	      allProperties = (PropertyObjectClientBean[]) ju.convertArray(this.getItems(),PropertyObjectClientBean.class.getName());
	      // Only a successful fetch reaches this assignment, so after an exception the next call
	      // tries again.
	      this.allProperties = allProperties;
	    }
	    catch(Exception e)
	    {
	      // The exception is rethrown unchanged, so nothing is cached on failure.
	      throw e;
	    }
	    // Failures in fetching or converting are passed on to the caller.
	    return this.allProperties;
	  }
	  
	  /*
	   * Returns all property names
	   */
	  public ArrayList getAllPropertyNames() throws java.lang.Exception
	  {
	    PropertyObjectClientBean[] allProps = this.getAllProperties();
	    ArrayList allNames = new ArrayList();
	    // Throws NullPointerException when getAllProperties returned null.
	    int len = allProps.length;
	    for(int i=0;i<len;i++)
	    {
	      // The names follow the order of getAllProperties, which is the sort sequence.
	      allNames.add(allProps[i].getName());
	    }
	    return allNames;
	  }
	  
	  /*
	   * Returns the default property
	   */
	  @ObjDocAttribute("the default property")
	  public PropertyObjectClientBean getDefaultProperty() throws java.lang.Exception
	  {
	    // A missing default is resolved through getProperty, so the result is null rather than an
	    // exception, unless reading the name attribute itself fails.
	    return this.getProperty(this.getDefaultPropertyName());
	  }
	  
}
