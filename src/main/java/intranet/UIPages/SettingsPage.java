/*
 * Drives a settings screen with three category panels (permissions, notifications, files), each
 * hidden until its category row is clicked. Each toggle reads its flag, writes the inverse through
 * an AppData setter, then reads the flag back and redraws that row's checkbox tint and status
 * label. The file-permission flag gates the ask-files row: it greys that row out and blocks its
 * toggle. Current holds the one open panel, which category clicks replace and a back press closes.
 */
package intranet.UIPages;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.Android.Animations;
import intranet.AppData;
import intranet.R;
import intranet.UIControls.SettingsCategoryUI;

public class SettingsPage extends SimplePage {

    ImageView PermissionsSettingsChat_Checkbox;
    ImageView PermissionsSettingsFiles_Checkbox;
    ImageView PermissionsSettingsAskFiles_Checkbox;
    ImageView PermissionsSettingsPtt_Checkbox;
    ImageView NotificationsSettingsSounds_Checkbox;
    ImageView FilesSettingsReceivedFolder_EditIcon;

    View Permissions;
    View Notifications;
    View Files;

    /**
     * The open category panel, or null when none is open; the category clicks and BackPressed keep
     * it in step with the swipe animations.
     */
    View Current = null;

    TextView PermissionsSettingsChat_StatusLabel;
    TextView PermissionsSettingsFiles_StatusLabel;
    TextView PermissionsSettingsAskFiles_StatusLabel;
    TextView PermissionsSettingsPtt_StatusLabel;
    TextView NotificationsSettingsSounds_StatusLabel;
    TextView FilesSettingsReceivedFolder_PathLabel;

    /**
     * InitializeComponent must run first, because every setIs call below writes to views it looks
     * up.
     */
    public SettingsPage(View UI) {
        super(UI);
        InitializeComponent();
        // When file permission is off, the setIsFilesPermission call two lines down replaces this
        // ask-files display with the disabled look.
        setIsAskFilesPermission(AppData.isAskFilesEnabled());
        setIsChatPermission(AppData.getLocalProfile().isChatEnabled());
        setIsFilesPermission(AppData.getLocalProfile().isFileEnabled());
        setIsPttPermission(AppData.getLocalProfile().isPttEnabled());
        setIsSoundsNotification(AppData.isNotificationsSoundsEnabled());
        setReceivedFilesFolderPath(AppData.getReceivedFilesFolder().getPath());

    }

