/*
 * A row-shaped text button: one centered, padded, single-line black label that turns white over
 * the app colour on touch down and returns to black on a transparent background on release or
 * cancel. The touch listener only repaints and never consumes the event, so click listeners added
 * by callers still fire.
 */
package intranet.UIControls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;

public class AppButton extends TableRow implements View.OnTouchListener
{
    String Text = "";
    TextView LabelView;

    public AppButton(Context context)
    {
        super(context);
        InitializeComponent();
    }

    /**
     * Text is assigned before InitializeComponent because that method copies it into the label;
     * the Context constructor leaves it empty.
     */
    public AppButton(String text)
    {
        super(AppData.getIntranet());
        this.Text = text;
        InitializeComponent();
    }

    private void InitializeComponent()
    {
        setGravity(Gravity.CENTER_VERTICAL);

        LabelView = new TextView(getContext());
        LabelView.setPadding(AppDataFile.DpToPx(5), AppDataFile.DpToPx(5), AppDataFile.DpToPx(5), AppDataFile.DpToPx(5));
        LabelView.setText(Text);
        LabelView.setTextSize(16);
        LabelView.setTextColor(Color.BLACK);

        LabelView.setSingleLine(true);
        LabelView.setGravity(Gravity.CENTER);
        addView(LabelView);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            setBackgroundColor(AppData.getAppColor());
            LabelView.setTextColor(Color.WHITE);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            setBackgroundColor(AppData.getTransparentColor());
            LabelView.setTextColor(Color.BLACK);
        }
        return false;
    }
}
