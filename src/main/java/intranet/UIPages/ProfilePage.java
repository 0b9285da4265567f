/*
 * Shows a contact's profile: picture, name, message, ID, background colour, and tiles that open
 * chat, files or talk with that contact. Update clears every field through Reset and then fills
 * them from currentProfile, showing only the tiles for enabled features. For the local profile,
 * Edit turns on the fields, accent swatches and photo bar; Done writes name, background colour and
 * message into AppData.getLocalProfile() and saves asynchronously. Picture changes are saved at
 * once through ProfilePictureSelected. Handlers reached by reflection through EventSubscription
 * must keep their public names and signatures.
 */
package intranet.UIPages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intranet.AppData;
import intranet.AppDataFile;
import intranet.ApplicationUI;
import intranet.Enumeration.UIView;
import intranet.EventSubscription;
import intranet.R;
import intranet.UIControls.CommandButton;
import intranet.UIControls.Tile;
import intranet.UserProfile;

public class ProfilePage extends SimplePage
{

	private ImageView					ProfilePicture;
	private ImageView					ChangePhotoButton;
	private ImageView					RemovePhotoButton;
	private FrameLayout					EditPhotoBar;
	private LinearLayout				AccentsPanel;
	private EditText					profileMessage;
	private TextView					ID;
	private FrameLayout					Background;
	private HorizontalScrollView		backgroundColorSelector;
	private LinearLayout				TilesPanel;
	private Tile						chatTile;
	private Tile						filesTile;
	/**
	 * Reset hides all three tiles and Update shows each one only when the profile has that feature
	 * enabled.
	 */
	private Tile						pttTile;

	private CommandButton				EditButton;
	private CommandButton				RefreshButton;
	private CommandButton				DoneButton;
	private EditText					displayName;
	/**
	 * The profile on screen. Edits and picture changes are written to AppData.getLocalProfile(),
	 * not to this field.
	 */
	private UserProfile					currentProfile;

	public ProfilePage(View UI)
	{
		super(UI);
		InitializeComponent();

		InitializeBar();
	}

	private void InitializeBar()
	{
		EditButton = new CommandButton();
		EditButton.setLabelText("edit");
		EditButton.setIconResource(R.drawable.edit);

		RefreshButton = new CommandButton();
		// Refresh and Done start hidden. setIsLocal chooses between Edit and Refresh, and Edit swaps
		// itself for Done.
		RefreshButton.setVisibility(View.GONE);
		RefreshButton.setLabelText("refresh");
		RefreshButton.setIconResource(R.drawable.refresh);

		DoneButton = new CommandButton();
		DoneButton.setVisibility(View.GONE);
		DoneButton.setLabelText("done");
		DoneButton.setIconResource(R.drawable.check);

		try
		{
			// getMethod looks handlers up by name; if any lookup throws, the empty catch leaves
			// that button and the ones after it without a click handler.
			EditButton.setClickedNotification(new EventSubscription(this, ProfilePage.class.getMethod("EditButton_Clicked")));

			RefreshButton.setClickedNotification(new EventSubscription(this, ProfilePage.class.getMethod("RefreshButton_Clicked")));

			DoneButton.setClickedNotification(new EventSubscription(this, ProfilePage.class.getMethod("DoneButton_Clicked")));

		}
		catch (Exception eE)
		{
		}

		Commands.add(EditButton);
		Commands.add(RefreshButton);
		Commands.add(DoneButton);
	}

