/*
 * Part of the stand-in server (see StubServer): the CwsAlimi server (alimiWeb.aspx, the admin web page; alimiWeb2.aspx is CwsFileRoutes).
 * alimiWeb.aspx answers LOGIN, SETTING, LIST, LIST_GUBUN and LIST_VIEW over the users, construction items and filter
 * codes in stubs/seed/cws-*.json; cwsAdmin.aspx is the admin web page the app shows in its WebView.
 */
package stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CwsRoutes {

    static final int PAGE_SIZE = 5;
    private static JSONArray users, items;
    private static JSONObject gubun;

    private CwsRoutes() {
    }

    static void register() throws Exception {
        users = new JSONArray(StubServer.seed("cws-users.json"));
        items = new JSONArray(StubServer.seed("cws-items.json"));
        gubun = new JSONObject(StubServer.seed("cws-gubun.json"));
        StubServer.route("/mobile/alimiWeb.aspx", CwsRoutes::alimiWeb);
        StubServer.route("/mobile/cwsAdmin.aspx", CwsRoutes::admin);
    }

    /** The stand-in's record of a user (tests read what the app has sent, e.g. DEVICE_ID). */
    public static JSONObject user(String userId) {
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("USER_ID").equals(userId)) return users.optJSONObject(i);
        }
        return null;
    }

    private static StubServer.Response alimiWeb(StubServer.Request request) throws Exception {
        JSONObject reply = new JSONObject();
        JSONObject user = session(request);
        switch (request.get("GUBUN")) {
            case "LOGIN":
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("USER_GUBUN").equals(request.get("USER_GUBUN")) && u.getString("USER_ID").equals(request.get("USER_ID"))
                            && sha256Hex(u.getString("PASSWORD")).equals(request.get("USER_PASSWD"))) {
                        return json(reply.put("USER_NUM", u.getInt("USER_NUM")).put("USER_MAG_NUM", u.getInt("USER_MAG_NUM"))
                                .put("USER_ORG_NAME", u.getString("USER_ORG_NAME")));
                    }
                }
                return json(reply.put("isEmpty", "Y"));
            case "SETTING":
                if (user == null || request.get("DEVICE_ID").isEmpty()) return json(reply.put("Result", -1));
                user.put("DEVICE_ID", request.get("DEVICE_ID")).put("PHONE_NUMBER", request.get("PHONE_NUMBER"));
                return json(reply.put("Result", 1));
            case "LIST":
                return json(list(user, request));
            case "LIST_GUBUN":
                JSONArray names = request.get("GUBUN_FLAG").equals("1")
                        ? gubun.getJSONObject("first").optJSONArray(request.get("USER_GUBUN"))
                        : gubun.getJSONObject("second").optJSONArray(request.get("GUBUN1"));
                JSONArray list = new JSONArray();
                for (int i = 0; names != null && i < names.length(); i++) list.put(new JSONObject().put("NAME", names.getString(i)));
                return json(reply.put("list", list));
            case "LIST_VIEW":
                JSONArray rows = new JSONArray();
                JSONObject item = item(request.get("SEQ"));
                if (item != null) {
                    String[][] fields = {{"공사명", "TITLE"}, {"공종", null}, {"위치", "AREA"}, {"공고일", "DATE"}, {"공사금액", "AMOUNT"}, {"공사기간", "TERM"}};
                    for (String[] f : fields) {
                        String value = f[1] == null ? item.getString("GUBUN1") + " > " + item.getString("GUBUN2") : item.getString(f[1]);
                        rows.put(new JSONObject().put("GUBUN1", f[0]).put("GUBUN2", value));
                    }
                }
                return json(reply.put("list", rows));
            default:
                return json(reply.put("isEmpty", "Y"));
        }
    }

    /** One page of the user's items that pass both filters ("" or "전체" = any); cntInfo -1 for an unknown session. */
    private static JSONObject list(JSONObject user, StubServer.Request request) throws Exception {
        JSONArray page = new JSONArray();
        if (user == null) return new JSONObject().put("cntInfo", -1).put("list", page);
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (sees(user, item)
                    && matches(request.get("GUBUN1"), item.getString("GUBUN1")) && matches(request.get("GUBUN2"), item.getString("GUBUN2"))) {
                found.put(item);
            }
        }
        int thisPage = Math.max(1, Integer.parseInt(request.get("THIS_PAGE")));
        for (int i = (thisPage - 1) * PAGE_SIZE; i < Math.min(found.length(), thisPage * PAGE_SIZE); i++) {
            JSONObject item = found.getJSONObject(i);
            page.put(new JSONObject().put("GUBUN1", item.getString("SEQ")).put("GUBUN2", item.getString("TITLE"))
                    .put("GUBUN3", item.getString("NEW")).put("GUBUN4", item.getString("AREA") + " " + item.getString("DATE")));
        }
        return new JSONObject().put("cntInfo", (found.length() + PAGE_SIZE - 1) / PAGE_SIZE).put("list", page);
    }

    /** The admin web page: the user's organisation, the menu asked for, and the user's items. */
    private static StubServer.Response admin(StubServer.Request request) throws Exception {
        JSONObject user = session(request);
        if (user == null) return StubServer.Response.text("<html><body><p>로그인이 필요합니다.</p></body></html>");
        StringBuilder html = new StringBuilder("<html><body><h1>" + user.getString("USER_ORG_NAME") + "</h1><h2>CWS 관리자 메뉴 "
                + request.get("MENU_FLAG") + "</h2><ul>");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (sees(user, item)) html.append("<li>").append(item.getString("TITLE")).append("</li>");
        }
        return StubServer.Response.text(html.append("</ul></body></html>").toString());
    }

    static JSONObject session(StubServer.Request request) throws Exception {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("USER_GUBUN").equals(request.get("USER_GUBUN")) && String.valueOf(u.getInt("USER_NUM")).equals(request.get("USER_NUM"))
                    && String.valueOf(u.getInt("USER_MAG_NUM")).equals(request.get("USER_MAG_NUM"))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject item(String seq) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("SEQ").equals(seq)) return items.getJSONObject(i);
        }
        return null;
    }

    /** Whether the item is shared with the user's organisation (USER_MAG_NUM). */
    private static boolean sees(JSONObject user, JSONObject item) throws Exception {
        JSONArray orgs = item.getJSONArray("ORG");
        for (int i = 0; i < orgs.length(); i++) {
            if (orgs.getInt(i) == user.getInt("USER_MAG_NUM")) return true;
        }
        return false;
    }

    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals("전체") || filter.equals(value);
    }

    private static String sha256Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    private static StubServer.Response json(JSONObject reply) {
        return StubServer.Response.text(reply.toString());
    }
}
