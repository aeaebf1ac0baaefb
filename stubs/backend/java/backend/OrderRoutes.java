/*
 * Replacement backend, part: my orders, order operations and refunds, the profile, the FTP server and customer service (jobs 22 to 25).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class OrderRoutes {

	static void register() {
	}
}
