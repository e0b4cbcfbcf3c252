/*
 * Runs a local HTTP server that serves a settings file, then drives FilePlugin the way the page
 * would through Cordova's prompt bridge. start() must run first, because every call needs the web
 * view and the bridge secret it sets. Each call sends an exec prompt, then polls until the
 * plug-in's queued answer arrives, and compares that encoded answer.
 */
package com.zenmetor.fileplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import com.melvotix.enterprisesrentacar.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calls the plug-in as the page does, through the prompts that Cordova's bridge answers. */
@RunWith(RobolectricTestRunner.class)
public class FilePluginTest {
    private HttpServer server;
    private SystemWebView webView;
    private String secret;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This is the only path served, so any other file, such as missing.txt, gets a 404.
        server.createContext("/app/settings.txt", exchange -> {
            byte[] body = "rate=42\ncurrency=USD\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        // The secret returned here must accompany every later gap: and gap_poll: prompt.
        secret = prompt("", "gap_init:0");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String prompt(String message, String value) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/", message, value, result);
        return result.getStringResult();
    }

    /** Sends the JSON argument, written with ' for ", and waits for the answer left for the page. */
    private String call(String action, String json) throws InterruptedException {
        // "{'a':'b'}" becomes a JSON array holding the object as one quoted string:
        // ["{\"a\":\"b\"}"].
        String argument = "[" + org.json.JSONObject.quote(json.replace('\'', '"')) + "]";
        String answer = prompt(argument, "gap:[" + secret + ",\"FilePlugin\",\"" + action + "\",\"FilePlugin1\"]");
        // Polls at most 100 times at 50 ms, about five seconds, and returns "" if nothing arrives.
        for (int i = 0; i < 100 && answer.isEmpty(); i++) {
            Thread.sleep(50);
            answer = prompt("0", "gap_poll:" + secret);
        }
        return answer;
    }

    @Test
    public void answersTheDownloadedFileWithLinesJoined() throws Exception {
        // The answer is "S01 FilePlugin1 srate=42currency=USD", 36 characters long with the served
        // newlines removed: S marks success, keepCallback is 0, status 1 is OK, and the leading s
        // marks a string payload.
        assertEquals("36 S01 FilePlugin1 srate=42currency=USD",
                call("nativeAction", "{'result':'success','file':'settings.txt','downloadurl':'settings.txt','base_path':'" + base + "'}"));
        // With no base_path, the whole URL is fetched directly.
        assertEquals("36 S01 FilePlugin1 srate=42currency=USD",
                call("nativeAction", "{'result':'success','file':'whole.txt','downloadurl':'" + base + "settings.txt'}"));
    }

    @Test
    public void answersErrors() throws Exception {
        // Status 9 is Cordova's error status; without result or downloadurl the plug-in sends a
        // generic message.
        assertEquals("31 F09 FilePlugin1 sOops, Error :(", call("nativeAction", "{'file':'settings.txt'}"));
        assertEquals("42 F09 FilePlugin1 sError Success missing.txt",
                call("nativeAction", "{'result':'success','file':'missing.txt','downloadurl':'missing.txt','base_path':'" + base + "'}"));
        // Status 7 is Cordova's invalid-action status, returned for any action other than
        // nativeAction.
        assertEquals("31 F07 FilePlugin1 sInvalid action", call("otherAction", "{}"));
    }
}
