/*
 * Builds one chat bubble: a coloured content block with selectable message text and a footer line,
 * plus a small glyph view placed against the bubble. The isSent flag picks right or left
 * alignment, glyph position and footer order. Forward and Resend links stay hidden until a
 * non-null subscription is passed to the matching setter; a click then invokes that subscription's
 * callback on its subscriber.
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
import intranet.R;

public class ChatMessageUI extends LinearLayout implements View.OnTouchListener
{
    private TextView messageText;
    private TextView footerText;
    private TextView forward;
    private TextView resend;
    private TextView forwardSeparator;
    private TextView resendSeparator;

    EventSubscription NotifyForward;
    EventSubscription NotifyResend;

    public ChatMessageUI(boolean isSent, String messageText)
    {
        super(AppData.getIntranet());
        InitializeComponent(isSent);
        this.messageText.setText(messageText);
    }

    /**
     * The view's own layout params are set before the sent/received branch, which casts
     * getLayoutParams() to set gravity and margins. Sent bubbles add the glyph at index 1, below
     * the content, and order the footer resend, forward, then footer text. Received bubbles add it
     * at index 0, above the content, and reverse the footer. In both cases a negative 15dp margin
     * makes the glyph overlap the bubble.
     */
    private void InitializeComponent(boolean isSent)
    {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout ContentLayout = new LinearLayout(getContext());
        ContentLayout.setOrientation(VERTICAL);
        ContentLayout.setBackgroundColor(AppData.getAppColor());
        ContentLayout.setPadding(AppDataFile.DpToPx(10), AppDataFile.DpToPx(8), AppDataFile.DpToPx(10), AppDataFile.DpToPx(8));
        ContentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(ContentLayout);

        messageText = new TextView(getContext());
        messageText.setTextSize(16);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextIsSelectable(true);
        messageText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ContentLayout.addView(messageText);

        LinearLayout footerPanel = new LinearLayout(getContext());
        footerPanel.setOrientation(HORIZONTAL);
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
        ((LayoutParams)forwardSeparator.getLayoutParams()).setMargins(AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2), 0);
        forwardSeparator.setText("·");
        forwardSeparator.setVisibility(GONE);

        forward = new TextView(getContext());
        forward.setTextSize(12);
        forward.setTextColor(AppData.getLightAppColor());
        forward.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        forward.setText("Forward");
        forward.setOnTouchListener(this);
        forward.setVisibility(GONE);
        forward.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try { NotifyForward.getCallback().invoke(NotifyForward.getSubscriber(), null); } catch (Exception ex) {}
            }
        });

        resendSeparator = new TextView(getContext());
        resendSeparator.setTextSize(12);
        resendSeparator.setTextColor(AppData.getLightAppColor());
        resendSeparator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)resendSeparator.getLayoutParams()).setMargins(AppDataFile.DpToPx(2), 0, AppDataFile.DpToPx(2), 0);
        resendSeparator.setText("·");
        resendSeparator.setVisibility(GONE);

        resend = new TextView(getContext());
        resend.setTextSize(12);
        resend.setTextColor(AppData.getLightAppColor());
        resend.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        resend.setText("Resend");
        resend.setOnTouchListener(this);
        resend.setVisibility(GONE);
        resend.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try { NotifyResend.getCallback().invoke(NotifyResend.getSubscriber(), null); } catch (Exception ex) {}
            }
        });

        if (isSent)
        {
            View glyf = new View(getContext());
            glyf.setBackgroundResource(R.drawable.glyf_message_sent);
            glyf.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(30), AppDataFile.DpToPx(30)));
            ((LayoutParams)glyf.getLayoutParams()).setMargins(0, 0, AppDataFile.DpToPx(15), -AppDataFile.DpToPx(15));
            ((LayoutParams)glyf.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
            addView(glyf, 1);

            ((LayoutParams)messageText.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams)footerPanel.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams)getLayoutParams()).gravity = Gravity.RIGHT;
            ((LayoutParams)getLayoutParams()).setMargins(AppDataFile.DpToPx(50), AppDataFile.DpToPx(8), AppDataFile.DpToPx(10), AppDataFile.DpToPx(8));

            footerPanel.addView(resend);
            footerPanel.addView(resendSeparator);
            footerPanel.addView(forward);
            footerPanel.addView(forwardSeparator);
            footerPanel.addView(footerText);
        }
        else
        {
            View glyf = new View(getContext());
            glyf.setBackgroundResource(R.drawable.glyf_message_received);
            glyf.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(30), AppDataFile.DpToPx(30)));
            ((LayoutParams)glyf.getLayoutParams()).setMargins(AppDataFile.DpToPx(15), -AppDataFile.DpToPx(15), 0, 0);
            ((LayoutParams)glyf.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
            addView(glyf, 0);

            ((LayoutParams)messageText.getLayoutParams()).gravity = Gravity.LEFT;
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

    /**
     * Passing null hides the Resend link and its dot separator again.
     */
    public void setResendNotification(EventSubscription e)
    {
        NotifyResend = e;
        if (NotifyResend == null)
        {
            resendSeparator.setVisibility(GONE);
            resend.setVisibility(GONE);
        }
        else
        {
            resendSeparator.setVisibility(VISIBLE);
            resend.setVisibility(VISIBLE);
        }
    }

    public void setForwardNotification(EventSubscription e)
    {
        NotifyForward = e;
        if (NotifyForward == null)
        {
            forwardSeparator.setVisibility(GONE);
            forward.setVisibility(GONE);
        }
        else
        {
            forwardSeparator.setVisibility(VISIBLE);
            forward.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            ((TextView)view).setTextColor(Color.YELLOW);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            ((TextView)view).setTextColor(AppData.getLightAppColor());
        }
        // Not consuming the event lets the link's click listener still fire after the yellow press
        // highlight.
        return false;
    }

    public void setFooterText(String text)
    {
        footerText.setText(text);
    }

    public String getMessageText()
    {
        return messageText.getText().toString();
    }
}
