/*
 * An icon-only row button: a 35dp square image that swaps to the pressed bitmap over the app
 * colour on touch down, and back to the normal bitmap on a transparent background on release or
 * cancel.
 */
package intranet.UIControls;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import intranet.AppData;
import intranet.AppDataFile;

public class AppIconButton extends TableRow implements View.OnTouchListener
{
    private Bitmap Icon;
    private Bitmap IconPressed;

    ImageView IconView;

    public AppIconButton(Bitmap icon, Bitmap icon_pressed)
    {
        super(AppData.getIntranet());
        // Both bitmaps are stored before InitializeComponent, which shows Icon straight away.
        this.Icon = icon;
        this.IconPressed = icon_pressed;
        InitializeComponent();
    }

    private void InitializeComponent()
    {
        setGravity(Gravity.CENTER_VERTICAL);

        IconView = new ImageView(getContext());
        IconView.setImageBitmap(Icon);
        IconView.setLayoutParams(new TableRow.LayoutParams(AppDataFile.DpToPx(35), AppDataFile.DpToPx(35)));
        addView(IconView);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            setBackgroundColor(AppData.getAppColor());
            IconView.setImageBitmap(IconPressed);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            setBackgroundColor(AppData.getTransparentColor());
            IconView.setImageBitmap(Icon);
        }
        // Returning false leaves the event unconsumed, so a click listener on this row still runs.
        return false;
    }
}
