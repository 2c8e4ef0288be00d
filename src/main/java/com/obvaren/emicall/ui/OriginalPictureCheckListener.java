/*
 * Checkbox listener on the photo preview. It sets whether the original image is sent and relabels
 * the box, adding the file size when checked.
 */
package com.obvaren.emicall.ui;

import android.widget.CompoundButton;

import com.obvaren.emicall.R;

final class OriginalPictureCheckListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final PreviewPhotoActivity activity;

    OriginalPictureCheckListener(PreviewPhotoActivity previewphotoactivity)
    {
        super();
        activity = previewphotoactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            activity.sendOriginal = true;
            // The byte length is divided by 1,048,576 (1024 × 1024) and printed to one decimal. A
            // 3,145,728-byte file gives "(3.0M)".
            activity.localKey = activity.getString(R.string.original_picture) + "("
                    + String.format("%.1f", Float.valueOf(activity.imageFile.length() / 1.048576E06F)) + "M)";
        } else
        {
            activity.sendOriginal = false;
            activity.localKey = activity.getString(R.string.original_picture);
        }
        // The same label string stays in localKey so the activity can reuse it.
        activity.originalCheckBox.setText(activity.localKey);
    }
}
