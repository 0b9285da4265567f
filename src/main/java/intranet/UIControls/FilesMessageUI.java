/*
 * Builds a chat-style bubble that lists shared files. Each SharedFileInfo gets one item view
 * inside a padded, app-coloured panel, and a footer row below holds status text plus optional
 * Forward and Resend links. isSent mirrors the layout: the side, the outer margins, the glyph
 * corner and the footer order all flip. Each link stays hidden until a subscription is passed to
 * its setter. A click then invokes that subscription's callback with its subscriber and null.
 * While pressed, a link turns yellow.
 */
package intranet.UIControls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.EventSubscription;
import intranet.Messages.SharedFileInfo;
import intranet.R;

import java.util.List;

public class FilesMessageUI extends LinearLayout implements View.OnTouchListener{
    LinearLayout ItemsPanel;
    private TextView footerText;
    private TextView forward;
    private TextView forwardSeparator;
    private TextView resend;
    private TextView resendSeparator;

    EventSubscription NotifyForward;
    EventSubscription NotifyResend;

    public FilesMessageUI(boolean isSent, List<SharedFileInfo> filesInfo){
        super(AppData.getIntranet());
        InitializeComponent(isSent);

        // ItemsPanel only exists once InitializeComponent has run, so the items are appended here.
        // An empty list leaves only the footer.
        for (SharedFileInfo fileInfo : filesInfo)
            ItemsPanel.addView(new FilesMessageItemUI(fileInfo));
    }
    private void InitializeComponent(boolean isSent){

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout ContentLayout = new LinearLayout(getContext());
        ContentLayout.setOrientation(LinearLayout.VERTICAL);
        ContentLayout.setBackgroundColor(AppData.getAppColor());
        ContentLayout.setPadding(AppDataFile.DpToPx(10), AppDataFile.DpToPx(8), AppDataFile.DpToPx(10), AppDataFile.DpToPx(8));
        ContentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(ContentLayout);
        ItemsPanel = new LinearLayout(getContext());
        ItemsPanel.setOrientation(LinearLayout.VERTICAL);
        ItemsPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ContentLayout.addView(ItemsPanel);
        LinearLayout footerPanel = new LinearLayout(getContext());
        footerPanel.setOrientation((LinearLayout.HORIZONTAL));
        footerPanel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ContentLayout.addView(footerPanel);

        footerText = new TextView(getContext());
        footerText.setTextSize(12);
        footerText.setTextColor(AppData.getLightAppColor());
        footerText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        forwardSeparator = new TextView(getContext());
        forwardSeparator.setTextSize(12);
        forwardSeparator.setTextColor(AppData.getLightAppColor());
        forwardSeparator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) forwardSeparator.getLayoutParams()).setMargins(AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2), 0);
        forwardSeparator.setText("·");
        forwardSeparator.setVisibility(GONE);

        forward = new TextView(getContext());
        forward.setTextSize(12);
        forward.setTextColor(AppData.getLightAppColor());
        forward.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        forward.setText("Forward");
        forward.setOnTouchListener(this);
        forward.setVisibility(GONE);
        forward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    NotifyForward.getCallback().invoke(NotifyForward.getSubscriber(), null);
                } catch (Exception e) {
                }
            }
        });

        resendSeparator = new TextView(getContext());
        resendSeparator.setTextSize(12);
        resendSeparator.setTextColor(AppData.getLightAppColor());
        resendSeparator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) resendSeparator.getLayoutParams()).setMargins(AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2), 0);
        resendSeparator.setText("·");
        resendSeparator.setVisibility(GONE);

        resend = new TextView(getContext());
        resend.setTextSize(12);
        resend.setTextColor(AppData.getLightAppColor());
        resend.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        resend.setText("Resend");
        resend.setOnTouchListener(this);
        resend.setVisibility(GONE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NotifyResend.getCallback().invoke(NotifyResend.getSubscriber(), null);
                } catch (Exception e) {
                }
            }
        });

        if(isSent) {
            View glyf = new View(getContext());
            glyf.setBackgroundResource(R.drawable.glyf_message_sent);
            glyf.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(30), AppDataFile.DpToPx(30)));
            ((LayoutParams) glyf.getLayoutParams()).setMargins(0, 0, AppDataFile.DpToPx(15), -AppDataFile.DpToPx(15));
            ((LayoutParams) glyf.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
            addView(glyf, 1);

            ((LayoutParams) ItemsPanel.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams) footerPanel.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams) getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams) getLayoutParams()).setMargins(AppDataFile.DpToPx(50), AppDataFile.DpToPx(8), AppDataFile.DpToPx(10), AppDataFile.DpToPx(8));

            footerPanel.addView(resend);
            footerPanel.addView(resendSeparator);
            footerPanel.addView(forward);
            footerPanel.addView(forwardSeparator);
            footerPanel.addView(footerText);
        }
        else {
            View glyf = new View(getContext());
            glyf.setBackgroundResource(R.drawable.glyf_message_received);
            glyf.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(30), AppDataFile.DpToPx(30)));
            ((LayoutParams) glyf.getLayoutParams()).setMargins(AppDataFile.DpToPx(15), -AppDataFile.DpToPx(15), 0, 0);
            ((LayoutParams) glyf.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
            addView(glyf, 0);

            ((LayoutParams) ItemsPanel.getLayoutParams()).gravity = Gravity.LEFT;
            ((LayoutParams) footerPanel.getLayoutParams()).gravity = Gravity.LEFT;
            ((LayoutParams) getLayoutParams()).gravity = Gravity.LEFT;
            ((LayoutParams) getLayoutParams()).setMargins(AppDataFile.DpToPx(10), AppDataFile.DpToPx(8), AppDataFile.DpToPx(50), AppDataFile.DpToPx(8));

            footerPanel.addView(footerText);
            footerPanel.addView(forwardSeparator);
            footerPanel.addView(forward);
            footerPanel.addView(resendSeparator);
            footerPanel.addView(resend);
        }
    }

    public void setFooterText(String text) {footerText.setText(text); }
    public void setResendNotification(EventSubscription notifyResend) {
        NotifyResend = notifyResend;
        if(NotifyResend == null) {
            resendSeparator.setVisibility(View.GONE);
            resend.setVisibility(View.GONE);
        }
        else {
            resendSeparator.setVisibility(View.VISIBLE);
            resend.setVisibility(View.VISIBLE);
        }
    }
    public void setForwardNotification(EventSubscription notifyForward) {
        NotifyForward = notifyForward;
        if(NotifyForward == null) {
            forwardSeparator.setVisibility(View.GONE);
            forward.setVisibility(View.GONE);
        }
        else {
            forwardSeparator.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ((TextView) v).setTextColor(Color.YELLOW);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            ((TextView) v).setTextColor(AppData.getLightAppColor());
        }
        // Returning false leaves the event unconsumed, so the link's click listener still fires on
        // release.
        return false;
    }
}
