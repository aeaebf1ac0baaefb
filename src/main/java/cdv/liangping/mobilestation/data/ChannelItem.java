/*
 * Channel record whose equality and hash depend only on id. Two items with the same id but a
 * different name or order count as equal in sets and lists, and two items with null ids are equal
 * too.
 */
package cdv.liangping.mobilestation.data;

/**
 * 新闻栏目（保存在 channel 表），selected 1 为用户栏目，0 为其他栏目
 */
public class ChannelItem {
	public Integer id;
	public String name;
	public String type;
	public String groups;
	public int orderId;
	public int selected;

	public ChannelItem(Integer id, String name, String type, String groups,
			int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.groups = groups;
		this.orderId = orderId;
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChannelItem)) {
			return false;
		}
		ChannelItem other = (ChannelItem) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
