/*
 * Holds one sync-status row; the adapter below reads only moduleName.
 */
package com.dravedex.sfa1.Synchronization.SynchronizationStatus;

public class SynchronizationItem {

    public int id;
    public String moduleName;
    public String lastSync;
    public int recordCount;
    public String status;
}
