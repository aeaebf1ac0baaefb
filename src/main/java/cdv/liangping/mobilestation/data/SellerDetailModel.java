/*
 * Only holds the nested Media type, a pair of public strings for a media type and an image
 * address.
 */
package cdv.liangping.mobilestation.data;

public class SellerDetailModel {

	/**
	 * 商品详情页轮播的媒体项（类型与图片地址）
	 */
	public static class Media {
		public String MEDIA_TYPE;
		public String IMG_URL;
	}
}
