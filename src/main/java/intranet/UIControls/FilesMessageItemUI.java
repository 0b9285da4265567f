/*
 * One row of a shared-file list: the file name takes the remaining width and the formatted size
 * sits right-aligned in a fixed 90dp column. Tapping the row asks the system to view the file,
 * first with its stored URI and, if that throws, with a content URI rebuilt from the file's path.
 */
package intranet.UIControls;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.MainActivity;
import intranet.Messages.SharedFileInfo;
import intranet.UIPages.FilesPage;

import java.io.File;

public class FilesMessageItemUI extends LinearLayout implements View.OnClickListener
{
    SharedFileInfo Info;
    TextView filename;
    TextView filesize;

    public FilesMessageItemUI(SharedFileInfo info)
    {
        super(AppData.getIntranet());
        // The views must exist before Info's name and size are written into them.
        InitializeComponent();
        this.Info = info;
        filename.setText(Info.getName());
        filesize.setText(FilesPage.formatFileSize(Info.getSize()));
    }

    private void InitializeComponent()
    {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)getLayoutParams()).setMargins(0, AppDataFile.DpToPx(2), 0, 0);

        filename = new TextView(getContext());
        filename.setTextSize(16);
        filename.setTextColor(Color.WHITE);
        filename.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)filename.getLayoutParams()).weight = 1.0f;
        filename.setPadding(0, 0, AppDataFile.DpToPx(10), 0);
        filename.setLines(1);
        addView(filename);

        filesize = new TextView(getContext());
        filesize.setTextSize(16);
        filesize.setTextColor(Color.WHITE);
        filesize.setLayoutParams(new LayoutParams(AppDataFile.DpToPx(90), LayoutParams.WRAP_CONTENT));
        filesize.setGravity(Gravity.RIGHT);
        filesize.setLines(1);
        addView(filesize);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent i = new Intent(AppData.getIntranet().getCallingPackage());
            // This replaces the string passed to the Intent constructor as its action.
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Info.getFile(), AppData.getIntranet().getContentResolver().getType(Info.getFile()));
            AppData.getIntranet().startActivity(i);
        }
        catch (Exception ex)
        {
            try
            {
                Intent i = new Intent(AppData.getIntranet().getCallingPackage());
                i.setAction(Intent.ACTION_VIEW);
                // The MIME type is looked up from the rebuilt URI, which the viewer is allowed to read.
                Uri content = MainActivity.getContentUri(new File(Info.getFile().getPath()));
                i.setDataAndType(content, AppData.getIntranet().getContentResolver().getType(content));
                // The grant lets the receiving viewer read the content URI; a second failure is
                // silently dropped.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                AppData.getIntranet().startActivity(i);
            }
            catch (Exception exx)
            {
            }
        }
    }
}
