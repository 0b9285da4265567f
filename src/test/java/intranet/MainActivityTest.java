/*
 * Drives the panels of MainActivity: opening and closing the menu, back handling, and each menu
 * label showing only its own page. It also checks that the app bar shows and hides the command
 * labels, and covers the outside links and the toast shown when no app can open a link. navigate
 * is shared with other tests.
 */
package intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Menu rows are groups whose second child is the label, and other children are skipped. The
     * method throws if no label matches.
     */
    static View menuItem(MainActivity main, String label)
    {
        ViewGroup content = main.findViewById(R.id.MenuPage_Content);
        for (int i = 0; i < content.getChildCount(); i++)
        {
            View item = content.getChildAt(i);
            if (item instanceof ViewGroup && ((TextView)((ViewGroup)item).getChildAt(1)).getText().toString().equals(label))
                return item;
        }
        throw new AssertionError("No menu item " + label);
    }

    static void navigate(MainActivity main, String label)
    {
        main.findViewById(R.id.MenuButton).performClick();
        menuItem(main, label).performClick();
    }

    static int visibility(MainActivity main, int id)
    {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void panelsMenuItemsBackAndCommandLabels()
    {
        AppTestSupport.setDeviceId("main-screen-device");
        MainActivity main = AppTestSupport.startApp("Ben");

        main.findViewById(R.id.MenuButton).performClick();
        assertEquals(View.VISIBLE, visibility(main, R.id.MenuPage));
        // While the menu is open, the app bar is hidden.
        assertEquals(View.GONE, visibility(main, R.id.AppBar));
        main.findViewById(R.id.ContactsButton).performClick();
        assertEquals(View.GONE, visibility(main, R.id.MenuPage));
        assertEquals(View.VISIBLE, visibility(main, R.id.ContactsPage));
        // Back from a page returns to the app bar. A second back while the menu is open closes the
        // menu.
        main.onBackPressed();
        assertEquals(View.GONE, visibility(main, R.id.ContactsPage));
        assertEquals(View.VISIBLE, visibility(main, R.id.AppBar));
        main.findViewById(R.id.MenuButton).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, visibility(main, R.id.MenuPage));

        int[] pages = {R.id.ChatInboxPage, R.id.FilesInboxPage, R.id.PttPage, R.id.SettingsPage, R.id.AboutPage, R.id.ProfilePage};
        String[] labels = {"Messages", "Files", "Push to talk (new)", "Settings", "About", "Home"};
        for (int i = 0; i < pages.length; i++)
        {
            navigate(main, labels[i]);
            assertEquals(View.GONE, visibility(main, R.id.MenuPage));
            // Each page other than the chosen one must be gone. The label is the assertion
            // message, so a failure names the step.
            for (int page : pages)
                assertEquals(labels[i], page == pages[i] ? View.VISIBLE : View.GONE, visibility(main, page));
        }

        // Back walks the visited pages in reverse order: Home, then About, then Settings.
        main.onBackPressed();
        assertEquals(View.VISIBLE, visibility(main, R.id.AboutPage));
        main.onBackPressed();
        assertEquals(View.VISIBLE, visibility(main, R.id.SettingsPage));

        ViewGroup commandBar = main.findViewById(R.id.CommandBar);
        navigate(main, "Messages");
        // Child 1 of the first command is its label. It stays hidden until the app bar is tapped,
        // and a second tap hides it again.
        View label = ((ViewGroup)commandBar.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, label.getVisibility());
        main.findViewById(R.id.AppBar).performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        // On the Messages page, the first command is "new".
        assertEquals("new", ((TextView)label).getText().toString());
        main.findViewById(R.id.AppBar).performClick();
        assertEquals(View.GONE, label.getVisibility());

        navigate(main, "Rate and review");
        // The store link carries the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        navigate(main, "Privacy Policy");
        Intent privacy = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://apps.example/?id=intranet&tab=privacy", privacy.getDataString());

        // With no app for either link, the user is told so.
        Shadows.shadowOf(main.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent with no matching app fail, so nothing is
        // recorded as started and the user gets a toast instead.
        navigate(main, "Rate and review");
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());
    }
}
