/*
 * Holds one automation profile (name, enabled flag, ordered triggers and tasks) and moves it
 * between memory, a JSON file under /profiles/automation/ and the list rows shown in the editor.
 * toJson and fromJson are the write and read pair behind save, exportProfile, importProfile and
 * reload. Each task and trigger is keyed by the itemHash entry in its config map, which addTask
 * and addTrigger assign and which the find, move and remove methods use. Alarm and interval
 * triggers are scheduled or cancelled in CoreSettings as they are added, removed, rescheduled or
 * the profile is deleted. Methods returning int use 1 for success and negative codes for failures.
 */
package com.zendeno.droidautomation.model;

import android.content.Context;
import android.content.Intent;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.tasks.LaunchActivity;
import com.zendeno.droidautomation.triggers.TriggerResourceMap;
import com.zendeno.filelist.ListItem;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.JsonUtils;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.commons.TimeUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutomationProfile {
	private String date;
	private String name;
	/**
	 * Holds a file name relative to /profiles/automation/; save, reload, importProfile and
	 * deleteProfile all prepend that directory.
	 */
	private String filePath;
	private ArrayList<ProfileTrigger> triggers;
	private ArrayList<ProfileTask> tasks;
	private boolean enabled;

	public AutomationProfile() {
		triggers = new ArrayList<>();
		tasks = new ArrayList<>();
		enabled = true;
	}
	
	/**
	 * Produces the layout that fromJson reads, except that fromJson ignores the length entries and
	 * the date. Any exception returns null, which save turns into -10 and exportProfile into -3.
	 */
	private JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("automation.profile.name", name);
			object.put("automation.profile.date", date);
			object.put("automation.profile.enabled", enabled);
			JSONArray taskArray = new JSONArray();
			JSONArray triggerArray = new JSONArray();
			for(ProfileTask task : tasks) {
				JSONObject taskObject = new JSONObject();
				taskObject.put("task.fields", new JSONObject(task.getFields()));
				taskObject.put("task.config", new JSONObject(task.getConfig()));
				taskArray.put(taskObject); 
			}
			for(ProfileTrigger trigger : triggers) {
				JSONObject triggerObject = new JSONObject();
				triggerObject.put("triggers.fields", new JSONObject(trigger.getFields()));
				triggerObject.put("triggers.config", new JSONObject(trigger.getConfig()));
				triggerArray.put(triggerObject); 
			}
			object.put("automation.profile.triggers.length", triggers.size());
			object.put("automation.profile.triggers.data", triggerArray);
			object.put("automation.profile.tasks.length", tasks.size());
			object.put("automation.profile.tasks.data", taskArray);
		} catch (Exception e) {
			WDCore.logException(e);
			return null;
		}
		
		return object;
	}

	public String getName() {
		return name;
	}

	/**
	 * Removes the task by object and then inserts it into the shortened list. For example, tasks
	 * [A, B, C] with moveTask(0, 2) become [B, C, A].
	 */
	public void moveTask(int oldPos, int newPos) {
		ProfileTask item = tasks.get(oldPos);

		tasks.remove(item);
		tasks.add(newPos, item);
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A non-empty itemHash in config that matches an existing task replaces that task at its
	 * position. Otherwise a fresh hash is written into the caller's config map and the task is
	 * appended. config must not be null.
	 */
	public void addTask(int type, HashMap<String, String> config, HashMap<String, String> fields) {
		ProfileTask task = new ProfileTask();
		task.type = type;
		task.config = config;
		task.fields = fields;

		String itemHash = task.config.get("itemHash");
		boolean replaced = false;
		if(itemHash != null && !itemHash.isEmpty())
		{
			for(ProfileTask item : tasks)
			{
				if(itemHash.equals(item.getItemHash()))
				{
					// Uses set rather than a structural change, so the enclosing for-each loop
					// does not throw ConcurrentModificationException.
					tasks.set(tasks.indexOf(item), task);
					replaced = true;
				}
			}
		}

		if(replaced == false)
		{
			task.config.put("itemHash", HashUtils.generateHash());
			tasks.add(task);
		}
	}
	
	public void addTask(ProfileTask task) {
		addTask(task.type, task.getConfig(), task.getFields());
	}
	
	/**
	 * Uses the same replace-or-append rule as addTask, then applies type-specific side effects to
	 * the stored trigger.
	 */
	public void addTrigger(int triggerType, HashMap<String, String> configMap, HashMap<String, String> fieldMap) {
        ProfileTrigger trigger = new ProfileTrigger();
        trigger.type = triggerType;
        trigger.config = configMap;
        trigger.fields = fieldMap;

		String itemHash = trigger.config.get("itemHash");
		boolean replaced = false;
        if(itemHash != null && !itemHash.isEmpty())
        {
			for(ProfileTrigger item : triggers)
			{
				if(itemHash.equals(item.getItemHash()))
				{
					triggers.set(triggers.indexOf(item), trigger);
					replaced = true;
				}
			}
        }

        if(replaced == false)
        {
			trigger.config.put("itemHash", HashUtils.generateHash());
			triggers.add(trigger);
        }

        /* Configurer ou supprimer les alarmes */
		if(triggerType == TriggerType.TRIGGER_ALARM_SET.typeValue)
		{
			trigger.scheduleAlarm();
		}
		if(triggerType == TriggerType.TRIGGER_INTERVAL_SET.typeValue)
		{
			// The interval is cancelled before scheduling, so re-adding a trigger under an
			// existing hash does not keep its old interval.
			trigger.cancelInterval();
			trigger.scheduleInterval();
		}

		if(triggerType == TriggerType.TRIGGER_GPS_ZONE.typeValue)
		{
			// Both adding and removing a GPS zone trigger re-initialize the Google API through
			// CoreSettings.
			CoreSettings.getInstance().initGoogleApi();
		}
    }
	
	public void addTrigger(ProfileTrigger trigger) {
		addTrigger(trigger.type, trigger.getConfig(), trigger.getFields());
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ArrayList<ProfileTrigger> getTriggers() {
		return triggers;
	}

	/**
	 * The caller must not pass the first task, because swapping with index -1 throws
	 * IndexOutOfBoundsException.
	 */
	public void moveTaskUp(String itemHash) {
		ProfileTask task = findTask(itemHash);
		if(task != null)
		{
			int pos = tasks.indexOf(task);
			if(pos != -1)
			{
				Collections.swap(tasks, pos, pos - 1);
			}
		}
	}
	
	public ArrayList<ProfileTask> getTasks() {
		return tasks;
	}

	public void moveTaskDown(String itemHash) {
		ProfileTask task = findTask(itemHash);
		if(task != null)
		{
			int pos = tasks.indexOf(task);
			if(pos != -1)
			{
				// The caller must not pass the last task, because swapping with index size()
				// throws IndexOutOfBoundsException.
				Collections.swap(tasks, pos, pos + 1);
			}
		}
	}

	/**
	 * Sends the profile's tasks to LaunchActivity, then appends a history line. Each task is
	 * reduced to its requestType, itemTask and itemTaskExtra config entries.
	 */
	public void executeProfile() {
		Context context = WDCore.getInstance().getApplicationContext();
		long currentTime = TimeUtils.getTimeMillis(); // get current time
		long lastExecuteTime = CoreSettings.getInstance().getLastExecuteTime(context);
		String lastExecuteProfileName = CoreSettings.getInstance().getLastExecuteProfileName(context);
		String currentProfileName = this.getName();

		/* Check last execute */
		if(currentProfileName.equals(lastExecuteProfileName) && lastExecuteTime != -1 && (currentTime - lastExecuteTime) < 600) return;
		// The run is recorded before the tasks are extracted, so a failure below still counts
		// against the repeat check.
		CoreSettings.getInstance().saveLastExecution(currentTime, currentProfileName);

		ArrayList<HashMap<String, String>> tasksData = new ArrayList<>();

		try {
			for(ProfileTask profileTask : this.getTasks()) {
				HashMap<String, String> config = profileTask.getConfig();
				HashMap<String, String> data = new HashMap<>();

				data.put("requestType", config.get("requestType"));
				data.put("itemTask", config.get("itemTask"));
				data.put("itemTaskExtra", config.get("itemTaskExtra"));

				tasksData.add(data);
            }
		}
		catch(Exception e)
		{
			DialogUtils.showMessage(context.getString(R.string.load_error));
			return;
		}

		Intent intent = new Intent(context, LaunchActivity.class);
		intent.putExtra("DroidAutomationTasksData", tasksData);
		intent.putExtra("DroidAutomationProfileName", name);
		// NEW_TASK is needed because the intent uses the application context, and MULTIPLE_TASK
		// lets each run start its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
		HistoryLog.appendHistory(context.getString(R.string.history_prefix_profile_executed) + " " + currentProfileName);
	}
	
	/**
	 * Takes a full destination path, unlike the relative filePath field. Returns -1 if the parent
	 * directory is missing, -3 if serialization fails, -4 if the write fails, and 1 on success.
	 */
	public int exportProfile(String filePath) {		
		String dirPath = FileUtils.getParentPath(filePath);
        if(FileUtils.fileExists(dirPath) == false)
        {
        	return -1;
        }

        JSONObject jsonObject = toJson();
        if(jsonObject == null)
        {
        	return -3;
        }

        boolean res = FileUtils.writeTextFile(filePath, jsonObject.toString(), Context.MODE_PRIVATE);
        if(res == false)
        {
        	return -4;
        }
        return 1;
	}
	
    public int getTaskCount() {
        return tasks.size();
    }

    public void removeTask(String itemHash) {
        ProfileTask task = findTask(itemHash);
        if(task != null)
        {
        	tasks.remove(task);
        }
    }
    
	public int getTriggerCount() {
		return triggers.size();
	}
	
	public int indexOfTask(String itemHash) {
        ProfileTask task = findTask(itemHash);
        if(task != null)
        {
        	return tasks.indexOf(task);
        }
        return -1;
    }
    
    /**
     * Searches the tasks linearly by itemHash. A null hash, or tasks whose config lacks itemHash,
     * give null.
     */
    public ProfileTask findTask(String itemHash) {
		if(itemHash != null)
		{
			for(ProfileTask task : tasks)
			{
				if(itemHash.equals(task.getItemHash()))
				{
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when removeUnsupportedItems would drop something: a system-event trigger or a
	 * pro-only task.
	 */
	public boolean hasUnsupportedItem() {
		/* Triggers */
		for(ProfileTrigger trigger : triggers)
		{
			if(TriggerType.isSystemEvent(trigger.type))
			{
				return true;
			}
		}

		/* Tasks */
		for(ProfileTask task : tasks)
		{
			if(TaskCatalog.isProOnly(TaskType.fromId(task.type)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Both an unreadable file and JSON that fromJson rejects return -3.
	 */
	public int importProfile(String importFilePath) {
		String path = "/profiles/automation/" + importFilePath;
		String inputString = FileUtils.readInternalFile(path);

		if(inputString == null)
		{
			return -3;
		}

		boolean res = fromJson(inputString);
		if(res == false)
		{
			return -3;
		}

		return 1;
	}
	
	/**
	 * Builds filtered copies and then swaps them in, instead of removing items while iterating.
	 */
	public void removeUnsupportedItems() {
		ArrayList<ProfileTrigger> cleanTriggers = new ArrayList<>();
		ArrayList<ProfileTask> cleanTasks = new ArrayList<>();

		/* Triggers */
		for(ProfileTrigger trigger : triggers)
		{
			if(TriggerType.isSystemEvent(trigger.type) == false)
			{
				cleanTriggers.add(trigger);
			}
		}

		/* Tasks */
		for(ProfileTask task : tasks)
		{
			if(TaskCatalog.isProOnly(TaskType.fromId(task.type)) == false)
			{
				cleanTasks.add(task);
			}
		}


		/* Clean arrays */
		triggers = cleanTriggers;
		tasks = cleanTasks;
	}
	
    /**
     * Each row's action is the item's itemHash, so a click on a row can be resolved with findTask.
     * Tasks whose type TaskType does not recognize are skipped.
     */
    public ArrayList<ListItem> getTaskItems() {
        ArrayList<ListItem> itemList = new ArrayList<>();
        
        if(!tasks.isEmpty())
        {
        	for(ProfileTask task : tasks)
        	{
        		ListItem item = new ListItem();
        		
        		String itemInfo = task.config.get("itemDescription");
        		String itemHash = task.config.get("itemHash");

				TaskType taskType = TaskType.fromId(task.type);
				item.setFlags(task.type);
				item.setRank(task.type);
				item.setHeaders(task.fields);
				item.setMetadata(task.config);
				item.setRightIconResource(R.drawable.action_menu_vertical_black);
				item.setAction(itemHash);

				// The row is already filled in here, but continue drops it without adding it to
				// the list.
				if(taskType == null) continue;

				// For WiFi network tasks, itemTaskExtra picks the prefix (0 OPEN, 1 WEP, 2 WPA); a
				// missing or other value skips the row. For example, extra "2" with the
				// description "Home" gives the subtitle "WPA : Home".
				if(taskType == TaskType.TASK_WIFI_NETWORK)
				{
					int securityType = -1;
					try {
						securityType = Integer.valueOf(task.config.get("itemTaskExtra"));
					} catch (Exception ignored) {
					}

					switch(securityType)
					{
						case 0:
							itemInfo = "OPEN : " + itemInfo;
							break;

						case 1:
							itemInfo = "WEP : " + itemInfo;
							break;

						case 2:
							itemInfo = "WPA : " + itemInfo;
							break;

						default:
							continue;
					}
				}
				item.setIconResource(TaskCatalog.getIconRes(taskType));
				item.setTitle(TaskCatalog.getTitle(taskType));
				item.setSubtitle(itemInfo);
        		itemList.add(item);
        	}
        }
        
        return itemList;
	}
	
	/**
	 * Each item's type comes from its config's requestType, so a missing or non-numeric value
	 * fails the whole parse. Any exception returns false.
	 */
	public boolean fromJson(String inputString) {
		try
		{
			JSONObject object = new JSONObject(inputString);
			name = object.getString("automation.profile.name");
			enabled = object.getBoolean("automation.profile.enabled");
			
			JSONArray tasksArray = object.getJSONArray("automation.profile.tasks.data");
			ArrayList<ProfileTask> imported_tasks = new ArrayList<>();
			
			for(int i = 0; i < tasksArray.length(); ++i)
			{
				JSONObject taskObject = tasksArray.getJSONObject(i);
				JSONObject fieldsObject = (JSONObject) taskObject.get("task.fields");
				JSONObject configObject = (JSONObject) taskObject.get("task.config");

				HashMap<String, String> fields = JsonUtils.toMap(fieldsObject);
				HashMap<String, String> config = JsonUtils.toMap(configObject);

				int type = Integer.valueOf(config.get("requestType"));
				
				ProfileTask task = new ProfileTask();
				task.type = type;
				task.fields = fields;
				task.config = config;
				
				imported_tasks.add(task);
			}

			// Fields are replaced in the order name, enabled, tasks, triggers. A failure while
			// parsing triggers therefore returns false with name, enabled and tasks already
			// updated.
			tasks = imported_tasks;

			JSONArray triggersArray = object.getJSONArray("automation.profile.triggers.data");
			ArrayList<ProfileTrigger> imported_triggers = new ArrayList<>();
			
			for(int i = 0; i < triggersArray.length(); ++i)
			{
				JSONObject taskObject = triggersArray.getJSONObject(i);
				JSONObject fieldsObject = (JSONObject) taskObject.get("triggers.fields");
				JSONObject configObject = (JSONObject) taskObject.get("triggers.config");

				HashMap<String, String> fields = JsonUtils.toMap(fieldsObject);
				HashMap<String, String> config = JsonUtils.toMap(configObject);

				int type = Integer.valueOf(config.get("requestType"));
				
				ProfileTrigger trigger = new ProfileTrigger();
				trigger.type = type;
				trigger.fields = fields;
				trigger.config = config;
				
				imported_triggers.add(trigger);
			}

			triggers = imported_triggers;
			return true;

		}catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * A null filePath gets a timestamp-based name. That name is stored only after a successful
	 * write, so later saves overwrite the same file. Returns -10 if serialization fails and -4 if
	 * the write fails.
	 */
	public int save() {
		JSONObject jsonObject = this.toJson();
		String newFileName = "";

		if(this.filePath != null)
		{
			if(!this.filePath.isEmpty())
			{
				newFileName = filePath;
			}
		}
		else
		{
			newFileName = TimeUtils.getTimestamp() + ".json";
		}
		
		if(jsonObject == null)
		{
			return -10;
		}

		boolean res = FileUtils.saveBytes("/profiles/automation/" + newFileName, jsonObject.toString().getBytes());
		if(res == false)
		{
			return -4;
		}
		this.filePath = newFileName;
		return 1;
	}

	/**
	 * The caller must not pass the first trigger, because swapping with index -1 throws.
	 */
	public void moveTriggerUp(String itemHash) {
		ProfileTrigger trigger = findTrigger(itemHash);

		if(trigger != null)
		{
			int index = triggers.indexOf(trigger);

			if(index != -1)
			{
				Collections.swap(triggers, index, index - 1);
			}
		}
	}

	/**
	 * Returns -1 for a missing path and -2 for a missing file; otherwise the in-memory profile is
	 * replaced from disk via importProfile.
	 */
	public int reload() {
		if(filePath == null || filePath.isEmpty())
		{
			return -1;
		}

		if(!FileUtils.internalFileExists("/profiles/automation/" + filePath))
		{
			return -2;
		}

		return importProfile(filePath);
	}

	/**
	 * The caller must not pass the last trigger, because swapping with index size() throws.
	 */
	public void moveTriggerDown(String itemHash) {
		ProfileTrigger trigger = findTrigger(itemHash);
		
		if(trigger != null)
		{
			int index = triggers.indexOf(trigger);
			
			if(index != -1)
			{
				Collections.swap(triggers, index, index + 1);
			}
		}
	}

	/**
	 * Cancels and then re-schedules every alarm and interval trigger, so no duplicates remain; GPS
	 * zone triggers are not touched.
	 */
	public void rescheduleTriggers() {
		for(ProfileTrigger trigger : triggers)
		{
			if(trigger.type == TriggerType.TRIGGER_ALARM_SET.typeValue)
			{
				trigger.cancelAlarm();
				trigger.scheduleAlarm();
			}
			if(trigger.type == TriggerType.TRIGGER_INTERVAL_SET.typeValue)
			{
				trigger.cancelInterval();
				trigger.scheduleInterval();
			}
		}
	}

	/**
	 * The alarm or interval is cancelled before the trigger leaves the list, and the Google API is
	 * re-initialized only after removal.
	 */
	public void removeTrigger(String itemHash) {
		ProfileTrigger trigger = findTrigger(itemHash);
		
		if(trigger != null)
		{
			if(trigger.type == TriggerType.TRIGGER_ALARM_SET.typeValue)
			{
				trigger.cancelAlarm();
			}
			if(trigger.type == TriggerType.TRIGGER_INTERVAL_SET.typeValue)
			{
				trigger.cancelInterval();
			}
			triggers.remove(trigger);

			if(trigger.type == TriggerType.TRIGGER_GPS_ZONE.typeValue)
			{
				CoreSettings.getInstance().initGoogleApi();
			}
		}
	}

	public ProfileTrigger findTrigger(String itemHash) {
		if(itemHash != null)
		{
			for(ProfileTrigger trigger : triggers)
			{
				if(itemHash.equals(trigger.getItemHash()))
				{
					return trigger;
				}
			}
		}
		return null;
	}
	
	public boolean hasTriggers() {
		return !triggers.isEmpty();
	}

	/**
	 * Builds rows the same way as getTaskItems, skipping triggers whose type TriggerType.fromValue
	 * does not recognize.
	 */
	public ArrayList<ListItem> getTriggerItems() {
		ArrayList<ListItem> itemList = new ArrayList<>();
        
        if(!triggers.isEmpty())
        {
        	for(ProfileTrigger trigger : triggers)
        	{
        		ListItem item = new ListItem();

				String itemInfo = trigger.config.get("itemDescription");
				String itemHash = trigger.config.get("itemHash");

				TriggerType triggerType = TriggerType.fromValue(trigger.type);
				item.setFlags(trigger.type);
				item.setRank(trigger.type);
				item.setHeaders(trigger.fields);
				item.setMetadata(trigger.config);
				item.setRightIconResource(R.drawable.action_menu_vertical_black);
				item.setAction(itemHash);

				if(triggerType == null) continue;

				item.setIconResource(TriggerResourceMap.getTriggerIcon(triggerType));
				item.setTitle(TriggerResourceMap.getTriggerName(triggerType));
				item.setSubtitle(itemInfo);
				itemList.add(item);
        	}
        }
        return itemList;
	}
	
	/**
	 * Returns -2 if the file is missing. Schedules are cancelled before deletion, so a -5 failure
	 * still leaves them cancelled. The in-memory lists are not changed.
	 */
	public int deleteProfile() {
		String path = "/profiles/automation/" + filePath;
		
		if(FileUtils.internalFileExists(path) == false)
		{
			return -2;
		}
		
		for(ProfileTrigger trigger : triggers)
		{
			if(trigger.type == TriggerType.TRIGGER_ALARM_SET.typeValue)
			{
				trigger.cancelAlarm();
			}
			if(trigger.type == TriggerType.TRIGGER_INTERVAL_SET.typeValue)
			{
				trigger.cancelInterval();
			}
		}

		boolean res = FileUtils.deleteInternalFile(path);
		if(res == false)
		{
			return -5;
		}
		
		return 1;
	}

	public String generateFileName() {
		// Lowercases the name and strips non-alphanumerics. For example, "My Profile!" gives
		// "myprofile" followed by the timestamp and ".json". A null name throws.
		String clearName = getName().toLowerCase().replaceAll("[^\\p{Alpha}\\p{Digit}]+", "");
		return clearName + TimeUtils.getTimestamp() + ".json";
	}
}
