/*
 * Holds the app's process-wide state in static fields: the hosting activity, a persistent local
 * ID, the user's own profile, two app settings, and UI colours read from resources. Initialize
 * must run first. It stores the activity and, on its first call only, loads the colours, then the
 * ID, then the settings, then the profile. Each of these comes from a private file read through
 * AppDataFile, and falls back to defaults that are written out when the file is missing or
 * unreadable. Setters change the in-memory value and persist it: settings on the caller's thread,
 * profile flags on a background thread.
 */
package intranet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;

public class AppData {

            /* Dynamic Values */
    private static boolean initialized = false;
    /**
     * Private app files, each holding one AppDataFile table: the ID file has one cell, the profile
     * file five rows and the settings file two rows.
     */
    private static final String AppIDConstantFile = "AppIDConstant.cof";
    private static final String LocalProfileFile = "CurrentProfile.cof";
    private static final String AppSettingsFile = "AppSettings.cof";
    private static final String AppStateFile = "AppState.cof";
    /**
     * Replaced on every Initialize call, even after the first. All file, asset and resource access
     * goes through it, so it must be set before any other method here is used.
     */
    private static Activity Intranet;
    private static String localID;
    private static UserProfile LocalProfile;
    private static boolean isNotificationsSoundsEnabled;
    private static boolean isAskFilesEnabled;
    private static int MenuPageBackgroundColor, ContactsPageBackgroundColor, ContactsHighlightBackgroundColor, TransparentColor,
            AppColor, ChatTileColor, FilesTileColor, PttTileColor, DisabledViewColor, LightAppColor;
    /**
     * Twenty fully opaque colours, set only during the first Initialize and null before it.
     */
    private static int[] Accents;

            /* Constants */
    public static final float DisabledAppBarButtonAlpha = 0.4f;
    public static final float EnabledAppBarButtonAlpha = 1f;
        // Default profile picture
    private static final String DefaultProfilePicture = "AppImages/DefaultProfilePicture.png";
        // Communication Ports
    public static final int CommPortUDP = 9161, CommPortTCP = 9162;
        // Files transfer
    public static final int MaxDataCommit = 512 * 1024;
    public static final String UnconfirmedFileExtension = ".IntranetUnconfirmedSharedFile";
    private static final String ProtocolVersion = "1.0";



    public static String getProtocolVersion() {
        return ProtocolVersion;
    }

    public static UserProfile getLocalProfile() {
        return LocalProfile;
    }

    public static String getLocalID() {
        return localID;
    }

    public static int getChatTileColor() {
        return ChatTileColor;
    }

    public static int getFilesTileColor() {
        return FilesTileColor;
    }

    public static int getLightAppColor() {
        return LightAppColor;
    }

    public static int getDisabledViewColor() {
        return DisabledViewColor;
    }

    public static int getPttTileColor() {
        return PttTileColor;
    }

    public static int getTransparentColor() {
        return TransparentColor;
    }

    public static int[] getAccents() {
        return Accents;
    }

    public static int getAppColor() {
        return AppColor;
    }

    public static int getContactsHighlightBackgroundColor() {
        return ContactsHighlightBackgroundColor;
    }

    public static int getMenuPageBackgroundColor() {
        return MenuPageBackgroundColor;
    }

    public static int getContactsPageBackgroundColor() {
        return ContactsPageBackgroundColor;
    }

    /**
     * Settings setters write the settings file on the calling thread before returning.
     */
    public static void setIsNotificationsSoundsEnabled(boolean value) {
        isNotificationsSoundsEnabled = value;
        SaveAppSettings();
    }

    public static void setIsAskFilesEnabled(boolean value) {
        isAskFilesEnabled = value;
        SaveAppSettings();
    }

    /**
     * Profile setters change the shared LocalProfile and return before the write finishes, so the
     * background save stores whatever the profile holds when it runs. Calling one before
     * Initialize has loaded the profile throws, because LocalProfile is still null.
     */
    public static void setIsChatEnabled(boolean value) {
        LocalProfile.setIsChatEnabled(value);
        SaveAppProfileAsync();
    }

    public static void setIsFilesEnabled(boolean value) {
        LocalProfile.setIsFileEnabled(value);
        SaveAppProfileAsync();
    }

    public static void setIsPttEnabled(boolean value) {
        LocalProfile.setIsPttEnabled(value);
        SaveAppProfileAsync();
    }

    public static boolean isAskFilesEnabled() {
        return isAskFilesEnabled;
    }

    public static boolean isNotificationsSoundsEnabled() {
        return isNotificationsSoundsEnabled;
    }

    /**
     * Returns null when the asset cannot be opened or decoded, since the error is swallowed.
     * Try-with-resources closes the stream either way.
     */
    public static Bitmap getDefaultProfilePicture(){
        Bitmap Picture = null;
        try(InputStream Stream = Intranet.getAssets().open(DefaultProfilePicture)){
            Picture = BitmapFactory.decodeStream(Stream);
        }
        catch(Exception Error){}
        return Picture;
    }

