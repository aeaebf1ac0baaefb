/*
 * Replacement backend, part: the cart, addresses, freight, submitting and paying orders (jobs 19 to 21).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class CartRoutes {

	static void register() {
	}
}
