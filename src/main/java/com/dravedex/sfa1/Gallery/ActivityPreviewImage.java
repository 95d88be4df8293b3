/*
 * Shows one image whose file path arrives in the ImgPath extra, loading it with Glide at the
 * ImageSizes dimensions without transformation. When btnSaveImage_click runs, the activity returns
 * the typed remark as the result extra with RESULT_OK. onCreate only stores the path, and loading
 * happens in onWindowFocusChanged.
 */
package com.dravedex.sfa1.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sales.R;

import java.io.File;

public class ActivityPreviewImage extends Activity
{
    private ImageView previewImage;
    private TextView remarkText;
    private String imagePath;
    /**
     * Extra key under which callers pass the image path; the activity reads it in onCreate.
     */
    public static String IMG_PATH_EXTRA = "ImgPath";

    private void
    loadImage()
    {
        previewImage = findViewById(
            R.id.imgPreview
        );
        remarkText = findViewById(
            R.id.txtRemark
        );

        // With no path or no file at that path, the ImageView is left empty.
        if (imagePath != null) {

            File photo = new File(
                imagePath
            );

            if ( photo.exists() ) {

                GlideRequest<Drawable> glideRequest = GlideHelper.with(
                    this
                ).load(
                    photo
                );

                glideRequest.override(
                    ImageSizes.size[0],
                    ImageSizes.size[1]
                );
                glideRequest.dontTransform();
                glideRequest.into(
                    previewImage
                );
            }
        }
    }

    /**
     * remarkText is assigned only in loadImage, so this handler depends on a focus change having
     * run it first.
     */
    public void
    btnSaveImage_click(
        View view)
    {
        String result = remarkText.getText().
            toString();

        Intent intent = new Intent();
        intent.putExtra(
            "result",
            result
        );

        setResult(
            Activity.RESULT_OK,
            intent
        );

        finish();
    }

    @Override
    protected void
    onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(
            savedInstanceState
        );

        setContentView(
            R.layout.activity_picture_preview
        );

        Bundle extras = getIntent().getExtras();

        if ( extras != null ) {

            String fileName = extras.getString(
                IMG_PATH_EXTRA
            );

            imagePath = fileName;
        }
    }

    @Override
    public void
    onWindowFocusChanged(
        boolean hasFocus)
    {
        super.onWindowFocusChanged(
            hasFocus
        );
        // This runs on every focus gain and loss, so the views are looked up again and the image
        // reloaded each time.
        loadImage();
    }
}
