/*
 * Holds one image address, thumb, with a getter only.
 */
package cdv.liangping.mobilestation.data;

/**
 * 启动图广告 (/home/getadvert)
 */
public class QiDongTu {
	private String thumb;

	public String getThumb() {
		return thumb;
	}
}
