/*
 * Stand-in for the image cropper's CropImageView: only the option values that HeadHelper passes.
 */
package com.canhub.cropper;

public class CropImageView {

    public enum Guidelines { ON }

    public enum RequestSizeOptions { RESIZE_FIT }
}
