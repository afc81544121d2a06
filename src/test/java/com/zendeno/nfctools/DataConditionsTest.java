/*
 * Checks the data conditions by running each condition editor through the shared Conditions
 * helpers. edit fills and validates an editor into a result Intent. holds runs that result as an
 * if/else/end block, with a setter that puts the world into the true and then the false state.
 * refused expects the editor to reject incomplete input, and branch returns which arm ran. The
 * state is real, not stubbed: Robolectric shadows, the settings singleton, files under the app's
 * files directory, or a local HTTP server that must be up while the web conditions run and stopped
 * before the offline check.
 */
package com.zendeno.nfctools;

import static com.zendeno.nfctools.Conditions.branch;
import static com.zendeno.nfctools.Conditions.edit;
import static com.zendeno.nfctools.Conditions.holds;
import static com.zendeno.nfctools.Conditions.refused;
import static com.zendeno.nfctools.Conditions.spin;
import static com.zendeno.nfctools.Conditions.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.zendeno.droidautomation.Jobs;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.permission.mapping.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Conditions on apps, files, variables, the clipboard, the web and the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class DataConditionsTest {

    /**
     * The same name is typed into the editors and used as the installed or foreground package, so
     * the two always match in the true state.
     */
    private static final String PACKAGE = "org.example.player";

    @Test
    public void appInstalledAndRunning() {
        // For true, a PackageInfo under PACKAGE is added to the shadow package manager; for false
        // it is removed, so one typed name is checked against both states.
        holds(edit(AppInstalledConditionActivity.class, a -> Jobs.type(a, R.id.myText, PACKAGE)), installed -> {
            if (installed) {
                PackageInfo info = new PackageInfo();
                info.packageName = PACKAGE;
                shadowOf(Jobs.app().getPackageManager()).installPackage(info);
            } else {
                shadowOf(Jobs.app().getPackageManager()).removePackage(PACKAGE);
            }
        });
        holds(edit(AppRunningConditionActivity.class, a -> Jobs.type(a, R.id.myPackage, PACKAGE)), running -> {
            // The runner looks at the apps moved to the front in the last 20 s
            UsageStatsManager usage = (UsageStatsManager) Jobs.app().getSystemService(Context.USAGE_STATS_SERVICE);
            // Shifts every usage event already recorded 30 s into the past, outside the 20 s
            // window, so an event left by the previous state no longer counts.
            shadowOf(usage).simulateTimeChange(-30_000);
            // One fresh foreground event, 1 s old, is added in both states: PACKAGE when running
            // and another package otherwise, so the false case still has a recent event that must
            // not match.
            shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                    .setPackage(running ? PACKAGE : "org.example.other").setTimeStamp(System.currentTimeMillis() - 1000)
                    .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        });
        // With an empty package name the editor must not validate.
        refused(AppRunningConditionActivity.class, a -> Jobs.type(a, R.id.myPackage, ""));
    }

    /**
     * Wraps the IOException in an AssertionError because the Consumer lambdas that call this
     * cannot throw checked exceptions.
     */
    private static void write(File file, String text) {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void filesAndFolders() {
        File file = new File(Jobs.app().getFilesDir(), "note.txt");
        File folder = new File(Jobs.app().getFilesDir(), "music");
        holds(edit(FileExistConditionActivity.class, a -> Jobs.type(a, R.id.myText, file.getPath())), exists -> {
            if (exists) {
                write(file, "x");
            } else {
                assertTrue(file.delete());
            }
        });
        // mkdir and delete each return whether they changed anything, so the assert fails if the
        // folder was not in the opposite state beforehand.
        holds(edit(DirectoryExistConditionActivity.class, a -> Jobs.type(a, R.id.myText, folder.getPath())),
                exists -> assertTrue(exists ? folder.mkdir() : folder.delete()));
        // With match case off, the true text holds Hello inside a longer line and the false text
        // lacks it.
        holds(edit(FileContentConditionActivity.class, a -> {
            Jobs.type(a, R.id.myFilePath, file.getPath());
            Jobs.type(a, R.id.myText, "Hello");
            ((CheckBox) a.findViewById(R.id.myMatchCase)).setChecked(false);
        }), contains -> write(file, contains ? "say Hello there" : "say hi there"));
        // With the box checked, "Hello there" must fail although it contains Hello, while
        // "Hello\n" passes: the whole content is compared, and the trailing newline is not
        // counted.
        holds(edit(FileContentConditionActivity.class, a -> {
            Jobs.type(a, R.id.myFilePath, file.getPath());
            Jobs.type(a, R.id.myText, "Hello");
            ((CheckBox) a.findViewById(R.id.myMatchCase)).setChecked(true);
        }), exact -> write(file, exact ? "Hello\n" : "Hello there"));
        // An empty path, and a content check with no file path, must both stop validation.
        refused(FileExistConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
        refused(FileContentConditionActivity.class, a -> Jobs.type(a, R.id.myText, "Hello"));
    }

    /**
     * A null value removes the variable, so the false state of the exist check is absence rather
     * than some empty value.
     */
    private static void variable(String name, String value) {
        if (value == null) {
            CoreSettings.getInstance().removeUserVariable(name);
        } else {
            CoreSettings.getInstance().setUserVariable(name, value);
        }
    }

    @Test
    public void variables() {
        holds(edit(VarExistConditionActivity.class, a -> Jobs.type(a, R.id.myText, "COLOR")),
                exists -> variable("COLOR", exists ? "red" : null));
        holds(edit(VarEqualConditionActivity.class, a -> {
            // {VAR_COLOR} is resolved from the user variables only when the condition runs, so the
            // comparison sees red or blue as the setter left it.
            Jobs.type(a, R.id.myInput1, "{VAR_COLOR}");
            Jobs.type(a, R.id.myInput2, "red");
        }), equal -> variable("COLOR", equal ? "red" : "blue"));
        holds(edit(VarRangeConditionActivity.class, a -> {
            Jobs.type(a, R.id.myInput1, "{VAR_COUNT}");
            // Operator position 2 against 5: 7.5 must pass and 3 must fail, which also shows that
            // decimal values are accepted.
            spin(a, R.id.myOperatorSpinner, 2);
            Jobs.type(a, R.id.myInput2, "5");
        }), greater -> variable("COUNT", greater ? "7.5" : "3"));
        // Not a number: an error dialog and the block is skipped
        Intent lower = edit(VarRangeConditionActivity.class, a -> {
            // The operator spinner is left at its default here; only the unparsable value given at
            // run time sets this case apart.
            Jobs.type(a, R.id.myInput1, "{VAR_COUNT}");
            Jobs.type(a, R.id.myInput2, "5");
        });
        // branch runs the block once, with COUNT set to many before the condition reads it.
        assertEquals("else", branch(lower, () -> variable("COUNT", "many")));
        // getLatestAlertDialog returns the last dialog built anywhere, so this check must come
        // before anything else opens one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Each editor refuses with one required field empty: the name, then the second operand,
        // then the first operand.
        refused(VarExistConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
        refused(VarEqualConditionActivity.class, a -> Jobs.type(a, R.id.myInput1, "{VAR_COLOR}"));
        refused(VarRangeConditionActivity.class, a -> Jobs.type(a, R.id.myInput2, "5"));
    }

    @Test
    public void clipboard() {
        // The setter puts copied or another text on the clipboard before the condition compares it
        // with the typed text.
        holds(edit(ClipboardConditionActivity.class, a -> Jobs.type(a, R.id.myText, "copied")),
                same -> Conditions.setClipboard(same ? "copied" : "other"));
        refused(ClipboardConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
    }

    /** A server on 127.0.0.1 that answers every request with this status and body. */
    private static HttpServer server(int[] status, String[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // status and body are one-element arrays so the test's lambdas can change what later
            // requests receive; each request reads the current values.
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // A positive length sends a fixed Content-Length, for example 4 for "busy".
            exchange.sendResponseHeaders(status[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void webConditions() throws IOException {
        int[] status = {200};
        String[] body = {"ok"};
        HttpServer server = server(status, body);
        // The path /state is arbitrary, because the single context on / answers every path.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/state";
        // Built once, outside the try, so the same request can be run again after the server has
        // stopped.
        Intent httpGet = edit(HttpGetConditionActivity.class, a -> {
            Jobs.type(a, R.id.myURIRecord, url);
            Jobs.type(a, R.id.myText, "ok");
        });
        try {
            // The status stays 200 here, so only the body, ok or busy, decides the branch.
            holds(httpGet, same -> body[0] = same ? "ok" : "busy");
            // With spinner position 1, status 200 must count as reachable and 503 as not; the
            // status condition below must likewise match 201 and not 500.
            holds(edit(WebsiteReachableConditionActivity.class, a -> {
                Jobs.type(a, R.id.myURIRecord, url);
                spin(a, R.id.mySpinner, 1);
            }), up -> status[0] = up ? 200 : 503);
            holds(edit(HttpStatusCodeConditionActivity.class, a -> {
                Jobs.type(a, R.id.myURIRecord, url);
                Jobs.type(a, R.id.myCode, "201");
            }), created -> status[0] = created ? 201 : 500);
            // Without a URL the GET editor refuses; with a URL but an empty code the status editor
            // refuses.
            refused(HttpGetConditionActivity.class, a -> Jobs.type(a, R.id.myText, "ok"));
            refused(HttpStatusCodeConditionActivity.class, a -> {
                Jobs.type(a, R.id.myURIRecord, url);
                Jobs.type(a, R.id.myCode, "");
            });
        } finally {
            // Stopped with no delay, so the final branch finds nothing listening on the port.
            server.stop(0);
        }
        // No server: the error is shown and the block is skipped
        assertEquals("else", branch(httpGet, () -> { }));
    }

    /**
     * Wraps the question as the if of a block whose then arm copies "then" and whose else arm
     * copies "else" to the clipboard, so the clipboard names the arm that ran.
     */
    private static String answer(Intent question, int button) {
        Jobs.runResults(question, task(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "then"),
                task(TaskType.TASK_COND_ELSE, "1"), task(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, "else"),
                task(TaskType.TASK_COND_END, "1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go out?", shadowOf(dialog).getMessage().toString());
        // The click only posts work to the main looper; idling it lets the waiting job resume and
        // run the chosen arm before the clipboard is read.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Jobs.clipboard();
    }

    @Test
    public void yesNoDialogWaitsForTheAnswer() {
        Intent question = edit(YesNoDialogConditionActivity.class, a -> Jobs.type(a, R.id.myText, "Go out?"));
        // The same Intent is run twice, and each run shows a new dialog, answered Yes and then No.
        assertEquals("then", answer(question, DialogInterface.BUTTON_POSITIVE));
        assertEquals("else", answer(question, DialogInterface.BUTTON_NEGATIVE));
        refused(YesNoDialogConditionActivity.class, a -> Jobs.type(a, R.id.myText, ""));
    }
}
