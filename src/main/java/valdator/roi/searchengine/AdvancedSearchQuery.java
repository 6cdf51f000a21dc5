/*
 * Fluent builder for an index search: each setter stores one option and returns the same instance.
 * search() hands the whole object to an IndexHandlerInterface, which reads the options back
 * through the getters. The handler is opened before advancedSearch and closed in a finally block,
 * so it is released even when the search throws. Options must be set before search(), and nothing
 * is reset afterwards, so a later search reuses every earlier setting.
 */
package valdator.roi.searchengine;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineSearchSystemStatistic;

import java.util.Collection;
import java.util.Map;

public class AdvancedSearchQuery {

    private final SessionController sessionController;
    private final IndexHandlerInterface indexHandler;
    
    private final String query;
    private String[] filter;
    private SortInfo[] sort;
    private int start;
    /**
     * Defaults to Integer.MAX_VALUE, so a query without rows() asks for every match; start
     * defaults to 0.
     */
    private int rows = Integer.MAX_VALUE;
    private boolean withCursor;
    private String cursor;
    private boolean includeHidden;
    private boolean facet;
    private String[] facetFields;
    private int facetMinCount = 1;
    private int facetLimit = Integer.MAX_VALUE;
    private boolean facetMissing;
    private String facetSort;
    private Map<?,?> facets;
    private Map<?,?> highlights;
    private String[] properties;
    
    /**
     * Static, so every query built with a default handler from IndexHelper reports into this one
     * statistic holder.
     */
    private static final DocumentServiceSearchEngineSearchSystemStatistic statisticHolder = new DocumentServiceSearchEngineSearchSystemStatistic();

    public AdvancedSearchQuery(SessionController sessionController) {
        this(sessionController, IndexHelper.getIndexHandler(statisticHolder), null);
    }
    
    public AdvancedSearchQuery(SessionController sessionController, IndexHandlerInterface indexHandler) {
        this(sessionController, indexHandler, null);
    }
    
    public AdvancedSearchQuery(SessionController sessionController, String query) {
        this(sessionController, IndexHelper.getIndexHandler(statisticHolder), query);
    }
    
    /**
     * The query may be null, as the constructors without one pass it; no argument is checked here.
     */
    public AdvancedSearchQuery(SessionController sessionController, IndexHandlerInterface indexHandler, String query) {
        this.sessionController = sessionController;
        this.indexHandler = indexHandler;
        this.query = query;
    }
    
    public AdvancedSearchQuery filter(String...filter) {
        this.filter = filter;
        
        return this;
    }

    public AdvancedSearchQuery sort(SortInfo...sort) {
        this.sort = sort;
        
        return this;
    }

    public AdvancedSearchQuery start(int start) {
        this.start = start;
        
        return this;
    }

    public AdvancedSearchQuery rows(int rows) {
        this.rows = rows;
        
        return this;
    }

    /**
     * Only sets the flag; cursor(String) also stores the cursor value and forces the flag on.
     */
    public AdvancedSearchQuery cursor(boolean cursor) {
        this.withCursor = cursor;
        
        return this;
    }

    public AdvancedSearchQuery cursor(String cursor) {
        this.withCursor = true;
        this.cursor = cursor;
        
        return this;
    }

    public AdvancedSearchQuery includeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
        
        return this;
    }

    public AdvancedSearchQuery facetFields(String...facetFields) {
        // Faceting is switched on only here; the other facet setters change settings but leave
        // isFacet false unless this is also called.
        this.facet = true;
        this.facetFields = facetFields;
        
        return this;
    }

    public AdvancedSearchQuery facetMinCount(int facetMinCount) {
        this.facetMinCount = facetMinCount;
        
        return this;
    }

    public AdvancedSearchQuery facetLimit(int facetLimit) {
        this.facetLimit = facetLimit;
        
        return this;
    }

    public AdvancedSearchQuery facetMissing(boolean facetMissing) {
        this.facetMissing = facetMissing;
        
        return this;
    }

    public AdvancedSearchQuery facetSort(String facetSort) {
        this.facetSort = facetSort;
        
        return this;
    }

    public AdvancedSearchQuery facets(Map<?,?> facets) {
        this.facets = facets;
        
        return this;
    }

    public AdvancedSearchQuery highlights(Map<?,?> highlights) {
        this.highlights = highlights;
        
        return this;
    }
    
    public AdvancedSearchResult search(String... properties) throws Exception {
        // Stored on the instance before the call so the handler can read it through getProperties;
        // calling with no arguments stores an empty array.
        this.properties = properties;
        indexHandler.openForSearch();
        try {
            return indexHandler.advancedSearch(this);
        } finally {
            indexHandler.close();
        }
    }
    
    /**
     * Copies the collection into an array and delegates; a null collection throws before the
     * handler is opened.
     */
    public AdvancedSearchResult search(Collection<String> properties) throws Exception {
        return search(properties.toArray(new String[properties.size()]));
    }

    public SessionController getSessionController() {
        return sessionController;
    }

    public String getQuery() {
        return query;
    }

    public String[] getFilter() {
        return filter;
    }

    public SortInfo[] getSort() {
        return sort;
    }

    public int getStart() {
        return start;
    }

    public int getRows() {
        return rows;
    }

    public boolean isWithCursor() {
        return withCursor;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public String[] getProperties() {
        return properties;
    }

    public boolean isFacet() {
        return facet;
    }

    public String[] getFacetFields() {
        return facetFields;
    }

    public int getFacetMinCount() {
        return facetMinCount;
    }

    public int getFacetLimit() {
        return facetLimit;
    }

    public boolean isFacetMissing() {
        return facetMissing;
    }

    public String getFacetSort() {
        return facetSort;
    }

    public Map<?, ?> getFacets() {
        return facets;
    }

    public Map<?, ?> getHighlights() {
        return highlights;
    }
    
}
