package com.dravedex.sales.Classes;

import android.content.Context;
import android.database.Cursor;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Document numbers for one document type and salesman: the type's prefix, the sales code, the
 * year's last two digits and the next running number, zero-padded to the type's num_of_digits
 * (document_type). Running numbers are kept per type, sales code and year in doc_running_no; the
 * next one is saved only when the document is (saveRunningNo and its other names).
 */
public class ReturnNumberGenerator {

    private final DatabaseHelper dbHelper;
    private final AmountFormatter formatter;
    private final String documentTypeId;
    private final String salesCode;
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private int runningNo;

    public ReturnNumberGenerator(Context context, Object documentTypeId, String salesCode) {
        this.dbHelper = new DatabaseHelper(context);
        this.formatter = new AmountFormatter(context);
        this.documentTypeId = String.valueOf(documentTypeId);
        this.salesCode = salesCode;
        this.runningNo = dbHelper.getRunningNo(this.documentTypeId, salesCode, String.valueOf(year)) + 1;
    }

    /** For a user id instead of a sales code: numbers under that user's sales code. */
    public ReturnNumberGenerator(Context context, Object documentTypeId, int userId) {
        this(context, documentTypeId, salesCodeOf(context, userId));
    }

    private static String salesCodeOf(Context context, int userId) {
        try (Cursor c = new DatabaseHelper(context).openDatabase(context).rawQuery(
                "SELECT salescode FROM user WHERE userid = ?", new String[]{String.valueOf(userId)})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /** The next document number, after prefix (the type's prefix from document_type). */
    public String formatDocumentNo(String prefix) {
        int digits = 0;
        try (Cursor c = dbHelper.database.rawQuery(
                "SELECT num_of_digits FROM document_type WHERE document_type_id = ?", new String[]{documentTypeId})) {
            if (c.moveToFirst()) digits = c.getInt(0);
        }
        String number = String.valueOf(runningNo);
        while (number.length() < digits) number = "0" + number;
        return (prefix == null ? "" : prefix) + (salesCode == null ? "" : salesCode)
                + String.format(Locale.US, "%02d", year % 100) + number;
    }

    public String generate(String prefix) { return formatDocumentNo(prefix); }

    public String getNextNumber(String prefix) { return formatDocumentNo(prefix); }

    public String generateNumber(String prefix) { return formatDocumentNo(prefix); }

    /** The next number, taken at once (its running number is saved). */
    public String nextNumber(String prefix) {
        String number = formatDocumentNo(prefix);
        saveRunningNo();
        runningNo++;
        return number;
    }

    /** Stores the running number of the next document as used. */
    public void saveRunningNo() {
        String now = formatter.currentTimestamp();
        dbHelper.saveDocRunningNo(now, salesCode, String.valueOf(runningNo), Integer.parseInt(documentTypeId), now, year);
    }

    public void increment() { saveRunningNo(); }

    public void incrementRunningNo() { saveRunningNo(); }

    public void update() { saveRunningNo(); }

    public void updateNumber() { saveRunningNo(); }

    public void generate() { saveRunningNo(); }

    /** The prefix is not needed to save the running number. */
    public void setPrefix(String prefix) { }

    public void setCompanyName(String prefix) { }

    public void setBranchName(String prefix) { }

    public void setReference(String prefix) { }

    public void setUserName(String prefix) { }

    public void close() { }
}
