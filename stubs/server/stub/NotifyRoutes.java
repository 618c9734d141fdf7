/*
 * Part of the stand-in server (see StubServer): the custom notification endpoints, over ToCycleData's
 * projects and the registrations in stubs/seed/tocycle-notifies.json {seq, memNum, gongsaNum, stage, step,
 * tsNum (comma list), the form's codes tsKind/kindDetail (Y 일치, N 구분없음), inoutDate ("1".."4" a period,
 * "5" 구분없음), plan (Y 미정/사토장/토취장, N 구분없음), distance (km), sdate/edate (yyyyMMdd), check (1 e-mail,
 * 2 phone, 3 both), email, phone (digits), notifyDate}, held in memory.
 * - notifyList.asp (NotifyMain): memNum → [0] {"totalCount"} (+"isEmpty" when none), then the member's
 *   registrations {"gongsaNum","stage","step","seq","gongsaName","tsKind","kindDetail","date" ("Y" when the
 *   condition must match: tsKind/kindDetail Y, a period), "plan" (text, lines split by "<br />"),"notifyDate",
 *   "status" ("Y" until the end date has passed)}.
 * - notifyRegister.asp: type 0 (seq) → the stored codes, sdate/edate as year-month-day and the phone as
 *   xxx-xxxx-xxxx; type 1 (new) / 2 (edit, seq) with the form's fields → {"seq"}; type 3 (seq) deletes →
 *   {"success"}. An unknown seq, project or soil item, a bad or reversed period or a missing address → {"isError"}.
 * - notifyGongsaList.asp (NotifyRegist): memNum, page → the member's projects {"gongsaNum","stage","step",
 *   "gongsaName","status" ("공시" when disclosed, else "작성중"),"seq" (its registration, or "")}, paged
 *   (+"isEmpty" only when none).
 * - notifyTSList.asp (NotifyTS): gongsaNum → its soil items from index 0 {"tsNum","tsClass" (순성토/사토),
 *   "tsKind","kindDetail","amount","statusName","status" ("C" when the in/out is complete)}, or [{"isEmpty"}].
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class NotifyRoutes {

    private static final List<JSONObject> notifies = new ArrayList<>();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final String[] FIELDS = {"gongsaNum", "stage", "step", "tsNum", "tsKind", "kindDetail", "inoutDate", "plan",
            "distance", "sdate", "edate", "check", "email", "phone"};

    private NotifyRoutes() {
    }

    static void register() throws Exception {
        notifies.clear();
        JSONArray rows = new JSONArray(StubServer.seed("tocycle-notifies.json"));
        for (int i = 0; i < rows.length(); i++) notifies.add(rows.getJSONObject(i));
        StubServer.route("/mobile/notifyList.asp", NotifyRoutes::list);
        StubServer.route("/mobile/notifyRegister.asp", NotifyRoutes::register);
        StubServer.route("/mobile/notifyGongsaList.asp", NotifyRoutes::projects);
        StubServer.route("/mobile/notifyTSList.asp", NotifyRoutes::soilItems);
    }

    private static StubServer.Response list(StubServer.Request request) throws Exception {
        JSONArray reply = new JSONArray().put(new JSONObject());
        for (JSONObject notify : notifies) {
            if (!notify.getString("memNum").equals(request.get("memNum"))) continue;
            reply.put(new JSONObject().put("gongsaNum", notify.getString("gongsaNum")).put("stage", notify.getString("stage"))
                    .put("step", notify.getString("step")).put("seq", notify.getString("seq"))
                    .put("gongsaName", ToCycleData.project(notify.getString("gongsaNum")).getString("gongsaName"))
                    .put("tsKind", notify.getString("tsKind").equals("Y") ? "Y" : "N")
                    .put("kindDetail", notify.getString("kindDetail").equals("Y") ? "Y" : "N")
                    .put("date", notify.getString("inoutDate").equals("5") ? "N" : "Y")
                    .put("plan", notify.getString("plan").equals("Y") ? "미정<br />사토장<br />토취장" : "구분없음")
                    .put("notifyDate", notify.getString("notifyDate"))
                    .put("status", LocalDate.parse(notify.getString("edate"), DAY).isBefore(LocalDate.now()) ? "N" : "Y"));
        }
        reply.getJSONObject(0).put("totalCount", reply.length() - 1);
        if (reply.length() == 1) reply.getJSONObject(0).put("isEmpty", "1");
        return ToCycleData.json(reply);
    }

    private static StubServer.Response register(StubServer.Request request) throws Exception {
        JSONObject error = new JSONObject().put("isError", "1");
        String type = request.get("type");
        JSONObject notify = find(request.get("seq"));
        if (type.equals("1")) notify = new JSONObject().put("seq", String.valueOf(nextSeq()));
        if (notify == null) return ToCycleData.json(error);
        if (type.equals("0")) {
            JSONObject reply = new JSONObject();
            for (String field : FIELDS) reply.put(field, notify.getString(field));
            return ToCycleData.json(reply.put("sdate", dashed(notify.getString("sdate"))).put("edate", dashed(notify.getString("edate")))
                    .put("phone", notify.getString("phone").replaceFirst("^(\\d{3})(\\d{3,4})(\\d{4})$", "$1-$2-$3")));
        }
        if (type.equals("3")) {
            notifies.remove(notify);
            return ToCycleData.json(new JSONObject().put("success", "1"));
        }
        if (!(type.equals("1") || type.equals("2") && notify.getString("memNum").equals(request.get("memNum"))) || !valid(request))
            return ToCycleData.json(error);
        for (String field : FIELDS) notify.put(field, given(request, field));
        notify.put("memNum", request.get("memNum")).put("notifyDate", LocalDate.now().format(DAY));
        if (type.equals("1")) notifies.add(notify);
        return ToCycleData.json(new JSONObject().put("seq", notify.getString("seq")));
    }

    /** The fields of a type 1/2 request name the member's project and its items, a period and the addresses to use. */
    private static boolean valid(StubServer.Request request) throws Exception {
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        if (project == null || !project.getString("memNum").equals(request.get("memNum"))) return false;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < project.getJSONArray("ts").length(); i++) items.add(project.getJSONArray("ts").getJSONObject(i).getString("tsNum"));
        if (!items.containsAll(Arrays.asList(request.get("tsNum").split(",")))) return false;
        try {
            if (!LocalDate.parse(request.get("sdate"), DAY).isBefore(LocalDate.parse(request.get("edate"), DAY))) return false;
        } catch (RuntimeException e) {
            return false;
        }
        String check = request.get("check");
        if (!check.matches("[123]") || !given(request, "phone").matches("(\\d{10,11})?")) return false;
        return (check.equals("2") || !given(request, "email").isEmpty()) && (check.equals("1") || !given(request, "phone").isEmpty());
    }

    private static StubServer.Response projects(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject project : ToCycleData.projectsOf(request.get("memNum"))) {
            String seq = "";
            for (JSONObject notify : notifies) {
                if (notify.getString("memNum").equals(request.get("memNum")) && notify.getString("gongsaNum").equals(project.getString("gongsaNum"))
                        && notify.getString("stage").equals(project.getString("stage")) && notify.getString("step").equals(project.getString("step")))
                    seq = notify.getString("seq");
            }
            rows.add(new JSONObject().put("gongsaNum", project.getString("gongsaNum")).put("stage", project.getString("stage"))
                    .put("step", project.getString("step")).put("gongsaName", project.getString("gongsaName"))
                    .put("status", project.getInt("status") > 1 ? "공시" : "작성중").put("seq", seq));
        }
        JSONArray reply = ToCycleData.page(rows, request.get("page"));
        if (!rows.isEmpty()) reply.getJSONObject(0).remove("isEmpty");
        return ToCycleData.json(reply);
    }

    private static StubServer.Response soilItems(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        JSONArray items = project == null ? new JSONArray() : project.getJSONArray("ts");
        for (int i = 0; i < items.length(); i++) {
            JSONObject ts = items.getJSONObject(i);
            boolean complete = ts.getString("complete").equals("1");
            rows.add(new JSONObject().put("tsNum", ts.getString("tsNum")).put("tsClass", ToCycleData.tsClass(ts))
                    .put("tsKind", ts.getString("tsKind")).put("kindDetail", ts.getString("tsDetail")).put("amount", ts.getString("amount"))
                    .put("statusName", complete ? "완료" : "진행중").put("status", complete ? "C" : "P"));
        }
        return ToCycleData.json(ToCycleData.rowsOrEmpty(rows));
    }

    private static JSONObject find(String seq) throws Exception {
        for (JSONObject notify : notifies) {
            if (notify.getString("seq").equals(seq)) return notify;
        }
        return null;
    }

    private static int nextSeq() throws Exception {
        int seq = 0;
        for (JSONObject notify : notifies) seq = Math.max(seq, Integer.parseInt(notify.getString("seq")));
        return seq + 1;
    }

    /** A field as sent; a value the screen left unset arrives as the text "null", a loaded phone keeps its dashes. */
    private static String given(StubServer.Request request, String field) {
        String value = request.get(field).trim();
        return value.equals("null") ? "" : field.equals("phone") ? value.replace("-", "") : value;
    }

    /** yyyyMMdd as year-month-day. */
    private static String dashed(String day) {
        return day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
    }
}
