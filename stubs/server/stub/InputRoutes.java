/*
 * Part of the stand-in server (see StubServer): the soil-info input endpoints, over the projects in ToCycleData.
 * - InputGongsa.asp: comNum, memNum, page, gongsaName (part of the name; "" = all), stage (0 = all): the member's
 *   projects, paged (ToCycleData.page), as {gongsaNum, gongsaName, status, stage, step, sato, sungto}; sato and
 *   sungto are the summed amounts of the project's 사토 (tsClass 2) and 순성토 (tsClass 1) items.
 * - InputGongsaDetail.asp: gongsaNum: [{balju, status, gongsaName}, then the items {tsNum, tsClass, tsKind,
 *   tsDetail, amount, inoutClass (the plan in the form's words), tsStatus (완료 / 진행중 by complete)}, or {"isEmpty":"1"}].
 * - gongsi.asp: gongsaNum, stage, step of the project's current round. A drafted round (status 1) is published (2);
 *   a published round (2) opens a next round (4, "공시 with a next round"); from 4 the next round (step + 1) starts as
 *   drafted (1). Reply {"success":"1"}, or {"isError":"1"} for another project or round or another status.
 * - inputGongsaMo.asp: gongsaNum, tsNum and type 0 (load): {tsKind, kindDetail (tsDetail), amount, inoutPlan,
 *   satojang, tempSDate, tempEDate, planning, gongsaName (planName), inoutSDate, inoutEDate}; type 1 (save) writes
 *   the form's fields into the item and answers {"success":"1"}. Refused with {"isError":"1"}: an unknown item, an
 *   in/out period that is not two yyyyMMdd dates in order, and an item already saved as complete (its in/out is over).
 */
package stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class InputRoutes {

    /** The fields a save writes, as the form sends them and as the item keeps them. */
    private static final String[][] SAVED = {{"inoutPlan", "inoutPlan"}, {"satojang", "satojang"},
            {"tempSDate", "tempSDate"}, {"tempEDate", "tempEDate"}, {"planning", "planning"}, {"gongsaName", "planName"},
            {"inoutSDate", "inoutSDate"}, {"inoutEDate", "inoutEDate"}, {"complete", "complete"}};

    private InputRoutes() {
    }

    static void register() throws Exception {
        StubServer.route("/mobile/InputGongsa.asp", InputRoutes::list);
        StubServer.route("/mobile/InputGongsaDetail.asp", InputRoutes::detail);
        StubServer.route("/mobile/gongsi.asp", InputRoutes::gongsi);
        StubServer.route("/mobile/inputGongsaMo.asp", InputRoutes::item);
    }

    private static StubServer.Response list(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject project : ToCycleData.projectsOf(request.get("memNum"))) {
            if (!project.getString("gongsaName").contains(request.get("gongsaName"))) continue;
            if (!request.get("stage").matches("0?") && !request.get("stage").equals(project.optString("stage"))) continue;
            int[] amounts = new int[3];
            JSONArray ts = project.getJSONArray("ts");
            for (int i = 0; i < ts.length(); i++) amounts[ts.getJSONObject(i).getInt("tsClass")] += ts.getJSONObject(i).getInt("amount");
            rows.add(new JSONObject().put("gongsaNum", project.get("gongsaNum")).put("gongsaName", project.get("gongsaName"))
                    .put("status", project.get("status")).put("stage", project.get("stage")).put("step", project.get("step"))
                    .put("sato", amounts[2]).put("sungto", amounts[1]));
        }
        return ToCycleData.json(ToCycleData.page(rows, request.get("page")));
    }

    private static StubServer.Response detail(StubServer.Request request) throws Exception {
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        if (project == null) return StubServer.Response.notFound();
        JSONArray reply = new JSONArray().put(new JSONObject().put("balju", project.get("balju"))
                .put("status", project.get("status")).put("gongsaName", project.get("gongsaName")));
        JSONArray ts = project.getJSONArray("ts");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject item = ts.getJSONObject(i);
            reply.put(new JSONObject().put("tsNum", item.get("tsNum")).put("tsClass", item.get("tsClass"))
                    .put("tsKind", item.get("tsKind")).put("tsDetail", item.get("tsDetail")).put("amount", item.get("amount"))
                    .put("inoutClass", ToCycleData.plan(item))
                    .put("tsStatus", item.getString("complete").equals("1") ? "완료" : "진행중"));
        }
        return ToCycleData.json(ts.length() == 0 ? reply.put(new JSONObject().put("isEmpty", "1")) : reply);
    }

    private static StubServer.Response gongsi(StubServer.Request request) throws Exception {
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        if (project == null || !project.optString("stage").equals(request.get("stage"))
                || !project.optString("step").equals(request.get("step")) || !"124".contains(project.optString("status"))) {
            return ToCycleData.json(new JSONObject().put("isError", "1"));
        }
        int status = project.getInt("status");
        if (status == 4) project.put("step", project.getInt("step") + 1);
        project.put("status", status == 1 ? 2 : status == 2 ? 4 : 1);
        return ToCycleData.json(new JSONObject().put("success", "1"));
    }

    private static StubServer.Response item(StubServer.Request request) throws Exception {
        JSONObject item = null;
        JSONObject project = ToCycleData.project(request.get("gongsaNum"));
        JSONArray ts = project == null ? new JSONArray() : project.getJSONArray("ts");
        for (int i = 0; i < ts.length(); i++) {
            if (ts.getJSONObject(i).getString("tsNum").equals(request.get("tsNum"))) item = ts.getJSONObject(i);
        }
        JSONObject error = new JSONObject().put("isError", "1");
        if (item == null) return ToCycleData.json(error);
        if (request.get("type").equals("0")) {
            return ToCycleData.json(new JSONObject().put("tsKind", item.get("tsKind")).put("kindDetail", item.get("tsDetail"))
                    .put("amount", item.get("amount")).put("inoutPlan", item.get("inoutPlan")).put("satojang", item.get("satojang"))
                    .put("tempSDate", item.get("tempSDate")).put("tempEDate", item.get("tempEDate"))
                    .put("planning", item.get("planning")).put("gongsaName", item.get("planName"))
                    .put("inoutSDate", item.get("inoutSDate")).put("inoutEDate", item.get("inoutEDate")));
        }
        String start = request.get("inoutSDate"), end = request.get("inoutEDate");
        if (!start.matches("\\d{8}") || !end.matches("\\d{8}") || start.compareTo(end) > 0 || item.getString("complete").equals("1")) {
            return ToCycleData.json(error);
        }
        for (String[] field : SAVED) item.put(field[1], request.get(field[0]));
        return ToCycleData.json(new JSONObject().put("success", "1"));
    }
}
