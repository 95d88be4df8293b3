package com.dravedex.sfa1.Gallery;

/**
 * One photo in the gallery list: its file, its title, whether it is already in the image table
 * (saved), whether it is ticked for deletion (checked) and whether it is the record's default.
 */
public class GalleryImage {
    public String imageName;
    public String path;
    public String title;
    public boolean defaultImage;
    public boolean saved;
    public boolean checked;

    public GalleryImage(String imageName, String path, String title, boolean defaultImage, boolean saved) {
        this.imageName = imageName;
        this.path = path;
        this.title = title;
        this.defaultImage = defaultImage;
        this.saved = saved;
    }
}
