/*
 * Replacement backend, part: articles, videos, praise, comments and video downloads (jobs 4 to 7 and 11).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class MediaRoutes {

	static void register() {
	}
}
