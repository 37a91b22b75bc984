/*
 * Part of the backend stand-in (see BackendServer): the shop paths.
 */
package backend;

class ShopRoutes {

    static void register(final BackendServer s) {
    }
}
