/*
 * Downscales an image from a content Uri or a file path and re-encodes it as JPEG at quality 90. A
 * power-of-two sample size brings it near 800x600 for landscape or 600x800 otherwise. A fixed set
 * of EXIF tags is then copied from the source onto the output. Both entry points follow the same
 * order: a bounds-only decode, then prepareDecodingOptions to set inSampleSize and clear
 * inJustDecodeBounds, then a full decode and saveBitmap. processUri reopens the Uri for each pass
 * because every read consumes the stream. Each entry point returns null on failure.
 */
package co.selrinex.android.imaging;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor implements ImageProcessor{

    private static final String LOG_TAG = "co.selrinex.android.c.a.b";

    /**
     * Doubles the sample size while half the image still meets the request on both sides. Example:
     * a 4000x3000 image with a 800x600 request has halves 2000x1500. The size grows 1→2 (2000≥800,
     * 1500≥600), then 2→4 (1000≥800, 750≥600), then stops at 500<800, giving 4 and a 1000x750
     * decode. Images already within the request get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight) / inSampleSize) >= reqHeight
                    && ((halfWidth) / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Path-based EXIF copy used by processPath; processUri reads EXIF from a stream instead.
     */
    private static void copyExif(String srcImagePath, String dstImagePath) throws IOException {
        ExifInterface source = new ExifInterface(srcImagePath);
        copyExifAttributes(source, dstImagePath);
    }

    // Copies the listed EXIF tags from the source image into the image at dstImagePath
    private static void copyExifAttributes(ExifInterface source, String dstImagePath) throws IOException {
        // Tags absent from the source return null and are skipped, so the destination keeps
        // whatever the JPEG encoder wrote for them. Orientation is copied, while the pixels
        // themselves are never rotated here.
        String[] ATTRIBUTES_TO_KEEP = new String[]{
                "ApertureValue",
                "DateTime",
                "DateTimeDigitized",
                "ExposureTime",
                "Flash",
                "FocalLength",
                "GPSAltitude",
                "GPSAltitudeRef",
                "GPSDateStamp",
                "GPSLatitude",
                "GPSLatitudeRef",
                "GPSLongitude",
                "GPSLongitudeRef",
                "GPSProcessingMethod",
                "GPSTimeStamp",
                "ISO",
                "Make",
                "Model",
                "Orientation",
                "SubSecTime",
                "SubSecTimeDigitized",
                "SubSecTimeOriginal",
                "WhiteBalance"
        };

        ExifInterface destination = new ExifInterface(dstImagePath);

        for (int i = 0; i < ATTRIBUTES_TO_KEEP.length; i++) {
            String attributeValue = source.getAttribute(ATTRIBUTES_TO_KEEP[i]);
            if (attributeValue != null)
                destination.setAttribute(ATTRIBUTES_TO_KEEP[i], attributeValue);
        }

        // Writes the collected attributes back into the destination file; setAttribute alone only
        // changes the in-memory copy.
        destination.saveAttributes();
    }

    /**
     * Picks the landscape box only when width exceeds height, so a square image gets the portrait
     * 600x800 box.
     */
    private Size computeTargetSize(int w, int h) {
        if (w > h) {
            return new Size(800, 600);
        }
        return new Size(600, 800);
    }

    /**
     * Returns null when the Uri cannot be opened, after printing the trace; every caller treats
     * null as failure.
     */
    private InputStream openStream(Uri uri, ContentResolver resolver) {
        InputStream stream = null;
        try {
            stream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Returns false if closing throws, which processUri turns into an error for the decode steps.
     */
    private boolean closeStream(InputStream stream) {
        boolean result = false;
        try {
            stream.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String processUri(Uri uri, String outputPath) {

        // Each later step runs only if every earlier one left error false, so the first failure
        // skips the rest and the method returns null.
        boolean error = false;

        ContentResolver resolver = PlanItApplication.getInstance().getContentResolver();
        InputStream stream = openStream(uri, resolver);

        BitmapFactory.Options decodeOptions = null;

        if (!error && stream == null) {
            error = true;
        }

        if(!error) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // stream is consumed by it.
            BitmapFactory.decodeStream(stream, null, decodeOptions);
            error = !closeStream(stream);
        }

        if(!error) {
            error = !prepareDecodingOptions(decodeOptions);
        }

        if(!error) {
            // Reopened because the bounds pass consumed the first stream.
            stream = openStream(uri, resolver);
            if(stream == null)
                error = true;
        }

        Bitmap bitmap = null;

        if(!error) {
            bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            error = !closeStream(stream);
        }

        if(!error) {
            error = !saveBitmap(bitmap, outputPath);
        }

        if(!error) {
            // A third stream is opened for EXIF. A failure here is only logged and does not change
            // the returned path, since the JPEG is already saved.
            stream = openStream(uri, resolver);
            if(stream != null) {
                try {
                    ExifInterface source = new ExifInterface(stream);
                    copyExifAttributes(source, outputPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Closes the stream still open at this point, normally the EXIF one; earlier streams were
        // closed right after their decode.
        if(stream != null)
            closeStream(stream);

        return error ? null : outputPath;
    }

    /**
     * BitmapFactory leaves -1 dimensions when the bounds decode fails. On success the same options
     * object is switched to a real decode with the chosen inSampleSize.
     */
    private boolean prepareDecodingOptions(BitmapFactory.Options options) {
        boolean result = true;
        if (options.outWidth != -1 && options.outHeight != -1) {
            result = true;
        } else {
            result = false;
            Log.e(LOG_TAG, "prepareDecodingOptions(): bad image size");
        }
        if (result) {
            Size targetSize = computeTargetSize(options.outWidth, options.outHeight);
            options.inSampleSize = calculateInSampleSize(options, targetSize.getWidth(), targetSize.getHeight());
            options.inJustDecodeBounds = false;
        }
        return result;
    }

    /**
     * The local file reference doubles as the failure flag. A false compress still leaves the
     * opened, possibly partial file on disk.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                file = null;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file != null;
    }

    @Override
    public String processPath(String inputPath, String outputDirPath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, options);

        String outputImagePath = null;
        boolean success = prepareDecodingOptions(options);
        if (success) {
            Bitmap newBitmap = BitmapFactory.decodeFile(inputPath, options);
            String fileName = FileUtils.getFileName(inputPath);
            String targetPath = outputDirPath + "/" + fileName;
            success = saveBitmap(newBitmap, targetPath);
            if (success) {
                try {
                    copyExif(inputPath, targetPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputImagePath = targetPath;
            }
        }
        return outputImagePath;
    }

    @Override
    public void stop() {

    }
}
