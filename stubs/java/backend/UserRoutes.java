/*
 * Part of the backend stand-in (see BackendServer): the user paths.
 */
package backend;

class UserRoutes {

    static void register(final BackendServer s) {
    }
}
