package cdv.liangping.mobilestation.data;

import java.util.List;

public class ShiXunResult {

//	"total": 4,//有几天的直播行
	public String total;
	
	public List<Item> shixu;
	
	public class Item{
//		"title": "国家出台新政房价会暴跌吗？",//直播主题
//		"time": 1456994400,//某天的时间戳
//		"content": 1//直播咨询条数
		public String title;
		public String time;
		public String content;
		
	}

}
