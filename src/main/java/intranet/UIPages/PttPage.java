/*
 * Push-to-talk screen: a power switch readies the microphone and speaker, holding the record
 * button captures microphone audio to a cache file, and releasing it reads that file and sends one
 * PttMessage per selected recipient, each on its own thread. Incoming messages are written to a
 * second cache file and played one after another. The micStatus field is shared by the UI thread
 * and background threads: it sets the button look through setMicStatus, keeps the timer loop
 * running while Recording, and tells the capture thread whether to stop itself. Command bar
 * buttons move between the main view, the editor and the recipient selector.
 */
package intranet.UIPages;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import intranet.Android.Animations;
import intranet.AppData;
import intranet.ApplicationCore;
import intranet.Enumeration.RecipientSelectionMode;
import intranet.EventSubscription;
import intranet.MainActivity;
import intranet.Messages.PttMessage;
import intranet.R;
import intranet.UIControls.CommandButton;
import intranet.UIControls.PttContactUI;
import intranet.UIControls.RecipientSelectorItem;
import intranet.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Every method that touches views is called from UI callbacks or from runnables posted to the main
 * looper; background threads touch only the recorder, the player, the files and the status fields.
 */
public class PttPage extends SimplePage {
    /**
     * The three count labels are hidden for PoweredOff and UnknownError and shown for Ready;
     * Recording and Sending leave them as they were.
     */
    private TextView SpeakToCount, ListenFromCount, TunedDevicesCount, TimerText, StatusText;
    Switch PowerSwitch;
    ImageView RecordButtonIcon;
    FrameLayout RecordButtonBackground;
    View EditorContent, RecipientSelectorContent;
    LinearLayout RecipientSelectorItems, TunedDevices;

    /**
     * Written on the UI thread through setMicStatus and read by the timer, capture and
     * delayed-reset code.
     */
    MicrophoneStatus micStatus;
    /**
     * PoweredOff, Ready or Playing; a receive thread sets Playing just before its player starts,
     * and StopPlaying puts Ready back when that clip completes unless power is off.
     */
    SpeakerStatus speakerStatus;
    /**
     * Each press builds a new recorder here; release, cancel, power-off or the capture thread
     * itself stops it through StopRecording.
     */
    MediaRecorder CaptureMedia;
    MediaPlayer PlayMedia;

    /**
     * Static, so shared by every page; the File objects are set on each power-on by
     * InitializeMedia and are null before the first one.
     */
    private static File tempRecordFile;
    private static File tempPlayFile;
    /**
     * Number of tuned contacts with the speaker on: AddPttContact adds one, RemovePttContact takes
     * one off, SaveButton_Clicked recounts from scratch.
     */
    int listenFrom = 0;

    private CommandButton DoneButton, EditButton, SaveButton, SelectButton;

    /**
     * Contacts with the microphone on; a release sends to a copy of this list taken at that
     * moment.
     */
    ArrayList<UserProfile> PttRecipients;

    /**
     * InitializeComponent must run first and InitializeBar second, because the PoweredOff setup
     * that follows colours the looked-up views and disables EditButton.
     */
    public PttPage(View UI) {
        super(UI);

        InitializeComponent();
        InitializeBar();
        PttRecipients = new ArrayList<>();

        //Set default UI state
        setMicStatus(MicrophoneStatus.PoweredOff);
    }

