package de.pelrivo.radiob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The start (README): launches the app as Android does, does the page's part (asks for the main URL,
 * reports the page finished), then sends the bridge requests of the file named by -Dbridge, one a line
 * ("group.command {json}"), and prints each reply and each javascript: call the app made on the page.
 * Not a test of its own (surefire runs *Test classes); run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class Start {

    /**
     * If the main page never loads, the run still goes on: it prints what the main URL serves and
     * sends the requests.
     */
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        if (!app.waitForMainPage(60_000)) {
            System.out.println("[start] the main page was not loaded (first sync not finished or offline)");
        }
        System.out.println("[start] " + app.mainUrl + " serves:\n" + app.serve(app.mainUrl));
        app.pageFinished();
        String file = System.getProperty("bridge");
        // Without -Dbridge no request is sent, and the run only shows the launch and the page
        // load.
        List<String> lines = file == null ? Collections.emptyList() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String command = space < 0 ? line.trim() : line.substring(0, space);
            // A line without a space is a bare command and gets the empty object "{}" as its body.
            String body = space < 0 ? "{}" : line.substring(space + 1).trim();
            // Calls left over from earlier are printed first, so the calls printed after the reply
            // belong to this request.
            printCalls();
            System.out.println("[bridge] " + command + " " + body);
            System.out.println("[reply]  " + app.bridge(command, body));
            // The condition never holds, so this waits the whole 300 ms and lets asynchronous page
            // calls arrive.
            AppDriver.waitFor(() -> false, 300);
            printCalls();
        }
    }

    private static void printCalls() {
        for (String call : AppDriver.JS_CALLS) {
            System.out.println("[page]   " + call);
        }
        // The list is shared and static, so it is cleared to print each call only once.
        AppDriver.JS_CALLS.clear();
    }
}
