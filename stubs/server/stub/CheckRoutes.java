/*
 * Part of the stand-in server (see StubServer): the server-check page that ServerCheck posts to
 * before every request. It answers the stand-in's own setting "serverState" ("1" = maintenance).
 */
package stub;

import org.json.JSONObject;

final class CheckRoutes {

    private CheckRoutes() {
    }

    static void register() {
        StubServer.route("/mobile/serverCheck.asp", request ->
                StubServer.Response.text(new JSONObject().put("state", StubServer.SETTINGS.get("serverState")).toString()));
    }
}
