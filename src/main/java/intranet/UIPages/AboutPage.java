/*
 * A SimplePage over the given view, adding no behaviour of its own.
 */
package intranet.UIPages;

import android.view.View;

public class AboutPage extends SimplePage {
    public AboutPage(View UI) {
        super(UI);
    }
}
