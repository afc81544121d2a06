package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.core.WDCore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Each task method takes the content string of one task and returns the text to report, or "" when
 * there is nothing to report. Condition checks return "" and pass their outcome to setEnabled.
 */
public class LaunchActivity extends Activity {

    // Null string
    private static final String NULL_STRING = null;
    // Id tag
    protected String tagId = NULL_STRING;
    // Counter
    protected int counter = 0;
    // InputValue
    protected String inputValue = NULL_STRING;
    // Busy
    protected boolean busy = false;
    // Pending tasks
    protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<String, ArrayList<String[]>>();
    // Message handler
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so processPendingTasks always runs on the UI
            // thread whatever thread sent the message. Only what == 1 with a non-null obj is acted
            // on.
            if (msg == null) {
                return;
            }

            if (msg.obj == null) {
                return;
            }

            if (msg.what == 1) {
                // obj must be the String token. Any other type throws ClassCastException here.
                String str = (String) msg.obj;
                processPendingTasks(str);
            }
        }
    };

    /**
     * Check GPS state
     */
    private String checkGpsState(String content) {

        String msgResult = "";

        try {
            // Only a two-character result is used: the first digit is the state to look for and
            // the second is the flag. Any other length, or a failure caught below, leaves the
            // enabled state unchanged.
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isGpsEnabled();
                // True when the feature is in the state given by the context digit
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                // Example: context "1", flag "1" and GPS on give enabled. Flag "0" inverts this,
                // so the same state disables.
                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        // Always empty, because condition checks report only through setEnabled.
        return msgResult;
    }

    /**
     * Check charging state
     */
    private String checkChargingState(String content) {

        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isCharging();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check low battery state
     */
    private String checkBatteryLowState(String content) {

        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = BatteryInfo.isBatteryLow();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Check music state
     */
    private String checkMusicState(String content) {

        String msgResult = "";

        try {
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = AudioUtils.isMusicPlaying();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {
        }

        return msgResult;
    }

    /**
     * Set sync state
     */
    private String setSyncState(String content) {
        String msgResult = "";

        // Only "1", "0" and "2" act. Other values return "". A null content throws here, outside
        // any try.
        if (content.equals("1")) {
            BatteryInfo.setSyncEnabled(true);
            msgResult = getString(R.string.exe_task_sync_on);
        }

        if (content.equals("0")) {
            BatteryInfo.setSyncEnabled(false);
            msgResult = getString(R.string.exe_task_sync_off);
        }

        if (content.equals("2")) {
            BatteryInfo.setSyncEnabled(!BatteryInfo.isSyncEnabled());
            msgResult = getString(R.string.exe_task_sync_toggle);
        }

        return msgResult;
    }

    /**
     * Set haptic feedback
     */
    private String setHapticFeedback(String content) {
        String msgResult = "";

        if (content.equals("1")) {
            BatteryInfo.setHapticFeedbackEnabled(true);
            msgResult = getString(R.string.exe_task_haptic_feedback_on);
        }

        if (content.equals("0")) {
            BatteryInfo.setHapticFeedbackEnabled(false);
            msgResult = getString(R.string.exe_task_haptic_feedback_off);
        }

        if (content.equals("2")) {
            BatteryInfo.setHapticFeedbackEnabled(!BatteryInfo.isHapticFeedbackEnabled());
            msgResult = getString(R.string.exe_task_haptic_feedback_toggle);
        }

        return msgResult;
    }

    /**
     * Open an event
     */
    private String openCalendarEvent(String content) {
        String msgResult = "";
        boolean isInvalidContent = false;

        if (content.equals("")) {
            isInvalidContent = true;
        } else if (!content.startsWith("[") || !content.endsWith("]")) {
            isInvalidContent = true;
        }

        if (isInvalidContent) {
            return msgResult;
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        boolean isAllDay = false;

        // The search starts at 1 to skip the leading "[". The second search starts after the first
        // match, so it finds the next separator.
        int pos1 = content.indexOf("][", 1);
        if (pos1 == -1) {
            return msgResult;
        }

        int pos2 = content.indexOf("][", pos1 + 1);
        if (pos2 == -1) {
            return msgResult;
        }

        String gen0 = content.substring(1, pos1);
        String gen1 = content.substring(pos1 + 2, pos2);
        // Layout is "[title|description|location][start|end][all-day]". gen0 is the text between
        // the opening "[" and the first "][". gen1 lies between the first and second "][". gen2 is
        // the rest before the final "]".
        String gen2 = content.substring(pos2 + 2, content.length() - 1);

        String[] calendarArr;
        String descrStr = "";
        String LocStr = "";

        calendarArr = gen0.split("\\|");

        String rTitle = calendarArr[0];

        // split drops trailing empty strings, so "T|D|" gives two parts and D becomes the
        // location. One part, or more than three, keeps only the title.
        switch (calendarArr.length) {
            case 2:
                LocStr = calendarArr[1];
                break;
            case 3:
                descrStr = calendarArr[1];
                LocStr = calendarArr[2];
                break;
        }

        // "#" stands for no location.
        if (LocStr.equals("#")) {
            LocStr = "";
        }

        calendarArr = gen1.split("\\|");

        // Each part must read "yyyy-MM-dd HH:mm". A times field without "|" throws outside the
        // try, so the exception leaves this method.
        start = AlarmScheduler.parseDate(calendarArr[0], "yyyy-MM-dd HH:mm");
        end = AlarmScheduler.parseDate(calendarArr[1], "yyyy-MM-dd HH:mm");

        // The event is all-day only when the last field is exactly "1".
        isAllDay = gen2.equals("1");

        try {
            AlarmScheduler.openEvent(start, end, replaceDeviceVariables(rTitle), replaceDeviceVariables(descrStr), replaceDeviceVariables(LocStr), null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_open_event);
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Insert an event
     */
    private String insertCalendarEvent(String content) {
        String msgResult = "";
        boolean isInvalidContent = false;

        if (content.equals("")) {
            isInvalidContent = true;
        } else if (!content.startsWith("[") || !content.endsWith("]")) {
            isInvalidContent = true;
        }

        if (isInvalidContent) {
            return msgResult;
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        boolean isAllDay = false;

        int pos1 = content.indexOf("][", 1);
        if (pos1 == -1) {
            return msgResult;
        }

        int pos2 = content.indexOf("][", pos1 + 1);
        if (pos2 == -1) {
            return msgResult;
        }

        // Same bracket layout as in openCalendarEvent:
        // "[title|description|location][start|end][all-day]".
        String gen0 = content.substring(1, pos1);
        String gen1 = content.substring(pos1 + 2, pos2);
        String gen2 = content.substring(pos2 + 2, content.length() - 1);

        String[] calendarArr;
        String descrStr = "";
        String LocStr = "";

        calendarArr = gen0.split("\\|");

        String rTitle = calendarArr[0];

        switch (calendarArr.length) {
            case 2:
                LocStr = calendarArr[1];
                break;
            case 3:
                descrStr = calendarArr[1];
                LocStr = calendarArr[2];
                break;
        }

        if (LocStr.equals("#")) {
            LocStr = "";
        }

        // A times field without "|" throws outside the try, so the exception leaves this method.
        calendarArr = gen1.split("\\|");

        start = AlarmScheduler.parseDate(calendarArr[0], "yyyy-MM-dd HH:mm");
        end = AlarmScheduler.parseDate(calendarArr[1], "yyyy-MM-dd HH:mm");

        isAllDay = gen2.equals("1");

        try {
            AlarmScheduler.insertEvent(start, end, replaceDeviceVariables(rTitle), replaceDeviceVariables(descrStr), replaceDeviceVariables(LocStr), null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_insert_event);
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Timestamping
     */
    private String insertTimestamp(String content) {
        String msgResult = "";
        String descrStr = "";
        // Set the description with the tag id informations
        if (tagId != null && !tagId.isEmpty()) {
            descrStr = "Tag ID : " + tagId;
        }

        Calendar now = Calendar.getInstance();

        boolean isAllDay = false;

        try {
            // Start and end are the same instant. The tag text goes in the argument position the
            // calls above use for the location, and the description position gets null.
            AlarmScheduler.insertEvent(now, now, replaceDeviceVariables(content), null, descrStr, null, isAllDay, 2, 0);

            msgResult = getString(R.string.exe_task_timestamping);
        } catch (Exception e) {

        }

        return msgResult;
    }


    /**
     * Start a sleep timer
     */
    private String startSleepTimer(String content) {
        String msgResult = "";

        try {
            final int time = Integer.valueOf(content);

            // The accepted range is 1–300 seconds. Out-of-range input posts nothing and returns
            // "", and so does non-numeric input through the catch.
            if (time > 0 && time <= 300) {

                // The token goes into inputValue and busy is set before the delay is posted. The
                // delayed call later hands this same token to processPendingTasks.
                final String str = HashUtils.generateToken();

                inputValue = str;
                busy = true;

                // Handler() binds to the looper of the calling thread. time * 1000 is at most
                // 300000 ms, so the int product cannot overflow.
                new Handler().postDelayed(

                        () -> processPendingTasks(str), time * 1000);

                DialogUtils.showMessage(this, getString(R.string.exe_task_sleep_timer) + " : " + content + "s");
                msgResult = getString(R.string.exe_task_sleep_timer);
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Copy to clipboard
     */
    private String copyToClipboard(String content) {
        String msgResult = "";

        // Device variables are replaced before the text is copied.
        FileUtils.setClipboardText(replaceDeviceVariables(content));
        msgResult = getString(R.string.exe_task_copy_clipboard);
        return msgResult;
    }

    /**
     * Go Home
     */
    private String goHome(String content) {
        String msgResult = "";

        BaseLauncher.goHome();
        msgResult = getString(R.string.exe_task_go_home);
        return msgResult;
    }

    /**
     * Expand/Hide notifications
     */
    private String setNotificationsExpanded(String content) {
        String msgResult = "";

        // Only "1" and "0" act. Any other value returns "".
        if (content.equals("1")) {
            BaseLauncher.expandNotifications();
            msgResult = getString(R.string.exe_task_expand_hide_notifications_expand);
        }

        if (content.equals("0")) {
            BaseLauncher.collapseNotifications();
            msgResult = getString(R.string.exe_task_expand_hide_notifications_hide);
        }

        return msgResult;
    }

    /**
     * Vibrate
     */
    private String vibrateFor(String content) {
        String msgResult = "";

        try {
            int seconds = Integer.valueOf(content);

            // 1–10 seconds becomes 1000–10000 ms. Other values, including non-numeric text, return
            // "" without vibrating.
            if (seconds > 0 && seconds <= 10) {
                BatteryInfo.vibrate(seconds * 1000);
                msgResult = getString(R.string.exe_task_vibrate);
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check day of month state
     */
    private String checkDayOfMonth(String content) {

        try {
            String[] contentArr;
            String currentDay;

            contentArr = content.split("\\|");

            // A field count other than two leaves the enabled state unchanged.
            if (contentArr.length == 2) {

                String dayRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                // DAY_OF_MONTH is one-based but the stored day reference is zero-based, so the 1st
                // matches "0" and the 31st matches "30". The match is a string compare, so a value
                // such as "05" never matches.
                currentDay = String.valueOf(calendarState.get(Calendar.DAY_OF_MONTH) - 1);

                boolean state = currentDay.equals(dayRef);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check month state
     */
    private String checkMonth(String content) {

        try {
            String[] contentArr;
            String currentMonth;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String monthRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                // Calendar.MONTH is zero-based, so January matches "0" and December matches "11".
                currentMonth = String.valueOf(calendarState.get(Calendar.MONTH));

                boolean state = monthRef.equals(currentMonth);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check year state
     */
    private String checkYear(String content) {

        try {
            String[] contentArr;
            String currentYear;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                String yearRef = contentArr[0];
                String state_user = contentArr[1];

                Calendar calendarState = Calendar.getInstance();

                // Plain string compare with the full year, so the stored value must be the same
                // digits with no padding or spaces.
                currentYear = String.valueOf(calendarState.get(Calendar.YEAR));

                boolean state = yearRef.equals(currentYear);

                if (state_user.equals("1")) {
                    if (!state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                } else {
                    if (state) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check date range state
     */
    private String checkDateRange(String content) {

        String msgResult = "";

        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            // Needs exactly "start|end|flag" with dates in "yyyy-MM-dd". Any other field count
            // changes nothing.
            if (contentArr.length == 3) {

                String userValue1 = contentArr[0];
                String userValue2 = contentArr[1];
                String userState = contentArr[2];

                boolean currentState = false;

                Calendar userCal1 = AlarmScheduler.parseDate(userValue1, "yyyy-MM-dd");
                Calendar userCal2 = AlarmScheduler.parseDate(userValue2, "yyyy-MM-dd");

                // An unparseable date ends in the empty catch, so the enabled state stays as it
                // was.
                if (userCal1 == null || userCal2 == null) {
                    throw new Exception();
                }
                // Moves the end date late into its own day so that day can still match.
                // Calendar.HOUR is the 12-hour field, so the result depends on the AM/PM value the
                // parsed date carries.
                userCal2.set(Calendar.HOUR, 23);
                userCal2.set(Calendar.MINUTE, 59);
                userCal2.set(Calendar.SECOND, 59);

                Calendar calendarState = Calendar.getInstance();

                // Both comparisons are strict, so the exact parsed start instant does not count as
                // inside.
                if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                    currentState = true;
                }

                if (userState.equals("1")) {
                    if (!currentState) {
                        setEnabled(false);
                    } else if (currentState) {
                        setEnabled(true);
                    }
                } else {
                    if (currentState) {
                        setEnabled(false);
                    } else if (!currentState) {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check time range state
     */
    private String checkTimeRange(String content) {

        String msgResult = "";

        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            // Needs exactly "start|end|flag" with times in "HH:mm". A failed parse ends in the
            // catch without changing the state.
            if (contentArr.length == 3) {

                String userValue1 = contentArr[0];
                String userValue2 = contentArr[1];
                String userState = contentArr[2];

                boolean currentState = false;

                // Both bounds take today's date and the current seconds and milliseconds. Only the
                // hour and minute come from the user values, so the range is always checked within
                // the current day.
                Calendar userCal1 = Calendar.getInstance();
                Calendar userCal2 = Calendar.getInstance();

                userCal1.set(Calendar.HOUR_OF_DAY, AlarmScheduler.parseDate(userValue1, "HH:mm").get(Calendar.HOUR_OF_DAY));
                userCal1.set(Calendar.MINUTE, AlarmScheduler.parseDate(userValue1, "HH:mm").get(Calendar.MINUTE));

                userCal2.set(Calendar.HOUR_OF_DAY, AlarmScheduler.parseDate(userValue2, "HH:mm").get(Calendar.HOUR_OF_DAY));
                userCal2.set(Calendar.MINUTE, AlarmScheduler.parseDate(userValue2, "HH:mm").get(Calendar.MINUTE));

                Calendar calendarState = Calendar.getInstance();

                boolean reverse = false;

                // A range that goes past midnight is checked as its inverted range
                if (userCal2.before(userCal1)) {
                    reverse = true;
                    Calendar userCalTemp = userCal2;
                    userCal2 = userCal1;
                    userCal1 = userCalTemp;
                }

                // Example for "22:00|06:00|1" at 23:00: the bounds were swapped to 06:00–22:00,
                // and 23:00 lies outside them, so currentState is false and the reverse branch
                // enables. With flag "0" at the same time currentState is true, and the reverse
                // branch disables.
                if (userState.equals("1")) {
                    // Both comparisons are strict, so the exact start or end instant counts as
                    // outside the range.
                    if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                        currentState = true;
                    }
                } else {
                    if (calendarState.after(userCal1) && calendarState.before(userCal2)) {
                        currentState = false;
                    } else {
                        currentState = true;
                    }
                }

                if (reverse) {
                    setEnabled(!currentState);
                } else {
                    setEnabled(currentState);
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check week days state
     */
    private String checkWeekdays(String content) {

        String msgResult = "";

        try {

            // Eight digits: Monday through Sunday, then the flag. Example: "10100001" selects
            // Monday and Wednesday and enables on those days. The same days ending in "0" enable
            // on every other day.
            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 8);

            if (xToBinary.length() == 8) {

                int iM = Integer.valueOf(xToBinary.substring(0, 1));
                int iT = Integer.valueOf(xToBinary.substring(1, 2));
                int iW = Integer.valueOf(xToBinary.substring(2, 3));
                int iTh = Integer.valueOf(xToBinary.substring(3, 4));
                int iF = Integer.valueOf(xToBinary.substring(4, 5));
                int iSa = Integer.valueOf(xToBinary.substring(5, 6));
                int iSu = Integer.valueOf(xToBinary.substring(6, 7));
                int iK = Integer.valueOf(xToBinary.substring(7, 8));

                Calendar calendarState = Calendar.getInstance();

                boolean daySelectedState = false;
                // Check whether today is one of the selected days
                if (iM == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    daySelectedState = true;
                }
                if (iT == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    daySelectedState = true;
                }
                if (iW == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    daySelectedState = true;
                }
                if (iTh == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    daySelectedState = true;
                }
                if (iF == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    daySelectedState = true;
                }
                if (iSa == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    daySelectedState = true;
                }
                if (iSu == 1 && calendarState.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    daySelectedState = true;
                }

                if (iK == 1) {
                    if (daySelectedState) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (!daySelectedState) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }

            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check Wifi state
     */
    private String checkWifiState(String content) {

        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isWifiEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }
        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Check Bluetooth state
     */
    private String checkBluetoothState(String content) {

        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);

                boolean state_feature = DeviceConnectivityHelper.isBluetoothEnabled();
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }

        } catch (Exception e) {

        }

        return msgResult;
    }

    /**
     * Compare the Wifi signal level with a value
     */
    private String checkWifiSignalLevel(String content) {

        try {

            //[0]=0 lower than / other greater than
            //[1]=value
            //[2]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                // Any first field other than "0" means greater than. Both comparisons are strict,
                // so a level equal to the value never matches. Example: for "0|3|1" a level of 2
                // is lower than 3, so the condition is enabled.
                boolean userValue1 = contentArr[0].equals("0");
                int userValue2 = Integer.valueOf(contentArr[1]);

                String state_user = contentArr[2];

                int value = DeviceConnectivityHelper.getWifiSignalLevel();

                boolean state_context = false;

                if (!userValue1 && value > userValue2) {
                    state_context = true;
                } else if (userValue1 && value < userValue2) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Compare the cellular signal level with a value
     */
    private String checkCellSignalLevel(String content) {

        try {

            //[0]=0 lower than / other greater than
            //[1]=value
            //[2]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 3) {

                // Same rules as the Wifi check: any first field other than "0" means greater than,
                // and an equal level never matches.
                boolean userValue1 = contentArr[0].equals("0");
                int userValue2 = Integer.valueOf(contentArr[1]);

                String state_user = contentArr[2];

                int value = DeviceConnectivityHelper.getCellSignalLevel();

                boolean state_context = false;

                if (!userValue1 && value > userValue2) {
                    state_context = true;
                } else if (userValue1 && value < userValue2) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check the mobile network generation against a selected value
     */
    private String checkRotationMatch(String content) {

        try {

            //[0]=selected value (0 = none, 1, 2, 3)
            //[1]=flag

            String[] contentArr;

            contentArr = content.split("\\|");

            // Needs exactly "selected|flag". Any other field count leaves the state unchanged.
            if (contentArr.length == 2) {

                String userValue1 = contentArr[0];

                String state_user = contentArr[1];

                int value = DeviceConnectivityHelper.getMobileNetworkGeneration();

                boolean state_context = false;

                // Generation -1 is matched only by "0". Selected values outside 0–3 never match,
                // so flag "1" disables and flag "0" enables.
                if ("0".equals(userValue1) && value == -1) {
                    state_context = true;
                } else if ("1".equals(userValue1) && value == 1) {
                    state_context = true;
                } else if ("2".equals(userValue1) && value == 2) {
                    state_context = true;
                } else if ("3".equals(userValue1) && value == 3) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            }

        } catch (Exception ignored) {

        }

        return "";
    }

    /**
     * Check whether a mobile network is available
     */
    private String applyRotationState(String content) {

        String msgResult = "";

        try {

            String xToBinary = Conversions.toBinaryString(Conversions.parseValues(content), 2);

            if (xToBinary.length() == 2) {

                String state_context = xToBinary.substring(0, 1);
                String state_user = xToBinary.substring(1, 2);
                // Any generation other than -1 counts as having a mobile network.
                boolean state_feature = DeviceConnectivityHelper.getMobileNetworkGeneration() != -1;
                boolean matches = (state_feature && state_context.equals("1"))
                        || (!state_feature && state_context.equals("0"));

                if (state_user.equals("1")) {
                    setEnabled(matches);
                } else {
                    setEnabled(!matches);
                }
            }

        } catch (Exception e) {
        }

        return msgResult;
    }


    /**
     * Check the connected Wifi SSID
     */
    private String checkFlagAndValue(String content) {

        try {
            // With Wifi off, the condition is disabled whatever the flag says.
            if (DeviceConnectivityHelper.isWifiEnabled()) {
                String[] contentArr;
                contentArr = content.split("\\|");
                // A field count other than two returns without changing the enabled state.
                if (contentArr.length != 2) {
                    return "";
                }
                String userValue1 = contentArr[0];
                String state_user = contentArr[1];
                boolean state_context = false;

                // Exact, case-sensitive match against the SSID the helper reports.
                if (userValue1.equals(DeviceConnectivityHelper.getWifiSsid())) {
                    state_context = true;
                }
                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            } else {
                setEnabled(false);
            }
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Check a Bluetooth device
     */
    private String checkFlagAndLookup(String content) {

        try {
            // With Bluetooth off, the condition is disabled whatever the flag says. A field count
            // other than two returns without changing the state.
            if (DeviceConnectivityHelper.isBluetoothEnabled()) {
                String[] contentArr;

                contentArr = content.split("\\|");

                if (contentArr.length != 2) {
                    return "";
                }
                String userValue1 = contentArr[0];
                String state_user = contentArr[1];
                boolean state_context = false;

                state_context = DeviceConnectivityHelper.isBondedDevice(userValue1);

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }
            } else {
                setEnabled(false);
            }

        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Confirm dialog state
     */
    private String showConfirmDialog(String content) {

        try {

            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {
                String userValue1 = replaceDeviceVariables(contentArr[0]);
                String flag = contentArr[1];

                // Token used to resume the pending tasks once the dialog is answered
                final String str = HashUtils.generateToken();

                // inputValue and busy are set before the dialog is shown. Both listeners below
                // pass the same token back once the user answers.
                inputValue = str;
                busy = true;

                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            if (flag.equals("1")) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);
                            }
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            if (flag.equals("1")) {
                                setEnabled(true);
                            } else {
                                setEnabled(false);
                            }
                            break;
                        // Any other button returns here without resuming the pending tasks.
                        default:
                            return;
                    }
                    processPendingTasks(str);
                };

                // Dismissing the dialog without a button counts as "no". It sets the same state as
                // the negative button, then resumes.
                DialogInterface.OnCancelListener listener2 = (dialog) -> {
                    if (flag.equals("1")) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                    processPendingTasks(str);
                };

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
                alertDialogBuilder.setMessage(userValue1).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).setOnCancelListener(listener2).setIcon(R.drawable.ic_launcher).setTitle(R.string.question).show();
            }


        } catch (Exception e) {
            // Unlike the other handlers, failures here are logged.
            WDCore.logException(e);
        }

        return "";
    }

    /**
     * Check value against current clipboard value
     */
    private String checkAgainstCurrentValue(String content) {

        try {
            String[] contentArr;

            contentArr = content.split("\\|");

            if (contentArr.length == 2) {

                // Device variables are replaced in the expected value only, not in the clipboard
                // text. If the clipboard read returns null, equals gives false.
                String userValue1 = replaceDeviceVariables(contentArr[0]);
                String state_user = contentArr[1];

                boolean state_context = false;

                if (userValue1.equals(FileUtils.getClipboardText())) {
                    state_context = true;
                }

                if (state_user.equals("1")) {
                    if (state_context) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else {
                    if (state_context) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                }

            }
        } catch (Exception e) {

        }

        return "";
    }


}
