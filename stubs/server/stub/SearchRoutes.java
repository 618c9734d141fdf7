/*
 * Part of the stand-in server (see StubServer): the site search endpoints (addrSearch, convertAddr, tsSearch, gongsaList, tsResult, comInfo, privateInfo, updateAlarm and the screens beside them), over ToCycleData.
 */
package stub;

final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register() throws Exception {
    }
}
