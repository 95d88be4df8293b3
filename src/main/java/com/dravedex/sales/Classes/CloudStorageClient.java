package com.dravedex.sales.Classes;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.dravedex.sfa1.DatabaseHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Picture storage: uploads and downloads files as "<folder>/<file name>" keys in the bucket the
 * callers name (appsettings APP008). The storage is reached at the web service's host on its HTTP
 * port (appsettings WebService and HTTP), bucket first in the path.
 */
public class CloudStorageClient {

    private final TransferUtility transferUtility;

    public CloudStorageClient(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        String host;
        try {
            host = new URL(dbHelper.getWebServiceUrl()).getHost();
        } catch (MalformedURLException e) {
            host = "localhost";
        }
        AmazonS3Client s3 = new AmazonS3Client(new AnonymousAWSCredentials());
        s3.setEndpoint("http://" + host + ":" + dbHelper.getHttpSetting());
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        transferUtility = TransferUtility.builder().s3Client(s3).context(context.getApplicationContext()).build();
    }

    /** Starts uploading file as folder/<its name>; callers listen on the result. */
    public TransferObserver upload(File file, String bucket, String folder) throws InterruptedException {
        return transferUtility.upload(bucket, folder + "/" + file.getName(), file);
    }

    public TransferObserver uploadFile(File file, String bucket, String folder) throws InterruptedException {
        return upload(file, bucket, folder);
    }

    /** Starts downloading key into file; callers listen on the result. */
    public TransferObserver download(String bucket, String key, File file) {
        return transferUtility.download(bucket, key, file);
    }

    public TransferObserver downloadFile(String bucket, String key, File file) {
        return download(bucket, key, file);
    }
}
