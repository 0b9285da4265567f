/*
 * A fixed 88 dp square frame showing a bitmap icon and a white title centered at the bottom;
 * setIcon and setTitle fill it after construction.
 */
package intranet.UIControls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;

public class Tile extends FrameLayout {
    private TextView Title;
    private ImageView Icon;
    public Tile(){
        super(AppData.getIntranet());
        InitializeComponent();
    }
    /**
     * The title's margins of 10 are raw pixels, not converted through DpToPx.
     */
    private void InitializeComponent(){
        int Size=AppDataFile.DpToPx(88);
        setLayoutParams(new LayoutParams(Size,Size));

        Icon=new ImageView(getContext());
        addView(Icon);

        Title=new TextView(getContext());
        Title.setTextSize(14);
        Title.setTextColor(Color.WHITE);
        LayoutParams Params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        Params.setMargins(10,10,10,10);
        Params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        Title.setLayoutParams(Params);
        addView(Title);
    }

    @Override
    public void setBackgroundColor(int color){
        super.setBackgroundColor(color);
    }

    public void setIcon(Bitmap icon){
        Icon.setImageBitmap(icon);
    }
    public void setTitle(String title){
        Title.setText(title);
    }
}
