/*
 * Plain data holder for one notification: its id plus title, description and date text.
 */
package com.dravedex.sfa1.Notification;

public class NotificationItem {
    public int id;
    public String title;
    public String description;
    public String date;
}
