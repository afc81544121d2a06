package com.zendeno.libs.commons;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.zendeno.libs.core.WDCore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file, zip and clipboard helpers. Most methods report errors through return codes or null,
 * and log the exception through WDCore.logException instead of throwing. The internal-file methods
 * build paths by appending the argument to the app files directory with no separator, so those
 * arguments must start with "/".
 */
public class FileUtils {

    /**
     * Create a new directory in the specified path
     *
     * @param targetPath Destination path
     * @param directoryName Directory name (without path)
     * @return
     *  -1: Error occurred
     *  1: Successful completion
     *  -4: Directory already exists
     */
    public static int createDirectory(String targetPath, String directoryName) {
        if (targetPath == null || directoryName == null || targetPath.isEmpty() ||
                directoryName.isEmpty()) {
            return -1;
        } else {
            File file = new File(targetPath + File.separator + directoryName);
            // exists() is also true for a regular file, so -4 is returned when a file already
            // occupies that name.
            if (file.exists()) {
                return -4;
            } else if (file.mkdirs()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Get text from clipboard
     *
     * @return Clipboard text or null
     */
    public static String getClipboardText() {
        return getClipboardItem(0);
    }

    /**
     * Get text from specified item in clipboard
     *
     * @param index Clipboard item index (begin at 0)
     * @return Clipboard item text or null
     */
    public static String getClipboardItem(int index) {
        Context context = WDCore.getInstance().getApplicationContext();
        String clipboardText = null;
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Any failure returns null: no primary clip, an index out of range, or an item
                // without text all throw here and are swallowed.
                clipboardText = clipboard.getPrimaryClip().getItemAt(index).getText().toString();
            }
        } catch (Exception e) {
            // We do nothing here
        }
        return clipboardText;
    }

    /**
     * Format file size
     *
     * @param fileSize File size in bytes
     * @return File size in bytes, kilobytes, Megabytes, Gigabytes, etc.
     */
    public static String formatFileSize(long fileSize) {
        String[] units = new String[] {"b", "Kb", "Mb", "Gb", "Tb", "Pb"};
        for (int i = units.length - 1; i >= 0; i--) {
            // Units are tried from largest to smallest, and the first power of 1024 not above the
            // size wins. Example: 1536 gives 1536 / 1024 = 1.5, which rounds to "2 Kb". 1023 gives
            // "1023 b". Anything past the Pb range is still shown in Pb.
            if (fileSize >= Math.pow(1024, i)) {
                return (Math.round(fileSize / Math.pow(1024, i))) + " " + units[i];
            }
        }
        // Reached only for sizes below 1, that is 0 or negative values, such as "0 b".
        return fileSize + " " + units[0];
    }

    /**
     * Get all files names in a directory
     *
     * @param pathName Directory path
     * @return List of files (empty if impossible to get files list)
     */
    public static ArrayList<String> listFileNames(String pathName) {
        Context context = WDCore.getInstance().getApplicationContext();
        // pathName is appended without a separator, so "/notes" resolves to "<filesDir>/notes".
        // Subdirectories are left out, and the listing order is not guaranteed.
        File baseDirectory = new File(context.getFilesDir().getAbsolutePath() +
                pathName);
        File[] files = baseDirectory.listFiles();
        ArrayList<String> fileList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    fileList.add(file.getName());
                }
            }
        }
        return fileList;
    }

    /**
     * Zip helper method (use by zipDirectory())
     *
     * @param parentDirPath Parent directory path
     * @param path Current path
     * @param zip ZipOutputStream instance
     * @param zipPath Complete zip file path
     * @throws IOException File reading error
     */
    public static void addToZip(String parentDirPath, String path, ZipOutputStream zip,
                                 String zipPath) throws IOException {
        File f = new File(path);
        if (f.isDirectory()) {
            addDirectoryToZip(parentDirPath, path, zip, zipPath);
        } else {
            byte[] buffer = new byte[1024];
            int length;
            // Skips the archive being written. It can sit inside the folder being zipped, and
            // reading it would copy its own growing output. This is a plain string comparison, so
            // zipPath must be absolute, as zipFolder passes it.
            if (!f.getAbsolutePath().equals(zipPath)) {
                FileInputStream fi = new FileInputStream(path);
                try {
                    // Entry names always use "/" and begin with the top folder's name. Zipping
                    // "/sdcard/docs" gives "docs/a.txt" and "docs/img/b.png". Only files get
                    // entries, so an empty subdirectory adds nothing to the archive.
                    zip.putNextEntry(new ZipEntry(parentDirPath + "/" + f.getName()));
                    while ((length = fi.read(buffer)) > 0) {
                        zip.write(buffer, 0, length);
                    }
                } finally {
                    fi.close();
                }
            }
        }
    }

    /**
     * Write text to the specified file
     *
     * @param fileName Text file name
     * @param fileContent Text file content
     * @param writeMode Write mode
     *  2: Write text to the file only if file doesn't exist
     *  1: Write text to the file (append to the existing content)
     *  Other values: Write text to the file (erase existing content)
     * @return
     *  True if file is successfully saved, false if not
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean writeTextFile(String fileName, String fileContent, int writeMode) {
        return writeTextFile(fileName, fileContent, writeMode, true);
    }

    /**
     * Write text to the specified file
     *
     * @param fileName Text file name
     * @param fileContent Text file content
     * @param writeMode Write mode
     *  2: Write text to the file only if file doesn't exist
     *  1: Write text to the file (append to the existing content)
     *  Other values: Write text to the file (erase existing content)
     * @param trimWhiteSpaces String white spaces trimming
     * @return
     *  True if file is successfully saved, false if not
     */
    public static boolean writeTextFile(String fileName, String fileContent, int writeMode, boolean
            trimWhiteSpaces) {
        File file = new File(fileName);
        // Mode 2 counts an existing file as success without writing anything to it.
        if (writeMode == 2 && file.exists()) {
            return true;
        }
        // Mode 1 rewrites the whole file as the old content plus the new text. A missing file
        // falls through to a plain write.
        if (writeMode == 1 && file.exists()) {
            // Append existing content to fileContent
            String fileExistingContent = FileUtils.readTextFile(fileName);
            // Returns before opening the file for writing, so the existing content is left
            // untouched.
            if (fileExistingContent == null) {
                return false;
            }
            // readTextFile ends every line with "\n". With trimming, which is the default of the
            // three-argument overload, existing "a" plus "b" gives "ab". Without trimming, it
            // gives "a\nb".
            fileContent = (trimWhiteSpaces ? fileExistingContent.trim() : fileExistingContent) +
                    fileContent;
        }
        try {
            // FileOutputStream truncates the file, and the writer uses the platform default
            // charset.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(
                    file));
            outputStreamWriter.write(fileContent);
            outputStreamWriter.close();
        } catch (IOException e) {
            WDCore.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Download file
     *
     * @param fileUri File URL
     * @param targetPath Target path
     * @param downloadTitle Download progress bar title
     * @return True if download successfully started, false if not
     */
    public static boolean downloadFile(String fileUri, String targetPath, String downloadTitle) {
        boolean result = false;
        try {
            Context context = WDCore.getInstance().getApplicationContext();
            DownloadManager dm = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // Takes the text after the last "/" of the URL, including any query part.
            String filename = getFileName(fileUri);
            // Strips the external storage root and the separator after it, so the remainder is
            // the directory type relative to it: "/storage/emulated/0/Download/x" becomes
            // "Download/x".
            String targetDirectory = targetPath.replace(Environment.getExternalStorageDirectory()
                    .toString() + "/", "");
            Uri uri = Uri.parse(fileUri);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(downloadTitle);
            request.setDescription(filename);
            request.setDestinationInExternalPublicDir(targetDirectory, filename);
            if (dm != null) {
                dm.enqueue(request);
                // true only means the request was queued with DownloadManager. Completion and
                // failure of the download itself are not tracked here.
                result = true;
            }
        } catch (Exception e) {
            WDCore.logException(e);
            result = false;
        }
        return result;
    }

    /**
     * Check if a text file contains specified string
     *
     * @param filePath Text file path
     * @param text Text to check
     * @param strict Check type
     *  True: The file content is EXACTLY the text to check (file content = text to check)
     *  False: The file content contains the text to check (text to check is included
     *      in file content)
     * @return True if check is successful, false if not
     */
    public static boolean fileContainsText(String filePath, String text, boolean strict) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return false;
        }
        String fileContent = FileUtils.readTextFile(filePath);
        if (fileContent != null) {
            // The file content is trimmed, but text is not. In strict mode, the trailing "\n"
            // added by readTextFile therefore does not matter, while surrounding whitespace in
            // text prevents a match. An empty text matches any readable file in non-strict mode.
            fileContent = fileContent.trim();
            if (strict && text.equals(fileContent)) {
                return true;
            }
            return !strict && fileContent.contains(text);
        }
        return false;
    }

    /**
     * @param fileName The internal file name where bytes will be stored (the path is relative to
     *                 the files directory directory)
     * @param bytes The bytes array
     * @return True if file is saved, false if not
     */
    public static boolean saveBytes(String fileName, byte[] bytes) {
        return saveBytes(fileName, bytes, 0);
    }

    /**
     * @param fileName The internal file name where bytes will be stored (the path is relative to
     *                 the files directory directory)
     * @param bytes The bytes array
     * @param fileMode File open mode
     * @return True if file is saved, false if not
     */
    public static boolean saveBytes(String fileName, byte[] bytes, int fileMode) {
        Context context = WDCore.getInstance().getApplicationContext();
        String directoryPath = "";
        // Check if desired file name is a path and create directories if needed
        int folderLastSlash = fileName.lastIndexOf("/");
        if (folderLastSlash != -1) {
            directoryPath = fileName.substring(0, folderLastSlash + 1);
            fileName = fileName.substring(folderLastSlash + 1);
            // Create directory
            new File(context.getFilesDir().getAbsolutePath() + directoryPath).mkdirs();
        }
        File targetFile = new File(context.getFilesDir().getAbsolutePath() + directoryPath,
                fileName);
        boolean written;
        try {
            // FileOutputStream replaces any existing content of the target file.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
            out.write(bytes);
            out.close();
            written = true;
        } catch (Exception e) {
            WDCore.logException(e);
            written = false;
        }
        return written;
    }

    /**
     * Copy file to the specified path
     *
     * @param fileToCopyPath File to copy path
     * @param targetDirectory Target directory
     * @param replaceMode
     *  0: Do not replace the file if it already exists
     *  1: Rename the copied file if it already exists
     *  2: Overwrite the file if it already exists
     * @return
     *  -1: Error occurred
     *  -2: fileToCopyPath doesn't exist
     *  -3: Same path, or target already exists
     *  1: Successful completion
     */
    public static int copyFile(String fileToCopyPath, String targetDirectory, int replaceMode) {
        if (fileToCopyPath == null || targetDirectory == null ||
                fileToCopyPath.isEmpty() || targetDirectory.isEmpty()) {
            return -1;
        } else {
            try {
                // Check if it's the same directory
                if (fileToCopyPath.equals(targetDirectory)) {
                    // Logs an exception only to record the -3 outcome. Nothing is thrown.
                    WDCore.logException(new Exception());
                    return -3;
                }
                // Check if file to copy exists
                File fileToCopy = new File(fileToCopyPath);
                if (!fileToCopy.exists() || !fileToCopy.isFile()) {
                    return -2;
                }
                String fileName = fileToCopy.getName();
                File outputDirectory = new File(targetDirectory);
                // Build output file path (+ rename if needed)
                File fileTarget = new File(targetDirectory, fileName);
                // Manage case where file exists
                if (fileTarget.exists()) {
                    if (replaceMode == 0) { // Do not replace
                        WDCore.logException(new Exception());
                        return -3;
                    } else if (replaceMode == 1) { // Rename
                        String fileNameWithoutExtension = fileToCopy.getName();
                        String fileExtension = "";
                        int dotIndex = fileNameWithoutExtension.lastIndexOf(".");
                        if (dotIndex > 0) {
                            fileNameWithoutExtension = fileNameWithoutExtension
                                    .substring(0, dotIndex);
                            fileExtension = fileToCopy.getName().replace
                                    (fileNameWithoutExtension, "");
                        }
                        // Tries numbered names until one is free. Example: "photo.jpg" becomes
                        // "photo-1.jpg", then "photo-2.jpg". A leading dot does not count as an
                        // extension, so ".profile" becomes ".profile-1".
                        int i = 1;
                        while (fileTarget.exists()) {
                            String newFileName = fileNameWithoutExtension + "-" + String.valueOf(i)
                                    + fileExtension;
                            fileTarget = new File(targetDirectory, newFileName);
                            i++;
                        }
                    } else if (replaceMode == 2) { // Overwrite the existing file
                        if (fileTarget.getCanonicalPath().equals(fileToCopy.getCanonicalPath())) {
                            WDCore.logException(new Exception());
                            return -3;
                        }
                        // deleteRegularFile returns -2 when the target is a directory, so
                        // overwrite mode ends with -1 in that case.
                        int result = deleteRegularFile(fileTarget.getAbsolutePath());
                        if (result != 1) {
                            throw new Exception();
                        }
                    }
                }
                // Create output directory if needed
                if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                    throw new Exception();
                }
                // Do copy work
                FileChannel source = null;
                FileChannel destination = null;
                try {
                    source = new FileInputStream(fileToCopy).getChannel();
                    destination = new FileOutputStream(fileTarget).getChannel();
                    destination.transferFrom(source, 0, source.size());
                } finally {
                    if (source != null) {
                        source.close();
                    }
                    if (destination != null) {
                        destination.close();
                    }
                }
                return 1;
            } catch (Exception e) {
                WDCore.logException(e);
                return -1;
            }
        }
    }

    /**
     * zipFolder
     * zipPath is the path where folder will be zipped (without last slash)
     *
     * @param folderPath Zip folder path
     * @param zipPath Zip file path
     * @param zipName Zip file name
     * @return
     *  -1: Error occurred
     *  1: Successful completion
     */
    public static int zipFolder(String folderPath, String zipPath, String zipName) {
        try {
            File baseFolder = new File(folderPath);
            if (!baseFolder.exists() || !baseFolder.isDirectory()) {
                return -1;
            }
            File zipFolder = new File(zipPath);
            File zipFile = new File(zipFolder, zipName + ".zip");
            int i = 1;
            // Picks the first free name, for example "backup.zip", then "backup-1.zip", then
            // "backup-2.zip".
            while (zipFile.exists()) {
                String newZipFileName = zipName + "-" + String.valueOf(i) + ".zip";
                zipFile = new File(zipFolder, newZipFileName);
                i++;
            }
            // Create output directory if needed
            if (!zipFolder.exists() && !zipFolder.mkdirs()) {
                throw new Exception();
            }
            FileUtils.zipDirectory(baseFolder.getAbsolutePath(), zipFile.getAbsolutePath());
            return 1;
        } catch (Exception e) {
            WDCore.logException(e);
            return -1;
        }
    }

    public static void zipDirectory(String directory, String zipFile)
            throws IOException {
        FileOutputStream dest = new FileOutputStream(zipFile);
        ZipOutputStream out = new ZipOutputStream(dest);
        addDirectoryToZip("", directory, out, zipFile);
        // close() writes the zip central directory. Without it, the archive cannot be read.
        out.flush();
        out.close();
    }

    public static void addDirectoryToZip(String parentDirPath, String dirPath, ZipOutputStream zip,
                                         String zipPath) throws IOException {
        File directoryToZip = new File(dirPath);
        String[] fileList = directoryToZip.list();
        String newParentDirPath;
        for (String fileName : fileList) {
            // At the top level, parentDirPath is "", so entries start with the zipped directory's
            // own name and carry no leading slash.
            if (parentDirPath.equals("")) {
                newParentDirPath = directoryToZip.getName();
            } else {
                newParentDirPath = parentDirPath + "/" + directoryToZip.getName();
            }
            FileUtils.addToZip(newParentDirPath, dirPath + "/" + fileName, zip, zipPath);
        }
    }

    /**
     * Delete file from private data (core function)
     *
     * @param fileName File name (can be a path)
     * @return True if file is deleted, false if not
     */
    public static boolean deleteInternalFile(String fileName) {
        boolean deleted;
        Context context = WDCore.getInstance().getApplicationContext();
        File regularFile = new File(context.getFilesDir().getAbsolutePath() + fileName);
        if (regularFile.exists()) {
            deleted = regularFile.delete();
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Unzip file (core function)
     *
     * @param zipFilePath File to unzip path
     * @param outputDirPath Output directory
     * @return
     *  -1: Error occurred
     *  -2: zipFilePath doesn't exist
     *  1: Successful completion
     */
    public static int unzip(String zipFilePath, String outputDirPath) {
        int result = -1;
        try {
            // fileExists is also true for a directory. In that case opening the stream below
            // throws, and the outer catch returns -1 instead of -2.
            if (!fileExists(zipFilePath)) {
                return -2;
            }
            // Create destination directory if needed
            File zipTargetDir = new File(outputDirPath);
            // The mkdirs result is ignored here. If the directory cannot be created, the
            // FileOutputStream for the first file entry throws, and the call returns -1.
            if (!zipTargetDir.isDirectory()) {
                zipTargetDir.mkdirs();
            }
            ZipEntry entry;
            String entryName;
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
            try {
                while ((entry = zis.getNextEntry()) != null) {
                    entryName = outputDirPath + File.separator + entry.getName();
                    // Checked before any directory or file is created for the entry. An entry that
                    // escapes the target aborts the rest of the archive and leaves result at -1.
                    // Entries already written stay on disk.
                    if (!isInsideDirectory(zipTargetDir, new File(entryName))) {
                        throw new IOException("Zip entry outside of target directory: " +
                                entry.getName());
                    }
                    if (entry.isDirectory()) {
                        File dir = new File(entryName);
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {
                        // Passing false truncates a file that already exists at the entry path, so
                        // extraction overwrites without asking. Archives may list no folder
                        // entries (zipFolder writes none), so the file's folder is made here.
                        new File(entryName).getParentFile().mkdirs();
                        FileOutputStream fileoutputstream = new FileOutputStream(entryName, false);
                        try {
                            int n;
                            // Reads one byte at a time. read() returns -1 at the end of the
                            // current entry, not the end of the archive, so the outer loop moves
                            // on to the next entry.
                            while ((n = zis.read()) != -1) {
                                fileoutputstream.write(n);
                            }
                            zis.closeEntry();
                        } finally {
                            fileoutputstream.close();
                        }
                    }
                }
                // Reached only after every entry was read. Any exception inside the loop leaves
                // result at -1, and zis is still closed by the finally block.
                result = 1;
            } catch(Exception e) {
                WDCore.logException(e);
            } finally {
                zis.close();
            }
            return result;
        } catch (Exception e) {
            WDCore.logException(e);
            return result;
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, so ".." segments and symbolic links are followed
     * before comparing. The separator is added to the base before the prefix test so that a
     * sibling such as "/data/out2" is not counted as inside "/data/out". Example: base "/data/out"
     * and entry "/data/out/../x" give "/data/x", which is rejected.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath :
                basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    /**
     * Copy a directory to the specified path
     *
     * @param directoryToCopyPath Directory to copy path
     * @param targetDirectory Target directory
     * @param replaceMode
     *  0: Do not replace the directory if it already exists
     *  1: Rename the copied directory if it already exists
     *  2: Overwrite the directory if it already exists
     * @return
     *  -1: Error occurred
     *  -2: directoryToCopyPath doesn't exist
     *  -3: Same path, or target already exists
     *  1: Successful completion
     */
    public static int copyDirectory(String directoryToCopyPath, String targetDirectory,
                                    int replaceMode) {
        if (directoryToCopyPath == null || targetDirectory == null ||
                directoryToCopyPath.isEmpty() || targetDirectory.isEmpty()) {
            return -1;
        } else {
            try {
                // Check if it's the same directory
                if (directoryToCopyPath.equals(targetDirectory)) {
                    WDCore.logException(new Exception());
                    return -3;
                }
                // Check if directory to copy exists
                File directoryToCopy = new File(directoryToCopyPath);
                if (!directoryToCopy.exists() || !directoryToCopy.isDirectory()) {
                    return -2;
                }
                // Create output directory
                File outputDirectory = new File(targetDirectory, directoryToCopy.getName());
                // Manage case where directory exists
                if (outputDirectory.exists()) {
                    if (replaceMode == 0) { // Do not replace
                        WDCore.logException(new Exception());
                        return -3;
                    } else if (replaceMode == 1) { // Rename
                        int i = 1;
                        // The copied folder is named "photos-1", "photos-2" and so on, with no
                        // split at dots.
                        while (outputDirectory.exists()) {
                            String newDirectoryName = directoryToCopy.getName() + "-" +
                                    String.valueOf(i);
                            outputDirectory = new File(targetDirectory, newDirectoryName);
                            i++;
                        }
                    } else if (replaceMode == 2) { // Overwrite the existing directory
                        if (outputDirectory.getCanonicalPath().equals(
                                directoryToCopy.getCanonicalPath())) {
                            WDCore.logException(new Exception());
                            return -3;
                        }
                        int result = deleteDirectory(outputDirectory.getAbsolutePath());
                        if (result != 1) {
                            throw new Exception();
                        }
                    }
                }
                // Create output directory if needed
                if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                    throw new Exception();
                }
                // Copy files
                String[] files = directoryToCopy.list();
                // Children are copied with mode 0 because the output directory is new or was just
                // emptied. Any child failure aborts with -1 and leaves a partial copy. A failed
                // listing throws here and also ends in -1.
                for (String file : files) {
                    File fileToCopy = new File(directoryToCopy, file);
                    File targetDirectoryToCopy = new File(outputDirectory.getAbsolutePath());
                    if (fileToCopy.isFile()) {
                        int copyResult = copyFile(fileToCopy.getAbsolutePath(),
                                targetDirectoryToCopy.getAbsolutePath(), 0);
                        if (copyResult != 1) {
                            throw new Exception();
                        }
                    } else if (fileToCopy.isDirectory()) {
                        int copyResult = copyDirectory(fileToCopy.getAbsolutePath(),
                                outputDirectory.getAbsolutePath(), 0);
                        if (copyResult != 1) {
                            throw new Exception();
                        }
                    }
                }
                return 1;
            } catch (Exception e) {
                WDCore.logException(e);
                return -1;
            }
        }
    }

    /**
     * Read text file and return content as a string
     *
     * @param filePath Text file path
     * @return File content or null
     */
    public static String readTextFile(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    fileInputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // The same line handling as readInternalFile. Any failure, including a missing file,
            // returns null.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            fileInputStream.close();
            return sb.toString();
        } catch (Exception e) {
            WDCore.logException(e);
            return null;
        }
    }

    /**
     * Move file to the specified path
     *
     * @param fileToMovePath File to move path
     * @param targetDirectory Target directory
     * @param replaceMode
     *  0: Do not replace the file if it already exists
     *  1: Rename the moved file if it already exists
     *  2: Overwrite the file if it already exists
     * @return
     *  -1: Error occurred
     *  -2: fileToMovePath doesn't exist
     *  -3: Same path, or target already exists
     *  1: Successful completion
     */
    public static int moveFile(String fileToMovePath, String targetDirectory, int replaceMode) {
        if (fileToMovePath == null || targetDirectory == null ||
                fileToMovePath.isEmpty() || targetDirectory.isEmpty()) {
            return -1;
        } else {
            try {
                // Check if it's the same directory
                if (fileToMovePath.equals(targetDirectory)) {
                    WDCore.logException(new Exception());
                    return -3;
                }
                // Check if file to move exists
                File fileToMoveObject = new File(fileToMovePath);
                if (!fileToMoveObject.exists() || !fileToMoveObject.isFile()) {
                    return -2;
                }
                // Build output file path (+ rename if needed)
                File outputDirectory = new File(targetDirectory);
                File targetFile = new File(outputDirectory, fileToMoveObject.getName());
                // Manage case where file exists
                if (targetFile.exists()) {
                    if (replaceMode == 0) { // Do not replace
                        WDCore.logException(new Exception());
                        return -3;
                    } else if (replaceMode == 1) { // Rename
                        String fileNameWithoutExtension = fileToMoveObject.getName();
                        String fileExtension = "";
                        int dotIndex = fileNameWithoutExtension.lastIndexOf(".");
                        if (dotIndex > 0) {
                            fileNameWithoutExtension = fileNameWithoutExtension.substring(0, dotIndex);
                            fileExtension = fileToMoveObject.getName().replace
                                    (fileNameWithoutExtension, "");
                        }
                        int i = 1;
                        while (targetFile.exists()) {
                            String newFileName = fileNameWithoutExtension + "-" + String.valueOf(i)
                                    + fileExtension;
                            targetFile = new File(outputDirectory, newFileName);
                            i++;
                        }
                    } else if (replaceMode == 2) { // Overwrite the existing file
                        if (targetFile.getCanonicalPath().equals(
                                fileToMoveObject.getCanonicalPath())) {
                            WDCore.logException(new Exception());
                            return -3;
                        }
                        int result = deleteRegularFile(targetFile.getAbsolutePath());
                        if (result != 1) {
                            throw new Exception();
                        }
                    }
                }
                // Create output directory if needed
                if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                    throw new Exception();
                }
                // Move file
                boolean success = fileToMoveObject.renameTo(targetFile);
                if (success) {
                    return 1;
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                WDCore.logException(e);
                return -1;
            }
        }
    }

    /**
     * Read internal file (core function)
     *
     * @param fileName File name (can be a path)
     * @return File content or null
     */
    public static String readInternalFile(String fileName) {
        Context context = WDCore.getInstance().getApplicationContext();
        String directoryPath = "";
        // The same split as saveBytes, so "/sub/a.txt" reads "<filesDir>/sub/a.txt".
        int folderLastSlash = fileName.lastIndexOf("/");
        if (folderLastSlash != -1) {
            directoryPath = fileName.substring(0, folderLastSlash + 1);
            fileName = fileName.substring(folderLastSlash + 1);
        }
        File targetFile = new File(context.getFilesDir().getAbsolutePath() + directoryPath,
                fileName);
        try {
            FileInputStream fileInputStream = new FileInputStream(targetFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    fileInputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line is re-terminated with "\n". "\r\n" therefore becomes "\n", a missing final
            // newline is added, and an empty file gives "".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
            WDCore.logException(e);
            return null;
        } catch (IOException e) {
            WDCore.logException(e);
            return null;
        }
    }

    /**
     * Move a directory to the specified path
     *
     * @param directoryToMovePath Directory to move path
     * @param targetDirectory Target directory
     * @param replaceMode
     *  0: Do not replace the directory if it already exists
     *  1: Rename the moved directory if it already exists
     *  2: Overwrite the directory if it already exists
     * @return
     *  -1: Error occurred
     *  -2: directoryToMovePath doesn't exist
     *  -3: Same path, or target already exists
     *  1: Successful completion
     */
    public static int moveDirectory(String directoryToMovePath, String targetDirectory,
                                    int replaceMode) {
        if (directoryToMovePath == null || targetDirectory == null ||
                directoryToMovePath.isEmpty() || targetDirectory.isEmpty()) {
            return -1;
        } else {
            try {
                // Check if it's the same directory
                if (directoryToMovePath.equals(targetDirectory)) {
                    WDCore.logException(new Exception());
                    return -3;
                }
                // Check if directory to move exists
                File directoryToMove = new File(directoryToMovePath);
                if (!directoryToMove.exists() || !directoryToMove.isDirectory()) {
                    return -2;
                }
                // Create output directory
                File outputDirectory = new File(targetDirectory, directoryToMove.getName());
                // Manage case where directory exists
                if (outputDirectory.exists()) {
                    if (replaceMode == 0) { // Do not replace
                        WDCore.logException(new Exception());
                        return -3;
                    } else if (replaceMode == 1) { // Rename
                        String directoryName = directoryToMove.getName();
                        int dotIndex = directoryName.lastIndexOf(".");
                        // Directory names are cut at the last dot before numbering. "album.v2"
                        // becomes "album-1".
                        if (dotIndex > 0) {
                            directoryName = directoryName.substring(0, dotIndex);
                        }
                        int i = 1;
                        while (outputDirectory.exists()) {
                            String newDirectoryName = directoryName + "-" + String.valueOf(i);
                            outputDirectory = new File(targetDirectory, newDirectoryName);
                            i++;
                        }
                    } else if (replaceMode == 2) { // Overwrite the existing directory
                        if (outputDirectory.getCanonicalPath().equals(
                                directoryToMove.getCanonicalPath())) {
                            WDCore.logException(new Exception());
                            return -3;
                        }
                        int result = deleteDirectory(outputDirectory.getAbsolutePath());
                        if (result != 1) {
                            throw new Exception();
                        }
                    }
                }
                // Create output directory if needed
                if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                    throw new Exception();
                }
                // Move directory
                boolean success = directoryToMove.renameTo(outputDirectory);
                if (success) {
                    return 1;
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                WDCore.logException(e);
                return -1;
            }
        }
    }

    /**
     * Check if the specified internal file exists (core function)
     *
     * @param fileName File name (can be a path)
     * @return True if file exists, false if not
     */
    public static boolean internalFileExists(String fileName) {
        Context context = WDCore.getInstance().getApplicationContext();
        return new File(context.getFilesDir().getAbsolutePath() + fileName).exists();
    }

    /**
     * Copy text to Android system clipboard
     *
     * @param text Text to copy to Android system clipboard
     */
    public static void copyToClipboard(String text) {
        Context context = WDCore.getInstance().getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is the clip description, not content. Nothing is copied when the clipboard
        // service is unavailable.
        ClipData clip = ClipData.newPlainText("label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Get file size
     *
     * @param filePath File or directory path
     * @return File size or -1
     */
    public static long getFileSize(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return -1L;
        }
        File file = new File(filePath);
        if (file == null) {
            return -1L;
        }
        if (!file.exists()) {
            return -1L;
        }
        // For a directory, this is not the total size of its contents.
        return file.length();
    }

    /**
     * Check if a file exists
     *
     * @param filePath Path to check
     * @return True if file exists, false if not
     */
    public static boolean fileExists(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        return file != null && file.exists();
    }

    /**
     * Check the form of a path typed in an editor: an absolute path. Whether it exists is not
     * checked.
     *
     * @param filePath Path to check
     * @return True if the path starts with "/"
     */
    public static boolean isValidPath(String filePath) {
        return filePath != null && filePath.startsWith("/");
    }

    /**
     * getParentPath
     *
     * @param filePath File or directory path
     * @return Parent path or null
     */
    public static String getParentPath(String filePath) {
        File file = new File(filePath);
        if (file != null) {
            // Returns null when the path has no parent part. "a.txt" gives null, and "/x/a.txt"
            // gives "/x".
            return file.getParent();
        }
        return null;
    }

    /**
     * getFileName
     *
     * @param filePath File or directory path
     * @return File name or null
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        if (file != null) {
            // File drops a trailing separator, so "/x/dir/" gives "dir".
            return file.getName();
        }
        return null;
    }

    /**
     * Delete a regular file
     *
     * @param filePath Regular file path
     * @return
     *  -1: Error occurred
     *  -2: File doesn't exist
     *  1: Successful completion
     */
    public static int deleteRegularFile(String filePath) {
        try {
            File file = new File(filePath);
            // A directory at this path also gives -2.
            if (!file.exists() || !file.isFile()) {
                return -2;
            }
            boolean success = file.delete();
            if (success) {
                return 1;
            }
        } catch (Exception e) {
            WDCore.logException(e);
        }
        return -1;
    }

    /**
     * Delete a directory and all its content
     *
     * @param filePath Directory path
     * @return
     *  -1: Error occurred
     *  -2: Directory doesn't exist
     *  1: Successful completion
     */
    public static int deleteDirectory(String filePath) {
        try {
            File file = new File(filePath);
            // A regular file at this path also gives -2.
            if (!file.exists() || !file.isDirectory()) {
                return -2;
            }
            boolean success = deleteRecursively(file.getAbsolutePath());
            if (success) {
                return 1;
            }
        } catch (Exception e) {
            WDCore.logException(e);
        }
        return -1;
    }

    /**
     * Recursively delete directories and files
     *
     * @param filePath Directory path
     * @return True if the file/directory was deleted successfully, false if not
     */
    public static boolean deleteRecursively(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                final File[] files = file.listFiles();
                if (files == null) {
                    return true;
                }
                // Child results are not checked. A leftover child makes the final delete of the
                // parent fail, so false still reports it.
                for (File each : files) {
                    if (each.isDirectory()) {
                        deleteRecursively(each.getAbsolutePath());
                    } else {
                        each.delete();
                    }
                }
            }
            // For a path that does not exist, delete() returns false.
            return file.delete();
        } catch (Exception e) {
            WDCore.logException(e);
            return false;
        }
    }
}
