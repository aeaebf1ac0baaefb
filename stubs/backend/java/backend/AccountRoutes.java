/*
 * Replacement backend, part: find password, More, feedback and about (jobs 12 to 15).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class AccountRoutes {

	static void register() {
	}
}
