/*
 * Part of the stand-in server (see StubServer): the fit-info search endpoints, over ToCycleData's projects.
 * - fitInfoSearch.asp (FitInfoSearch): memNum, page, gongsaName (part of the name, "" = all) → the member's
 *   projects {"no","gongsaName","status","gongsaNum","stage","step"}, paged after a [0] summary whose
 *   "isEmpty" is "0" or "1" (the screen reads its value).
 * - fitinfotsinfo.asp (FitInfoSearchDetail): gongsaNum → the project's soil items from index 0 {"tsNum",
 *   "tsClass" (순성토/사토),"tsKind","inoutClass" (the in/out plan),"amount"}, or [{"isEmpty"}].
 * - fitInfoResult.asp (FitInfoResult): gongsaNum, tsNum (a comma list of its items), the spinner positions
 *   schedule (in/out periods at most 6/3/1/12 months apart, or any), kind (same tsKind, or any) and plan
 *   (a site still 미정 or going to a 사토장/토취장, or any), distance (km from the project's x/y) and page →
 *   the soil items of the other disclosed projects (status above 1) that trade with a chosen item (the
 *   opposite tsClass): {"gongsaName","tsClass","tsKind","used" (the plan),"amount","date" (the in/out
 *   period),"gongsaNum","stage","step","tsNum"}, paged after [0] {"totalCount","last"} (+"isEmpty" when none);
 *   each row also carries its site's map marker (MapView's SiteInfo): "category" (1 순성토, 2 사토, 3 both, over
 *   the site's matching items), "colorCode" / "kind" (the kind bits of its 사토 / 순성토 items, as tsSearch.asp's
 *   satoKind / sungtoKind), "company" (시공사), "address", "longitude", "latitude".
 * - fitInfoResultDetail.asp (FitInfoResultDetail): gongsaNum, tsNum ("" = all, else a comma list) → [0] the
 *   site {"gongsaName","addr","balju","sigong","gamri","design"} (+"isEmpty" when no rows), then its soil
 *   rows {"tsClass","tsKind","tsDetail","amount","tsDate"}.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FitRoutes {

    private static final int[] SCHEDULE_MONTHS = {6, 3, 1, 12};

    private FitRoutes() {
    }

    static void register() throws Exception {
        StubServer.route("/mobile/fitInfoSearch.asp", FitRoutes::projects);
        StubServer.route("/mobile/fitinfotsinfo.asp", FitRoutes::soilItems);
        StubServer.route("/mobile/fitInfoResult.asp", FitRoutes::matches);
        StubServer.route("/mobile/fitInfoResultDetail.asp", FitRoutes::site);
    }

    private static StubServer.Response projects(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject project : ToCycleData.projectsOf(request.get("memNum"))) {
            if (project.getString("gongsaName").contains(request.get("gongsaName"))) rows.add(project);
        }
        return ToCycleData.json(ToCycleData.page(rows, request.get("page")));
    }

    private static StubServer.Response soilItems(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        JSONArray items = project == null ? new JSONArray() : project.getJSONArray("ts");
        for (int i = 0; i < items.length(); i++) {
            JSONObject ts = items.getJSONObject(i);
            rows.add(new JSONObject().put("tsNum", ts.getString("tsNum")).put("tsClass", ToCycleData.tsClass(ts))
                    .put("tsKind", ts.getString("tsKind")).put("inoutClass", ToCycleData.plan(ts)).put("amount", amount(ts)));
        }
        return ToCycleData.json(ToCycleData.rowsOrEmpty(rows));
    }

    private static StubServer.Response matches(StubServer.Request request) throws Exception {
        JSONObject own = ToCycleData.project(request.get("gongsaNum"));
        List<JSONObject> chosen = items(own, request.get("tsNum"));
        int schedule = Integer.parseInt(request.get("schedule"));
        boolean sameKind = request.get("kind").equals("0");
        boolean openPlan = request.get("plan").equals("0");
        double distance = Double.parseDouble(request.get("distance").trim());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject site : ToCycleData.projects) {
            if (site == own || site.getInt("status") < 2 || km(own, site) > distance) continue;
            List<JSONObject> found = new ArrayList<>();
            int[] kinds = new int[3];
            for (JSONObject ts : items(site, "")) {
                for (JSONObject mine : chosen) {
                    if (ts.getInt("tsClass") == mine.getInt("tsClass")) continue;
                    if (sameKind && !ts.getString("tsKind").equals(mine.getString("tsKind"))) continue;
                    if (openPlan && ts.getInt("inoutPlan") > 1) continue;
                    if (schedule < SCHEDULE_MONTHS.length && !near(ts, mine, SCHEDULE_MONTHS[schedule])) continue;
                    found.add(ts);
                    kinds[ts.getInt("tsClass")] |= SearchRoutes.kind(ts.getString("tsKind"));
                    break;
                }
            }
            for (JSONObject ts : found) {
                rows.add(new JSONObject().put("gongsaName", site.getString("gongsaName")).put("tsClass", ToCycleData.tsClass(ts))
                        .put("tsKind", ts.getString("tsKind")).put("used", ToCycleData.plan(ts)).put("amount", amount(ts))
                        .put("date", period(ts)).put("gongsaNum", site.getString("gongsaNum"))
                        .put("stage", site.getString("stage")).put("step", site.getString("step"))
                        .put("tsNum", ts.getString("tsNum"))
                        .put("category", String.valueOf(SearchRoutes.tsClass(kinds)))
                        .put("colorCode", String.valueOf(kinds[2])).put("kind", String.valueOf(kinds[1]))
                        .put("company", site.getString("sigong")).put("address", site.getString("addr"))
                        .put("longitude", site.getString("x")).put("latitude", site.getString("y")));
            }
        }
        JSONArray reply = ToCycleData.page(rows, request.get("page"));
        if (!rows.isEmpty()) reply.getJSONObject(0).remove("isEmpty");
        return ToCycleData.json(reply);
    }

    private static StubServer.Response site(StubServer.Request request) throws Exception {
        JSONObject site = ToCycleData.project(request.get("gongsaNum"));
        JSONObject head = new JSONObject();
        for (String key : new String[] {"gongsaName", "addr", "balju", "sigong", "gamri", "design"}) {
            head.put(key, site == null ? "" : site.getString(key));
        }
        JSONArray reply = new JSONArray().put(head);
        for (JSONObject ts : items(site, request.get("tsNum"))) {
            reply.put(new JSONObject().put("tsClass", ToCycleData.tsClass(ts)).put("tsKind", ts.getString("tsKind"))
                    .put("tsDetail", ts.getString("tsDetail")).put("amount", amount(ts)).put("tsDate", period(ts)));
        }
        if (reply.length() == 1) head.put("isEmpty", "1");
        return ToCycleData.json(reply);
    }

    /** The project's soil items with these numbers (a comma list), or all of them for "". */
    private static List<JSONObject> items(JSONObject project, String tsNums) throws Exception {
        List<String> wanted = Arrays.asList(tsNums.split(","));
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = project == null ? new JSONArray() : project.getJSONArray("ts");
        for (int i = 0; i < items.length(); i++) {
            if (tsNums.isEmpty() || wanted.contains(items.getJSONObject(i).getString("tsNum"))) found.add(items.getJSONObject(i));
        }
        return found;
    }



    private static String amount(JSONObject ts) throws Exception {
        return ts.getString("amount") + "㎥";
    }

    private static String period(JSONObject ts) throws Exception {
        return date(ts, "inoutSDate") + "~" + date(ts, "inoutEDate");
    }

    private static LocalDate date(JSONObject ts, String key) throws Exception {
        return LocalDate.parse(ts.getString(key), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Whether the two in/out periods overlap or lie at most this many months apart. */
    private static boolean near(JSONObject a, JSONObject b, int months) throws Exception {
        LocalDate laterStart = max(date(a, "inoutSDate"), date(b, "inoutSDate"));
        LocalDate earlierEnd = date(a, "inoutEDate").isBefore(date(b, "inoutEDate")) ? date(a, "inoutEDate") : date(b, "inoutEDate");
        return !laterStart.isAfter(earlierEnd.plusMonths(months));
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    /** Great-circle distance in km between two projects' x (longitude) / y (latitude). */
    private static double km(JSONObject a, JSONObject b) throws Exception {
        double lat1 = Math.toRadians(a.getDouble("y")), lat2 = Math.toRadians(b.getDouble("y"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getDouble("x") - a.getDouble("x"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
