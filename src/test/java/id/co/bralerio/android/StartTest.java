/*
 * Launches the app the way the home screen would and checks its first screen, then follows the
 * location picker to see the featured list change. Before each test Device.start runs. launcher()
 * asks the package manager which activity answers a MAIN/LAUNCHER intent in this package. The
 * first test drives that class through Device, saves a screenshot and prints the texts under the
 * decor view before asserting on MainActivity's tab bar, pager and location button. The second
 * test picks a province row by row in LocationActivity and hands its result back to MainActivity.
 */
package id.co.bralerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import id.co.bralerio.android.location.LocationActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, as a user would see it: the launcher activity opens on the home page. Run alone,
 * it is the README's start command: it writes target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() throws ClassNotFoundException {
        // Restricting the intent to this package keeps launcher activities of other installed
        // packages out of the match, so only the app's own entry point is resolved.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used; with no launcher activity in the manifest the list is
        // empty and get(0) throws IndexOutOfBoundsException, which fails the test.
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    @Test
    public void opensOnTheHomePageWithItsTabs() throws Exception {
        Activity activity = Device.launch(launcher());
        // The screenshot path and the printed texts are output for whoever runs the test; no
        // assertion reads the file.
        File shot = Device.screenshot(activity, "start");
        List<String> texts = Device.texts(activity.getWindow().getDecorView());
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        System.out.println("Texts shown: " + texts);

        assertTrue(activity instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_manager);
        // Four children in the tab bar, one for each of the four labels checked below.
        assertEquals(4, tabs.getChildCount());
        // Item 0 of the pager is the home page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(texts.containsAll(Arrays.asList("HOME", "ACTIVITIES", "PROFILE", "SEARCH")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_button).getVisibility());
    }

    @Test
    public void featuredFollowsTheProvinceChosenThroughTheLocationButton() throws Exception {
        MainActivity main = Device.launch(MainActivity.class);
        Device.tap(main.findViewById(R.id.location_button));
        LocationActivity picker = Device.followForResult(main, LocationActivity.class);
        // Each tap goes one level deeper: country, then province, then the city list. There, "All
        // Cities" closes the picker, which the isFinishing check confirms before the result is
        // handed back.
        Device.tapRow((ListView) picker.findViewById(R.id.list_view), "Indonesia");
        Device.tapRow((ListView) picker.findViewById(R.id.list_view), "Bali");
        Device.tapRow((ListView) picker.findViewById(R.id.list_view), "All Cities");
        assertTrue(picker.isFinishing());
        Device.returnResult(picker);

        // After the result is delivered, the button shows the chosen province and the featured
        // list must hold the three Bali events. The pottery class must not appear among them.
        assertEquals("Bali", ((TextView) main.findViewById(R.id.location_button)).getText().toString());
        List<String> featured = Device.rowTexts((ListView) main.findViewById(R.id.event_listView));
        assertTrue(featured.toString(), featured.containsAll(Arrays.asList(
                "Kuta Surf School for Kids", "Ubud Balinese Dance Workshop", "Denpasar Kite Festival")));
        assertFalse(featured.contains("Kids Pottery Class"));
    }
}
