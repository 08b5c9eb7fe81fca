/*
 * Stand-in for the image cropper's CropImageView: only the option enums that HeadHelper passes.
 */
package com.canhub.cropper;

public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum RequestSizeOptions { NONE, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }
}
