/*
 * A lazily created singleton that owns one object for each screen of the main activity and
 * switches between these screens. Navigate records the view and its state object as the current
 * entry and hides the old page. It then prepares the new page with that state, refills the
 * activity's shared command bar with the new page's buttons and shows the page. NavigateBack first
 * lets the visible page handle Back, then restores the top entry of the back stack in the same
 * way. The other methods pass contact, message and profile events on to the page that displays
 * them.
 */
package intranet;

import intranet.Enumeration.UIView;
import intranet.Messages.ChatMessage;
import intranet.Messages.FilesMessage;
import intranet.Messages.PttMessage;
import intranet.Messages.SharedFileInfo;
import intranet.UIControls.CommandButton;
import intranet.UIControls.OnlineContactUI;
import intranet.UIControls.PttContactUI;
import intranet.UIPages.AboutPage;
import intranet.UIPages.ChatInboxPage;
import intranet.UIPages.ChatPage;
import intranet.UIPages.FilesInboxPage;
import intranet.UIPages.FilesPage;
import intranet.UIPages.ProfilePage;
import intranet.UIPages.PttPage;
import intranet.UIPages.SettingsPage;
import intranet.UIPages.SimplePage;

import java.util.List;
import java.util.Stack;

public class ApplicationUI {
    private static ApplicationUI instance = null;
    /**
     * Entry for the visible view. It is null until the first Navigate, and methods that read its
     * view assume a page has already been shown.
     */
    private NavigationItem CurrentPage;
    private SimplePage CurrentUIPage;

    MainActivity RootPage;
    private ProfilePage profilePage;
    private ChatPage chatPage ;
    private FilesPage filesPage ;
    private ChatInboxPage chatInboxPage ;
    private FilesInboxPage filesInboxPage ;
    private PttPage pttPage ;
    private SettingsPage settingsPage ;
    private AboutPage aboutPage ;

    /**
     * Earlier entries. Navigate pushes one each time it leaves a page and NavigateBack pops them;
     * nothing here clears the stack.
     */
    Stack<NavigationItem> BackNavigationStack;

    /**
     * Every page wraps a view looked up in the activity returned by AppData.getIntranet, which the
     * cast requires to be a MainActivity.
     */
    private ApplicationUI(){
        BackNavigationStack=new Stack<>();
        RootPage = (MainActivity)AppData.getIntranet();
        profilePage=new ProfilePage( RootPage.findViewById(R.id.ProfilePage) );
        chatPage = new ChatPage( RootPage.findViewById(R.id.ChatPage) );
        filesPage = new FilesPage( RootPage.findViewById(R.id.FilesPage) );
        chatInboxPage = new ChatInboxPage( RootPage.findViewById(R.id.ChatInboxPage) );
        filesInboxPage = new FilesInboxPage( RootPage.findViewById(R.id.FilesInboxPage) );
        pttPage = new PttPage( RootPage.findViewById(R.id.PttPage) );
        settingsPage = new SettingsPage( RootPage.findViewById(R.id.SettingsPage) );
        aboutPage = new AboutPage( RootPage.findViewById(R.id.AboutPage) );
    }

    public void ShowProfile(UserProfile profile){
        // This is a reference comparison, so only the exact local profile object opens the local
        // view. Any other object, even one with the same ID, is shown as remote, and a fresh copy
        // is requested after the page is shown.
        if (profile == AppData.getLocalProfile()){
            Navigate(UIView.LOCAL_PROFILE,null);
        }else {
            Navigate(UIView.REMOTE_PROFILE,profile);
            ApplicationCore.getInstance().MakeRequest(profile.getID(),NetworkRequests.GET_PROFILE);
        }
    }

    /**
     * Created on first use; later calls return the same object.
     */
    public static ApplicationUI getInstance() {
        if(instance == null) {
            instance = new ApplicationUI();
        }
        return instance;
    }

    public void AddOnlineContactUI(OnlineContactUI contactUI){
        RootPage.AddOnlineContact(contactUI);
    }

    public void RemoveOnlineContactUI(OnlineContactUI contactUI){
        RootPage.RemoveOnlineContact(contactUI);
    }

