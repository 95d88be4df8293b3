/*
 * Shows download progress broadcasts on the update screen's progress bar and percentage label.
 * ActivityUpdateApp creates it with those views in onResume and registers it for
 * ACTION_DOWNLOAD_PROGRESS.
 */
package com.dravedex.sfa1.Updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressReceiver extends BroadcastReceiver {

    private Context context;
    private ProgressBar progressBar;
    private final int maxProgress = 100;
    private TextView statusText;

    public DownloadProgressReceiver(Context context, ProgressBar progressBar, TextView statusView)
    {
        this.progressBar = progressBar;
        this.context = context;
        this.statusText = statusView;
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        String text = progress + "%";
        statusText.setText(text);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras are ignored. A missing "status" reads as 0, so only messages with
        // status 1000 change the views. The maximum is reset to 100 on each message so that values
        // are percentages; for example, progress 37 sets the bar to 37 and the label to "37%".
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            progressBar.setMax(maxProgress);
            int progressValue = bundle.getInt("progress");
            int status = bundle.getInt("status");

            // 1000 marks a download-in-progress update
            if (status == 1000) {
                updateProgress(progressValue);
            }
        }
    }
}
