/*
 * Sorts a path by the lower-case text after the last dot of its final segment, checked against
 * three fixed lists. getIconResource maps the first kind that matches to a drawable id, testing
 * image, audio and archive in that order, and falls back to a generic file icon.
 */
package com.zendeno.wdfilemanager;

import android.content.Context;

import com.zendeno.droidautomation.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds the file manager tells apart by extension: images, audio and zip archives. They pick
 * the file icon and the files shown for selection types 3 (images), 4 (audio) and 5 (archives).
 */
public class FileTypes {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    // 3gp is the format of the microphone recordings
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "3gp", "mid", "midi", "opus");
    // Only zip can be unzipped by the unzip task
    private static final List<String> ARCHIVE_EXTENSIONS = Arrays.asList("zip");

    /**
     * Lower-case extension after the last dot of the file name, or "" when there is none.
     */
    private static String getExtension(String path) {
        // Cutting at the last slash first stops a dot in a folder name, as in "a.b/notes", from
        // being taken as the extension. With no slash, lastIndexOf gives -1 and the whole path is
        // kept.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name with no dot gives "", and so does a trailing dot, as in "x.". Neither matches any
        // list. Locale.ROOT keeps "GIF" lowering to "gif" even under a Turkish default locale.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isImage(String path) {
        return IMAGE_EXTENSIONS.contains(getExtension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO_EXTENSIONS.contains(getExtension(path));
    }

    public static boolean isArchive(String path) {
        return ARCHIVE_EXTENSIONS.contains(getExtension(path));
    }

    /**
     * context is not read. Because the checks run in order, an extension listed as both image and
     * audio would get the image icon.
     */
    public static int getIconResource(Context context, String path) {
        if (isImage(path)) {
            return R.drawable.fm_type_image;
        }
        if (isAudio(path)) {
            return R.drawable.fm_type_audio;
        }
        if (isArchive(path)) {
            return R.drawable.fm_type_archive;
        }
        return R.drawable.fm_type_file;
    }
}
