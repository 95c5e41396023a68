package co.selrinex.android.imaging;

import android.net.Uri;

/**
 * In ImageCompressor, each process method returns the written path, or null on failure.
 */
public interface ImageProcessor {

    public String processUri(Uri inputUri, String outputPath);
    public String processPath(String inputPath, String outputDirPath);
    public void stop();
}
