package lt.solderel.android.gifty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in shop server, then the app under Robolectric as Android starts it,
 * and prints what the main screen shows once it has loaded. Not part of the test run:
 * {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Shop stand-in on port " + Shop.server().port());
        GiftyActivity activity = (GiftyActivity) Shop.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        Shop.await(() -> pager.getChildCount() > 0);
        // Glide shows the photo and hides the progress bar once the photo has loaded.
        Shop.await(() -> pager.getChildAt(0).findViewById(R.id.product_progress_bar).getVisibility() == View.GONE);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ViewGroup drawer = activity.findViewById(R.id.fragment_navigation_drawer_ll_container);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("Category: " + ((TextView) drawer.getChildAt(i).findViewById(R.id.category_title)).getText());
        }
        System.out.println("Indicator: " + ((TextView) activity.findViewById(R.id.indicator)).getText());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            System.out.println("Product: " + ((TextView) page.findViewById(R.id.product_title)).getText()
                    + " - " + ((TextView) page.findViewById(R.id.product_price)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
