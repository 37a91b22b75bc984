/*
 * Part of the backend stand-in (see BackendServer): the catalogue paths.
 */
package backend;

class CatalogueRoutes {

    static void register(final BackendServer s) {
    }
}
