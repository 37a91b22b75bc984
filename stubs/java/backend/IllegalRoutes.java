/*
 * Part of the backend stand-in (see BackendServer): the illegal paths.
 */
package backend;

class IllegalRoutes {

    static void register(final BackendServer s) {
    }
}
