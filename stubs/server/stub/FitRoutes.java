/*
 * Part of the stand-in server (see StubServer): the fit-info search endpoints (fitInfoSearch, fitinfotsinfo, fitInfoResult, fitInfoResultDetail), over ToCycleData.
 */
package stub;

final class FitRoutes {

    private FitRoutes() {
    }

    static void register() throws Exception {
    }
}
