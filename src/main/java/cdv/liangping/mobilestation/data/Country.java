/*
 * Serializable pair of id and display value, both strings, with getters only.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

/**
 * 国家/地区 (countryList)
 */
public class Country implements Serializable {
	private static final long serialVersionUID = -2881094544207334018L;
	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