    /**
     * Profile table layout, one column: row 0 name and row 1 message, both UTF-16LE; row 2 picture
     * as PNG bytes; row 3 background colour as four big-endian bytes; row 4 three flag bytes for
     * chat, files and Ptt.
     */
    private static void LoadLocalProfile(){
        LocalProfile = new UserProfile(localID);
        try{
            AppDataFile Profile = new AppDataFile();
            // A missing file makes openFileInput throw, and a short or corrupt file makes loadAll
            // return false or a later index fail. Every such case falls through to
            // ResetLocalProfile.
            if(Profile.loadAll(Intranet.openFileInput(LocalProfileFile))){
                LocalProfile.setName(Profile.getString(0, 0));
                LocalProfile.setMessage(Profile.getString(1, 0));
                LocalProfile.setPicture(AppDataFile.GetImage(Profile.getBytes(2, 0)));
                LocalProfile.setBackground(AppDataFile.GetColor(Profile.getBytes(3, 0)));
                LocalProfile.setIsChatEnabled(AppDataFile.GetBoolean(Profile.getBytes(4, 0)[0]));
                LocalProfile.setIsFileEnabled(AppDataFile.GetBoolean(Profile.getBytes(4, 0)[1]));
                LocalProfile.setIsPttEnabled(AppDataFile.GetBoolean(Profile.getBytes(4, 0)[2]));
                return;
            }
        }
        catch(Exception Error){}
        ResetLocalProfile();
    }

    /**
     * Defaults are empty texts, all three features on, a white background and the asset picture.
     * They are then written in the background so the next start finds a file.
     */
    private static void ResetLocalProfile(){
        LocalProfile = new UserProfile(localID);
        LocalProfile.setName("");
        LocalProfile.setMessage("");
        LocalProfile.setIsChatEnabled(true);
        LocalProfile.setIsFileEnabled(true);
        LocalProfile.setIsPttEnabled(true);
        LocalProfile.setBackground(Color.WHITE);
        LocalProfile.setPicture(getDefaultProfilePicture());
        SaveAppProfileAsync();
    }

    /**
     * The ID file holds one cell with the ID as UTF-16LE text. When it cannot be read, the
     * platform's ANDROID_ID is encoded, stored, and read back from the table, so the first run
     * decodes the ID the same way later runs do.
     */
    private static void LoadLocalAppID(){
        try{
            AppDataFile AppIDConstant = new AppDataFile();
            if(AppIDConstant.loadAll(Intranet.openFileInput(AppIDConstantFile))){
                localID = AppIDConstant.getString(0, 0);
                return;
            }
        }
        catch(Exception Error){}
        byte[] ID = AppDataFile.GetBytes(Settings.Secure.getString(Intranet.getContentResolver(), Settings.Secure.ANDROID_ID));
        AppDataFile AppIDConstant = new AppDataFile();
        AppIDConstant.createTable(1, 1);
        AppIDConstant.setCellData(0, 0, ID);
        try{
            AppIDConstant.save(Intranet.openFileOutput(AppIDConstantFile, Context.MODE_PRIVATE));
        }
        catch(Exception Error){}
        localID = AppIDConstant.getString(0, 0);
    }

