/*
 * Part of the stand-in server (see StubServer): the CwsAlimi server (alimiWeb.aspx, alimiWeb2.aspx, the admin web page).
 */
package stub;

final class CwsRoutes {

    private CwsRoutes() {
    }

    static void register() throws Exception {
    }
}
