/*
 * Lists chat conversations newest first and lets the user start one by picking a contact. The new
 * command opens a recipient selector filled with chat-enabled contacts that have a name; choosing
 * one opens that chat and closes the selector, and the back key also closes it. setLatestMessage
 * keeps the list ordered by moving a profile's inbox entry to the top.
 */
package intranet.UIPages;

import android.view.View;
import android.widget.LinearLayout;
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

public class ChatInboxPage extends SimplePage {
    TextView InboxEmpty;
    private CommandButton NewButton;
    private LinearLayout Content, RecipientSelectorContent;
    private LinearLayout RecipientSelectorItems;

    private void InitializeBar() {
        NewButton = new CommandButton();
        NewButton.setIconResource(R.drawable.add);
        NewButton.setLabelText("new");

        try {
            // getMethod finds only public methods, which is why the handlers it names are public;
            // if the lookup fails the button is left without a handler.
            NewButton.setClickedNotification(new EventSubscription(this, ChatInboxPage.class.getMethod("NewButton_Clicked")));
        } catch (Exception e) {
        }

        Commands.add(NewButton);
    }

    private void InitializeComponent(){
        Content = AppData.getIntranet().findViewById(R.id.ChatInboxPage_Content);
        RecipientSelectorContent = AppData.getIntranet().findViewById(R.id.ChatInboxPage_RecipientSelectorContent);
        RecipientSelectorItems = AppData.getIntranet().findViewById(R.id.ChatInboxPage_RecipientSelectorItems);
        InboxEmpty=AppData.getIntranet().findViewById(R.id.ChatInboxPage_Empty);
        RecipientSelectorContent.setVisibility(View.GONE);
    }

    public ChatInboxPage(View UI) {
        super(UI);
        InitializeComponent();
        InitializeBar();
    }

    public void NewButton_Clicked() {
        setIsNewMessageView(true);
    }
    public void RecipientSelected(UserProfile recipient){
        if (recipient!=null) {
            ApplicationUI.getInstance().ShowChat(recipient);
        }
        setIsNewMessageView(false);
    }

    public void setLatestMessage(UserProfile Profile){
        // Three cases: an entry never attached is inserted first, one attached lower down is moved
        // first, one already first stays; e.g. [A, B, C] with news for C becomes [C, A, B]. The
        // empty label is hidden once any entry exists.
        if (Profile.getChatInbox().getParent()==null){
            Content.addView(Profile.getChatInbox(),0);
        }
        else if (Content.indexOfChild(Profile.getChatInbox())!=0){
            Content.removeView(Profile.getChatInbox());
            Content.addView(Profile.getChatInbox(),0);
        }
        if (InboxEmpty.getVisibility()==View.VISIBLE){
            InboxEmpty.setVisibility(View.GONE);
        }
    }

    public void setIsNewMessageView(boolean value){
        if (value){
            // Items are rebuilt on each open; the close branch removes them all, and the hidden
            // new button keeps the selector from opening twice, so entries never stack up.
            for (UserProfile Profile : ApplicationCore.getInstance().getContacts().values()) {
                if (Profile.isChatEnabled()&&Profile.getName()!=null) {
                    RecipientSelectorItem Item=new RecipientSelectorItem(Profile);
                    try {
                        Item.setSelectedNotification(new EventSubscription(this, ChatInboxPage.class.getMethod("RecipientSelected", UserProfile.class)));
                    } catch (Exception e) {
                    }
                    RecipientSelectorItems.addView(Item);
                }
            }
            Animations.swipe_in_right(RecipientSelectorContent);
            NewButton.setVisibility(View.GONE);
        }
        else{
            RecipientSelectorItems.removeAllViews();
            Animations.swipe_out_right(RecipientSelectorContent);
            NewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean BackPressed(){
        // Returns true only when it closed the open selector; otherwise false lets the press pass
        // on.
        if (RecipientSelectorContent.getVisibility()==View.VISIBLE){
            setIsNewMessageView(false);
            return true;
        }
        return false;
    }
}
