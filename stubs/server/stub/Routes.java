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
        CwsRoutes.register();
        MapRoutes.register();
        ImageRoutes.register();
    }
}
