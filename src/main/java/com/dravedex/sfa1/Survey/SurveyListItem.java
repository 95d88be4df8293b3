package com.dravedex.sfa1.Survey;

/**
 * One survey in the list: completed is 1 once the current customer has answered it, else 0.
 */
public class SurveyListItem {
    public int id;
    public String dateFrom;
    public String dateTo;
    public String title;
    public String description;
    public int completed;

    public SurveyListItem(int id, String dateFrom, String dateTo, String title, String description, int completed) {
        this.id = id;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.title = title;
        this.description = description;
        this.completed = completed;
    }
}
