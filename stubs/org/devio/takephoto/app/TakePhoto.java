package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

/**
 * Stand-in for org.devio.takephoto.app.TakePhoto (TakePhoto, not served): takes a picture from the
 * camera or the gallery, crops it and writes it to the given Uri. The activity forwards its
 * lifecycle and results to it, and hears the outcome through TakeResultListener.
 */
public interface TakePhoto {
    /**
     * The library's interface also has onPickFromCapture, onPickMultiple, onCrop and
     * onEnableCompress, which this stub omits.
     */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
