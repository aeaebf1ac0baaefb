/*
 * Detail of an on-demand or live video. stream and adstream are the only fields with setters, so a
 * caller can replace those relative addresses, while the rest are read-only. It is Serializable,
 * so an instance can be put into an Intent extra.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

/**
 * 点播/直播详情 (/home/video, /home/live)
 */
public class VideoDetailResult implements Serializable {
	private static final long serialVersionUID = -8064219941628335465L;
	private String id;
	private String title;
	private String description;
	private String thumb;// 分享图
	private String stream;// 视频流（相对地址）
	private String adstream;// 广告流（相对地址）
	private String apic;// 暂停广告图
	private String share;// 分享地址

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumb() {
		return thumb;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getAdstream() {
		return adstream;
	}

	public void setAdstream(String adstream) {
		this.adstream = adstream;
	}

	public String getApic() {
		return apic;
	}

	public String getShare() {
		return share;
	}
}
