/*
 * Drives HeadHelper's avatar flow under Robolectric, from openLocalPic to the Lua bridge. With
 * READ_MEDIA_IMAGES granted, openLocalPic starts CropImage's picker at once; without it, it asks
 * with request 10001, and AppActivity resumes the flow once the permission is granted. A picked
 * image is saved as a PNG under the write path, its path goes to the given Lua function, and that
 * function is then released. Cancels and crop errors send "cancle" instead, and an undecodable
 * image only shows a toast.
 */
package com.welsatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.canhub.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes Bitmap.compress and BitmapFactory decode real pixels, which the width and
 * height checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;
    private String writePath;

    @Before
    public void launch() {
        // setup() runs onCreate through onResume, so this activity becomes GameApplication's
        // current activity, which PermissionUtil asks for and where results arrive.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The slash matters: the saved file is expected at this string followed directly by
        // "usericon/".
        writePath = folder.getRoot().getPath() + "/";
    }

    @Test
    public void pickedImageIsScaledSavedAndSentToLua() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HeadHelper.openLocalPic("me", writePath, 7);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, pick.requestCode);

        File picked = folder.newFile("picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            writePng(400, 300, out);
        }
        // receiveResult hands the picked Uri to AppActivity.onActivityResult, which passes it on
        // to HeadHelper.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling runs everything posted to the main looper, including work given to
        // Cocos2dxActivity.runOnGLThread, before the Lua calls are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> lua = luaCalls();
        assertEquals(2, lua.size());
        String path = lua.get(0).substring("callLuaFunctionWithString 7 ".length());
        // The file name is the given name, an underscore and digits, ending in .png, inside
        // usericon under the write path.
        assertTrue(path, path.matches(java.util.regex.Pattern.quote(writePath + "usericon/me_") + "\\d+\\.png"));
        assertEquals("releaseLuaFunction 7", lua.get(1));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // 400 by 300 comes out as 200 by 200, so a larger picture is squeezed into a square
        // without keeping its ratio.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void pictureWithinTheLimitKeepsItsSize() throws IOException {
        Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues("small.png"));
        try (OutputStream out = activity.getContentResolver().openOutputStream(content)) {
            writePng(150, 100, out);
        }
        // Without the permission this call only asks for it, yet the result below still reaches
        // function 7, so the id is kept even while the permission is missing.
        HeadHelper.openLocalPic("me", writePath, 7);
        HeadHelper.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(content));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = BitmapFactory.decodeFile(luaCalls().get(0).substring("callLuaFunctionWithString 7 ".length()));
        assertEquals(150, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void withoutPermissionItAsksAndOpensThePickerOnceGranted() {
        HeadHelper.openLocalPic("me", writePath, 7);

        assertEquals(List.of(Manifest.permission.READ_MEDIA_IMAGES),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Only the permission request itself has been started, no picker.
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Null shows that no picker was started while the permission is still pending.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Stands in for the user granting the permission; AppActivity then calls
        // HeadHelper.doOpenLocalPic, which starts the picker.
        activity.onRequestPermissionsResult(10001, new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelAndCropErrorSendCancle() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HeadHelper.openLocalPic("me", writePath, 7);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Null data makes CropImage.getActivityResult return null as well.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        HeadHelper.openLocalPic("me", writePath, 8);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, new IOException("crop failed")));
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel and crop error give the same string, and each function is released after its
        // call.
        assertEquals(List.of("callLuaFunctionWithString 7 cancle", "releaseLuaFunction 7",
                "callLuaFunctionWithString 8 cancle", "releaseLuaFunction 8"), luaCalls());
    }

    @Test
    public void unreadableImageShowsAToastAndCallsNoLua() throws IOException {
        File junk = folder.newFile("junk.png");
        try (OutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes());
        }
        HeadHelper.openLocalPic("me", writePath, 7);
        HeadHelper.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Image is not in right form!", ShadowToast.getTextOfLatestToast());
        // Neither a call nor a release: function 7 is left unreleased.
        assertTrue(luaCalls().isEmpty());
    }

    @Test
    public void realFilePathOfEachKindOfUri() {
        // Null gives null; a file Uri and a bare path both give the path itself.
        assertNull(HeadHelper.getRealFilePath(activity, null));
        assertEquals("/sdcard/a.png", HeadHelper.getRealFilePath(activity, Uri.parse("file:///sdcard/a.png")));
        assertEquals("/sdcard/b.png", HeadHelper.getRealFilePath(activity, Uri.parse("/sdcard/b.png")));

        Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues("face.png"));
        String path = HeadHelper.getRealFilePath(activity, content);
        // A content Uri resolves to the MediaStore file under Pictures/avatars; the pattern lets
        // other characters follow face in the name.
        assertTrue(path, path.matches(".*/Pictures/avatars/face.*\\.png"));
    }

    private static ContentValues imageValues(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/avatars");
        return values;
    }

    private static void writePng(int width, int height, OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /**
     * The bridge logs every call under this tag, so the list holds the Lua calls in order; each
     * test expects it to start empty.
     */
    private static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
