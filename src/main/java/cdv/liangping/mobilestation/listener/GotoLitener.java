package cdv.liangping.mobilestation.listener;

/**
 * 跳转回调接口
 */
public interface GotoLitener {
	/**
	 * 继续执行跳转
	 */
	public void goOn();
}
