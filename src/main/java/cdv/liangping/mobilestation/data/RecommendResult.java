/*
 * Adds nothing to News but its own serialVersionUID, so it is serialized as a distinct class.
 */
package cdv.liangping.mobilestation.data;

/**
 * 栏目推荐 (/home/getRecommend)：推荐图集的点击把它当 News 用（图集的图片、链接栏目的地址）
 */
public class RecommendResult extends News {
	private static final long serialVersionUID = 4610287235718924706L;
}