    public void ProfileUpdated(UserProfile profile){
        // Refreshes a page only when that page is visible and shows this profile. Updates for any
        // other profile change nothing here.
        if (CurrentPage.getView()==UIView.REMOTE_PROFILE && profilePage.getCurrentProfile().getID()==profile.getID()){
            profilePage.Update();
        }else if (CurrentPage.getView()==UIView.CHAT && chatPage.getCurrentProfile().getID()==profile.getID()){
            chatPage.Update();
        }else if (CurrentPage.getView()==UIView.FILES && filesPage.getCurrentProfile().getID()==profile.getID()){
            filesPage.Update();
        }
    }

    /**
     * Acts only on the current page's buttons, which are the ones Navigate put in the command bar.
     */
    public void ShowCommandLabels(boolean show){
        for (CommandButton Command: CurrentUIPage.getCommands()) {
            Command.setLabelVisibility(show);
        }
    }

    public void ShowChat(UserProfile profile){
        Navigate(UIView.CHAT,profile);
    }

    public ChatPage getChatPage() {
        return chatPage;
    }

    public FilesPage getFilesPage() {
        return filesPage;
    }

    public void NewChatMessage(UserProfile profile){
        chatInboxPage.setLatestMessage(profile);
    }

    public void NewFilesMessage(UserProfile contact){
        filesInboxPage.setLatestMessage(contact);
    }

    public void NewPttMessage(PttMessage message){
        pttPage.receivePttMessageAsync(message);
    }

    public void ShowFiles(UserProfile profile){
        Navigate(UIView.FILES,profile);
    }

    public MainActivity getRootPage() {
        return RootPage;
    }

    public void Navigate(UIView view,Object state){
        // State is compared by reference. Navigating again to the same view with the same object
        // does nothing, so repeated taps push no duplicate entry. A different object for the same
        // view, such as CHAT for another profile, counts as a new entry.
        if (CurrentPage==null || view!=CurrentPage.getView() || state!=CurrentPage.getState()){
            // The first navigation has nothing to push, so Back from the first page finds an empty
            // stack.
            if (CurrentPage!=null){
                BackNavigationStack.push(CurrentPage);
            }
            CurrentPage =new NavigationItem(view,state);
            if (CurrentUIPage!=null){
                CurrentUIPage.Hide();
            }
            // The state must match the view: a UserProfile for REMOTE_PROFILE, CHAT and FILES, and
            // a Boolean for both inbox views. A wrong type makes the cast throw. LOCAL_PROFILE,
            // PTT, SETTINGS and ABOUT ignore the state.
            if (view==UIView.LOCAL_PROFILE){
                profilePage.setCurrentProfile(AppData.getLocalProfile());
                profilePage.setIsLocal(true);
                CurrentUIPage=profilePage;
            }else if (view==UIView.REMOTE_PROFILE){
                profilePage.setCurrentProfile((UserProfile)state);
                profilePage.setIsLocal(false);
                CurrentUIPage=profilePage;
            }else if (view==UIView.CHAT_INBOX){
                chatInboxPage.setIsNewMessageView((Boolean)state);
                CurrentUIPage=chatInboxPage;
            }else if (view==UIView.CHAT){
                chatPage.setCurrentProfile((UserProfile)state);
                CurrentUIPage=chatPage;
            } else if (view==UIView.FILES_INBOX){
                filesInboxPage.setIsNewMessageView((Boolean)state);
                CurrentUIPage=filesInboxPage;
            } else if (view==UIView.FILES){
                filesPage.setCurrentProfile((UserProfile)state);
                CurrentUIPage=filesPage;
            }else if (view==UIView.PTT){
                CurrentUIPage=pttPage;
            }else if (view==UIView.SETTINGS){
                CurrentUIPage=settingsPage;
            }else if (view==UIView.ABOUT){
                CurrentUIPage=aboutPage;
            }

            // All pages share one command bar, so it is emptied before the new page's buttons are
            // added.
            RootPage.getCommandBar().removeAllViews();

            for (CommandButton Command: CurrentUIPage.getCommands())
            {
                RootPage.getCommandBar().addView(Command);
            }

            CurrentUIPage.Show();
        }
    }

