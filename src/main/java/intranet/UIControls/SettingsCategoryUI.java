/*
 * Gives a settings row press feedback: on touch-down the row gets an app-color border and its icon
 * and label take the app color, and on release or cancel all three return to a transparent border
 * and black.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.R;

public class SettingsCategoryUI implements View.OnTouchListener {
    ImageView Icon;
    TextView Label;
    public SettingsCategoryUI(LinearLayout UI,ImageView Icon,TextView Label) {
        this.Icon=Icon;
        this.Label=Label;
        UI.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.drawable.border_one_dp_appcolor);
            Icon.setColorFilter(AppData.getAppColor());
            Label.setTextColor(AppData.getAppColor());
        }
        else if (motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL) {
            view.setBackgroundResource(R.drawable.border_one_dp_transparent);
            Icon.setColorFilter(Color.BLACK);
            Label.setTextColor(Color.BLACK);
        }
        // Returning false leaves the event unconsumed, so the row's own click handling still runs.
        return false;
    }
}
