/*
 * Part of the stand-in server (see StubServer): the one place that registers every area's routes.
 */
package stub;

final class Routes {

    private Routes() {
    }

    static void registerAll() throws Exception {
        CheckRoutes.register();
        ToCycleRoutes.register();
        FitRoutes.register();
        InputRoutes.register();
        NotifyRoutes.register();
        TradeRoutes.register();
        SearchRoutes.register();
        CwsRoutes.register();
        CwsFileRoutes.register();
        MapRoutes.register();
        ImageRoutes.register();
    }
}
