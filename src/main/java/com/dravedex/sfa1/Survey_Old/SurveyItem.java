package com.dravedex.sfa1.Survey_Old;

/**
 * One survey card: the survey's id and its display labels, each already prefixed with its label.
 */
public class SurveyItem {
    public int id;
    public String refNo;
    public String price;
    public String surveyName;
    public String stockRotation;

    public SurveyItem(int id, String refNo, String price, String surveyName, String stockRotation) {
        this.id = id;
        this.refNo = refNo;
        this.price = price;
        this.surveyName = surveyName;
        this.stockRotation = stockRotation;
    }
}
