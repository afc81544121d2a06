/*
 * Static helpers that read and change the device's audio state through the AudioManager reached
 * from the application context held by WDCore, and that start media actions by broadcast or
 * service. Ringer handling works in two directions: getRingerState folds the global zen_mode
 * setting and the ringer mode into one Ringer constant, and setRingerMode maps those constants
 * back to AudioManager modes. setSilentMode and isSilent are built on top of those two. Each call
 * fetches its own system service, so no state is kept between calls.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.zendeno.libs.core.WDCore;

public class AudioUtils {

    /**
     * Returns false when no AudioManager is available, so false means either unplugged or unknown.
     */
    public static boolean isHeadsetPlugged() {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }

    public static boolean isSilent() {
        // True only when getRingerState resolves to SILENT. That covers both the ringer's silent
        // mode and zen_mode values 1 and 2.
        return (getRingerState()==Ringer.SILENT); //Silent Mode ?
    }

    public static boolean isMusicPlaying() {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            return audioManager.isMusicActive();
        }
        return false;
    }

    /**
     * Simulates a full key press by sending an ACTION_DOWN and then an ACTION_UP media button
     * broadcast for the same key code. Both events share one uptime timestamp, so receivers see a
     * press of zero length. Ordered broadcasts hand the event to receivers one after another by
     * priority.
     */
    public static void sendMediaKey(int keyCode) {
        Context context = WDCore.getInstance().getApplicationContext();
        long eventTime = SystemClock.uptimeMillis();
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode,0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        context.sendOrderedBroadcast(downIntent, null);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode,0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        context.sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Returns a Ringer constant, or 0 when there is no AudioManager or no mode is recognized. 0
     * can mean undecided because the constants start at 1.
     */
    @SuppressLint("NewApi")
    public static int getRingerState() {
        Context context = WDCore.getInstance().getApplicationContext();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int iRingerState = 0;
        if (audioManager!=null) {
            final int ringerMode = audioManager.getRingerMode();

            // On API 21 and up the global zen_mode wins when it is 1 or 2, giving SILENT. With zen
            // 0 only the VIBRATE and NORMAL ringer modes are taken. A missing setting (-1) or any
            // other value leaves the state undecided.
            if (Build.VERSION.SDK_INT >= 21) {
                //update from ZenMode
                int zenMode = Settings.Global.getInt(context.getContentResolver(),"zen_mode",-1);
                switch (zenMode) {
                    case 0:
                        if (ringerMode==AudioManager.RINGER_MODE_VIBRATE) {
                            iRingerState=Ringer.VIBRATE;
                        }
                        if (ringerMode==AudioManager.RINGER_MODE_NORMAL) {
                            iRingerState=Ringer.NORMAL;
                        }
                        break;
                    case 1:
                    case 2:
                        iRingerState=Ringer.SILENT;
                        break;
                }
            }

            // Fallback for every case still at 0, including API below 21. For example, zen 0 with
            // RINGER_MODE_SILENT passes the first switch untouched and ends here as SILENT.
            if (iRingerState==0) {
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        iRingerState=Ringer.SILENT;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        iRingerState=Ringer.VIBRATE;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        iRingerState=Ringer.NORMAL;
                        break;
                }
            }

        }
        return iRingerState;
    }

    /**
     * Turning silence off always goes to NORMAL, not back to any earlier VIBRATE state.
     */
    public static void setSilentMode(boolean enabled) {
        if (enabled==true) {
            setRingerMode(Ringer.SILENT);
        }
        else {
            setRingerMode(Ringer.NORMAL);
        }
    }

    /**
     * Accepts only the three Ringer constants. Any other value, including 0 from getRingerState,
     * returns without touching the ringer.
     */
    @SuppressLint("NewApi")
    public static void setRingerMode(int ringerState) {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            int ringerMode;
            switch(ringerState)
            {
                case Ringer.SILENT:
                    ringerMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case Ringer.VIBRATE:
                    ringerMode = AudioManager.RINGER_MODE_VIBRATE;
                    break;
                case Ringer.NORMAL:
                    ringerMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
                default:
                    return;
            }
            audioManager.setRingerMode(ringerMode);
        }
    }

    /**
     * stream is an AudioManager stream type passed through unchanged. 0 is returned when the
     * service is missing, the same value a stream with maximum 0 would give.
     */
    public static int getMaxVolume(int stream) {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            return audioManager.getStreamMaxVolume(stream);
        }
        return 0;
    }
    
    /**
     * Like getMaxVolume, 0 stands both for a silent stream and for a missing AudioManager.
     */
    public static int getVolume(int stream) {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            return audioManager.getStreamVolume(stream);
            
        }
        return 0;
    }

    /**
     * A value above the stream's maximum is ignored rather than clamped: with a maximum of 15, a
     * request of 20 changes nothing while 15 is applied. FLAG_SHOW_UI makes the system show its
     * volume panel for the change.
     */
    public static void setVolume(int value,int stream) {
        Context context = WDCore.getInstance().getApplicationContext();
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager!=null) {
            int maxStreamVolume = audioManager.getStreamMaxVolume(stream);
            if (value <= maxStreamVolume) {
                audioManager.setStreamVolume(stream, value, AudioManager.FLAG_SHOW_UI);
            }
        }
    }

    /**
     * Scans the ringtones of the given RingtoneManager type for one whose title equals title
     * exactly, case included, and makes its URI the system default for that type. Returns 1 on a
     * match, 0 when the list has entries but none matches, and -1 when the list is empty or any
     * step throws.
     */
    public static int setRingtoneByTitle(String title, int ringtoneType) {
        Context context = WDCore.getInstance().getApplicationContext();
        try {
            RingtoneManager ringtoneMgr = new RingtoneManager(context);
            ringtoneMgr.setType(ringtoneType);
            Cursor cursor = ringtoneMgr.getCursor();
            boolean available = cursor.getCount() == 0 ? false : true;
            // A new cursor sits before the first row. On a non-empty list this condition
            // short-circuits before moveToFirst, and the loop's first moveToNext lands on row 0.
            // On an empty list moveToFirst fails and -1 is returned.
            if (!available && !cursor.moveToFirst()) {
                return -1;
            }
            while (!cursor.isAfterLast() && cursor.moveToNext()) {
                int currentPosition = cursor.getPosition();
                // getRingtoneUri takes the cursor position as the index of the ringtone, so the
                // URI belongs to the row just reached.
                Uri uriRingtone = ringtoneMgr.getRingtoneUri(currentPosition);
                Ringtone rt = RingtoneManager.getRingtone(context, uriRingtone);
                String sCurrentRingtoneName = rt.getTitle(context);
                if (title.equals(sCurrentRingtoneName)==true) {
                    RingtoneManager.setActualDefaultRingtoneUri(context,ringtoneType,uriRingtone);
                    return 1;
                }
            }

            cursor.close();
            return 0;
        }
        catch (Exception e) {
            WDCore.logException(e);
            return -1;
        }

    }
    
    /**
     * sCommand is sent as given in the command extra, with no check on its value.
     */
    public static void sendMusicCommand(String sCommand) {
        Context context = WDCore.getInstance().getApplicationContext();
        Intent commandIntent = new Intent("com.android.music.musicservicecommand");
        commandIntent.putExtra("command", sCommand);
        context.sendBroadcast(commandIntent);
    }
    
    /**
     * Packs the file path, plus the notification's icon, texts and stop button, into extras for
     * WDSoundPlayService. Any running instance is stopped before the file check, so the old
     * service stops even when false is returned. The service is started only if the file exists.
     */
    public static boolean startSoundService(String sPathToSoundFile,
                                         int nIconId, String sNotificationTitle, String sNotificationDescription, int nStopButtonId, String sStopButtonTitle) {
        Context context = WDCore.getInstance().getApplicationContext();
        Intent serviceIntent = new Intent(context, WDSoundPlayService.class);
        serviceIntent.putExtra("kSoundFilePath", sPathToSoundFile);
        serviceIntent.putExtra("kNotificationEnabled", true);
        serviceIntent.putExtra("kNotificationIcon",nIconId);
        serviceIntent.putExtra("kNotificationTitle",sNotificationTitle);
        serviceIntent.putExtra("kNotificationDescription",sNotificationDescription);
        serviceIntent.putExtra("kNotificationStopIcon",nStopButtonId);
        serviceIntent.putExtra("kNotificationStopLabel",sStopButtonTitle);
        
        context.stopService(serviceIntent);
        if(FileUtils.fileExists(sPathToSoundFile))
        {
            context.startService(serviceIntent);
            return true;
        }
        return false;
    }
    
    /**
     * stopService matches the service by its component class, so the empty path extra does not
     * affect which service stops.
     */
    public static void stopSoundService() {
        Context context = WDCore.getInstance().getApplicationContext();
        Intent serviceIntent = new Intent(context, WDSoundPlayService.class);
        serviceIntent.putExtra("kSoundFilePath", "");
        context.stopService(serviceIntent);
    }
    
    /**
     * Builds a mono 16-bit PCM sine wave in memory and plays it once through a static AudioTrack
     * on the music stream. duration is in seconds, since the sample count is duration times
     * sampleRate: 1 s at 8000 Hz gives 8000 samples and 16000 bytes. The work is posted to a
     * Handler on the calling thread's Looper, so the caller needs one, and the tone is built after
     * the current message finishes.
     */
    public static void playTone(final double frequency, final int sampleRate, final int duration) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                final int sampleCount             = duration*sampleRate;
                final double[] speachSamples      = new double[sampleCount];
                final byte[] speachSamplesBytes   = new byte[sampleCount * 2];


                for (int i=0; i < sampleCount; ++i) {
                    // sampleRate/frequency is the period in samples. At 8000 Hz and 440 Hz it is
                    // about 18.18, so sample i sits at phase 2*pi*i/18.18.
                    speachSamples[i] = Math.sin(2 * Math.PI * i / (sampleRate/frequency)); // Sine wave
                }

                // Each sample becomes a signed 16-bit value in -32767..32767 stored as two bytes,
                // low byte first. For example, val -1 (0xFFFF) gives two bytes of 0xFF.
                int idx = 0;
                for (final double dVal : speachSamples) {
                    // Scale to maximum amplitude
                    final short val = (short) ((dVal * 32767));
                    // in 16 bit wav PCM, first byte is the low order byte
                    speachSamplesBytes[idx++] = (byte) (val & 0x00ff);
                    speachSamplesBytes[idx++] = (byte) ((val & 0xff00) >>> 8);         
                }

                // Play the sound
                try {
                    // MODE_STATIC needs the whole clip written before play. The buffer size is
                    // exactly the byte length, so one write fills it.
                    final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        speachSamplesBytes.length,
                        AudioTrack.MODE_STATIC);
                    audioTrack.write(speachSamplesBytes, 0, speachSamplesBytes.length);
                    audioTrack.play();
                }
                catch (Exception e) {
                    WDCore.logException(e);
                }

                // Drops any still-queued copy of this runnable from the handler.
                handler.removeCallbacks(this);
            }
        });
        
    }

    /**
     * Own numbering, separate from AudioManager's RINGER_MODE values, which setRingerMode
     * translates.
     */
    public static class Ringer {
        public static final int SILENT=0x1;
        public static final int VIBRATE=0x2;
        public static final int NORMAL=0x3;
    }


}
