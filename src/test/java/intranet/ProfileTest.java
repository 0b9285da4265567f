/*
 * Checks the local profile page end to end: edit mode, saving to CurrentProfile.cof, accent
 * swatches, and picking or removing a photo. The photo is picked through PickedFilesProvider,
 * whose URI comes back as the picker's result. NATIVE graphics mode is used so the bitmaps have
 * real pixel sizes that can be asserted.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest
{
    /**
     * Fails with ClassCastException if the picture view holds anything other than a
     * BitmapDrawable.
     */
    static Bitmap shown(MainActivity main)
    {
        return ((BitmapDrawable)((ImageView)main.findViewById(R.id.ProfilePage_profilePicture)).getDrawable()).getBitmap();
    }

    @Test
    public void editsAreShownSavedAndThePhotoIsScaledOrReset() throws Exception
    {
        AppTestSupport.setDeviceId("profile-device");
        MainActivity main = AppTestSupport.startApp("Lee");
        EditText name = main.findViewById(R.id.ProfilePage_DisplayName), message = main.findViewById(R.id.ProfilePage_Message);

        // In edit mode the name field is enabled and the colour selector is shown; "done" reverses
        // both.
        AppTestSupport.command(main, "edit");
        assertEquals(true, name.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ProfilePage_ColorSelector).getVisibility());
        name.setText("Lee Ann");
        message.setText("At the front desk");
        ((ViewGroup)main.findViewById(R.id.ProfilePage_AccentsPanel)).getChildAt(3).performClick();
        AppTestSupport.command(main, "done");
        assertEquals(false, name.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.ProfilePage_EditProfilePhotoBar).getVisibility());
        assertEquals(AppData.getAccents()[3], ((ColorDrawable)main.findViewById(R.id.ProfilePage_Background).getBackground()).getColor());

        AppDataFile saved = new AppDataFile();
        // The save happens asynchronously, so this polls until the file loads and row 1 holds the
        // new message. Any read failure counts as not saved yet.
        AppTestSupport.waitUntil(() ->
        {
            try
            {
                return saved.loadAll(main.openFileInput("CurrentProfile.cof")) && "At the front desk".equals(saved.getString(1, 0));
            }
            catch (Exception e)
            {
                return false;
            }
        }, 10);
        // Row 0 holds the name and row 3 holds the background colour bytes.
        assertEquals("Lee Ann", saved.getString(0, 0));
        assertEquals(AppData.getAccents()[3], AppDataFile.GetColor(saved.getBytes(3, 0)));

        // A tapped swatch keeps its colour when the page is shown anew.
        AppTestSupport.command(main, "edit");
        View swatch = ((ViewGroup)main.findViewById(R.id.ProfilePage_AccentsPanel)).getChildAt(7);
        // Swatch 7 is tapped without "done". After navigating away and back, the background still
        // shows accent 3, while the swatch keeps its own colour.
        swatch.performClick();
        MainActivityTest.navigate(main, "About");
        MainActivityTest.navigate(main, "Home");
        assertEquals(AppData.getAccents()[3], ((ColorDrawable)main.findViewById(R.id.ProfilePage_Background).getBackground()).getColor());
        assertEquals(AppData.getAccents()[7], ((ColorDrawable)swatch.getBackground()).getColor());

        // A picked 800 x 600 photo is scaled to about 200 dp squared, 40000 pixels here.
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered before the picker result arrives, so the app can resolve the returned content
        // URI.
        PickedFilesProvider.register();
        AppTestSupport.command(main, "edit");
        main.findViewById(R.id.ProfilePage_ChangeProfilePhotoButton).performClick();
        Intent request = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", request.getType());
        Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(PickedFilesProvider.add("photo.png", photo)));
        // Scaling keeps 4:3 at about 40000 pixels: sqrt(40000 × 800/600) ≈ 230.9 gives width 230,
        // and 40000 / 230.9 ≈ 173.2 gives height 173.
        assertEquals(230, shown(main).getWidth());
        assertEquals(173, shown(main).getHeight());
        assertEquals(shown(main), AppData.getLocalProfile().getPicture());

        // Removing the photo puts back a 128-pixel-wide picture, both on the page and in the local
        // profile.
        main.findViewById(R.id.ProfilePage_RemoveProfilePhotoButton).performClick();
        assertEquals(128, shown(main).getWidth());
        assertEquals(128, AppData.getLocalProfile().getPicture().getWidth());
    }
}