    /**
     * Views are looked up through AppData.getIntranet() rather than the UI root passed in, and all
     * three panels start hidden. The received-folder row only shows a "Not Supported" dialog. Its
     * touch listener outlines the row and shows the edit icon on ACTION_DOWN and reverts on
     * ACTION_UP or ACTION_CANCEL. It returns false, so the touch is not consumed and the click
     * still fires.
     */
    private void InitializeComponent(){
        Permissions = AppData.getIntranet().findViewById(R.id.SettingsPage_Permissions);
        Notifications = AppData.getIntranet().findViewById(R.id.SettingsPage_Notifications);
        Files = AppData.getIntranet().findViewById(R.id.SettingsPage_Files);

        PermissionsSettingsChat_Checkbox = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsChat_Checkbox);
        PermissionsSettingsFiles_Checkbox = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsFiles_Checkbox);
        PermissionsSettingsAskFiles_Checkbox = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsAskFiles_Checkbox);
        PermissionsSettingsPtt_Checkbox = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsPtt_Checkbox);
        NotificationsSettingsSounds_Checkbox = AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationsSettingsSounds_Checkbox);
        FilesSettingsReceivedFolder_EditIcon = AppData.getIntranet().findViewById(R.id.SettingsPage_FilesSettingsReceivedFolder_EditIcon);

        PermissionsSettingsChat_StatusLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsChat_StatusLabel);
        PermissionsSettingsFiles_StatusLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsFiles_StatusLabel);
        PermissionsSettingsAskFiles_StatusLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsAskFiles_StatusLabel);
        PermissionsSettingsPtt_StatusLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsPtt_StatusLabel);
        NotificationsSettingsSounds_StatusLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationsSettingsSounds_StatusLabel);
        FilesSettingsReceivedFolder_PathLabel = AppData.getIntranet().findViewById(R.id.SettingsPage_FilesSettingsReceivedFolder_PathLabel);

        LinearLayout PermissionsUI = AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsCategoryUI);
        LinearLayout NotificationsUI = AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationsSettingsCategoryUI);
        LinearLayout FilesUI = AppData.getIntranet().findViewById(R.id.SettingsPage_FilesSettingsCategoryUI);

        Permissions.setVisibility(View.GONE);
        Notifications.setVisibility(View.GONE);
        Files.setVisibility(View.GONE);

        SettingsCategoryUI PermissionsSettingsCategoryUI = new SettingsCategoryUI(
                PermissionsUI,
                AppData.getIntranet().findViewById(R.id.SettingsPage_PermssionsIcon),
                AppData.getIntranet().findViewById(R.id.SettingsPage_PermssionsLabel));

        SettingsCategoryUI NotificationsSettingsCategoryUI = new SettingsCategoryUI(
                NotificationsUI,
                AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationionsIcon),
                AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationsLabel));

        SettingsCategoryUI FilesSettingsCategoryUI = new SettingsCategoryUI(
                FilesUI,
                AppData.getIntranet().findViewById(R.id.SettingsPage_FilesIcon),
                AppData.getIntranet().findViewById(R.id.SettingsPage_FilesLabel));

        AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsChat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatPermissionClicked();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsFiles).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilesPermissionClicked();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsAskFiles).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AskFilesPermissionClicked();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_PermissionsSettingsPtt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PttPermissionClicked();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_NotificationsSettingsSounds).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundsNotificationClicked();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_FilesSettingsReceivedFolder).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppData.getIntranet());

                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle("Not Supported");
                        alertDialogBuilder.setMessage("Received files folder could not be changed!");
                        alertDialogBuilder.create().show();
                    }
                }
        );

        AppData.getIntranet().findViewById(R.id.SettingsPage_FilesSettingsReceivedFolder).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            v.setBackgroundResource(R.drawable.border_one_dp_appcolor);
                            FilesSettingsReceivedFolder_EditIcon.setVisibility(View.VISIBLE);
                        }
                        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            v.setBackgroundResource(R.drawable.border_one_dp_transparent);
                            FilesSettingsReceivedFolder_EditIcon.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }
        );

        PermissionsUI.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionsClicked();
                    }
                }
        );

        NotificationsUI.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationsClicked();
                    }
                }
        );

        FilesUI.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilesClicked();
                    }
                }
        );



    }

    private void setReceivedFilesFolderPath(String Path){
        FilesSettingsReceivedFolder_PathLabel.setText(Path);
    }

    /**
     * A black tint marks a checked box and a transparent tint an unchecked one; the same
     * convention holds in every setIs method.
     */
    private void setIsChatPermission(boolean isEnabled){
        if(isEnabled){
            PermissionsSettingsChat_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_ChatPermissionCheckedText));
            PermissionsSettingsChat_Checkbox.setColorFilter(Color.BLACK);
        }
        else{
            PermissionsSettingsChat_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_ChatPermissionUncheckedText));
            PermissionsSettingsChat_Checkbox.setColorFilter(Color.TRANSPARENT);
        }
    }

    /**
     * Whenever this runs, it restyles the dependent ask-files row as well as the files row.
     */
    private void setIsFilesPermission(boolean isEnabled){
        if(isEnabled){
            PermissionsSettingsFiles_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_FilesPermissionCheckedText));
            PermissionsSettingsFiles_Checkbox.setColorFilter(Color.BLACK);
            PermissionsSettingsAskFiles_Checkbox.setBackgroundResource(R.drawable.border_checkbox);
            // Restores the stored ask-files state, since an earlier call with false may have left
            // the disabled label and clear tint.
            setIsAskFilesPermission(AppData.isAskFilesEnabled());
        }
        else{
            PermissionsSettingsFiles_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_FilesPermissionUncheckedText));
            PermissionsSettingsFiles_Checkbox.setColorFilter(Color.TRANSPARENT);
            // Only the display is greyed out; the stored ask-files flag keeps its value and comes
            // back when files are re-enabled.
            PermissionsSettingsAskFiles_Checkbox.setBackgroundResource(R.drawable.border_checkbox_disabled);
            PermissionsSettingsAskFiles_Checkbox.setColorFilter(Color.TRANSPARENT);
            PermissionsSettingsAskFiles_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_SettingDisabledText));
        }
    }

    private void setIsAskFilesPermission(boolean isEnabled){
        if(isEnabled){
            PermissionsSettingsAskFiles_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_AskFilesPermissionCheckedText));
            PermissionsSettingsAskFiles_Checkbox.setColorFilter(Color.BLACK);
        }
        else{
            PermissionsSettingsAskFiles_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_AskFilesPermissionUncheckedText));
            PermissionsSettingsAskFiles_Checkbox.setColorFilter(Color.TRANSPARENT);
        }
    }

    private void setIsPttPermission(boolean isEnabled){
        if(isEnabled){
            PermissionsSettingsPtt_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_PttPermissionCheckedText));
            PermissionsSettingsPtt_Checkbox.setColorFilter(Color.BLACK);
        }
        else{
            PermissionsSettingsPtt_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_PttPermissionUncheckedText));
            PermissionsSettingsPtt_Checkbox.setColorFilter(Color.TRANSPARENT);
        }
    }

    private void setIsSoundsNotification(boolean isEnabled){
        if(isEnabled){
            NotificationsSettingsSounds_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_SettingCheckedText));
            NotificationsSettingsSounds_Checkbox.setColorFilter(Color.BLACK);
        }
        else{
            NotificationsSettingsSounds_StatusLabel.setText(AppData.getIntranet().getResources().getString(R.string.Settings_SettingUncheckedText));
            NotificationsSettingsSounds_Checkbox.setColorFilter(Color.TRANSPARENT);
        }
    }

    /**
     * The display is redrawn from the value read back after the write, not from the inverted local
     * value, so it shows what AppData holds.
     */
    private void SoundsNotificationClicked(){
        AppData.setIsNotificationsSoundsEnabled(!AppData.isNotificationsSoundsEnabled());
        setIsSoundsNotification(AppData.isNotificationsSoundsEnabled());

    }

    private void PttPermissionClicked(){
        // The write goes through AppData while the read uses the local profile; the redraw on the
        // next line relies on the setter updating that profile.
        AppData.setIsPttEnabled(!AppData.getLocalProfile().isPttEnabled());
        setIsPttPermission(AppData.getLocalProfile().isPttEnabled());
    }

    private void AskFilesPermissionClicked(){
        // While file permission is off, clicks on the ask-files row do nothing, matching its
        // greyed-out look.
        if(AppData.getLocalProfile().isFileEnabled()){
            AppData.setIsAskFilesEnabled(!AppData.isAskFilesEnabled());
            setIsAskFilesPermission(AppData.isAskFilesEnabled());
        }
    }

    private void FilesPermissionClicked(){
        // Toggling files also restyles the ask-files row through setIsFilesPermission.
        AppData.setIsFilesEnabled(!AppData.getLocalProfile().isFileEnabled());
        setIsFilesPermission(AppData.getLocalProfile().isFileEnabled());
    }

    private void ChatPermissionClicked(){
        AppData.setIsChatEnabled(!AppData.getLocalProfile().isChatEnabled());
        setIsChatPermission(AppData.getLocalProfile().isChatEnabled());
    }

    /**
     * Swipes out whatever panel is open, then swipes in the files panel and records it in Current.
     */
    private void FilesClicked(){
        if (Current != null){
            Animations.swipe_out_right(Current);
        }
        Current = Files;
        Animations.swipe_in_right(Current);
    }

    private void NotificationsClicked(){
        if (Current != null){
            Animations.swipe_out_right(Current);
        }
        Current = Notifications;
        Animations.swipe_in_right(Current);
    }

    private void PermissionsClicked(){
        if (Current != null){
            Animations.swipe_out_right(Current);
        }
        Current = Permissions;
        Animations.swipe_in_right(Current);
    }

    /**
     * Returns true when the back press closed an open panel, and false to leave it to the caller
     * when none was open.
     */
    @Override
    public boolean BackPressed(){
        if (Current != null){
            Animations.swipe_out_right(Current);
            Current = null;
            return true;
        }
        return false;
    }


}
