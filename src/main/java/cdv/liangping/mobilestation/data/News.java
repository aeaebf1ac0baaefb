/*
 * List entry for articles, videos, picture sets and live items, with public string fields;
 * pictures holds the images of a picture set. Picture is Serializable as well, since a
 * non-serializable element in pictures would make serializing a News fail.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻/视频/图集/直播 列表项，type: article, vod, live, pictures
 */
public class News implements Serializable {
	private static final long serialVersionUID = -558401331692442559L;
	public String id;
	public String catid;
	public String type;
	public String title;
	public String thumb;
	public String description;
	public String commentCount;
	public String time;
	public String linkUrl;
	public List<Picture> pictures;// 图集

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

	public String getDescription() {
		return description;
	}

	/**
	 * One image of a picture set: its thumbnail address and caption.
	 */
	public static class Picture implements Serializable {
		private static final long serialVersionUID = -5648126902754668677L;
		private String thumb;
		private String description;

		public String getThumb() {
			return thumb;
		}

		public String getDescription() {
			return description;
		}
	}
}
