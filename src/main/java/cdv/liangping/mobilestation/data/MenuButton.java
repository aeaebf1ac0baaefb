package cdv.liangping.mobilestation.data;

/**
 * 首页/更多 菜单按钮，type: program, live, news, life, cqsale, kjhsale, about, more ...
 */
public class MenuButton {
	public String id;
	public String name;
	public String type;
	public String catid;
	public String thumb;// 图标
}
