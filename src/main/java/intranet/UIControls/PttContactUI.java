/*
 * A push-to-talk list row for one contact: the name fills the left, followed by mic and speaker
 * checkboxes. Each check mark mirrors a flag stored on the UserProfile. Tapping a box toggles its
 * flag and shows or hides the check. Tapping anywhere else on the row opens the contact's profile
 * through ApplicationUI. Touch-down turns the background app-coloured and the name and both checks
 * white, and release or cancel restores them.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.ApplicationUI;
import intranet.R;
import intranet.UserProfile;

public class PttContactUI extends LinearLayout implements View.OnClickListener, View.OnTouchListener{

    UserProfile Contact;

    TextView Name;

    FrameLayout MicCheckBox;
    ImageView MicCheckBoxImage;
    FrameLayout SpeakerCheckBox;
    ImageView SpeakerCheckBoxImage;

    public PttContactUI(UserProfile contact){
        super(AppData.getIntranet());
        Contact = contact;
        // Both flags are forced on here because both check images start out visible. This way the
        // checks agree with the profile from the first draw.
        Contact.setIsPttSpeakerOn(true);
        Contact.setIsPttMicOn(true);
        InitializeComponent();
    }

    private void InitializeComponent(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Name = new TextView(getContext());
        Name.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) Name.getLayoutParams()).weight = 1;

        Name.setPadding(AppDataFile.DpToPx(10),AppDataFile.DpToPx(5),AppDataFile.DpToPx(10),AppDataFile.DpToPx(5));
        Name.setText(Contact.getName());
        Name.setTextSize(18);
        Name.setTextColor(Color.BLACK);
        Name.setSingleLine(true);
        addView(Name);

        MicCheckBox = new FrameLayout(getContext());
        MicCheckBox.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(20), AppDataFile.DpToPx(20)));
        ((LayoutParams) MicCheckBox.getLayoutParams()).setMargins(AppDataFile.DpToPx(15), AppDataFile.DpToPx(10), AppDataFile.DpToPx(10),AppDataFile.DpToPx(10));
        MicCheckBox.setBackgroundResource(R.drawable.border_checkbox);
        addView(MicCheckBox);

        MicCheckBoxImage = new ImageView(AppData.getIntranet());
        MicCheckBoxImage.setImageResource(R.drawable.check);
        MicCheckBoxImage.setColorFilter(Color.BLACK);
        MicCheckBoxImage.setLayoutParams(new FrameLayout.LayoutParams(AppDataFile.DpToPx(25),AppDataFile.DpToPx(25)));
        ((FrameLayout.LayoutParams) MicCheckBoxImage.getLayoutParams()).gravity = Gravity.CENTER;
        MicCheckBox.addView(MicCheckBoxImage);

        SpeakerCheckBox = new FrameLayout(getContext());
        SpeakerCheckBox.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(20), AppDataFile.DpToPx(20)));
        ((LayoutParams) SpeakerCheckBox.getLayoutParams()).setMargins(AppDataFile.DpToPx(10), AppDataFile.DpToPx(10), AppDataFile.DpToPx(15),AppDataFile.DpToPx(10));
        SpeakerCheckBox.setBackgroundResource(R.drawable.border_checkbox);
        addView(SpeakerCheckBox);

        SpeakerCheckBoxImage = new ImageView(AppData.getIntranet());
        SpeakerCheckBoxImage.setImageResource(R.drawable.check);
        SpeakerCheckBoxImage.setColorFilter(Color.BLACK);
        SpeakerCheckBoxImage.setLayoutParams(new FrameLayout.LayoutParams(AppDataFile.DpToPx(25), AppDataFile.DpToPx(25)));
        ((FrameLayout.LayoutParams) SpeakerCheckBoxImage.getLayoutParams()).gravity = Gravity.CENTER;
        SpeakerCheckBox.addView(SpeakerCheckBoxImage);

        MicCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MicButton_Clicked();
            }
        });
        SpeakerCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakerButton_Clicked();
            }
        });

        setOnClickListener(this);

        setOnTouchListener(this);
    }

    private void SpeakerButton_Clicked(){
        // The flag is flipped on the profile and then read back, so the check mark always shows
        // the stored state rather than a local copy.
        Contact.setIsPttSpeakerOn(!Contact.isPttSpeakerOn());
        if(Contact.isPttSpeakerOn())
            SpeakerCheckBoxImage.setVisibility(VISIBLE);
        else
            SpeakerCheckBoxImage.setVisibility(GONE);
    }
    private void MicButton_Clicked(){
        Contact.setIsPttMicOn(!Contact.isPttMicOn());
        if(Contact.isPttMicOn())
            MicCheckBoxImage.setVisibility(VISIBLE);
        else
            MicCheckBoxImage.setVisibility(GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundColor(AppData.getAppColor());
            SpeakerCheckBoxImage.setColorFilter(Color.WHITE);
            MicCheckBoxImage.setColorFilter(Color.WHITE);
            Name.setTextColor(Color.WHITE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            setBackgroundColor(AppData.getTransparentColor());
            SpeakerCheckBoxImage.setColorFilter(Color.BLACK);
            MicCheckBoxImage.setColorFilter(Color.BLACK);
            Name.setTextColor(Color.BLACK);
        }
        // Returning false lets onClick run; the row is clickable, so it takes ACTION_DOWN and UP or
        // CANCEL still arrive to restore the colours. Taps on the checkbox frames still reach their
        // own listeners.
        return false;
    }

    public UserProfile getContact() { return Contact; }

    @Override
    public void onClick(View v) {
        ApplicationUI.getInstance().ShowProfile(Contact);
    }
}
