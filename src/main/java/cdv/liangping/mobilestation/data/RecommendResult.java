package cdv.liangping.mobilestation.data;

/**
 * 栏目推荐 (/home/getRecommend)
 */
public class RecommendResult {
	private String id;
	private String type;
	private String title;
	private String thumb;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
