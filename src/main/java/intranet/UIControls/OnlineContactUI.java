/*
 * A table row that shows a contact's name and highlights while pressed. Update decides visibility:
 * a null contact, or a profile whose name is null, gives a GONE row instead of a blank one.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.UserProfile;

public class OnlineContactUI extends TableRow implements View.OnTouchListener {

    UserProfile Contact;
    TextView Name;

    public OnlineContactUI(UserProfile contact){
        super(AppData.getIntranet());
        InitializeComponent();
        // InitializeComponent does not read Contact, so Contact can be assigned afterwards. Update
        // has to follow so the name and visibility reflect it.
        Contact = contact;
        Update();
    }
    private void InitializeComponent(){
        setPadding(0,5,0,5);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AppDataFile.DpToPx(35));

        Name = new TextView(getContext());
        Name.setTextSize(18);
        Name.setTextColor(Color.BLACK);
        Name.setPadding(AppDataFile.DpToPx(5),0,AppDataFile.DpToPx(5),0);
        addView(Name);

        setOnTouchListener(this);
    }

    public UserProfile getContact(){return  Contact;}

    public void Update(){
        if(Contact != null && Contact.getName() != null){
            Name.setText(Contact.getName());
            setVisibility(VISIBLE);
        }
        else setVisibility(GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundColor(AppData.getContactsHighlightBackgroundColor());
            Name.setTextColor(Color.WHITE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            setBackgroundColor(AppData.getTransparentColor());
            Name.setTextColor(Color.BLACK);
        }
        return false;
    }
}
