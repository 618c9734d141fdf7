/*
 * Part of the stand-in server (see StubServer): the trade notice endpoints (tradeCount, tradeDetail, tradeModify, tradeApply), over ToCycleData.
 */
package stub;

final class TradeRoutes {

    private TradeRoutes() {
    }

    static void register() throws Exception {
    }
}
