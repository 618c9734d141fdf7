/*
 * Part of the stand-in server (see StubServer): the ToCycle screens' server (login, notices, projects, notifications, trades, site search).
 */
package stub;

final class ToCycleRoutes {

    private ToCycleRoutes() {
    }

    static void register() throws Exception {
    }
}
