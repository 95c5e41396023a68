/*
 * Static helpers for the UI: dp-to-pixel conversion, colors for readable text and oval badges,
 * device and screen facts, share and settings intents, view geometry, filtering item ids by
 * ItemType, and a process-wide id counter. The only shared state is the AtomicInteger behind
 * nextId. Several helpers build on others: applyOvalStyle uses darkenColor, dpToPixels and
 * setBackgroundCompat, and bindLabel and readableTextColor use contrastingColor.
 */
package co.selrinex.android.ui.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.Label;
import co.selrinex.android.util.LogUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UiUtils {

    /**
     * The counter behind nextId. It starts at 1 and holds the next value to hand out.
     */
    private static final AtomicInteger idSequence = new AtomicInteger(1);
    private static final String logTag = "co.selrinex.android.ui.f.g";

    /**
     * The cast truncates. At density 1.5, 3dp is 4.5 px, which becomes 4.
     */
    public static int dpToPixels(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Keeps the fractional pixels that dpToPixels drops.
     */
    public static float dpToPixelsFloat(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * A compare-and-set loop that is safe across threads. It reads the current value, computes the
     * successor, and retries if another thread changed the counter first. Results stay within 1 to
     * 0x00FFFFFF: when 0x00FFFFFF is returned, the stored successor wraps to 1.
     */
    public static int nextId() {
        int result = idSequence.get();
        int newId = result + 1;

        if (newId > 0x00FFFFFF){
            newId = 1; // 1 is the first valid value
        }

        if (idSequence.compareAndSet(result, newId)){
            return result;
        } else {
            return nextId();
        }
    }

    /**
     * Gives light grey text on colors dark enough to need white, and dark grey text otherwise.
     */
    public static int readableTextColor(int typeColor) {
        return UiUtils.contrastingColor(typeColor) == Color.WHITE ? 0xffe0e0e0 : 0xff404040;
    }

    /**
     * Brightness is computed as (2R + 5G + B) / 8 using an integer shift. Pure red gives 510 >> 3
     * = 63, below 128, so white. Pure green gives 1275 >> 3 = 159, so black.
     */
    public static int contrastingColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int value = (red + red + green + green + blue + green + green + green) >> 3;
        return value < 128 ? Color.WHITE : 0xff000000;
    }

    /**
     * Scales the HSV value (brightness), so 0.7 keeps 70% of it. HSVToColor returns a fully opaque
     * color, so any alpha in c is dropped.
     */
    public static int darkenColor(int c, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        hsv[2] *= amount;
        return Color.HSVToColor(hsv);
    }

    /**
     * Reuses an existing GradientDrawable background and keeps its shape; otherwise it creates an
     * oval. The fill is the color, and the 2dp stroke is that color darkened to 70%.
     */
    public static void applyOvalStyle(View target, int color) {
        Resources resources = target.getContext().getResources();

        Drawable background = target.getBackground();
        GradientDrawable oval;
        if (background != null && (background instanceof GradientDrawable)) {
            oval = (GradientDrawable) background;
        } else {
            oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
        }
        int darkenedColor = UiUtils.darkenColor(color, 0.7f);
        oval.setColor(color);
        oval.setStroke(dpToPixels(resources, 2), darkenedColor);
        UiUtils.setBackgroundCompat(target, oval);
    }

    /**
     * Returns "" for null or empty input. Otherwise it upper-cases only the first character, when
     * it is not already upper case.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * The model is used alone when it already begins with the manufacturer; the check is
     * case-sensitive. Example: maker "maker" with model "maker M1" gives "Maker M1", and with
     * model "M1" gives "Maker M1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The format is "Android SDK: <level> (<release>) <codename>".
     */
    public static String getAndroidVersionString() {
        String osVersion = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + osVersion + ") " + Build.VERSION.CODENAME;
    }

    /**
     * Any value other than portrait, including undefined, is reported as "Landscape".
     */
    public static String getOrientationName(Context ctx) {
        int orientation = ctx.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "Portrait";
        } else { // assuming ORIENTATION_LANDSCAPE
            return "Landscape";
        }
    }

    public static Point getScreenSize(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        return new Point(screenWidth, screenHeight);
    }

    /**
     * Uses Display.getSize on API 13 and later, and the older width and height getters before
     * that.
     */
    public static Point getDisplaySize(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.set(display.getWidth(), display.getHeight());
        }

        return size;
    }

    /**
     * Pixels are divided by density and then truncated. For example, 1080 px at density 2.625 is
     * 411.4, which becomes 411 dp.
     */
    public static Point getScreenSizeDp(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        float dpHeight = (float) displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth  = (float) displayMetrics.widthPixels / displayMetrics.density;

        return new Point((int) dpWidth, (int) dpHeight);
    }

    /**
     * imagePath may be a URI string, in which case its path part is used. If it fails to parse,
     * for example because it has a raw space, the string is used as it is. The file must be under
     * a path shared by the FileProvider. The chooser is started only if something resolves it;
     * otherwise the call does nothing.
     */
    public static void shareImage(Activity activity, String chooserTitle, String imagePath, String url) {
        try {
            URI fileUri = new URI(imagePath);
            imagePath = fileUri.getPath();
        } catch (URISyntaxException use) {
            use.printStackTrace();
        }

        Uri shareUri = FileProvider.getUriForFile(activity, "co.selrinex.android.fileprovider", new File(imagePath));

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setType("image/jpeg");
        builder.setText(TextUtils.isEmpty(url) ? "" : url);
        builder.setStream(shareUri);
        builder.setChooserTitle(chooserTitle);
        Intent intent = builder.createChooserIntent();

        // The read grant lets the chosen app open the content URI placed in the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void shareText(Context context, String chooserTitle, String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * Opens this app's details page in system settings. The flags start it in its own task and
     * keep it out of the back stack and the recents list.
     */
    public static void openAppSettings(Activity activity) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(settingsIntent);
    }

    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when it is missing, so the
     * height is 0 in that case.
     */
    public static int getStatusBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Tries the platform actionBarSize attribute first, then the app's own attribute of the same
     * name. If neither resolves, it logs an error and returns 0.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
            return actionBarHeight;
        } else if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
            return actionBarHeight;
        } else {
            LogUtils.logError(logTag, "Failed to get action bar height");
        }
        return actionBarHeight;
    }

    /**
     * Builds a new list of the ids whose ItemType is TASK, in input order. The input list is not
     * modified. filterMemos and filterProjects work the same way for their types.
     */
    public static List<Long> filterTasks(List<Long> items) {
        List<Long> filteredItems = new ArrayList<>();
        for(Long itemId : items) {
            if(ItemType.fromId(itemId) == ItemType.TASK) {
                filteredItems.add(itemId);
            }
        }
        return filteredItems;
    }

    public static List<Long> filterMemos(List<Long> items) {
        List<Long> filteredItems = new ArrayList<>();
        for(Long itemId : items) {
            if(ItemType.fromId(itemId) == ItemType.MEMO) {
                filteredItems.add(itemId);
            }
        }
        return filteredItems;
    }

    public static List<Long> filterProjects(List<Long> items) {
        List<Long> filteredItems = new ArrayList<>();
        for(Long itemId : items) {
            if(ItemType.fromId(itemId) == ItemType.PROJECT) {
                filteredItems.add(itemId);
            }
        }
        return filteredItems;
    }

    /**
     * Does nothing for a null activity. Uses the platform call on API 11 and later and the support
     * call before that.
     */
    public static void refreshOptionsMenu(FragmentActivity activity) {
        if(activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        } else {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * The hit rect is in the parent's coordinates, so the item must already be laid out and its
     * parent must be a View. Each side grows by extraDp. A parent holds only one TouchDelegate, so
     * expanding a second child of the same parent replaces the first.
     */
    public static void expandTouchArea(View item, Resources res, int extraDp) {
        Rect rect = new Rect();
        item.getHitRect(rect);
        int extraPx = UiUtils.dpToPixels(res, extraDp);

        rect.top -= extraPx;
        rect.left -= extraPx;
        rect.right += extraPx;
        rect.bottom += extraPx;

        TouchDelegate delegate = new TouchDelegate(rect, item);
        ((View) item.getParent()).setTouchDelegate(delegate);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, or null only if MD5 is unavailable. The
     * string is converted with the platform default charset.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(),0,s.length());
            String hash = new BigInteger(1, digest.digest()).toString(16);

            // The BigInteger hex form drops leading zeros. A digest whose first byte is 0x0a
            // prints as 31 digits, so one "0" is prepended.
            while (hash.length() < 32 ) { //40 for SHA-1, 32 for MD5
                hash = "0" + hash;
            }

            return hash;
        } catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        return null;
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it finds an Activity. It returns
     * null when the chain ends without one.
     */
    public static Activity findActivity(Context context) {
        while(context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    /**
     * Returns the view's rect in window coordinates. If the view has zero width or height, it
     * falls back in one of two ways. Without an activity or content view, the rect moves to (0,0)
     * but keeps the view's own size. With a content view, the view's position is kept and the
     * content size is used, minus the platform action bar height. Example: content 1080x1700 with
     * a 168 px action bar gives 1080x1532.
     */
    public static Rect getRectInWindowOrContent(View view, Activity activity){
        Rect rect = new Rect();
        int[] coordinateInWindow = new int[2];
        view.getLocationInWindow(coordinateInWindow);
        rect.left = coordinateInWindow[0];
        rect.top = coordinateInWindow[1];
        int height = view.getHeight();
        int width = view.getWidth();
        // if the view has no valid dimensions, apply plan b
        if(width == 0 || height == 0) {
            if(activity == null) {
                rect.top = 0;
                rect.left = 0;
            } else {
                View actView = activity.getWindow().findViewById(android.R.id.content);
                if(actView == null) {
                    rect.top = 0;
                    rect.left = 0;
                } else {
                    width = actView.getWidth();
                    height = actView.getHeight();
                    TypedValue tv = new TypedValue();
                    int actionBarHeight = 0;
                    if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
                    }
                    height -= actionBarHeight;
                }
            }
        }
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }

    /**
     * The same as above without the fallback, so a view with zero size gives an empty rect at its
     * window position.
     */
    public static Rect getRectInWindow(View fromView){
        Rect r = new Rect();
        int[] location = new int[2];
        fromView.getLocationInWindow(location);
        r.left = location[0];
        r.top = location[1];
        int h = fromView.getHeight();
        int w = fromView.getWidth();
        r.right = r.left + w;
        r.bottom = r.top + h;
        return r;
    }

    /**
     * Uses the label's color as the background, with black or white text chosen by
     * contrastingColor.
     */
    public static void bindLabel(Label label, TextView labelTextView) {
        labelTextView.setText(label.getName());
        labelTextView.setBackgroundColor(label.getColor());
        labelTextView.setTextColor(UiUtils.contrastingColor(label.getColor()));
    }

    /**
     * Uses the resources of the application singleton, so it needs no Context but takes the
     * application's display metrics.
     */
    public static int dpToPx(int dp) {
        return dpToPixels(PlanItApplication.getInstance().getResources(), dp);
    }
}
