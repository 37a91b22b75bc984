/*
 * Part of the backend stand-in (see BackendServer): the question paths.
 */
package backend;

class QuestionRoutes {

    static void register(final BackendServer s) {
    }
}
