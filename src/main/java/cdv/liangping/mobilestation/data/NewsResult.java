package cdv.liangping.mobilestation.data;

import cdv.liangping.mobilestation.api.Abs;

import java.io.Serializable;

public class NewsResult extends Abs implements Serializable{
	private static final long serialVersionUID = -8186093736197267079L;
//	"code": 0,
//	"message": "\u6b63\u5e38",
//	"apic": "http:\/\/www.example\/Uploads\/screenshots\/cover.png", //广告封面
//	"upic": 1, //判断是否有广告，当为0时，无附加数据
//	"adurl": "http:\/\/www.example\/index.php?a=ad&id=1", //广告地址
//	"shareurl": "http:\/\/www.example\/index.php?a=share&id=1" //分享地址
	public String apic;
	public String upic;
	public String adurl;
	public String url;
	public String shareurl;
	
}
