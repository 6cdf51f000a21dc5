/*
 * Holds named attribute values in a map that matches keys without regard to case, while keeping
 * each key in the case it was last put with. Two HashMaps work together: map holds the real
 * entries, and lowerCase maps each lowercased key to the spelling stored in map. put, get,
 * containsKey and remove all go through lowerCase first, so the two maps must be changed together.
 */
package valdator.roi.ejb.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AttributeValueMap extends AttributeValue implements Map<String, AttributeValue>
{
  private static final long serialVersionUID = 1L;
  private final Map<String, AttributeValue> map;
  /**
   * Index from a lowercased key to the spelling of that key used in map.
   */
  private Map<String, String> lowerCase;

  public AttributeValueMap()
  {
    super();
    // attributeValue and map refer to the same HashMap, so changes made through this class show in
    // the wrapped value.
    this.attributeValue = this.map = new HashMap<>();
    this.lowerCase = new HashMap<>();
  }

  public AttributeValueMap(Map<? extends String, ? extends AttributeValue> pairs)
  {
    this();
    this.putAll(pairs);
  }

  @Override
  public AttributeValue put(String attributeName, AttributeValue attributeValue)
  {
    // A key that differs only in case replaces the earlier one. For example, put("Name", a) then
    // put("NAME", b) maps "name" to "NAME", removes "Name" and returns a, which leaves only "NAME"
    // -> b.
    String oldKey = this.lowerCase.put(attributeName.toLowerCase(),
                                       attributeName);
    AttributeValue previous = oldKey == null ? null : this.map.remove(oldKey);
    this.map.put(attributeName,
                 attributeValue);
    return previous;
  }

  @Override
  public String getDataType()
  {
    return "MAP";
  }

  @Override
  public String getXMLTag(SessionController sessionController,
                          String attributeName,
                          boolean globalObjectOnly)
    throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append(this.setXMLStartTag(attributeName));
    sb.append(">\n");
    // Each value writes its own tag, named by its key. The order follows HashMap iteration and is
    // not fixed.
    for (Map.Entry<String, AttributeValue> i : this.map.entrySet())
    {
      sb.append(i.getValue().getXMLTag(sessionController,
                                       i.getKey(),
                                       globalObjectOnly));
      sb.append("\n");
    }

    sb.append(this.setXMLEndTag(attributeName));

    return sb.toString();
  }

  @Override
  public int size()
  {
    return this.map.size();
  }

  @Override
  public boolean isEmpty()
  {
    return this.map.isEmpty();
  }

  @Override
  public boolean containsKey(Object key)
  {
    // Keys must be Strings: another type throws ClassCastException, and a null key throws
    // NullPointerException.
    return this.lowerCase.containsKey(((String)key).toLowerCase());
  }

  @Override
  public boolean containsValue(Object value)
  {
    return this.map.containsValue(value);
  }

  @Override
  public AttributeValue get(Object key)
  {
    return this.map.get(this.lowerCase.get(((String)key).toLowerCase()));
  }

  @Override
  public AttributeValue remove(Object key)
  {
    String mainKey = this.lowerCase.get(((String)key).toLowerCase());
    if (mainKey == null)
    {
      return null;
    }
    // Both the index entry and the real entry are removed, so later lookups in any case miss.
    this.lowerCase.remove(mainKey.toLowerCase());
    return this.map.remove(mainKey);
  }

  @Override
  public void putAll(Map<? extends String, ? extends AttributeValue> m)
  {
    for (Map.Entry<? extends String, ? extends AttributeValue> i : m.entrySet())
    {
      this.put(i.getKey(),
               i.getValue());
    }
  }

  @Override
  public void clear()
  {
    this.map.clear();
    this.lowerCase.clear();
  }

  /**
   * Keys come back in the case they were last put with, not lowercased.
   */
  @Override
  public Set<String> keySet()
  {
    return this.map.keySet();
  }

  @Override
  public Collection<AttributeValue> values()
  {
    return this.map.values();
  }

  @Override
  public Set<Entry<String, AttributeValue>> entrySet()
  {
    return this.map.entrySet();
  }

  public Map<String, AttributeValue> getMap()
  {
    return this.map;
  }

  @Override
  public Map<String, Object> unwrap()
  {
    // Builds a new plain map with each value unwrapped in turn and the keys as stored.
    Map<String, Object> result = new HashMap<>(this.map.size());
    for (Map.Entry<String, AttributeValue> i : this.map.entrySet())
    {
      result.put(i.getKey(),
                 i.getValue().unwrap());
    }
    return result;
  }
}
