/*
 * A full-width vertical container that stacks message views in the order AddMessage receives them.
 */
package intranet.UIControls;

import android.view.View;
import android.widget.LinearLayout;

import intranet.AppData;

public class ThreadViewUI extends LinearLayout {
    public ThreadViewUI() {
        super(AppData.getIntranet());
        InitializeComponent();
    }

    private void InitializeComponent(){
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    public void AddMessage(View message){
        addView(message);
    }
}
