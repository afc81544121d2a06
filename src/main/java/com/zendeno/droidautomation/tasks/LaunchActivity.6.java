package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.ContextThemeWrapper;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DeviceInfoUtils;
import com.zendeno.libs.commons.PrintUtils;
import com.zendeno.libs.commons.SystemUtils;
import com.zendeno.libs.commons.LocationUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.ValidationUtils;
import com.zendeno.libs.commons.ConnectivityUtils;
import com.zendeno.libs.commons.IdUtils;
import com.zendeno.libs.commons.ConvertUtils;
import com.zendeno.libs.commons.NotificationUtils;
import com.zendeno.libs.commons.MorseUtils;
import com.zendeno.libs.commons.NetUtils;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.core.DataStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

/**
 * Each task method takes its task's pipe-separated parameter string and returns text describing
 * what was done. An empty string, or null in some methods, means nothing ran or the input was
 * rejected. Most parse errors are swallowed.
 */
public class LaunchActivity extends Activity {

    protected int counter = 0;
    /**
     * Id of the step currently being waited on. Each async step copies it into a final local, so
     * its callback resumes with its own id even if a later step overwrites this field.
     */
    protected String inputValue = null;
    /**
     * Set by every step that later calls processPendingTasks with its own id.
     */
    protected boolean busy = false;
    /**
     * currentVar and currentTask are set by setHttpAuth and passed as the last two arguments of
     * every HTTP and REST call below. They stay null until setHttpAuth succeeds, and the threads
     * read them when they run, not when they are started.
     */
    protected String currentVar = null;
    protected String currentTask = null;
    /**
     * Runs on the main looper, so background threads can hand back a wait id and have
     * processPendingTasks run on the UI thread. Only what == 1 with a non-null obj is acted on,
     * and that obj is cast to a String id.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj != null) {
                    if (msg.what == 1) {
                        String inputId = (String) msg.obj;
                        processPendingTasks(inputId);
                    }
                }
            }
        }
    };

    // Apply WiFi state
    private String applyWifiState(final String data) {
        // The input yields two digits: the first is the Wi-Fi state to look for (1 on, 0 off), the
        // second is 1 to enable on a match or 0 to enable on a mismatch. With Wi-Fi on, "11" and
        // "00" enable while "01" and "10" disable. With Wi-Fi off, "01" and "10" enable while "11"
        // and "00" disable. If the result isn't two characters, or anything throws, the enabled
        // state is left unchanged.
        try {
            String values = ConvertUtils.toDigits(ConvertUtils.toNumber(data), 2);
            if (values.length() == 2) {
                final String tfwifis = values.substring(0, 1);
                final String exiwifis = values.substring(1, 2);
                if (SystemUtils.isWifiEnabled()) {
                    if (exiwifis.equals("1") && tfwifis.equals("1")) {
                        setEnabled(true);
                    } else if (!exiwifis.equals("1") && !tfwifis.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (exiwifis.equals("1") && tfwifis.equals("0")) {
                        setEnabled(true);
                    } else if (!exiwifis.equals("1") && !tfwifis.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Apply mobile data state
    private String applyMobileDataState(final String data) {
        // Same two-digit rule as applyWifiState, tested against mobile data.
        try {
            String values = ConvertUtils.toDigits(ConvertUtils.toNumber(data), 2);
            if (values.length() == 2) {
                final String tfwifis = values.substring(0, 1);
                final String exiwifis = values.substring(1, 2);
                if (SystemUtils.isMobileDataEnabled()) {
                    if (exiwifis.equals("1") && tfwifis.equals("1")) {
                        setEnabled(true);
                    } else if (!exiwifis.equals("1") && !tfwifis.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (exiwifis.equals("1") && tfwifis.equals("0")) {
                        setEnabled(true);
                    } else if (!exiwifis.equals("1") && !tfwifis.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Apply Bluetooth state
    private String applyBluetoothState(String data) {
        // Format "address|flag". If Bluetooth is on and the address is valid, the answer arrives
        // in the profile callback, so the step is marked busy and resumed from there. Flag "1"
        // enables when the device is connected and disables otherwise; any other flag inverts
        // that. With Bluetooth off or an invalid address, the device counts as not connected and
        // the state is set at once.
        try {
            String[] split = data.split("\\|");
            if (split.length != 2) {
                return "";
            }
            final String s2 = split[0];
            final String s3 = split[1];
            if (ConnectivityUtils.isBluetoothEnabled() && ValidationUtils.isValidAddress(s2)) {
                inputValue = IdUtils.generateId();
                final String s4 = inputValue;
                busy = true;
                ConnectivityUtils.getBluetoothProfileProxy(new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(final int i) {
                    }

                    @Override
                    public void onServiceConnected(final int i, final BluetoothProfile bluetoothProfile) {
                        if (ConnectivityUtils.isDeviceConnected(s2, bluetoothProfile, i)) {
                            if (!s3.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        } else {
                            if (!s3.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        }
                        // This must follow setEnabled on both branches, because this callback is
                        // the only place that resumes this wait id.
                        processPendingTasks(s4);
                    }
                });
            } else {
                if (s3.equals("1")) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
        return "";
    }

    // Check HTTP response code
    private String checkHttpResponseCode(String data) {
        try {
            final String[] split = data.split("\\|");
            if (split.length == 3) {
                final String decodedValue2 = replaceDeviceVariables(split[0]);
                final Integer value4 = Integer.valueOf(split[1]);
                final String decodedValue3 = split[2];
                inputValue = IdUtils.generateId();
                final String s2 = inputValue;
                busy = true;
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_cond_is_http_response_code) + " " + decodedValue2);
                // Run thread
                new Thread(() -> {
                    // The check runs off the main thread. Both the normal path and the error path
                    // post what 1 with s2 so the waiting tasks resume. An exception is treated as
                    // "code not matched".
                    try {
                        // Test connection
                        if (!NetUtils.checkResponseCode(decodedValue2, value4, 2000)) {
                            if (!decodedValue3.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        } else {
                            if (!decodedValue3.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, s2).sendToTarget();
                    } catch (Exception e) {
                        // Display error notification
                        NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_cond_is_http_response_code_error));
                        // Set enabled state
                        if (decodedValue3.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, s2).sendToTarget();
                    }

                }).start();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Check if a website is reachable
    private String checkWebsiteReachable(String data) {
        // Format "url|expected|flag". Reachable means the url returns 200. The condition holds
        // when expected is "1" and the url is reachable, or "0" and it isn't; any other expected
        // value never holds. Flag "1" enables when the condition holds, and other flags invert
        // this. Errors act like the condition not holding.
        try {
            final String[] split = data.split("\\|");
            if (split.length == 3) {
                final String decodedValue4 = replaceDeviceVariables(split[0]);
                final String decodedValue5 = split[1];
                final String decodedValue2 = split[2];
                inputValue = IdUtils.generateId();
                final String s2 = inputValue;
                busy = true;
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_cond_is_website_reachable) + " " + decodedValue4);
                // Run thread
                new Thread(() -> {
                    try {
                        // Test connection
                        boolean tfcode = NetUtils.checkResponseCode(decodedValue4, 200, 2000);
                        boolean tft = ("1".equals(decodedValue5) && tfcode);
                        boolean tff = ("0".equals(decodedValue5) && !tfcode);
                        if (tft || tff) {
                            if (!decodedValue2.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                        } else {
                            if (!decodedValue2.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, s2).sendToTarget();
                    } catch (Exception e) {
                        // Display error notification
                        NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_cond_is_website_reachable_error));
                        // Set enabled state
                        if (decodedValue2.equals("1")) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        // Process pending task
                        messageHandler.obtainMessage(1, s2).sendToTarget();
                    }

                }).start();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    private String applyLocationState(final String data) {
        // Same two-digit rule as applyWifiState, tested against location being enabled.
        try {
            String values = ConvertUtils.toDigits(ConvertUtils.toNumber(data), 2);
            if (values.length() == 2) {
                final String pts = values.substring(0, 1);
                final String exls = values.substring(1, 2);
                if (LocationUtils.isLocationEnabled()) {
                    if (exls.equals("1") && pts.equals("1")) {
                        setEnabled(true);
                    } else if (!exls.equals("1") && !pts.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (exls.equals("1") && pts.equals("0")) {
                        setEnabled(true);
                    } else if (!exls.equals("1") && !pts.equals("0")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Check device ID
    private String checkDeviceCondition(final String data) {
        // Format "id|flag". Flag "1" enables only on the device whose id string equals the first
        // part. Any other flag enables on every device except that one. Any other part count
        // changes nothing.
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                String deviceID = split[0];
                String enable = split[1];
                String currId = String.valueOf(DeviceInfoUtils.getDeviceId());
                if (currId.equals(deviceID)) {
                    if (!enable.equals("1")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (!enable.equals("1")) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    // Speak time
    private TextToSpeech tts;
    /**
     * "1" selects French, "2" Spanish, and anything else English. A null argument throws, because
     * a String switch dereferences it. The hour runs 0-23 and neither value is zero-padded, so
     * 09:05 passes "9" and "5".
     */
    private String speakTime(String languageType) {
        String sentence = "";
        Locale lc = new Locale("en");
        Calendar now = Calendar.getInstance();
        switch (languageType) {
            case "1":
                sentence = String.format(getString(R.string.exe_task_speak_time_fr), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("fr");
                break;
            case "2":
                sentence = String.format(getString(R.string.exe_task_speak_time_es), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("es");
                break;
            case "0":
            default:
            {
                sentence = String.format(getString(R.string.exe_task_speak_time_en), String.valueOf(now.get(Calendar.HOUR_OF_DAY)), String.valueOf(now.get(Calendar.MINUTE)));
                lc = new Locale("en");
                break;
            }
        }
        final Locale speakLocale = lc;
        final String speakSentence = sentence;
        // The engine starts asynchronously and speaks in its init callback, so the text returned
        // below comes back before anything is spoken. Each call replaces tts, and the callback
        // reads that field, not a local.
        tts = new TextToSpeech(getApplicationContext(), initStatus -> {
            if (initStatus != TextToSpeech.ERROR) {
                try {
                    // The chosen locale is used only when it reports LANG_COUNTRY_AVAILABLE;
                    // otherwise the device's configured locale is used.
                    if (tts.isLanguageAvailable(speakLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        tts.setLanguage(speakLocale);
                    } else {
                        tts.setLanguage(getResources().getConfiguration().locale);
                    }
                    tts.speak(speakSentence, TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });
        return getString(R.string.exe_task_speak_time);
    }

    // Send Wake On Lan packet
    private String sendWakeOnLan(String data) {
        // Format "mac|broadcast". Returns "" unless there are exactly two parts and the send
        // doesn't throw.
        String txt = "";
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                final String mac = split[0];
                final String broadcast = split[1];
                NetUtils.sendWakeOnLan(mac, broadcast);
                txt = getString(R.string.exe_task_wol);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return txt;
    }

    // Ping server
    private String startPing(final String pingAdress) {
        // Run thread
        new Thread(() -> {
            // Ping
            String result = NetUtils.ping(pingAdress);
            // Launch activity
            Intent pingAct = new Intent(LaunchActivity.this, PingActivity.class);
            pingAct.putExtra("key_intent_ping_result", result);
            pingAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pingAct);
        }).start();
        // This returns right away; the ping runs on its own thread and its result is shown later
        // in PingActivity.
        return getString(R.string.exe_task_ping) + " " + pingAdress;
    }

    // Send HTTP GET request
    private String sendHttpGet(String address) {
        // Variables are replaced now, but currentVar and currentTask are read inside the thread,
        // when the request is actually sent.
        final String decodedValue2 = replaceDeviceVariables(address);
        // Run thread
        new Thread(() -> {
            HttpResponse response = NetUtils.httpGet(decodedValue2, currentVar, currentTask);
            if (response == null) {
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_get_error));
            }
        }).start();
        return getString(R.string.exe_task_http_get);
    }

    // Set HTTP authentication
    private String setHttpAuth(final String data) {
        // Format "a|b". Both parts get variables replaced and are kept for every later HTTP step
        // in this activity. Any other part count keeps the previous values and returns "".
        String txt = "";
        try {
            String[] split = data.split("\\|");
            if (split.length == 2) {
                currentVar = replaceDeviceVariables(split[0]);
                currentTask = replaceDeviceVariables(split[1]);
                txt = getString(R.string.exe_task_http_auth);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return txt;
    }

    // Send HTTP GET and save to variable
    private String httpGetToVariable(final String data) {
        if (data.startsWith("[") && data.contains("]")) {
            String iname = data.substring(1, data.indexOf("]"));
            String addr = data.substring(data.indexOf("]") + 1);
            if (!iname.contains("{VAR_")) {
                // Bad format
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_get_to_var_bad_format));
                return "";
            }
            // This removes every "{VAR_" and "}" in the name, not just the outer pair.
            iname = iname.replace("{VAR_","");
            iname = iname.replace("}","");
            final String varName = String.valueOf(iname);
            final String decodedValue = replaceDeviceVariables(addr);
            // Run thread
            new Thread(() -> {
                HttpResponse response = NetUtils.httpGet(decodedValue, currentVar, currentTask);
                if (response != null) {
                    String resp = NetUtils.readResponse(response);
                    if (resp != null) {
                        DataStore.getInstance().setVariable(varName, resp);
                        return;
                    }
                }
                // Display notification
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_get_to_var_error));
            }).start();
            return getString(R.string.exe_task_http_get_to_var);
        }
        return getString(R.string.exe_task_http_get_to_var);
    }

    // Send HTTP POST request
    private String sendHttpPost(String address) {
        HashMap<String, String> hashMapPOST = new HashMap<String, String>();
        // Generate parameters list
        String decodedValue = address;
        // Format "address|k1=v1;k2=v2". Pairs are read only if the list contains ";", so a single
        // pair needs a trailing ";" as in "a=1;". Pairs with an empty value or more than one "="
        // are dropped. Without exactly one "|", the whole string is used as the address.
        String[] segs = address.split("\\|");
        if (segs.length == 2) {
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            if (!segs[1].isEmpty() && segs[1].contains(";")) {
                String[] strKV = segs[1].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            hashMapPOST.put(replaceDeviceVariables(kvl[0]), replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
            }
        } else {
            // Decode address
            decodedValue = replaceDeviceVariables(address);
        }
        final String post_add = decodedValue;
        // Run thread
        new Thread(() -> {
            HttpResponse response = NetUtils.httpPost(post_add, hashMapPOST, currentVar, currentTask);
            if (response == null) {
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_post_error));
            }
        }).start();
        return getString(R.string.exe_task_http_post);
    }

