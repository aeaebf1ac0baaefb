/*
 * Replacement backend, part: the store home, goods lists, search, areas, likes, product detail and adding to the cart (jobs 16 to 18).
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

public class ShopRoutes {

	static void register() {
	}
}
