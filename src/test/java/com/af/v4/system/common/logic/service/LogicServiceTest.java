/*
 * Starts the whole application on a free port and exercises LogicService, LogicMapper and the HTTP
 * endpoint against the logics listed in classpath:logics/mapping.xml. This includes remote calls
 * that loop back to this same server through discovery.
 */
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.core.exception.LogicException;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.resource.mapper.LogicMapper;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class LogicServiceTest {
    @Autowired
    private LogicService logicService;
    @Autowired
    private TestRestTemplate restTemplate;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the OS pick a free port; the socket is closed before Spring binds the server
        // to it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry.add("server.port", () -> port);
        // Registers this server as the discovery instance named self, so Feign calls to service
        // self reach the test's own endpoint.
        registry.add("spring.cloud.discovery.client.simple.instances.self[0].uri", () -> "http://localhost:" + port);
        registry.add("logic.mapping", () -> "classpath:logics/mapping.xml");
    }

    /**
     * Runs a logic that is expected to fail and returns its LogicException for inspection.
     */
    private LogicException failure(String logicName, String dataSourceName) {
        return assertThrows(LogicException.class, () -> logicService.run(logicName, new JSONObject(), dataSourceName));
    }

    @Test
    void runsOnCallerForMasterAndOnPoolOtherwise() {
        // where and whereOther return the name of their running thread. An explicit master keeps
        // even whereOther on the caller, while any other data source moves the run to the
        // logic-async- pool.
        assertEquals(Thread.currentThread().getName(), logicService.run("where", new JSONObject()));
        assertEquals(Thread.currentThread().getName(), logicService.run("whereOther", new JSONObject(), "master"));
        assertTrue(((String) logicService.run("whereOther", new JSONObject())).startsWith("logic-async-"));
        assertTrue(((String) logicService.run("where", new JSONObject(), "other")).startsWith("logic-async-"));
        assertTrue(((String) logicService.run("whereOther", "5")).startsWith("logic-async-"));
        // Restores master in finally, so later tests on this thread are not moved to the pool.
        LogicService.setDataSource("other");
        try {
            assertTrue(((String) logicService.run("where", new JSONObject())).startsWith("logic-async-"));
        } finally {
            LogicService.setDataSource("master");
        }
        // The failure message must match whether the logic ran on the caller or on the pool.
        assertEquals(failure("fail", null).getMessage(), failure("fail", "other").getMessage());
    }

    @Test
    void runAsyncGivesValueOrNull() throws Exception {
        assertEquals(2, ((JSONObject) logicService.runAsync("echo", "{\"a\":2}").get()).getInt("a"));
        // A failing logic is expected to complete the future with null rather than fail it.
        assertNull(logicService.runAsync("fail", new JSONObject()).get());
    }

    @Test
    void nestedFailureKeepsInnerMessageAndCode() {
        // nested is expected to carry fail's message, code 500 and fail's own LogicException as
        // inner.
        LogicException outer = failure("nested", null);
        assertEquals(failure("fail", null).getMessage(), outer.getMessage());
        assertEquals(500, outer.getCode());
        assertEquals("fail", outer.getInner().getLogicName());
    }

    @Test
    void hasOnlyMappedLogics() {
        assertTrue(logicService.has("echo"));
        assertFalse(logicService.has("missing"));
    }

    @Test
    void scriptSeesDataResourceEnvPluginsAndLogic() {
        // With a = 3, sum is expected to give 9, plus PATH from the environment and the caller's
        // thread name.
        Map<?, ?> value = (Map<?, ?>) logicService.run("sum", new JSONObject("{\"a\":3}"));
        assertEquals(9, value.get("sum"));
        assertEquals(System.getenv("PATH"), value.get("path"));
        assertEquals(Thread.currentThread().getName(), value.get("thread"));
        assertTrue(assertThrows(ServiceException.class, () -> logicService.run("missing", new JSONObject()))
                .getMessage().contains("missing"));
    }

    @Test
    void runParsesEachKindOfText() {
        // A body with a data key is expected to be flattened, with the original text under
        // standardData. Padded array text is expected under arr, and XML text under xml.
        assertEquals(1, ((JSONObject) logicService.run("echo", "{\"a\":1}")).getInt("a"));
        JSONObject standard = (JSONObject) logicService.run("echo", "{\"data\":{\"a\":1}}");
        assertEquals(1, standard.getInt("a"));
        assertEquals("{\"data\":{\"a\":1}}", standard.getString("standardData"));
        assertEquals(2, ((JSONObject) logicService.run("echo", " [1,2] ")).getJSONArray("arr").length());
        assertEquals("<a/>", ((JSONObject) logicService.run("echo", "<a/>")).getString("xml"));
    }

    @Test
    void runExpressionGivesValueOrThrows() {
        // 2 + 1 gives 3; getInt on a missing key throws, and that must surface as a
        // RuntimeException.
        assertEquals(3, logicService.runExpression("a + 1", Map.of("a", 2)));
        assertThrows(RuntimeException.class, () -> logicService.runExpression("a.getInt('b')", Map.of("a", new JSONObject())));
    }

    @Test
    void sourceIsKeptOnlyWhenCached(@TempDir Path dir) throws Exception {
        // kept and fresh point to the same file, but only kept has cache='true'.
        Files.writeString(dir.resolve("logic.xml"),
                "<resources><logic alias='kept' path='a.logic' cache='true'/><logic alias='fresh' path='a.logic'/></resources>");
        Files.writeString(dir.resolve("a.logic"), "1");
        LogicMapper mapper = new LogicMapper(new DefaultResourceLoader(), dir.resolve("logic.xml").toUri().toString());
        // This read fills kept's cache with 1 before the file becomes 2, so kept still answers 1
        // while fresh reads 2.
        mapper.getResource("kept").getSource();
        Files.writeString(dir.resolve("a.logic"), "2");
        assertEquals("1", mapper.getResource("kept").getSource());
        assertEquals("2", mapper.getResource("fresh").getSource());
    }

    @Test
    void endpointAnswersValueOrFailure() {
        // Goes through the real HTTP endpoint, so both answers come back as R JSON with code, data
        // and msg.
        JSONObject ok = new JSONObject(restTemplate.postForObject("/logic/echo", "{\"a\":1}", String.class));
        assertEquals(200, ok.getInt("code"));
        assertEquals(1, ok.getJSONObject("data").getInt("a"));
        JSONObject fail = new JSONObject(restTemplate.postForObject("/logic/missing", "{}", String.class));
        assertEquals(500, fail.getInt("code"));
        assertTrue(fail.getString("msg").contains("missing"));
    }

    @Test
    void remoteRunReachesTheService() {
        assertEquals(4, ((JSONObject) logicService.run("remote", new JSONObject("{\"a\":4}"))).getInt("a"));
        LogicException remote = assertThrows(LogicException.class,
                () -> logicService.remoteRun("self", "fail", new JSONObject()));
        assertEquals(failure("fail", null).getMessage(), remote.getMessage());
        // The path is the URL built from the service name and the logic name.
        assertEquals("http://self/logic/fail", remote.getLogicPath());
    }
}
