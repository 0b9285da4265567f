/*
 * A selectable row naming one recipient, with a checkbox that appears only in Multiple selection
 * mode. A tap's effect depends on whether the checkbox is showing. If it is visible, the tap
 * toggles isChecked and the check mark. If it is hidden and a subscription is set, the tap invokes
 * that subscription's callback with the subscriber and this row's Profile. Touch-down and release
 * recolour the row and the check mark.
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
import intranet.Enumeration.RecipientSelectionMode;
import intranet.EventSubscription;
import intranet.R;
import intranet.UserProfile;

public class RecipientSelectorItem extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    UserProfile Profile;

    TextView LabelView;

    FrameLayout CheckBox;
    ImageView CheckBoxImage;

    /**
     * The check state is kept apart from the mode. Switching back to Default hides the box but
     * keeps this value.
     */
    boolean isChecked;

    EventSubscription SelectedNotification;

    public RecipientSelectorItem(UserProfile profile){
        super(AppData.getIntranet());
        Profile = profile;
        InitializeComponent();
    }

    private void InitializeComponent(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        CheckBox = new FrameLayout(getContext());
        CheckBox.setVisibility(GONE);
        CheckBox.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(20), AppDataFile.DpToPx(20)));
        ((LayoutParams)CheckBox.getLayoutParams()).setMargins(AppDataFile.DpToPx(10), AppDataFile.DpToPx(10),0,AppDataFile.DpToPx(10));
        CheckBox.setBackgroundResource(R.drawable.border_checkbox);
        addView(CheckBox);

        CheckBoxImage = new ImageView(AppData.getIntranet());
        CheckBoxImage.setImageResource(R.drawable.check);
        CheckBoxImage.setColorFilter(Color.BLACK);
        CheckBoxImage.setLayoutParams(new FrameLayout.LayoutParams(AppDataFile.DpToPx(25), AppDataFile.DpToPx(25)));
        ((FrameLayout.LayoutParams)CheckBoxImage.getLayoutParams()).gravity = Gravity.CENTER;
        CheckBoxImage.setVisibility(GONE);
        CheckBox.addView(CheckBoxImage);

        LabelView = new TextView(getContext());
        LabelView.setPadding(AppDataFile.DpToPx(10),AppDataFile.DpToPx(5),AppDataFile.DpToPx(10),AppDataFile.DpToPx(5));
        LabelView.setText(Profile.getName());
        LabelView.setTextSize(18);
        LabelView.setTextColor(Color.BLACK);
        LabelView.setSingleLine(true);
        addView(LabelView);

        setOnClickListener(this);

        setOnTouchListener(this);
    }
    public void setIsChecked(boolean value){
        isChecked = value;
        if(isChecked)
            CheckBoxImage.setVisibility(VISIBLE);
        else
            CheckBoxImage.setVisibility(GONE);
    }
    public void setSelectionMode(RecipientSelectionMode value){
        // Any mode other than Default or Multiple leaves the box's visibility unchanged.
        if(value == RecipientSelectionMode.Default)
            CheckBox.setVisibility(GONE);
        else if(value == RecipientSelectionMode.Multiple)
            CheckBox.setVisibility(VISIBLE);
    }
    public boolean isChecked(){ return isChecked; }
    public UserProfile getProfile(){ return Profile; }
    public void setSelectedNotification(EventSubscription selectedNotification){ SelectedNotification = selectedNotification; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundColor(AppData.getAppColor());
            CheckBoxImage.setColorFilter(Color.WHITE);
            LabelView.setTextColor(Color.WHITE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            setBackgroundColor(AppData.getTransparentColor());
            CheckBoxImage.setColorFilter(Color.BLACK);
            LabelView.setTextColor(Color.BLACK);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The box's current visibility, not a stored mode, chooses between toggling and notifying.
        if(CheckBox.getVisibility() == VISIBLE)
            setIsChecked(!isChecked());
        else if(SelectedNotification != null){
            try {SelectedNotification.getCallback().invoke(SelectedNotification.getSubscriber(), Profile);
            } catch (Exception e) {}
        }
    }
}
