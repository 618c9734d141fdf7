/*
 * Part of the stand-in server (see StubServer): the site search endpoints, over ToCycleData's projects,
 * the places of map-places.tsv and the seed stubs/seed/tocycle-sites.json: "projects" (other owners'
 * projects, added to ToCycleData.projects, two of them at one spot), "companies" {comNum, comName,
 * comClass (4 골재장, 5 사토장, 6 토취장), master, bizNum, tel, addr, x, y} and "privates" (private sites
 * {gongsaNum, gongsaName, tsClass (6 사토, 7 순성토), tsKind, amount, date, user, phone, etc, x, y}).
 * A site is a disclosed project (status above 1); its open soil items (complete "0") are what the filters
 * pick: inoutPlan (position: 0 all, 1 반입 = 순성토 items, 2 반출 = 사토 items) and tsGubun (0 all, 1 토사,
 * 2 암 (a kind with 암), 3 혼합토 (any other kind)), within distance km of x (longitude) / y (latitude).
 * - addrSearch.asp (searchStr): the places whose dong holds the word [{sido, gugun, dong}], or
 *   [{"isEmpty":"true"}]; /map/convertAddr.asp (addr "sido gugun dong"): {x, y}, or {"isEmpty":"true"}.
 * - tsSearch.asp (x, y, inoutPlan, tsGubun, distance): markers, nearest first {tsClass, stage, satoKind,
 *   sungtoKind, comClass, tooltip, x, y, gongsaName, gongsaNum, step}: a site with picked 순성토 items is
 *   tsClass 1, with 사토 items 2, with both 3, the kinds of each side as bits (1 토사 y, 2 암 b, 4 혼합토 r);
 *   sites sharing one spot are one tsClass 4 marker (the nearest one's number); companies are tsClass 5
 *   whatever the filters; private sites keep their tsClass (the filters read it as 사토/순성토 and their kind).
 * - tsResult.asp (the same and page): the picked items {gongsaName, tsClass, tsKind, used (the plan),
 *   amount, date, gongsaNum, stage, step, tsNum}, paged after [0] {totalCount, last} (+ isEmpty when none).
 * - duplicateGongsa.asp (gongsaNum, page): the open items of the sites at that project's spot, as above.
 * - gongsaList.asp (memNum): the member's projects [{gongsaName, x, y}], or [{"isEmpty":"1"}].
 * - updateAlarm.asp (memNum): the member's projects with an open item whose in/out end date has passed:
 *   [0] {totalCount} (+ isEmpty when none), then {gongsaNum, gongsaName}; updateAlarmDetail.asp
 *   (gongsaNum, page): those items of the project, as tsResult.
 * - comInfo.asp (comNum): {comName, master, bizNum, tel, addr}; privateInfo.asp (gongsaNum): {gongsaName,
 *   addr, user, phone, tsClass (사토/순성토), tsKind, amount, date, etc}; each {"isEmpty":"1"} when unknown.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchRoutes {

    private static final List<String[]> places = new ArrayList<>();
    private static final List<JSONObject> companies = new ArrayList<>();
    private static final List<JSONObject> privates = new ArrayList<>();

    private SearchRoutes() {
    }

    static void register() throws Exception {
        places.clear();
        for (String line : StubServer.seed("map-places.tsv").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) places.add(line.split("\t"));
        }
        JSONObject seed = new JSONObject(StubServer.seed("tocycle-sites.json"));
        read(seed.getJSONArray("projects"), ToCycleData.projects);
        read(seed.getJSONArray("companies"), companies);
        read(seed.getJSONArray("privates"), privates);
        StubServer.route("/mobile/addrSearch.asp", SearchRoutes::addrSearch);
        StubServer.route("/map/convertAddr.asp", SearchRoutes::convertAddr);
        StubServer.route("/mobile/tsSearch.asp", SearchRoutes::markers);
        StubServer.route("/mobile/tsResult.asp", request -> list(picked(request), request));
        StubServer.route("/mobile/duplicateGongsa.asp", SearchRoutes::duplicates);
        StubServer.route("/mobile/gongsaList.asp", SearchRoutes::gongsaList);
        StubServer.route("/mobile/updateAlarm.asp", SearchRoutes::updateAlarm);
        StubServer.route("/mobile/updateAlarmDetail.asp", request -> list(overdue(ToCycleData.project(request.get("gongsaNum"))), request));
        StubServer.route("/mobile/comInfo.asp", request -> info(find(companies, "comNum", request.get("comNum")),
                "comName", "master", "bizNum", "tel", "addr"));
        StubServer.route("/mobile/privateInfo.asp", SearchRoutes::privateInfo);
    }

    private static void read(JSONArray rows, List<JSONObject> into) throws Exception {
        if (into != ToCycleData.projects) into.clear();
        for (int i = 0; i < rows.length(); i++) into.add(rows.getJSONObject(i));
    }

    private static StubServer.Response addrSearch(StubServer.Request request) throws Exception {
        JSONArray reply = new JSONArray();
        for (String[] place : places) {
            if (place[2].contains(request.get("searchStr"))) {
                reply.put(new JSONObject().put("sido", place[0]).put("gugun", place[1]).put("dong", place[2]));
            }
        }
        return ToCycleData.json(reply.length() == 0 ? reply.put(new JSONObject().put("isEmpty", "true")) : reply);
    }

    private static StubServer.Response convertAddr(StubServer.Request request) throws Exception {
        for (String[] place : places) {
            if ((place[0] + " " + place[1] + " " + place[2]).equals(request.get("addr"))) {
                return ToCycleData.json(new JSONObject().put("x", place[3]).put("y", place[4]));
            }
        }
        return ToCycleData.json(new JSONObject().put("isEmpty", "true"));
    }

    /** The picked items of the sites in range, grouped by site (nearest first). */
    private static Map<JSONObject, List<JSONObject>> sites(StubServer.Request request) throws Exception {
        double x = Double.parseDouble(request.get("x")), y = Double.parseDouble(request.get("y"));
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject site : ToCycleData.projects) {
            if (site.getInt("status") > 1 && km(x, y, site) <= Double.parseDouble(request.get("distance"))) near.add(site);
        }
        near.sort(Comparator.comparingDouble(site -> km(x, y, site)));
        Map<JSONObject, List<JSONObject>> found = new LinkedHashMap<>();
        for (JSONObject site : near) {
            JSONArray items = site.getJSONArray("ts");
            for (int i = 0; i < items.length(); i++) {
                JSONObject ts = items.getJSONObject(i);
                if (ts.getString("complete").equals("0") && picks(request, ts.getInt("tsClass"), ts.getString("tsKind"))) {
                    found.computeIfAbsent(site, s -> new ArrayList<>()).add(ts);
                }
            }
        }
        return found;
    }

    private static boolean picks(StubServer.Request request, int tsClass, String tsKind) {
        int plan = Integer.parseInt(request.get("inoutPlan")), gubun = Integer.parseInt(request.get("tsGubun"));
        return (plan == 0 || plan == tsClass) && (gubun == 0 || 1 << (gubun - 1) == kind(tsKind));
    }

    /** The kind bit of a soil item: 1 토사, 2 a rock (암), 4 혼합토 and the rest. */
    static int kind(String tsKind) {
        return tsKind.equals("토사") ? 1 : tsKind.contains("암") ? 2 : 4;
    }

    /** A site's marker class from its items' kind bits by tsClass: 1 순성토 only, 2 사토 only, 3 both. */
    static int tsClass(int[] kinds) {
        return (kinds[1] != 0 ? 1 : 0) + (kinds[2] != 0 ? 2 : 0);
    }

    private static StubServer.Response markers(StubServer.Request request) throws Exception {
        double x = Double.parseDouble(request.get("x")), y = Double.parseDouble(request.get("y"));
        Map<String, List<JSONObject>> spots = new LinkedHashMap<>();
        Map<JSONObject, List<JSONObject>> found = sites(request);
        for (JSONObject site : found.keySet()) {
            spots.computeIfAbsent(site.getString("x") + "," + site.getString("y"), s -> new ArrayList<>()).add(site);
        }
        List<JSONObject> markers = new ArrayList<>();
        for (List<JSONObject> spot : spots.values()) {
            JSONObject site = spot.get(0);
            int[] kinds = new int[3];
            for (JSONObject ts : found.get(site)) kinds[ts.getInt("tsClass")] |= kind(ts.getString("tsKind"));
            int tsClass = spot.size() > 1 ? 4 : tsClass(kinds);
            markers.add(marker(site, tsClass, spot.size() > 1 ? "" : site.getString("stage"), site.getString("step"),
                    kinds[2], kinds[1], 0, spot.size() > 1 ? site.getString("gongsaName") + " 외 " + (spot.size() - 1) + "곳" : site.getString("gongsaName")));
        }
        double distance = Double.parseDouble(request.get("distance"));
        for (JSONObject company : companies) {
            if (km(x, y, company) <= distance) {
                markers.add(marker(company, 5, "", "", 0, 0, company.getInt("comClass"), company.getString("comName"))
                        .put("gongsaNum", company.getString("comNum")).put("gongsaName", company.getString("comName")));
            }
        }
        for (JSONObject site : privates) {
            if (km(x, y, site) <= distance && picks(request, site.getInt("tsClass") == 6 ? 2 : 1, site.getString("tsKind"))) {
                markers.add(marker(site, site.getInt("tsClass"), "", "", 0, 0, 0, site.getString("gongsaName")));
            }
        }
        markers.sort(Comparator.comparingDouble(marker -> km(x, y, marker)));
        return ToCycleData.json(new JSONArray(markers));
    }

    private static JSONObject marker(JSONObject site, int tsClass, String stage, String step, int satoKind, int sungtoKind,
            int comClass, String tooltip) throws Exception {
        return new JSONObject().put("tsClass", String.valueOf(tsClass)).put("stage", stage).put("step", step)
                .put("satoKind", String.valueOf(satoKind)).put("sungtoKind", String.valueOf(sungtoKind))
                .put("comClass", String.valueOf(comClass)).put("tooltip", tooltip).put("x", site.getString("x"))
                .put("y", site.getString("y")).put("gongsaName", site.optString("gongsaName")).put("gongsaNum", site.optString("gongsaNum"));
    }

    /** The picked items as list rows. */
    private static List<JSONObject> picked(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<JSONObject, List<JSONObject>> site : sites(request).entrySet()) {
            for (JSONObject ts : site.getValue()) rows.add(row(site.getKey(), ts));
        }
        return rows;
    }

    private static StubServer.Response duplicates(StubServer.Request request) throws Exception {
        JSONObject own = ToCycleData.project(request.get("gongsaNum"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject site : ToCycleData.projects) {
            if (own == null || site.getInt("status") < 2 || !site.getString("x").equals(own.getString("x"))
                    || !site.getString("y").equals(own.getString("y"))) continue;
            JSONArray items = site.getJSONArray("ts");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("complete").equals("0")) rows.add(row(site, items.getJSONObject(i)));
            }
        }
        return list(rows, request);
    }

    /** Rows paged as the result lists read them: isEmpty in the summary only when there are none. */
    private static StubServer.Response list(List<JSONObject> rows, StubServer.Request request) throws Exception {
        JSONArray reply = ToCycleData.page(rows, request.get("page"));
        if (!rows.isEmpty()) reply.getJSONObject(0).remove("isEmpty");
        return ToCycleData.json(reply);
    }

    private static JSONObject row(JSONObject site, JSONObject ts) throws Exception {
        DateTimeFormatter in = DateTimeFormatter.BASIC_ISO_DATE;
        return new JSONObject().put("gongsaName", site.getString("gongsaName"))
                .put("tsClass", ToCycleData.tsClass(ts)).put("tsKind", ts.getString("tsKind"))
                .put("used", ToCycleData.plan(ts)).put("amount", ts.getString("amount") + "㎥")
                .put("date", LocalDate.parse(ts.getString("inoutSDate"), in) + "~" + LocalDate.parse(ts.getString("inoutEDate"), in))
                .put("gongsaNum", site.getString("gongsaNum")).put("stage", site.getString("stage"))
                .put("step", site.getString("step")).put("tsNum", ts.getString("tsNum"));
    }

    private static StubServer.Response gongsaList(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject project : ToCycleData.projectsOf(request.get("memNum"))) {
            rows.add(new JSONObject().put("gongsaName", project.getString("gongsaName")).put("x", project.get("x")).put("y", project.get("y")));
        }
        return ToCycleData.json(ToCycleData.rowsOrEmpty(rows));
    }

    /** The project's open items whose in/out end date has passed, as list rows. */
    private static List<JSONObject> overdue(JSONObject project) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray items = project == null ? new JSONArray() : project.getJSONArray("ts");
        for (int i = 0; i < items.length(); i++) {
            JSONObject ts = items.getJSONObject(i);
            if (ts.getString("complete").equals("0")
                    && LocalDate.parse(ts.getString("inoutEDate"), DateTimeFormatter.BASIC_ISO_DATE).isBefore(LocalDate.now())) {
                rows.add(row(project, ts));
            }
        }
        return rows;
    }

    private static StubServer.Response updateAlarm(StubServer.Request request) throws Exception {
        JSONArray reply = new JSONArray().put(new JSONObject());
        for (JSONObject project : ToCycleData.projectsOf(request.get("memNum"))) {
            if (!overdue(project).isEmpty()) {
                reply.put(new JSONObject().put("gongsaNum", project.getString("gongsaNum")).put("gongsaName", project.getString("gongsaName")));
            }
        }
        reply.getJSONObject(0).put("totalCount", reply.length() - 1);
        if (reply.length() == 1) reply.getJSONObject(0).put("isEmpty", "1");
        return ToCycleData.json(reply);
    }

    private static StubServer.Response privateInfo(StubServer.Request request) throws Exception {
        JSONObject site = find(privates, "gongsaNum", request.get("gongsaNum"));
        if (site != null) site = new JSONObject(site.toString()).put("tsClass", site.getInt("tsClass") == 6 ? "사토" : "순성토");
        return info(site, "gongsaName", "addr", "user", "phone", "tsClass", "tsKind", "amount", "date", "etc");
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    /** These fields of the record, or {"isEmpty":"1"} without one. */
    private static StubServer.Response info(JSONObject record, String... keys) throws Exception {
        JSONObject reply = new JSONObject();
        if (record == null) return ToCycleData.json(reply.put("isEmpty", "1"));
        for (String key : keys) reply.put(key, record.getString(key));
        return ToCycleData.json(reply);
    }

    /** Great-circle distance in km from x (longitude) / y (latitude) to a record's x / y. */
    private static double km(double x, double y, JSONObject to) {
        double lat1 = Math.toRadians(y), lat2 = Math.toRadians(to.optDouble("y"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(to.optDouble("x") - x);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