    /**
     * Returns true when Back was handled, either by the visible page itself or by restoring an
     * earlier entry. It returns false when neither applies.
     */
    public boolean NavigateBack(){
        boolean consumed=false;
        if (CurrentPage.getView()==UIView.LOCAL_PROFILE){
            consumed=profilePage.BackPressed();
        }else if (CurrentPage.getView()==UIView.REMOTE_PROFILE){
            consumed=profilePage.BackPressed();
        }else if (CurrentPage.getView()==UIView.CHAT_INBOX){
            consumed=chatInboxPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.CHAT){
            consumed=chatPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.FILES_INBOX){
            consumed=filesInboxPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.FILES){
            consumed=filesPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.PTT){
            consumed=pttPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.SETTINGS){
            consumed=settingsPage.BackPressed();
        }else if (CurrentPage.getView()==UIView.ABOUT){
            consumed=aboutPage.BackPressed();
        }

        if (!consumed){
            consumed=false;
            try {
                // pop throws on an empty stack. The catch then leaves CurrentPage and the visible
                // page unchanged, and false is returned.
                CurrentPage=BackNavigationStack.pop();

                // CurrentUIPage still refers to the page being left, because it is only reassigned
                // below.
                CurrentUIPage.Hide();

                if (CurrentPage.getView()==UIView.LOCAL_PROFILE){
                    profilePage.setCurrentProfile(AppData.getLocalProfile());
                    profilePage.setIsLocal(true);
                    CurrentUIPage=profilePage;
                }else if (CurrentPage.getView()==UIView.REMOTE_PROFILE){
                    profilePage.setCurrentProfile((UserProfile)CurrentPage.getState());
                    profilePage.setIsLocal(false);
                    CurrentUIPage=profilePage;
                }else if (CurrentPage.getView()==UIView.CHAT_INBOX){
                    // Inbox views always come back in normal mode, whatever Boolean was stored
                    // with the entry.
                    chatInboxPage.setIsNewMessageView(false);
                    CurrentUIPage=chatInboxPage;
                }else if (CurrentPage.getView()==UIView.CHAT){
                    chatPage.setCurrentProfile((UserProfile)CurrentPage.getState());
                    CurrentUIPage=chatPage;
                } else if (CurrentPage.getView()==UIView.FILES_INBOX){
                    filesInboxPage.setIsNewMessageView(false);
                    CurrentUIPage=filesInboxPage;
                } else if (CurrentPage.getView()==UIView.FILES){
                    filesPage.setCurrentProfile((UserProfile)CurrentPage.getState());
                    CurrentUIPage=filesPage;
                }else if (CurrentPage.getView()==UIView.PTT){
                    CurrentUIPage=pttPage;
                }else if (CurrentPage.getView()==UIView.SETTINGS){
                    CurrentUIPage=settingsPage;
                }else if (CurrentPage.getView()==UIView.ABOUT){
                    CurrentUIPage=aboutPage;
                }

                RootPage.getCommandBar().removeAllViews();

                for (CommandButton Command: CurrentUIPage.getCommands())
                {
                    RootPage.getCommandBar().addView(Command);
                }

                CurrentUIPage.Show();

                // Reached only after the pop and the page switch have succeeded.
                consumed=true;
            }catch (Exception ex){

            }
        }

        return consumed;
    }

    public boolean IsPttOn() {
        return pttPage.IsPttSwitchedOn();
    }

    public void AddPttContactUI(PttContactUI pttUI) {
        pttPage.AddPttContact(pttUI);
    }

    public void RemovePttContactUI(PttContactUI pttUI) {
        pttPage.RemovePttContact(pttUI);
    }

    /**
     * A null profile means no recipient is chosen. The text then becomes a draft on the chat page,
     * but only while that page is visible; otherwise nothing happens. With a recipient, a
     * ChatMessage built with the true flag is added to that profile.
     */
    public void SendChatMessage(UserProfile remoteProfile, String message) {
        if (remoteProfile==null){
            if (CurrentPage.getView()==UIView.CHAT){
                chatPage.MakeDraft(message);
            }
        }else {
            ChatMessage msg = new ChatMessage(remoteProfile, true, message);
            remoteProfile.AddChatMessage(msg);
        }
    }

    /**
     * Same rule as SendChatMessage: with no recipient the file list becomes a draft only while the
     * files page is visible.
     */
    public void SendFilesMessage(UserProfile remoteProfile, List<SharedFileInfo> filesInfo) {
        if (remoteProfile==null){
            if (CurrentPage.getView()==UIView.FILES){
                filesPage.MakeDraft(filesInfo);
            }
        }else {
            FilesMessage msg = new FilesMessage(remoteProfile, true, filesInfo);
            remoteProfile.AddFilesMessage(msg);
        }
    }
}
