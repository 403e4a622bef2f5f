/*
 * Stand-in for the backend services (reb, dd, um, nm) and the OA system, which can't be had here.
 * Answers POST /<apiCode> with JSON and keeps its tables in memory. The table is the API code
 * without its method (reb.upoints); its id and code fields are named after the table's last part
 * (upointsId, upointsCode); the method's verb says what is done. At start it loads a seed file.
 * Start: BackendStub [port] [seed file], by default 18081 and stubs/seed.json.
 */
package cn.com.qj.bff.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendStub {

    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    private final Map<String, Integer> counters = new HashMap<>();

    private final HttpServer server;

    public BackendStub(int port, Path seed) throws IOException {
        Map<String, List<Map<String, Object>>> seedTables = JSON.readValue(seed.toFile(), new TypeReference<>() { });
        seedTables.forEach((table, rows) -> rows.forEach(row -> save(table, row)));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 18081,
                Paths.get(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.out.println("backend stand-in on port " + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), JSON.readValue(exchange.getRequestBody(), Object.class));
        } catch (RuntimeException e) {
            answer = refuse(e.toString());
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Object answer(String apiCode, Object body) {
        String table = apiCode.substring(0, apiCode.lastIndexOf('.'));
        String method = apiCode.substring(table.length() + 1);
        if (body instanceof List) {
            ((List<Map<String, Object>>) body).forEach(row -> save(table, row));
            return ok();
        }
        Map<String, Object> call = (Map<String, Object>) body;
        if (method.startsWith("create")) {
            return String.format("%08d", next(table + "." + call.get("nbbillType") + "." + call.get("tenantCode")));
        }
        if (method.startsWith("save") || method.startsWith("send")) {
            save(table, call);
            return ok();
        }
        if (method.startsWith("query")) {
            return page(table, call);
        }
        Map<String, Object> row = find(table, call);
        if (method.startsWith("get")) {
            return row;
        }
        if (row == null) {
            return refuse("no such row in " + table);
        }
        if (method.startsWith("delete")) {
            tables.get(table).remove(row);
            return ok();
        }
        if (method.contains("State")) {
            Object oldDataState = call.remove("oldDataState");
            if (oldDataState != null && !same(oldDataState, row.get("dataState"))) {
                return refuse("dataState is " + row.get("dataState") + ", not " + oldDataState);
            }
        }
        merge(row, call);
        return ok();
    }

    private void save(String table, Map<String, Object> call) {
        Map<String, Object> row = new LinkedHashMap<>();
        int id = next(table);
        row.put(field(table, "Code"), String.format("%08d", id));
        merge(row, call);
        row.put(field(table, "Id"), id);
        row.put("dataState", 0);
        row.put("gmtCreate", System.currentTimeMillis());
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
    }

    /** The row named by the call's id, else by its code and tenant. */
    private Map<String, Object> find(String table, Map<String, Object> call) {
        String key = call.get(field(table, "Id")) != null ? field(table, "Id") : field(table, "Code");
        for (Map<String, Object> row : tables.getOrDefault(table, List.of())) {
            if (call.get(key) != null && same(call.get(key), row.get(key))
                    && (call.get("tenantCode") == null || same(call.get("tenantCode"), row.get("tenantCode")))) {
                return row;
            }
        }
        return null;
    }

    /** The rows that match every parameter naming a field of the row, newest first, paged by page and rows. */
    private Map<String, Object> page(String table, Map<String, Object> call) {
        boolean fuzzy = same(call.get("fuzzy"), true);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : tables.getOrDefault(table, List.of())) {
            if (call.entrySet().stream().allMatch(param -> matches(row.get(param.getKey()), param.getValue(), fuzzy))) {
                found.add(0, row);
            }
        }
        int rows = call.get("rows") == null ? found.size() : Integer.parseInt(call.get("rows").toString());
        int from = call.get("page") == null ? 0 : (Integer.parseInt(call.get("page").toString()) - 1) * rows;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size())));
        result.put("total", found.size());
        return result;
    }

    /** Compared as text; a comma-separated value matches any of its parts, and with fuzzy a string matches by containing. */
    private static boolean matches(Object field, Object param, boolean fuzzy) {
        if (field == null || param == null) {
            return true;
        }
        for (String part : param.toString().split(",")) {
            if (fuzzy && field instanceof String ? ((String) field).contains(part) : field.toString().equals(part)) {
                return true;
            }
        }
        return false;
    }

    private static void merge(Map<String, Object> row, Map<String, Object> call) {
        call.forEach((name, value) -> {
            if (value != null && !(value instanceof Map) && !(value instanceof List)) {
                row.put(name, value);
            }
        });
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    private static String field(String table, String suffix) {
        return table.substring(table.lastIndexOf('.') + 1) + suffix;
    }

    private int next(String key) {
        return counters.merge(key, 1, Integer::sum);
    }

    private static Map<String, Object> ok() {
        return Map.of("success", true);
    }

    private static Map<String, Object> refuse(String msg) {
        return Map.of("success", false, "errorCode", "error", "msg", msg);
    }
}
