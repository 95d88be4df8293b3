package com.dravedex.sales.Classes;

/**
 * One stored picture shown in an image grid: the record it belongs to (number), its position
 * label, file path and name, and the table and key column its row is kept under.
 */
public class BankImageItem {
    public final String number;
    public final String title;
    public final String imagePath;
    public final String imageName;
    public final String tableName;
    public final String keyColumn;

    public BankImageItem(String number, String title, String imagePath, String imageName,
                         String tableName, String keyColumn) {
        this.number = number;
        this.title = title;
        this.imagePath = imagePath;
        this.imageName = imageName;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
    }
}
