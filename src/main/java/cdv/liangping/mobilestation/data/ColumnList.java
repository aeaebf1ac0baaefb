/*
 * Groups a public list of RecommendResult with a private list of News.
 */
package cdv.liangping.mobilestation.data;

import java.util.List;

public class ColumnList {

	public List<RecommendResult> recommendList;

	private List<News> newsList;

}
