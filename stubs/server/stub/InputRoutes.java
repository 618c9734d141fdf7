/*
 * Part of the stand-in server (see StubServer): the soil-info input endpoints (InputGongsa, InputGongsaDetail, gongsi, inputGongsaMo), over ToCycleData.
 */
package stub;

final class InputRoutes {

    private InputRoutes() {
    }

    static void register() throws Exception {
    }
}
