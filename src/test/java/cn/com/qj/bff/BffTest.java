/*
 * Base for integration tests. It starts a BackendStub server on a free port once per JVM, then
 * boots the whole application with MockMvc and points bff.router.url at that server and exports at
 * target/export. Helpers build JSON parameter strings, sign in through /web/stub/login.json to get
 * a session, and read endpoint answers as JSON trees. Tests keep their rows apart by using unique
 * prefixes rather than by clearing data.
 */
package cn.com.qj.bff;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.stub.BackendStub;

/**
 * The BFF as it runs, against the backend stand-in on a free port; every test makes its own rows.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class BffTest {

    /**
     * Static, so the server starts when the class loads, before Spring asks the dynamic property
     * source for its port. Port 0 leaves the choice of port to the system, and the data comes from
     * stubs/seed.json.
     */
    private static final BackendStub BACKEND = start();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected RouterClient routerClient;

    private static BackendStub start() {
        try {
            return new BackendStub(0, Paths.get("stubs/seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void backend(DynamicPropertyRegistry registry) {
        // The trailing slash is needed because RouterClient appends the API code directly to this
        // URL.
        registry.add("bff.router.url", () -> "http://localhost:" + BACKEND.getPort() + "/");
        registry.add("bff.export-dir", () -> "target/export");
    }

    protected static String unique(String prefix) {
        // Takes the first 8 hex characters of a random UUID, so unique("D") gives D followed by 8
        // characters.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static String json(Object... keyValues) {
        // Reuses RouterClient.params, so arguments alternate key and value.
        return JsonUtil.buildNormalBinder().toJson(RouterClient.params(keyValues));
    }

    /** Signs in through the sign-in stand-in. */
    protected MockHttpSession login(String userPcode) throws Exception {
        // Returns the session the sign-in request ended with, and later requests pass it to act as
        // this user. The user's login name, real name and user code are the ones given here.
        return (MockHttpSession) mvc.perform(post("/web/stub/login.json").param("userName", "zhang")
                .param("userRelname", "张三").param("userPcode", userPcode)).andReturn().getRequest().getSession();
    }

    /** Calls an endpoint and reads its JSON answer; an empty answer reads as null. */
    protected JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the test here, before the body is read.
        String body = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // An empty body is read as the JSON text null, which gives a NullNode rather than an
        // exception.
        return new ObjectMapper().readTree(body.isEmpty() ? "null" : body);
    }

    /** The first row of a list answer, missing when there is none. */
    protected JsonNode first(MockHttpServletRequestBuilder request) throws Exception {
        // path(0) on an empty list gives a MissingNode, which lets tests assert isMissingNode.
        return call(request).get("list").path(0);
    }
}