    /**
     * Only Edit starts visible; Save, Select and Done appear as the editor and selector open and
     * close.
     */
    private void InitializeBar() {
        EditButton = new CommandButton();
        EditButton.setIconResource(R.drawable.edit);
        EditButton.setLabelText("edit");

        SaveButton = new CommandButton();
        SaveButton.setVisibility(View.GONE);
        SaveButton.setLabelText("save");
        SaveButton.setIconResource(R.drawable.save);

        SelectButton = new CommandButton();
        SelectButton.setVisibility(View.GONE);
        SelectButton.setLabelText("select");
        SelectButton.setIconResource(R.drawable.add);

        DoneButton = new CommandButton();
        DoneButton.setVisibility(View.GONE);
        DoneButton.setLabelText("done");
        DoneButton.setIconResource(R.drawable.check);

        try {
            // Handlers are found by name with getMethod, which sees only public methods, so the
            // four click methods must stay public and take no arguments; a failed lookup is
            // swallowed and leaves that button and the ones after it with no handler.
            EditButton.setClickedNotification(new EventSubscription(this, PttPage.class.getMethod("EditButton_Clicked")));
            SaveButton.setClickedNotification(new EventSubscription(this, PttPage.class.getMethod("SaveButton_Clicked")));
            SelectButton.setClickedNotification(new EventSubscription(this, PttPage.class.getMethod("SelectButton_Clicked")));
            DoneButton.setClickedNotification(new EventSubscription(this, PttPage.class.getMethod("DoneButton_Clicked")));
        } catch (Exception x) {
        }
        Commands.add(EditButton);
        Commands.add(SaveButton);
        Commands.add(SelectButton);
        Commands.add(DoneButton);
    }