    /**
     * Each call starts a new thread that reads LocalProfile when it runs, not when called. Saves
     * from separate calls take turns, so the last one to run writes the whole file.
     */
    public static void SaveAppProfileAsync(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AppData.class) {
                    AppDataFile Profile = new AppDataFile();
                    // Row order must match LoadLocalProfile. The colour goes through GetBytes(int)
                    // in big-endian order, which GetColor reads back; for example, white
                    // 0xFFFFFFFF becomes four 0xFF bytes.
                    Profile.createTable(5, 1);
                    Profile.setCellData(0, 0, AppDataFile.GetBytes(LocalProfile.getName()));
                    Profile.setCellData(1, 0, AppDataFile.GetBytes(LocalProfile.getMessage()));
                    Profile.setCellData(2, 0, AppDataFile.GetBytes(LocalProfile.getPicture()));
                    Profile.setCellData(3, 0, AppDataFile.GetBytes(LocalProfile.getBackground()));
                    Profile.setCellData(4, 0, new byte[] {AppDataFile.GetByte(LocalProfile.isChatEnabled()), AppDataFile.GetByte(LocalProfile.isFileEnabled()), AppDataFile.GetByte(LocalProfile.isPttEnabled())});
                    try{
                        Profile.save(Intranet.openFileOutput(LocalProfileFile, Context.MODE_PRIVATE));
                    }
                    catch(Exception Error){}
                }
            }
        }).start();
    }

    /**
     * Settings table layout: row 0 holds the ask-files flag and row 1 the notification-sound flag,
     * one byte each, where non-zero means true. On any read failure both default to true and the
     * file is rewritten with them.
     */
    private static void LoadAppSettings(){
        try{
            AppDataFile AppSettings = new AppDataFile();
            if(AppSettings.loadAll(Intranet.openFileInput(AppSettingsFile))){
                isAskFilesEnabled = AppDataFile.GetBoolean(AppSettings.getBytes(0, 0)[0]);
                isNotificationsSoundsEnabled = AppDataFile.GetBoolean(AppSettings.getBytes(1, 0)[0]);
                return;
            }
        }
        catch(Exception Error){}
        isAskFilesEnabled =isNotificationsSoundsEnabled = true;
        AppDataFile AppSettings = new AppDataFile();
        AppSettings.createTable(2, 1);
        AppSettings.setCellData(0, 0, new byte[] {AppDataFile.GetByte(isAskFilesEnabled)});
        AppSettings.setCellData(1, 0, new byte[]{AppDataFile.GetByte(isNotificationsSoundsEnabled)});
        try{
            AppSettings.save(Intranet.openFileOutput(AppSettingsFile, Context.MODE_PRIVATE));
        }
        catch(Exception Error){}
    }

    /**
     * Writes the same 2x1 layout LoadAppSettings reads. I/O errors are ignored, so a failed write
     * leaves the new in-memory values with an older or missing file.
     */
    public static void SaveAppSettings(){
        AppDataFile AppSettings = new AppDataFile();
        AppSettings.createTable(2, 1);
        AppSettings.setCellData(0, 0, new byte[] {AppDataFile.GetByte(isAskFilesEnabled)});
        AppSettings.setCellData(1, 0, new byte[]{AppDataFile.GetByte(isNotificationsSoundsEnabled)});
        try{
            AppSettings.save(Intranet.openFileOutput(AppSettingsFile, Context.MODE_PRIVATE));
        }
        catch(Exception Error){}
    }

    /**
     * Only the first call loads. Later calls just swap the activity reference, so colours, ID,
     * settings and profile keep their first values while the static state lives.
     */
    public static void Initialize(Activity app){
        Intranet = app;
        if(!initialized) {
            initialized = true;
            AppColor = Intranet.getResources().getColor(R.color.AppColor);
            MenuPageBackgroundColor = Intranet.getResources().getColor(R.color.MenuPageBackgroundColor);
            ContactsHighlightBackgroundColor = Intranet.getResources().getColor(R.color.ContactsHighlightBackgroundColor);
            ContactsPageBackgroundColor = Intranet.getResources().getColor(R.color.ContactsPageBackgroundColor);
            ChatTileColor = Intranet.getResources().getColor(R.color.ChatTileBackgroundColor);
            FilesTileColor = Intranet.getResources().getColor(R.color.FilesTileBackgroundColor);
            PttTileColor = Intranet.getResources().getColor(R.color.PttTileBackgroundColor);
            DisabledViewColor = Intranet.getResources().getColor(R.color.DisabledViewColor);
            LightAppColor = Intranet.getResources().getColor(R.color.LightAppColor);
            TransparentColor = Color.TRANSPARENT;
            // Order matters: LoadLocalProfile builds the UserProfile from localID, so the ID must
            // already be loaded.
            LoadLocalAppID();
            LoadAppSettings();
            LoadLocalProfile();


            Accents = new int[]{Color.argb(255, 164, 196, 0),
                                Color.argb(255, 96, 169, 23),
                                Color.argb(255, 0, 138, 0),
                                Color.argb(255, 0, 171, 169),
                                Color.argb(255, 27, 161, 226),
                                Color.argb(255, 62, 101, 225),
                                Color.argb(255, 106, 0, 255),
                                Color.argb(255, 170, 0, 255),
                                Color.argb(255, 244, 114, 208),
                                Color.argb(255, 216, 0, 115),
                                Color.argb(255, 162, 0, 37),
                                Color.argb(255, 229, 20, 0),
                                Color.argb(255, 250, 104, 0),
                                Color.argb(255, 240, 163, 10),
                                Color.argb(255, 227, 200, 0),
                                Color.argb(255, 130, 90, 44),
                                Color.argb(255, 109, 135, 100),
                                Color.argb(255, 100, 118, 135),
                                Color.argb(255, 118, 96, 138),
                                Color.argb(255, 135, 121, 78)};
        }
    }

    public static Activity getIntranet(){
        return Intranet;
    }

    /**
     * Uses the shared public Downloads directory rather than app-private storage. mkdir creates
     * only the last folder level.
     */
    public static File getReceivedFilesFolder(){
        File Return = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if(!Return.exists()) Return.mkdir();
        return Return;
    }

}
