/*
 * launch must come first: it starts the server and returns the activity to show. show then renders
 * that activity's decor view at a fixed 480 by 800 into target/screens/<name>.png, overwriting any
 * earlier file. It also prints the texts of shown, non-empty TextViews in depth-first order.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import stub.StubServer;
import testing.Ui;

/**
 * The host's part of starting an app under Robolectric: the stand-in server, the launcher activity,
 * then each activity it starts until one stays open. That first screen is saved as a PNG and its
 * visible text printed.
 */
public final class Host {

    private Host() {
    }

    public static Activity launch(Class<? extends Activity> launcher) throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        Intent next;
        // An activity that finished during setup and started another is passed over: the started
        // intent is built and set up in its place, until an activity stays open. A finishing
        // activity that started nothing is returned as it is.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // The condition holds at once, so this runs the main looper's queued work exactly once
        // before returning.
        Ui.waitFor(() -> true);
        return activity;
    }

    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measure and layout must come before draw; without them the views keep their current
        // size, which may be zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + png + "\n" + String.join("\n", texts));
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree adds
        // no text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