	/**
	 * Each accent swatch passes a copy of its ColorDrawable background when clicked, so a later
	 * setBackgroundColor on Background leaves the swatch as it is. DoneButton_Clicked
	 * later casts Background's background to ColorDrawable, so Background must only ever receive
	 * colour drawables.
	 */
	private void InitializeComponent()
	{
		ProfilePicture = getUIRoot().findViewById(R.id.ProfilePage_profilePicture);
		displayName = getUIRoot().findViewById(R.id.ProfilePage_DisplayName);
		profileMessage = getUIRoot().findViewById(R.id.ProfilePage_Message);
		ID = getUIRoot().findViewById(R.id.ProfilePage_id);
		backgroundColorSelector = getUIRoot().findViewById(R.id.ProfilePage_ColorSelector);
		Background = getUIRoot().findViewById(R.id.ProfilePage_Background);
		EditPhotoBar = getUIRoot().findViewById(R.id.ProfilePage_EditProfilePhotoBar);
		AccentsPanel = getUIRoot().findViewById(R.id.ProfilePage_AccentsPanel);
		TilesPanel = getUIRoot().findViewById(R.id.ProfilePage_TilesPanel);

		ChangePhotoButton = AppData.getIntranet().findViewById(R.id.ProfilePage_ChangeProfilePhotoButton);
		RemovePhotoButton = AppData.getIntranet().findViewById(R.id.ProfilePage_RemoveProfilePhotoButton);

		FrameLayout selection;

		int size = AppDataFile.DpToPx(70);

		for (int Accent : AppData.getAccents())
		{
			selection = new FrameLayout(AppData.getIntranet());
			selection.setLayoutParams(new FrameLayout.LayoutParams(size, size));
			selection.setBackgroundColor(Accent);

			selection.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					backgroundColorChanged(new ColorDrawable(((ColorDrawable)v.getBackground()).getColor()));
				}
			});

			AccentsPanel.addView(selection);
		}

		chatTile = new Tile();
		chatTile.setBackgroundColor(AppData.getChatTileColor());
		chatTile.setTitle("text");
		chatTile.setIcon(BitmapFactory.decodeResource(AppData.getIntranet().getResources(), R.drawable.chat_tile));
		TilesPanel.addView(chatTile);
		chatTile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ChatTile_Clicked();
			}
		});

		filesTile = new Tile();
		filesTile.setBackgroundColor(AppData.getFilesTileColor());
		filesTile.setTitle("file");
		filesTile.setIcon(BitmapFactory.decodeResource(AppData.getIntranet().getResources(), R.drawable.file_tile));
		TilesPanel.addView(filesTile);
		filesTile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FileTile_Clicked();
			}
		});

		pttTile = new Tile();
		pttTile.setBackgroundColor(AppData.getPttTileColor());
		pttTile.setTitle("talk");
		pttTile.setIcon(BitmapFactory.decodeResource(AppData.getIntranet().getResources(), R.drawable.ptt_tile));
		TilesPanel.addView(pttTile);
		pttTile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PttTile_Clicked();
			}
		});

		ChangePhotoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UploadProfilePicture_Clicked();
			}
		});

		RemovePhotoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ProfilePictureSelected(AppData.getDefaultProfilePicture());
			}
		});

		displayName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Name_TextChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	/**
	 * Done is enabled only while the name is non-empty, so neither Done nor BackPressed can save
	 * an empty name.
	 */
	private void Name_TextChanged()
	{
		if (displayName.getText().length() == 0)
		{
			DoneButton.setEnabled(false);
		}
		else
		{
			DoneButton.setEnabled(true);
		}
	}

	private void UploadProfilePicture_Clicked()
	{
		try
		{
			// The picker calls ProfilePictureSelected with a Bitmap; if the lookup fails, the
			// trace is printed and no picker opens.
			ApplicationUI.getInstance().getRootPage().PickSingleImageFile(new EventSubscription(this, ProfilePage.class.getMethod("ProfilePictureSelected", Bitmap.class)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null image is ignored. The remove button uses this same path with the default picture, so
	 * both change and remove save straight away, outside Done.
	 */
	public void ProfilePictureSelected(Bitmap Image)
	{
		if (Image != null)
		{
			AppData.getLocalProfile().setPicture(Image);
			ProfilePicture.setImageBitmap(Image);

			AppData.SaveAppProfileAsync();
		}
	}

	public void RefreshButton_Clicked()
	{
		if (currentProfile != null)
		{
			// Refresh asks ApplicationUI to show the same profile again.
			ApplicationUI.getInstance().ShowProfile(currentProfile);
		}
	}

	private void backgroundColorChanged(Drawable color)
	{
		// setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			Background.setBackground(color);
		}
		else
		{
			Background.setBackgroundDrawable(color);
		}

	}

	private void ChatTile_Clicked()
	{
		if (currentProfile != null)
		{
			ApplicationUI.getInstance().ShowChat(currentProfile);
		}
	}

	private void FileTile_Clicked()
	{
		if (currentProfile != null)
		{
			ApplicationUI.getInstance().ShowFiles(currentProfile);
		}
	}

	private void PttTile_Clicked()
	{
		if (currentProfile != null)
		{
			// The profile is marked as tuned before navigating to the PTT view with no argument.
			currentProfile.setIsPttTuned(true);
			ApplicationUI.getInstance().Navigate(UIView.PTT, null);
		}
	}

	/**
	 * Restores the read-only look, then copies name, background colour and message into the local
	 * profile in one save; the picture was already saved when it was picked.
	 */
	public void DoneButton_Clicked()
	{
		EditButton.setVisibility(View.VISIBLE);
		DoneButton.setVisibility(View.GONE);
		displayName.setEnabled(false);
		profileMessage.setEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			displayName.setBackground(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
			profileMessage.setBackground(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
		}
		else
		{
			displayName.setBackgroundDrawable(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
			profileMessage.setBackgroundDrawable(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
		}

		backgroundColorSelector.setVisibility(View.GONE);
		EditPhotoBar.setVisibility(View.GONE);

		AppData.getLocalProfile().setName(displayName.getText().toString());

		AppData.getLocalProfile().setBackground(((ColorDrawable)Background.getBackground()).getColor());

		AppData.getLocalProfile().setMessage(profileMessage.getText().toString());

		AppData.SaveAppProfileAsync();
	}

	public void EditButton_Clicked()
	{
		// Edit swaps itself for Done and enables both text fields over a dark edit background.
		EditButton.setVisibility(View.GONE);
		DoneButton.setVisibility(View.VISIBLE);
		displayName.setEnabled(true);
		profileMessage.setEnabled(true);
		profileMessage.setBackgroundResource(R.drawable.edit_text_background_dark);
		displayName.setBackgroundResource(R.drawable.edit_text_background_dark);

		backgroundColorSelector.setVisibility(View.VISIBLE);
		EditPhotoBar.setVisibility(View.VISIBLE);
	}

	public UserProfile getCurrentProfile()
	{
		return currentProfile;
	}

	public void setCurrentProfile(UserProfile userProfile)
	{
		// Update runs even for null, which leaves the page blank.
		currentProfile = userProfile;

		Update();
	}

	public void setIsLocal(boolean mode)
	{
		// true, for the local profile, shows Edit; false shows Refresh. Done is left as it is.
		if (mode)
		{
			EditButton.setVisibility(View.VISIBLE);
			RefreshButton.setVisibility(View.GONE);
		}
		else
		{
			EditButton.setVisibility(View.GONE);
			RefreshButton.setVisibility(View.VISIBLE);
		}
	}

	public void Update()
	{
		// Resetting first keeps a tile from an earlier profile from staying visible when the new
		// one has that feature disabled.
		Reset();

		if (currentProfile != null)
		{
			// The ID is shown through AppDataFile.GetDigitalID, not as the raw value.
			ID.setText(AppDataFile.GetDigitalID(currentProfile.getID()));
			displayName.setText(currentProfile.getName());
			profileMessage.setText(currentProfile.getMessage());
			ProfilePicture.setImageBitmap(currentProfile.getPicture());
			Background.setBackgroundColor(currentProfile.getBackground());

			if (currentProfile.isChatEnabled())
			{
				chatTile.setVisibility(View.VISIBLE);
			}

			if (currentProfile.isFileEnabled())
			{
				filesTile.setVisibility(View.VISIBLE);
			}

			if (currentProfile.isPttEnabled())
			{
				pttTile.setVisibility(View.VISIBLE);
			}
		}
	}

	public void Reset()
	{
		ID.setText("");
		displayName.setText("");
		profileMessage.setText("");
		ProfilePicture.setImageBitmap(null);
		Background.setBackgroundColor(Color.WHITE);

		chatTile.setVisibility(View.GONE);
		filesTile.setVisibility(View.GONE);
		pttTile.setVisibility(View.GONE);

		// Leaving edit mode here saves nothing, and Edit's visibility is left to setIsLocal.
		if (DoneButton.getVisibility() == View.VISIBLE)
		{
			DoneButton.setVisibility(View.GONE);
			displayName.setEnabled(false);
			profileMessage.setEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				profileMessage.setBackground(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
				displayName.setBackground(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
			}
			else
			{
				displayName.setBackgroundDrawable(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
				profileMessage.setBackgroundDrawable(AppData.getIntranet().getResources().getDrawable(R.drawable.transparent_background));
			}

			backgroundColorSelector.setVisibility(View.GONE);
			EditPhotoBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean BackPressed()
	{
		// While editing with a name, back saves through DoneButton_Clicked and the press is
		// consumed; with the name empty, nothing is saved.
		if (DoneButton.getVisibility() == View.VISIBLE && DoneButton.isEnabled())
		{
			DoneButton_Clicked();
			return true;
		}
		else
		{
			return false;
		}
	}
}
