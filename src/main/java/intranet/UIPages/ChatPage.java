/*
 * Shows one conversation at a time and sends typed messages to its profile. Each profile supplies
 * its own thread view; setCurrentProfile attaches it to ThreadView on first use and afterwards
 * only toggles visibility, so earlier threads stay attached but hidden. The send command is
 * enabled only while the text box holds text. MakeDraft opens a recipient selector so a text can
 * be forwarded: picking a contact shows that chat and puts the draft in the text box.
 */
package intranet.UIPages;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import intranet.Android.Animations;
import intranet.AppData;
import intranet.ApplicationCore;
import intranet.ApplicationUI;
import intranet.EventSubscription;
import intranet.R;
import intranet.UIControls.CommandButton;
import intranet.UIControls.RecipientSelectorItem;
import intranet.UserProfile;

public class ChatPage extends SimplePage {
    private CommandButton SendButton;
    private UserProfile CurrentProfile;
    private TextView displayName;
    private LinearLayout ThreadView, RecipientSelectorContent;
    private EditText TypeWriter;
    private ScrollView ThreadScroller;
    private String draft;
    private LinearLayout RecipientSelectorItems;

    private void InitializeBar() {
        SendButton = new CommandButton();
        SendButton.setIconResource(R.drawable.upload);
        // Starts disabled because the text box starts empty; TypeWriter_TextChanged enables it on
        // the first character.
        SendButton.setEnabled(false);
        SendButton.setLabelText("send");

        try {
            // The handler is looked up by name through reflection, so SendButton_Clicked must
            // remain public under this name.
            SendButton.setClickedNotification(new EventSubscription(this, ChatPage.class.getMethod("SendButton_Clicked")));
        } catch (Exception e) {
        }

        Commands.add(SendButton);
    }

    private void InitializeComponent() {
        displayName = getUIRoot().findViewById(R.id.ChatPage_displayName);
        TypeWriter = getUIRoot().findViewById(R.id.ChatPage_TypeWriter);
        ThreadView = AppData.getIntranet().findViewById(R.id.ChatPage_ThreadView);
        ThreadScroller = AppData.getIntranet().findViewById(R.id.ChatPage_ThreadScroller);
        RecipientSelectorContent = AppData.getIntranet().findViewById(R.id.ChatPage_RecipientSelectorContent);
        RecipientSelectorItems = AppData.getIntranet().findViewById(R.id.ChatPage_RecipientSelectorItems);
        RecipientSelectorContent.setVisibility(View.GONE);

        displayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUI.getInstance().ShowProfile(CurrentProfile);
            }
        });
        TypeWriter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TypeWriter_TextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        displayName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    displayName.setBackgroundColor(AppData.getAppColor());
                    displayName.setTextColor(Color.WHITE);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    displayName.setBackgroundColor(AppData.getTransparentColor());
                    displayName.setTextColor(Color.BLACK);
                }
                return false;
            }
        });
    }

    private void TypeWriter_TextChanged() {
        if (TypeWriter.getText().length() == 0) {
            SendButton.setEnabled(false);
        } else {
            SendButton.setEnabled(true);
        }
    }

    public void SendButton_Clicked() {
        if (CurrentProfile != null) {
            // The text is read before the box is cleared, and clearing it disables the send
            // command again through the text watcher.
            ApplicationUI.getInstance().SendChatMessage(CurrentProfile, TypeWriter.getText().toString());
            ScrollThreadViewToEnd();
            TypeWriter.setText("");
        }
    }

    public ChatPage(View UI) {
        super(UI);
        InitializeComponent();
        InitializeBar();
    }

    public void MakeDraft(String text){
        if (text!=null) {
            draft=text;
            setIsForwardView(true);
        }
    }
    private void setIsForwardView(boolean value){
        if (value){
            for (UserProfile Profile : ApplicationCore.getInstance().getContacts().values()) {
                if (Profile.isChatEnabled()&&Profile.getName()!=null) {
                    RecipientSelectorItem Item=new RecipientSelectorItem(Profile);
                    try {
                        Item.setSelectedNotification(new EventSubscription(this, ChatPage.class.getMethod("RecipientSelected", UserProfile.class)));
                    } catch (Exception e) {
                    }
                    RecipientSelectorItems.addView(Item);
                }
            }
            Animations.swipe_in_right(RecipientSelectorContent);
            SendButton.setVisibility(View.GONE);
        }
        else{
            RecipientSelectorItems.removeAllViews();
            Animations.swipe_out_right(RecipientSelectorContent);
            SendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the name of CurrentProfile; setCurrentProfile calls it only after a non-null profile
     * is set.
     */
    public void Update() {
        displayName.setText(CurrentProfile.getName());
    }

    public void setCurrentProfile(UserProfile value) {
        // Any open forward selector is closed first, then the old thread is hidden before the new
        // one is attached or shown; passing null hides the old thread and blanks the name.
        setIsForwardView(false);
        if (CurrentProfile != null) {
            CurrentProfile.getChatThread().setVisibility(View.GONE);
        }
        CurrentProfile = value;
        if (CurrentProfile != null) {
            if (CurrentProfile.getChatThread().getParent() == null) {
                ThreadView.addView(CurrentProfile.getChatThread());
            }
            CurrentProfile.getChatThread().setVisibility(View.VISIBLE);
            Update();
        } else {
            displayName.setText("");
        }
    }

    public void ScrollThreadViewToEnd() {
        // Posting defers the scroll until queued layout work has run, so a message added just
        // before is included.
        ThreadScroller.post(new Runnable() {
            @Override
            public void run() {
                ThreadScroller.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public UserProfile getCurrentProfile() {
        return CurrentProfile;
    }
    public void RecipientSelected(UserProfile recipient){
        if (recipient!=null) {
            ApplicationUI.getInstance().ShowChat(recipient);
            // The draft is placed after ShowChat is called; a null recipient only closes the
            // selector.
            TypeWriter.setText(draft);
        }
        setIsForwardView(false);
    }

    @Override
    public boolean BackPressed(){
        if (RecipientSelectorContent.getVisibility()==View.VISIBLE){
            setIsForwardView(false);
            return true;
        }
        return false;
    }

}
