package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemLink): a link with a
 * description shown beside a check result or form item.
 */
public class SystemLink {
	private String link;
	private String description;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
