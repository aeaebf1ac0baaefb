package cdv.liangping.mobilestation.data;

import java.io.Serializable;

public class LiveDetailResult implements Serializable{
	private static final long serialVersionUID = -1897387843112104475L;
//	"code": 0,
//	"message": "正常",
//	"title": "直播标题",
//	"upic": 1,
//	"adstream": "http://live.example/demo/testa/stream.m3u8",
//	"stream": "http://live.example/demo/testb/stream.m3u8",
//	"share": "http://www.example/index.php?a=live2nd&id=1",
//	"apic": "http://www.example/Uploads/screenshots/cover.png"

	public String title;
	public String upic;
	public String adstream;// 广告直播流
	public String stream;// 直播流
	public String share;
	public String apic;
}
