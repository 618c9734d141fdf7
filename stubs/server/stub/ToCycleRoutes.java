/*
 * Part of the stand-in server (see StubServer): the ToCycle screens' server over the data in ToCycleData.
 * - login.asp (Login on www.app-server.example, auto-login on www.soilshare.example): a typed login
 *   sends id, pwd and flag in the login encoding and is checked against the member's id and password;
 *   an auto-login sends the encoded id and the pwd token the typed login returned. Reply
 *   {"memNum","comNum","pwd": token} or {"isEmpty":"1"}.
 * - notice.asp: the notices [{title, content, writeDate}...] or [{"isEmpty":"1"}].
 * Later areas register their paths in their own Routes classes (see Routes).
 */
package stub;

import java.util.UUID;

import org.json.JSONObject;

final class ToCycleRoutes {

    private ToCycleRoutes() {
    }

    static void register() throws Exception {
        ToCycleData.load();
        StubServer.route("/mobile/login.asp", ToCycleRoutes::login);
        StubServer.route("/mobile/notice.asp", request -> ToCycleData.json(ToCycleData.rowsOrEmpty(ToCycleData.notices)));
    }

    private static StubServer.Response login(StubServer.Request request) throws Exception {
        boolean typed = request.get("flag").equals(ToCycleData.code("flag"));
        for (JSONObject member : ToCycleData.members) {
            if (!ToCycleData.code(member.getString("id")).equals(request.get("id"))) continue;
            String pwd = typed ? ToCycleData.code(member.getString("password")) : member.optString("token");
            if (!pwd.isEmpty() && pwd.equals(request.get("pwd"))) {
                if (!member.has("token")) member.put("token", UUID.randomUUID().toString().replace("-", ""));
                return ToCycleData.json(new JSONObject().put("memNum", member.getString("memNum"))
                        .put("comNum", member.getString("comNum")).put("pwd", member.getString("token")));
            }
        }
        return ToCycleData.json(new JSONObject().put("isEmpty", "1"));
    }
}
