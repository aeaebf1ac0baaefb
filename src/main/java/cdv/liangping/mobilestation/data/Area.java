/*
 * One region entry with id, name and parent city id; toString returns the name, so widgets that
 * show toString display it.
 */
package cdv.liangping.mobilestation.data;

/**
 * 省市区 (getArea)
 */
public class Area {
	private int id;
	private String name;
	private String city_id;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity_id() {
		return city_id;
	}

	// 在Spinner中显示地区名
	@Override
	public String toString() {
		return name;
	}
}
