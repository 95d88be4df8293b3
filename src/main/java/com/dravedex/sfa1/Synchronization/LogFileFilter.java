/*
 * Accepts names ending in ".log", for listing log files in a directory.
 */
package com.dravedex.sfa1.Synchronization;

import java.io.File;
import java.io.FilenameFilter;

// FILTER FOR LOG FILES
class LogFileFilter implements FilenameFilter {

        final DatabaseSyncService databaseSyncService;

        LogFileFilter(DatabaseSyncService databaseSyncService){
            this.databaseSyncService = databaseSyncService;
        }

        @Override
        public boolean accept(File directory, String filename) {
            // The suffix test is case-sensitive, and the directory argument is ignored.
            return filename.endsWith(".log");
        }
    }
