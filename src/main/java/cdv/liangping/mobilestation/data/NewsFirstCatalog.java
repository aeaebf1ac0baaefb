package cdv.liangping.mobilestation.data;

public class NewsFirstCatalog {
//	"id": "5",
//	"name": "本地",
//	"type": "channel",
//	"groups": [
	public String id;
	public String name;
	public String type;
	public String groups;
}
