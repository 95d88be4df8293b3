/*
 * Holds fixed two-number size pairs as shared int arrays, with extra names that point at the same
 * arrays.
 */
package com.dravedex.sales;

public class ImageSizes {
    public static final int[] THUMBNAIL = new int[]{96, 96};
    public static final int[] SQUARE = new int[]{400, 400};
    public static final int[] MEDIUM = new int[]{960, 640};
    public static final int[] HD = new int[]{1280, 720};
    public static final int[] FULL_HD = new int[]{1920, 1080};
    // Other names callers use for these sizes.
    public static final int[] thumbnail = THUMBNAIL;
    public static final int[] thumbnailSizes = THUMBNAIL;
    /**
     * Aliases share array objects, so changing an element through one name changes it for all of
     * them; sizes is THUMBNAIL while size is MEDIUM.
     */
    public static final int[] sizes = THUMBNAIL;
    public static final int[] productImageSizes = SQUARE;
    public static final int[] size = MEDIUM;
}
