/*
 * A vertical command button: an icon inside a drawable-backed frame, with an optional label below
 * that expands or collapses through Animations. Touch down tints the frame white and the icon the
 * app colour; up, cancel or hover exit clears the frame tint and turns the icon white. A click
 * invokes the stored subscription's callback on its subscriber and does nothing when none is set.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.Android.Animations;
import intranet.AppData;
import intranet.AppDataFile;
import intranet.EventSubscription;
import intranet.R;

public class CommandButton extends LinearLayout
{
    FrameLayout IconButton;
    ImageView IconView;
    TextView Label;

    EventSubscription ClickedNotification;

    public CommandButton()
    {
        super(AppData.getIntranet());
        InitializeComponent();
    }

    private void InitializeComponent()
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)getLayoutParams()).setMargins(AppDataFile.DpToPx(10), AppDataFile.DpToPx(0), AppDataFile.DpToPx(10), AppDataFile.DpToPx(0));

        IconButton = new FrameLayout(getContext());
        IconButton.setBackgroundResource(R.drawable.background_command_button);
        IconButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(IconButton);

        IconView = new ImageView(getContext());
        IconView.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(32), AppDataFile.DpToPx(32)));
        IconButton.addView(IconView);

        Label = new TextView(getContext());
        Label.setGravity(Gravity.CENTER);
        Label.setTextColor(Color.WHITE);
        Label.setVisibility(GONE);
        Label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 0));
        ((LayoutParams)Label.getLayoutParams()).setMargins(AppDataFile.DpToPx(0), AppDataFile.DpToPx(2), AppDataFile.DpToPx(0), AppDataFile.DpToPx(0));
        Label.setTextSize(12);
        addView(Label);

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (ClickedNotification != null)
                {
                    try { ClickedNotification.getCallback().invoke(ClickedNotification.getSubscriber(), null); } catch (Exception e) {}
                }
            }
        });

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT)
                {
                    ButtonReleased();
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ButtonPressed();
                }
                return false;
            }
        });
    }

    private void ButtonPressed()
    {
        // SRC_IN keeps the shape of the background but fills it solid white.
        IconButton.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        IconView.setColorFilter(AppData.getAppColor());
    }
    private void ButtonReleased()
    {
        IconButton.getBackground().clearColorFilter();
        IconView.setColorFilter(Color.WHITE);
    }

    public void setIconResource(int id)
    {
        IconView.setImageResource(id);
    }

    public void setLabelText(String text)
    {
        Label.setText(text);
    }

    /**
     * The label starts gone with zero height, so it is shown by the expand animation and not by a
     * plain visibility change.
     */
    public void setLabelVisibility(boolean visible)
    {
        if (visible)
        {
            Animations.expand(Label, 50);
        }
        else
        {
            Animations.collapse(Label, 50);
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        if (enable)
            setAlpha(AppData.EnabledAppBarButtonAlpha);
        else
            setAlpha(AppData.DisabledAppBarButtonAlpha);
    }

    @Override
    public boolean isEnabled()
    {
        return super.isEnabled();
    }

    public void setClickedNotification(EventSubscription ClickedNotification)
    {
        this.ClickedNotification = ClickedNotification;
    }

}
