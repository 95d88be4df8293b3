package com.dravedex.sfa1.Report;

import java.util.ArrayList;
import java.util.List;

public class StockTakeProduct {
    public int id;
    public String code;
    public String name;
    /**
     * Starts as an empty list, so callers can add values without a null check.
     */
    public List<String> values = new ArrayList<String>();
    public String status;
    public String date;
}
