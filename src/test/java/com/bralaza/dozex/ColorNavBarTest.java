/*
 * Checks the nav-bar colour feature from start to finish under Robolectric. The first test walks
 * from the colour filter screen to the app list, picks a colour in ColorSetActivity, and follows
 * it back into the list rows, the search box and the saved "navcolor" file. The second test writes
 * that file directly, turns the switch on, and feeds window-state events to NewWatchDogService. It
 * then watches ColorNavBarService add or remove its strip in the shadow window manager. Both tests
 * rely on static state in the two services, which setUp resets before each test.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Nav-bar colours: the app list behind the colour filter screen with ColorSetActivity, and
 * ColorNavBarService tinting a strip with the colour of the app in front.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorNavBarTest {
    /**
     * S carries FLAG_SYSTEM so it is kept out of the opening list; HOME is only registered as the
     * home-screen resolver, in the second test.
     */
    static final String HOME = "com.cnbtest.home", A = "com.cnbtest.alpha", B = "com.cnbtest.beta", S = "com.cnbtest.sys";
    Application app;

    @Before
    public void setUp() {
        // ColorNavBarService.colors and the NewWatchDogService fields are static and outlive a
        // test, so they are reset here; deleting the "navcolor" file means the reload check sees
        // only what the first test writes.
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted up front so the service is able to add its strip view to
        // the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        ColorNavBarService.colors.clear();
        new File(ComponentStateUtils.baseDir, "navcolor").delete();
        NewWatchDogService.currentPackage = "";
        NewWatchDogService.xSwitchEnabled = false;
        install(A, "Alpha", 0);
        install(B, "Beta", 0);
        install(S, "Phone", ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * Registers a package with just a label and flags, and no components, which is all the colour
     * list reads.
     */
    void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Joins the adapter's labels with single spaces and trims the last one, e.g. "Alpha Beta".
     */
    static String labels(ListView list) {
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += ((AppInfo) list.getAdapter().getItem(i)).getLabel() + " ";
        }
        return s.trim();
    }

    @Test
    public void chosenColourShowsInTheListOnReturnIsLoadedBackAndSearchFilters() throws Exception {
        ColorFliterActivity filter = Robolectric.buildActivity(ColorFliterActivity.class).setup().get();
        filter.navColorClick(null);
        Intent open = shadowOf(filter).getNextStartedActivity();
        assertEquals(ColorNavBarActivity.class.getName(), open.getComponent().getClassName());
        ColorNavBarActivity screen = Robolectric.buildActivity(ColorNavBarActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.progresslistView);
        // The app list fills from a background load, so this polls every 20 ms for up to 20 s,
        // idling the main looper so the posted result reaches the adapter.
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the list opens on the user apps
        assertEquals("Alpha Beta", labels(list));
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // Opening the screen without storage granted starts the permission request as an activity,
        // so it is the next intent started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        // a long press is consumed and opens nothing
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Row 0 is Alpha; the tap starts ColorSetActivity for result with request code 3 and the
        // app's label in "appname".
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult set = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, set.requestCode);
        assertEquals("Alpha", set.intent.getStringExtra("appname"));
        ColorSetActivity colour = Robolectric.buildActivity(ColorSetActivity.class, set.intent).setup().get();
        ((EditText) colour.findViewById(R.id.colorset_et)).setText("2196f3");
        colour.confirmClick(null);
        // The two activities are built separately, so the result code ColorSetActivity set is
        // handed back to the list screen by hand before the rows are redrawn.
        shadowOf(screen).receiveResult(set.intent, shadowOf(colour).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // The typed "2196f3" shows with full alpha as 0xff2196f3, while Beta, which has no colour,
        // keeps a white background.
        assertEquals(0xff2196f3, ((ColorDrawable) row.findViewById(R.id.item_chooseapp_run).getBackground()).getColor());
        row = list.getChildAt(1);
        assertEquals(0xffffffff, ((ColorDrawable) row.findViewById(R.id.item_chooseapp_run).getBackground()).getColor());

        // Matching ignores case: "BET" keeps only Beta.
        screen.searchEditText.setText("BET");
        assertEquals("Beta", labels(list));
        // "s" keeps the system apps
        screen.searchEditText.setText("s");
        assertEquals("Phone", labels(list));
        // Once a search has run, the empty query lists all three, the system app included, unlike
        // the opening list.
        screen.searchEditText.setText("");
        assertEquals("Alpha Beta Phone", labels(list));

        // after a restart, with storage granted, the screen loads the saved colours itself
        ColorNavBarService.colors.clear();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(ColorNavBarActivity.class, open).setup();
        // The colour is kept as the typed hex text, without alpha.
        assertEquals("2196f3", ColorNavBarService.colors.get(A));
        // ColorSetActivity needs only "appname" and "apppkg" extras, so it can be opened here
        // without going through the list.
        Intent other = new Intent().putExtra("appname", "Beta").putExtra("apppkg", B);
        colour = Robolectric.buildActivity(ColorSetActivity.class, other).setup().get();
        ((EditText) colour.findViewById(R.id.colorset_et)).setText("00ff00");
        colour.confirmClick(null);
        // The whole map is written on confirm, so the file holds Alpha's earlier colour next to
        // Beta's new one.
        HashMap saved = (HashMap) ComponentStateUtils.loadObject(new File(ComponentStateUtils.baseDir, "navcolor").getAbsolutePath());
        assertEquals("2196f3", saved.get(A));
        assertEquals("00ff00", saved.get(B));
    }

    @Test
    public void stripTakesTheColourOfTheAppInFrontWhileTheSwitchIsOn() throws Exception {
        // Writes the same serialized HashMap that loadObject reads back, so the service finds
        // Alpha's colour without touching the UI.
        HashMap<String, String> saved = new HashMap<String, String>();
        saved.put(A, "ff0000");
        File file = new File(ComponentStateUtils.baseDir, "navcolor");
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(saved);
        out.close();
        // Registering HOME as the handler of the home intent lets the launcher be told apart from
        // ordinary apps.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        ColorFliterActivity filter = Robolectric.buildActivity(ColorFliterActivity.class).setup().get();
        // Checking the switch both stores "true" under "isshownavbt" in the "colorsetting" prefs
        // and starts ColorNavBarService.
        filter.navBarSwitch.setChecked(true);
        assertEquals("true", app.getSharedPreferences("colorsetting", 0).getString("isshownavbt", ""));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ColorNavBarService.class.getName(), started.getComponent().getClassName());
        // The started intent is passed on, with flags 0 and start id 1.
        ServiceController<ColorNavBarService> nav = Robolectric.buildService(ColorNavBarService.class, started).create().startCommand(0, 1);
        NewWatchDogService watch = Robolectric.buildService(NewWatchDogService.class).create().get();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Views already in the window manager are counted first, so the checks below see only the
        // strip.
        int base = wm.getViews().size();

        front(watch, A);
        assertEquals(base + 1, wm.getViews().size());
        View strip = wm.getViews().get(base);
        // "ff0000" from the file becomes 0xffff0000 on the strip.
        assertEquals(0xffff0000, ((ColorDrawable) strip.getBackground()).getColor());
        // the launcher, then an app with no colour, leave no strip
        front(watch, HOME);
        assertEquals(base, wm.getViews().size());
        front(watch, B);
        assertEquals(base, wm.getViews().size());
        front(watch, A);
        assertEquals(base + 1, wm.getViews().size());

        // Robolectric only records the stop request, so destroy is called by hand; it is the
        // destroy that removes the strip.
        filter.navBarSwitch.setChecked(false);
        assertEquals(ColorNavBarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        nav.destroy();
        assertEquals(base, wm.getViews().size());
    }

    /**
     * Sends the window-state change that marks pkg as the app in front, then idles so the strip
     * update posted to the main looper runs before any check.
     */
    static void front(NewWatchDogService watch, String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        watch.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
