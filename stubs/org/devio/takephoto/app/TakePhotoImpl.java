package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for org.devio.takephoto.app.TakePhotoImpl (TakePhoto, not served). The picture comes from
 * the system camera (ACTION_IMAGE_CAPTURE, into a file in the cache) or the gallery (ACTION_PICK),
 * then is cropped by the system crop activity into the output Uri. Where no crop activity exists
 * it is cropped here: the largest centred area of the crop's aspect ratio, scaled to the output
 * size and written as JPEG. Then takeSuccess; a cancelled step gives takeCancel and a failed one
 * takeFail. File Uris handed to other apps go through the FileProvider "<package>.fileprovider"
 * when the manifest declares it.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1001;
    private static final int RC_GALLERY = 1002;
    private static final int RC_CROP = 1003;
    private static final String KEY_OUTPUT = "takephoto:outPutUri";
    private static final String KEY_CAPTURE = "takephoto:captureUri";
    private static final String KEY_CROP = "takephoto:cropOptions";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT);
            captureUri = savedInstanceState.getParcelable(KEY_CAPTURE);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT, outPutUri);
        outState.putParcelable(KEY_CAPTURE, captureUri);
        outState.putSerializable(KEY_CROP, cropOptions);
    }

    /**
     * No runtime permission is checked before starting the camera or gallery, whereas the library
     * checks through its PermissionManager first.
     */
    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        captureUri = Uri.fromFile(new File(dir, "capture_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(captureUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RC_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY && requestCode != RC_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
        } else if (requestCode == RC_CAPTURE) {
            crop(captureUri);
        } else if (requestCode == RC_GALLERY) {
            if (data == null || data.getData() == null) {
                listener.takeFail(new TResult(), "没有获取到图片");
            } else {
                crop(data.getData());
            }
        } else {
            // The library's result holds the picture as a TImage with its path; here every TResult
            // is made with no arguments.
            listener.takeSuccess(new TResult());
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(), "没有找到可用的应用");
        }
    }

    private void crop(Uri source) {
        Uri output = shareable(outPutUri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shareable(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropOptions.getAspectX());
        intent.putExtra("aspectY", cropOptions.getAspectY());
        intent.putExtra("outputX", cropOptions.getOutputX());
        intent.putExtra("outputY", cropOptions.getOutputY());
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output Uri is an extra, so it is also put in the clip data for the write grant.
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, RC_CROP);
        } else {
            // Where no other app can crop, the library opens its own crop screen; this stub crops
            // in code without showing anything.
            cropHere(source);
        }
    }

    private void cropHere(Uri source) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            Bitmap bitmap;
            InputStream in = resolver.openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                listener.takeFail(new TResult(), "没有获取到图片");
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if (cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
                cropHeight = width * cropOptions.getAspectY() / cropOptions.getAspectX();
                if (cropHeight > height) {
                    cropHeight = height;
                    cropWidth = height * cropOptions.getAspectX() / cropOptions.getAspectY();
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            int outputWidth = cropOptions.getOutputX() > 0 ? cropOptions.getOutputX() : cropWidth;
            int outputHeight = cropOptions.getOutputY() > 0 ? cropOptions.getOutputY() : cropHeight;
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true);
            OutputStream out = resolver.openOutputStream(outPutUri);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | SecurityException e) {
            listener.takeFail(new TResult(), "图片保存失败");
            return;
        }
        listener.takeSuccess(new TResult());
    }

    /** A file Uri given to another app becomes a FileProvider Uri (from Android 7 on, if declared). */
    private Uri shareable(Uri uri) {
        String authority = activity.getPackageName() + ".fileprovider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
            return FileProvider.getUriForFile(activity, authority, new File(uri.getPath()));
        }
        return uri;
    }
}
