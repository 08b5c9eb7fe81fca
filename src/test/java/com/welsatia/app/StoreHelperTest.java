/*
 * Checks text and bytes saved by StoreHelper against Robolectric's MediaStore for the Pictures,
 * Documents and Download collections. Loading a name right after saving it gives the text back. A
 * second save replaces the first rather than adding an entry, and names never saved load as null.
 * A ".data" name in Pictures is stored and found as ".jpg".
 */
package com.welsatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.provider.MediaStore;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest {

    private AppActivity activity;

    @Before
    public void launch() {
        // setup() makes this GameApplication's current activity; the overwrite test also queries
        // MediaStore through its resolver.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void savedTextLoadsBackFromEachCollection() {
        // Chinese and accented text checks that saving and loading agree on the character
        // encoding.
        StoreHelper.saveFileContentFromPictures("userdata.data", "save", "你好 héllo");
        StoreHelper.saveFileContentFromDocuments("slot.txt", "save", "你好 héllo");
        StoreHelper.saveFileContentFromDownload("conf.txt", "save", "你好 héllo");

        assertEquals("你好 héllo", StoreHelper.getFileContentFromPictures("userdata.data"));
        assertEquals("你好 héllo", StoreHelper.getFileContentFromDocuments("slot.txt"));
        assertEquals("你好 héllo", StoreHelper.getFileContentFromDownload("conf.txt"));
    }

    @Test
    public void dataNameIsStoredAsJpgAndBytesLoadBack() {
        StoreHelper.saveStreamFromPictures("slot1.data", "save", "level=3".getBytes());

        // After saving slot1.data, no entry is found under that name, yet loading either
        // slot1.data or slot1.jpg gives the bytes back, so the loader maps .data to .jpg.
        assertNull(StoreHelper.getReadFileUriFromPictures("slot1.data"));
        assertEquals("level=3", StoreHelper.getFileContentFromPictures("slot1.data"));
        assertEquals("level=3", StoreHelper.getFileContentFromPictures("slot1.jpg"));
    }

    @Test
    public void secondSaveWritesOverTheFirst() {
        StoreHelper.saveFileContentFromPictures("level.data", "save", "level=10");
        StoreHelper.saveFileContentFromPictures("level.data", "save", "level=9");
        StoreHelper.saveFileContentFromDocuments("level.txt", "save", "level=10");
        StoreHelper.saveFileContentFromDocuments("level.txt", "save", "level=9");
        StoreHelper.saveFileContentFromDownload("level.json", "save", "level=10");
        StoreHelper.saveFileContentFromDownload("level.json", "save", "level=9");

        assertEquals("level=9", StoreHelper.getFileContentFromPictures("level.data"));
        assertEquals("level=9", StoreHelper.getFileContentFromDocuments("level.txt"));
        assertEquals("level=9", StoreHelper.getFileContentFromDownload("level.json"));
        // Counts entries across all external files whose display name starts with "level."; a
        // count of three means one per collection, so each second save reused its first entry.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?", new String[] {"level.%"}, null)) {
            assertEquals(3, cursor.getCount());
        }
    }

    @Test
    public void nameNeverSavedLoadsAsNull() {
        assertNull(StoreHelper.getReadFileUriFromPictures("none.jpg"));
        assertNull(StoreHelper.getReadFileUriFromDocuments("none.txt"));
        assertNull(StoreHelper.getReadFileUriFromDownload("none.txt"));
        assertNull(StoreHelper.getFileContentFromPictures("none.data"));
        assertNull(StoreHelper.getFileContentFromDocuments("none.txt"));
        assertNull(StoreHelper.getFileContentFromDownload("none.txt"));
    }

    @Test
    public void deviceIdLoadsBack() {
        // Nothing saved yet loads as null, so this test depends on starting from an empty store.
        assertNull(StoreHelper.loadDeviceID_Q());
        StoreHelper.saveDeviceID_Q("hello.txt", "hello", "device-4f2a");

        assertEquals("device-4f2a", StoreHelper.loadDeviceID_Q());
    }
}
