/*
 * Plain data for one message or promotion row, filled from one cursor row.
 */
package com.dravedex.sfa1.Announcements;

public class AnnouncementItem {
    public Long id;
    public String title;
    public String startDate;
    public String endDate;
    public String content;
}
