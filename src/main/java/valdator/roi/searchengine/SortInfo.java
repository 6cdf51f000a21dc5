/*
 * Holds one sort key: a field name and whether its order is ascending.
 */
package valdator.roi.searchengine;

public class SortInfo
{
  public String field;
  public boolean ascending;

  public SortInfo(String field, boolean ascending)
  {
    this.field = field;
    this.ascending = ascending;
  }
}
