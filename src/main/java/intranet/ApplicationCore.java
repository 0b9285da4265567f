/*
 * ApplicationCore is a lazily created singleton that connects the network layer to the UI and owns
 * the shared contact table. Initialize must run before any other method, because it fills
 * Contacts, creates the network interface, registers this object's notification methods as
 * callbacks by reflection, and then connects. The Send methods turn UI message objects into
 * network drafts and send them on the calling thread. Incoming notifications are posted to the
 * main looper, where they look up or create the sender's contact and update the UI. MakeRequest
 * asks a peer for profile data. The peer's RequestReceivedNotification fills a response list in a
 * fixed order, and ResponseReceivedNotification reads that list back by index.
 */
package intranet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import intranet.Messages.ChatMessage;
import intranet.Messages.FilesMessage;
import intranet.Messages.MessageDeliveryStatus;
import intranet.Messages.PttMessage;
import intranet.Messages.SharedFileInfo;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class ApplicationCore {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    static ApplicationCore instance = null;
    /**
     * Assigned in Initialize and read only by the PTT and response handlers; the other methods
     * call ApplicationUI.getInstance() directly.
     */
    static ApplicationUI AppUI;
    ApplicationNetworkInterface AppNetwork;
    /**
     * Keyed by contact ID and seeded with the local profile. Entries are added the first time an
     * ID comes online or sends chat or files. This class only marks contacts offline and never
     * removes them.
     */
    Hashtable<String, UserProfile> Contacts;

    public Hashtable<String, UserProfile> getContacts() {
        return Contacts;
    }

    public static ApplicationCore getInstance() {
        if (instance == null)
            instance = new ApplicationCore();
        return instance;
    }

    /**
     * Calling this again replaces Contacts and AppNetwork, which drops every contact collected so
     * far.
     */
    public void Initialize() {
        // Initialize Contact List
        Contacts = new Hashtable<String, UserProfile>();
        Contacts.put(AppData.getLocalID(), AppData.getLocalProfile());
        // Initialize UI Interface
        AppUI = ApplicationUI.getInstance();
        // Initialize Network Interface
        AppNetwork = new ApplicationNetworkInterface();
        try {
            // Each handler is found with getMethod by its exact name and parameter type. Renaming
            // a handler or changing its parameter makes getMethod throw, the empty catch swallows
            // the exception, and connect is never reached.
            AppNetwork.setRequestReceivedNotification(new EventSubscription(this, ApplicationCore.class.getMethod("RequestReceivedNotification", NetworkRequest.class)));
            AppNetwork.setChatMessageReceivedNotification(new EventSubscription(this, ApplicationCore.class.getMethod("ChatMessageReceivedNotification", NetworkChatMessage.class)));
            AppNetwork.setFileMessageReceivedNotification(new EventSubscription(this, ApplicationCore.class.getMethod("FileMessageReceivedNotification", NetworkFileMessage.class)));
            AppNetwork.setPttMessageReceivedNotification(new EventSubscription(this, ApplicationCore.class.getMethod("PttMessageReceivedNotification", NetworkPttMessage.class)));
            AppNetwork.setOfflineContactNotification(new EventSubscription(this, ApplicationCore.class.getMethod("ContactOfflineNotification", String.class)));
            AppNetwork.setOnlineContactNotification(new EventSubscription(this, ApplicationCore.class.getMethod("ContactOnlineNotification", String.class)));
            // Connect to network
            AppNetwork.connect();
        } catch (Exception ex) {
        }
    }

    /**
     * The UI refresh is posted before sending, so it runs even if the send throws. Errors such as
     * an unknown receiver propagate to the caller.
     */
    public void SendChatMessage(final UserProfile contact, final ChatMessage message) throws Exception {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApplicationUI.getInstance().NewChatMessage(contact);
            }
        });

        NetworkChatMessage draft = new NetworkChatMessage();
        draft.setMessageBody(message.getMessageBody());
        draft.setReceiverID(contact.getID());
        draft.setSenderID(AppData.getLocalID());
        AppNetwork.sendChatMessage(draft);
    }

    /**
     * Works like SendChatMessage. It also hands the message's delivery-status object to the draft,
     * so progress recorded by the network layer shows on the UI's message.
     */
    public void SendFilesMessage(final UserProfile contact, final FilesMessage msg) throws Exception {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApplicationUI.getInstance().NewFilesMessage(contact);
            }
        });

        NetworkFileMessage draft = new NetworkFileMessage();
        draft.setFilesInfo(msg.getFilesInfo());
        draft.setReceiverID(contact.getID());
        draft.setSenderID(AppData.getLocalID());
        draft.setStatusUpdates(msg.getDeliveryStatus());
        AppNetwork.sendFileMessage(draft);
    }

    /**
     * Posts no UI update. The receiver ID comes from the PTT message's remote profile, so that
     * profile must be set before calling.
     */
    public void SendPttMessage(PttMessage message) throws Exception {
        NetworkPttMessage draft = new NetworkPttMessage();
        draft.VoiceStream = message.getAudioBytes();
        draft.setReceiverID(message.getRemoteProfile().getID());
        draft.setSenderID(AppData.getLocalID());
        AppNetwork.sendPttMessage(draft);
    }

    /**
     * Fills request's response list according to the request type, then sends it. For GET_PROFILE
     * the order is name, message, background, picture and a three-byte flag array.
     * ResponseReceivedNotification reads the entries in exactly that order (indices 0 to 4), so
     * the two methods must change together. An unrecognised type sends an empty list.
     */
    public void RequestReceivedNotification(NetworkRequest request) {
        List<byte[]> response = request.getResponse();
        if (request.getType() == NetworkRequests.GET_NAME) {
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getName()));
        } else if (request.getType() == NetworkRequests.GET_PROFILE) {
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getName()));
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getMessage()));
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getBackground()));
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getPicture()));
            // Flag bytes are ordered chat, file, PTT. GET_DEFAULT_TILES below uses the same order.
            response.add(new byte[]{AppDataFile.GetByte(AppData.getLocalProfile().isChatEnabled()), AppDataFile.GetByte(AppData.getLocalProfile().isFileEnabled()), AppDataFile.GetByte(AppData.getLocalProfile().isPttEnabled())});
        } else if (request.getType() == NetworkRequests.GET_MESSAGE) {
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getMessage()));
        } else if (request.getType() == NetworkRequests.GET_COLOR) {
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getBackground()));
        } else if (request.getType() == NetworkRequests.GET_PICTURE) {
            response.add(AppDataFile.GetBytes(AppData.getLocalProfile().getPicture()));
        } else if (request.getType() == NetworkRequests.GET_DEFAULT_TILES) {
            response.add(new byte[] {AppDataFile.GetByte(AppData.getLocalProfile().isChatEnabled()), AppDataFile.GetByte(AppData.getLocalProfile().isFileEnabled()), AppDataFile.GetByte(AppData.getLocalProfile().isPttEnabled())});
        }
        request.sendResponse(null);
    }

    /**
     * Runs on the main looper because it builds an AlertDialog. The sender is looked up or
     * created, a prompt listing every file name is built, and the files are then accepted either
     * by the user or automatically.
     */
    public void FileMessageReceivedNotification(final NetworkFileMessage files) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                UserProfile sender;
                if (Contacts.containsKey(files.getSenderID())) {
                    sender = Contacts.get(files.getSenderID());
                } else {
                    sender = new UserProfile(files.getSenderID());
                    Contacts.put(files.getSenderID(), sender);
                }
                String message;
                if (sender.getName() != null)
                    message = sender.getName();
                else
                    message = "User " + AppDataFile.GetDigitalID(sender.getID());
                message += " sent following files to you: \n\n";
                for (SharedFileInfo fileInfo : files.getFilesInfo())
                    message += fileInfo.getName() + "\n";
                message += "\nDo you want to receive these files?";

                final UserProfile profile = sender;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                for (SharedFileInfo fileInfo : files.getFilesInfo()) {
                                    // Only the last path element of the name the sender supplied
                                    // is kept, so "docs/a.txt" becomes "a.txt" and the file is
                                    // placed directly in the received-files folder.
                                    String localName = new File(String.valueOf(fileInfo.getName())).getName();
                                    // The unconfirmed extension is appended to the name, and the
                                    // path is then replaced by the one GenerateUniqueFileName
                                    // returns for it.
                                    File file = new File(new File(AppData.getReceivedFilesFolder().getPath(), localName + AppData.UnconfirmedFileExtension).getPath());
                                    file = new File(AppDataFile.GenerateUniqueFileName(file.getPath()));
                                    fileInfo.setFile(Uri.fromFile(file));
                                }
                                final FilesMessage msg = new FilesMessage(profile, false, files.getFilesInfo());
                                // The network draft shares the new message's status object, so
                                // status changes made while receiving appear on the displayed
                                // message.
                                files.setStatusUpdates(msg.getDeliveryStatus());
                                profile.AddFilesMessage(msg);
                                ApplicationUI.getInstance().NewFilesMessage(profile);
                                ApplicationUI.getInstance().getFilesPage().ScrollThreadViewToEnd();

                                // receiveData runs on its own thread to keep the main looper free.
                                // Status is set to Sending first, and becomes Sent afterwards
                                // unless it was set to Failed during the receive.
                                new Thread() {
                                    public void run() {
                                        msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Sending);
                                        files.receiveData();
                                        if (msg.getDeliveryStatus().getStatus() != MessageDeliveryStatus.Failed)
                                            msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Sent);
                                    }
                                }.start();
                                break;

                            default:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(AppData.getIntranet());
                builder.setMessage(message).setTitle("Files Received").setCancelable(false).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                // When asking is turned off, the listener is called directly with a null dialog,
                // which works because onClick never uses the dialog argument.
                if (AppData.isAskFilesEnabled())
                    builder.show();
                else
                    dialogClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Adds the received text to the sender's thread, creating the contact if the ID is new, then
     * refreshes the chat page and scrolls to the end.
     */
    public void ChatMessageReceivedNotification(final NetworkChatMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserProfile sender;

                if (Contacts.containsKey(message.getSenderID()))
                    sender = Contacts.get(message.getSenderID());
                else {
                    sender = new UserProfile(message.getSenderID());
                    Contacts.put(message.getSenderID(), sender);
                }

                ChatMessage msg = new ChatMessage(sender, false, message.getMessageBody());
                sender.AddChatMessage(msg);
                ApplicationUI.getInstance().NewChatMessage(sender);
                ApplicationUI.getInstance().getChatPage().ScrollThreadViewToEnd();
            }
        });
    }

    public void PttMessageReceivedNotification(final NetworkPttMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Audio is handed to the UI only when PTT is on globally and the sender is a known
                // contact that is tuned in with its speaker on. Unlike chat and files, an unknown
                // sender is dropped and not added to Contacts.
                if (AppUI.IsPttOn() && Contacts.containsKey(message.getSenderID()) && Contacts.get(message.getSenderID()).isPttTuned() && Contacts.get(message.getSenderID()).isPttSpeakerOn()) {
                    PttMessage msg = new PttMessage(null, false);
                    msg.setAudioBytes(message.VoiceStream);
                    ApplicationUI.getInstance().NewPttMessage(msg);
                }
            }
        });
    }

    public void ContactOfflineNotification(final String id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Assumes the ID is already in Contacts, which holds for any ID previously
                // reported online.
                Contacts.get(id).setIsOnline(false);
            }
        });
    }

    public void ContactOnlineNotification(final String id) {


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // A first sighting creates a bare profile marked online. Its name and other
                // details stay unset until a request fills them.
                if (Contacts.containsKey(id)) {
                    Contacts.get(id).setIsOnline(true);
                } else {
                    UserProfile NewContact = new UserProfile(id);
                    NewContact.setIsOnline(true);
                    Contacts.put(id, NewContact);
                }
            }
        });
    }

    /**
     * MakeRequest stores the queried peer as the receiver ID, so that ID selects the contact to
     * update. Each branch reads the response list by the indices RequestReceivedNotification
     * writes. Only a full GET_PROFILE reply raises ProfileUpdated on the UI.
     */
    public void ResponseReceivedNotification(final NetworkRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                UserProfile requested = Contacts.get(request.getReceiverID());
                int type = request.getType();
                List<byte[]> response = request.getResponse();
                if (type == NetworkRequests.GET_PROFILE) {
                    requested.setName(AppDataFile.GetString(response.get(0)));
                    requested.setMessage(AppDataFile.GetString(response.get(1)));
                    requested.setBackground(AppDataFile.GetColor(response.get(2)));
                    requested.setPicture(AppDataFile.GetImage(response.get(3)));
                    requested.setIsChatEnabled(AppDataFile.GetBoolean(response.get(4)[0]));
                    requested.setIsFileEnabled(AppDataFile.GetBoolean(response.get(4)[1]));
                    try {
                        // If the peer sends only two flag bytes, reading index 2 throws and PTT
                        // falls back to false.
                        requested.setIsPttEnabled(AppDataFile.GetBoolean(response.get(4)[2]));
                    } catch (Exception ex) {
                        requested.setIsPttEnabled(false);
                    }
                    AppUI.ProfileUpdated(Contacts.get(request.getReceiverID()));
                } else if (type == NetworkRequests.GET_NAME)
                    requested.setName(AppDataFile.GetString(response.get(0)));
                else if (type == NetworkRequests.GET_MESSAGE)
                    requested.setMessage(AppDataFile.GetString(response.get(0)));
                else if (type == NetworkRequests.GET_COLOR)
                    requested.setBackground(AppDataFile.GetColor(response.get(0)));
                else if (type == NetworkRequests.GET_PICTURE)
                    requested.setPicture(AppDataFile.GetImage(response.get(0)));
                else if (type == NetworkRequests.GET_DEFAULT_TILES) {
                    requested.setIsChatEnabled(AppDataFile.GetBoolean(response.get(0)[0]));
                    requested.setIsFileEnabled(AppDataFile.GetBoolean(response.get(0)[1]));
                    try {
                        requested.setIsPttEnabled(AppDataFile.GetBoolean(response.get(0)[2]));
                    } catch (Exception ex) {
                        requested.setIsPttEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Runs on a new thread so that connecting and sending happen off the caller. Any failure, such
     * as the peer not being in the live list, is swallowed, so no response will arrive and nothing
     * reports the error.
     */
    public void MakeRequest(final String id, final int type) {
        new Thread() {
            public void run() {
                final NetworkRequest request = new NetworkRequest();
                request.setSenderID(AppData.getLocalID());
                request.setReceiverID(id);
                request.setRequestType(type);
                try {
                    // The response callback is looked up by name through reflection, so it breaks
                    // if ResponseReceivedNotification is renamed.
                    request.setResponseReceived(new EventSubscription(ApplicationCore.getInstance(), ApplicationCore.class.getMethod("ResponseReceivedNotification", NetworkRequest.class)));
                    AppNetwork.sendRequest(request);
                } catch (Exception ex) {
                }
            }
        }.start();
    }

    public ApplicationNetworkInterface getNetwork() {
        return AppNetwork;
    }

}
