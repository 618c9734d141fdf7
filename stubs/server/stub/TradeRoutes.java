/*
 * Part of the stand-in server (see StubServer): the trade notice endpoints over ToCycleData and the
 * seed stubs/seed/tocycle-trades.json, trades between two projects' soil items {tradeNum, tradeStep,
 * messageNum, applyDate, out (the 반출 side) and in (the 반입 side): {gongsaNum, tsNum, price (원/㎥)},
 * from ("out"/"in": the side whose owner sent the request), terms {amount, sdate, edate (yyyyMMdd),
 * satoUnit, sungtoUnit, costCheck, cost, upCheck, downCheck, moveCheck}, schedule [{date, sato,
 * sungto}], requests: cancel/change requests [{messageNum, tradeStep, from, applyDate, and for a
 * change the terms and schedule it proposes}]}. A member sends what the owner of the "from" side's
 * project sends and receives the rest of the trades on his projects.
 * - tradeCount.asp (memNum): {"sendCount","receiveCount"}, the trades he sent and received.
 * - tradeDetail.asp (memNum, tradeType "0" sent / "1" received): the trade list, [0] {"totalCount"}
 *   (+ "isEmpty" when none), then rows {tradeNum, tradeStep, messageNum, gongsaName (the other side's
 *   project), applyDate, amount, reqSeq, resSeq (the sending and the receiving side's soil items)}.
 * - tradeModify.asp (memNum, tradeType): the cancel/change requests he sent or received, rows as above
 *   with "type" ("SEND" or "RECEIVE") in place of amount.
 * - tradeApply.asp (tradeNum, messageNum): the trade, or the request with that message number, as
 *   [[the out side, the in side], schedule rows or [{"isEmpty"}], [terms]].
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class TradeRoutes {

    static final List<JSONObject> trades = new ArrayList<>();

    private TradeRoutes() {
    }

    static void register() throws Exception {
        trades.clear();
        JSONArray rows = new JSONArray(StubServer.seed("tocycle-trades.json"));
        for (int i = 0; i < rows.length(); i++) trades.add(rows.getJSONObject(i));
        StubServer.route("/mobile/tradeCount.asp", request -> ToCycleData.json(new JSONObject()
                .put("sendCount", String.valueOf(rows(request.get("memNum"), "0", false).size()))
                .put("receiveCount", String.valueOf(rows(request.get("memNum"), "1", false).size()))));
        StubServer.route("/mobile/tradeDetail.asp", request -> list(rows(request.get("memNum"), request.get("tradeType"), false)));
        StubServer.route("/mobile/tradeModify.asp", request -> list(rows(request.get("memNum"), request.get("tradeType"), true)));
        StubServer.route("/mobile/tradeApply.asp", TradeRoutes::apply);
    }

    /** The member's sent ("0") or received trades, or with requests the cancel/change requests, as list rows. */
    private static List<JSONObject> rows(String memNum, String tradeType, boolean requests) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject trade : trades) {
            List<JSONObject> messages = new ArrayList<>();
            if (requests) {
                JSONArray list = trade.getJSONArray("requests");
                for (int i = 0; i < list.length(); i++) messages.add(list.getJSONObject(i));
            } else {
                messages.add(trade);
            }
            for (JSONObject message : messages) {
                JSONObject sender = trade.getJSONObject(message.getString("from"));
                JSONObject receiver = trade.getJSONObject(message.getString("from").equals("out") ? "in" : "out");
                JSONObject mine = tradeType.equals("0") ? sender : receiver;
                if (!ToCycleData.project(mine.getString("gongsaNum")).getString("memNum").equals(memNum)) continue;
                JSONObject other = mine == sender ? receiver : sender;
                JSONObject row = new JSONObject().put("tradeNum", trade.getString("tradeNum"))
                        .put("tradeStep", message.getString("tradeStep")).put("messageNum", message.getString("messageNum"))
                        .put("gongsaName", ToCycleData.project(other.getString("gongsaNum")).getString("gongsaName"))
                        .put("applyDate", message.getString("applyDate"))
                        .put("reqSeq", sender.getString("tsNum")).put("resSeq", receiver.getString("tsNum"));
                found.add(requests ? row.put("type", tradeType.equals("0") ? "SEND" : "RECEIVE")
                        : row.put("amount", trade.getJSONObject("terms").getString("amount")));
            }
        }
        return found;
    }

    private static StubServer.Response list(List<JSONObject> rows) throws Exception {
        JSONObject summary = new JSONObject().put("totalCount", String.valueOf(rows.size()));
        JSONArray reply = new JSONArray().put(rows.isEmpty() ? summary.put("isEmpty", "1") : summary);
        for (JSONObject row : rows) reply.put(row);
        return ToCycleData.json(reply);
    }

    private static StubServer.Response apply(StubServer.Request request) throws Exception {
        JSONArray empty = new JSONArray().put(new JSONObject().put("isEmpty", "1"));
        for (JSONObject trade : trades) {
            if (!trade.getString("tradeNum").equals(request.get("tradeNum"))) continue;
            JSONObject message = trade;
            JSONArray list = trade.getJSONArray("requests");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("messageNum").equals(request.get("messageNum"))) message = list.getJSONObject(i);
            }
            JSONObject out = ToCycleData.project(trade.getJSONObject("out").getString("gongsaNum"));
            JSONObject in = ToCycleData.project(trade.getJSONObject("in").getString("gongsaNum"));
            String distance = String.valueOf(Math.round(km(out, in)));
            JSONObject terms = new JSONObject(trade.getJSONObject("terms").toString()).put("distance", distance);
            JSONObject proposed = message.optJSONObject("terms");
            Iterator<String> keys = proposed == null ? Collections.emptyIterator() : proposed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                terms.put(key, proposed.getString(key));
            }
            terms.put("sdate", day(terms.getString("sdate"))).put("edate", day(terms.getString("edate")));
            JSONArray schedule = message.has("schedule") ? message.getJSONArray("schedule") : trade.getJSONArray("schedule");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject row = schedule.getJSONObject(i);
                rows.put(new JSONObject(row.toString()).put("date", day(row.getString("date"))));
            }
            JSONArray parties = new JSONArray().put(party(trade.getJSONObject("out"), out, distance))
                    .put(party(trade.getJSONObject("in"), in, distance));
            return ToCycleData.json(new JSONArray().put(parties).put(rows.length() == 0 ? empty : rows).put(new JSONArray().put(terms)));
        }
        return ToCycleData.json(new JSONArray().put(empty).put(empty).put(empty));
    }

    /** One side of a trade: its project, its soil item and its owner. */
    private static JSONObject party(JSONObject side, JSONObject project, String distance) throws Exception {
        JSONObject ts = null;
        JSONArray items = project.getJSONArray("ts");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("tsNum").equals(side.getString("tsNum"))) ts = items.getJSONObject(i);
        }
        String damdang = "";
        for (JSONObject member : ToCycleData.members) {
            if (member.getString("memNum").equals(project.getString("memNum")))
                damdang = (member.getString("name") + " " + member.getString("phone")).trim();
        }
        return new JSONObject().put("gongsaName", project.getString("gongsaName")).put("balju", project.getString("balju"))
                .put("tsKind", ts.getString("tsKind") + "(" + ts.getString("tsDetail") + ")")
                .put("amount", String.valueOf(ts.get("amount")))
                .put("date", day(ts.getString("inoutSDate")) + "~" + day(ts.getString("inoutEDate")))
                .put("plan", ToCycleData.plan(ts))
                .put("distance", distance).put("price", side.getString("price")).put("damdang", damdang);
    }


    /** yyyyMMdd as yyyy.MM.dd. */
    private static String day(String date) {
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6);
    }

    /** The distance between two projects' sites in km (x longitude, y latitude). */
    private static double km(JSONObject a, JSONObject b) throws Exception {
        double lat1 = Math.toRadians(a.getDouble("y")), lat2 = Math.toRadians(b.getDouble("y"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getDouble("x") - a.getDouble("x"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
