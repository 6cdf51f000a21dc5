package valdator.roi.interfaces.webservices.client.utils.search;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Sends one "search" request built from the fields below. Each doWs call reads the current field
 * values, so one instance can be reused, for example with a new startItem for the next page.
 */
public class WsSearch extends WsBase
{
	private String query = null;

	/**
	 * The start item defaults to 0.
	 */
	private int startItem = 0;

	/**
	 * By default all results are requested in one call. Set a smaller value to fetch them in
	 * pages.
	 */
	private int itemsPerRequest = Integer.MAX_VALUE;

	/**
	 * The search starts at "/" unless a narrower path is set.
	 */
	private String startPath = "/";
	
	/**
	 * If left null, no request attributes are set on the request bean.
	 */
	private String[] attributes = null;

	/* ---------------------------------
	 * constructors & destructors
	 ----------------------------------*/
	/**
	 * Constructor
	 * @param loginResponseBean a LoginResponseBean object.
     * @param url URL to the webservice.
     * @param transactionId can be a transaction id or null.
	 * @see LoginResponseBean
	 */
	public WsSearch(LoginResponseBean loginResponseBean, String url, String transactionId)
	{
		super(loginResponseBean, url, transactionId);
	}

	/* ---------------------------------
	 * public/protected methods
	 ----------------------------------*/
	/**
	 * Executes the search webservice
	 * @throws Exception if an error occurs during a search .
	 * @return SearchResponseBean
	 */
	public SearchResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();

		SearchRequestBean searchRequestBean = new  SearchRequestBean(); 
		searchRequestBean.setQuery(query);
		searchRequestBean.setStartItem(startItem);
		searchRequestBean.setItemsPerRequest(itemsPerRequest);
		searchRequestBean.setStartPath(startPath);		
		// The transaction id may be null, in which case the search is sent without one.
		searchRequestBean.setTransactionId(this.getTransactionId());
		searchRequestBean.setRequestAttributes(this.attributes);
		
		// Aliasklassen
		Class[] classes = { SearchRequestBean.class,
				SearchResponseBean.class,
				BaseItemsRequestBean.class,
				BaseItemsResponseBean.class,
				ItemBean.class,
				BaseRequestBean.class,
				BaseResponseBean.class };
		// Unlike login and logout, the response is returned without being stored in
		// genericResponseBean.
		SearchResponseBean searchResponseBean = (SearchResponseBean) wsu.callWebService(this.getLoginResponseBean().getWsSessionId(), this.getUrl(), searchRequestBean, "NgFSWebService", "search", classes);
		return searchResponseBean;
	}

	/* ---------------------------------
	 * public getters and setters
	 ----------------------------------*/
	/**
	 * Returns the search query.
	 * @return String Returns the search query.
	 */
	public String getQuery()
	{
		return query;
	}

	/**
	 * Sets the search query.
	 * @param query
	 */
	public void setQuery(String query)
	{
		this.query = query;
	}

	/**
	 * Returns the item which was set as start item.
	 * @return Integer
	 */
	public int getStartItem()
	{
		return startItem;
	}

	/**
	 * Sets the item as start item for search results.
	 * @param startItem Integer
	 */
	public void setStartItem(int startItem)
	{
		this.startItem = startItem;
	}

	/**
	 * Returns the number of items per request.
	 * @return Integer
	 */
	public int getItemsPerRequest()
	{
		return itemsPerRequest;
	}

	/**
	 * Sets the number of items per request.
	 * @param itemsPerRequest
	 */
	public void setItemsPerRequest(int itemsPerRequest)
	{
		this.itemsPerRequest = itemsPerRequest;
	}

	/**
	 * Returns the start path
	 * @return String start path for search
	 */
	public String getStartPath()
	{
		return startPath;
	}

	/**
	 * Sets the start path
	 * @param startPath start path for search
	 */
	public void setStartPath(String startPath)
	{
		this.startPath = startPath;
	}

	public String[] getAttributes() {
		return attributes;
	}


	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}



}
