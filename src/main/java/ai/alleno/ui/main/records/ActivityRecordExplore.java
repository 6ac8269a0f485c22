/*
 * Shows one health record. The record id comes in the launching intent, and the record is fetched
 * from the server and parsed into a ModelRecord. The record's details, a two-column grid of
 * attachments and the list of users it is shared with are then bound to the layout. Attachment
 * transfers are handed to background services. Their outcomes come back as local broadcasts, and
 * the two receivers apply them to rows through AttachmentAdapter. Audio rows share one HelperAudio
 * whose loaded row is tracked by playingPosition and playingImage. Edits happen in other screens,
 * started with request codes 1111, 1112 and 125, and each change is reported to the caller through
 * setResult. releaseResources must run on the way out: it unregisters the receivers, cancels
 * posted runnables and deletes the temp download folder.
 */
package ai.alleno.ui.main.records;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterMostlySearchedUser;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.services.post.MonsterUploadRecordImage;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.ui.main.share.ActivitySelectDuration;
import ai.alleno.utils.custom.BadgeDrawable;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperAudio;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.CheckOs;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Nothing is built until initActivity passes its two permission checks. If a check fails,
 * onRequestPermissionsResult calls initActivity again once grants come back, so every field below
 * may still be null while the screen is showing.
 */
public class ActivityRecordExplore extends AppCompatActivity
{
	/**
	 * Assigned in setupToolbar and made visible only by bindRecordDetails, so the record body
	 * stays hidden until a record has been parsed or restored.
	 */
	private NestedScrollView scrollView;
	/**
	 * Replaced whole on state restore and on an edit result (1112). Its attachment list is the
	 * same list object that AttachmentAdapter holds, so removing a row from the adapter also
	 * changes the count that setResultUpdated reports.
	 */
	private ModelRecord record;
	VolleyJsonObjectRequest jsonRequest;
	/**
	 * Set in bindRecordDetails from the record's folder name. Files kept for the record sit
	 * directly in it. Files fetched only to open or play go into its "temp" subfolder, which
	 * releaseResources deletes.
	 */
	private File recordFolder;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Stays null until a record with at least one attachment has been bound, which is why
	 * deleteReceiver checks it.
	 */
	AttachmentAdapter attachmentAdapter;
	private RecyclerAdapterMostlySearchedUser sharedUsersAdapter;
	/**
	 * Shared users after the first six. Only ActivityExploreMoreUsers receives them.
	 */
	private ArrayList<ModelSharedParent> moreUsers;
	UtilityClass utilityHelper;
	/**
	 * Taken from intent extra "14". When true, the edit, add and delete controls stay hidden, no
	 * options menu is inflated, and the sharedTo list is never parsed.
	 */
	private boolean readOnly;
	/**
	 * Created in initActivity and set to null in releaseResources. The null marks that pending
	 * runnables have already been removed.
	 */
	private Handler handler;
	/**
	 * Collects every runnable handed to the handler: the delayed record delete and the
	 * icon-animation stops returned by utilityHelper. Keeping them lets releaseResources remove
	 * them before the screen goes away.
	 */
	private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
	/**
	 * Kept in fields so onStop can pass each one to VolleyCancel.
	 */
	private VolleyStringRequest recordDataRequest;
	private VolleyNetworkRequest deleteFileRequest, deleteRecordRequest;
	/**
	 * The users menu icon, cast to a LayerDrawable so setBadgeCount can swap its badge layer. It
	 * is set only when the menu is inflated, which happens only when readOnly is false.
	 */
	private LayerDrawable badgeLayer;
	/**
	 * Created on the first download and reused for later ones.
	 */
	private DBDownloadingFiles downloadingFilesDb;
	/**
	 * Created on the first tap on an audio row. Downloads for playing are started only from that
	 * tap, after the helper exists, so updateAttachmentState can use it.
	 */
	private HelperAudio audioHelper;
	/**
	 * Action button of the row currently showing pause. stopPlayback turns it back to play.
	 */
	private AppCompatImageView playingImage;
	/**
	 * Index in record's attachment list of the row whose file is loaded into audioHelper. It is -1
	 * when no row is loaded. forgetRemovedRow keeps it in step as rows are removed.
	 */
	private int playingPosition = -1;

