/*
 * Part of the backend stand-in (see BackendServer): the home paths.
 */
package backend;

class HomeRoutes {

    static void register(final BackendServer s) {
    }
}
