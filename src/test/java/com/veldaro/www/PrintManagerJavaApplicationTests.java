/*
 * Spring Boot integration tests that drive the print service through MockMvc. POST /print resolves
 * a template name and queues a job, GET /more returns the queued job as text, GET /print/callback
 * forwards a printer result to the URL in print.callback, and GET /image/{id} returns a stored
 * picture. Before any test runs, the template and picture settings in the global Props are pointed
 * at a temporary folder. Each test then creates the files it needs there and, where it prints,
 * drains the queue through /more.
 */
package com.veldaro.www;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;
import com.veldaro.www.common.Props;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class PrintManagerJavaApplicationTests {

    /**
     * A static TempDir is created once for the whole class, so files from one test stay for the
     * others. Each test therefore uses its own template base names.
     */
    @TempDir
    static Path home;

    static Path templates;

    static Path pictures;

    @Autowired
    MockMvc mvc;

    @BeforeAll
    static void pointSettingsAtTempFolder() throws IOException {
        templates = Files.createDirectories(home.resolve("template"));
        pictures = Files.createDirectories(home.resolve("picture"));
        // The image path checked later is this folder followed directly by the file name, for
        // example pictures + "/A11.jpeg".
        Props.getProps().setProperty("print.templatePath", templates + "/");
        Props.getProps().setProperty("print.pictureHomePath", pictures + "/");
    }

    /**
     * Builds the JSON by concatenation, so printId and tmplate must not contain quotes. Only those
     * two vary, and the field is spelled tmplate in the request.
     */
    ResultActions print(String printId, String tmplate) throws Exception {
        return mvc.perform(post("/print").contentType(MediaType.APPLICATION_JSON).content(
                "{\"printId\":\"" + printId + "\",\"data\":\"d\",\"printName\":\"P1\",\"tmplate\":\"" + tmplate
                        + "\",\"state\":1,\"printCount\":2,\"optype\":3}"));
    }

    /**
     * Checks only for HTTP 200; callers check the body.
     */
    ResultActions more() throws Exception {
        return mvc.perform(get("/more")).andExpect(status().isOk());
    }

    @Test
    void unversionedTemplateTakesNewestAndMovesOlderIntoHistory() throws Exception {
        // label has v1 and v2 plus _picture companions, single has only v4, and box_vertical has
        // an underscore in its base name. Each bare name should resolve to its highest existing
        // version.
        for (String name : new String[] {"label_v1.btw", "label_v1_picture.btw", "label_v2.btw", "label_v2_picture.btw", "single_v4.btw", "box_vertical_v1.btw", "box_vertical_v2.btw"}) {
            Files.createFile(templates.resolve(name));
        }
        print("A1", "label").andExpect(jsonPath("$.status").value("200")).andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.imagePath").value(pictures + "/A11.jpeg"));
        // The queued job lists the fields as key:value pairs joined by "|", with tmplate replaced
        // by the resolved label_v2.
        more().andExpect(content().string("printId:A1|data:d|printName:P1|tmplate:label_v2|state:1|printCount:2|optype:3"));
        // Both older label files, the _picture companion included, move to historybtw, while the
        // v2 pair stays in place.
        assertThat(templates.resolve("historybtw/label_v1.btw")).exists();
        assertThat(templates.resolve("historybtw/label_v1_picture.btw")).exists();
        assertThat(templates.resolve("label_v2.btw")).exists();
        assertThat(templates.resolve("label_v2_picture.btw")).exists();

        print("A2", "single");
        more().andExpect(content().string(containsString("|tmplate:single_v4|")));

        print("A3", "box_vertical");
        more().andExpect(content().string(containsString("|tmplate:box_vertical_v2|")));
        assertThat(templates.resolve("historybtw/box_vertical_v1.btw")).exists();
    }

    @Test
    void versionedTemplateIsQueuedAsItIs() throws Exception {
        // A name that already ends in _v3 is accepted even though no such file was created.
        print("B1", "other_v3").andExpect(jsonPath("$.success").value(true));
        more().andExpect(content().string(containsString("|tmplate:other_v3|")));
    }

    @Test
    void missingTemplateAnswers404AndQueuesNothing() throws Exception {
        // pic has only a _picture file, which does not count as a template. For stuck, a non-empty
        // directory already sits at historybtw/stuck_v1.btw, so moving the older file there cannot
        // succeed.
        Files.createFile(templates.resolve("pic_v1_picture.btw"));
        Files.createFile(templates.resolve("stuck_v1.btw"));
        Files.createFile(templates.resolve("stuck_v2.btw"));
        Files.createDirectories(templates.resolve("historybtw/stuck_v1.btw/kept"));
        print("C2", "pic").andExpect(jsonPath("$.status").value("404"));
        print("C3", "stuck").andExpect(jsonPath("$.status").value("404")).andExpect(jsonPath("$.reason").value(containsString("stuck_v1.btw")));
        // With no file at all, the reason names the v1 file, missing_v1.btw.
        print("C1", "missing").andExpect(jsonPath("$.status").value("404")).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.reason").value(containsString("missing_v1.btw")));
        // An empty body shows that none of the three failed requests queued a job.
        more().andExpect(content().string(""));
    }

    @Test
    void callbackReachesTheBusinessSystem() throws Exception {
        // Holds the one expected query string; the handler runs on the server's own thread, hence
        // the timed poll below.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back when setting print.callback.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/app/rest/v2/services/sct_LablePrintService/generateCallBack", exchange -> {
            received.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        try {
            // This changes the global Props, and the change remains for any test that runs later.
            Props.getProps().setProperty("print.callback", "http://localhost:" + receiver.getAddress().getPort());
            print("D1", "cb_v1");
            more();
            mvc.perform(get("/print/callback").param("printId", "D1").param("state", "true")).andExpect(status().isOk());
            // The expected query combines the callback's printId and state with the template and
            // optype sent for D1. A timeout returns null and fails the check.
            assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("printId=D1&state=true&tmplateName=cb_v1&opType=3");
        } finally {
            receiver.stop(0);
        }
    }

    @Test
    void imageAnswersBase64OrNotFound() throws Exception {
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(pictures.resolve("E11.jpeg"), picture);
        // x1.jpeg sits one level above the picture folder. Joining the id ../x with "1.jpeg" would
        // reach it, and the request below must still answer 404.
        Files.write(home.resolve("x1.jpeg"), picture);
        mvc.perform(get("/image/E1")).andExpect(jsonPath("$.status").value("200"))
                .andExpect(jsonPath("$.imageBase64String").value(Base64.getEncoder().encodeToString(picture)));
        mvc.perform(get("/image/F1")).andExpect(jsonPath("$.status").value("404")).andExpect(jsonPath("$.success").value(false));
        // URI.create keeps %2F encoded, so the id arrives as a single path segment.
        mvc.perform(get(URI.create("/image/..%2Fx"))).andExpect(jsonPath("$.status").value("404"));
    }
}
