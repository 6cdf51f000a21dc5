package valdator.roi.lucene.ejb.common;

/**
 * Ergebnis-Bean fuer Lucene-Ergebnisse. Enthält den jeweiligen Schlüssel und
 * einen Wert, nach welchem sortiert werden soll.
 * 
 */
public class LuceneResultBean implements Comparable<LuceneResultBean> {
	private String key = null;
	private Long sortField = null;

	public LuceneResultBean(String key, String sortField) {
		this.key = key;
		try {
			// Any value that does not parse as a Long, including null, sorts as 0 rather than
			// failing construction.
			this.sortField = new Long(sortField);
		} catch (Exception e) {
			this.sortField = new Long(0);
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Long getSortField() {
		return sortField;
	}

	public void setSortField(Long sortField) {
		this.sortField = sortField;
	}

	/**
	 * Absteigend sortieren
	 */
	@Override
	public int compareTo(LuceneResultBean o) {
		Long l1 = this.getSortField();
		Long l2 = o.getSortField();
		// Arguments are swapped so larger values come first, e.g. 7 sorts before 3. A null sort
		// field set through the setter throws here.
		return l2.compareTo(l1);
	}

}
