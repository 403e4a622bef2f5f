/*
 * Sends each backend call as an HTTP POST of JSON to routerUrl with the API code appended, and
 * turns the reply back into objects. post returns the raw body text. call binds that text to one
 * class. page binds a paged result and then rebinds its rows to the element class. One HttpClient
 * serves every call, and the static params helper builds the request maps that the services send.
 */
package cn.com.qj.bff.core.router;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

/**
 * 路由客户端：以 API 编码把 JSON 提交给后端路由，返回 JSON 应答
 */
@Component
public class RouterClient {

    private final HttpClient httpClient = HttpClient.newHttpClient();

    @Value("${bff.router.url}")
    private String routerUrl;

    public String post(String apiCode, Object body) {
        // The URL is built by plain concatenation, so bff.router.url must end with a slash. For
        // example, a base ending in / plus reb.adApply.getRebAdApply gives
        // .../reb.adApply.getRebAdApply.
        HttpRequest request = HttpRequest.newBuilder(URI.create(routerUrl + apiCode))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JsonUtil.buildNormalBinder().toJson(body))).build();
        try {
            return httpClient.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // I/O failure or interruption surfaces as an unchecked exception that names the API
            // code. The reply body is returned whatever the HTTP status is.
            throw new IllegalStateException("router call " + apiCode + " failed", e);
        }
    }

    public <T> T call(String apiCode, Object body, Class<T> type) {
        return JsonUtil.buildNormalBinder().getJsonToObject(post(apiCode, body), type);
    }

    @SuppressWarnings("unchecked")
    public <T> SupQueryResult<T> page(String apiCode, Map<String, Object> param, Class<T> type) {
        SupQueryResult<T> result = call(apiCode, param, SupQueryResult.class);
        // Binding to the raw SupQueryResult class cannot know the row type, so the rows are
        // written back to JSON and read again as a list of type.
        result.setList(JsonUtil.buildNormalBinder().getJsonToList(JsonUtil.buildNormalBinder().toJson(result.getList()), type));
        return result;
    }

    /** 由键值对组成参数，值可为空 */
    public static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments must alternate a String key and a value, so the count must be even. For
        // example, params("a", 1, "b", null) gives {a=1, b=null}. A repeated key keeps its last
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
