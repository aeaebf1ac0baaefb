/*
 * Carousel entry whose type selects how it is opened: url serves the link types and relationid
 * serves a product. name is public, while the other fields have getters only.
 */
package cdv.liangping.mobilestation.data;

/**
 * 首页轮播/滚动新闻/活动图 (/home/gethome)，type: url, url_prm, product
 */
public class Rolling {
	private String id;
	public String name;
	private String thumb;
	private String type;
	private String url;
	private String relationid;// 商品id

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getRelationid() {
		return relationid;
	}
}
