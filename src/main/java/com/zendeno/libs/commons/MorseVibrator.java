/*
 * Plays text as Morse code through the phone's vibrator. A static table maps each lowercase
 * letter, digit and some punctuation to a string of dots and dashes; playMorse normalizes the
 * text, turns each mapped character into alternating off and on durations and hands the whole
 * pattern to the system Vibrator once.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import com.zendeno.libs.core.WDCore;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MorseVibrator {

    // Morse code table
    private static HashMap<String,String> morseTable = new HashMap<String,String>();
    /**
     * Keys are single lowercase characters, matching how playMorse lowercases the message and
     * looks it up one character at a time.
     */
    static
    {
        morseTable.put("a", ".-");
        morseTable.put("b", "-...");
        morseTable.put("c", "-.-.");
        morseTable.put("d", "-..");
        morseTable.put("e", ".");
        morseTable.put("f", "..-.");
        morseTable.put("g", "--.");
        morseTable.put("h", "....");
        morseTable.put("i", "..");
        morseTable.put("j", ".---");
        morseTable.put("k", "-.-");
        morseTable.put("l", ".-..");
        morseTable.put("m", "--");
        morseTable.put("n", "-.");
        morseTable.put("o", "---");
        morseTable.put("p", ".--.");
        morseTable.put("q", "--.-");
        morseTable.put("r", ".-.");
        morseTable.put("s", "...");
        morseTable.put("t", "-");
        morseTable.put("u", "..-");
        morseTable.put("v", "...-");
        morseTable.put("w", ".--");
        morseTable.put("x", "-..-");
        morseTable.put("y", "-.--");
        morseTable.put("z", "--..");
        morseTable.put("0", "-----");
        morseTable.put("1", ".----");
        morseTable.put("2", "..---");
        morseTable.put("3", "...--");
        morseTable.put("4", "....-");
        morseTable.put("5", ".....");
        morseTable.put("6", "-....");
        morseTable.put("7", "--...");
        morseTable.put("8", "---..");
        morseTable.put("9", "----.");
        morseTable.put(".", ".-.-.-");
        morseTable.put(",", "--..--");
        morseTable.put("?", "..--..");
        morseTable.put("'", ".----.");
        morseTable.put("!", "-.-.--");
        morseTable.put("/", "-..-.");
        morseTable.put("(", "-.--.");
        morseTable.put(")", "-.--.-");
        morseTable.put("&", ".-...");
        morseTable.put(":", "---...");
        morseTable.put(";", "-.-.-.");
        morseTable.put("=", "-...-");
        morseTable.put("+", ".-.-.");
        morseTable.put("-", "-....-");
        morseTable.put("_", "..--.-");
        morseTable.put("\"", ".-..-.");
        morseTable.put("$", "...-..-");
        morseTable.put("@", ".--.-.");
    }


    @SuppressLint("MissingPermission")
    public static void playMorse(String morseMessage) {
        // Null plays nothing; an empty string yields a pattern holding only the initial 0.
        if(morseMessage == null)return;

        // Remove all accents
        morseMessage = Normalizer.normalize(morseMessage.toLowerCase(Locale.ENGLISH), Normalizer.Form.NFD);
        // NFD splits an accented letter such as é into e plus a combining mark, and dropping
        // non-ASCII characters keeps the bare letter so it is found in the table; characters with
        // no ASCII base are removed entirely.
        morseMessage = morseMessage.replaceAll("[^\\p{ASCII}]", "");

        Vibrator vib = (Vibrator) WDCore.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        List<Long> pattern = new ArrayList<>();
        // Even positions are off times and odd positions on times, starting with a 0 ms delay;
        // every step below keeps the list ending on an off time.
        pattern.add((long)0);

        // Prepare pattern
        for(int i=0; i<morseMessage.length(); i++) {
            String c = String.valueOf(morseMessage.charAt(i));
            if(c.equals(" ")) {
                // A space lengthens the trailing off time by 1000 ms instead of adding an entry,
                // which keeps the on/off alternation; e.g. "e e" gives 0, 200, 1500, 200, 500.
                pattern.set(pattern.size()-1, pattern.get(pattern.size()-1) + 1000);
                continue;
            }
            String mChar = morseTable.get(c);
            // Characters missing from the table, including tabs and newlines, are skipped without
            // any pause.
            if(mChar == null)continue;

            for(int j=0; j<mChar.length(); j++) {
                String mPortion = String.valueOf(mChar.charAt(j));
                if(".".equals(mPortion)) {
                    // A dot vibrates for 200 ms and a dash for 500 ms.
                    pattern.add((long)200);
                }
                if("-".equals(mPortion)) {
                    pattern.add((long)500);
                }
                // A 200 ms off gap separates symbols within a character but none follows the last
                // one; "a" gives 0, 200, 200, 500 before the gap added below.
                if(j < mChar.length()-1) {
                    pattern.add((long)200);
                }
            }

            // A 500 ms off gap ends each character.
            pattern.add((long)500);
        }

        long patternTab[] = new long[pattern.size()];
        for (int i=0; i<pattern.size(); i++) {
            patternTab[i] = pattern.get(i);
        }
        // A repeat index of -1 plays the pattern once.
        vib.vibrate(patternTab, -1);
    }
}
