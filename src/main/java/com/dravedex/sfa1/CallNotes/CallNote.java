/*
 * Plain data holder for one call note: an id plus the date, time, type, contact number, contact
 * name and note text, with every field but the id stored as a string. Each getter and setter
 * stores and returns the value as given, with no checks, so any field can be null until it is set.
 */
package com.dravedex.sfa1.CallNotes;

public final class CallNote
{
    /**
     * This is a boxed Long, so it stays null until setCallNoteId is called;
     * CallNotesDeleteConfirmListener passes this value to the delete callback.
     */
    private Long callNoteId;
    private String callDate;
    private String callTime;
    private String callType;
    private String contactNumber;
    private String contactName;
    private String notes;

    public final String getNotes()
    {
        return this.notes;
    }

    public final void setCallNoteId(Long callnoteid)
    {
        this.callNoteId = callnoteid;
    }

    public final void setNotes(String notes)
    {
        this.notes = notes;
    }

    public final String getContactName()
    {
        return this.contactName;
    }

    public final void setContactName(String contactname)
    {
        this.contactName = contactname;
    }

    public final String getContactNumber()
    {
        return this.contactNumber;
    }

    public final void setContactNumber(String contactnumber)
    {
        this.contactNumber = contactnumber;
    }

    public final Long getCallNoteId()
    {
        return this.callNoteId;
    }

    public final void setCallTime(String calltime)
    {
        this.callTime = calltime;
    }

    public final String getCallTime()
    {
        return this.callTime;
    }

    public final void setCallDate(String calldate)
    {
        this.callDate = calldate;
    }

    public final String getCallDate()
    {
        return this.callDate;
    }

    public final void setCallType(String calltype)
    {
        this.callType = calltype;
    }

    public final String getCallType()
    {
        return this.callType;
    }
}