    /**
     * Views are looked up on the activity from AppData.getIntranet(), not on the view passed to
     * the constructor. The touch listener returns true for every event so the record button keeps
     * the gesture and receives ACTION_UP or ACTION_CANCEL; move events are ignored.
     */
    private void InitializeComponent() {
        //Initialize components
        SpeakToCount = AppData.getIntranet().findViewById(R.id.PttPage_SpeakToCount);
        ListenFromCount = AppData.getIntranet().findViewById(R.id.PttPage_ListenFromCount);
        TunedDevicesCount = AppData.getIntranet().findViewById(R.id.PttPage_TunedDevicesCount);
        TimerText = AppData.getIntranet().findViewById(R.id.PttPage_TimerText);
        StatusText = AppData.getIntranet().findViewById(R.id.PttPage_StatusText);
        PowerSwitch = AppData.getIntranet().findViewById(R.id.PttPage_PowerSwitch);
        RecordButtonIcon = AppData.getIntranet().findViewById(R.id.PttPage_RecordButtonIcon);
        RecordButtonBackground = AppData.getIntranet().findViewById(R.id.PttPage_RecordButtonBackground);
        EditorContent = AppData.getIntranet().findViewById(R.id.PttPage_EditorContent);
        RecipientSelectorContent = AppData.getIntranet().findViewById(R.id.PttPage_RecipientSelectorContent);
        RecipientSelectorItems = AppData.getIntranet().findViewById(R.id.PttPage_RecipientSelectorItems);
        TunedDevices = AppData.getIntranet().findViewById(R.id.PttPage_TunedDevices);

        //Handle Switch Toggle
        EditorContent.setVisibility(View.GONE);
        RecipientSelectorContent.setVisibility(View.GONE);
        PowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PowerSwitchToggled();
            }
        });

        RecordButtonBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    RecordButtonPressedAsync();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    RecordButtonReleasedAsync();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    RecordButtonCancelled();
                }
                return true;
            }
        });
    }

    //Microphone Methods:
    private boolean InitializeMedia() {
        // Only builds File objects in the cache directory and registers them for deletion on exit;
        // nothing is created on disk. It returns false only if that throws, and PowerSwitchToggled
        // then unchecks the switch.
        boolean result = false;
        try {
            tempRecordFile = new File(AppData.getIntranet().getCacheDir(), "record.ptt");
            tempPlayFile = new File(AppData.getIntranet().getCacheDir(), "play.ptt");
            tempPlayFile.deleteOnExit();
            tempRecordFile.deleteOnExit();
            result = true;
        } catch (Exception x) {
        }
        return result;
    }

    private void StartTimerAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 5 ms while the status stays Recording and posts the text to the main
                // thread. For 3070 ms elapsed, hundredths is 307 % 100 = 7 and seconds is 3,
                // giving "03.07"; seconds never wrap, so 125000 ms shows "125.00".
                long startTime = System.currentTimeMillis();
                while (micStatus == MicrophoneStatus.Recording) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    final long hundredths = (elapsedTime / 10) % 100;
                    final long seconds = elapsedTime / 1000;
                    // tempHundredths is final so the posted runnable can capture it; tempSeconds
                    // gets a final copy below for the same reason.
                    String tempSeconds; final String tempHundredths;
                    if (seconds < 10) {
                        tempSeconds = "0" + seconds;
                    }
                    else {
                        tempSeconds = "" + seconds;
                    }
                    if (hundredths < 10) {
                        tempHundredths = "0" + hundredths;
                    }
                    else {
                        tempHundredths = "" + hundredths;
                    }
                    final String finalTempSeconds = tempSeconds;
                    // Posts from the last passes may land after the loop ends; the reset from
                    // StopTimerAsync 1.5 s later overwrites them.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    TimerText.setText(finalTempSeconds + "." + tempHundredths);
                                }
                            }
                    );
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                    }
                }
            }
        });
        t.start();
    }

    /**
     * The 1.5 s wait keeps the final time and the Sending or Cancelled state on screen. The reset
     * then returns to Ready only from those two states, so a power-off during the wait keeps
     * PoweredOff, and presses during the wait are ignored because pressing needs Ready.
     */
    private void StopTimerAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    TimerText.setText("00.00");
                                    if (micStatus == MicrophoneStatus.Sending || micStatus == MicrophoneStatus.Cancelled) {
                                        setMicStatus(MicrophoneStatus.Ready);
                                    }
                                }
                            }
                    );
                } catch (Exception x) {

                }
            }
        });

        t.start();
    }

    /**
     * Runs from the completion listener; setting Ready is what lets a receive thread waiting in
     * its loop go on to play the next clip.
     */
    private void StopPlaying(MediaPlayer player) {
        player.stop();
        player.release();
        if (speakerStatus != SpeakerStatus.PoweredOff) {
            speakerStatus = SpeakerStatus.Ready;
        }
    }

    // Release runs even when stop throws, as it does after a very short press, so the microphone
    // is let go; the exception still reaches the caller.
    private void StopRecording() {
        try {
            CaptureMedia.stop();
        } finally {
            CaptureMedia.release();
        }
    }

    /**
     * The recording is dropped, not sent. If the capture thread has not created its recorder yet,
     * stopping here fails and is ignored, and that thread stops its own recorder once it sees the
     * status is no longer Recording.
     */
    private void RecordButtonCancelled() {
        if (micStatus == MicrophoneStatus.Recording) {
            setMicStatus(MicrophoneStatus.Cancelled);
            StopTimerAsync();
            try {
                StopRecording();
            } catch (Exception x) {
            }
        }
    }

    private void RecordButtonReleasedAsync() {
        if (micStatus == MicrophoneStatus.Recording) {
            // The status changes first so the timer loop ends and a capture thread that has not
            // started yet stops itself.
            setMicStatus(MicrophoneStatus.Sending);
            StopTimerAsync();
            // Copied on the UI thread, so later edits to PttRecipients do not change who gets this
            // clip.
            final ArrayList<UserProfile> recipients = new ArrayList<>(PttRecipients);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If stopping throws, as after a very short press, the catch skips the
                        // read and no message is sent.
                        StopRecording();

                        // The whole file goes into one array sized by its length and filled by a
                        // single read call.
                        byte[] data = new byte[(int) tempRecordFile.length()];
                        FileInputStream s = new FileInputStream(tempRecordFile);
                        s.read(data);
                        s.close();
                        // Every message carries the same byte array, each is sent on its own
                        // thread, and an empty recipient list sends nothing.
                        for (UserProfile contact : recipients) {
                            PttMessage pm = new PttMessage(contact, true);
                            pm.setAudioBytes(data);
                            sendAsync(pm);
                        }
                    } catch (Exception x) {
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Starts only from Ready. The recorder writes 3GPP with AMR narrowband to the same cache file
     * each time, replacing the last recording, and is built off the UI thread.
     */
    private void RecordButtonPressedAsync() {
        if (micStatus == MicrophoneStatus.Ready) {
            setMicStatus(MicrophoneStatus.Recording);
            StartTimerAsync();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CaptureMedia = new MediaRecorder();
                        CaptureMedia.setAudioSource(MediaRecorder.AudioSource.MIC);
                        CaptureMedia.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        CaptureMedia.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                        CaptureMedia.setOutputFile(tempRecordFile.getPath());
                        CaptureMedia.prepare();
                        CaptureMedia.start();
                        // A release, cancel or power-off that came before the start finds no
                        // recorder to stop, so this one is stopped here.
                        if (micStatus != MicrophoneStatus.Recording) {
                            StopRecording();
                        }
                    } catch (Exception x) {
                    }
                }
            });
            t.start();
        }
    }

    /**
     * One thread per message; a failed send is ignored.
     */
    private void sendAsync(final PttMessage message) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationCore.getInstance().SendPttMessage(message);
                } catch (Exception e) {
                }
            }
        });
        t.start();
    }

    //Receive Ptt Messages
    public void receivePttMessageAsync(final PttMessage message) {
        // Each incoming message gets its own thread. The lock lets one thread at a time wait in
        // 100 ms steps while a clip is Playing, then overwrite the single play file and start the
        // next player, so the file is rewritten only after the previous clip completes. A message
        // that arrives while the speaker is PoweredOff is dropped.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One clip at a time takes this lock, from the wait until its player starts.
                    synchronized (PttPage.this) {
                        while (speakerStatus == SpeakerStatus.Playing) {
                            Thread.sleep(100);
                        }
                        if (speakerStatus != SpeakerStatus.PoweredOff) {
                            FileOutputStream fo = new FileOutputStream(tempPlayFile);
                            fo.write(message.getAudioBytes());
                            fo.close();

                            PlayMedia = new MediaPlayer();
                            PlayMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            PlayMedia.setDataSource(tempPlayFile.getPath());

                            PlayMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    StopPlaying(mediaPlayer);
                                }
                            });

                            PlayMedia.prepare();
                            // Playing holds later clips back until this one completes.
                            speakerStatus = SpeakerStatus.Playing;
                            PlayMedia.start();
                        }
                    }
                } catch (Exception x) {
                    // Failures are logged, and the speaker status does not become Playing, so
                    // later clips are not held back.
                    MainActivity.PrintLog("Error: ", x.toString());
                }
            }
        });
        t.start();
    }

    //Microphone state handling
    private void PowerSwitchToggled() {
        if (PowerSwitch.isChecked()) {
            if (InitializeMedia()) {
                setMicStatus(MicrophoneStatus.Ready);
                speakerStatus = SpeakerStatus.Ready;
            } else {
                PowerSwitch.setChecked(false);
            }
        } else {
            // The timer is reset and the recorder let go only if a recording was running. Setting
            // PoweredOff next ends its loop, and the delayed reset leaves PoweredOff in place.
            if (micStatus == MicrophoneStatus.Recording) {
                StopTimerAsync();
                try {
                    StopRecording();
                } catch (Exception x) {
                }
            }
            setMicStatus(MicrophoneStatus.PoweredOff);
            speakerStatus = SpeakerStatus.PoweredOff;
        }
    }

    //Button Clicks
    public void DoneButton_Clicked() {
        Animations.swipe_out_right(RecipientSelectorContent);
        SelectButton.setVisibility(View.VISIBLE);
        SaveButton.setVisibility(View.VISIBLE);
        DoneButton.setVisibility(View.GONE);

        for (int i = 0; i < RecipientSelectorItems.getChildCount(); i++) {
            RecipientSelectorItem contact = (RecipientSelectorItem) RecipientSelectorItems.getChildAt(i);
            if (contact.isChecked()) {
                contact.getProfile().setIsPttTuned(true);
            } else {
                contact.getProfile().setIsPttTuned(false);
            }
        }
        RecipientSelectorItems.removeAllViews();
    }

    /**
     * Tuned devices are listed first and checked; untuned contacts with PTT enabled and a name
     * follow unchecked. Profiles flagged as tuned are skipped in the second loop, so a tuned
     * contact shows only once as long as its flag matches the tuned device list.
     */
    public void SelectButton_Clicked() {
        for (int i = 0; i < TunedDevices.getChildCount(); i++) {
            RecipientSelectorItem newItem = new RecipientSelectorItem(((PttContactUI) TunedDevices.getChildAt(i)).getContact());
            newItem.setSelectionMode(RecipientSelectionMode.Multiple);
            newItem.setIsChecked(true);
            RecipientSelectorItems.addView(newItem);
        }
        for (UserProfile profile : ApplicationCore.getInstance().getContacts().values()){
            if (profile.isPttEnabled() && !profile.isPttTuned() && profile.getName() != null) {
                RecipientSelectorItem newItem = new RecipientSelectorItem(profile);
                newItem.setSelectionMode(RecipientSelectionMode.Multiple);
                RecipientSelectorItems.addView(newItem);
            }
        }
        Animations.swipe_in_right(RecipientSelectorContent);
        DoneButton.setVisibility(View.VISIBLE);
        SelectButton.setVisibility(View.GONE);
        SaveButton.setVisibility(View.GONE);

    }

    /**
     * Recounts listenFrom and rebuilds PttRecipients from the speaker and microphone flags of each
     * tuned device view, then refreshes the labels.
     */
    public void SaveButton_Clicked() {
        Animations.swipe_out_right(EditorContent);
        EditButton.setVisibility(View.VISIBLE);
        SelectButton.setVisibility(View.GONE);
        SaveButton.setVisibility(View.GONE);
        listenFrom = 0;
        PttRecipients.clear();
        for (int i = 0; i < TunedDevices.getChildCount(); i++) {
            PttContactUI ct = (PttContactUI) TunedDevices.getChildAt(i);
            if (ct.getContact().isPttSpeakerOn()) listenFrom++;
            if (ct.getContact().isPttMicOn()) PttRecipients.add(ct.getContact());
        }

        UpdateCounts();
    }

    public void EditButton_Clicked() {
        Animations.swipe_in_right(EditorContent);
        SelectButton.setVisibility(View.VISIBLE);
        SaveButton.setVisibility(View.VISIBLE);
        EditButton.setVisibility(View.GONE);
    }

    //Contacts manipulation methods:
    public void AddPttContact(PttContactUI UI) {
        if (UI != null && UI.getParent() == null) TunedDevices.addView(UI);
        if (UI.getContact().isPttMicOn()) PttRecipients.add(UI.getContact());
        if (UI.getContact().isPttSpeakerOn()) {
            listenFrom++;
        }
        UpdateCounts();
    }

    /**
     * Nothing changes unless the view is a child of TunedDevices; the recipient list loses its
     * first entry equal to that contact.
     */
    public void RemovePttContact(PttContactUI UI) {
        if (UI != null && UI.getParent() == TunedDevices) {
            TunedDevices.removeView(UI);
            if (UI.getContact().isPttMicOn()) PttRecipients.remove(UI.getContact());
            if (UI.getContact().isPttSpeakerOn()) {
                listenFrom--;
            }
            UpdateCounts();
        }
    }

    //UI Manipulation methods
    public void UpdateCounts() {
        TunedDevicesCount.setText("" + TunedDevices.getChildCount());
        SpeakToCount.setText("" + PttRecipients.size());
        ListenFromCount.setText("" + listenFrom);
    }

    /**
     * Recording and Sending change only the record button and status text, keeping the colours and
     * counts set for Ready. Cancelled has no branch, so the screen keeps its recording look until
     * the delayed reset sets Ready. SRC_OUT for Recording draws the app colour outside the
     * button's shape.
     */
    private void setMicStatus(MicrophoneStatus value) {
        micStatus = value;
        if (micStatus == MicrophoneStatus.PoweredOff) {
            RecordButtonBackground.getBackground().setColorFilter(AppData.getDisabledViewColor(), PorterDuff.Mode.SRC_IN);
            RecordButtonIcon.setColorFilter(AppData.getDisabledViewColor());
            StatusText.setTextColor(AppData.getDisabledViewColor());
            TimerText.setTextColor(AppData.getDisabledViewColor());
            EditButton.setEnabled(false);
            SpeakToCount.setVisibility(View.GONE);
            ListenFromCount.setVisibility(View.GONE);
            TunedDevicesCount.setVisibility(View.GONE);
            StatusText.setText(AppData.getIntranet().getResources().getString(R.string.Ptt_PoweredOffStatusText));
        } else if (micStatus == MicrophoneStatus.Ready) {
            RecordButtonBackground.getBackground().setColorFilter(AppData.getAppColor(), PorterDuff.Mode.SRC_IN);
            RecordButtonIcon.setColorFilter(AppData.getAppColor());
            StatusText.setTextColor(AppData.getAppColor());
            TimerText.setTextColor(AppData.getAppColor());
            EditButton.setEnabled(true);
            SpeakToCount.setVisibility(View.VISIBLE);
            ListenFromCount.setVisibility(View.VISIBLE);
            TunedDevicesCount.setVisibility(View.VISIBLE);
            StatusText.setText(AppData.getIntranet().getResources().getString(R.string.Ptt_ReadyStatusText));
        } else if (micStatus == MicrophoneStatus.Recording) {
            RecordButtonBackground.getBackground().setColorFilter(AppData.getAppColor(), PorterDuff.Mode.SRC_OUT);
            RecordButtonIcon.setColorFilter(Color.WHITE);
            StatusText.setText(AppData.getIntranet().getResources().getString(R.string.Ptt_RecordingStatusText));
        } else if (micStatus == MicrophoneStatus.Sending) {
            RecordButtonBackground.getBackground().setColorFilter(AppData.getDisabledViewColor(), PorterDuff.Mode.SRC_IN);
            RecordButtonIcon.setColorFilter(AppData.getDisabledViewColor());
            StatusText.setText(AppData.getIntranet().getResources().getString(R.string.Ptt_SendingStatusText));
        } else if (micStatus == MicrophoneStatus.UnknownError) {
            RecordButtonBackground.getBackground().setColorFilter(AppData.getDisabledViewColor(), PorterDuff.Mode.SRC_IN);
            RecordButtonIcon.setColorFilter(AppData.getDisabledViewColor());
            StatusText.setTextColor(AppData.getDisabledViewColor());
            TimerText.setTextColor(AppData.getDisabledViewColor());
            EditButton.setEnabled(false);
            SpeakToCount.setVisibility(View.GONE);
            ListenFromCount.setVisibility(View.GONE);
            TunedDevicesCount.setVisibility(View.GONE);
            StatusText.setText(AppData.getIntranet().getResources().getString(R.string.Ptt_UnknownErrorStatusText));
        }
    }

    public boolean IsPttSwitchedOn() {
        return PowerSwitch.isChecked();
    }

    /**
     * Back closes the selector first, then the editor by saving it; false means the page has
     * nothing to close and the caller handles the key.
     */
    @Override
    public boolean BackPressed() {
        if (DoneButton.getVisibility() == View.VISIBLE) {
            DoneButton_Clicked();
            return true;
        } else if (SaveButton.getVisibility() == View.VISIBLE) {
            SaveButton_Clicked();
            return true;
        } else {
            return false;
        }
    }
}