	/**
	 * Gets download results on action "BR_D_R". It reads the ModelAttachment under "13" and the
	 * status under "RESULT", which defaults to 2. updateAttachmentState treats only 1 as success,
	 * so a missing status counts as a failed download.
	 */
	BroadcastReceiver deleteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			utilityHelper.closeProgressDialog();
			if (attachmentAdapter != null)
				attachmentAdapter.updateAttachmentState(intent.getParcelableExtra("13"), intent.getIntExtra("RESULT", 2));
		}
	};
	/**
	 * Gets upload results on action "BR_E_U_R". A result changes a row only when its record id
	 * matches this record and its database id matches that row's database id.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && record != null)
			{
				ModelAttachment model = intent.getParcelableExtra("13");
				if (model != null && model.getRecordId() == record.getId())
				{
					for (ModelAttachment m : record.getArrayList())
					{
						if (m.getDatabaseId() == model.getDatabaseId())
						{
							// Status 1 marks the upload finished: the row is no longer local-only
							// and shows as downloaded. Any other status shows the optional message
							// under "10" and puts the row back to not uploaded with progress 3, so
							// binding shows the upload icon again.
							if (model.getStatus() == 1)
							{
								m.setNotUploaded(false);
								m.setProgress(2);
								m.setDownloaded(true);
							}
							else
							{
								if (intent.getStringExtra("10") != null)
									MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, intent.getStringExtra("10"));
								m.setProgress(3);
								m.setDownloaded(false);
								m.setNotUploaded(true);
							}
							// indexOf finds the row's current index, so the refresh lands on the
							// right cell even if rows above it were removed while the upload ran.
							attachmentAdapter.notifyItemChanged(record.getArrayList().indexOf(m));
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * Result "14" = 2 tells the caller that counts changed. UC carries the shared count and FC the
	 * attachment count. "30" echoes the caller's own extra so it can find its row. Each call
	 * replaces the previous result, so the last change wins.
	 */
	private void setResultUpdated()
	{
		Intent intent = new Intent();
		intent.putExtra("14", 2);
		intent.putExtra("UC", record.getCount());
		intent.putExtra("FC", record.getArrayList().size());
		intent.putExtra("30", getIntent().getIntExtra("30", -1));
		setResult(RESULT_OK, intent);
	}

	/**
	 * Result "14" = 1 reports that the record was deleted, again echoing the caller's "30".
	 */
	private void setResultDeleted()
	{
		Intent intent = new Intent();
		intent.putExtra("14", 1);
		intent.putExtra("30", getIntent().getIntExtra("30", -1));
		setResult(RESULT_OK, intent);
	}

	/**
	 * With more than six shares, the users beyond the first six open in ActivityExploreMoreUsers.
	 * Otherwise all of them already show on this page, so it only scrolls to the bottom.
	 */
	private void exploreMoreUsers()
	{
		if (record.getCount() > 6)
		{
			startActivity(new Intent(ActivityRecordExplore.this, ActivityExploreMoreUsers.class).putParcelableArrayListExtra("34", moreUsers));
			// The listener is bound statically after the start. Each removal reported from that
			// screen lowers the count by one and refreshes the result; onRestart then updates the
			// label and badge.
			ActivityExploreMoreUsers.bindListener(new InterfaceParentApi.InterfaceGetResponse()
			{
				@Override
				public void getResponse(int code)
				{
					record.setCount(record.getCount() - 1);
					setResultUpdated();
				}
			});
		}
		else
		{
			scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	private void initActivity()
	{
		// Both permissions 122 and 130 must pass. Otherwise nothing below runs, and
		// onRequestPermissionsResult calls this method again.
		if (UtilityCheckPermission.checkPermission(this, 122) && UtilityCheckPermission.checkPermission(this, 130))
		{
			AnalyticsFirebase.getInstance(this).callLogActivity(ActivityRecordExplore.class.getSimpleName());
			setContentView(R.layout.main_activity_record_explore);
			broadcastManager = LocalBroadcastManager.getInstance(this);
			// A new record holds only the id from extra "1". A missing extra gives -1, which shows
			// an error toast and closes the screen.
			record = new ModelRecord();
			handler = new Handler();
			record.setId(getIntent().getIntExtra("1", -1));
			if (record.getId() != -1)
			{
				readOnly = getIntent().getBooleanExtra("14", false);
				utilityHelper = new UtilityClass(this);
				setupToolbar();
				// Passing null always takes the fetch branch of setThings.
				setThings(null);
				// Runs before the fetch returns. It hides the edit controls at once when readOnly,
				// and bindRecordDetails later shows them only when readOnly is false.
				updateButtonVisibility();
				// Receivers are registered only for a valid id. releaseResources unregisters them
				// whenever broadcastManager is set.
				broadcastManager.registerReceiver(updateReceiver, new IntentFilter("BR_E_U_R"));
				broadcastManager.registerReceiver(deleteReceiver, new IntentFilter("BR_D_R"));
			}
			else
			{
				L.toastSom(this);
				finish();
			}
		}
	}

	/**
	 * Runs from onBackPressed, from onDestroy and after a record is deleted, so it can run more
	 * than once. audioHelper and handler are set to null after their steps so those steps happen
	 * only once.
	 */
	private void releaseResources()
	{
		if (sharedUsersAdapter != null)
		{
			sharedUsersAdapter.closeEverything();
		}
		if (audioHelper != null)
		{
			audioHelper.stopEverthing();
			audioHelper = null;
		}
		if (broadcastManager != null)
		{
			broadcastManager.unregisterReceiver(deleteReceiver);
			broadcastManager.unregisterReceiver(updateReceiver);
		}
		if (handler != null)
		{
			// Removes every runnable still queued, including a record delete waiting out its undo
			// time. Leaving the screen within the three seconds therefore cancels the delete.
			for (Runnable runnable : pendingRunnables)
			{
				if (runnable != null)
				{
					handler.removeCallbacks(runnable);
				}
			}
			handler = null;
		}
		// Files fetched only for opening or playing live under "temp" and are deleted when the
		// screen closes.
		File pathToDelete = new File(recordFolder + "/temp");
		if (pathToDelete.exists())
			HelperFileFormat.deleteDirectory(pathToDelete.getAbsolutePath());
	}

	/**
	 * After "yes", the delete is not sent at once. It is posted to run after 3000 ms, and the
	 * snackbar's undo removes the callback so nothing reaches the server. The runnable is also
	 * stored in pendingRunnables so leaving the screen cancels it.
	 */
	private void confirmDeleteRecord()
	{
		new CustomAlertDialog(ActivityRecordExplore.this).setAutoCancelable().setMessage(R.string.string_message_alert_are_you_sure_delete_record).setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomAlertDialog customAlertDialog)
			{
				customAlertDialog.dismiss();
				final Runnable runnableUndoDelete = new Runnable()
				{
					@Override
					public void run()
					{
						deleteRecord();
					}
				};
				handler.postDelayed(runnableUndoDelete, 3000);
				pendingRunnables.add(runnableUndoDelete);
				MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, R.string.string_snack_bar_do_you_want_to_restore, R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick()
				{
					@Override
					public void getOnClick()
					{
						handler.removeCallbacks(runnableUndoDelete);
					}
				});
			}
		}).setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomAlertDialog customAlertDialog)
			{
				customAlertDialog.dismiss();
			}
		}).show();
	}

	/**
	 * mediaType 0 downloads to "temp" so the file can be opened, and mediaType 1 keeps it in the
	 * record folder. The id is carried in the copy so the result broadcast can find the row
	 * again.
	 */
	private void downloadAttachment(int position, int mediaType, AppCompatImageView imageTextRow, AppCompatImageView imageDelete)
	{
		ModelAttachment model = record.getArrayList().get(position);
		// The action button becomes a cancel button while the download runs.
		imageDelete.setImageResource(R.drawable.icon_vd_cancel);
		utilityHelper.setIconWord(imageDelete, R.string.string_button_name_cancel);
		// Progress 1 sends the next tap on this row to confirmStopDownload instead of starting
		// another download.
		model.setProgress(1);
		ModelAttachment tempModel = new ModelAttachment();
		tempModel.setId(model.getId());
		tempModel.setRecordId(record.getId());
		tempModel.setPosition(position);
		tempModel.setDisplayName(model.getDisplayName());
		if (mediaType == 0)
		{
			// With a record folder F and display name "a.pdf", the target is F/temp/a.pdf. The
			// temp folder is created on first use.
			File file = new File(recordFolder + "/temp", model.getDisplayName());
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			tempModel.setFileName(file.getAbsolutePath());
		}
		else
		{
			// Kept downloads go straight into the record folder, where onBindViewHolder and
			// resolveLocalFile look for them by display name.
			tempModel.setFileName(recordFolder.getAbsolutePath() + "/" + model.getDisplayName());
		}
		tempModel.setMediaType(mediaType);
		tempModel.setType(model.getType());
		tempModel.setDownloadName(model.getDownloadName());
		if (downloadingFilesDb == null)
			downloadingFilesDb = new DBDownloadingFiles(ActivityRecordExplore.this);


		AnalyticsFirebase.getInstance(this).callFiles(tempModel.getType(), "DownloadHit");



		// insertData returns -1 when the row was not stored. In that case only an error snackbar
		// shows and no service is started.
		long database_id = downloadingFilesDb.insertData(tempModel);
		if (database_id == -1)
		{
			MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, R.string.connection_something_went_wrong);
		}
		else
		{
			utilityHelper.startImageViewAnimation(imageTextRow);
			utilityHelper.setIconWord(imageTextRow, R.string.string_button_name_cancel);
			// The database id stored on the row is what updateReceiver compares against.
			model.setDatabaseId(database_id);
			// The download service is not started again if it is already running. The new row is
			// in DBDownloadingFiles either way.
			if (!MyApplication.isSerivceDownloadRecord())
			{
				startService(new Intent(ActivityRecordExplore.this, MonsterDownloadImage.class).putExtra("13", tempModel));
			}
		}
	}

	private void setupAttachments()
	{
		// A null or empty list shows the add button and empty text instead of the grid, and only
		// when the record may be edited.
		if (record.getArrayList() != null && !record.getArrayList().isEmpty())
		{
			findViewById(R.id.id_linear_files).setVisibility(View.VISIBLE);
			RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
			// Two columns. Nested scrolling is off because the grid sits inside scrollView and
			// should scroll with the page.
			recyclerView.setLayoutManager(new GridLayoutManager(ActivityRecordExplore.this, 2));
			recyclerView.setNestedScrollingEnabled(false);
			// The adapter gets the record's own list, not a copy, so row removals and record
			// counts stay in step.
			attachmentAdapter = new AttachmentAdapter(record.getArrayList());
			recyclerView.setAdapter(attachmentAdapter);
			findViewById(R.id.id_button_add).setVisibility(View.GONE);
			findViewById(R.id.id_text_inbox_attachment).setVisibility(View.GONE);
		}
		else
		{
			if (readOnly)
			{
				findViewById(R.id.id_button_add).setVisibility(View.GONE);
				findViewById(R.id.id_text_inbox_attachment).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.id_button_add).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.id_text_inbox_attachment)).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.id_linear_files).setVisibility(View.GONE);
		}
	}

	private void setupSharedUsers()
	{
		// A zero count skips the list entirely, and updateExploreVisibility then shows the
		// empty-shares message.
		if (record.getCount() != 0)
		{
			findViewById(R.id.id_linear_user).setVisibility(View.VISIBLE);
			ArrayList<ModelSharedParent> mySearchedUser = new ArrayList<>();
			moreUsers = new ArrayList<>();
			// The first six users go to the page grid and the rest to moreUsers. With nine users,
			// six show here and three wait for the explore screen.
			for (int i = 0; i < record.getArrayListParent().size(); i++)
			{
				if (i < 6)
				{
					mySearchedUser.add(record.getArrayListParent().get(i));
				}
				else
				{
					moreUsers.add(record.getArrayListParent().get(i));
				}
			}
			RecyclerView recyclerView = utilityHelper.setRecyclerViewById(R.id.id_recycler_view_shared);
			recyclerView.setNestedScrollingEnabled(false);

			// Each removal reported by the adapter lowers the shared count by one, refreshes the
			// explore label and updates the result sent back to the caller.
			sharedUsersAdapter = new RecyclerAdapterMostlySearchedUser(ActivityRecordExplore.this, utilityHelper, 4, mySearchedUser, new InterfaceParentApi.InterfaceGetResponse()
			{
				@Override
				public void getResponse(int code)
				{
					record.setCount(record.getCount() - 1);
					updateExploreVisibility();
					setResultUpdated();
				}
			}, null);
			recyclerView.setAdapter(sharedUsersAdapter);
		}
		updateExploreVisibility();
	}

	private void bindRecordDetails()
	{
		// Must run before setupAttachments, because it sets recordFolder, which the adapter uses
		// when binding rows.
		scrollView.setVisibility(View.VISIBLE);
		// The record's actions show once it has loaded, and only where it may be changed.
		if (!readOnly)
		{
			findViewById(R.id.id_button_edit_details).setVisibility(View.VISIBLE);
			findViewById(R.id.id_button_edit_attachments).setVisibility(View.VISIBLE);
			findViewById(R.id.id_linear_delete).setVisibility(View.VISIBLE);
		}
		// The folder is created if missing, so later downloads and the temp subfolder have a
		// parent.
		recordFolder = StoragePath.setRecordFileFolder(ActivityRecordExplore.this, record.getFolderName());
		if (!recordFolder.exists())
			recordFolder.mkdirs();
		TextView recordHospitalName = findViewById(R.id.id_text_hospital_name);
		TextView recordDoctorName = findViewById(R.id.id_text_doctor_name);
		TextView recordVisit = findViewById(R.id.id_text_visit);
		TextView recordCreatedOn = findViewById(R.id.id_text_date);
		TextView recordDateOfRecord = findViewById(R.id.id_text_date_of_record);
		if (record.getVisitTimeStamp() != null)
			recordDateOfRecord.setText(HelperTime.getInstance().getDateInFormat(record.getVisitTimeStamp()));
		TextView recordType = findViewById(R.id.id_text_type_of_record);
		TextView recordNote = findViewById(R.id.id_text_note);
		// Needs createdOn, modelGoogleSearch and both drop-downs set on the record. Both parsing
		// and restore set them first.
		recordCreatedOn.setText(getString(R.string.string_text_created_on) + " " + HelperTime.getInstance().getDateInFormat(record.getCreatedOn()));
		// A null doctor hides the doctor row and its divider. Parsing leaves the doctor null when
		// doctorName is absent or empty.
		if (record.getDoctor() != null)
		{
			recordDoctorName.setText("Dr. " + record.getDoctor());
			findViewById(R.id.id_linear_doctor).setVisibility(View.VISIBLE);
			findViewById(R.id.id_view_doctor).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.id_linear_doctor).setVisibility(View.GONE);
			findViewById(R.id.id_view_doctor).setVisibility(View.GONE);
		}
		recordHospitalName.setText(record.getModelGoogleSearch().getFullName());
		recordType.setText(record.getModelMyDropDownType().getTitle());
		recordVisit.setText(record.getModelMyDropDownVisit().getTitle());
		// The note section's views are not hidden here, so their visibility follows the layout
		// when the note is null or empty.
		if (record.getNote() != null && !record.getNote().equals(""))
		{
			findViewById(R.id.id_view_note).setVisibility(View.VISIBLE);
			findViewById(R.id.id_linear_note).setVisibility(View.VISIBLE);
			// Notes over 100 characters are cut to 97 plus "..." and become tappable to show the
			// full text. A 150-character note shows 100 characters, and a note of exactly 100
			// shows in full.
			if (record.getNote().length() > 100)
			{
				recordNote.setText(record.getNote().substring(0, 97) + "...");
				recordNote.setClickable(true);
				recordNote.setFocusable(true);
				recordNote.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showNoteDialog();
					}
				});
			}
			else
			{
				recordNote.setText(record.getNote());
			}
		}
	}

	private void updateButtonVisibility()
	{
		// Hides every edit control when readOnly. The inbox button is hidden in every case.
		if (readOnly)
		{
			findViewById(R.id.id_button_add).setVisibility(View.GONE);
			findViewById(R.id.id_linear_delete).setVisibility(View.GONE);
			findViewById(R.id.id_button_edit_details).setVisibility(View.GONE);
			findViewById(R.id.id_button_edit_attachments).setVisibility(View.GONE);
		}
		findViewById(R.id.id_button_inbox).setVisibility(View.GONE);
	}

	private void parseRecordData(String response)
	{
		// Every key in the chain below must be present and non-null, or nothing at all is shown. A
		// JSONException is caught with no message, so a bad response leaves the screen unfilled as
		// well.
		if (response != null) // got data
		{
			try
			{
				JSONObject object = new JSONObject(response);
				if (dataCheck(object, "visitType"))
				{
					if (dataCheck(object, "visitTimeStamp"))
					{
						if (dataCheck(object, "typeOfRecord"))
						{
							if (dataCheck(object, "hospitalName"))
							{
								if (dataCheck(object, "streetName"))
								{
									if (dataCheck(object, "city"))
									{
										if (dataCheck(object, "state"))
										{
											if (dataCheck(object, "pincode"))
											{
												if (dataCheck(object, "country"))
												{
													if (dataCheck(object, "createdOn"))
													{
														if (dataCheck(object, "updateOn"))
														{
															if (dataCheck(object, "name"))
															{
																if (dataCheck(object, "uhid"))
																{
																	if (dataCheck(object, "sharedCount"))
																	{
																		record.setCount(object.getInt("sharedCount"));
																		record.setVisitTimeStamp(object.getString("visitTimeStamp"));
																		record.setModelMyDropDownVisit(new ModelMyDropDown(object.getString("visitType"), object.getString("visitTypeId")));
																		record.setModelMyDropDownType(new ModelMyDropDown(object.getString("typeOfRecord"), object.getString("typeOfRecordId")));
																		record.setCreatedOn(object.getString("createdOn"));
																		record.setUpdateOn(object.getString("updateOn"));
																		ModelGoogleSearch modelGoogleSearch = new ModelGoogleSearch();
																		modelGoogleSearch.setFullName(object.getString("hospitalName"));
																		ModelAddress modelAddress = new ModelAddress();
																		modelAddress.setStreet(object.getString("streetName"));
																		modelAddress.setCity(object.getString("city"));
																		// A state of "NA" empties both state and pincode.
																		// Any other value is kept along with the pincode.
																		if (object.getString("state").equals("NA"))
																		{
																			modelAddress.setState("");
																			modelAddress.setPinCode("");
																		}
																		else
																		{
																			modelAddress.setState(object.getString("state"));
																			modelAddress.setPinCode(object.getString("pincode"));
																		}
																		modelAddress.setCountry(object.getString("country"));
																		modelGoogleSearch.setModelAddress(modelAddress);
																		modelGoogleSearch.setFullName(object.getString("hospitalName"));
																		// placeId, latitude and longitude are not in the
																		// checks above. If one is missing, the getter throws
																		// and the catch skips the rest of the parse.
																		modelGoogleSearch.setPlaceId(object.getString("placeId"));
																		modelGoogleSearch.setLatitude(object.getDouble("latitude"));
																		modelGoogleSearch.setLongitude(object.getDouble("longitude"));
																		record.setModelGoogleSearch(modelGoogleSearch);
																		if (dataCheck(object, "note"))
																		{
																			record.setNote(object.getString("note"));
																		}
																		if (dataCheck(object, "doctorName"))
																		{
																			// An empty doctorName leaves the doctor null, so
																			// bindRecordDetails hides the doctor row.
																			if (!object.getString("doctorName").equals(""))
																			{
																				record.setDoctor(object.getString("doctorName"));
																			}
																		}

																		// Builds name + "_(" + the first 16 characters of
																		// uhid in groups of four + ")" + path, with no
																		// separator before path. Name "N", uhid
																		// "ABCD1234EFGH5678" and path "/p" give
																		// "N_(ABCD-1234-EFGH-5678)/p". A uhid under 16
																		// characters makes substring throw.
																		record.setFolderName(object.getString("name") + "_(" + object.getString("uhid").substring(0, 4) + "-" + object.getString("uhid").substring(4, 8) + "-" + object.getString("uhid").substring(8, 12) + "-" + object.getString("uhid").substring(12, 16) + ")" + object.getString("path"));
																		// Details are bound before the attachment list is
																		// built, so recordFolder exists when the adapter
																		// first binds.
																		bindRecordDetails();
																		ArrayList<ModelAttachment> list = new ArrayList<>();
																		// Rows stored locally in DBRecordAttachment for this
																		// record fill the list first. Server files are
																		// appended after them.
																		new DBRecordAttachment(ActivityRecordExplore.this).getData(list, record.getId());
																		if (dataCheck(object, "files"))
																		{
																			JSONArray jsonArray = object.getJSONArray("files");
																			for (int i = 0; i < jsonArray.length(); i++)
																			{
																				JSONObject jsonObjectSingle = jsonArray.getJSONObject(i);
																				if (dataCheck(jsonObjectSingle, "fileId"))
																				{
																					if (dataCheck(jsonObjectSingle, "fileType"))
																					{
																						if (dataCheck(jsonObjectSingle, "fileSize"))
																						{
																							if (dataCheck(jsonObjectSingle, "fileName"))
																							{
																								// Files whose name reduces to nothing usable are
																								// skipped. localFileName returns null for them.
																								if (dataCheck(jsonObjectSingle, "uploadTimeStamp") && localFileName(jsonObjectSingle.getString("fileName")) != null)
																								{

																									ModelAttachment modelAttachment = new ModelAttachment();
																									modelAttachment.setId(jsonObjectSingle.getLong("fileId"));
																									modelAttachment.setTimeStamp(jsonObjectSingle.getString("uploadTimeStamp"));
																									modelAttachment.setFileName(localFileName(jsonObjectSingle.getString("fileName")));
																									modelAttachment.setDisplayName(localFileName(jsonObjectSingle.getString("fileName")));
																									modelAttachment.setType(jsonObjectSingle.getInt("fileType"));
																									// Type 1 files are fetched from the record's path,
																									// with a "thumb-" prefixed name for the thumbnail.
																									// Other types are fetched by file id, and they have
																									// no thumbnail.
																									if (modelAttachment.getType() == 1)
																									{
																										modelAttachment.setDownloadName("https://api.health.example/" + object.getString("path") + "/" + jsonObjectSingle.getString("fileName"));
																										modelAttachment.setThumbnail("https://api.health.example/" + object.getString("path") + "/" + "thumb-" + jsonObjectSingle.getString("fileName"));
																									}
																									else
																									{
																										modelAttachment.setDownloadName("https://api.health.example/user/api/getdownloadrecordfile/" + modelAttachment.getId());
																									}
																									modelAttachment.setDetails(utilityHelper.getFileSize(jsonObjectSingle.getLong("fileSize")));
																									list.add(modelAttachment);
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																		record.setArrayList(list);
																		setupAttachments();
																		// Shared users are parsed only for an editable
																		// record. A response without sharedTo leaves the
																		// shared list unset.
																		if (!readOnly)
																		{
																			if (dataCheck(object, "sharedTo"))
																			{
																				JSONArray jsonArray = object.getJSONArray("sharedTo");
																				ArrayList<ModelSharedParent> arrayList = new ArrayList<>();
																				for (int i = 0; i < jsonArray.length(); i++)
																				{
																					JSONObject jsonObjectSingle = jsonArray.getJSONObject(i);
																					// Each share needs these seven keys. name and uhid
																					// are read without a check, so missing either throws
																					// and ends the parse.
																					if (dataCheck(jsonObjectSingle, "recordShareId"))
																					{
																						if (dataCheck(jsonObjectSingle, "userId"))
																						{
																							if (dataCheck(jsonObjectSingle, "age"))
																							{
																								if (dataCheck(jsonObjectSingle, "isDoctor"))
																								{
																									if (dataCheck(jsonObjectSingle, "recordSharedDate"))
																									{
																										if (dataCheck(jsonObjectSingle, "city"))
																										{
																											if (dataCheck(jsonObjectSingle, "state"))
																											{

																												ModelSharedParent modelSharedParent = new ModelSharedParent();
																												modelSharedParent.setId(jsonObjectSingle.getLong("recordShareId"));
																												modelSharedParent.setName(jsonObjectSingle.getString("name"));
																												modelSharedParent.setUhid(jsonObjectSingle.getString("uhid"));
																												modelSharedParent.setAge(jsonObjectSingle.getInt("age"));
																												// An empty city leaves "from" unset. A state of "NA"
																												// gives the city alone. Otherwise both are joined:
																												// city "Pune" and state "MH" give "Pune, MH".
																												if (!jsonObjectSingle.getString("city").equals(""))
																												{
																													if (jsonObjectSingle.getString("state").equals("NA"))
																													{
																														modelSharedParent.setFrom(jsonObjectSingle.getString("city"));
																													}
																													else
																													{
																														modelSharedParent.setFrom(jsonObjectSingle.getString("city") + ", " + jsonObjectSingle.getString("state"));
																													}
																												}
																												modelSharedParent.setDoctor(jsonObjectSingle.getBoolean("isDoctor"));
																												modelSharedParent.setName(jsonObjectSingle.getString("name"));
																												modelSharedParent.setTimeStamp(jsonObjectSingle.getString("recordSharedDate"));
																												// doctorType is read only for doctors, and only when
																												// present.
																												if (modelSharedParent.isDoctor())
																												{
																													if (dataCheck(jsonObjectSingle, "doctorType"))
																													{
																														modelSharedParent.setType(jsonObjectSingle.getString("doctorType"));
																													}
																												}
																												if (dataCheck(jsonObjectSingle, "profilePic"))
																												{
																													modelSharedParent.setProfilePic(jsonObjectSingle.getString("profilePic"));
																												}
																												arrayList.add(modelSharedParent);
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																				record.setArrayListParent(arrayList);
																				setupSharedUsers();
																			}
																			// Rebuilds the menu so onPrepareOptionsMenu shows
																			// the parsed shared count on the badge.
																			invalidateOptionsMenu();
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
			}

		}
	}

	/**
	 * Needs playingPosition to point at a row, since it indexes the list directly. The player is
	 * paused, not released, so the same row can resume with playPaused.
	 */
	private void stopPlayback()
	{
		record.getArrayList().get(playingPosition).setStatus(0);
		if (playingImage != null)
		{
			playingImage.setImageResource(R.drawable.icon_vd_play);
			utilityHelper.setIconWord(playingImage, R.string.layout_word_play);
		}
		audioHelper.pausePlayer();
	}

	/**
	 * Called before a row is removed (or, for the last played row, before the list is replaced):
	 * playingPosition follows the rows that move up, and a removed row's player stops and is
	 * forgotten, so Play on another row loads that row's own file.
	 */
	private void forgetRemovedRow(int position)
	{
		// Example: with row 4 playing, removing row 2 moves the index to 3, and removing row 4
		// stops playback and sets -1. Removing row 6 changes nothing.
		if (position == playingPosition)
		{
			if (audioHelper.isMediaPlaying())
				stopPlayback();
			playingPosition = -1;
		}
		else if (position < playingPosition)
			playingPosition--;
	}

	/**
	 * The row's file name must already point at a local file. resolveLocalFile and
	 * updateAttachmentState set it before this is called.
	 */
	private void playAudio(int position)
	{
		audioHelper.setAudioFileName(record.getArrayList().get(position).getFileName());
		audioHelper.playSong();
	}


	private void updateExploreVisibility()
	{
		// Counts above six show "Explore N More" with N = count − 6, so a count of 9 shows
		// "Explore 3 More". Zero shows the empty message and hides the users section. One to six
		// hide the explore link.
		if (record.getCount() > 6)
		{
			((TextView) findViewById(R.id.id_text_explore)).setText("Explore " + (record.getCount() - 6) + " More");
			findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
		}
		else if (record.getCount() == 0)
		{
			findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
			findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
			((TextView) findViewById(R.id.id_text_message)).setText("You haven’t Shared this Health Record with anyone Yet.");
			findViewById(R.id.id_linear_user).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
		}
	}

	private void setupToolbar()
	{
		setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
		HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_explore_record, ActivityRecordExplore.this);
		scrollView = findViewById(R.id.id_scroll_view);
		// Focus goes to the scroll view ahead of its children, so focus lands on the page rather
		// than on a child view inside it.
		scrollView.setFocusableInTouchMode(true);
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	private void showNoteDialog()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_drop_down_info, null);
		// The dialog shows the full note. Both the dismiss button and the cancel icon close it.
		final AlertDialog alertDialog = new HelperDialogCommon().dialogHelper(view, ActivityRecordExplore.this);
		((TextView) view.findViewById(R.id.id_text_title)).setText("Record Note");
		((TextView) view.findViewById(R.id.id_text_description)).setText(record.getNote());
		View.OnClickListener dismiss = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		};
		view.findViewById(R.id.id_button_dismiss).setOnClickListener(dismiss);
		view.findViewById(R.id.id_image_cancel).setOnClickListener(dismiss);
	}

	private void deleteRecord()
	{
		utilityHelper.showProgressDialog();
		// The body is a JSON array holding this one record id.
		JSONArray jsonArrayData = new JSONArray();
		jsonArrayData.put(record.getId());
		deleteRecordRequest = new VolleyNetworkRequest(2, "https://api.health.example/user/api/deletehealthcarerecord", jsonArrayData.toString(), new VolleyResponse.Listener<Integer>()
		{
			@Override
			public void onResponse(Integer code)
			{
				utilityHelper.closeProgressDialog();
				// A rejected code offers a retry snackbar that sends the same delete again.
				if (VolleyNeeds.getInstance().checkResponseCode(code))
				{
					L.toast(ActivityRecordExplore.this, R.string.string_success_delete, Toast.LENGTH_SHORT);
					AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callDailyHealthRecordExplore("Delete");
					// The result is set before finish so the caller sees the delete. Resources are
					// released before the broadcast because finish follows at once;
					// broadcastManager still works because releaseResources only unregisters from
					// it.
					setResultDeleted();
					releaseResources();
					Intent intent = new Intent("BR_D_R_R");
					// The broadcast carries the record's attachment list under "15".
					intent.putExtra("15", record.getArrayList());
					broadcastManager.sendBroadcast(intent);
					finish();

				}
				else
				{
					MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick()
					{
						@Override
						public void getOnClick()
						{
							deleteRecord();
						}
					});
				}
			}
		}
				, new VolleyResponse.ErrorListener()
		{
			@Override
			public void onErrorResponse(int code, String volleyError)
			{
				utilityHelper.closeProgressDialog();
				// Network errors show a snackbar whose restart runs deleteRecord again, with a new
				// progress dialog.
				UtilityVolley.setVolleyErrorSnack(ActivityRecordExplore.this, code, volleyError, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall()
				{
					@Override
					public void restartCall()
					{
						deleteRecord();
					}
				});
			}
		});
		VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRecordRequest);
	}

	private void fetchRecordData()
	{
		utilityHelper.startProgressBar();
		// Fetches the record by id. On success the progress bar closes and parseRecordData fills
		// the screen.
		recordDataRequest = new VolleyStringRequest(0, "https://api.health.example/user/api/getrecorddata/" + record.getId(), null, new VolleyResponse.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				utilityHelper.closeProgressBar();
				parseRecordData(result);
			}
		}, new VolleyResponse.ErrorListener()
		{
			@Override
			public void onErrorResponse(int errorCode, String errorMessage)
			{
				utilityHelper.closeProgressBar();
				// Errors offer a retry that runs the whole fetch again.
				UtilityVolley.setVolleyErrorSnack(ActivityRecordExplore.this, errorCode, errorMessage, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall()
				{
					@Override
					public void restartCall()
					{
						fetchRecordData();
					}
				});
			}
		});
		VolleyNeeds.getInstance().setVolleyExtraCalls(recordDataRequest);
	}

	private boolean dataCheck(JSONObject jsonObject, String key)
	{
		// True only for a key that is present and not JSON null. {"note": null} and {} both give
		// false.
		return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
	}

	private String localFileName(String fileName)
	{
		// Keeps only the last path segment, so "a/b/c.pdf" gives "c.pdf". An empty name, ".", or
		// ".." (as from "a/..") returns null, and the caller drops that file.
		String name = new File(fileName).getName();
		if (name.isEmpty() || name.equals(".") || name.equals(".."))
			return null;
		return name;
	}

	private void setThings(Bundle savedInstanceState)
	{
		// With saved state, the record is rebuilt from the "S" parcel without a network call.
		// Shared users are rebuilt only when editable and when the list was parsed before.
		if (savedInstanceState != null)
		{
			record = savedInstanceState.getParcelable("S");
			bindRecordDetails();
			setupAttachments();
			if (!readOnly && record.getArrayListParent() != null)
				setupSharedUsers();
		}
		else
		{
			if (CheckConnection.checkConnection(ActivityRecordExplore.this))
			{
				fetchRecordData();
			}
			else
			{
				// With no connection, only the error view shows. Nothing here retries the fetch.
				utilityHelper.openConnectionError();
				((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 125 comes back from the image viewer. If it reports a row position under "30", that row
		// is marked downloaded and not playing.
		if (requestCode == 125)
		{
			if (resultCode == RESULT_OK)
			{
				int position = data.getIntExtra("30", -1);
				if (position != -1)
				{
					ModelAttachment model = record.getArrayList().get(position);
					model.setStatus(0);
					model.setProgress(2);
					model.setDownloaded(true);
					attachmentAdapter.notifyItemChanged(position);
				}
			}
		}
		else if (requestCode == 1111)
		{
			// 1111 comes back from the attachments screen. Its list replaces the record's list,
			// and setupAttachments builds a new adapter over it.
			if (data.getParcelableArrayListExtra("13") != null)
			{
				ArrayList<ModelAttachment> list = data.getParcelableArrayListExtra("13");
				// Status 1 there means uploaded; here it would mean playing.
				for (ModelAttachment attachment : list)
					attachment.setStatus(0);
				// The rows may stand elsewhere now, so the last played row's player is forgotten.
				if (playingPosition != -1)
					forgetRemovedRow(playingPosition);
				record.setArrayList(list);
				// The caller's file count follows the new list.
				setResultUpdated();
				setupAttachments();
			}
		}
		else if (requestCode == 1112)
		{
			// 1112 returns the edited record under "13". Details are bound again, and the result
			// "14" = 3 carries the new record to the caller.
			if (resultCode == RESULT_OK)
			{
				record = data.getParcelableExtra("13");
				bindRecordDetails();
				Intent intent = new Intent().putExtra("14", 3).putExtra("13", record);
				intent.putExtra("30", getIntent().getIntExtra("30", -1));
				setResult(RESULT_OK, intent);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Releases resources before super ends the screen. onDestroy then runs releaseResources
		// again.
		releaseResources();
		super.onBackPressed();
	}

	public void onClickAdd(View view)
	{
		// Add and edit both open the attachments screen with the current record, and its answer
		// arrives as request 1111.
		startActivityForResult(new Intent(ActivityRecordExplore.this, ActivityRecordAttachement.class).putExtra("14", true).putExtra("13", record), 1111);
	}

	public void onClickDelete(View view)
	{
		confirmDeleteRecord();
	}

	public void onClickEditAttachments(View view)
	{
		AnalyticsFirebase.getInstance(this).callDailyHealthRecordExplore("EditAttachment");
		startActivityForResult(new Intent(ActivityRecordExplore.this, ActivityRecordAttachement.class).putExtra("14", true).putExtra("13", record), 1111);
	}

	public void onClickEditDetails(View view)
	{
		AnalyticsFirebase.getInstance(this).callDailyHealthRecordExplore("EditDetails");
		// The edited record returns as request 1112.
		startActivityForResult(new Intent(ActivityRecordExplore.this, ActivityRecordCreate.class).putExtra("13", record), 1112);
	}

	public void onClickExplore(View view)
	{
		exploreMoreUsers();
	}

	public void onClickShare()
	{
		AnalyticsFirebase.getInstance(this).callDailyHealthRecordExplore("Share");
		// Shares this one record: its id goes alone into the list, with "14" = 1 passed to the
		// duration screen.
		ModelShareRecords shareRecord = new ModelShareRecords();
		ArrayList<Long> arrayList = new ArrayList<>();
		arrayList.add(record.getId());
		shareRecord.setArrayList(arrayList);
		startActivity(new Intent(ActivityRecordExplore.this, ActivitySelectDuration.class).putExtra("14", 1).putExtra("13", shareRecord));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All setup waits for initActivity, which can run again after a permission result.
		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A read-only record gets no menu. This keeps onPrepareOptionsMenu and setBadgeCount away
		// from missing items.
		if (!readOnly)
		{
			getMenuInflater().inflate(R.menu.menu_users, menu);
			// The users icon must be a layer drawable that has the ic_badge_noti layer for
			// setBadgeCount to work.
			badgeLayer = (LayerDrawable) menu.findItem(R.id.id_menu_users).getIcon();
			Drawable ic_share = DrawableCompat.wrap(menu.findItem(R.id.id_menu_share).getIcon());
			DrawableCompat.setTint(ic_share, ContextCompat.getColor(this, R.color.colorTextBlack));
			menu.findItem(R.id.id_menu_share).setIcon(ic_share);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		releaseResources();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up closes the screen. Share opens the duration screen. Any other item, which is the
		// users icon, acts like the explore link.
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == R.id.id_menu_share)
			onClickShare();
		else
			exploreMoreUsers();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!readOnly)
		{
			// The badge and users icon show only while at least one share remains.
			if (record.getCount() > 0)
			{
				setBadgeCount(record.getCount() + "");
				menu.findItem(R.id.id_menu_users).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.id_menu_users).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Setup is retried once CheckOs accepts the grant results.
		if (CheckOs.permissionRequestResult(grantResults))
			initActivity();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Counts may have dropped in ActivityExploreMoreUsers while this screen was stopped, so
		// the label and badge are refreshed.
		updateExploreVisibility();
		invalidateOptionsMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the whole record, so the restore branch of setThings can rebuild the page without
		// fetching.
		outState.putParcelable("S", record);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Hands each stored request to VolleyCancel whenever the screen stops.
		VolleyCancel.closeDefaultObject(deleteRecordRequest);
		VolleyCancel.closeDefaultObject(deleteFileRequest);
		VolleyCancel.closeDefaultObject(jsonRequest);
		VolleyCancel.closeDefaultObject(recordDataRequest);
	}

	public void setBadgeCount(String count)
	{
		// Reuses the badge already in the layer when there is one, otherwise creates one. mutate
		// makes the layer stop sharing state with other users of the same icon before the layer is
		// swapped.
		Drawable reuse = badgeLayer.findDrawableByLayerId(R.id.ic_badge_noti);

		BadgeDrawable badge;

		if (reuse != null && reuse instanceof BadgeDrawable)
		{
			badge = (BadgeDrawable) reuse;
		}
		else
		{
			badge = new BadgeDrawable(ActivityRecordExplore.this);
		}
		badge.setCount(count);
		badgeLayer.mutate();
		badgeLayer.setDrawableByLayerId(R.id.ic_badge_noti, badge);

	}

	/**
	 * Binds attachments in a grid. Each attachment's type picks the row layout and the tap path: 1
	 * opens in the image viewer, 3 opens as a PDF, and any other type plays as audio. Progress
	 * codes used throughout: 1 while a transfer runs, 2 once it completes, 3 once it ends any
	 * other way.
	 */
	class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>
	{
		/**
		 * The same list object as record.getArrayList() at the time the adapter was built.
		 */
		ArrayList<ModelAttachment> attachments;

		public AttachmentAdapter(ArrayList<ModelAttachment> modelAttachmentArrayList)
		{
			attachments = modelAttachmentArrayList;
			int size = attachments.size();
		}

		/**
		 * Opens with request code 125 and mediaType 1, so a download started in the viewer only
		 * marks this row; the position travels along so the result can find it.
		 */
		private void openAttachment(int adapterPosition, View view)
		{
			ModelAttachment model = record.getArrayList().get(adapterPosition);
			ModelAttachment tempModel = new ModelAttachment();
			tempModel.setId(model.getId());
			tempModel.setRecordId(record.getId());
			tempModel.setFileName(model.getFileName());
			tempModel.setDisplayName(model.getDisplayName());
			tempModel.setPosition(adapterPosition);
			tempModel.setMediaType(1);
			tempModel.setType(model.getType());
			tempModel.setDownloadName(model.getDownloadName());
			// The file name passed along may be remote; the viewer gets the full copy so it can
			// fetch the file itself.
			ActivityViewImage.launchActivity(ActivityRecordExplore.this, tempModel.getFileName(), tempModel, false, view, 125);
		}

		private void setActionIcon(AppCompatImageView imageActionButton, ModelAttachment model)
		{
			// Audio rows show pause while their status is 1 and remember that button as
			// playingImage, so stopPlayback can reset it. Other rows always show open.
			if (model.getType() == 2)
			{

				if (model.getStatus() == 1)
				{
					playingImage = imageActionButton;
					imageActionButton.setImageResource(R.drawable.icon_vd_pause);
					utilityHelper.setIconWord(imageActionButton, R.string.layout_word_pause);
				}
				else
				{
					imageActionButton.setImageResource(R.drawable.icon_vd_play);
					utilityHelper.setIconWord(imageActionButton, R.string.layout_word_play);
				}
			}
			else
			{
				imageActionButton.setImageResource(R.drawable.icon_vd_explore);
				utilityHelper.setIconWord(imageActionButton, R.string.layout_word_open);
			}
		}

		/**
		 * The row is found again by its id, as rows above it may have been deleted since the
		 * download started; a result for a file that this screen does not list (another record's)
		 * changes nothing. mediaType 0 opens the file on success, either as a PDF or by playing
		 * it; mediaType 1 only marks the row downloaded.
		 */
		private void updateAttachmentState(ModelAttachment model, int status)
		{
			// Rows are matched by id after a reset to -1. With ids [7, 9, 12] and a result for 12,
			// the position becomes 2. Duplicate ids resolve to the last match.
			model.setPosition(-1);
			for (int i = 0; i < attachments.size(); i++)
				if (attachments.get(i).getId() == model.getId())
					model.setPosition(i);
			if (model.getPosition() == -1)
				return;
			ModelAttachment mAttachment = attachments.get(model.getPosition());
			if (model.getMediaType() == 0) // for opening
			{

				// Progress 3 even on success: the file sits in temp and the row is not marked
				// downloaded, so the row's spinner stops and it still shows the download icon.
				mAttachment.setProgress(3);
				if (status == 1)
				{
					// The row now points at the temp file, which playAudio and openPdf read.
					mAttachment.setFileName(model.getFileName());
					if (model.getType() == 3)
					{
						utilityHelper.openPdf(mAttachment.getFileName());
					}
					else
					{
						// Any other playing row stops first. This row then becomes the loaded one,
						// and status 1 makes binding show pause.
						if (audioHelper.isMediaPlaying())
							stopPlayback();
						playingPosition = model.getPosition();
						playAudio(playingPosition);

						mAttachment.setStatus(1);
					}
				}
				else
				{
					if (model.getType() == 3)
						L.toast(ActivityRecordExplore.this, "Failed to start file! Please Try Again", Toast.LENGTH_SHORT);
					else
					{
						L.toast(ActivityRecordExplore.this, "Failed to play Audio! Please Try Again", Toast.LENGTH_SHORT);

						// A failed audio fetch leaves the row in the not-playing state, so the
						// next tap tries again.
						mAttachment.setStatus(0);
					}
				}
			}
			else // for downloading and updating
			{

				if (status == 1)
				{
					// A kept download points the row at the record-folder file and shows it as
					// downloaded.
					mAttachment.setFileName(model.getFileName());
					mAttachment.setProgress(2);
					mAttachment.setDownloaded(true);
				}
				else
				{
					mAttachment.setProgress(3);
					mAttachment.setDownloaded(false);
				}

			}
			notifyItemChanged(model.getPosition());
		}

		@Override
		public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position)
		{
			ModelAttachment model = attachments.get(position);
			// Rows not yet uploaded show a delete action and an upload button. Their image, if
			// any, loads from the local file name.
			if (model.isNotUploaded())
			{
				holder.imageActionButton.setImageResource(R.drawable.icon_vd_delete);
				utilityHelper.setIconWord(holder.imageActionButton, R.string.string_button_name_delete);
				utilityHelper.setIconWord(holder.imageTextRow, R.string.layout_word_upload);
				if (model.getProgress() == 3)
				{
					holder.imageTextRow.setImageResource(R.drawable.icon_vd_upload);
				}
				else if (model.getProgress() == 2)
				{

					// stopImageViewAnimation returns a runnable, which is kept so releaseResources
					// can remove it.
					pendingRunnables.add(utilityHelper.stopImageViewAnimation(holder.imageTextRow, R.drawable.icon_vd_upload, 2, handler));
				}
				else if (model.getProgress() == 1)
				{
					utilityHelper.startImageViewAnimation(holder.imageTextRow);
					utilityHelper.setIconWord(holder.imageActionButton, R.string.string_button_name_cancel);
				}
				if (holder.getItemViewType() == 1)
					utilityHelper.loadImage(ActivityRecordExplore.this, model.getFileName(), holder.imageShow);
			}
			else
			{
				setActionIcon(holder.imageActionButton, model);
				// The second button deletes a downloaded file and downloads one that is not.
				utilityHelper.setIconWord(holder.imageTextRow, model.isDownloaded() ? R.string.string_button_name_delete : R.string.string_icon_word_download);
				if (model.isDownloaded())
				{
					if (model.getProgress() == 2)
					{
						pendingRunnables.add(utilityHelper.stopImageViewAnimation(holder.imageTextRow, 2, handler));
					}
					else if (model.getProgress() == 3) // a fetch for playing has ended
					{
						holder.imageTextRow.setImageResource(R.drawable.icon_vd_delete);
					}
					if (holder.getItemViewType() == 1)
					{
						// A downloaded image shows from disk when the file exists, otherwise from
						// its thumbnail.
						File file = new File(model.getFileName());
						if (file.exists())
						{
							utilityHelper.loadImage(ActivityRecordExplore.this, file.getAbsolutePath(), holder.imageShow);
						}
						else
						{
							utilityHelper.loadImage(ActivityRecordExplore.this, model.getThumbnail(), holder.imageShow);
						}
					}
				}
				else
				{
					// A file left in the record folder from an earlier download marks the row
					// downloaded during binding, and the row's file name is set to that path.
					File file = new File(recordFolder, model.getDisplayName());
					if (file.exists())
					{
						model.setDownloaded(true);
						holder.imageTextRow.setImageResource(R.drawable.icon_vd_delete);
						utilityHelper.setIconWord(holder.imageTextRow, R.string.string_button_name_delete);
						if (holder.getItemViewType() == 1)
							utilityHelper.loadImage(ActivityRecordExplore.this, file.getAbsolutePath(), holder.imageShow);
						model.setFileName(file.getAbsolutePath());
					}
					else
					{
						if (holder.getItemViewType() == 1)
						{
							// Images not found locally also open on a tap of the picture itself.
							holder.imageShow.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									openAttachment(holder.getAdapterPosition(), v);
								}
							});

							utilityHelper.loadImage(ActivityRecordExplore.this, model.getThumbnail(), holder.imageShow);
						}
					}
					if (model.getProgress() == 3)
					{

						pendingRunnables.add(utilityHelper.stopImageViewAnimation(holder.imageTextRow, 3, handler));
					}
					else if (model.getProgress() == 2)
					{

						pendingRunnables.add(utilityHelper.stopImageViewAnimation(holder.imageTextRow, 2, handler));
					}
					else if (model.getProgress() == 1)
					{
						// While a fetch runs the row cannot be playing, so its status is reset.
						model.setStatus(0);
						utilityHelper.startImageViewAnimation(holder.imageTextRow);
						utilityHelper.setIconWord(holder.imageTextRow, R.string.string_button_name_cancel);
						utilityHelper.setIconWord(holder.imageActionButton, R.string.string_button_name_cancel);
					}
				}
			}
			holder.textDetails.setText(model.getDetails());

			holder.textTitle.setText(model.getDisplayName());
		}

		@Override
		@NonNull
		public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
		{
			// Type 1 uses the image layout and type 2 the audio layout. Every other type uses the
			// plain file layout.
			if (viewType == 1)
			{
				return new AttachmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler, viewGroup, false));
			}
			else if (viewType == 2)
			{
				return new AttachmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler_audio, viewGroup, false));
			}
			else
				return new AttachmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler_file, viewGroup, false));
		}

		@Override
		public int getItemCount()
		{
			return attachments.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			// The attachment type doubles as the view type, so onCreateViewHolder gets it
			// directly.
			return attachments.get(position).getType();
		}

		/**
		 * One listener serves the action button, the second button and the whole row. onClick
		 * tells them apart by view id, and the row behaves like the action button.
		 */
		class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			private ImageView imageShow;
			private CustomTextView textTitle;
			private CustomTextView textDetails;
			private AppCompatImageView imageTextRow, imageActionButton;

			AttachmentViewHolder(View itemView)
			{
				super(itemView);
				imageShow = itemView.findViewById(R.id.id_image);
				textTitle = itemView.findViewById(R.id.id_text_title);
				textDetails = itemView.findViewById(R.id.id_text_sub_title);
				imageTextRow = itemView.findViewById(R.id.id_image_second);
				// Every new row starts with the download icon, and binding then changes it as
				// needed.
				imageTextRow.setImageResource(R.drawable.icon_vd_download);
				imageActionButton = itemView.findViewById(R.id.id_image_first);
				imageActionButton.setVisibility(View.VISIBLE);
				imageActionButton.setOnClickListener(this);
				imageTextRow.setOnClickListener(this);
				itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
			}

			/**
			 * Check the file at record storage folder or temp folder
			 * return true if file exist.
			 */
			private boolean resolveLocalFile(ModelAttachment model)
			{
				File file = new File(recordFolder, model.getDisplayName());
				if (!file.exists())
					file = new File(recordFolder + "/temp", model.getDisplayName());
				// Files of 50 bytes or less count as absent, so the caller fetches them again.
				if (file.exists() && file.length() > 50)
				{
					model.setFileName(file.getAbsolutePath());
					return true;
				}
				return false;
			}

			private void confirmStopDownload(final ModelAttachment modelAttachment)
			{
				new CustomAlertDialog(ActivityRecordExplore.this).setAutoCancelable().setMessage(getString(R.string.string_message_alert_are_you_sure_stop_downloading)).setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomAlertDialog customAlertDialog)
					{
						// Cancelling puts the row back to not downloaded with progress 3. It then
						// broadcasts "BR_D_R_R" with the attachment under "13".
						setActionIcon(imageActionButton, modelAttachment);
						modelAttachment.setProgress(3);
						modelAttachment.setNotUploaded(false);
						modelAttachment.setDownloaded(false);

						pendingRunnables.add(utilityHelper.stopImageViewAnimation(imageTextRow, 3, handler));
						utilityHelper.setIconWord(imageTextRow, R.string.string_icon_word_download);

						customAlertDialog.dismiss();
						Intent intent = new Intent("BR_D_R_R");
						intent.putExtra("13", modelAttachment);
						broadcastManager.sendBroadcast(intent);
					}
				}).setAutoNegativeButton(R.string.string_button_name_no).show();
			}

			private void confirmStopUpload(final ModelAttachment modelAttachment)
			{
				new CustomAlertDialog(ActivityRecordExplore.this).setAutoCancelable().setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading)).setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomAlertDialog customAlertDialog)
					{
						// Cancelling an upload returns the row to the local-only state with the
						// upload icon. It then broadcasts "BR_S_RLY" with the attachment.
						imageActionButton.setImageResource(R.drawable.icon_vd_delete);
						utilityHelper.setIconWord(imageActionButton, R.string.string_button_name_delete);
						modelAttachment.setProgress(3);
						modelAttachment.setNotUploaded(true);

						pendingRunnables.add(utilityHelper.stopImageViewAnimation(imageTextRow, R.drawable.icon_vd_upload, 3, handler));

						customAlertDialog.dismiss();
						Intent intent = new Intent("BR_S_RLY");
						intent.putExtra("13", modelAttachment);
						broadcastManager.sendBroadcast(intent);
					}
				}).setAutoNegativeButton(R.string.string_button_name_no).show();
			}

			/**
			 * After confirmation, the server delete runs for this row.
			 */
			private void confirmDelete(final int adapterPosition, final ModelAttachment modelAttachment)
			{
				new CustomAlertDialog(ActivityRecordExplore.this).setAutoCancelable().setMessage(getString(R.string.string_message_alert_are_you_sure_delete)).setPositiveButton(R.string.string_button_name_delete, new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomAlertDialog customAlertDialog)
					{
						deleteFileFromServer(adapterPosition, modelAttachment);
						customAlertDialog.dismiss();
					}
				}).setAutoNegativeButton(R.string.string_button_name_cancel).show();
			}

			/**
			 * Removes a file that was never uploaded. forgetRemovedRow runs before the removal so
			 * playingPosition stays aligned. The row is then dropped from the list it shares with
			 * the record, and its database row and local file are deleted before "BR_S_RLY" is
			 * broadcast.
			 */
			private void confirmRemoveFile(final int adapterPosition, final ModelAttachment modelAttachment)
			{
				new CustomAlertDialog(ActivityRecordExplore.this).setAutoCancelable().setMessage(getString(R.string.string_message_alert_are_you_sure_delete)).setPositiveButton(R.string.string_button_name_delete, new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomAlertDialog customAlertDialog)
					{
						AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(modelAttachment.getType(), "Removed");
						forgetRemovedRow(adapterPosition);
						attachments.remove(adapterPosition);
						attachmentAdapter.notifyItemRemoved(adapterPosition);
						Intent intent = new Intent("BR_S_RLY");
						intent.putExtra("13", modelAttachment);
						DBRecordAttachment dbRecordAttachment = new DBRecordAttachment(ActivityRecordExplore.this);
						dbRecordAttachment.deleteRow(modelAttachment.getDatabaseId());
						HelperFileFormat.deleteFile(modelAttachment.getFileName());
						broadcastManager.sendBroadcast(intent);
						customAlertDialog.dismiss();
					}
				}).setAutoNegativeButton(R.string.string_button_name_cancel).show();
			}

			final void deleteFileFromServer(final int adapterPosition, final ModelAttachment modelAttachment)
			{
				utilityHelper.showProgressDialog();
				// The progress dialog cannot be cancelled while the server delete runs.
				utilityHelper.setProgressDialogCancelable(false);
				// Deletes the server file by id. The position captured at confirmation is reused
				// on every retry.
				deleteFileRequest = new VolleyNetworkRequest(3, "https://api.health.example/user/api/deleterecordfile/" + modelAttachment.getId(), null, new VolleyResponse.Listener<Integer>()
				{
					@Override
					public void onResponse(Integer code)
					{
						utilityHelper.closeProgressDialog();
						if (VolleyNeeds.getInstance().checkResponseCode(code))
						{
							L.toast(ActivityRecordExplore.this, R.string.string_success_delete, Toast.LENGTH_SHORT);
							// On success the local copy goes too. The player is adjusted before
							// the row is removed.
							HelperFileFormat.deleteFile(modelAttachment.getFileName());
							forgetRemovedRow(adapterPosition);
							attachments.remove(adapterPosition);
							attachmentAdapter.notifyItemRemoved(adapterPosition);
							MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, R.string.string_snack_bar_success_deleted);
							AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(modelAttachment.getType(), "Delete");
						}
						else
						{
							MySnackBar.showSnackBarForMessage(ActivityRecordExplore.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick()
							{
								@Override
								public void getOnClick()
								{
									deleteFileFromServer(adapterPosition, modelAttachment);
								}
							});
						}
					}
				}, new VolleyResponse.ErrorListener()
				{
					@Override
					public void onErrorResponse(int errorCode, String errorMessage)
					{
						utilityHelper.closeProgressDialog();
						UtilityVolley.setVolleyErrorSnack(ActivityRecordExplore.this, errorCode, errorMessage, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall()
						{
							@Override
							public void restartCall()
							{
								deleteFileFromServer(adapterPosition, modelAttachment);
							}
						});
					}
				});
				VolleyNeeds.getInstance().setVolleyExtraCalls(deleteFileRequest);
			}

			@Override
			public void onClick(View v)
			{
				// With no connection, every tap on a row is ignored, including taps that need no
				// network.
				if (CheckConnection.checkConnection(ActivityRecordExplore.this))
				{
					int adapterPosition = getAdapterPosition();
					final ModelAttachment model = attachments.get(adapterPosition);
					switch (v.getId())
					{
						case R.id.id_image_first:
						case R.id.id_linear_parent:
							// Opening, playing and stopping all need permission 130. The download
							// and upload button does not.
							if (UtilityCheckPermission.checkPermission(ActivityRecordExplore.this, 130))
							{
								// Routes by state, checked in this order: local-only rows stop
								// their upload or get removed, and a running download asks to
								// stop. Otherwise the row's type picks the action.
								if (model.isNotUploaded())
								{
									if (model.getProgress() == 1)
									{
										confirmStopUpload(model);
									}
									else
										confirmRemoveFile(adapterPosition, model);
								}
								else if (model.getProgress() == 1)
								{
									confirmStopDownload(model);
								}
								else if (model.getType() == 1)
								{
									openAttachment(adapterPosition, v);
									AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(model.getType(), "Explore");
								}
								else if (model.getType() == 3)
								{
									// A PDF opens from disk when found. Otherwise it is fetched to
									// temp, and updateAttachmentState opens it on arrival.
									if (resolveLocalFile(model))
									{
										utilityHelper.openPdf(model.getFileName());

										AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(model.getType(), "Explore");
									}
									else
									{
										downloadAttachment(adapterPosition, 0, imageTextRow, imageActionButton);
									}
								}
								else
								{
									// Status 0 means not playing, so the tap plays. Status 1 means
									// playing, so the tap pauses.
									if (model.getStatus() == 0)
									{
										if (audioHelper == null)
										{
											audioHelper = new HelperAudio(ActivityRecordExplore.this);
											audioHelper.setForPlayAudio();
										}
										// The same row resumes the paused player without reloading
										// its file.
										if (playingPosition == adapterPosition) // same player
										{
											model.setStatus(1);
											playingImage = imageActionButton;
											imageActionButton.setImageResource(R.drawable.icon_vd_pause);
											utilityHelper.setIconWord(imageActionButton, R.string.layout_word_pause);
											audioHelper.playPaused();
										}
										else
										{
											// Another row stops the current one first. If the new
											// file is found locally it plays at once; otherwise it
											// is fetched to temp and plays on arrival.
											if (audioHelper.isMediaPlaying())
											{
												stopPlayback();
											}
											if (resolveLocalFile(model))
											{
												playingPosition = adapterPosition;
												model.setStatus(1);
												playingImage = imageActionButton;
												imageActionButton.setImageResource(R.drawable.icon_vd_pause);
												utilityHelper.setIconWord(imageActionButton, R.string.layout_word_pause);
												playAudio(playingPosition);

												AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(model.getType(), "Explore");
											}
											else
											{
												downloadAttachment(adapterPosition, 0, imageTextRow, imageActionButton);
											}
										}
									}
									else if (model.getStatus() == 1) // to pause
									{
										stopPlayback();
									}
								}
							}
							break;
						case R.id.id_image_second:
							if (model.isNotUploaded())
							{
								// Tapping upload on a row already uploading does nothing.
								// Otherwise the row is marked running and saved to
								// DBRecordAttachment. The upload service is started only when
								// MyApplication.isServiceUploadRecord() returns true.
								if (model.getProgress() != 1)
								{
									model.setRecordId(record.getId());
									model.setProgress(1);
									DBRecordAttachment dbRecordAttachment = new DBRecordAttachment(ActivityRecordExplore.this);
									dbRecordAttachment.updateRow(model);
									utilityHelper.startImageViewAnimation(imageTextRow);
									imageActionButton.setImageResource(R.drawable.icon_vd_cancel);
									utilityHelper.setIconWord(imageActionButton, R.string.string_button_name_cancel);
									AnalyticsFirebase.getInstance(ActivityRecordExplore.this).callFiles(model.getType(), "UploadHit");
									if (MyApplication.isServiceUploadRecord())
										startService(new Intent(ActivityRecordExplore.this, MonsterUploadRecordImage.class));
								}
							}
							else
							{
								// A row not yet downloaded is downloaded into the record folder,
								// or, while a download runs, asks to stop it. A downloaded row
								// asks to delete the file from the server.
								if (!model.isDownloaded()) // to download file
								{
									if (model.getProgress() != 1)
									{
										downloadAttachment(adapterPosition, 1, imageTextRow, imageActionButton);
									}
									else
									{
										confirmStopDownload(model);
									}
								}
								else // to delete file
								{
									confirmDelete(adapterPosition, model);
								}
							}
							break;
					}
				}
			}
		}
	}
}
