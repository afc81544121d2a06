/*
 * Drives the Wi-Fi and radio editors through Jobs and TaskJobs and checks what each run does to
 * the shadow WifiManager and what it reports. setUp runs TaskJobs.prepare before taking the
 * WifiManager, so permissions and the notification preference are set before any run. Items come
 * from spinner or typed, are run with report, and some are reopened through revalidate. The find
 * helper searches the configured networks, matching an SSID only in its quoted form. The radios
 * that need root are checked through their report line, and mobile data through the runner's
 * toast.
 */
package com.zendeno.droidautomation.tasks;

import static com.zendeno.droidautomation.Jobs.app;
import static com.zendeno.droidautomation.tasks.TaskJobs.report;
import static com.zendeno.droidautomation.tasks.TaskJobs.revalidate;
import static com.zendeno.droidautomation.tasks.TaskJobs.spinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zendeno.droidautomation.Jobs;
import com.zendeno.droidautomation.R;
import com.zendeno.nfctools.TaskBatterySaverActivity;
import com.zendeno.nfctools.TaskForgotWifiActivity;
import com.zendeno.nfctools.TaskGPSStateActivity;
import com.zendeno.nfctools.TaskHotspotStateActivity;
import com.zendeno.nfctools.TaskMobileDataStateActivity;
import com.zendeno.nfctools.TaskNFCStateActivity;
import com.zendeno.nfctools.TaskPlaneStateActivity;
import com.zendeno.nfctools.TaskWifiNetworkActivity;
import com.zendeno.nfctools.TaskWifiStateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Wi-Fi and radio tasks, from their editors to the run. */
@RunWith(RobolectricTestRunner.class)
public class WifiRadioTasksTest {

    /**
     * The same WifiManager the runs change; it is reset for every test.
     */
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        TaskJobs.prepare();
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void wifiStateSwitchesAndTogglesTheRadio() {
        // Starting with Wi-Fi off, so the change to on is visible.
        wifi.setWifiEnabled(false);
        Intent on = spinner(TaskWifiStateActivity.class, R.id.state_spinner, 1);
        assertEquals("1", on.getStringExtra("itemTask"));
        assertEquals(app().getString(R.string.exe_task_wifi_on), report(on));
        assertTrue(wifi.isWifiEnabled());
        // Position 2 switches the radio off again.
        report(spinner(TaskWifiStateActivity.class, R.id.state_spinner, 2));
        assertFalse(wifi.isWifiEnabled());
        // Edit mode restores the state spinner
        assertEquals("1", revalidate(TaskWifiStateActivity.class, on).getStringExtra("itemTask"));
    }

    @Test
    public void hotspotReportsTheState() {
        Intent off = spinner(TaskHotspotStateActivity.class, R.id.state_spinner, 0);
        assertEquals(app().getString(R.string.exe_task_wifi_hotspot_off), report(off));
    }

    @Test
    public void wifiNetworkIsSavedWithItsSecurity() {
        // Indexed by the security spinner position: 0 has no password, 1 gets a WEP key, 2 gets a
        // WPA key.
        String[] passwords = {"", "wepkey", "wpakey"};
        for (int security = 0; security < 3; security++) {
            Activity editor = Jobs.open(TaskWifiNetworkActivity.class);
            Jobs.type(editor, R.id.myText, "Net" + security);
            TaskJobs.select(editor, R.id.securitySpinner, security);
            Jobs.type(editor, R.id.myPassword, passwords[security]);
            Intent result = Jobs.validate(editor);
            // The security choice is stored apart from the item text, under itemTaskExtra.
            assertEquals(String.valueOf(security), result.getStringExtra("itemTaskExtra"));
            report(result);
            WifiConfiguration saved = find("Net" + security);
            assertNotNull(saved);
            assertTrue(wifi.isWifiEnabled());
            if (security == 1) {
                // The saved keys keep the surrounding double quotes.
                assertEquals("\"wepkey\"", saved.wepKeys[0]);
            }
            if (security == 2) {
                assertEquals("\"wpakey\"", saved.preSharedKey);
                // The item text is the SSID and the password joined by "/", as "Net2/wpakey".
                assertEquals("Net2/wpakey", revalidate(TaskWifiNetworkActivity.class, result).getStringExtra("itemTask"));
            }
        }
        // WEP and WPA need a password, and "/" would break the SSID/password split
        Activity editor = Jobs.open(TaskWifiNetworkActivity.class);
        Jobs.type(editor, R.id.myText, "Net");
        TaskJobs.select(editor, R.id.securitySpinner, 2);
        // WPA selected with no password is refused.
        TaskJobs.refused(editor);
        Jobs.type(editor, R.id.myPassword, "a/b");
        // A password containing "/" is refused as well.
        TaskJobs.refused(editor);
    }

    @Test
    public void forgetWifiRemovesTheSavedNetwork() {
        WifiConfiguration network = new WifiConfiguration();
        // The SSID is quoted, the form find compares against.
        network.SSID = "\"Home\"";
        wifi.addNetwork(network);
        Intent result = TaskJobs.typed(TaskForgotWifiActivity.class, R.id.myText, "Home");
        assertEquals(app().getString(R.string.exe_task_forgot_wifi), report(result));
        // find returns null once no configured network has that SSID.
        assertEquals(null, find("Home"));
        assertEquals("Home", revalidate(TaskForgotWifiActivity.class, result).getStringExtra("itemTask"));
        // An empty SSID is refused.
        TaskJobs.refused(Jobs.open(TaskForgotWifiActivity.class));
    }

    @Test
    public void rootRadiosReportThatTheyNeedRoot() {
        // Each of these editors, at state position 1, must report only the need-root text.
        Class<?>[] editors = {TaskPlaneStateActivity.class, TaskGPSStateActivity.class, TaskNFCStateActivity.class,
                TaskBatterySaverActivity.class};
        for (Class<?> editor : editors) {
            @SuppressWarnings("unchecked")
            Intent result = spinner((Class<? extends Activity>) editor, R.id.state_spinner, 1);
            // The editor's simple name is the failure message, so a failing editor can be
            // identified.
            assertEquals(editor.getSimpleName(), app().getString(R.string.exe_task_need_root), report(result));
        }
        // Mobile data has no handler of its own: the runner's generic error message tells it
        report(spinner(TaskMobileDataStateActivity.class, R.id.state_spinner, 1));
        // Only the start of the toast is fixed, because the command after it is not asserted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown error: Root command"));
    }

    /**
     * Returns the first configured network whose SSID equals the quoted name, or null when there
     * is none.
     */
    private WifiConfiguration find(String ssid) {
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        for (WifiConfiguration network : networks) {
            if (("\"" + ssid + "\"").equals(network.SSID)) {
                return network;
            }
        }
        return null;
    }
}
