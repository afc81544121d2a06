package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.commons.AlarmScheduler;
import com.zendeno.libs.commons.DeviceConnectivityHelper;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.TimeUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.droidautomation.model.AutomationProfile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each task method takes its parameter string, performs the action and returns a description of
 * it. An empty string is returned on most failures.
 */
public class LaunchActivity extends Activity {

	// Constants
	private static final String NULL_STRING = null;
	
	// ID of the pending input task
	protected String inputValue = NULL_STRING;
	
	// Status
	protected boolean busy = false;
	
	// Profile execution control
	protected String currentVar = NULL_STRING;
	protected HashMap<String, ArrayList<String[]>> pendingTasks = new HashMap<String, ArrayList<String[]>>();
	
	// Messages handler
	protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
	    public void handleMessage(Message msg) {
		
			// Only messages with what == 1 and a non-null payload resume pending tasks. The
			// payload is cast to String, so any other object type would throw here. The handler is
			// bound to the main looper, so processing always runs on the UI thread.
			if(msg != null && msg.obj != null && msg.what == 1) {
				
				// Get message content
				String message = (String) msg.obj;
				
				// Process pending tasks
				processPendingTasks(message);
			}
	    }

	};

	private String describeMediaControl(String function) {
		// Stays -1 when the text is not an integer, including null, so the switch falls to the
		// default case.
		int f = -1;
		
		try {
			// Get function
			f = Integer.valueOf(function).intValue();
		} catch (Exception e) { }
		
		switch(f) {
		
		case 0:
			// Play command
			AudioUtils.sendMusicCommand("play");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_play);
	
		case 1:
			// Pause command
			AudioUtils.sendMusicCommand("pause");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_pause);
			
		case 2:
			// Stop command
			AudioUtils.sendMusicCommand("stop");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_stop);

		case 3:
			// Next command
			AudioUtils.sendMusicCommand("next");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_next);			

		case 4:
			// Previous command
			AudioUtils.sendMusicCommand("previous");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_previous);	

		case 5:
			// Toggle play/pause command
			AudioUtils.sendMusicCommand("togglepause");
			
			// Returns the description of the task
			return getString(
					R.string.exe_task_sound_media_control_gg_music)
					+ " " 
					+ getString(R.string.exe_task_sound_media_control_toggle_play_pause);	

		// Nothing is sent and an empty description is returned.
		default:
			// Unknown function, error
			return "";
		}
		
	}	
	
	/**
	 * Params are "path|text". ".csv" is appended to the path, and one quoted line is written, for
	 * example "/sdcard/log|a|b" writes "<timestamp>","a|b" plus a newline to /sdcard/log.csv.
	 * Java's split drops trailing empty parts, so "path|" fails the length check and "path|a||"
	 * loses its trailing pipes.
	 */
	private String writeTimestampToFile(String params) {

		try {
			
			// Split params
			String[] tmp = params.split("\\|");
			
			// Check params length
			if(tmp.length < 2) {
				throw new Exception();
			}
			
			// Get the file path
			String path = replaceDeviceVariables(tmp[0]);
			
			// Check folder
			if(!FileUtils.folderExists(FileUtils.getParentPath(path))) {
				
				// Dialog
				DialogUtils.showMessage(this, 
						getString(
								R.string.exe_task_timestamp_to_file_error_folder_not_found
						)
				);
				// A missing folder gets its own message and returns directly, skipping the generic
				// error dialog in the catch.
				return "";
				
			}
			
			// Get the text to write into the file
			String text = tmp[1];
			
			// Check for other |
			if(tmp.length > 2) {
				// Text may itself contain '|', so the remaining parts are joined back together
				// after the path.
				for(int i=2; i<tmp.length; i++) {
					text += "|" + tmp[i];
				}
			}
			
			// Build the content to write
			String content = "\"" + TimeUtils.getCurrentTimestamp() + "\""
					+ "," + "\"" + replaceDeviceVariables(text) + "\"" + "\n";
			
			// Write content
			if(!FileUtils.writeTextFile(
					(path + ".csv"),
					content,
					1,
					false
			)) {
				throw new Exception();
			}
			
			// Ok
			return getString(R.string.exe_task_timestamp_to_file);
			
		} catch(Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, 
					getString(R.string.exe_task_timestamp_to_file_error)
			);
			
		}
		
		// Returns empty string
		return "";

	}	
	
	/**
	 * Params are "path|encoding|text" with encoding 0 to 2. A non-numeric encoding throws
	 * NumberFormatException and ends in the generic error dialog. The path is used as given, with
	 * no extension added.
	 */
	private String writeFile(String params) {
		
		try {

			// Split params
			String tmp[] = params.split("\\|");
			
			// Check params length
			if(tmp.length < 3) {
				throw new Exception();
			}
			
			// Get the file path
			String path = replaceDeviceVariables(tmp[0]);
			
			// Get the encoding
			int encoding = Integer.valueOf(tmp[1]).intValue();
			
			// Check encoding
			if(encoding < 0 || encoding > 2) {
				throw new Exception();
			}
			
			// Check folder
			if(!FileUtils.folderExists(FileUtils.getParentPath(path))) {
				
				// Dialog
				DialogUtils.showMessage(this, 
						getString(
								R.string.exe_task_write_file_error_folder_not_found
						)
				);
				return "";

			}
			
			// Get the text to write into the file
			String text = tmp[2];
			
			// Check for other |
			if(tmp.length > 3) {
				// Parts after the encoding are rejoined with '|' so the written text keeps its
				// pipes.
				for(int i=3; i<tmp.length; i++) {
					text += "|" + tmp[i];
				}
			}
			
			// Write file
			if(!FileUtils.writeTextFile(path, replaceDeviceVariables(text), encoding)) {
				throw new Exception();
			}
						
			// Ok
			return getString(R.string.exe_task_write_file);
					
		} catch (Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, getString(R.string.exe_task_write_file_error));
			
		}
		
		// Returns empty string
		return "";
		
	}	
	
	/**
	 * Expects exactly "title|hint|variable". A '|' inside any part is rejected, unlike the file
	 * tasks, which rejoin it. A trailing empty part is also rejected, because split drops it. The
	 * description is returned while the dialog is still open, and the answer arrives later through
	 * the listener.
	 */
	private String showInputDialog(String params) {		
    	
		try {
			
			// Get application context
			WDCore.getInstance().getApplicationContext();
			
			// Split params
			String[] tmp = params.split("\\|");
			
			// Check params length
			if(tmp.length != 3) {
				throw new Exception();
			}
			
			String message = replaceDeviceVariables(tmp[0]);
	    	String hint = replaceDeviceVariables(tmp[1]);
	    	String var = replaceDeviceVariables(tmp[2]);
	    	
	    	// Generate task ID
	    	String taskID = HashUtils.generateId();
	    	// The pending input ID and the busy flag are set before the dialog is built, so they
	    	// are already in place when the user answers.
	    	inputValue = taskID;
	    	
	    	busy = true;
	    	
	    	// Create edittext view
			final EditText editText = new EditText(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
			
			// Create ContextThemeWrapper
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPaddingDialogStyle);
			
			// Create container layout
			LinearLayout mainLayout = new LinearLayout(ctw);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(editText);
			
			// OK/Cancel listener
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					
					// Both buttons resume the pending tasks under this task ID; Cancel just leaves
					// the variable untouched. Any other click returns without resuming. The dialog
					// is not cancelable, so the user has to pick a button.
					switch(position) {
					
						case DialogInterface.BUTTON_POSITIVE: {
							
							// Get entered text
							String entered = editText.getText().toString();
							
							// Store entered text to the specified variable
							CoreSettings.getInstance().setUserVariable(var, entered);
						}
						break;
					
						case DialogInterface.BUTTON_NEGATIVE: {
							// Nothing
						}
						break;
						
						default: {
							return;
						}
					
					}
					
					// Process pending tasks
					processPendingTasks(taskID);
					
				}
			}; 
			
	    	// Prepare new dialog box
	    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Wdstyle));
	    	
	    	// Configure dialog
	    	builder.setTitle(message)
	    	.setMessage(hint)
	    	.setPositiveButton(R.string.valid_button, l)
		   	.setNegativeButton(R.string.cancel_button, l)
		   	.setIcon(R.drawable.ic_launcher)
		   	.setView(mainLayout)
		   	.setCancelable(false)
	        .show();
        
	    	// Returns the description of the task
	    	return getString(R.string.exe_task_input_field);
	    	
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}	
	
	/**
	 * Fields are split on '|': 0 intent type, 1 action, 2 category, 3 data, 4 data type, 5
	 * package, 6 component, 7 extra key, 8 extra value, 9 flags, 10 receiver permission. The
	 * literal text "null" means the field is absent. At least two fields are required. Only the
	 * extra value and the receiver permission go through replaceDeviceVariables.
	 */
	private String sendIntentTask(String params) {

		try {
			
			// Split params
			String tmp[] = params.split("\\|");
			
			// Check params length
			if(tmp == null || tmp.length < 2) {
				throw new Exception();
			}
		
			// Send Intent using BaseLauncher
			String intentCategory = tmp[0];
			
			String action = (tmp.length > 1 && !tmp[1].equals("null")) ? tmp[1] : null;
			String category = (tmp.length > 2 && !tmp[2].equals("null")) ? tmp[2] : null;
			String data = (tmp.length > 3 && !tmp[3].equals("null")) ? tmp[3] : null;
			String dataType = (tmp.length > 4 && !tmp[4].equals("null")) ? tmp[4] : null;
			String packageName = (tmp.length > 5 && !tmp[5].equals("null")) ? tmp[5] : null;
			String componentName = null;
			String componentClass = null;
			
			if(tmp.length > 6) {
				componentName = tmp[6];
				if(componentName.equals("null")) {
					componentName = null;
				}
				
				// A component of the form "pkg[cls]" is split at the last '[' so that
				// "com.app[com.app.Main]" gives name "com.app" and class "com.app.Main". Either
				// half may be the literal "null", and a value without brackets stays whole as the
				// name.
				if(componentName != null && componentName.endsWith("]") && componentName.contains("[")) {
					// Split off the trailing bracketed part
					int pos = componentName.lastIndexOf("[");
					
					if(pos != -1 && pos < componentName.length()) {
						componentClass = componentName.substring(pos + 1, componentName.length() - 1); // Ignore the last ]
						componentName = componentName.substring(0, pos);
						
						if(componentName.equals("null")) {
							componentName = null;
						}
						if(componentClass.equals("null")) {
							componentClass = null;
						}
					}
				}
			
			}
			
			String extra = (tmp.length > 7 && !tmp[7].equals("null")) ? tmp[7] : null;
			String valueExtra = null;
			
			if(tmp.length > 8) {
				valueExtra = tmp[8];
				if(valueExtra.equals("null")) {
					valueExtra = null;
				}
				if(valueExtra != null) {
					valueExtra = replaceDeviceVariables(valueExtra);
				}
			}
			
			String flags = (tmp.length > 9 && !tmp[9].equals("null")) ? tmp[9] : null;
			
			String receiverPermission = null;
			
			if(tmp.length > 10) {
				receiverPermission = tmp[10];
				if(receiverPermission.equals("null")) {
					receiverPermission = null;
				}
				if(receiverPermission != null) {
					receiverPermission = replaceDeviceVariables(receiverPermission);
				}
			}
					
			
			// Check the Intent's type
			switch (intentCategory) {
			
				case "0":
					// ACTIVITY
					// Launch activity
					if(!BaseLauncher.sendIntent(
							0,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}
					break;
			
				case "1":
					// SERVICE
					// Launch service
					if(!BaseLauncher.sendIntent(
							1,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}						
					break;
					
				case "2":
					// BROADCAST
					// Send broadcast
					if(!BaseLauncher.sendIntent(
							2,
							action,
							category,
							data,
							dataType,
							packageName,
							componentName,
							componentClass,
							extra,
							valueExtra,
							flags,
							receiverPermission
					)) {
						throw new Exception();
					}						
					break;
					
				default:
					// Unknown : exception
					throw new Exception();					
			}
			
			// Returns the description of the task
			return getString(R.string.task_send_intent);
				
		} catch(Exception e) {
			
			// Dialog
			DialogUtils.showMessage(this, getString(R.string.exe_task_send_intent_error));
			
		}
		
		// Returns empty string
		return "";

	}
	
	/**
	 * Expects "a;b" with both parts integers. They become the first and third arguments of
	 * playTone, and 8000 is always passed in between. Without ';' nothing plays and an empty
	 * description is returned.
	 */
	private String playBeep(String parameters) {
		
		// Returns the description of the task
		String outDescription = "";
		
		// Check format
		if(parameters.contains(";")) {
			
			// Get values
			String[] tmp = parameters.split(";");
				
			// Proceed
			if(tmp[0] != null && tmp[1] != null) {
				
				// Play beep
				AudioUtils.playTone(Integer.parseInt(tmp[0]), 8000, Integer.parseInt(tmp[1]));
				
			}

			// Returns the description of the task
			outDescription = getString(R.string.exe_task_beep);

		}
		
		// Returns
		return outDescription;
		
	}	
	
	/**
	 * On failure the folder-not-found text is returned as the description, and no dialog is shown.
	 */
	private String takeScreenshot(String parameters) {
		
		// Take the screenshot
		if(BatteryInfo.takeScreenshot(replaceDeviceVariables(parameters))) {
			return getString(R.string.exe_task_screenshot);
		} else {
			return getString(R.string.exe_task_screenshot_error_folder_not_found);
		}

	}
	
	/**
	 * A non-integer keycode shows the generic error and returns an empty description. The
	 * following press methods behave the same and differ only in the description they return.
	 */
	private String pressButton(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_button);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	private String pressKeyboard(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_keyboard);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	private String pressDpad(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_dpad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	private String pressNumpad(String parameters) {
		
		try {
			
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_numpad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	private String pressGamepad(String parameters) {
		
		try {
						
			// Get keycode
			int keyCode = Integer.valueOf(parameters).intValue();
			
			// Press key
			BatteryInfo.sendKeyEvent(keyCode);
			
			// Returns the description of the task
			return getString(R.string.exe_task_gamepad);
			
		} catch(Exception e) { }
		
		// Dialog
		DialogUtils.showMessage(this, getString(R.string.error));
		
		// Returns empty string
		return "";
		
	}
	
	/**
	 * Parameters are ignored; the power key is sent instead.
	 */
	private String lockScreen(String parameters) {
		
		// Lock screen
		BatteryInfo.sendKeyEvent(KeyEvent.KEYCODE_POWER);
		
		// Returns the description of the task
		return getString(R.string.exe_task_lockscreen);
		
	}
	
	/**
	 * The profile is matched by exact name, and the first match in the list wins. reload() must
	 * return 1 before the profile is executed. When no profile matches, or an exception occurs,
	 * the not-found description is returned with no dialog.
	 */
	private String runProfile(String parameters) {
		
		try {
			
			// Profiles list
			ArrayList<HashMap<String, String>> profilesList = AutomationProfiles.getProfiles();
			
			// Search profile
			for(HashMap<String, String> profile : profilesList) {
				
				// Get profile path
				String path = profile.get("automation.profile.filepath");
				String profile_name = profile.get("automation.profile.name");
				
				// Compare name
				if(parameters.equals(profile_name)) {
					
					// Instantiate a new automation profile
					AutomationProfile newProfile = new AutomationProfile();
					newProfile.setFilePath(path);
					
					// Load profile
					if(newProfile.reload() == 1) {
					
						// Execute selected profile
						newProfile.executeProfile();
						
						// Returns the description of the task
						return getString(R.string.exe_task_run_profile) + " : " + profile_name;
						
					} else {
						
						// Profile error
						DialogUtils.showMessage(this, getString(R.string.load_error));
						
						// Returns the description of the task
						return getString(R.string.exe_task_run_profile) + " : " +
							getString(R.string.exe_task_run_profile_not_found);
						
					}
					
				}
				
			}
			
		} catch(Exception e) { }
		
		// Exception or profile not found
		return getString(R.string.exe_task_run_profile) + " : " +
				getString(R.string.exe_task_run_profile_not_found);
		
	}
	
	/**
	 * The code is passed and shown as given, without variable replacement.
	 */
	private String showSecretCode(String parameters) {
		
		// Show secret code
		BatteryInfo.dialSecretCode(parameters);
		
		// Returns the description of the task
		return getString(R.string.exe_task_secret_code) + " " + 
			getString(R.string.exe_task_secret_code_start) +
			parameters +
			getString(R.string.exe_task_secret_code_end);
		
	}
	
	/**
	 * Parameters are ignored.
	 */
	private String dismissAlarms(String parameters) {
		
		// Stop alarms
		AlarmScheduler.dismissAlarms();		
		
		// Returns the description of the task
		return getString(R.string.exe_task_dismiss_alarms);
		
	}
	
	/**
	 * The path is used as given, without replaceDeviceVariables, unlike the file-writing tasks.
	 */
	private String openFile(String parameters) {
		
		// Returns the description of the task
		int resID = -1;
		
		// Open file
		if(BaseLauncher.openFile(parameters)) {
			resID = R.string.exe_task_open_file;	
		} else {
			DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
			resID = R.string.exe_task_open_file_ignored;
		}
		
		// Returns
		return getString(resID);
		
	}
	
	private String changeWallpaper(String parameters) {
		
		// Returns the description of the task
		int resID = -1;
		
		// Change wallpaper
		if(BatteryInfo.setWallpaper(parameters)) {
			resID = R.string.exe_task_change_wallpaper;	
		} else {
			DialogUtils.showMessage(this, getString(R.string.fm_err_file_not_found));
			resID = R.string.exe_task_change_wallpaper_ignored;
		}
		
		// Returns
		return getString(resID);
		
	}
	
	/**
	 * An invalid address returns an empty description with no dialog. A valid address that cannot
	 * be unbonded shows the error dialog and returns the "ignored" text.
	 */
	private String removeBluetooth(String parameters) {
		
		// Returns the description of the task
		int resID;		
		
		// Check Bluetooth address
		if(CoordinateValidator.isValidMacAddress(parameters)) {
			
			// Remove Bluetooth
			if(DeviceConnectivityHelper.removeBluetoothBond(parameters)) {
				resID = R.string.exe_task_remove_bluetooth;	
			} else {
				DialogUtils.showMessage(this, getString(R.string.error));
				resID = R.string.exe_task_remove_bluetooth_ignored;
			}
			
			// Returns
			return getString(resID);	
			
		}
		
		// Error
		return "";
		
	}

}
