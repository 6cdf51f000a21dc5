/*
 * Wraps an ArrayList of AttributeValue items and exposes it both as a java.util.List and, through
 * the inherited attributeValue field, as the value stored for the attribute. Every List method
 * hands its call straight to the inner list, so changes made through this wrapper, through
 * getList, iterators or subList views all land in the one list the attribute stores. getXMLTag
 * nests each item's own tag inside one element for the attribute name, and unwrap turns the items
 * into plain values.
 */
package valdator.roi.ejb.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An extended attribute holding a list of values; the list is also the stored attribute value.
 */
public class AttributeValueList extends AttributeValue implements List<AttributeValue>
{
  /**
   * Kept final so it cannot drift away from the inherited attributeValue, which the constructor
   * points at the same ArrayList.
   */
  private final List<AttributeValue> list;

  public AttributeValueList()
  {
    super();
    // Chained assignment: the one new ArrayList becomes both the private list and the inherited
    // attributeValue.
    this.attributeValue = this.list = new ArrayList<>();
  }

  public AttributeValueList(Collection<? extends AttributeValue> items)
  {
    // Runs the no-argument constructor first so the list exists before the items are copied in; a
    // null collection makes addAll throw NullPointerException.
    this();
    this.list.addAll(items);
  }

  @Override
  public String getDataType()
  {
    // The type name is "LIST" whatever the item types are.
    return "LIST";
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
    // Each item is rendered with the same attribute name and globalObjectOnly flag and followed by
    // a newline. Two items give start tag, ">\n", item one, "\n", item two, "\n", end tag; an
    // empty list gives only start tag, ">\n" and end tag.
    for (AttributeValue item : this.list)
    {
      sb.append(item.getXMLTag(sessionController,
                               attributeName,
                               globalObjectOnly));
      sb.append("\n");
    }
    sb.append(this.setXMLEndTag(attributeName));
    return sb.toString();
  }

  /**
   * Returns the live inner list, not a copy, so edits to it change the stored value.
   */
  public List<AttributeValue> getList()
  {
    return this.list;
  }

  /**
   * Builds a new list from the unwrapped value of each item.
   */
  @Override
  public List<Object> unwrap()
  {
    // Sized to the item count; items are unwrapped in order, so an item that is itself an
    // AttributeValueList comes back as a nested plain list.
    List<Object> result = new ArrayList<>(this.list.size());
    for (AttributeValue item : this.list)
    {
      result.add(item.unwrap());
    }
    return result;
  }

  /**
   * This and the List methods below pass calls unchanged to the inner list, so index bounds and
   * equals-based matching follow ArrayList.
   */
  @Override
  public int size()
  {
    return this.list.size();
  }

  @Override
  public boolean isEmpty()
  {
    return this.list.isEmpty();
  }

  @Override
  public boolean contains(Object o)
  {
    return this.list.contains(o);
  }

  @Override
  public Iterator<AttributeValue> iterator()
  {
    return this.list.iterator();
  }

  @Override
  public Object[] toArray()
  {
    return this.list.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a)
  {
    return this.list.toArray(a);
  }

  @Override
  public boolean add(AttributeValue e)
  {
    return this.list.add(e);
  }

  /**
   * Removes the first item equal to the argument; an int argument selects remove(int) below, which
   * removes by position instead.
   */
  @Override
  public boolean remove(Object o)
  {
    return this.list.remove(o);
  }

  @Override
  public boolean containsAll(Collection<?> c)
  {
    return this.list.containsAll(c);
  }

  @Override
  public boolean addAll(Collection<? extends AttributeValue> c)
  {
    return this.list.addAll(c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends AttributeValue> c)
  {
    return this.list.addAll(index, c);
  }

  @Override
  public boolean removeAll(Collection<?> c)
  {
    return this.list.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c)
  {
    return this.list.retainAll(c);
  }

  @Override
  public void clear()
  {
    this.list.clear();
  }

  @Override
  public AttributeValue get(int index)
  {
    return this.list.get(index);
  }

  /**
   * Returns the item that was at the index before it was replaced.
   */
  @Override
  public AttributeValue set(int index, AttributeValue element)
  {
    return this.list.set(index, element);
  }

  @Override
  public void add(int index, AttributeValue element)
  {
    this.list.add(index, element);
  }

  @Override
  public AttributeValue remove(int index)
  {
    return this.list.remove(index);
  }

  @Override
  public int indexOf(Object o)
  {
    return this.list.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o)
  {
    return this.list.lastIndexOf(o);
  }

  @Override
  public ListIterator<AttributeValue> listIterator()
  {
    return this.list.listIterator();
  }

  @Override
  public ListIterator<AttributeValue> listIterator(int index)
  {
    return this.list.listIterator(index);
  }

  @Override
  public List<AttributeValue> subList(int fromIndex, int toIndex)
  {
    // The view writes through to the stored list; a structural change made to the list outside the
    // view makes later use of the view fail, as ArrayList does.
    return this.list.subList(fromIndex, toIndex);
  }
}
