/*
 * Runs the app's main screen. onCreate loads app data, binds the views and builds the menu page,
 * then shows the local profile, starts the application core and starts a background loop that
 * animates live-update text. The menu and contacts pages toggle on and off, and opening one closes
 * the other; the back key and the options-menu hook close them before anything else. File and
 * image pickers store a subscription in FileSelection, and onActivityResult later invokes it with
 * a scaled bitmap or a list of URIs. Helpers read a content URI's display name and size, or map a
 * file to a MediaStore image URI.
 */
package intranet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import intranet.Enumeration.UIView;
import intranet.UIControls.MenuPageButton;
import intranet.UIControls.OnlineContactUI;
import intranet.Updates.LiveUpdate;
import intranet.Updates.LiveUpdates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MainActivity extends AppCompatActivity
{
    //
    // Objects

    private ScrollView MenuPage;
    private LinearLayout ContactsPage;
    private FrameLayout ContactsButton;
    private ImageView ContactsIcon;
    private FrameLayout MenuButton;
    private ImageView MenuIcon;
    private FrameLayout AppBar;
    private LinearLayout ContactsItemPanel;
    private View ContactsEmpty;
    private LinearLayout CommandBar;
    private HorizontalScrollView UpdateScroller;
    private TextView LiveUpdatesView;
    /**
     * True while the menu page is shown; MenuClicked and ContactsClicked keep this flag and
     * IsContactsVisible from both being true.
     */
    private boolean IsMenuVisible;
    private boolean IsContactsVisible;
    /**
     * Set by tapping the app bar; any touch on the screen clears it again in dispatchTouchEvent.
     */
    private boolean IsAppBarLabelsVisible;
    /**
     * Stays false until the first onPrepareOptionsMenu call, so that first call does not toggle
     * the menu.
     */
    private boolean IsMenuPressed;
    /**
     * Subscription for the picker that is waiting; a second pick request replaces it before the
     * first result arrives.
     */
    private EventSubscription FileSelection;

    //
    // Constructors

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before InitializeComponent, which reads AppData.getAppColor for the status bar
        // and buttons.
        AppData.Initialize(this);

        setContentView(R.layout.activity_main);
        InitializeComponent();

        ApplicationUI.getInstance().ShowProfile(AppData.getLocalProfile());

        ApplicationCore.getInstance().Initialize();
        // Started last because the thread writes to LiveUpdatesView and UpdateScroller, which
        // InitializeComponent binds.
        getLiveUpdates();
    }

    /**
     * Starts a background thread that cycles the live updates. After a successful Refresh, each
     * update is shown DisplayCount times in list order; when Refresh fails, the default update is
     * shown for that pass instead.
     */
    private void getLiveUpdates()
    {
        new Thread()
        {
            public void run()
            {
                // Ends once the activity is destroyed, so a recreated one does not add another.
                while (!isDestroyed())
                {
                    // The else belongs to this if, not to the loops, so the default update is used
                    // only when Refresh returns false.
                    if (LiveUpdates.Refresh())
                        for (LiveUpdate update : LiveUpdates.getUpdates())
                            for (int i = 0; i < update.DisplayCount; i++)
                                ShowUpdate(update);
                    else
                        ShowUpdate(LiveUpdates.getDefaultUpdate());
                }
            }
        }.start();
    }

    // The scroller is read on the main thread, after the changes posted before this call.
    private boolean CanScrollUpdate() throws Exception
    {
        // Only a worker thread may call this; on the main thread, get would wait for a task queued
        // behind the caller itself.
        FutureTask<Boolean> check = new FutureTask<>(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // True once the text extends past the right edge of the scroller, which means the
                // update no longer fits.
                return UpdateScroller.canScrollHorizontally(1);
            }
        });
        new Handler(Looper.getMainLooper()).post(check);
        return check.get();
    }

    /**
     * Shared with the LiveUpdatesView click listener, which opens this update's RedirectUrl.
     */
    LiveUpdate currentUpdate;
    /**
     * Shows one update by typing it one character every 50 ms after a 1 s pause. If the text
     * overflows the scroller, typing stops and the full text is set, then the view scrolls 1 px
     * every 20 ms to the end, holds for 3 s and jumps back. Finally it holds for DisplayTime
     * seconds. For example, a 40-character text that fits takes about 1 + 40 × 0.05 = 3 s to type.
     * Any exception, including an interrupt, ends the update quietly.
     */
    private void ShowUpdate(LiveUpdate update)
    {
        try {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LiveUpdatesView.setText("");
                }
            });
            // Assigned before typing starts, so a tap during the animation already opens this
            // update's link.
            currentUpdate = update;
            Thread.sleep(1000);
            for (final char c : currentUpdate.Text.toCharArray())
            {
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Appends to the view's current text, which relies on the posts running in
                        // the order queued, after the clear.
                        LiveUpdatesView.setText(LiveUpdatesView.getText().toString() + c);
                    }
                });
                // The check is queued behind the append just posted, so it sees the text with this
                // character included.
                if (CanScrollUpdate())
                {
                    mainThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Replaces the partly typed text with the whole text, so the scroll
                            // that follows runs to the real end.
                            LiveUpdatesView.setText(currentUpdate.Text);
                        }
                    });
                    break;
                }
                else
                    Thread.sleep(50);
            }
            if (CanScrollUpdate())
            {
                while (CanScrollUpdate())
                {
                    mainThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A speed of 1 px per 20 ms sleep is about 50 px per second.
                            UpdateScroller.scrollBy(1, 0);
                        }
                    });
                    Thread.sleep(20);
                }
                Thread.sleep(3000);
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UpdateScroller.scrollTo(0, 0);
                    }
                });
            }
            // DisplayTime is counted in seconds.
            Thread.sleep(currentUpdate.DisplayTime * 1000);
        }
        catch (Exception ignored) { }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the layout views and sets the click handlers: the menu and contacts buttons toggle
     * their pages, the app bar toggles the command labels, and the update text opens the current
     * update's link. It then fills the menu page with entries and 2 dp black separator lines.
     * Every entry calls MenuClicked first, which closes the menu page (open whenever an entry can
     * be tapped), and then shows the profile, navigates to a view, or starts an intent.
     */
    private void InitializeComponent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppData.getAppColor());
        }
        MenuButton = findViewById(R.id.MenuButton);
        ContactsButton = findViewById(R.id.ContactsButton);
        MenuIcon = findViewById(R.id.MenuIcon);
        ContactsIcon = findViewById(R.id.ContactsIcon);
        MenuPage = findViewById(R.id.MenuPage);
        ContactsPage = findViewById(R.id.ContactsPage);
        AppBar = findViewById(R.id.AppBar);
        ContactsItemPanel = findViewById(R.id.ContactsPage_ItemPanel);
        ContactsEmpty = findViewById(R.id.ContactsPage_Empty);
        LiveUpdatesView = findViewById(R.id.LiveUpdateTestView);
        UpdateScroller = findViewById(R.id.UpdateScroller);
        CommandBar = findViewById(R.id.CommandBar);
        MenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
            }
        });
        ContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsClicked();
            }
        });
        LinearLayout MenuPageContent = findViewById(R.id.MenuPage_Content);
        AppBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBar_Clicked();
            }
        });
        LiveUpdatesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUpdate.RedirectUrl));
                    startActivity(vIntent);
                }
                catch (Exception ignore) { }
            }
        });
        MenuPageButton MenuItem;
        View line;

        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.home),
                BitmapFactory.decodeResource(getResources(), R.drawable.home_light),
                "Home");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().ShowProfile(AppData.getLocalProfile());
            }
        });
        line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppDataFile.DpToPx(2)));
        ((LinearLayout.LayoutParams)line.getLayoutParams()).setMargins(0, AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2));
        line.setBackgroundColor(Color.BLACK);
        MenuPageContent.addView(line);
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.chat_inbox),
                BitmapFactory.decodeResource(getResources(), R.drawable.chat_inbox_light),
                "Messages");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().Navigate(UIView.CHAT_INBOX, false);
            }
        });
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.files_inbox),
                BitmapFactory.decodeResource(getResources(), R.drawable.files_inbox_light),
                "Files");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().Navigate(UIView.FILES_INBOX, false);
            }
        });
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.push_to_talk),
                BitmapFactory.decodeResource(getResources(), R.drawable.push_to_talk_light),
                "Push to talk (new)");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().Navigate(UIView.PTT, null);
            }
        });
        line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppDataFile.DpToPx(2)));
        ((LinearLayout.LayoutParams)line.getLayoutParams()).setMargins(0, AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2));
        line.setBackgroundColor(Color.BLACK);
        MenuPageContent.addView(line);
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.settings),
                BitmapFactory.decodeResource(getResources(), R.drawable.settings_light),
                "Settings");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().Navigate(UIView.SETTINGS, null);
            }
        });
        line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppDataFile.DpToPx(2)));
        ((LinearLayout.LayoutParams)line.getLayoutParams()).setMargins(0, AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2));
        line.setBackgroundColor(Color.BLACK);
        MenuPageContent.addView(line);
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.rating),
                BitmapFactory.decodeResource(getResources(), R.drawable.rating_light),
                "Rate and review");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                RateClicked();
            }
        });
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.about),
                BitmapFactory.decodeResource(getResources(), R.drawable.about_light),
                "About");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                ApplicationUI.getInstance().Navigate(UIView.ABOUT, null);
            }
        });
        MenuItem = new MenuPageButton(
                BitmapFactory.decodeResource(getResources(), R.drawable.privacy),
                BitmapFactory.decodeResource(getResources(), R.drawable.privacy_light),
                "Privacy Policy");
        MenuPageContent.addView(MenuItem);
        MenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClicked();
                Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/?id=intranet&tab=privacy"));
                startActivity(vIntent);
            }
        });
    }

    //
    // Actions

    private void AppBar_Clicked()
    {
        // Flips the labels on each tap and passes the new state on.
        IsAppBarLabelsVisible = !IsAppBarLabelsVisible;
        ApplicationUI.getInstance().ShowCommandLabels(IsAppBarLabelsVisible);
    }

    /**
     * Tries the market scheme first, then the store's web page, and shows a toast only when
     * neither can be handled.
     */
    private void RateClicked()
    {
        try
        {
            Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(vIntent);
        }
        catch (ActivityNotFoundException anfe)
        {
            try
            {
                Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(vIntent);
            }
            catch (ActivityNotFoundException anf)
            {
                Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the menu page. Opening it closes the contacts page first, so at most one page is
     * visible, and the app bar is hidden while either page shows.
     */
    private void MenuClicked()
    {
        if (IsMenuVisible)
        {
            IsMenuVisible = false;
            MenuButton.setBackgroundColor(AppData.getAppColor());
            MenuIcon.setImageResource(R.drawable.menu);
            MenuPage.setVisibility(View.GONE);
            AppBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // The app bar is not restored here because opening the menu hides it straight after.
            if (IsContactsVisible)
            {
                IsContactsVisible = false;
                ContactsButton.setBackgroundColor(AppData.getAppColor());
                ContactsIcon.setImageResource(R.drawable.contacts);
                ContactsPage.setVisibility(View.GONE);
            }
            IsMenuVisible = true;
            MenuButton.setBackgroundColor(AppData.getMenuPageBackgroundColor());
            MenuIcon.setImageResource(R.drawable.menu_dark);
            MenuPage.setVisibility(View.VISIBLE);
            AppBar.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of MenuClicked for the contacts page; opening it closes the menu page first.
     */
    private void ContactsClicked()
    {
        if (IsContactsVisible)
        {
            IsContactsVisible = false;
            ContactsButton.setBackgroundColor(AppData.getAppColor());
            ContactsIcon.setImageResource(R.drawable.contacts);
            ContactsPage.setVisibility(View.GONE);
            AppBar.setVisibility(View.VISIBLE);
        }
        else
        {
            if (IsMenuVisible)
            {
                IsMenuVisible = false;
                MenuButton.setBackgroundColor(AppData.getAppColor());
                MenuIcon.setImageResource(R.drawable.menu);
                MenuPage.setVisibility(View.GONE);
            }
            IsContactsVisible = true;
            ContactsButton.setBackgroundColor(AppData.getContactsPageBackgroundColor());
            ContactsIcon.setImageResource(R.drawable.contacts_dark);
            ContactsPage.setVisibility(View.VISIBLE);
            AppBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a contact row only when it has no parent, so adding the same row twice does nothing.
     * Tapping the row shows that contact's profile and calls ContactsClicked, which closes the
     * open contacts page.
     */
    public void AddOnlineContact(final OnlineContactUI UI)
    {
        if (UI.getParent() == null)
        {
            UI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationUI.getInstance().ShowProfile(UI.getContact());
                    ContactsClicked();
                }
            });
            ContactsItemPanel.addView(UI);
            // Right after addView the count is at least one, so the empty placeholder is hidden on
            // every add.
            if (ContactsItemPanel.getChildCount() > 0)
            {
                ContactsEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the row only if it is attached, and shows the empty placeholder once the last row is
     * gone.
     */
    public void RemoveOnlineContact(OnlineContactUI UI)
    {
        if (UI.getParent() != null)
        {
            ContactsItemPanel.removeView(UI);
            if (ContactsItemPanel.getChildCount() == 0)
            {
                ContactsEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    //
    // Handlers

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch hides labels opened from the app bar, before the event reaches its target.
        if (IsAppBarLabelsVisible)
        {
            IsAppBarLabelsVisible = false;
            ApplicationUI.getInstance().ShowCommandLabels(IsAppBarLabelsVisible);
        }

        // Hides the keyboard when a touch is released outside the focused text field.
        View v = getCurrentFocus();
        if (v instanceof EditText)
        {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen position into the field's parent coordinates. Example: field at
            // screen x 100 with left 20, tap at raw x 50 gives x = 50 + 20 − 100 = −30, which is
            // less than 20, so the tap is outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()))
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The event is always passed on, so the tapped view still gets the touch.
        return super.dispatchTouchEvent(event);
    }

    //
    // Events

    private static final int SELECT_SINGLE_PHOTO = 100;
    private static final int SELECT_MULTIPLE_FILES = 200;

    /**
     * Opens the system picker for a single openable image; onActivityResult uses the request code
     * to reach FileSelection.
     */
    public void PickSingleImageFile(EventSubscription profilePictureSelected)
    {
        FileSelection = profilePictureSelected;
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_SINGLE_PHOTO);
    }

    /**
     * Opens the picker for any type with multiple selection allowed; the result may come back as
     * one URI or as ClipData.
     */
    public void PickMultipleFiles(EventSubscription filesPicked)
    {
        FileSelection = filesPicked;
        Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        filePickerIntent.setType("*/*");
        filePickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(filePickerIntent, SELECT_MULTIPLE_FILES);
    }

    //
    // Utilities

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent ReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, ReturnedIntent);

        switch (requestCode)
        {
            case SELECT_SINGLE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try
                    {
                        // The second argument is the square of 200 dp in pixels; for example, 200
                        // dp becoming 400 px gives 160000.
                        Bitmap img = AppDataFile.GetScaledBitmap(ReturnedIntent.getData(), Math.pow(AppDataFile.DpToPx(200), 2));
                        // Any failure, such as a null intent, means the subscriber is not called
                        // at all.
                        FileSelection.getCallback().invoke(FileSelection.getSubscriber(), img);
                    }
                    catch (Exception ignored) { }
                }
                break;
            case SELECT_MULTIPLE_FILES:
                if (resultCode == RESULT_OK) {
                    try
                    {
                        List<Uri> pickedFiles = new ArrayList<>();
                        // One pick comes back in getData and several in ClipData. Below Jelly Bean
                        // with no data, an empty list is passed on.
                        if (ReturnedIntent.getData() != null)
                        {
                            pickedFiles.add(ReturnedIntent.getData());
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            ClipData clipData = ReturnedIntent.getClipData();
                            int count = clipData.getItemCount();
                            for(int i = 0; i < count; i++)
                            {
                                Uri uri = clipData.getItemAt(i).getUri();
                                // ClipData items without a URI are skipped.
                                if(uri != null) pickedFiles.add(uri);
                            }
                        }
                        FileSelection.getCallback().invoke(FileSelection.getSubscriber(), pickedFiles);
                    }
                    catch (Exception ignored) { }
                }
                break;
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of the content resolver's query. When the query
     * returns no cursor, it falls back to the URI's path.
     */
    public String getFileName(Uri uri)
    {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        String result;
        if (cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Reads SIZE as a string from the first row and parses it. With no cursor, it uses the length
     * of the file at the URI's path, which File reports as 0 when the file is missing.
     */
    public long getFileSize(Uri uri)
    {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        String result;
        if (cursor == null) {
            result = String.valueOf(new File(uri.getPath()).length());
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(OpenableColumns.SIZE);
            result = cursor.getString(idx);
            cursor.close();
        }
        return Long.parseLong(result);
    }

    public LinearLayout getCommandBar() {
        return CommandBar;
    }

    /**
     * Back closes whichever page is open first, then tries in-app navigation. When there is
     * nothing to go back to, it moves the task to the background instead of finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (IsMenuVisible)
            MenuClicked();
        else if (IsContactsVisible)
            ContactsClicked();
        else if (!ApplicationUI.getInstance().NavigateBack())
            moveTaskToBack(true);
    }

    /**
     * The first call only sets IsMenuPressed; every later call toggles the menu page.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (IsMenuPressed)
            MenuClicked();
        else
            IsMenuPressed = true;
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI. If there is no row but the file exists, it inserts one and returns
     * the insert's URI; otherwise it returns null.
     */
    public static Uri getContentUri(File file)
    {
        Cursor cursor = AppData.getIntranet().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { file.getAbsolutePath() }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // Example: row id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            return AppData.getIntranet().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else
            return null;
    }

    public static void PrintLog(String title, String message)
    {
        // Debug log whose tag is "Application: " followed by the title.
        Log.d("Application: " + title, message);
    }
}
