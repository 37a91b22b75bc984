/*
 * Part of the backend stand-in (see BackendServer): the maintain paths.
 */
package backend;

class MaintainRoutes {

    static void register(final BackendServer s) {
    }
}
