/*
 * Lets Lua pick a local image as an avatar, crop it square, shrink it to about picSize pixels and
 * save it under a given folder. The saved path, or "cancle", is reported to a Lua callback.
 * openLocalPic records the name, folder and callback in static fields, checks the media
 * permissions and launches the CanHub cropper. The host activity must pass its results to
 * onActivityResult, which sends a cropped file to saveImgFile. A second route using the system
 * crop intent (OPEN_LOCALPIC, then OPEN_CUTPIC with the temp file in mCutfile) is also handled
 * there. Each Lua call is queued on the GL surface view and followed by releaseLuaFunction on the
 * same handle.
 */
package com.welsatia.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.widget.Toast;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameApplication;

public class HeadHelper{
    private static final int OPEN_LOCALPIC = 100;
    /**
     * Request codes for the pick step and the system-crop step, both routed in onActivityResult.
     */
    private static final int OPEN_CUTPIC = 110;
    private static String resName = "";
    private static String writePath_ = "";
    /**
     * resName, writePath_ and callback are set by openLocalPic and read only when a result
     * arrives, so a new call overwrites a pending one. A callback of 0 means Lua is not notified.
     */
    private static int callback = 0;
    /**
     * Target edge length in pixels, used for the cropper's requested size, the crop intent's
     * output size and the scaling in saveImgFile.
     */
    private static int picSize = 200;

    private static String TAG = "HeadUtil";

    /**
     * writePath is joined directly with "usericon/", so it needs a trailing separator. For
     * example, "/data/x/" becomes "/data/x/usericon/".
     */
    public static void openLocalPic(String picName, String writePath, int funCallback){
        callback = funCallback;
        resName = picName;
        writePath_ = writePath;
        String[] permission;

        // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES. Older versions use the external
        // storage read and write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Use the API that requires the new permission.
            permission = new String[] { Manifest.permission.READ_MEDIA_IMAGES };

        } else {
            // Use the API that requires the old permission.
            permission = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // The cropper starts here only when checkOrRequestPermissions returns true. With false,
        // this method does nothing more.
        if(PermissionUtil.checkOrRequestPermissions(permission, 10001)) {
            doOpenLocalPic();
        }
    }

