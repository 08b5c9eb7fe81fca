/*
 * Stores and loads game files in the device's shared Pictures, Documents and Downloads collections
 * through the MediaStore content provider. Each read method resolves a content URI by taking the
 * first row whose display name equals the given name, then streams that entry's bytes into a
 * String. Each save method runs the same lookup and inserts a new row only when none matches, then
 * writes the content through the URI. Every call gets its ContentResolver from the application's
 * current activity, so one must exist. Each method catches its own exceptions and logs them: reads
 * then return null, and saves return nothing.
 */
package com.welsatia.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lua.GameApplication;

public class StoreHelper {

    /**
     * Log tag shared by every message in this class, so all storage traces can be filtered
     * together.
     */
    private static final String TAG = "StoreApi";

    /**
     * Returns the content URI of the first image row whose display name exactly equals filename,
     * or null when there is no match, no cursor, or any exception.
     */
    public static Uri getReadFileUriFromPictures(String filename) {
        try {
            String[] projection = new String[] {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME
            };

            // Condita 以display_name来过滤
            String selection = MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?";

            // Cursor 用来筛选图片
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            // The name is passed as a selection argument bound to the "?" placeholder, so quotes
            // or other special characters in filename are matched literally and do not alter the
            // query.
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    new String[] {filename},
                    null
            );

            if (cursor != null) {
                Log.d(TAG, "getReadFileUri cursor.getCount()"+ cursor.getCount() +" filename " + filename);
                // Throws if the _ID column is absent; the catch below turns that into a null
                // result.
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);


                // Returns from inside the first iteration, so at most one row is used. When
                // several entries share the name, the provider's default order decides which one
                // wins, because no sort order is passed.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(columnIndexOrThrow);
                    // The row id is appended to the collection URI, so id 42 gives the images
                    // collection URI followed by "/42". That item URI is what the stream and save
                    // methods open.
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    // The cursor is closed before returning because the caller only needs the URI,
                    // not the cursor.
                    cursor.close();
                    return fileUri;
                }
                cursor.close();
            }else {
                Log.d(TAG, "getReadFileUri fail! no cursor");
            }

        }
        catch (Exception e) {
            Log.d(TAG, "getReadFileUri fail!!!!");
            e.printStackTrace();
        }

        // Reached on no match, no cursor or an exception; callers treat null as "not stored yet".
        return null;
    }

    /**
     * Same lookup as the Pictures variant, but over the whole external Files collection rather
     * than a single media type. As a result, the match is not limited to the Documents folder.
     */
    public static Uri getReadFileUriFromDocuments(String filename) {
        try {
            String[] projection = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME
            };

            // Condita 以display_name来过滤
            String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=?";

            // Cursor 用来筛选文件
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            Cursor cursor = resolver.query(
                    MediaStore.Files.getContentUri("external"),
                    projection,
                    selection,
                    new String[] {filename},
                    null
            );

            if (cursor != null) {
                Log.d(TAG, "getReadFileUri cursor.getCount()"+ cursor.getCount() +" filename " + filename);
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);


                while (cursor.moveToNext()) {
                    long id = cursor.getLong(columnIndexOrThrow);
                    // The item URI is built on the same "external" Files collection that was
                    // queried, so the id refers to the row just read.
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                    cursor.close();
                    return fileUri;
                }
                cursor.close();
            }else {
                Log.d(TAG, "getReadFileUri fail! no cursor");
            }

        }
        catch (Exception e) {
            Log.d(TAG, "getReadFileUri fail!!!!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as the Pictures variant, restricted to the Downloads collection.
     */
    public static Uri getReadFileUriFromDownload(String filename) {
        try {
            String[] projection = new String[] {
                    MediaStore.Downloads._ID,
                    MediaStore.Downloads.DISPLAY_NAME
            };

            // Condita 以display_name来过滤
            String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";

            // Cursor 用来筛选文件
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            Cursor cursor = resolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    new String[] {filename},
                    null
            );

            if (cursor != null) {
                Log.d(TAG, "getReadFileUri cursor.getCount()"+ cursor.getCount() +" filename " + filename);
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);


                while (cursor.moveToNext()) {
                    long id = cursor.getLong(columnIndexOrThrow);
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                    cursor.close();
                    return fileUri;
                }
                cursor.close();
            }else {
                Log.d(TAG, "getReadFileUri fail! no cursor");
            }

        }
        catch (Exception e) {
            Log.d(TAG, "getReadFileUri fail!!!!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the whole entry at uri into a String; the filename parameter only labels the call. An
     * empty entry yields an empty string, and any open or read failure yields null.
     */
    private static String getFileContent(String filename , Uri uri) {
        try {
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            BufferedInputStream in = new BufferedInputStream(inputStream);
            // Bytes are gathered one at a time into an in-memory buffer, so the whole entry must
            // fit in memory. Buffering the input keeps the single-byte reads from each going to
            // the provider.
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            int data;
            // The bytes are decoded with the platform's default charset, the one the saves
            // encode with.
            while ((data = in.read()) > -1) {
                builder.write(data);
            }
            // Only the buffered wrapper is closed. Closing it also closes the provider stream it
            // wraps.
            in.close();
           Log.d(TAG, "getFileContent sucess!!!!" + builder.toString() + " uri " + uri);
           return builder.toString();
        }
        catch (Exception e) {
            Log.d(TAG, "getFileContent fail!!!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The renaming below also happens in both Pictures save methods, so a name saved there is
     * found again here.
     */
    public static String getFileContentFromPictures(String filename) {
        try {
            // Only the first literal ".data" changes. For example, "slot1.data" becomes
            // "slot1.jpg".
            filename = filename.replaceFirst("\\.data", ".jpg");
            Log.d(TAG, "getFileContent start !!!" + filename);
            Uri uri = getReadFileUriFromPictures(filename);

            // A null URI means no entry has that name yet, so the method returns null rather than
            // an empty string.
            if ( uri != null) {
                return getFileContent(filename, uri);
            }else {
                Log.d(TAG, "getFileContent fail !!! not uri" + filename);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getFileContent fail!!!");
            e.printStackTrace();
            return null;
        }

        return null;
    }
    /**
     * Uses the same lookup-then-read sequence as getFileContent, but against the Files collection,
     * with the name unchanged.
     */
    public static String getFileContentFromDocuments(String filename) {

        try {
            Log.d(TAG, "getFileContent start !!!" + filename);
            Uri uri = getReadFileUriFromDocuments(filename);

            if ( uri != null) {
                ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
                InputStream inputStream = resolver.openInputStream(uri);
                BufferedInputStream in = new BufferedInputStream(inputStream);
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                int data;
                while ((data = in.read()) > -1) {
                    builder.write(data);
                }
                in.close();
                Log.d(TAG, "getFileContent sucess!!!!" + builder.toString());
                return builder.toString();
            }else {
                Log.d(TAG, "getFileContent fail !!! not uri" + filename);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getFileContent fail!!!");
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Same lookup-then-read sequence over the Downloads collection, with the name unchanged.
     * Returns null when no entry matches or reading fails.
     */
    public static String getFileContentFromDownload(String filename) {
        try {
            Log.d(TAG, "getFileContent start !!!" + filename);
            Uri uri = getReadFileUriFromDownload(filename);

            if ( uri != null) {
                ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
                InputStream inputStream = resolver.openInputStream(uri);
                BufferedInputStream in = new BufferedInputStream(inputStream);
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                int data;
                while ((data = in.read()) > -1) {
                    builder.write(data);
                }
                in.close();
                Log.d(TAG, "getFileContent sucess!!!!" + builder.toString());
                return builder.toString();
            }else {
                Log.d(TAG, "getFileContent fail !!! not uri" + filename);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getFileContent fail!!!");
            e.printStackTrace();
            return null;
        }

        return null;
    }


    /**
     * Inserts a new MediaStore row and returns its URI, or null when the insert throws.
     * dataColumns names the display-name column and dirColumns names the relative-path column, so
     * the one helper serves any collection that has both.
     */
    private static Uri getSaveFileUri(String filename, String filepath, String dataColumns, String dirColumns, Uri tableUri) {
         Log.d(TAG, "getSaveFileUri start!!!!" + filename);
        try {
            ContentValues contentValues = new ContentValues();
            // The relative path decides the folder the new entry appears in. For example,
            // "Pictures/" plus filepath "save" places it in Pictures/save.
            contentValues.put(dirColumns, filepath);
            contentValues.put(dataColumns, filename);
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            return resolver.insert(tableUri, contentValues);
        }
        catch (Exception e) {
            Log.d(TAG, "getSaveFileUri fail!!!!" + filename);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes raw bytes to the Pictures entry named filename (after the ".data" to ".jpg" rename),
     * creating the entry only when the lookup finds none.
     */
    public static void saveStreamFromPictures(String filename, String filepath, byte[] content) {
           filename = filename.replaceFirst("\\.data", ".jpg");
           Log.d(TAG, "saveFileContent start!!!!" + filename);
           try {
               Uri uri = getReadFileUriFromPictures(filename);
               ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();

               // The lookup matches by name alone, so an existing entry with this name is reused
               // even if it sits in a different folder; filepath only affects entries created
               // here.
               if (uri == null) {
                   uri = getSaveFileUri(filename,
                           Environment.DIRECTORY_PICTURES +"/" + filepath,
                           MediaStore.Images.ImageColumns.DISPLAY_NAME,
                           MediaStore.Images.ImageColumns.RELATIVE_PATH,
                           MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               }

               // Mode "wt" truncates before writing. Without it, writing 40 bytes over a 100-byte
               // entry would leave its last 60 old bytes behind.
               OutputStream outputStream = resolver.openOutputStream(uri, "wt");
               BufferedOutputStream out = new BufferedOutputStream(outputStream);

               out.write(content);
               // Closing flushes the buffered bytes; content written before close is not
               // guaranteed to reach the entry.
               out.close();
               Log.d(TAG, "saveFileContent success!!!!" + filename + " uri " + uri);
           }
           catch (Exception e) {
               Log.d(TAG, "saveFileContent fail!!!!" + filename);
               e.printStackTrace();
           }
    }

    /**
     * Text counterpart of saveStreamFromPictures: same rename, lookup, create-if-missing and
     * truncating write. The only difference is that the String is first turned into bytes.
     */
    public static void saveFileContentFromPictures(String filename, String filepath, String content) {
        filename = filename.replaceFirst("\\.data", ".jpg");
        Log.d(TAG, "saveFileContent start!!!!" + filename);
        try {
            Uri uri = getReadFileUriFromPictures(filename);
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();

            if (uri == null) {
                uri = getSaveFileUri(filename,
                        Environment.DIRECTORY_PICTURES +"/" + filepath,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.RELATIVE_PATH,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            OutputStream outputStream = resolver.openOutputStream(uri, "wt");
            BufferedOutputStream out = new BufferedOutputStream(outputStream);

            // getBytes uses the platform default charset, the same one the read methods decode
            // with, so text round-trips on the same device.
            out.write(content.getBytes());
            out.close();
            Log.d(TAG, "saveFileContent success!!!!" + filename + " uri " + uri);
        }
        catch (Exception e) {
            Log.d(TAG, "saveFileContent fail!!!!" + filename);
            e.printStackTrace();
        }
    }

    /**
     * Saves text under the Documents folder through the Files collection. It builds the insert
     * values inline instead of calling getSaveFileUri.
     */
    public static void saveFileContentFromDocuments(String filename, String filepath, String content) {
        Log.d(TAG, "saveFileContent start!!!!" + filename);
        try {
            Uri uri = getReadFileUriFromDocuments(filename);
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();

            if (uri == null) {
                ContentValues contentValues = new ContentValues();
                // With filepath "save", the new entry gets relative path "Documents/save".
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS +"/" + filepath);
                contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename);
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            }

            // If the lookup found an existing entry, it is truncated and overwritten here rather
            // than duplicated.
            OutputStream outputStream = resolver.openOutputStream(uri, "wt");
            BufferedOutputStream out = new BufferedOutputStream(outputStream);

            out.write(content.getBytes());
            out.close();
            Log.d(TAG, "saveFileContent success!!!!" + filename);
        }
        catch (Exception e) {
            Log.d(TAG, "saveFileContent fail!!!!" + filename);
            e.printStackTrace();
        }
    }

    /**
     * Saves text under the Downloads folder, creating the entry in Download/filepath when no entry
     * with that name exists.
     */
    public static void saveFileContentFromDownload(String filename, String filepath, String content) {
        Log.d(TAG, "saveFileContent start!!!!" + filename);
        try {
            Uri uri = getReadFileUriFromDownload(filename);
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();

            if (uri == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS +"/" + filepath);
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, filename);
                // An existing entry found by the lookup skips this insert, so repeated saves keep
                // overwriting one row.
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            }

            OutputStream outputStream = resolver.openOutputStream(uri, "wt");
            BufferedOutputStream out = new BufferedOutputStream(outputStream);

            out.write(content.getBytes());
            out.close();
            Log.d(TAG, "saveFileContent success!!!!" + filename);
        }
        catch (Exception e) {
            Log.d(TAG, "saveFileContent fail!!!!" + filename);
            e.printStackTrace();
        }
    }

    /**
     * Reads the first Downloads entry named hello.txt and returns its content, or null when there
     * is none.
     */
    public static String loadDeviceID_Q() {
        Log.d(TAG, "Read Hello start!!!!" );
        try {
            Log.d(TAG, "Read Hello start!!!! 1111111" );

            String[] projection = new String[] {
                    MediaStore.Downloads._ID,
                    MediaStore.Downloads.DISPLAY_NAME
            };

            // Condita 以display_name来过滤
            String selection = MediaStore.Downloads.DISPLAY_NAME + "="+ "'hello.txt'";

            // Cursor 用来筛选文件
            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            // The name is written into the selection text itself, so no selection arguments are
            // passed.
            Cursor cursor = resolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null
            );
            Log.d(TAG, "Read Hello start!!!! 222222222" + selection );

            if (cursor != null) {
                Log.d(TAG, "Read Hello start!!!! 33333333222" +  " cursor.getCount()" + cursor.getCount()  );
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);


                // A single moveToNext takes only the first matching row. Entries added by repeated
                // saveDeviceID_Q calls after it are not read.
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(columnIndexOrThrow);
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                    Log.d(TAG, "Read Hello start!!!! 44444444 " + id + " " + fileUri );

                    InputStream inputStream = resolver.openInputStream(fileUri);
                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    int data;
                    while ((data = in.read()) > -1) {
                        builder.write(data);
                    }
                    in.close();
                    // The cursor stays open while the entry is read, then is closed before
                    // returning the text.
                    cursor.close();
                    Log.d(TAG, "Read Hello sucess!!!!" + builder.toString());
                    return builder.toString();
                }
                // Reached when the query returned no rows; the method then falls through to return
                // null.
                cursor.close();
            }else {
                Log.d(TAG, "Read Hello fail! no cursor");
            }

        }
        catch (Exception e) {
            Log.d(TAG, "Read Hello fail!!!!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inserts a new Downloads entry "hello.txt" under the "hello" subfolder each time it is
     * called, holding content. Unlike the other save methods it does no lookup first.
     */
    public static void saveDeviceID_Q(String filename, String filepath, String content) {
        Log.d(TAG, "Write Hellow start!!!!");
        try {
            ContentValues values = new ContentValues();
            // The folder and name are fixed here and do not come from the filename or filepath
            // parameters.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/hello");
            values.put(MediaStore.Downloads.DISPLAY_NAME, "hello.txt");
            values.put(MediaStore.Downloads.TITLE, "hello");

            ContentResolver resolver = GameApplication.getInstance().getCurrentActivity().getContentResolver();
            // The new row's URI goes straight to openOutputStream. An insert that fails there
            // throws, and the catch below only logs it.
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            // No mode is given here, so the stream opens in plain write mode rather than the "wt"
            // used by the other save methods.
            OutputStream outputStream = resolver.openOutputStream(uri);
            BufferedOutputStream out = new BufferedOutputStream(outputStream);

            out.write(content.getBytes());
            // Closing flushes the buffer into the new entry. A failure at any step is only logged,
            // so the caller cannot tell whether the content was written.
            out.close();
            Log.d(TAG, "Write Hellow success!!!!");
        }
        catch (Exception e) {
            Log.d(TAG, "Write Hellow fail!!!!");
            e.printStackTrace();
        }
    }


}
