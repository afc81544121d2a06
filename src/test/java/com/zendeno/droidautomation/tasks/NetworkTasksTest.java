/*
 * Exercises network task editors and their runs against a loopback HttpServer and UDP sockets
 * opened per test. setUp starts an HTTP server on a free port that records each request in
 * requests and always answers "pong"; tests poll that queue, read variables from CoreSettings, or
 * wait for toasts and started activities. Many runs finish on another thread, so await repeats a
 * check while idling the main looper, and assertVariable waits for the variable-changed broadcast
 * before reading the value. tearDown stops the server after each test.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.tasks.TaskJobs.report;
import static com.zendeno.droidautomation.tasks.TaskJobs.revalidate;
import static com.zendeno.droidautomation.tasks.TaskJobs.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Base64;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.DownloadFileTaskActivity;
import com.zendeno.nfctools.HttpAuthTaskActivity;
import com.zendeno.nfctools.HttpGetTaskActivity;
import com.zendeno.nfctools.HttpGetToVarTaskActivity;
import com.zendeno.nfctools.HttpPostTaskActivity;
import com.zendeno.nfctools.HttpPostToVarTaskActivity;
import com.zendeno.nfctools.HttpRestEditActivity;
import com.zendeno.nfctools.OpenVpnTaskActivity;
import com.zendeno.nfctools.PingTaskActivity;
import com.zendeno.nfctools.TaskSendUdpActivity;
import com.zendeno.nfctools.WolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Network tasks, from their editors to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {

    private HttpServer server;
    private String url;
    /** "METHOD path|Authorization|body" of each request the server answered. */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // TaskJobs.prepare runs before the server starts, once per test.
        TaskJobs.prepare();
        // Port 0 lets the system pick a free port, read back into url below; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is read before answering, so a POST or PUT body is recorded in full.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A request without Authorization is recorded with "null", since getFirst returns null
            // and concatenation prints it; the GET and POST assertions expect that.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "|" + body);
            byte[] answer = "pong".getBytes();
            // The length is fixed at 4 bytes, the size of "pong".
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once, freeing its port.
        server.stop(0);
    }

    @Test
    public void httpGetSendsTheCredentialsOfTheAuthTask() throws Exception {
        Activity auth = Jobs.open(HttpAuthTaskActivity.class);
        Jobs.type(auth, R.id.myUser, "bob");
        // A password containing | is refused, since | separates the user and password in the
        // stored value.
        Jobs.type(auth, R.id.myPassword, "a|b");
        TaskJobs.refused(auth);
        Jobs.type(auth, R.id.myPassword, "secret");
        Intent credentials = Jobs.validate(auth);
        assertEquals("bob|secret", revalidate(HttpAuthTaskActivity.class, credentials).getStringExtra("itemTask"));
        TaskJobs.refused(Jobs.open(HttpGetTaskActivity.class));
        Intent get = typed(HttpGetTaskActivity.class, R.id.myURIRecord, url + "/get");
        assertEquals(url + "/get", revalidate(HttpGetTaskActivity.class, get).getStringExtra("itemTask"));

        // Two items run in one list; their reports are joined by a newline.
        assertEquals(app().getString(R.string.exe_task_http_auth) + "\n" + app().getString(R.string.exe_task_http_get),
                report(credentials, get));
        // Credentials from the auth task are sent on the later GET as Basic user:password, Base64
        // without line breaks.
        String basic = "Basic " + Base64.encodeToString("bob:secret".getBytes(), Base64.NO_WRAP);
        // poll waits up to 10 s because the request is sent off the test thread; a timeout returns
        // null and fails the assertion.
        assertEquals("GET /get|" + basic + "|", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void httpGetToVariableStoresTheAnswer() throws Exception {
        Activity editor = Jobs.open(HttpGetToVarTaskActivity.class);
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myVar, "ANSWER");
        Jobs.type(editor, R.id.myValue, url + "/var");
        Intent result = Jobs.validate(editor);
        // The variable name is stored in a [{VAR_...}] prefix before the URL.
        assertEquals("[{VAR_ANSWER}]" + url + "/var", revalidate(HttpGetToVarTaskActivity.class, result).getStringExtra("itemTask"));
        report(result);
        // No auth task is in this list, so the request carries no Authorization header.
        assertEquals("GET /var|null|", requests.poll(10, TimeUnit.SECONDS));
        assertVariable("ANSWER", "pong");
    }

    @Test
    public void httpPostSendsTheForm() throws Exception {
        Activity editor = Jobs.open(HttpPostTaskActivity.class);
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myURIRecord, url + "/post");
        Jobs.type(editor, R.id.myParameters, "a=1");
        Intent result = Jobs.validate(editor);
        // A ; is appended after the parameter, giving "a=1;", while the body sent is "a=1" without
        // it.
        assertEquals(url + "/post|a=1;", revalidate(HttpPostTaskActivity.class, result).getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_http_post), report(result));
        assertEquals("POST /post|null|a=1", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void httpPostToVariableStoresTheAnswer() throws Exception {
        Activity editor = Jobs.open(HttpPostToVarTaskActivity.class);
        Jobs.type(editor, R.id.myURIRecord, url + "/pv");
        // The URL alone is refused; a variable name is also needed.
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myVar, "POSTED");
        Jobs.type(editor, R.id.myParameters, "k=v;");
        Intent result = Jobs.validate(editor);
        assertEquals(url + "/pv|POSTED|k=v;", revalidate(HttpPostToVarTaskActivity.class, result).getStringExtra("itemTask"));
        report(result);
        assertEquals("POST /pv|null|k=v", requests.poll(10, TimeUnit.SECONDS));
        assertVariable("POSTED", "pong");
    }

    @Test
    public void restRequestParksTheRestUntilItsAnswer() throws Exception {
        Activity editor = Jobs.open(HttpRestEditActivity.class);
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.my_request, url + "/rest");
        // Method position 1 is stored as 1 and sent as PUT.
        TaskJobs.select(editor, R.id.method_spinner, 1);
        Jobs.type(editor, R.id.my_data, "a|b");
        Jobs.type(editor, R.id.my_variable, "REST");
        ((CheckBox) editor.findViewById(R.id.wait_checkbox)).setChecked(true);
        Intent result = Jobs.validate(editor);
        // Stored as url|method|data|variable|wait; the | inside the data is replaced by another
        // sequence so it does not split the fields, yet the request below still sends a|b.
        assertEquals(url + "/rest|1|a{#^]b|REST|1", result.getStringExtra("itemTask"));
        assertEquals(result.getStringExtra("itemTask"), revalidate(HttpRestEditActivity.class, result).getStringExtra("itemTask"));

        // Built directly, as copy builds its item, so the REST request carries the same
        // credentials as the auth editor would store.
        Intent credentials = new Intent().putExtra("requestType", TaskType.TASK_NETWORK_HTTP_AUTH.id).putExtra("itemTask", "bob|secret");
        // The list runs auth, the REST request with wait set, then a copy; the copy and the stored
        // answer are awaited after the request arrives.
        LaunchActivity run = Jobs.runResults(credentials, result, copy("after"));
        String basic = "Basic " + Base64.encodeToString("bob:secret".getBytes(), Base64.NO_WRAP);
        assertEquals("PUT /rest|" + basic + "|a|b", requests.poll(10, TimeUnit.SECONDS));
        await(() -> "after".equals(Jobs.clipboard()));
        assertEquals("pong", variable("REST"));
        // The runner finishes once the parked copy has run.
        assertTrue(run.isFinishing());
    }

    @Test
    public void udpMessageReachesTheHost() throws Exception {
        // Port 0 binds a free loopback port; the 10 s timeout makes receive throw instead of
        // blocking forever if nothing arrives.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10000);
            Activity editor = Jobs.open(TaskSendUdpActivity.class);
            TaskJobs.refused(editor);
            Jobs.type(editor, R.id.myDestination, "127.0.0.1");
            Jobs.type(editor, R.id.myPort, String.valueOf(socket.getLocalPort()));
            // The | in the message must arrive unchanged.
            Jobs.type(editor, R.id.myMessage, "on|off");
            Intent result = Jobs.validate(editor);
            assertEquals(result.getStringExtra("itemTask"), revalidate(TaskSendUdpActivity.class, result).getStringExtra("itemTask"));
            assertEquals(app().getString(R.string.exe_task_send_udp), report(result));
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            socket.receive(packet);
            assertEquals("on|off", new String(packet.getData(), 0, packet.getLength()));
        }
        // The editor does not check the port: the runner reports a bad one as not sent
        assertEquals(app().getString(R.string.exe_task_send_udp_ignored),
                TaskJobs.text(Jobs.run(TaskType.TASK_NETWORK_SEND_UDP, "127.0.0.1|port|m")));
    }

    @Test
    public void failedHttpRequestsAreShown() throws Exception {
        // With the server stopped both requests fail, and each failure must show its own toast.
        server.stop(0);
        Jobs.run(TaskType.TASK_NETWORK_HTTP_GET, url + "/down");
        await(() -> app().getString(R.string.exe_task_http_get_error).equals(ShadowToast.getTextOfLatestToast()));
        Jobs.run(TaskType.TASK_NETWORK_HTTP_GET_TO_VAR, "[{VAR_X}]" + url + "/down");
        await(() -> app().getString(R.string.exe_task_http_get_to_var_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed request must leave variable X unset.
        assertNull(variable("X"));
    }

    @Test
    public void wakeOnLanSendsTheMagicPacketToPortNine() throws Exception {
        // The socket binds port 9 on loopback, where the packet is expected.
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10000);
            Activity editor = Jobs.open(WolActivity.class);
            Jobs.type(editor, R.id.myBroadcastIP, "127.0.0.1");
            // Five groups are refused; the six-group address below is accepted.
            Jobs.type(editor, R.id.myMAC, "00:11:22:33:44");
            TaskJobs.refused(editor);
            Jobs.type(editor, R.id.myMAC, "00:11:22:33:44:ff");
            Intent result = Jobs.validate(editor);
            // The stored MAC is upper-cased: "ff" becomes "FF".
            assertEquals("127.0.0.1|00:11:22:33:44:FF", revalidate(WolActivity.class, result).getStringExtra("itemTask"));
            assertEquals(app().getString(R.string.exe_task_wol), report(result));
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            socket.receive(packet);
            // 102 bytes is 6 bytes of 0xff plus the six-byte MAC repeated 16 times (6 + 96); the
            // last byte is 0xff here because the MAC ends in FF.
            assertEquals(102, packet.getLength());
            assertEquals((byte) 0xff, packet.getData()[0]);
            assertEquals((byte) 0xff, packet.getData()[101]);
        }
    }

    @Test
    public void pingShowsItsOutput() throws Exception {
        TaskJobs.refused(Jobs.open(PingTaskActivity.class));
        Intent result = typed(PingTaskActivity.class, R.id.myHostname, "127.0.0.1");
        assertEquals("127.0.0.1", revalidate(PingTaskActivity.class, result).getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_ping) + " 127.0.0.1", report(result));
        // A one-element array lets the lambda keep the intent; the shown[0] != null test stops it
        // popping a second one.
        Intent[] shown = new Intent[1];
        await(() -> shown[0] != null || (shown[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(PingActivity.class.getName(), shown[0].getComponent().getClassName());
        assertNotNull(shown[0].getStringExtra("key_intent_ping_result"));
    }

    @Test
    public void downloadIsQueuedIntoTheFolder() throws Exception {
        // The folder sits under external storage and does not exist yet.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        Activity editor = Jobs.open(DownloadFileTaskActivity.class);
        Jobs.type(editor, R.id.myURIRecord, url + "/file.txt");
        // A relative folder name is refused; the absolute path below is accepted.
        Jobs.type(editor, R.id.myFolderPath, "Download");
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myFolderPath, folder.getPath());
        Intent result = Jobs.validate(editor);
        assertEquals(result.getStringExtra("itemTask"), revalidate(DownloadFileTaskActivity.class, result).getStringExtra("itemTask"));

        // The folder must exist
        assertEquals("", report(result));
        // mkdirs returns true only if it created the folder, so it must not exist before this
        // point.
        assertTrue(folder.mkdirs());
        assertEquals(app().getString(R.string.exe_task_download_file), report(result));
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Only one request is queued: the first run, without the folder, queued none.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(url + "/file.txt", shadowOf(request).getUri().toString());
        // The destination is the typed folder plus the file name taken from the URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/file.txt"));
    }

    @Test
    public void openVpnAsksTheVpnAppToConnectOrDisconnect() {
        Activity editor = Jobs.open(OpenVpnTaskActivity.class);
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myProfile, "work");
        Intent connect = Jobs.validate(editor);
        assertEquals("work|0", revalidate(OpenVpnTaskActivity.class, connect).getStringExtra("itemTask"));
        // Without the VPN app installed the run is reported as ignored and an error toast is
        // shown.
        assertEquals(app().getString(R.string.exe_task_openvpn_ignored), report(connect));
        assertEquals(app().getString(R.string.exe_task_openvpn_error), ShadowToast.getTextOfLatestToast());

        PackageInfo vpn = new PackageInfo();
        vpn.packageName = "net.openvpn.openvpn";
        // Installing a package with that name lets the next run start the connect action.
        shadowOf(app().getPackageManager()).installPackage(vpn);
        assertEquals(app().getString(R.string.exe_task_openvpn_connect), report(connect));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("net.openvpn.openvpn.CONNECT", started.getAction());
        // The profile name typed in the editor is passed as the autostart extra.
        assertEquals("work", started.getStringExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME"));
        Activity disconnect = Jobs.open(OpenVpnTaskActivity.class);
        Jobs.type(disconnect, R.id.myProfile, "work");
        // Action position 1 selects disconnect.
        TaskJobs.select(disconnect, R.id.actionSpinner, 1);
        assertEquals(app().getString(R.string.exe_task_openvpn_disconnect), report(Jobs.validate(disconnect)));
        assertEquals("net.openvpn.openvpn.DISCONNECT", shadowOf(app()).getNextStartedActivity().getAction());
    }

    private static void assertVariable(String name, String value) throws Exception {
        // The variable trigger hears the change
        await(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.zendeno.droidautomation.USERVAR_CHANGED".equals(intent.getAction())));
        // Read only after the broadcast, so the run has already stored the value.
        assertEquals(value, variable(name));
    }

    private static String variable(String name) {
        // getUserVariable returns null for an unknown name; otherwise the value is under "VALUE".
        java.util.HashMap<String, String> variable = CoreSettings.getInstance().getUserVariable(name);
        return variable == null ? null : variable.get("VALUE");
    }

    /** Waits (10 s at most) for the work a task handed to its thread, running the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 2000 tries of 5 ms give the 10 s limit; idling the main looper lets posted results and
        // toasts appear.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // A final check fails the test if the condition never became true.
        assertTrue(done.call());
    }

    private static Intent copy(String text) {
        // Builds a clipboard copy item directly, with the same requestType and itemTask extras an
        // editor's result carries.
        return new Intent().putExtra("requestType", TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id).putExtra("itemTask", text);
    }
}
