/*
 * Replacement backend, part: the news channels, lists, recommendations, live channels, click records, search and topics (jobs 3, 8, 9, 10).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class NewsRoutes {

	static void register() {
	}
}
