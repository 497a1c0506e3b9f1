/*
 * Runs the application end to end against a separate stub process for MongoDB and the quote API,
 * both fed from one text file that the tests rewrite. The tests run in @Order sequence and share
 * the stubbed database, so each one sees the data left by those before it.
 */
package com.example.demo;

import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.example.demo.repo.repository;
import java.nio.file.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DemoApplicationTests {
    /**
     * The stub process seeds MongoDB from this file once and rereads it on every quote request, so
     * rewriting it changes later quotes only.
     */
    static Path file = Path.of("target/stocks.txt");
    @Autowired MockMvc mvc;
    @Autowired repository repo;

    @BeforeAll
    static void start() throws Exception {
        // The file must exist before the stubs start, because they read it at startup to seed the
        // collection.
        Files.writeString(file, "AAPL 10 100\nMSFT 20 200");
        var stubs = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "stubs/Stubs.java",
                file + "").redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // Kills the stub process when the test JVM exits, which frees its ports for the next run.
        Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
        // Blocks until the stubs write their first byte to stderr, which they do only after both
        // servers are bound.
        stubs.getErrorStream().read();
    }

    @Test
    @Order(1)
    void app() throws Exception {
        mvc.perform(get("/")).andExpect(content().string("app is run"));
    }

    @Test
    @Order(2)
    void allstocks() throws Exception {
        mvc.perform(get("/allstocks")).andExpect(jsonPath("$[*].stockSymbol", contains("AAPL", "MSFT")));
    }

    @Test
    @Order(3)
    void symbol() throws Exception {
        // The seed line "MSFT 20 200" gives 20.0 and 200, and the seeded document has no stockOld,
        // so the primitive double stays 0.0.
        mvc.perform(post("/symbol").content("MSFT")).andExpect(content().string("[\"0\",\"20.0\",\"0.0\",\"200\"]"));
    }

    @Test
    @Order(4)
    void update() throws Exception {
        Files.writeString(file, "AAPL 11 110");
        // Traced: the old price 10 becomes stockOld, and the quote sets price 11 and volume 110.
        mvc.perform(post("/update").content("AAPL")).andExpect(content().string(matchesPattern("\\d+")));
        mvc.perform(post("/symbol").content("AAPL")).andExpect(content().string("[\"0\",\"11.0\",\"10.0\",\"110\"]"));
    }

    @Test
    @Order(5)
    void liveboy() throws Exception {
        var calls = Executors.newCachedThreadPool();
        calls.submit(() -> mvc.perform(get("/liveboy")));
        Thread.sleep(2000);
        // The first call's result is never checked. The second must finish within 5 seconds or
        // get() throws and the test fails.
        calls.submit(() -> mvc.perform(get("/liveboy"))).get(5, TimeUnit.SECONDS);
        Files.writeString(file, "AAPL 13 1\nMSFT 23 2");
        Thread.sleep(47000);
        // No request here updates prices, so this check passes only if the app pulls the new
        // quotes during the 47-second wait.
        mvc.perform(get("/allstocks")).andExpect(jsonPath("$[*].stockPrice", contains(13.0, 23.0)));
    }

    @Test
    @Order(6)
    void refresh() throws Exception {
        Files.writeString(file, "AAPL 12 1\nMSFT 22 2");
        mvc.perform(get("/refresh"));
        mvc.perform(get("/allstocks")).andExpect(jsonPath("$[*].stockPrice", contains(12.0, 22.0)));
        repo.deleteAll();
        // With the collection empty, /refresh is expected to answer 0.
        mvc.perform(get("/refresh")).andExpect(content().string("0"));
    }
}
