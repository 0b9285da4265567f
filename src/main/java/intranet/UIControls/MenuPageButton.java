/*
 * A table row that pairs an icon with a single-line label. On touch-down it swaps to the pressed
 * bitmap, an app-coloured background and white text. Release or cancel restores the normal look.
 */
package intranet.UIControls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;

public class MenuPageButton extends TableRow implements View.OnTouchListener {
    private Bitmap Icon;
    private Bitmap IconPressed;
    String Text;

    ImageView IconView;
    TextView LabelView;

    public MenuPageButton(Bitmap icon, Bitmap iconPressed, String text){
        super(AppData.getIntranet());
        // All three fields are set before InitializeComponent because it reads Icon and Text.
        Text = text;
        Icon = icon;
        IconPressed = iconPressed;
        InitializeComponent();
    }

    private void InitializeComponent(){
        setGravity(Gravity.CENTER_VERTICAL);

        IconView = new ImageView(getContext());
        IconView.setImageBitmap(Icon);
        IconView.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(35), AppDataFile.DpToPx(35)));
        addView(IconView);

        LabelView = new TextView(getContext());
        LabelView.setPadding(AppDataFile.DpToPx(5),0,AppDataFile.DpToPx(5),0);
        LabelView.setText(Text);
        LabelView.setTextSize(18);
        LabelView.setTextColor(Color.BLACK);
        LabelView.setSingleLine(true);
        addView(LabelView);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundColor(AppData.getAppColor());
            IconView.setImageBitmap(IconPressed);
            LabelView.setTextColor(Color.WHITE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            setBackgroundColor(AppData.getTransparentColor());
            IconView.setImageBitmap(Icon);
            LabelView.setTextColor(Color.BLACK);
        }
        // Returning false lets the row's own touch handling run, so a click listener added by the
        // caller still fires.
        return false;
    }

}
