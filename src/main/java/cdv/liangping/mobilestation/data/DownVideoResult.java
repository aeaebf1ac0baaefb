/*
 * Plain public-field holder for a video's title, thumb and stream strings.
 */
package cdv.liangping.mobilestation.data;

public class DownVideoResult{
	public String title;
	public String thumb;
	public String stream;
}
