/*
 * Stand-in for the image cropper's CropImage (the served 4.x lacks these calls and needs AndroidX
 * from outside Maven Central). The crop screen is not rebuilt: start() opens the device's image
 * picker for result with CROP_IMAGE_ACTIVITY_REQUEST_CODE, and the picked image is the result.
 * The error result code comes with the exception under CROP_IMAGE_EXTRA_ERROR.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            intent.putExtra("outputX", width).putExtra("outputY", height).putExtra("requestSizeOptions", options.name());
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Intent data;

        ActivityResult(Intent data) {
            this.data = data;
        }

        public Uri getUriContent() {
            return data.getData();
        }

        /**
         * The path of a file Uri; any other Uri is copied to a ".jpg" file in the cache folder.
         */
        public String getUriFilePath(Context context, boolean uniqueName) {
            Uri uri = getUriContent();
            if (uri == null) {
                return null;
            }
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                File file = uniqueName ? File.createTempFile("cropped", ".jpg", context.getCacheDir())
                        : new File(context.getCacheDir(), "cropped.jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return file.getPath();
            } catch (IOException e) {
                return null;
            }
        }

        public Exception getError() {
            return (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR);
        }
    }
}
