/*
 * Part of the stand-in server (see StubServer): the ToCycle server's data, held in memory and loaded
 * from plain seed files by ToCycleRoutes.register() (so again by every StubServer.start()):
 * - stubs/seed/tocycle-members.json: members {id, password (plain; the login compares them in the
 *   login encoding), memNum, comNum, company, name, phone, email}; a typed login adds "token", the
 *   pwd that auto-login sends back.
 * - stubs/seed/tocycle-notices.json: notices {title, content (may hold "<br />"), writeDate}.
 * - stubs/seed/tocycle-projects.json: projects (gongsa) {gongsaNum, gongsaName, memNum (owner), comNum,
 *   stage (1 기본설계, 2 실시설계, 3 시공, 4 준공), step (change round, 0 = 신규), status (1 작성중,
 *   2 공시, 4 공시 with a next round), addr, x (longitude), y (latitude), balju, sigong, gamri, design,
 *   ts: soil items [{tsNum, tsClass (1 순성토 fill/반입, 2 사토 surplus/반출), tsKind, tsDetail,
 *   amount (㎥), inoutPlan ("0" 미정 .. "4" 민간사업자), satojang, tempSDate, tempEDate, planning,
 *   planName (the other site or operator), inoutSDate, inoutEDate (yyyyMMdd), complete ("0"/"1")}]}.
 * Member 1001 has six projects (two pages), 1002 one, 1003 none; project 2024005 has no soil items.
 * Later areas add their own seed files and read these lists; requests that write change them.
 */
package stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import codec.StringCodec;

public final class ToCycleData {

    /** Rows a page of a paged list holds (see page). */
    static final int PAGE_SIZE = 5;

    public static final List<JSONObject> members = new ArrayList<>();
    public static final List<JSONObject> notices = new ArrayList<>();
    public static final List<JSONObject> projects = new ArrayList<>();

    private ToCycleData() {
    }

    static void load() throws Exception {
        read("tocycle-members.json", members);
        read("tocycle-notices.json", notices);
        read("tocycle-projects.json", projects);
    }

    private static void read(String seed, List<JSONObject> into) throws Exception {
        into.clear();
        JSONArray rows = new JSONArray(StubServer.seed(seed));
        for (int i = 0; i < rows.length(); i++) into.add(rows.getJSONObject(i));
    }

    /** The login encoding of a text, as Login sends the id, the password and "flag". */
    static String code(String text) {
        return StringCodec.encrypt(StringCodec.encode(text));
    }

    /** The project with this number, or null. */
    public static JSONObject project(String gongsaNum) {
        for (JSONObject project : projects) {
            if (project.optString("gongsaNum").equals(gongsaNum)) return project;
        }
        return null;
    }

    /** The projects whose owner is this member, in seed order. */
    public static List<JSONObject> projectsOf(String memNum) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject project : projects) {
            if (project.optString("memNum").equals(memNum)) found.add(project);
        }
        return found;
    }

    /** A reply with a JSON object or array as its body. */
    static StubServer.Response json(Object value) {
        return StubServer.Response.text(value.toString());
    }

    /** The rows as a reply array from index 0, or [{"isEmpty":"1"}] when there are none. */
    static JSONArray rowsOrEmpty(List<JSONObject> rows) throws Exception {
        JSONArray reply = new JSONArray();
        for (JSONObject row : rows) reply.put(row);
        return rows.isEmpty() ? reply.put(new JSONObject().put("isEmpty", "1")) : reply;
    }

    /**
     * Page {@code page} (from 1) of the rows, PAGE_SIZE a page, each numbered "no" over the whole
     * list, after a [0] summary {"last": "1" on the last page else "0", "totalCnt" and "totalCount":
     * the row count, "isEmpty": "1" when there are no rows else "0"}. A screen that tests isEmpty by
     * its presence wants the key removed when it is "0".
     */
    static JSONArray page(List<JSONObject> rows, String page) throws Exception {
        int from = (Math.max(1, Integer.parseInt(page.isEmpty() ? "1" : page)) - 1) * PAGE_SIZE;
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        JSONArray reply = new JSONArray().put(new JSONObject().put("last", to >= rows.size() ? "1" : "0")
                .put("totalCnt", rows.size()).put("totalCount", rows.size()).put("isEmpty", rows.isEmpty() ? "1" : "0"));
        for (int i = from; i < to; i++) reply.put(new JSONObject(rows.get(i).toString()).put("no", i + 1));
        return reply;
    }

    private static final String[][] PLANS = {
            {"미정", "토취장 반입", "타현장 반입", "동일사업 타 공구 반입", "민간사업자 반입"},
            {"미정", "사토장(임시적치장)에 적치", "타현장 반출", "동일사업 타 공구 반출", "민간사업자 반출"}};

    /** A soil item's in/out plan as InputGongsaTS words it: inbound for fill (tsClass 1), outbound for surplus (2). */
    static String plan(JSONObject ts) throws Exception {
        return PLANS[ts.getInt("tsClass") - 1][ts.getInt("inoutPlan")];
    }

    /** A soil item's class as the screens show it. */
    static String tsClass(JSONObject ts) throws Exception {
        return ts.getInt("tsClass") == 1 ? "순성토" : "사토";
    }
}