    // Send HTTP POST request and save result to variable
    private String httpPostToVariable(String address) {
        HashMap<String, String> hashMapPOST = new HashMap<String, String>();
        // Generate parameters list
        String decodedValue = address;
        String variableName = "";
        // Format "address|var|params" or "address|var", with params following the sendHttpPost
        // rules. The variable name is used as given, without variable replacement. Any other part
        // count shows an error and returns null rather than "".
        String[] segs = address.split("\\|");
        if (segs.length == 3) {
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            // Variable name
            variableName = segs[1];
            if (!segs[2].isEmpty() && segs[2].contains(";")) {
                String[] strKV = segs[2].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            hashMapPOST.put(replaceDeviceVariables(kvl[0]), replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
            }
        } else if (segs.length == 2) {
            // Empty params list
            // Decode address
            decodedValue = replaceDeviceVariables(segs[0]);
            // Variable name
            variableName = segs[1];
        } else {
            // Wrong parameters number
            NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_post_to_var_error));
            return null;
        }
        final String post_add = decodedValue;
        final String v_name = variableName;
        // Run thread
        new Thread(() -> {
            HttpResponse response = NetUtils.httpPost(post_add, hashMapPOST, currentVar, currentTask);
            if (response != null) {
                String resp = NetUtils.readResponse(response);
                if (resp != null) {
                    DataStore.getInstance().setVariable(v_name, resp);
                    return;
                }
            }
            // Display notification
            NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_post_to_var_error));
        }).start();
        return getString(R.string.exe_task_http_post_to_var);
    }

    // Send UDP packet
    private String sendUdpPacket(String data) {
        String txt = "";
        try {
            String[] split = data.split("\\|");
            // Format "host|port|message". Each part is percent-decoded after the split, so "%7C"
            // carries a literal "|". Decoding happens before variable replacement, so variable
            // values are not decoded. A non-numeric port throws and is reported like a failed
            // send.
            if (split.length == 3) {
                // UDP packet message content have to be decoded
                // to handle special characters such as "|"
                split[0] = Uri.decode(split[0]);
                split[1] = Uri.decode(split[1]);
                split[2] = Uri.decode(split[2]);
                if (NetUtils.sendUdp(replaceDeviceVariables(split[0]), Integer.valueOf(split[1]), replaceDeviceVariables(split[2]))) {
                    txt = getString(R.string.exe_task_send_udp);
                } else {
                    NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_send_udp_error));
                    txt = getString(R.string.exe_task_send_udp_ignored);
                }
            }
        } catch (Exception e) {
            NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_send_udp_error));
            txt = getString(R.string.exe_task_send_udp_ignored);
        }
        return txt;
    }

    // Show multiple inputs dialog
    private String showMultipleInputDialog(String data) {
        final ArrayList<String> items = new ArrayList<String>();
        final ArrayList<String> params_values = new ArrayList<String>();
        // Format "title|var|label=value;...". Labels and values are decoded after splitting, so an
        // encoded "=" or ";" survives. items and params_values stay index-aligned because each
        // pair adds to both. As in sendHttpPost, the list needs a ";". A list with no valid pair
        // still shows an empty dialog, and any other shape shows an error and returns null.
        String[] split = data.split("\\|");
        if (split.length == 3) {
            String dialog_title = replaceDeviceVariables(split[0]);
            String selected_value_var = split[1];
            if (!split[2].isEmpty() && split[2].contains(";")) {
                String[] strKV = split[2].split(";");
                for (String kv : strKV) {
                    if (!kv.isEmpty() && kv.contains("=")) {
                        String[] kvl = kv.split("=");
                        if (kvl.length == 2) {
                            // Item labels and values have to be decoded
                            // to handle special characters such as "="
                            kvl[0] = Uri.decode(kvl[0]);
                            kvl[1] = Uri.decode(kvl[1]);
                            items.add(replaceDeviceVariables(kvl[0]));
                            params_values.add(replaceDeviceVariables(kvl[1]));
                        }
                    }
                }
                final String v_name = selected_value_var;
                final CharSequence[] mitems = items.toArray(new CharSequence[items.size()]);
                inputValue = IdUtils.generateId();
                final String inputId = inputValue;
                busy = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LaunchActivity.this, R.style.Theme_Wdstyle));
                builder.setTitle(dialog_title);
                // Dialog cancel
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        processPendingTasks(inputId);
                    }
                });
                // Validate item
                builder.setItems(mitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int itemNumber) {
                        if (itemNumber >= 0 && itemNumber < params_values.size()) {
                            DataStore.getInstance().setVariable(v_name, params_values.get(itemNumber));
                        }
                        // Continue with pending task
                        processPendingTasks(inputId);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return getString(R.string.exe_task_multiple_input2var);
            }
        }
        NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_multiple_input2var_error));
        return null;
    }

    // Send REST WEB Service Request
    private String sendRestRequest(String dataFormat) {
        // Format "address|method|body|resultVar|wait". String.split drops trailing empty parts, so
        // the wait part must be non-empty or the count falls below 5 and the request is rejected.
        // The method is an index into methods, so "2" means POST. A non-number, or an index
        // outside 0-8, throws and is logged.
        try {
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length and if address is not empty
            if (segs.length != 5 || segs[0].isEmpty())
                throw new Exception();
            // Decode address
            final String address = replaceDeviceVariables(segs[0]).replace("{#^]", "|");
            final String[] methods = new String[]{"GET", "PUT", "POST", "DELETE", "OPTIONS", "HEAD", "PATCH", "TRACE", "CONNECT"};
            final String jsonbody = segs[2].isEmpty() ? null : replaceDeviceVariables(segs[2].replace("{#^]", "|"));
            final String jsonresult = segs[3].isEmpty() ? null : segs[3];
            final String inputId = IdUtils.generateId();
            // With wait "1" the step is marked busy, and the thread posts inputId when it
            // finishes, whether it succeeded or failed. Any other value gets no resume message.
            if ("1".equals(segs[4])) {
                inputValue = inputId;
                busy = true;
            }
            final String method = methods[Integer.valueOf(segs[1])];
            final boolean notifyWhenDone = "1".equals(segs[4]);
            // Run thread
            new Thread(() -> {
                try {
                    String result = NetUtils.restRequest(address, method, jsonbody, currentVar, currentTask);
                    // The result is stored only when resultVar is non-empty and the call returned
                    // non-null.
                    if (jsonresult != null && !jsonresult.isEmpty()) {
                        if (result != null) {
                            DataStore.getInstance().setVariable(jsonresult, result);
                        }
                    }
                } catch (Exception e) {
                    NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_rest_error));
                }
                // Continue with pending task
                if (notifyWhenDone) {
                    messageHandler.obtainMessage(1, inputId).sendToTarget();
                }
            }).start();
            return getString(R.string.exe_task_http_rest);
        } catch (Exception e) {
            WDCore.logException(e);
            NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_http_rest_error));
        }
        return "";
    }

    // Print image
    private String printImage(String dataFormat) {
        // Format "path|color|scale|orientation", where each of the last three must be 0 or 1.
        // Print support is checked first, then the part count and ranges, then that the file
        // exists; the first failure decides the message shown.
        try {
            // Check if printing is supported
            if (!PrintUtils.isPrintSupported()) {
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_print_image_error_not_compatible));
                return "";
            }
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length
            if (segs.length != 4) {
                throw new Exception();
            }
            // Decode file path
            final String imageFilePath = replaceDeviceVariables(segs[0]);
            // Get color mode, scale mode, orientation
            final int color = Integer.valueOf(segs[1]);
            final int scale = Integer.valueOf(segs[2]);
            final int orientation = Integer.valueOf(segs[3]);
            // Check color mode, scale mode, orientation
            if (color < 0 || color > 1) {
                throw new Exception();
            }
            if (scale < 0 || scale > 1) {
                throw new Exception();
            }
            if (orientation < 0 || orientation > 1) {
                throw new Exception();
            }
            // Check image file
            if (!FileUtils.exists(FileUtils.getFile(imageFilePath))) {
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_print_image_error_image_not_found));
                return "";
            }
            // Run thread
            new Thread(() -> {
                Intent printIntent = new Intent(LaunchActivity.this, PrintActivity.class);
                printIntent.putExtra("kIntentImageFile", imageFilePath);
                printIntent.putExtra("kIntentColorMode", color);
                printIntent.putExtra("kIntentScaleMode", scale);
                printIntent.putExtra("kIntentOrientation", orientation);
                printIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(printIntent);
            }).start();
            // return value
            return getString(R.string.exe_task_print_image);
        } catch (Exception e) {
            NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_print_image_error));
        }
        return "";
    }

    // Download file
    private String downloadFile(String dataFormat) {
        // Format "url|folder", both with variables replaced. The folder must already exist, or
        // nothing is downloaded and "" is returned.
        try {
            // data
            String[] segs = dataFormat.split("\\|");
            // Check segments length
            if (segs.length != 2) {
                throw new Exception();
            }
            // Decode address
            final String address = replaceDeviceVariables(segs[0]);
            final String folder = replaceDeviceVariables(segs[1]);
            // Check if folder exist
            if (FileUtils.exists(FileUtils.getFile(folder))) {
                FileUtils.downloadFile(address, folder, getString(R.string.exe_task_download_file_notification_title));
            } else {
                NotificationUtils.show(LaunchActivity.this, getString(R.string.exe_task_download_file_error_folder_not_found));
                return "";
            }
            // return
            return getString(R.string.exe_task_download_file);
        } catch (Exception e) {
            NotificationUtils.show(LaunchActivity.this, getString(R.string.error));
        }
        return "";
    }

    // Play morse code
    private String playMorseCode(String text) {
        // Errors are swallowed, so the text is returned even if nothing played.
        try {
            MorseUtils.play(replaceDeviceVariables(text));
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_morse_code);
    }

    // Forgot WiFi AP
    private String forgetWifi(String apname) {
        try {
            ConnectivityUtils.forgetWifi(apname);
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_forgot_wifi);
    }

    // Manage call log
    private String manageCallLog(String actionType) {
        // "0" clears at once. "1" asks first, and once a confirmation has been stored, later runs
        // clear without asking. Other numbers do nothing and return "", and a non-number is
        // swallowed.
        String txt = "";
        try{
            String[] stringArray = getResources().getStringArray(R.array.exe_task_call_log);
            switch (Integer.valueOf(actionType)) {
                default:
                    break;
                case 1: {
                    if (!DataStore.getInstance().isCallLogClearConfirmed()) {
                        try {
                            final String inputId = IdUtils.generateId();
                            inputValue = inputId;
                            busy = true;
                            // BUTTON_POSITIVE has no break, so after clearing it falls through to
                            // the BUTTON_NEGATIVE case and also calls processPendingTasks. Adding
                            // a break would skip the resume after a confirmed clear.
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        DataStore.getInstance().setCallLogClearConfirmed(true);
                                        SystemUtils.clearCallLog();
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        processPendingTasks(inputId);
                                        break;
                                }
                            };
                            DialogInterface.OnCancelListener cancelListener = dialog -> processPendingTasks(inputId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LaunchActivity.this, R.style.Theme_Wdstyle));
                            builder.setMessage(getString(R.string.task_call_log_removed_dialog_message)).setPositiveButton(R.string.task_call_log_removed_dialog_yes, dialogClickListener)
                                    .setNegativeButton(R.string.task_call_log_removed_dialog_no, dialogClickListener).setOnCancelListener(cancelListener).setIcon(R.drawable.ic_launcher)
                                    .setTitle(getString(R.string.task_call_log_removed_dialog_title)).show();
                        } catch (Exception e) {
                            // Do nothing
                        }
                        // The dialog returns at once, so this step reports the clear as ignored.
                        // Any actual clearing happens later, in the positive-button handler.
                        txt = getString(R.string.exe_task_call_log_ignored);
                    } else {
                        SystemUtils.clearCallLog();
                        txt = stringArray[0];
                    }
                    break;
                }
                case 0: {
                    SystemUtils.clearCallLog();
                    txt = stringArray[0];
                    break;
                }
            }
        }catch (Exception e){
            // Do nothing
        }
        return txt;
    }

    // Show input method picker
    private String showInputMethodPicker(String something) {
        // The argument is ignored.
        try {
            SystemUtils.showInputMethodPicker();
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_input_method);
    }

    private String killApp(String packageName) {
        try {
            AppUtils.killApp(packageName);
        } catch (Exception e) {
            // Do nothing
        }
        return getString(R.string.exe_task_kill_app);
    }
}
