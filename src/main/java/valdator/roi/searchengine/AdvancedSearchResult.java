/*
 * Mutable holder that an index handler fills for one advanced search; every field is public and
 * set directly.
 */
package valdator.roi.searchengine;

import valdator.roi.ejb.common.AttributeInfo;

import java.util.List;
import java.util.Map;

public class AdvancedSearchResult {

    public long total;
    public String nextCursor;
    public List<Map<String,AttributeInfo>> rows;
    public Map<String,Map<String,Long>> facetFields;
    public Object facets;
    public Object highlights;
    
}
