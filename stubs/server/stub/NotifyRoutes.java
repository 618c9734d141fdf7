/*
 * Part of the stand-in server (see StubServer): the custom notification endpoints (notifyList, notifyRegister, notifyGongsaList, notifyTSList), over ToCycleData.
 */
package stub;

final class NotifyRoutes {

    private NotifyRoutes() {
    }

    static void register() throws Exception {
    }
}
