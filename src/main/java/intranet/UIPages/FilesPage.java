/*
 * Builds the file-sending page for one contact. Picked files become SharedFileInfo entries in
 * selectedFiles, with a running byte total, and each is shown as a SelectedFileUI row; Send hands
 * the list to ApplicationUI for currentProfile. Buttons, rows and recipient items call back into
 * this page by reflection through EventSubscription, so the public handler names and parameter
 * types must match their getMethod lookups. A forward flow holds a draft list and shows a
 * recipient selector; choosing a recipient copies the draft into the selection. Switching profiles
 * hides the previous contact's files thread and attaches the new one to ThreadView.
 */
package intranet.UIPages;

import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import intranet.Android.Animations;
import intranet.AppData;
import intranet.AppDataFile;
import intranet.ApplicationCore;
import intranet.ApplicationUI;
import intranet.EventSubscription;
import intranet.Messages.SharedFileInfo;
import intranet.R;
import intranet.UIControls.CommandButton;
import intranet.UIControls.RecipientSelectorItem;
import intranet.UIControls.SelectedFileUI;
import intranet.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class FilesPage extends SimplePage
{

	private TextView				Status;
	private CommandButton			AddButton;
	private CommandButton			SendButton;
	private LinearLayout			ThreadView;
	private ScrollView				ThreadScroller;
	private ScrollView				SelectedFilesScroller;
	private LinearLayout			SelectedFilesPanel;
	private LinearLayout			RecipientSelectorContent;
	private LinearLayout			RecipientSelectorItems;
	/**
	 * Contact whose files thread is shown and who receives Send; it stays null until
	 * setCurrentProfile is given a profile.
	 */
	private UserProfile				currentProfile;
	private List<SharedFileInfo>	selectedFiles;
	/**
	 * Files waiting for a recipient in the forward flow: MakeDraft sets this and RecipientSelected
	 * copies it into selectedFiles.
	 */
	private List<SharedFileInfo>	draft;
	/**
	 * Running sum of the sizes in selectedFiles, which FilesPicked, FileRemoved, RecipientSelected
	 * and SendButton_Clicked keep in step; UpdateStatus formats it for display.
	 */
	private long					selectedFilesTotalSize	= 0;
	private TextView				displayName;

	public FilesPage(View UI)
	{
		super(UI);
		InitializeComponent();

		InitializeBar();

		selectedFiles = new ArrayList<SharedFileInfo>();
	}

	private void InitializeBar()
	{
		AddButton = new CommandButton();
		AddButton.setIconResource(R.drawable.add);
		AddButton.setLabelText("add");

		SendButton = new CommandButton();
		// Send starts disabled; UpdateStatus enables it once files are listed and a profile is
		// set.
		SendButton.setEnabled(false);
		SendButton.setIconResource(R.drawable.upload);
		SendButton.setLabelText("send");

		try
		{
			// getMethod finds handlers by name, so renaming SendButton_Clicked or
			// AddButton_Clicked makes it throw, and the empty catch then leaves both buttons
			// without a click handler.
			SendButton.setClickedNotification(new EventSubscription(this, FilesPage.class.getMethod("SendButton_Clicked")));
			AddButton.setClickedNotification(new EventSubscription(this, FilesPage.class.getMethod("AddButton_Clicked")));
		}
		catch (Exception eE)
		{
		}

		Commands.add(AddButton);
		Commands.add(SendButton);
	}

	/**
	 * displayName and Status are found under this page's root, the rest in the activity-wide tree
	 * from AppData.getIntranet(). The touch listener only tints the name while pressed and
	 * restores it on release or cancel; it returns false so the click listener still opens the
	 * profile.
	 */
	private void InitializeComponent()
	{
		displayName = getUIRoot().findViewById(R.id.FilesPage_displayName);
		ThreadView = AppData.getIntranet().findViewById(R.id.FilesPage_ThreadView);
		ThreadScroller = AppData.getIntranet().findViewById(R.id.FilesPage_ThreadScroller);
		SelectedFilesScroller = AppData.getIntranet().findViewById(R.id.FilesPage_SelectedFilesScroller);
		SelectedFilesPanel = AppData.getIntranet().findViewById(R.id.FilesPage_SelectedFilesPanel);

		Status = getUIRoot().findViewById(R.id.FilesPage_StatusText);

		RecipientSelectorContent = AppData.getIntranet().findViewById(R.id.FilesPage_RecipientSelectorContent);
		RecipientSelectorItems = AppData.getIntranet().findViewById(R.id.FilesPage_RecipientSelectorItems);

		RecipientSelectorContent.setVisibility(View.GONE);

		displayName.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ApplicationUI.getInstance().ShowProfile(currentProfile);
			}
		});

		displayName.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent motionevent)
			{

				if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
				{
					displayName.setBackgroundColor(AppData.getAppColor());
					displayName.setTextColor(Color.WHITE);
				}
				else if (motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
				{
					displayName.setBackgroundColor(AppData.getTransparentColor());
					displayName.setTextColor(Color.BLACK);
				}

				return false;
			}
		});
	}

	/**
	 * The picker calls FilesPicked with a list of Uris; the lookup uses List.class because
	 * getMethod matches the erased parameter type.
	 */
	public void AddButton_Clicked()
	{
		try
		{
			ApplicationUI.getInstance().getRootPage().PickMultipleFiles(new EventSubscription(this, FilesPage.class.getMethod("FilesPicked", List.class)));
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * A null list is ignored. Otherwise the list itself is kept as the draft, and the recipient
	 * selector opens.
	 */
	public void MakeDraft(List<SharedFileInfo> filesInfo)
	{
		if (filesInfo != null)
		{
			draft = filesInfo;

			setIsForwardView(true);
		}
	}

	/**
	 * Picked files are appended to whatever is already selected, so two picks add up. A null list
	 * changes nothing and leaves the status text unchanged.
	 */
	public void FilesPicked(List<Uri> FilesPaths)
	{
		if (FilesPaths != null)
		{
			for (Uri file : FilesPaths)
			{
				SharedFileInfo fileInfo = new SharedFileInfo();
				fileInfo.setFile(file);
				fileInfo.setName(ApplicationUI.getInstance().getRootPage().getFileName(file));
				fileInfo.setSize(ApplicationUI.getInstance().getRootPage().getFileSize(file));

				selectedFilesTotalSize += fileInfo.getSize();

				selectedFiles.add(fileInfo);

				SelectedFileUI selectedFile = new SelectedFileUI(fileInfo);

				try
				{
					selectedFile.setRemovedNotification(new EventSubscription(this, FilesPage.class.getMethod("FileRemoved", SelectedFileUI.class)));
				}
				catch (Exception eE)
				{

				}

				SelectedFilesPanel.addView(selectedFile);
			}

			UpdateStatus();
		}
	}

	private void UpdateStatus()
	{
		if (selectedFiles.size() == 0)
		{
			Status.setText("No files added.");
			SendButton.setEnabled(false);
		}
		else
		{
			Status.setText(selectedFiles.size() + " files, " + formatFileSize(selectedFilesTotalSize));

			if (currentProfile != null)
			{
				SendButton.setEnabled(true);
			}
		}

		// Beyond four rows the scroller is capped at 30 dp times 4, which is 120 dp. Five files
		// therefore scroll, while four or fewer size to their content.
		if (selectedFiles.size() > 4)
		{
			SelectedFilesScroller.getLayoutParams().height = AppDataFile.DpToPx(30 * 4);
		}
		else
		{
			SelectedFilesScroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	public void FileRemoved(SelectedFileUI UI)
	{
		selectedFiles.remove(UI.getFileInfo());
		SelectedFilesPanel.removeView(UI);

		// When the last file goes, the total is set to exactly zero rather than reduced by
		// subtraction.
		if (selectedFiles.size() == 0)
		{
			selectedFilesTotalSize = 0;
		}
		else
		{
			selectedFilesTotalSize -= UI.getFileInfo().getSize();
		}

		UpdateStatus();
	}

	public void SendButton_Clicked()
	{
		ApplicationUI.getInstance().SendFilesMessage(currentProfile, selectedFiles);
		ScrollThreadViewToEnd();

		SelectedFilesPanel.removeAllViews();

		// A new list replaces the selection instead of clearing it, so the list passed to
		// SendFilesMessage is left intact.
		selectedFiles = new ArrayList<SharedFileInfo>();
		selectedFilesTotalSize = 0;
		UpdateStatus();
	}

	private void setIsForwardView(boolean IsForwardView)
	{
		// Opening builds one item for each contact with files enabled and a non-null name; closing
		// removes all items, so the list is rebuilt each time it opens.
		if (IsForwardView)
		{
			for (UserProfile profile : ApplicationCore.getInstance().getContacts().values())
			{
				if (profile.isFileEnabled() && profile.getName() != null)
				{
					RecipientSelectorItem newItem = new RecipientSelectorItem(profile);

					try
					{
						newItem.setSelectedNotification(new EventSubscription(this, FilesPage.class.getMethod("RecipientSelected", UserProfile.class)));
					}
					catch (Exception e)
					{
					}

					RecipientSelectorItems.addView(newItem);
				}
			}

			Animations.swipe_in_right(RecipientSelectorContent);

			AddButton.setVisibility(View.GONE);
			SendButton.setVisibility(View.GONE);
		}
		else
		{
			RecipientSelectorItems.removeAllViews();

			Animations.swipe_out_right(RecipientSelectorContent);

			AddButton.setVisibility(View.VISIBLE);
			SendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rounds to two decimals in binary units, e.g. 1536 gives 1536/1024 = 1.5, times 100 = 150,
	 * then 150/100.0 = "1.5 KB". Anything under 1024, including zero and negatives, gives "< 1
	 * KB". From 1024^4 up the raw byte count is returned with no unit.
	 */
	public static String formatFileSize(long Size)
	{
		if (Size < Math.pow(1024, 1))
		{
			return "< 1 KB";
		}
		else if (Size < Math.pow(1024, 2))
		{
			return (Math.round(Size / Math.pow(1024, 1) * 100) / 100.0) + " KB";
		}
		else if (Size < Math.pow(1024, 3))
		{
			return (Math.round(Size / Math.pow(1024, 2) * 100) / 100.0) + " MB";
		}
		else if (Size < Math.pow(1024, 4))
		{
			return (Math.round(Size / Math.pow(1024, 3) * 100) / 100.0) + " GB";
		}
		else
		{
			return Size + "";
		}
	}

	public void RecipientSelected(UserProfile recipient)
	{
		// A null recipient only closes the selector. Otherwise the current selection and total are
		// discarded and rebuilt from the draft, with removable rows.
		if (recipient != null)
		{
			ApplicationUI.getInstance().ShowFiles(recipient);

			SelectedFilesPanel.removeAllViews();
			selectedFiles.clear();
			selectedFilesTotalSize = 0;

			for (SharedFileInfo fileInfo : draft)
			{
				selectedFiles.add(fileInfo);
				selectedFilesTotalSize += fileInfo.getSize();

				SelectedFileUI selectedFile = new SelectedFileUI(fileInfo);

				try
				{
					selectedFile.setRemovedNotification(new EventSubscription(this, FilesPage.class.getMethod("FileRemoved", SelectedFileUI.class)));
				}
				catch (Exception eE)
				{

				}

				SelectedFilesPanel.addView(selectedFile);
			}

			UpdateStatus();
		}

		setIsForwardView(false);
	}

	public void Update()
	{
		// Needs a non-null currentProfile; setCurrentProfile calls this only in that case.
		displayName.setText(currentProfile.getName());
	}

	public void setCurrentProfile(UserProfile profile)
	{
		// The selector is closed first. Each profile owns its own files thread: it is added to
		// ThreadView only while it has no parent, and is then shown or hidden instead of re-added.
		setIsForwardView(false);

		if (currentProfile != null)
		{
			currentProfile.getFilesThread().setVisibility(View.GONE);
		}

		currentProfile = profile;

		if (currentProfile != null)
		{
			if (currentProfile.getFilesThread().getParent() == null)
			{
				ThreadView.addView(currentProfile.getFilesThread());
			}

			currentProfile.getFilesThread().setVisibility(View.VISIBLE);

			Update();
		}
		else
		{
			displayName.setText("");
		}
	}

	public void ScrollThreadViewToEnd()
	{
		// post defers the scroll to a later pass of the UI thread, after newly added messages have
		// been laid out, so the scroll reaches the real bottom.
		ThreadScroller.post(new Runnable()
		{
			public void run()
			{
				ThreadScroller.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public UserProfile getCurrentProfile()
	{
		return currentProfile;
	}

	@Override
	public boolean BackPressed()
	{
		// Back is consumed only to close an open recipient selector.
		if (RecipientSelectorContent.getVisibility() == View.VISIBLE)
		{
			setIsForwardView(false);
			return true;
		}
		else
		{
			return false;
		}
	}
}