    public static void doOpenLocalPic(){

        CutForPhoto2();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "==================== requestCode = " + requestCode + " resultCode = "+ resultCode);
        // For the cropper's result, OK saves the file, an error is logged and treated as a cancel,
        // and any other result (such as backing out) also cancels.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUriContent();
                Log.d(TAG, "CropImage result uri: " + resultUri);
                Log.d(TAG, "CropImage result file path: " + result.getUriFilePath(GameApplication.getInstance().getCurrentActivity(), false));
                // saveImgFile decodes by path and takes the extension from it, so it needs a file
                // path, not the content URI.
                saveImgFile(result.getUriFilePath(GameApplication.getInstance().getCurrentActivity(), false));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.d(TAG, result.getError().toString());
                onCancelCallback();
            } else {
                onCancelCallback();
            }
        }else if(requestCode == OPEN_LOCALPIC ||
                requestCode == OPEN_CUTPIC){
            if(resultCode == Activity.RESULT_OK){
                onResultCallback(requestCode, data);
            }else{
                onCancelCallback();
            }
        }
    }

    /**
     * Sends the literal string "cancle" on the GL thread, then releases the handle. The callback
     * field keeps its value afterwards.
     */
    public static void onCancelCallback(){
        if(callback != 0) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "cancle");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });

        }
    }

    private static void onResultCallback(int requestCode, Intent data){

        switch(requestCode)
        {
            case OPEN_LOCALPIC:
                try {
                    // Starts the system crop on the picked image under OPEN_CUTPIC. Exceptions are
                    // only logged, and Lua is not notified.
                    GameApplication.getInstance().getCurrentActivity().startActivityForResult(CutForPhoto(data.getData()),OPEN_CUTPIC);
                }catch(Exception e){
                    Log.d(TAG, "onResultCallback: " + e.getMessage());
                }
                break;
            case OPEN_CUTPIC:
                // The crop intent sets return-data to false and writes to its output file, so the
                // result is read from the path CutForPhoto stored in mCutfile.
                saveImgFile(mCutfile);
                break;

        }
    }

    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private static void saveImgFile(String picturePath) {

        System.out.println("picture Path = "+picturePath);

        final String tempPath;
        // Takes the text from the last dot, dot included: "/x/crop.jpg" gives ".jpg". A path with
        // no dot makes substring(-1, …) throw, and a null path throws before this.
        String suffix = picturePath.substring(picturePath.lastIndexOf("."), picturePath.length());
        System.out.println("suffix = "+suffix);

        Bitmap originalBitmap = BitmapFactory.decodeFile(picturePath);

        System.out.println("decodeFile Done");

        // When the image cannot be decoded, only a toast is shown. Lua gets neither a path nor a
        // cancel.
        if(originalBitmap == null){
            try {
                Thread.sleep(100);
                System.out.println("image is not in right form");
                showGameToast("Image is not in right form!");

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return ;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        int newWidth = picSize;
        int newHeight = picSize;
        Matrix matrix = null;
        // Each axis is scaled on its own, so the result is always picSize × picSize and the aspect
        // ratio is not kept. For example, 300×100 scales by 0.667 and 2.0 to become 200×200, while
        // 150×120 is left as it is.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Bitmap resizedBitmap = originalBitmap;
        if(width > picSize || height > picSize){
            matrix = new Matrix();
            matrix.setScale(scaleWidth, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    width, height, matrix, true);
        }

        String cachePath = writePath_ + "usericon/";
        File mDir = new File(cachePath);
        // mkdir creates only the last folder, and its result is ignored. If writePath_ does not
        // exist, createNewFile throws, which leads to a toast and a cancel.
        mDir.mkdir();
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        // Names the file resName_<seconds><suffix>. Two saves with the same name in the same
        // second write to the same file.
        cachePath = cachePath + resName+"_"+seconds + suffix;
        tempPath = cachePath;
        System.out.println("cachePath = "+cachePath);
        File mFile = new File(cachePath);
        FileOutputStream mFileOutputStream = null;
        try{

            mFile.createNewFile();
            mFileOutputStream = new FileOutputStream(mFile);

            // Output is JPEG unless the suffix is .png, so a name such as .webp holds JPEG data.
            // The quality of 70 has no effect on PNG.
            Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;

            if(suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".jpeg")){
                defaultFormat = Bitmap.CompressFormat.JPEG;
            }else if(suffix.equalsIgnoreCase(".png")){
                defaultFormat = Bitmap.CompressFormat.PNG;
            }

            if (resizedBitmap.compress(defaultFormat, 70, mFileOutputStream)) {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                if(callback != 0) {

                    // On success, Lua receives the saved file path on the GL thread, then the
                    // handle is released.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, tempPath);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                        }
                    });

                }

            } else {
                System.out.println("can't compress bmp");
                showGameToast("Can't compress image!");
                onCancelCallback();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            showGameToast(e.getMessage());
            onCancelCallback();
        }
        finally
        {
            // When no scaling happened, resizedBitmap and originalBitmap are the same object, so
            // the original is recycled separately only when a new bitmap was created.
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(resizedBitmap != null)
                resizedBitmap.recycle();
            if (resizedBitmap != originalBitmap && originalBitmap != null)
                originalBitmap.recycle();
        }
    }

    private static String mCutfile = "";

    /**
     * Builds the system crop intent with a 1:1 aspect ratio and a picSize output size, writing to
     * a fresh temp file in the public Pictures folder. The path is recorded in mCutfile for the
     * OPEN_CUTPIC step. Returns null on IOException.
     */
    private static Intent CutForPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            String sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            Log.d(TAG, "sdCardDir: " + sdCardDir);

            File cutfile = new File(sdCardDir, "temp_cut_img.jpg");
            // The old temp file is deleted so the crop writes to an empty file. If createNewFile
            // fails, only a toast is shown and the intent is still built.
            if(cutfile.exists()){
                cutfile.delete();
            }
            if(!cutfile.createNewFile()){
                Log.d(TAG, "createNewFile fail: " + cutfile);
                showGameToast("Create new file fail! " + cutfile);
            }
            Log.d(TAG, "CutForPhoto: " + cutfile);
            Log.d(TAG, "CutForPhoto uri: " + uri);
            Uri outputUri =  Uri.fromFile(cutfile);
            Log.d(TAG, "CutForPhoto outputUri: " + outputUri);
            mCutfile = cutfile.getPath();
            intent.putExtra("crop", true);
            // crop box aspect ratio 1:1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // output image size
            intent.putExtra("outputX", picSize);
            intent.putExtra("outputY", picSize);
            intent.putExtra("scale", true);
            // write the result to outputUri instead of returning bitmap data
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        }catch (IOException e){
            Log.d(TAG, "CutForPhoto error");
            e.printStackTrace();
            showGameToast(e.getMessage());
        }

        return null;
    }

    /**
     * Starts the CanHub cropper with guidelines, with the result resized to fit within picSize ×
     * picSize. Its result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static void CutForPhoto2() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setRequestedSize(picSize, picSize, CropImageView.RequestSizeOptions.RESIZE_FIT)
                .start(GameApplication.getInstance().getCurrentActivity());
    }

    /**
     * Shows msg as a long toast on the current activity and is used for every user-visible error
     * in this class.
     */
    public static void showGameToast(final String msg){
        Toast toast = Toast.makeText(GameApplication.getInstance().getCurrentActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
