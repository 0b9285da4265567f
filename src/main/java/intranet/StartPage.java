/*
 * Launch activity. onCreate initializes AppData, and Start runs a background thread that shows the
 * splash for 3 seconds, then a progress bar. After 0.8 seconds more it shows the welcome and name
 * slides if the local profile has no name, or else calls End. End waits another 0.8 seconds and
 * opens MainActivity. Entering a name saves it and leads to End. Every view change is posted to
 * the main looper, because the worker threads only sleep and schedule.
 */
package intranet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StartPage extends AppCompatActivity {

    LinearLayout WelcomeSlide;
    LinearLayout NameSlide;
    FrameLayout NameSlideNextButton;
    EditText NameText;

    ProgressBar Wait;
    ImageView SplashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before Start, whose thread reads AppData.getLocalProfile() and whose End uses
        // AppData.getIntranet().
        AppData.Initialize(this);



        setContentView(R.layout.activity_start_page);
        InitializeComponent();
        Start();
    }

    private void Start()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(3000);

                    // Views may only be touched on the UI thread, so the worker posts its changes
                    // here.
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    mainThread.post(new Runnable() {
                        public void run()
                        {
                            SplashImage.setVisibility(View.GONE);
                            Wait.setVisibility(View.VISIBLE);
                        }
                    });

                    Thread.sleep(800);

                    mainThread.post(new Runnable() {
                        public void run()
                        {
                            // A null or empty name leads to the name slides; any other name skips
                            // straight to End.
                            if (AppData.getLocalProfile().getName() == null || AppData.getLocalProfile().getName().length() < 1)
                            {
                                SetName();
                            }

                            else
                            {
                                End();
                            }
                        }
                    });
                }
                catch (Exception e){}
            }
        };
        thread.start();
    }

    private void SetName()
    {
        Wait.setVisibility(View.GONE);
        WelcomeSlide.setVisibility(View.VISIBLE);
    }

    private void End()
    {
        // End uses its own thread so the 0.8-second pause does not block the UI.
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {

                    final Handler mainThread = new Handler(Looper.getMainLooper());

                    Thread.sleep(800);
                    mainThread.post(new Runnable() {
                        public void run() {
                            Wait.setVisibility(View.GONE);
                            // MainActivity is launched with the application object from AppData as
                            // the context.
                            startActivity(new Intent(AppData.getIntranet(), MainActivity.class));
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }

    private void InitializeComponent()
    {
        SplashImage = findViewById(R.id.SplashImage);
        Wait = findViewById(R.id.StartPage_ProgressBar);
        WelcomeSlide = findViewById(R.id.StartPage_WelcomeSlide);
        NameSlide = findViewById(R.id.StartPage_NameSlide);
        NameSlideNextButton =findViewById(R.id.StartPage_NameSlide_NextButton);
        NameText = findViewById(R.id.StartPage_NameSlide_NameText);

        findViewById(R.id.StartPage_WelcomeSlide_NextButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WelcomeSlide.setVisibility(View.GONE);
                NameSlide.setVisibility(View.VISIBLE);
            }
        });

        NameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Name_TextChanged();
            }
        });

        NameSlideNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NameSlideNextButton_Clicked();
            }
        });
    }

    private void NameSlideNextButton_Clicked()
    {
        NameSlide.setVisibility(View.GONE);
        Wait.setVisibility(View.VISIBLE);
        // Name_TextChanged hides this button while the field is empty, so a name is normally
        // non-empty here.
        AppData.getLocalProfile().setName(NameText.getText().toString());
        // The save is asynchronous, so End runs without waiting for it.
        AppData.SaveAppProfileAsync();
        End();
    }

    private void Name_TextChanged()
    {
        // Runs on every edit, keeping the Next button in step with whether any text exists.
        if (NameText.getText().length() == 0)
        {
            NameSlideNextButton.setVisibility(View.GONE);
        }

        else
        {
            NameSlideNextButton.setVisibility(View.VISIBLE);
        }
    }

    // Hides the soft keyboard when touching outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatching, so only a touch that starts while an EditText has
        // focus is checked.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the view's parent coordinates: with the view at
            // screen x 100, left 20 and a tap at raw x 50, x = 50 + 20 - 100 = -30, left of 20, so
            // outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only ACTION_UP is checked, so each tap hides the keyboard at most once.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }
}
