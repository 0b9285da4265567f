/*
 * Shows one picked file as a horizontal row of name, formatted size and a close icon, filled from
 * the SharedFileInfo passed in. Tapping the icon invokes the subscription set through
 * setRemovedNotification with the row itself, so the subscriber can call getFileInfo to learn
 * which file to drop.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.EventSubscription;
import intranet.Messages.SharedFileInfo;
import intranet.R;
import intranet.UIPages.FilesPage;

public class SelectedFileUI extends LinearLayout {
    TextView filesize, filename;
    SharedFileInfo info;
    EventSubscription removed;

    /**
     * Weight 1 on the name lets it take the width left over, which pushes the size and the icon to
     * the right edge; Pad is 2 dp converted to pixels.
     */
    private void InitializeComponent() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int Pad = AppDataFile.DpToPx(2);
        setPadding(Pad, Pad, Pad, Pad);

        filename = new TextView(getContext());
        filename.setTextSize(14);
        filename.setTextColor(Color.BLACK);
        filename.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)filename.getLayoutParams()).weight = 1;
        filename.setGravity(Gravity.CENTER_VERTICAL);
        filename.setLines(1);
        filename.setPadding(0, 0, Pad, 0);
        addView(filename);

        filesize = new TextView(getContext());
        filesize.setTextSize(14);
        filesize.setTextColor(Color.BLACK);
        filesize.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        filesize.setGravity(Gravity.CENTER_VERTICAL);
        filesize.setLines(1);
        addView(filesize);

        final int size = AppDataFile.DpToPx(20);

        ImageView closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_dark));
        closeButton.setLayoutParams(new LayoutParams(size, size));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RemoveClicked();
            }
        });
        addView(closeButton);
    }

    public SelectedFileUI(SharedFileInfo info) {
        super(AppData.getIntranet());
        InitializeComponent();
        this.info = info;
        filename.setText(info.getName());
        filesize.setText(FilesPage.formatFileSize(info.getSize()));
    }

    private void RemoveClicked() {
        try {
            if (this.removed != null) {
                // The callback is invoked reflectively on the subscriber with this row as its
                // argument; any exception it throws is dropped.
                removed.getCallback().invoke(removed.getSubscriber(), this);
            }
        } catch (Exception e) {
        }
    }

    public void setRemovedNotification(EventSubscription removed) {
        this.removed = removed;
    }
    public SharedFileInfo getFileInfo(){
        return info;
    }
}
