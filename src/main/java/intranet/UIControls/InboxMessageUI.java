/*
 * Shows one inbox row: the profile's name above a one-line preview of the last message, on the app
 * colour at alpha 31 of 255.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.UserProfile;

public class InboxMessageUI extends LinearLayout{
    UserProfile profile;
    private TextView displayName;
    private TextView lastMessage;

    public InboxMessageUI(UserProfile profile){

        super(AppData.getIntranet());
        InitializeComponent();
        // Update reads profile, so profile has to be assigned before that call.
        this.profile = profile;
        Update();
    }

    private void InitializeComponent(){
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)getLayoutParams()).setMargins(0,0,0, AppDataFile.DpToPx(1));
        setPadding(AppDataFile.DpToPx(10), AppDataFile.DpToPx(5), AppDataFile.DpToPx(10), AppDataFile.DpToPx(5));
        setBackgroundColor(Color.argb(31,
                Color.red(AppData.getAppColor()),
                Color.green(AppData.getAppColor()),
                Color.blue(AppData.getAppColor())));

        displayName = new TextView(getContext());
        displayName.setTextSize(16);
        displayName.setTextColor(Color.BLACK);
        addView(displayName);

        lastMessage = new TextView(getContext());
        lastMessage.setTextSize(12);
        lastMessage.setTextColor(Color.DKGRAY);
        lastMessage.setLines(1);
        addView(lastMessage);
    }



    public void setLastMessage(String messageBody){
        this.lastMessage.setText(messageBody);
    }


    public void Update(){
        displayName.setText(profile.getName());
    }

}
