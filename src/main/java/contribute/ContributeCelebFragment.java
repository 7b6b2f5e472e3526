/*
 * Builds a contribution form from a local table's labels, lets the user attach a photo, and sends
 * the filled form to a background save service, asking the user to sign in first when no one is
 * signed in. onActivityCreated creates one label and input row per label and keeps the labels and
 * input views in two lists with matching indexes, which fillContributionForm reads back by index.
 * The submit button calls submitContribution directly, or goes through the login dialog, then
 * email sign-in (request 990) or anonymous sign-in, and ends in submitContribution. A photo comes
 * from the camera (224) or the picker (532) and sets mediaPath, selectedUri and capturedBitmap.
 * Those fields, with timestamp and fileIndex, feed buildFileName, so the image name stored on the
 * form matches the name uploaded by uploadSelectedMedia after the form is saved.
 */
package contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.config.BundleConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.UriPathUtil;

import model.AppInfo;
import model.ContributionData;
import model.UserProfile;

import callback.ContributionListener;
import callback.ContributionListenerImpl;

import callback.ByteArrayCallback;
import callback.ContributionCallback;
import callback.UploadCallback;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContributeCelebFragment extends Fragment
{
	/**
	 * Firestore collection name, set in onActivityCreated; the sign-in result writes the user's
	 * app record and profile under a document in it.
	 */
	private String userDetailCollection;
	private String contributionFolderName;
	/**
	 * Local path of the photo to attach. It starts empty and is replaced once a camera shot is
	 * saved or a picked image is accepted. submitContribution and uploadSelectedMedia attach or
	 * upload only when a file exists at this path.
	 */
	private String mediaPath ="";
	private SharedPreferences prefs;
	
	/**
	 * Comes from the fragment arguments. It chooses which columns and suggestion labels are
	 * loaded, which data category is used, and which list view is shown after a submit.
	 */
	private String tableName;

	private EditText recipeNameInput;

	private LinearLayout contentLayout;

	/**
	 * Row labels in display order. Index i here belongs to the input at index i in valueViews, and
	 * fillContributionForm depends on that pairing.
	 */
	private ArrayList labels;
	private ArrayList<TextView> valueViews;
	
	/**
	 * Built up across the fragment's life: fixed fields are set in onActivityCreated, the name is
	 * set as it is typed, the row values are copied in at submit, and the image name is set when a
	 * photo is attached or uploaded.
	 */
	ContributionData contributionForm;

	private ImageView previewImage;
	/**
	 * Thumbnail returned in the camera intent's "data" extra. It is cleared for picker results so
	 * compressAndSaveImage decodes from the file instead.
	 */
	private Bitmap capturedBitmap;
	/**
	 * Middle part of every generated file name; nothing in this class changes it from 0.
	 */
	private int fileIndex =0;

	/**
	 * Set once in onActivityCreated and used both in file names and in the service call, so every
	 * name built for one contribution shares the same suffix.
	 */
	private long timestamp;
	/**
	 * Content URI of a picked image. When it is set, the upload reads bytes through the content
	 * resolver instead of uploading the file at mediaPath.
	 */
	private Uri selectedUri;


    private Button submitButton;

    /**
     * Storage permission request code. It must remain a compile-time constant because
     * onRequestPermissionsResult uses it as a case label.
     */
    private final int permissionRequestCode = 101;
    /**
     * Target width in pixels when compressAndSaveImage scales a picked file down, and the bound
     * passed to the fallback decoder.
     */
    private final int maxImageSize = 320;
    private final int noValue = -1;
    /**
     * Checked after a successful email sign-in to reopen the photo source dialog, then reset.
     */
    private boolean pendingImageChoice = false;
    public ContributionListener contributionListener = null;
    private String userId;
    SharedPreferences.Editor prefsEditor;
    private ProgressBar progressBar;
    /**
     * Gives camera temp files a prefix such as "IMG_20240101_120000_"; createTempFile adds a
     * unique part and ".jpg".
     */
    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	FirebaseAuth firebaseAuth;
	/**
	 * Read once when the fragment is constructed, so it can be null. getUserId and the sign-in
	 * result refresh it from firebaseAuth.
	 */
	FirebaseUser currentUser;

    ArrayList categoryList = new ArrayList<>();

	final ArrayList pendingFormats = new ArrayList<>();
	final ArrayList pendingValuesList = new ArrayList<>();
    /**
     * Set by the submit callbacks. If the fragment is paused before the delayed navigation runs,
     * onResume switches to the list view instead.
     */
    private boolean resumeRefresh = false;


	public ContributeCelebFragment() {
		firebaseAuth = FirebaseAuth.getInstance();
		currentUser = firebaseAuth.getCurrentUser();
		
	}

	/**
	 * No output URI is passed, so the camera returns only a small bitmap in the result extras, and
	 * onActivityResult handles it under code 224.
	 */
	private void startCameraIntent(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, requestCode);
	}
	

	/**
	 * Sends the current form to SaveContributionToFirebaseService and drives the progress bar and
	 * navigation from the service callbacks. The photo upload starts only after the form save
	 * completes.
	 */
	private void submitContribution() {

		// Must run first so the row values are on the form before it is handed to the service.
		fillContributionForm();
		
		System.out.println("Contribute FireStore : contribute to fireStore");
		String dataCategory;
		// Maps the table to a data category, for example "Celebrity_Cells" to "people" and "Movie"
		// to "movie" (case is ignored). Any table not listed goes to "Miscellaneous".
		// AppUtils.getCollectionName turns the category into the target collection.
		if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
			dataCategory = "people";
		} else if (tableName.equalsIgnoreCase("flora")) {
			dataCategory = "flora";
		} else if (tableName.equalsIgnoreCase("animal")) {
			dataCategory = "animal";
		} else if (tableName.equalsIgnoreCase("movie")) {
			dataCategory = "movie";
		}else{
			dataCategory = "Miscellaneous";
		}

		// Signed-in users are credited by display name, or by the fallback that AppUtils chooses.
		// Otherwise the localized guest label is used.
		if (firebaseAuth.getCurrentUser() != null) {
			contributionForm.setContributorName(AppUtils.getUserDisplayNameOrFallback(getActivity()));
		} else {
			contributionForm.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
		}

		File file = null;
		try {
			if (mediaPath !=null)
				file = new File(mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The image name is stored without an extension. With user id "u1", fileIndex 0 and
		// timestamp 1234567890 it is "u1_0_1234567890", while the uploaded object is
		// "user_contribution/user_photo/u1_0_1234567890.jpg".
		if(file != null && file.exists()){
			contributionForm.setImageName(buildFileName(true, false));
			contributionForm.setMediaPath(mediaPath);
		}

		try {
			System.out.println("EduBank check : Home Activity : syncFavouriteCall");
			Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
			// Every callback does its view work inside runOnUiThread, so the service may call it
			// from a worker thread.
			SaveContributionToFirebaseService.enqueue(getActivity(), timestamp, AppUtils.getCollectionName(dataCategory), intent, new ContributionCallback() {
				@Override
				public void onStart() {
					//Progress check : Start
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Contribute FireStore : Start");
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
							}
							System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
						}
					});

				}
				// Hides progress. After 200 ms it shows the same submitted toast and moves the
				// host activity to the list view for this table.
				@Override
				public void onFailure() {
					//Progress check : Fail
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Contribute FireStore : Fail");
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showSubmittedToast();
									((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
								System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
								}
							}, 200);
							resumeRefresh = true;
						}
					});

				}
				// The photo upload runs only if the network check passes, and it runs after the
				// form is saved. The activity then closes after a 200 ms delay, whether or not the
				// upload has finished.
				@Override
				public void onComplete() {
					//Progress check : Complete
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("Contribute FireStore : Complete");
							if (AppUtils.checkNetworkAndToast(getContext(), Boolean.FALSE, "")) {
								uploadSelectedMedia();
							}
							// A static flag on ContributionActivity, so it is visible to the host
							// and to other code beyond this fragment.
							ContributionActivity.isUploading = true;
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showSubmittedToast();
									((ContributionActivity) getContext()).finish();
							System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
								}
							}, 200);
							resumeRefresh = true;
						}
					});

				}
			}, contributionForm);

		} catch (Exception e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			showSubmittedToast();
			((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
				System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
		}

	}

	// Copies every filled-in field into the matching property of the contribution
	private void fillContributionForm() {

		// Rows whose text is null or only whitespace are skipped, so their form properties keep
		// any value they already had.
		for (int i = 0; i < valueViews.size(); i++)
		{
			if ((valueViews.get(i).getText() == null) || (valueViews.get(i).getText().toString().trim().equalsIgnoreCase(""))) {
				continue;
			}

			String valueWithComma;
			String valueWithBackSlash;
			// Label normalization: " Note" becomes "note" and "Box_Office" becomes "box office",
			// which are the forms the case labels below use.
			String label = ((String) labels.get(i)).trim().toLowerCase().replace("_", " ");
			// Multi-line input becomes a comma list: "a\nb" gives "a, b", and "a,\nb" first gives
			// "a,, b" and then "a, b" after the ",," collapse.
			valueWithComma = (valueViews.get(i).getText().toString()).replace("\n", ", ").replace(",,",",").trim();
			// Used only for description, movie plot and note. Each newline becomes a literal
			// backslash-n with spaces around it, so "x\ny" is stored as "x \n y" with the two
			// characters backslash and n.
			valueWithBackSlash = (valueViews.get(i).getText().toString()).replace("\n", " \\n ").trim();
			// Any label not listed falls to default and is not copied. A new column needs its own
			// case here before it is submitted. Labels written as "text"+"" are still constant
			// expressions, so they are valid case labels.
			switch (label) {
				case "asin":
					contributionForm.setAsin(valueWithComma);
					break;
				case "achievement":
					contributionForm.setAchievement(valueWithComma);
					break;
				case "active":
					contributionForm.setActive(valueWithComma);
					break;
				case "adult weight"+"":
					contributionForm.setAdultWeight(valueWithComma);
					break;
				case "awards":
					contributionForm.setAwards(valueWithComma);
					break;
				case "based on":
					contributionForm.setBasedOn(valueWithComma);
					break;
				case "box office":
					contributionForm.setBoxOffice(valueWithComma);
					break;
				case "baby":
					contributionForm.setBaby(valueWithComma);
					break;
				case "basal metabolic rate":
					contributionForm.setBasalMetabolicRate(valueWithComma);
					break;
				case "born on":
					contributionForm.setBornOn(valueWithComma);
					break;
				case "budget":
					contributionForm.setBudget(valueWithComma);
					break;
				case "cinematographer":
					contributionForm.setCinematographer(valueWithComma);
					break;
				case "clade":
					contributionForm.setClade(valueWithComma);
					break;
				case "class":
					contributionForm.setClassName(valueWithComma);
					break;
				case "countries":
					contributionForm.setCountries(valueWithComma);
					break;
				case "debut":
					contributionForm.setDebut(valueWithComma);
					break;
				case "description":
					contributionForm.setDescription(valueWithBackSlash);
					break;
				case "directed by":
					contributionForm.setDirectedBy(valueWithComma);
					break;
				case "distributor":
					contributionForm.setDistributor(valueWithComma);
					break;
				case "endangered":
					contributionForm.setEndangered(valueWithComma);
					break;
				case "facebook account":
					contributionForm.setFacebookAccount(valueWithComma);
					break;
				case "female":
					contributionForm.setFemale(valueWithComma);
					break;
				case "female maturity":
					contributionForm.setFemaleMaturity(valueWithComma);
					break;
				case "family"+"":
					contributionForm.setFamily(valueWithComma);
					break;
				case "found in":
					contributionForm.setFoundIn(valueWithComma);
					break;
				case "gender"+"":
					contributionForm.setGender(valueWithComma);
					break;
				case "group":
					contributionForm.setGroup(valueWithComma);
					break;
				case "gestation":
					contributionForm.setGestation(valueWithComma);
					break;
				case "genus"+"":
					contributionForm.setGenus(valueWithComma);
					break;
				case "group name"+"":
					contributionForm.setGroupName(valueWithComma);
					break;
				case "habitats"+"":
					contributionForm.setHabitats(valueWithComma);
					break;
				case "interval between litters":
					contributionForm.setIntervalBetweenLitters(valueWithComma);
					break;
				case "kingdom":
					contributionForm.setKingdom(valueWithComma);
					break;
				case "litters per year":
					contributionForm.setLittersPerYear(valueWithComma);
					break;
				case "litter size"+"":
					contributionForm.setLitterSize(valueWithComma);
					break;
				case "lower classification":
					contributionForm.setLowerClassification(valueWithComma);
					break;
				case "male"+"":
					contributionForm.setMale(valueWithComma);
					break;
				case "male maturity":
					contributionForm.setMaleMaturity(valueWithComma);
					break;
				case "maximum longevity":
					contributionForm.setMaximumLongevity(valueWithComma);
					break;
				case "movie plot":
					contributionForm.setMoviePlot(valueWithBackSlash);
					break;
				case "movie type":
					contributionForm.setMovieType(valueWithComma);
					break;
				case "movie language":
					contributionForm.setMovieLanguage(valueWithComma);
					break;
				case "music play":
					contributionForm.setMusicPlay(valueWithComma);
					break;
				case "mortality rate doubling time":
					contributionForm.setMortalityRateDoublingTime(valueWithComma);
					break;
				case "production company":
					contributionForm.setProductionCompany(valueWithComma);
					break;
				case "producer"+"":
					contributionForm.setProducer(valueWithComma);
					break;
				case "released in":
					contributionForm.setReleasedIn(valueWithComma);
					break;
				case "released on":
					contributionForm.setReleasedOn(valueWithComma);
					break;
				case "risk category":
					contributionForm.setRiskCategory(valueWithComma);
					break;
				case "rating":
					contributionForm.setRating(valueWithComma);
					break;
				case "real name"+"":
					contributionForm.setRealName(valueWithComma);
					break;
				case "running time":
					contributionForm.setRunningTime(valueWithComma);
					break;
				case "screen play":
					contributionForm.setScreenPlay(valueWithComma);
					break;
				case "scientific name":
					contributionForm.setScientificName(valueWithComma);
					break;
				case "species":
					contributionForm.setSpecies(valueWithComma);
					break;
				case "spouse"+"":
					contributionForm.setSpouse(valueWithComma);
					break;
				case "starring"+"":
					contributionForm.setStarring(valueWithComma);
					break;
				case "sub tribe"+"":
					contributionForm.setSubTribe(valueWithComma);
					break;
				case "sub family"+"":
					contributionForm.setSubFamily(valueWithComma);
					break;
				case "temperature":
					contributionForm.setTemperature(valueWithComma);
					break;
				case "tribe"+"":
					contributionForm.setTribe(valueWithComma);
					break;
				case "type"+"":
					contributionForm.setType(valueWithComma);
					break;
				case "twitter account":
					contributionForm.setTwitterAccount(valueWithComma);
					break;
				case "weight at birth"+"":
					contributionForm.setWeightAtBirth(valueWithComma);
					break;
				case "weaning"+"":
					contributionForm.setWeaning(valueWithComma);
					break;
				case "website"+"":
					contributionForm.setWebsite(valueWithComma);
					break;
				case "writer"+"":
					contributionForm.setWriter(valueWithComma);
					break;
				case "zoo":
					contributionForm.setZoo(valueWithComma);
					break;
				case "note"+"":
					contributionForm.setNote(valueWithBackSlash);
					break;
				case "narrator"+"":
					contributionForm.setNarrator(valueWithComma);
					break;
				case "order"+"":
					contributionForm.setOrder(valueWithComma);
					break;
				case "other names"+"":
					contributionForm.setOtherNames(valueWithComma);
					break;
				case "editor"+"":
					contributionForm.setEditor(valueWithComma);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Explains which permissions to grant in system settings. In this class it is only called with
	 * true, after the user has denied a request more than once.
	 */
	private void showPermissionDialog(final boolean photoDialog) {
		String postDialogMsg;
		if (photoDialog) {
			postDialogMsg = "Please give permission to access media and camera of your device by allowing <b>Files and media</b>" +
					" &amp; <b>Camera</b> permissions";
		} else {
			postDialogMsg = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		TextView myMsg = new TextView(getContext());
		myMsg.setText("Permission required");
		myMsg.setPadding(10, 10, 10, 10);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setBackgroundColor(getResources().getColor(R.color.title_bg));
		myMsg.setTextColor(Color.WHITE);
		myMsg.setTextSize(20);
		// Not cancelable, so the user must choose between opening settings and Cancel.
		builder.setCancelable(false)
				.setCustomTitle(myMsg)
				.setMessage(Html.fromHtml(postDialogMsg))
				.setPositiveButton("Open Settings", (dialog, which) -> openAppSettings(dialog, which))
				.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
		Dialog dialog1 = builder.show();
		Button btn1 = (Button) dialog1.findViewById(android.R.id.button1);
		Button btn2 = (Button) dialog1.findViewById(android.R.id.button2);
		// Removing the transformation method shows the button labels as written rather than in all
		// caps.
		btn1.setTransformationMethod(null);
		btn2.setTransformationMethod(null);
		TextView textView =  dialog1.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		dialog1.show();
	}

	/**
	 * Decodes the full image behind the URI, re-encodes it as JPEG at quality 50, and passes the
	 * bytes to the callback on the same thread.
	 */
	private void readImageBytes(Uri uri, ByteArrayCallback callback) {
		ByteArrayOutputStream byteOutpuStream = new ByteArrayOutputStream();
		Bitmap bm = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor =
					getContext().getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If decoding failed, the upload is skipped.
		if (bm == null) {
			AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
			return;
		}
		bm.compress(Bitmap.CompressFormat.JPEG, 50, byteOutpuStream);
		byte[] byteArray = byteOutpuStream.toByteArray();
		callback.onBytesReady(byteArray);
	}

	/**
	 * Overwrites the file at path with a JPEG at quality 95. A camera thumbnail is written as it
	 * is. A picked file is decoded as RGB_565, or through the scaled fallback decoder, and then
	 * resized to 320 px wide.
	 */
	private void compressAndSaveImage(String path) {
		try {
			// Use the camera bitmap if there is one, else decode and scale the file
			Bitmap b = capturedBitmap;
			if (b == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				if (!path.equalsIgnoreCase("")) {
					try {
						if (previewImage != null) {
							previewImage.destroyDrawingCache();
						}
						b = BitmapFactory.decodeFile(path, opts);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (b == null) {
					b = BitmapUtils.decodeScaledBitmap(path, maxImageSize, maxImageSize,
							BitmapUtils.ScaleType.FIT);
				}
				int newHeight = 0;
				try {
					// Multiplying before dividing keeps the ratio: 1600x1200 gives 1200*320/1600 =
					// 240, so the result is 320x240, while 1200/1600 alone would truncate to 0. A
					// null bitmap leaves the height at 0.
					newHeight = b.getHeight() * maxImageSize / b.getWidth();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				Bitmap smaller = scaleBitmap(b, newHeight, maxImageSize);

				// The source bitmap is recycled once the scaled copy exists, and only the copy is
				// written.
				if (b != null) {
					b.recycle();
				}
				b = smaller;
			}
			if (!b.isRecycled()) {
				File file = new File(path);
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 95, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The written bitmap is recycled too, including the camera bitmap held in
				// capturedBitmap, so that field must not be drawn after this call.
				if (!b.isRecycled()) {
					b.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Used by the guest option in the login dialog. The host activity must be a
	 * NavigationDrawerActivity, because a successful sign-in is reported to it.
	 */
	private void loginAnonymously() {
		if (AppUtils.checkNetworkAndToast(getContext(), Boolean.TRUE, null)) {
			FirebaseAuth auth = FirebaseAuth.getInstance();
			Task<AuthResult> task = auth.signInAnonymously();
			task.addOnCompleteListener( getActivity(), new OnCompleteListener<AuthResult>()
			{
				@Override
				public void onComplete(Task<AuthResult> task1) {
					if (task1.isSuccessful()) {
						System.out.println("AnonymousLogin succeded-- Uid: " + task1.getResult().getUser().getUid());
						userId = getUserId();
						// The contribution goes out only after anonymous sign-in succeeds. On
						// failure the submit button is enabled again.
						submitContribution();
						((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
					} else {
						System.out.println("--AnonymousLogin failed--: " + task1.getException());
						submitButton.setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Shown only while no user is signed in. It is not cancelable, and each of its three actions
	 * either continues the submit or enables the submit button again.
	 */
	private void showLoginDialog(){

		String loginMessage = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {

			final Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
			dialog.setContentView(R.layout.dialog_firebase_login);

			TextView title = dialog.findViewById(R.id.login_title);
			title.setText(R.string.user_login_text);

			TextView messageLabel = dialog.findViewById(R.id.login_msg);
			// getString on resources does not return null for a defined string, so the second
			// message is only a fallback.
			if (loginMessage == null) {
				loginMessage = getString(R.string.edubank_login_advantage_alert);
			}
			messageLabel.setText(loginMessage);

			LinearLayout layoutUserEmail = dialog.findViewById(R.id.ll_login_email);
			TextView loginButtonEmail = dialog.findViewById(R.id.login_email);
			loginButtonEmail.setText(R.string.sign_in);
			LinearLayout layoutUserGuest = dialog.findViewById(R.id.ll_login_guest);
			TextView loginButtonGuest = dialog.findViewById(R.id.login_guest);
			loginButtonGuest.setText(R.string.sign_in_guest_login_text);
			LinearLayout layoutLater = dialog.findViewById(R.id.ll_later);
			TextView loginButtonLater = dialog.findViewById(R.id.login_later);
            loginButtonLater.setText(getString(R.string.later));

			layoutUserEmail.setOnClickListener(v -> onLoginEmailClick(dialog, v));

			layoutUserGuest.setOnClickListener(v -> onGuestLoginClick(dialog, v));

			layoutLater.setOnClickListener(v -> onLaterLoginClick(dialog, v));
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	/**
	 * Broadcasts the saved photo path so the system media scanner indexes the new file.
	 */
	private void scanMediaFile() {
		Intent iScanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(mediaPath);
		Uri contentUri = Uri.fromFile(file);
		iScanFile.setData(contentUri);
		getContext().sendBroadcast(iScanFile);
	}

	/**
	 * Uses the external cache when external storage is mounted and the internal cache otherwise,
	 * and creates the folder if it is missing.
	 */
	private File getPhotoCacheDir() {

		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// check for external storage
			cacheDir = new File(getContext().getExternalCacheDir()
					.getAbsolutePath());
		} else {
			cacheDir = getContext().getCacheDir(); // app-private cache folder
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		if (cacheDir != null) {
			if (!cacheDir.exists()) { // create the folder if it does not exist
				cacheDir.mkdirs();
			}
		}
		return cacheDir;
	}

	/**
	 * Reads the file path from the MediaStore DATA column of the first row. The result may be null
	 * when the provider has no path for the URI.
	 */
	private String getPathFromUri(Uri contentUri, Activity activity) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
				null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * For example, true gives "user_contribution/user_photo/" and false gives
	 * "user_contribution/user_video/".
	 */
	public static String buildStoragePrefix(boolean isImage) {

		return "user_contribution/" + (isImage ? "user_photo" : "user_video") + "/";

	}

	/**
	 * Builds "userId_fileIndex_timestamp" and adds ".jpg" or ".mp4" on request. It re-reads the
	 * user id each time, so a name built after sign-in carries the new id. With nobody signed in,
	 * string concatenation puts "null" first.
	 */
	private String buildFileName(boolean isImage, boolean includeExtention) {
		userId = getUserId();
		String imageFileName = userId + "_" + fileIndex + "_" + timestamp;
		if (includeExtention) {
			imageFileName = imageFileName.concat(isImage ? ".jpg" : ".mp4");
		}
		return imageFileName;
	}

	/**
	 * Opens this app's system details page, where the user can change its permissions.
	 */
	private void openAppSettings(DialogInterface dialog, int which) {

		dialog.dismiss();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * The login dialog handlers either start a sign-in or enable the submit button again, because
	 * onClick disabled it before showing the dialog.
	 */
	private void onLoginEmailClick(Dialog dialog, View v1) {
		if (AppUtils.checkNetworkAndToast(getContext(), Boolean.TRUE, null)) {
			launchTermsAuthUi();
		} else {
			submitButton.setEnabled(true);
		}
		dialog.dismiss();
	}

	private void onGuestLoginClick(Dialog dialog, View v1) {
		if (AppUtils.checkNetworkAndToast(getContext(), Boolean.TRUE, null)) {
			loginAnonymously();
		} else {
			submitButton.setEnabled(true);
		}
		dialog.dismiss();
	}

	private void onLaterLoginClick(Dialog dialog, View v1) {
		submitButton.setEnabled(true);
		dialog.dismiss();
	}

	/**
	 * Matches the chosen entry by comparing its text with the same resource strings used to build
	 * the list. The camera uses request 224. The library uses 532 for images and 533 for video. A
	 * missing permission is requested with 224 or 101 first, and onRequestPermissionsResult
	 * resumes the action once it is granted.
	 */
	private void onImageSourceChosen(final CharSequence[] items, final boolean isImage, DialogInterface dialog, int item) {
		if (items[item].equals(getString(isImage ? R.string.take_photo : R.string.capture_video))) {
			if (AppHelper.hasCameraPermission(getContext())) {
				startCameraIntent(224);
			} else {
				((ContributionActivity) getActivity()).setPermissionType(2);
				AppHelper.requestCameraPermission(getActivity(), 224);
			}
		} else if (items[item].equals(getString(R.string.choose_from_library))) {
			if (AppHelper.hasStoragePermission(getContext())) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType(isImage ? "image/*" : "video/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)),
						isImage ? 532 : 533);
			} else {
				((ContributionActivity) getActivity()).setPermissionType(2);
				AppHelper.requestStoragePermission(getActivity(), permissionRequestCode);
			}
		} else if (items[item].equals(getString(R.string.cancel_title_case))) {
			dialog.dismiss();
		}
	}

	/**
	 * Offers camera, library or cancel. In this class it is called only with true, so only the
	 * photo strings and photo request codes are used.
	 */
	private void showImageSourceDialog(final boolean isImage) {
		final CharSequence[] items = {
				getString(isImage ? R.string.take_photo : R.string.capture_video),
				getString(R.string.choose_from_library), getString(R.string.cancel_title_case) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(isImage ? R.string.add_photo_msg : R.string.add_video_msg));

		builder.setItems(items, (dialog, item) -> onImageSourceChosen(items, isImage, dialog, item));
		builder.show();
	}

	/**
	 * Reads the image size alone first, then decodes with an integer sample size and shows a
	 * 100x100 thumbnail. For a 2000x1500 photo in a 200x150 view the factor is min(10, 10) = 10,
	 * so the decode is 200x150.
	 */
	private void loadPreviewImage() {
		int targetW = previewImage.getWidth();
		int targetH = previewImage.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mediaPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		if ((targetW <= 0) && (targetH <= 0)) {
			scaleFactor = 1;
		} else {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		// Decode the image file into a Bitmap
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		Bitmap Imag = BitmapFactory.decodeFile(mediaPath, bmOptions);
		File file = new File(mediaPath);
		// Errors while setting the preview, including running out of memory, are caught, and the
		// earlier image stays in place.
		if (file.exists()) {
			try {
				previewImage.destroyDrawingCache();
				previewImage.setImageResource(0);
				// scaleBitmap stretches to exactly 100x100, so the preview does not keep the
				// photo's aspect ratio.
				previewImage.setImageBitmap(scaleBitmap(Imag, 100, 100));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showSubmittedToast(){
		AppUtils.showToast(getContext(),getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
	}

	/**
	 * Called from the service's completion callback after the form is saved. It uploads under the
	 * same name buildFileName produced for the form. A picked image is re-encoded from its URI,
	 * and a camera image is uploaded from its saved file.
	 */
	private void uploadSelectedMedia() {
		File file = null;
		try {
			if (mediaPath !=null)
				file = new File(mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(file != null && file.exists()){
			String fileName = buildFileName(true, true);
			String storageFilePath = buildStoragePrefix(true) + fileName;
			if (selectedUri != null) {
				final String storagePath = storageFilePath;
				readImageBytes(selectedUri, new ByteArrayCallback() {
					@Override
					public void onBytesReady(byte[] byteArray) {
						AppUtils.uploadBytes(GlobalApplication.getStorage(), storagePath, byteArray, new UploadCallback() {
							@Override
							public void onSuccess() {
								// A static flag on ContributionActivity marks that an upload has
								// finished. The image name is set again, this time on the form
								// object the service has already received.
								ContributionActivity.isSubmitting = true;
								contributionForm.setImageName(buildFileName(true, false));
							}
							@Override
							public void onFailure(Exception exception) {
								AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
							}
							@Override
							public void onProgress(int progress) {

							}
						});
					}
				});
			} else {
				AppUtils.uploadFile(GlobalApplication.getStorage(), true, storageFilePath, file, new UploadCallback() {
					@Override
					public void onSuccess() {
						ContributionActivity.isSubmitting = true;
						contributionForm.setImageName(buildFileName(true, false));
					}
					@Override
					public void onFailure(Exception exception) {
						AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
					}
					@Override
					public void onProgress(int progress) {
					}
				});
			}
		}
	}

	/**
	 * Launches the email-only sign-in screen with terms and privacy links. The result returns
	 * under request 990, and an error while launching is only logged.
	 */
	public void launchTermsAuthUi()
	{
		List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build());
		try {
			startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers)
					.setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php", "http://www.publisher.example/privacy.php")
					.setLogo(R.drawable.logo)
					.setTheme(R.style.AppTheme)
					.build(), 990);
		}catch(Exception e){
			e.printStackTrace();
		}
	}



    /**
     * Returns the uid of the cached user, or caches and returns whoever is now signed in. It
     * returns null when nobody is signed in.
     */
    public String getUserId() {

        if (currentUser == null) {
        	if (firebaseAuth.getCurrentUser() != null) {
        		currentUser = firebaseAuth.getCurrentUser();
				return currentUser.getUid();
        	} else {
                return null;
			}
        }
        return currentUser.getUid();
    }

	/**
	 * Stretches to the exact size with separate x and y scale factors. For example, 320x240 to
	 * 100x100 uses 0.3125 and about 0.417. It returns a new bitmap, and the caller decides whether
	 * to recycle the source.
	 */
	public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {
		//get the original width and height
		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(((float)newWidth / width), ((float)newHeight / height));

		// recreate the new Bitmap and set it back
		return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, false);
	}


	/**
	 * Sets the fixed form fields, builds one input row per label, and connects the name field,
	 * submit button and image tap. It needs the inflated view and arguments that hold "tableName".
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		contributionListener = new ContributionListenerImpl();
        resumeRefresh = false;

		categoryList.add("places");
		categoryList.add("food");
		categoryList.add("movie");
		categoryList.add("animal");
		categoryList.add("flora");
		categoryList.add("language");
		categoryList.add("people");
		categoryList.add("route");

		contributionFolderName = "user_contribution";
		userDetailCollection = "user_detail";

		prefs = getActivity().getSharedPreferences("myPref", 0);
		prefsEditor = prefs.edit();
		userId = getUserId();
		// Captured once per fragment, so every file name and the service call for this
		// contribution use the same value.
		timestamp = System.currentTimeMillis();

		contributionForm = new ContributionData();

		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);

		previewImage = (ImageView) getView().findViewById(R.id.contribute_image);
		contentLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
		recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
		submitButton = (Button) getView().findViewById(R.id.contribute);


		Bundle bundle = getArguments();
		tableName=bundle.getString("tableName");

		SimpleDateFormat simpleDateFormate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateCreated = simpleDateFormate.format(new Date());

		contributionForm.setTableName(tableName);
		contributionForm.setDate(dateCreated);
		contributionForm.setAppName("Macedonia");
		contributionForm.setAppId("992");
		contributionForm.setCategory(tableName);
		// A build flag decides whether the place name goes into the city field or the country
		// field of the form.
		if(BundleConfig.DEFAULT_FLAG)
			contributionForm.setCity("Macedonia");
		else
			contributionForm.setCountry("Macedonia");

		// Columns of the table and the labels that have suggestions. The suggestion labels come
		// first, and the remaining columns follow in table order without duplicates. For labels
		// [A, B] and columns [B, C] the order is A, B, C, Note.
		ArrayList keys = GuideDatabase.getInstance().getColumnNamesForTable(tableName);
		ArrayList allLabels = GuideDatabase.getInstance().getContributionLabels(tableName);

		// Labels with suggestions come first, then the remaining columns
		labels = new ArrayList<>();
		for (int i = 0; i < allLabels.size(); i++) {
			labels.add((String) allLabels.get(i));
		}

		for (int i = 0; i < keys.size(); i++) {
			if (!labels.contains(keys.get(i))) {
				labels.add((String) keys.get(i));
			}
		}

		// The leading space is kept on the visible label and is removed by trim when
		// fillContributionForm normalizes it to "note".
		labels.add(" Note");

		valueViews = new ArrayList<TextView>();
		LinearLayout linearLayout = null;
		getResources().getDimension(R.dimen.zodiacIconSize);

		for (int i = 0; i < labels.size(); i++) {
			linearLayout = new LinearLayout(getActivity());
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
			// Rows alternate background colors by index.
			linearLayout.setBackgroundResource(i % 2 == 0 ? R.color.white_Grey : R.color.lightGrey_darkGrey);
			// The children use weights 1 + 8 + 2 + 8 = 19 out of 20, so one part of each row stays
			// empty at the end.
			linearLayout.setWeightSum(20);

			TextView space = new TextView(getActivity());
			space.setGravity(Gravity.CENTER_VERTICAL);
			space.setTextSize(16);
			space.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			space.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			linearLayout.addView(space);

			TextView textLabel = new TextView(getActivity());
			textLabel.setGravity(Gravity.CENTER_VERTICAL);
			textLabel.setTextSize(16);
			textLabel.setText((CharSequence) labels.get(i));
			textLabel.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			textLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8));
			linearLayout.addView(textLabel);

			TextView colon = new TextView(getActivity());
			colon.setGravity(Gravity.CENTER);
			colon.setTextSize(16);
			colon.setText(":");
			colon.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
			colon.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			linearLayout.addView(colon);

			final EditText textField;

			// Labels that have suggestions get an auto-complete field. Its values come from the
			// table column whose name is the label lowercased with spaces changed to underscores,
			// so "Box Office" looks up "box_office".
			if (allLabels.contains(labels.get(i))) {

				final ExtendedAutoCompleteTextView autoTextField = new ExtendedAutoCompleteTextView(getActivity());
				textField = autoTextField;
				textField.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
				textField.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
				textField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8));

				String key = ((String) labels.get(i)).trim().replaceAll(" ", "_").toLowerCase();
				List values = GuideDatabase.getInstance().getDistinctColumnValues(tableName, key);

				ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getActivity(),
						R.layout.one_item_ingredient_add, R.id.text1,values.toArray());

				autoTextField.setAdapter(adapter);
				// Shows the suggestion list when the field gains focus and hides it when focus
				// leaves. The 50 ms delay lets the focus change finish before the dropdown is
				// toggled.
				textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, final boolean hasFocus) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (hasFocus) {
									autoTextField.showDropDown();
								} else {
									autoTextField.dismissDropDown();
								}

							}
						}, 50);
					}
				});

			} else {
				textField = new EditText(getActivity());
				textField.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
				textField.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
				textField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8));
				textField.setTextSize(16);
			}


			// The input view must be added to valueViews at the same index as its label, because
			// values are read back by position.
			linearLayout.addView(textField);

			valueViews.add(textField);
			contentLayout.addView(linearLayout);
		}

		// A name is required. Non-blank text enables submit, sets the activity's exit prompt flag
		// and stores the trimmed name on the form. Clearing the field disables submit, but the
		// form keeps the last non-empty name.
		recipeNameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (recipeNameInput.getText().toString().trim().length() > 0) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
				    ContributionActivity.exitPromptEnabled = true;
					contributionForm.setName(recipeNameInput.getText().toString().trim());
				} else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
					ContributionActivity.exitPromptEnabled = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Submit starts disabled until a name is typed.
		submitButton.setEnabled(false);
		submitButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled on click so a second tap cannot send the form twice. Each path that
				// does not submit enables it again.
				submitButton.setEnabled(false);
				prefs = getActivity().getSharedPreferences("myPref", 0);
				if (firebaseAuth.getCurrentUser() != null) {
					submitContribution();

				} else {
					if (AppUtils.checkNetworkAndToast(getContext(), Boolean.TRUE, null)) {
						showLoginDialog();
					} else {
						submitButton.setEnabled(true);
					}
				}
			}
		});
		
		// Tapping the image opens the photo source choice.
		previewImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showImageSourceDialog(true);
			}
			
		});
	}

	/**
	 * Handles request 224 (camera photo), 532 (picked image) and 990 (email sign-in). Any other
	 * code is ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 224:
				try {
					// A camera result is used only if it carries extras, since the thumbnail comes
					// from the "data" extra.
					if ((resultCode == Activity.RESULT_OK) && (data != null)
							&& (data.getExtras() != null)) {
						String imageFileName = "IMG_"
								+ fileDateFormat.format(new Date()) + "_";
						File storageDir = getPhotoCacheDir();
						File image = null;
						try {
							image = File.createTempFile(imageFileName, /* prefix */
									".jpg", /* suffix */
									storageDir /* directory */
							);
							// If the temp file cannot be created, mediaPath keeps its earlier
							// value.
							mediaPath = image.getAbsolutePath();

						} catch (IOException e) {
							e.printStackTrace();
						}

						capturedBitmap = (Bitmap) data.getExtras().get("data");

						String imgPath = mediaPath;
						// The thumbnail is written over the new temp file, then shown in the
						// preview and announced to the media scanner.
						compressAndSaveImage(imgPath);
						loadPreviewImage();
						scanMediaFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 532:
				try {
					// Clears any earlier camera thumbnail, so it does not stand for the newly
					// picked file.
					capturedBitmap = null;
					if (data != null) {
						// A single pick arrives as getData. A ClipData result uses only its first
						// item, and if UriPathUtil gives no path, the path is read from the data
						// URI instead.
						if (data.getClipData() == null) {
							Uri selectedImage = data.getData();
							String pathToImage = getPathFromUri(selectedImage,
									getActivity());
							if (AppHelper.isImageCorrupted(getContext(), selectedImage)) {
								AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								// A corrupted image ends handling early, and the earlier mediaPath
								// and selectedUri stay in place.
								return;
							} else {
								mediaPath = pathToImage;
								selectedUri = selectedImage;
							}
						} else {
							ClipData clipData = data.getClipData();
							Uri selectedImage = clipData.getItemAt(0).getUri();
							Uri dataUri = Uri.parse(data.getDataString());
							// If the file selected is local
							String path = UriPathUtil.getPath(getContext(), selectedImage);
							String string = path;
							if (string == null || string.equalsIgnoreCase("")) {
								String pathToImage = getPathFromUri(dataUri,
										getActivity());
								string = pathToImage;
							}
							if (AppHelper.isImageCorrupted(getContext(), selectedImage)) {
								AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
								return;
							} else {
								mediaPath = string;
								selectedUri = data.getData();
							}
						}
						loadPreviewImage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				case 990:

					// After a successful email sign-in, the user is cached, the host is told, the
					// email and uid are saved in preferences, two user documents are written in
					// one batch, and the submit continues.
					if (resultCode == Activity.RESULT_OK) {
						// Successfully signed in
						IdpResponse.fromResultIntent(data);
						if (firebaseAuth != null) {
							if (currentUser == null) {
								currentUser = firebaseAuth.getCurrentUser();
							}
							if (currentUser != null) {
								userId = getUserId();
								((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
								if (pendingImageChoice) {
									showImageSourceDialog(true);
									pendingImageChoice = false;
								}
								prefsEditor.putString("userEmailId", currentUser.getEmail());
								prefsEditor.apply();

								prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
								AppInfo appInfo = new AppInfo("992", "Macedonia", "com.example.guide.macedonia", null);
								FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
								// One batch writes the app record under app_collection and the
								// profile under profile/login_info for this uid.
								// "is_firebase_login" records whether the commit succeeded.
								WriteBatch firestoreWriter = firebaseFirestore.batch();

								Map<String, Object> installCntData = appInfo.toMap();
								DocumentReference versionLoginGuestRef = firebaseFirestore.collection(userDetailCollection).document(currentUser.getUid())
										.collection("app_collection").document("992");
								firestoreWriter.set(versionLoginGuestRef,installCntData);
								UserProfile userProfile = new UserProfile(currentUser.getUid(),currentUser.getDisplayName(),currentUser.getEmail(),String.valueOf(currentUser.getPhotoUrl()));
								Map<String, Object> userProfileData = userProfile.toMap();
								DocumentReference usefullLoginInfoRef = firebaseFirestore.collection(userDetailCollection).document(currentUser.getUid())
										.collection("profile").document("login_info");
								firestoreWriter.set(usefullLoginInfoRef,userProfileData);
								try {
									firestoreWriter.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
										@Override
										public void onComplete(Task task) {
											if (task.isSuccessful()) {
												prefsEditor.putBoolean("is_firebase_login", true).apply();
												System.out.println("onActivityResult User Detail saved Data saved ");
											} else {
												prefsEditor.putBoolean("is_firebase_login", false).apply();
												System.out.println("onActivityResult Data not saved :" + task.getException());
											}

										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The submit does not wait for the batch commit to finish.
								submitContribution();
							}
						}
					} else {
						// When sign-in is cancelled or fails, submit is enabled again only if a
						// name is still present.
						if (recipeNameInput.getText().toString().trim().length() > 0) {
							submitButton.setEnabled(true);
						}
					}
					break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contribute_celeb, container, false); 
	}

	/**
	 * Request 101 needs two grants and then opens the image picker. Request 224 needs one grant
	 * and then opens the camera. A denial is counted only on Android R and later.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
		System.out.println("Permission : fragment");
		switch (permsRequestCode)
		{
			case permissionRequestCode:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						&& (grantResults[1] == PackageManager.PERMISSION_GRANTED))
				{
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)), 532);
				} else {
					if (!AppHelper.isROrLater()) {
						return;
					}
					// Both request codes share one counter in preferences. The first denial only
					// records 1, and from the second denial onward the settings dialog appears.
					int denyCount = prefs.getInt("permission_deny_count", 0) + 1;
					prefsEditor.putInt("permission_deny_count", denyCount).apply();
					System.out.println("Contribute update : fragment : place : denied");
					if (denyCount < 2) {
						return;
					}
					showPermissionDialog(true);
				}
			break;

			case 224:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					startCameraIntent(224);
				} else {
					if (!AppHelper.isROrLater()) {
						return;
					}
					int denyCount = prefs.getInt("permission_deny_count", 0) + 1;
					prefsEditor.putInt("permission_deny_count", denyCount).apply();
					System.out.println("Contribute update : fragment : place : denied");
					if (denyCount < 2) {
						return;
					}
					showPermissionDialog(true);
				}
				break;
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before navigating, so the switch to the list view happens once per
        // submit.
        if (resumeRefresh)
        {
            resumeRefresh = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "list_view");
        }
    }

}
