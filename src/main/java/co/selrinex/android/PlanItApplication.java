package co.selrinex.android;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

/**
 * The application object: keeps the instance for the code that has no context at hand, and
 * initialises ACRA, which the code reads everywhere through ACRA.getErrorReporter(), and Fresco.
 */
public class PlanItApplication extends Application {

    private static PlanItApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        ACRA.init(this, new CoreConfigurationBuilder(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Image attachments are shown through Fresco's drawee views; Java heap buffers and the
        // platform decoder, so no native library is needed (the JVM host has none).
        ImagePipelineConfig.Builder fresco = ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        fresco.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, fresco.build());
    }

    public static PlanItApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }
}
