/*
 * A stand-in for the app's server, which can't be had here: its REST API under /api (the calls of
 * Managers.RestClient.ApiService) and its invite pages under /invite/<code>, as a small HTTP server
 * (JDK com.sun.net.httpserver + gson) that keeps users' tokens, uploaded images and boards in memory.
 * Start (port argument, default 8089): mvn -q test-compile && mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.args=8089
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Each request goes through the synchronized handle, so calls run one at a time over the shared
 * maps: a GET of a stored upload path returns its bytes, and anything else goes to route, where a
 * Failure becomes its status with an {"errors": [...]} body and any RuntimeException becomes 400.
 * Every /api call except login needs an "Authorization: Bearer" token that login put in tokens. A
 * board must first be created by PUT, and the changes and invites calls answer 409 until mirror
 * has given it a live code, which they must then send.
 */
public class StubServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer http;
    private final Map<String, String> tokens = new HashMap<>();          // token -> e-mail
    private final Map<Long, JsonObject> boards = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();           // path -> bytes
    private final Map<String, String> fileTypes = new HashMap<>();       // path -> content type
    private final SecureRandom random = new SecureRandom();
    private long nextImageId = 1;

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Server stand-in at http://127.0.0.1:" + server.port() + "/api");
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The stored board (id, content, thumbnail, keywords, code, invited, live), or null. */
    public synchronized JsonObject board(long id) {
        JsonObject board = boards.get(id);
        return board == null ? null : board.deepCopy();
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && files.containsKey(path)) {
                send(ex, 200, fileTypes.get(path), files.get(path));
                return;
            }
            answer = route(ex, method, path, body);
        } catch (Failure f) {
            status = f.status;
            answer = errors(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = errors("Bad request: " + e);
        }
        send(ex, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(HttpExchange ex, String method, String path, byte[] body) throws Failure, IOException {
        if (method.equals("GET") && path.startsWith("/invite/")) {
            String code = path.substring("/invite/".length());
            for (JsonObject board : boards.values()) {
                if (!code.isEmpty() && code.equals(board.get("code").getAsString())) {
                    return board.get("live");
                }
            }
            throw new Failure(404, "No live session with code " + code);
        }
        if (!path.startsWith("/api/")) {
            throw new Failure(404, "No such page: " + path);
        }
        String[] p = path.substring("/api/".length()).split("/");
        if (p.length == 1 && p[0].equals("login") && method.equals("POST")) {
            return signIn(form(new String(body, StandardCharsets.UTF_8)));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (user == null) {
            throw new Failure(401, "Not signed in");
        }
        if (p.length == 1 && p[0].equals("images") && method.equals("POST")) {
            return upload(ex, body);
        }
        if (p.length >= 2 && p[0].equals("boards")) {
            long id;
            try {
                id = Long.parseLong(p[1]);
            } catch (NumberFormatException e) {
                throw new Failure(404, "No board " + p[1]);
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (p.length == 2 && method.equals("PUT")) {
                return updateBoard(id, user, form(text));
            }
            JsonObject board = boards.get(id);
            if (board == null) {
                throw new Failure(404, "No board " + id);
            }
            String action = p.length == 3 ? p[2] + " " + method : "";
            switch (action) {
                case "changes POST":
                    return modifyBoard(board, new JsonParser().parse(text).getAsJsonObject());
                case "invites POST":
                    Map<String, List<String>> fields = form(text);
                    return invite(board, first(fields, "code"), first(fields, "email"));
                case "mirror POST":
                    return mirror(board);
                case "mirror DELETE":
                    return stopMirroring(board, first(form(ex.getRequestURI().getRawQuery()), "code"));
            }
        }
        throw new Failure(404, "No such call: " + method + " " + path);
    }

    private JsonElement signIn(Map<String, List<String>> fields) throws Failure {
        String email = first(fields, "email");
        String password = first(fields, "password");
        if (email == null || !EMAIL.matcher(email).matches() || password == null || password.isEmpty()) {
            throw new Failure(401, "Wrong e-mail address or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("name", email.substring(0, email.indexOf('@')));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", user);
        return answer;
    }

    private JsonElement upload(HttpExchange ex, byte[] body) throws Failure, IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new Failure(400, "Expected a multipart upload");
        }
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // With a CRLF in front, every part starts after the same delimiter.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] data = null;
        String name = null;
        int pos = indexOf(all, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= all.length && all[pos + delimiter.length] != '-') {
            int headersStart = pos + delimiter.length + 2;
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(all, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(all, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("name=\"file\"") && fileName.find()) {
                name = fileName.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                data = Arrays.copyOfRange(all, headersEnd + 4, next);
            }
            pos = next;
        }
        if (data == null) {
            throw new Failure(400, "No file part in the upload");
        }
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext()) {
            throw new Failure(400, "The file is not an image");
        }
        ImageReader reader = readers.next();
        reader.setInput(in);
        BufferedImage image = reader.read(0);
        int width = image.getWidth();
        int height = image.getHeight();

        long id = nextImageId++;
        String origPath = "/files/" + id + "/" + name;
        String thumbPath = "/files/" + id + "/thumb.jpg";
        files.put(origPath, data);
        fileTypes.put(origPath, "image/" + reader.getFormatName().toLowerCase());
        int thumbWidth = Math.min(200, width);
        int thumbHeight = Math.max(1, height * thumbWidth / width);
        BufferedImage thumb = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        files.put(thumbPath, out.toByteArray());
        fileTypes.put(thumbPath, "image/jpeg");

        String base = "http://127.0.0.1:" + port();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("orig_url", base + origPath);
        item.addProperty("thumb_url", base + thumbPath);
        item.addProperty("file_width", width);
        item.addProperty("file_height", height);
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }

    /** Creates or updates a board; a field that is not sent keeps its value, except the keywords. */
    private JsonElement updateBoard(long id, String user, Map<String, List<String>> fields) {
        JsonObject board = boards.get(id);
        if (board == null) {
            board = new JsonObject();
            board.addProperty("id", id);
            board.addProperty("owner", user);
            board.addProperty("content", "");
            board.addProperty("thumbnail", "");
            board.addProperty("code", "");
            board.add("invited", new JsonArray());
            board.add("live", null);
            boards.put(id, board);
        }
        if (fields.containsKey("content")) {
            board.addProperty("content", first(fields, "content"));
        }
        if (fields.containsKey("thumbnail")) {
            board.addProperty("thumbnail", first(fields, "thumbnail"));
        }
        JsonArray keywords = new JsonArray();
        for (String keyword : fields.getOrDefault("keywords", new ArrayList<String>())) {
            keywords.add(keyword);
        }
        board.add("keywords", keywords);
        JsonObject answer = new JsonObject();
        answer.add("board", board);
        return answer;
    }

    /** Applies update/add/delete changes to the live session's copy of the board. */
    private JsonElement modifyBoard(JsonObject board, JsonObject request) throws Failure {
        liveCode(board, request.has("session") ? request.get("session").getAsString() : null);
        JsonObject live = board.getAsJsonObject("live").deepCopy();
        JsonArray objects = live.getAsJsonArray("board");
        for (JsonElement element : request.getAsJsonArray("changes")) {
            JsonObject change = element.getAsJsonObject();
            String type = change.get("type").getAsString();
            if (type.equals("add")) {
                JsonObject object = change.getAsJsonObject("object");
                remove(objects, attributes(object).get("id").getAsString());
                objects.add(object);
            } else if (type.equals("delete")) {
                remove(objects, change.get("id").getAsString());
            } else if (type.equals("update")) {
                JsonObject object = find(objects, change.get("id").getAsString());
                if (object != null) {
                    for (Map.Entry<String, JsonElement> e : attributes(change).entrySet()) {
                        attributes(object).add(e.getKey(), e.getValue());
                    }
                }
            } else {
                throw new Failure(400, "Unknown change type " + type);
            }
        }
        board.add("live", live);
        JsonObject answer = new JsonObject();
        answer.add("live", live);
        return answer;
    }

    private JsonElement invite(JsonObject board, String code, String email) throws Failure {
        liveCode(board, code);
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Failure(400, "Not a valid e-mail address: " + email);
        }
        JsonArray invited = board.getAsJsonArray("invited");
        if (!invited.contains(new JsonPrimitive(email))) {
            invited.add(email);
        }
        JsonObject answer = new JsonObject();
        answer.add("invited", invited);
        return answer;
    }

    /** Starts a new live session on the board's current content. */
    private JsonElement mirror(JsonObject board) {
        StringBuilder code = new StringBuilder();
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        JsonObject live;
        try {
            live = new JsonParser().parse(board.get("content").getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            live = new JsonObject();
        }
        if (!live.has("board") || !live.get("board").isJsonArray()) {
            live.add("board", new JsonArray());
        }
        board.addProperty("code", code.toString());
        board.add("invited", new JsonArray());
        board.add("live", live);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code.toString());
        return answer;
    }

    private JsonElement stopMirroring(JsonObject board, String code) {
        try {
            liveCode(board, code);
        } catch (Failure f) {
            return errors(f.getMessage());
        }
        board.addProperty("code", "");
        board.add("live", null);
        return new JsonObject();
    }

    private static void liveCode(JsonObject board, String code) throws Failure {
        String live = board.get("code").getAsString();
        if (live.isEmpty() || !live.equals(code)) {
            throw new Failure(409, "No live session with code " + code + " on this board");
        }
    }

    private static JsonObject attributes(JsonObject object) {
        return object.getAsJsonObject("data").getAsJsonObject("attributes");
    }

    private static JsonObject find(JsonArray objects, String id) {
        for (JsonElement e : objects) {
            JsonElement objectId = attributes(e.getAsJsonObject()).get("id");
            if (objectId != null && objectId.getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void remove(JsonArray objects, String id) {
        JsonObject object = find(objects, id);
        if (object != null) {
            objects.remove(object);
        }
    }

    private static JsonObject errors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    private static Map<String, List<String>> form(String text) throws IOException {
        Map<String, List<String>> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String key) {
        List<String> values = fields.get(key);
        return values == null ? null : values.get(0);
    }

    private static int indexOf(byte[] haystack, byte[] needle, int start) {
        outer:
        for (int i = start; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
