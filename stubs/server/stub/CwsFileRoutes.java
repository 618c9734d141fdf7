/*
 * Part of the stand-in server (see StubServer): CwsAlimi's photo storage, alimiWeb2.aspx (FILE_LIST, DOWN, UPLOAD,
 * DEL, FOLDER, RENAME, FOLDER_LIST, MOVE). Each user (found by USER_GUBUN, USER_NUM and USER_MAG_NUM as in
 * CwsRoutes) has folders at the root and files at the root or in a folder, seeded from stubs/seed/cws-files.json;
 * the files' bytes (seeded from stubs/seed/cws-files-*.jpg) are kept in target/cws-files, one file per SEQ.
 */
package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CwsFileRoutes {

    static final File STORE = new File("target/cws-files");
    private static final List<JSONObject> files = new ArrayList<>();
    private static int lastSeq;

    private CwsFileRoutes() {
    }

    static synchronized void register() throws Exception {
        files.clear();
        lastSeq = 0;
        STORE.mkdirs();
        for (File old : STORE.listFiles()) old.delete();
        JSONArray seed = new JSONArray(StubServer.seed("cws-files.json"));
        for (int i = 0; i < seed.length(); i++) {
            JSONObject item = seed.getJSONObject(i);
            files.add(item);
            lastSeq = Math.max(lastSeq, Integer.parseInt(item.getString("SEQ")));
            if (item.has("BYTES")) {
                Files.copy(new File(System.getProperty("stub.seed", "stubs/seed"), item.getString("BYTES")).toPath(), bytes(item.getString("SEQ")).toPath());
            }
        }
        StubServer.route("/mobile/alimiWeb2.aspx", CwsFileRoutes::alimiWeb2);
    }

    /** The stand-in's record of an item (tests read where it is and what it is called). */
    public static synchronized JSONObject item(String seq) {
        for (JSONObject item : files) {
            if (item.optString("SEQ").equals(seq)) return item;
        }
        return null;
    }

    private static synchronized StubServer.Response alimiWeb2(StubServer.Request request) throws Exception {
        byte[] doc = request.contentType.startsWith("multipart/") ? multipart(request) : null;
        if (request.get("GUBUN").equals("DOWN")) {
            JSONObject item = item(request.get("SEQ"));
            return item == null || !item.getString("GUBUN").equals("2") ? new StubServer.Response(404, "image/jpeg", new byte[0])
                    : new StubServer.Response(200, "image/jpeg", Files.readAllBytes(bytes(item.getString("SEQ")).toPath()));
        }
        JSONObject fail = new JSONObject().put("isEmpty", "Y");
        JSONObject user = CwsRoutes.session(request);
        if (user == null) return json(fail);
        int owner = user.getInt("USER_NUM");
        String folder = request.get("WH_FOLDER_SEQ");
        String name = request.get("FOLDER_NAME");
        List<JSONObject> chosen = new ArrayList<>();
        for (String seq : request.get("WH_FILE_SEQ").split(",")) {
            if (!seq.isEmpty()) chosen.add(owned(owner, seq));
        }
        switch (request.get("GUBUN")) {
            case "FILE_LIST":
                return json(new JSONObject().put("list", list(owner, request)));
            case "FOLDER_LIST":
                JSONArray folders = new JSONArray();
                for (JSONObject item : files) {
                    if (item.getInt("USER_NUM") == owner && item.getString("GUBUN").equals("1")
                            && !(request.get("WH_LIST_GUBUN").equals("2") && item.getString("SEQ").equals(folder))) {
                        folders.put(new JSONObject().put("GUBUN1", item.getString("SEQ")).put("GUBUN4", item.getString("NAME")));
                    }
                }
                return json(new JSONObject().put("cntInfo", folders.length()).put("list", folders));
            case "UPLOAD":
                // The photo (part doc, under its file name) goes into WH_FOLDER_SEQ, "0" being the root, as for MOVE.
                if (doc == null || !isFolder(owner, folder)) return json(fail);
                JSONObject upload = add(owner, "2", request.get("doc"), folder);
                Files.write(bytes(upload.getString("SEQ")).toPath(), doc);
                return json(new JSONObject().put("SEQ", upload.getString("SEQ")));
            case "FOLDER":
                if (name.isEmpty() || taken(owner, "1", "0", name)) return json(fail);
                return json(new JSONObject().put("SEQ", add(owner, "1", name, "0").getString("SEQ")));
            case "RENAME":
                if (chosen.size() != 1 || chosen.get(0) == null || name.isEmpty()
                        || taken(owner, chosen.get(0).getString("GUBUN"), chosen.get(0).getString("FOLDER"), name)) return json(fail);
                chosen.get(0).put("NAME", name);
                return json(new JSONObject());
            case "MOVE":
                // Only files move, and only to the root ("0") or one of the user's folders: folders hold no folders.
                if (chosen.isEmpty() || chosen.contains(null) || !isFolder(owner, folder)) return json(fail);
                for (JSONObject item : chosen) {
                    if (!item.getString("GUBUN").equals("2")) return json(fail);
                }
                for (JSONObject item : chosen) item.put("FOLDER", folder);
                return json(new JSONObject());
            case "DEL":
                // A folder goes with the files in it.
                if (chosen.isEmpty() || chosen.contains(null)) return json(fail);
                for (JSONObject item : chosen) {
                    for (JSONObject gone : new ArrayList<>(files)) {
                        if (gone == item || gone.getInt("USER_NUM") == owner && gone.getString("FOLDER").equals(item.getString("SEQ"))) {
                            files.remove(gone);
                            bytes(gone.getString("SEQ")).delete();
                        }
                    }
                }
                return json(new JSONObject());
            default:
                return json(fail);
        }
    }

    /**
     * The rows of the root (WH_LIST_GUBUN "1") or of the folder WH_FOLDER_SEQ ("2") that pass the search (shot date
     * from SEARCH_SDATE to SEARCH_EDATE, yyyyMMdd; SEARCH_KEYWORD in the name), folders first, in SEARCH_ORDER:
     * "1" (or none) newest first, "2" oldest first, "3" name A-Z, "4" name Z-A. Each row's GUBUN4 is the name
     * followed by " [shot date] ", the 23 characters the app cuts off to get the name back.
     */
    private static JSONArray list(int owner, StubServer.Request request) throws Exception {
        String in = request.get("WH_LIST_GUBUN").equals("2") ? request.get("WH_FOLDER_SEQ") : "0";
        String from = request.get("SEARCH_SDATE"), to = request.get("SEARCH_EDATE"), keyword = request.get("SEARCH_KEYWORD");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : files) {
            String day = item.getString("DATE").substring(0, 10).replace("-", "");
            if (item.getInt("USER_NUM") == owner && item.getString("FOLDER").equals(in) && item.getString("NAME").contains(keyword)
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                rows.add(item);
            }
        }
        String order = request.get("SEARCH_ORDER");
        Comparator<JSONObject> by = Comparator.comparing(item -> item.optString(order.equals("3") || order.equals("4") ? "NAME" : "DATE"));
        if (!order.equals("2") && !order.equals("3")) by = by.reversed();
        rows.sort(Comparator.comparing((JSONObject item) -> item.optString("GUBUN")).thenComparing(by));
        JSONArray list = new JSONArray();
        for (JSONObject item : rows) {
            list.put(new JSONObject().put("GUBUN1", item.getString("SEQ")).put("GUBUN2", item.getString("GUBUN"))
                    .put("GUBUN4", item.getString("NAME") + " [" + item.getString("DATE") + "] "));
        }
        return list;
    }

    private static JSONObject add(int owner, String gubun, String name, String folder) throws Exception {
        JSONObject item = new JSONObject().put("SEQ", String.valueOf(++lastSeq)).put("USER_NUM", owner).put("GUBUN", gubun).put("NAME", name)
                .put("FOLDER", folder).put("DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        files.add(item);
        return item;
    }

    private static JSONObject owned(int owner, String seq) throws Exception {
        JSONObject item = item(seq);
        return item != null && item.getInt("USER_NUM") == owner ? item : null;
    }

    private static boolean isFolder(int owner, String seq) throws Exception {
        JSONObject item = owned(owner, seq);
        return seq.equals("0") || item != null && item.getString("GUBUN").equals("1");
    }

    private static boolean taken(int owner, String gubun, String folder, String name) throws Exception {
        for (JSONObject item : files) {
            if (item.getInt("USER_NUM") == owner && item.getString("GUBUN").equals(gubun) && item.getString("FOLDER").equals(folder)
                    && item.getString("NAME").equals(name)) return true;
        }
        return false;
    }

    private static File bytes(String seq) {
        return new File(STORE, seq);
    }

    /**
     * Reads a multipart/form-data body into the request's fields (text parts by name; the file part's file name under
     * its own name; both in UTF-8) and returns the bytes of the part named doc, or null.
     */
    private static byte[] multipart(StubServer.Request request) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(request.contentType);
        if (!boundary.find()) return null;
        byte[] doc = null;
        String raw = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) != null) {
                request.params.put(name.group(1), new String(name.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (name.group(1).equals("doc")) doc = value;
            } else {
                request.params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return doc;
    }

    private static StubServer.Response json(JSONObject reply) {
        return StubServer.Response.text(reply.toString());
    }
}
