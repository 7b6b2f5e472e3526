/*
 * Collects a word or phrase contribution for one language: a name, a category with autocomplete
 * suggestions, a phonetic spelling, an optional photo and an optional recorded audio clip.
 * onActivityCreated loads localized labels, wires the views and fills a ContributionData tracker,
 * which the form listeners keep up to date. The contribute button stops any running recording and
 * then either submits at once for a signed-in user or offers email sign-in, guest sign-in or
 * later. submitContribution hands the tracker to SaveContributionToFirebaseService, and
 * SubmitListener uploads the photo and audio to storage once that save completes. Recording state
 * and the recorder live in static fields of ContributionActivity, while camera, gallery and
 * sign-in results return through onActivityResult, matched by request code.
 */
package contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.content.GuideDatabase;
import app.content.AppConfig;
import app.content.AppUtils;
import app.config.BundleConfig;
import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.UriPathUtil;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ContributionListener;
import callback.ContributionListenerImpl;

import model.AppInfo;
import model.ContributionData;
import model.UserProfile;

import callback.ByteArrayCallback;
import callback.ContributionCallback;
import callback.UploadCallback;

/**
 * The host activity is cast to ContributionActivity in some places and to NavigationDrawerActivity
 * in others, so it must be usable as both. onActivityCreated also expects the fragment's view to
 * be inflated and an arguments bundle to be present.
 */
public class ContributeLanguageFragment extends Fragment {
    private final int noResultCode = -1;
    /**
     * Replaced with a fresh ContributionListenerImpl each time onActivityCreated runs.
     */
    public ContributionListener localStore = null;
    ProgressBar progressBar;
    /**
     * Both are captured in the constructor. firebaseUser can be null at that point and is filled
     * in later by getUserId or by the sign-in result handler.
     */
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    /**
     * Set once from the wall clock in onActivityCreated. It is shared by the audio path, every
     * generated file name and the service enqueue call, so all files from one visit to the form
     * carry the same stamp.
     */
    private long startTime;
    private int fileCounter = 0;
    private String userId;
    /**
     * Holds the absolute path of the captured or picked photo. The empty default names no existing
     * file, so submitContribution and uploadPhoto both skip the image until a photo is chosen.
     */
    private String mediaPath = "";
    private String fileName;
    /**
     * Set only by a gallery pick. When it is present, uploadPhoto re-encodes the image from this
     * URI and uploads the bytes instead of uploading the file at mediaPath.
     */
    private Uri mediaUri;
    /**
     * Becomes true only when a recording is stopped normally and false when a new one starts.
     * submitContribution passes its current value into SubmitListener, so toggling the recorder
     * after a submit does not change what that submit uploads.
     */
    boolean audioSaved;
    /**
     * Set by SubmitListener after a save finishes or fails; onResume consumes it once and reopens
     * the detail view.
     */
    boolean resumeRefresh = false;
    /**
     * Target width in pixels for decoded photo files in compressAndSaveImage; the height follows
     * from the image's aspect ratio.
     */
    private final int maxImageSize = 320;
    private final int storagePermissionRequestCode = 101;
    /**
     * Filled with eight fixed category keys in onActivityCreated. Entries are appended without
     * clearing the list first.
     */
    ArrayList categories = new ArrayList();
    final ArrayList unusedListA = new ArrayList();
    final ArrayList unusedListB = new ArrayList();
    public List mediaItems;
    public List uploadItems;
    String tableName;
    private ContributionData tracker;
    private MediaPlayer mediaPlayer;
    private String audioFilePath;
    private ImageView recordAudioImage, playAudioImage;
    private TextView recordAudioText, playAudioText, categoryText, phoneticText, audioText;
    private LinearLayout recordAudioLayout, playAudioLayout;
    private Button contributeButton;
    SharedPreferences.Editor prefEditor;
    private EditText recipeNameEdit, phoneticEdit;
    /**
     * Keys sent to GuideDatabase in a single lookup. The resulting translations map pairs each key
     * with localized text, and every label falls back to an English default when its key has no
     * value.
     */
    private ArrayList metadataKeys = new ArrayList();
    private HashMap translations = new HashMap();
    private ImageView contributeImageView;
    /**
     * Builds the timestamp part of the temporary camera file name, for example
     * "IMG_<yyyyMMdd_HHmmss>_" followed by the random suffix that File.createTempFile adds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * The thumbnail returned in the camera intent's "data" extra. When it is non-null,
     * compressAndSaveImage writes it directly instead of decoding the file; a gallery pick sets it
     * back to null.
     */
    private Bitmap capturedBitmap = null;
    /**
     * audioDirectory is built in onActivityCreated from AppConfig.basePath plus "contribute/"; the
     * other two are the Firestore collection names set there.
     */
    private String audioDirectory, userDetailPath, userContributionPath;
    private SharedPreferences prefs;
    private AutoCompleteTextView categoryEdit;
    private String okText;
    private String categoryLabel;
    private String phoneticLabel;
    private String audioLabel;
    private String contributeText;
    private String playText;
    private String recordText;
    private String stopText;
    private String cancelText;
    private String loadingText;
    private String enterCategoryText;
    private String enterPhoneticText;
    private String enterWordText;
    private String enterNameText;
    private String permissionDeniedText;
    private String processingText;
    private String addPhotoText;
    private String takePhotoText;
    private String chooseLibraryText;
    private String hangOnText;
    private String laterText;
    private String tryNowText;
    private String internetSubmitText;
    private String audioPermissionText;
    private String recordPermissionText;
    /**
     * Stays null, which means the default font, unless the saved base language selects one of the
     * bundled font assets.
     */
    private Typeface typeface = null;
    private String baseLang;
    /**
     * When true, a successful sign-in result reopens the add-photo dialog and clears the flag.
     */
    private boolean showAddMediaPending = false;

    /**
     * getCurrentUser returns null when nobody is signed in. In that case the user is picked up
     * lazily by getUserId after a later sign-in.
     */
    public ContributeLanguageFragment() {
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
    }

    /**
     * No output URI is supplied, so the camera app returns only a small bitmap in the "data"
     * extra. onActivityResult reads that bitmap under the same request code.
     */
    private void startCamera(int requestCode) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * Fills the tracker from the form, attaches image and audio names only for files that exist on
     * disk, and enqueues the save in the background service. If enqueueing throws, the screen
     * behaves as after a submit: the progress bar is hidden, the submitted toast is shown and the
     * detail view opens.
     */
    private void submitContribution() {
        readFormFields();
        System.out.println("Contribute FireStore : contribute to fireStore");
        // A signed-in user is credited by display name, or by the fallback that AppUtils supplies;
        // without a user, the guest label is stored instead.
        if (firebaseAuth.getCurrentUser() != null) {
            tracker.setContributorName(AppUtils.getUserDisplayNameOrFallback(getActivity()));
        } else {
            tracker.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }
        File fileObj = null;
        try {
            if (mediaPath != null) {
                fileObj = new File(mediaPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is stored without an extension, for example "abc_0_123". uploadPhoto later adds
        // ".jpg" to the same stem to form the storage object name.
        if (fileObj != null && fileObj.exists()) {
            tracker.setImageName(buildFileName(true, false));
            tracker.setMediaPath(mediaPath);
        }
        File audioFile = null;
        try {
            if (audioFilePath != null) audioFile = new File(audioFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Works the same way as the image: the stem goes into the tracker, and uploadAudio adds
        // ".mpeg" when it uploads.
        if (audioFile != null && audioFile.exists()) {
            tracker.setAudioName(buildFileName(false, false));
            tracker.setAudioPath(audioFilePath);
        }
        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The category passed to the service is "language" after title-casing. The
            // SubmitListener captures the current audioSaved value and drives the progress bar and
            // the follow-up uploads.
            SaveContributionToFirebaseService.enqueue(getActivity(), startTime, AppUtils.toTitleCase("language"), intent, new SubmitListener(audioSaved), tracker);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "language_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Blank boxes leave the tracker untouched. The category therefore keeps the tableName default
     * set in onActivityCreated when the user types no category of their own.
     */
    private void readFormFields() {
        try {
            String category = String.valueOf(categoryEdit.getText());
            String phonetic = String.valueOf(phoneticEdit.getText());
            if (!category.equalsIgnoreCase("")) {
                tracker.setCategory(category);
            }
            if (!phonetic.equalsIgnoreCase("")) {
                tracker.setPhonetic(phonetic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after repeated permission denials. The dialog cannot be cancelled by tapping outside
     * or pressing back, and its positive button opens the system details page for this app's
     * package, where the permission can be granted by hand.
     */
    private void showPermissionRationale(boolean isStorage) {
        String settingsMessage = isStorage
                ? "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions"
                : "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView customTitle = new TextView(getContext());
        customTitle.setText("Permission required");
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(android.view.Gravity.CENTER);
        customTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(20);

        // The message is HTML, so the bold permission names and the escaped ampersand are rendered
        // through Html.fromHtml.
        builder.setCancelable(false)
                .setCustomTitle(customTitle)
                .setMessage(Html.fromHtml(settingsMessage))
                .setPositiveButton("Open Settings", (dialog, id) -> {
                    dialog.dismiss();
                    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appSettings.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                    startActivity(appSettings);
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

        // The button and message views exist only after the dialog is shown, so they are looked up
        // after builder.show(). Clearing the transformation method turns off the default all-caps
        // style on the buttons.
        Dialog dialog = builder.show();
        Button positiveButton = dialog.findViewById(android.R.id.button1);
        positiveButton.setTransformationMethod(null);
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        negativeButton.setTransformationMethod(null);
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setGravity(android.view.Gravity.CENTER);
        dialog.show();
    }

    /**
     * Opens the URI read-only through the content resolver, decodes the full bitmap and re-encodes
     * it as JPEG. The callback runs only when decoding succeeded; it receives the encoded bytes on
     * the same thread.
     */
    private void compressUriToJpeg(Uri uri, ByteArrayCallback callback) {
        Bitmap compressedBitmap;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            compressedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
            compressedBitmap = null;
            e.printStackTrace();
        } catch (IOException e) {
            compressedBitmap = null;
            e.printStackTrace();
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // If decoding failed, the upload is skipped.
        if (compressedBitmap == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }
        // Quality 50 keeps uploads from gallery picks small; the camera path writes its file at
        // quality 95 instead.
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
        callback.onBytesReady(byteStream.toByteArray());
    }

    /**
     * Rewrites the file at path as a JPEG. A camera thumbnail is written as it is. A file on disk
     * is decoded and scaled to 320 pixels wide with its aspect ratio kept. Every exception is
     * caught and printed, so a failure leaves the file in whatever state it reached.
     */
    private void compressAndSaveImage(String path) {
        try {
            Bitmap resizedBitmap;
            Bitmap decodedBitmap = null;
            if (capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves the memory a
                // large photo needs while it is decoded.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!path.equalsIgnoreCase("")) {
                    try {
                        if (contributeImageView != null) contributeImageView.destroyDrawingCache();
                        decodedBitmap = BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If plain decoding failed or was skipped because the path was empty, BitmapUtils
                // gets a second try that fits the image within 320 by 320.
                if (decodedBitmap == null) {
                    decodedBitmap = BitmapUtils.decodeScaledBitmap(path, maxImageSize, maxImageSize, BitmapUtils.ScaleType.FIT);
                }
                // The multiplication runs before the division so that integer math keeps the
                // ratio. For example, 4000 by 3000 gives 3000 * 320 / 4000 = 240, so the result is
                // 320 by 240.
                int targetHeight = decodedBitmap.getHeight() * maxImageSize / decodedBitmap.getWidth();
                resizedBitmap = scaleBitmap(decodedBitmap, targetHeight, maxImageSize);
                // If the image is already exactly 320 wide, createBitmap can return the source
                // object itself. Recycling it here then frees the result too, and the isRecycled
                // check below skips the write.
                decodedBitmap.recycle();
            } else {
                resizedBitmap = capturedBitmap;
            }

            if (!resizedBitmap.isRecycled()) {
                File outputFile = new File(path);
                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In the camera case, this recycles the same bitmap that capturedBitmap still
                // refers to.
                if (!resizedBitmap.isRecycled()) {
                    resizedBitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs network. On success, the contribution is submitted and the drawer activity is told
     * about the login; a failure is logged and enables the button again.
     */
    private void signInAnonymously() {
        // With no network, the helper shows its toast and no sign-in is attempted.
        if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // The anonymous user is now current, so getUserId finds it and
                                // caches it in firebaseUser before submitContribution builds file
                                // names.
                                userId = getUserId();
                                FirebaseUser user = task.getResult().getUser();
                                System.out.println("AnonymousLogin succeded-- Uid: " + user.getUid());
                                submitContribution();
                                ((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
                            } else {
                                System.out.println("--AnonymousLogin failed--: " + task.getException());
                                contributeButton.setEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Offers three choices: email sign-in, guest sign-in or later. The dialog is not cancellable,
     * so one of them must be tapped, and each one dismisses it. The offline branches and the later
     * choice enable the contribute button and the record control again so the user can retry.
     * Nothing is shown when a user is already signed in.
     */
    private void showLoginDialog() {
        String loginMessage = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Dialog loginDialog = new Dialog(new ContextThemeWrapper(getContext(),
                    R.style.MyCustomDialogThemeWithParentWidth));
            loginDialog.setContentView(R.layout.dialog_firebase_login);

            TextView titleView = loginDialog.findViewById(R.id.login_title);
            titleView.setText(R.string.user_login_text);

            TextView msgView = loginDialog.findViewById(R.id.login_msg);
            // Guards against a null resource string; in that case a second message resource is
            // used.
            if (loginMessage == null) {
                loginMessage = getString(R.string.edubank_login_advantage_alert);
            }
            msgView.setText(loginMessage);

            LinearLayout emailLayout = loginDialog.findViewById(R.id.ll_login_email);
            TextView emailText = loginDialog.findViewById(R.id.login_email);
            emailText.setText(R.string.sign_in);
            emailLayout.setOnClickListener(emailView -> {
                if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
                    startFirebaseLogin();
                } else {
                    contributeButton.setEnabled(true);
                    recordAudioLayout.setEnabled(true);
                }
                loginDialog.dismiss();
            });

            LinearLayout guestLayout = loginDialog.findViewById(R.id.ll_login_guest);
            TextView guestText = loginDialog.findViewById(R.id.login_guest);
            guestText.setText(R.string.sign_in_guest_login_text);
            guestLayout.setOnClickListener(guestView -> {
                if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
                    signInAnonymously();
                } else {
                    contributeButton.setEnabled(true);
                    recordAudioLayout.setEnabled(true);
                }
                loginDialog.dismiss();
            });

            LinearLayout laterLayout = loginDialog.findViewById(R.id.ll_later);
            TextView laterText = loginDialog.findViewById(R.id.login_later);
            laterText.setText(getString(R.string.later));
            laterLayout.setOnClickListener(laterView -> {
                contributeButton.setEnabled(true);
                recordAudioLayout.setEnabled(true);
                loginDialog.dismiss();
            });

            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * Broadcasts a media scanner request for the photo at mediaPath, so the newly written camera
     * image becomes visible to media and gallery apps.
     */
    private void scanMediaFile() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(mediaPath));
        scanIntent.setData(fileUri);
        getContext().sendBroadcast(scanIntent);
    }

    /**
     * Uses the external cache when shared storage is mounted and the internal cache otherwise. The
     * directory is created if missing and becomes the folder for temporary camera files.
     */
    private File getTempDirectory() {
        File tempDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            tempDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        if (tempDir != null && !tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    /**
     * Reads the media DATA column, which holds a file path, for the first row that the URI query
     * returns. managedQuery ties the cursor to the activity's lifecycle.
     */
    @SuppressWarnings("deprecation")
    private String getRealPathFromUri(Uri contentUri, Activity context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * The first call starts a recording and the next one stops it. The running flag and the
     * recorder are static on ContributionActivity, so the activity and this fragment see the same
     * state. The path is always audioDirectory + "ldAudio" + userId + startTime + ".mpeg", for
     * example ".../contribute/ldAudioabc123.mpeg", so a second recording in one session overwrites
     * the first.
     */
    private void toggleAudioRecording(boolean showToast) {
        if (!ContributionActivity.isRecording) {
            audioSaved = false;
            ContributionActivity.isRecording = true;
            try {
                audioFilePath = audioDirectory + "ldAudio" + userId + startTime + ".mpeg";
                ContributionActivity.mediaRecorder = new MediaRecorder();
                ContributionActivity.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // The data is written as AAC in an ADTS stream, whatever the suffix of the file
                // name.
                ContributionActivity.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                ContributionActivity.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                ContributionActivity.mediaRecorder.setOutputFile(audioFilePath);
                ContributionActivity.mediaRecorder.prepare();
                ContributionActivity.mediaRecorder.start();
                recordAudioImage.setImageResource(R.drawable.ic_audio_stop_record);
                recordAudioText.setText(stopText);
                // Playback is disabled while recording and turned back on when the recording
                // stops.
                playAudioLayout.setEnabled(false);
                // The two checks together mean that the stored text is used when the key maps to a
                // non-null value; otherwise the English default is shown. The same pattern
                // resolves the labels in onActivityCreated.
                boolean hasRecordingMsg = translations.containsValue(translations.get("msg_recordingstarted_lang"));
                String recordingMsg = (hasRecordingMsg && translations.get("msg_recordingstarted_lang") != null)
                        ? (String) translations.get("msg_recordingstarted_lang") : "Recording started";
                if (showToast) AppUtils.showToast(getActivity(), recordingMsg, Toast.LENGTH_SHORT);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // The recorder did not start: it is released, and the next tap starts afresh.
                ContributionActivity.isRecording = false;
                ContributionActivity.mediaRecorder.release();
                ContributionActivity.mediaRecorder = null;
            }
        } else {
            // stop must come before release. Once the recorder is stopped, the file at
            // audioFilePath is complete and can be played or uploaded.
            audioSaved = true;
            ContributionActivity.isRecording = false;
            ContributionActivity.mediaRecorder.stop();
            ContributionActivity.mediaRecorder.release();
            ContributionActivity.mediaRecorder = null;
            recordAudioImage.setImageResource(R.drawable.ic_audio_record);
            recordAudioText.setText(recordText);
            playAudioLayout.setEnabled(true);
            boolean hasSuccessMsg = translations.containsValue(translations.get("msg_audiorecordedsuccessfully_lang"));
            String successMsg = (hasSuccessMsg && translations.get("msg_audiorecordedsuccessfully_lang") != null)
                    ? (String) translations.get("msg_audiorecordedsuccessfully_lang") : "Audio recorded successfully";
            if (showToast) AppUtils.showToast(getActivity(), successMsg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a three-item chooser and tells which item was tapped by comparing its label text. The
     * camera choice uses request code 224, both for startCamera and for the permission request, so
     * a later grant reopens the camera. A library pick uses 532 for photos and 533 for videos. A
     * missing storage permission is requested under code 101; when granted, that request opens the
     * photo picker.
     */
    private void showAddMediaDialog(boolean isPhoto) {
        final CharSequence[] options = {
                getString(isPhoto ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(options, (dialog, which) -> {
            if (options[which].equals(getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
                if (AppHelper.hasCameraPermission(getContext())) {
                    startCamera(224);
                } else {
                    ((ContributionActivity) getActivity()).setPermissionType(3);
                    AppHelper.requestCameraPermission(getActivity(), 224);
                }
            } else if (options[which].equals(getString(R.string.choose_from_library))) {
                if (AppHelper.hasStoragePermission(getContext())) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType(isPhoto ? "image/*" : "video/*");
                    startActivityForResult(
                            Intent.createChooser(galleryIntent, getString(R.string.select_file_msg)),
                            isPhoto ? 532 : 533);
                } else {
                    ((ContributionActivity) getActivity()).setPermissionType(3);
                    AppHelper.requestStoragePermission(getActivity(), 101);
                }
            } else if (options[which].equals(getString(R.string.cancel_title_case))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Decodes in two passes. The bounds-only pass reads the image size without allocating pixels.
     * The second pass subsamples by the smaller of the two size ratios: a 4000 by 3000 photo shown
     * in a 400 by 300 view gives min(10, 10) = 10, which the decoder rounds down to 8. The result
     * is then stretched to 100 by 100 for the preview.
     */
    private void loadPreviewImage() {
        Bitmap scaledBitmap;
        int targetWidth = contributeImageView.getWidth();
        int targetHeight = contributeImageView.getHeight();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        Bitmap fullBitmap = BitmapFactory.decodeFile(mediaPath, decodeOptions);
        int originalHeight = decodeOptions.outHeight;
        int originalWidth = decodeOptions.outWidth;
        int sampleSize = 1;
        // Before layout both view dimensions are zero. Then the sample size stays 1 and the full
        // image is decoded.
        if (targetWidth > 0 || targetHeight > 0) {
            sampleSize = Math.min(originalWidth / targetWidth, originalHeight / targetHeight);
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = sampleSize;
        // inPurgeable is ignored by the platform from API 21 on.
        decodeOptions.inPurgeable = true;
        fullBitmap = BitmapFactory.decodeFile(mediaPath, decodeOptions);
        // The preview changes only when the file exists. Clearing the old image first drops the
        // view's reference to the previous bitmap.
        if (new File(mediaPath).exists()) {
            try {
                contributeImageView.destroyDrawingCache();
                contributeImageView.setImageResource(0);
                scaledBitmap = scaleBitmap(fullBitmap, 100, 100);
                contributeImageView.setImageBitmap(scaledBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void showSubmittedToast() {
        AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Runs only when a recording file exists. The object name is the stem plus ".mpeg" under
     * "user_contribution/user_audio/", for example "user_contribution/user_audio/abc_0_123.mpeg".
     * On success the stem is written back into the tracker; on failure a toast is shown through
     * the application context, because the fragment may already be gone.
     */
    final void uploadAudio() {
        File audioFile = null;
        try {
            if (audioFilePath != null) {
                audioFile = new File(audioFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioFile != null && audioFile.exists()) {
            userId = getUserId();
            // This overwrites the fileName field, which onActivityCreated first set to the stem
            // without an extension.
            fileName = buildFileName(false, true);
            String storageLocation = getStoragePath(false) + fileName;
            UploadCallback callback = new UploadCallback() {
                @Override
                public void onSuccess() {
                    tracker.setAudioName(buildFileName(false, false));
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFailure(Exception e) {
                    AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                }
            };
            AppUtils.uploadFile(GlobalApplication.getStorage(), false, storageLocation, audioFile, callback);
        }
    }

    /**
     * Gallery picks, which have mediaUri set, are re-encoded to JPEG at quality 50 and uploaded as
     * bytes. Camera photos were already rewritten by compressAndSaveImage, so the file is uploaded
     * as it is. Both paths store the object under "user_contribution/user_photo/" as the stem plus
     * ".jpg", and on success set ContributionActivity.isSubmitting and the tracker's image name.
     */
    final void uploadPhoto() {
        File photoFile = null;
        try {
            if (mediaPath != null) {
                photoFile = new File(mediaPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photoFile != null && photoFile.exists()) {
            // This local variable shadows the field, so uploadPhoto leaves the field's value
            // unchanged.
            String fileName = buildFileName(true, true);
            String storageLocation = getStoragePath(true) + fileName;
            if (mediaUri != null) {
                compressUriToJpeg(mediaUri, new ByteArrayCallback() {
                    @Override
                    public void onBytesReady(byte[] bytes) {
                        UploadCallback callback = new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                ContributionActivity.isSubmitting = true;
                                tracker.setImageName(buildFileName(true, false));
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onFailure(Exception e) {
                                AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                            }
                        };
                        AppUtils.uploadBytes(GlobalApplication.getStorage(), storageLocation, bytes, callback);
                    }
                });
            } else {
                UploadCallback callback = new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        ContributionActivity.isSubmitting = true;
                        tracker.setImageName(buildFileName(true, false));
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                    }
                };
                AppUtils.uploadFile(GlobalApplication.getStorage(), true, storageLocation, photoFile, callback);
            }
        }
    }

    /**
     * Starts the sign-in flow with email as the only provider. The result arrives in
     * onActivityResult under request code 990, where the contribution is submitted after a
     * successful sign-in.
     */
    public void startFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );
        try {
            startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls("http://www.guide-maker.example/terms.php", "http://www.guide-maker.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "user_contribution/user_photo/" for true and "user_contribution/user_audio/" for
     * false; callers append the file name.
     */
    public static String getStoragePath(boolean isPhoto) {
        String subPath = isPhoto ? "user_photo" : "user_audio";
        return "user_contribution/" + subPath + "/";
    }

    /**
     * Returns the uid of the cached user, or else looks up the current user and caches it. Returns
     * null when nobody is signed in. Once cached, the field is returned without checking whether
     * that user is still current.
     */
    public String getUserId() {
        if (firebaseUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                firebaseUser = firebaseAuth.getCurrentUser();
                return firebaseUser.getUid();
            }
            return null;
        } else {
            return firebaseUser.getUid();
        }
    }

    /**
     * Note the argument order: height comes before width. A 640 by 480 source with targetHeight
     * 240 and targetWidth 320 gives scale factors 0.5 and 0.5. Unequal factors stretch the image.
     * Passing false turns off filtering, so pixels are sampled without smoothing.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int targetHeight, int targetWidth) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = (float) targetWidth / originalWidth;
        float scaleY = (float) targetHeight / originalHeight;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);
    }

    /**
     * Builds "<userId>_<fileCounter>_<startTime>", for example "abc_0_123". fileCounter is never
     * changed here, so photo and audio names differ only in their extension.
     */
    private String buildFileName(boolean isPhoto, boolean withExtension) {
        // When nobody is signed in, string concatenation turns the null id into the text "null" in
        // the name.
        userId = getUserId();
        String baseFileName = userId + "_" + fileCounter + "_" + startTime;
        if (withExtension) {
            baseFileName = baseFileName.concat(isPhoto ? ".jpg" : ".mpeg");
        }
        return baseFileName;
    }

    /**
     * Runs once the view exists and performs all setup: it loads labels, stamps the session time,
     * fills the tracker defaults and attaches every listener. It needs a "tableName" entry in the
     * arguments bundle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        localStore = new ContributionListenerImpl();

        resumeRefresh = false;
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");

        userContributionPath = "user_contribution";
        userDetailPath = "user_detail";

        metadataKeys.add("msg_contribute_lang");
        metadataKeys.add("msg_category_lang");
        metadataKeys.add("msg_phonetic_lang");
        metadataKeys.add("msg_audio_lang");
        metadataKeys.add("msg_record_lang");
        metadataKeys.add("msg_play_lang");
        metadataKeys.add("msg_stop_lang");
        metadataKeys.add("msg_recordingstarted_lang");
        metadataKeys.add("msg_audiorecordedsuccessfully_lang");
        metadataKeys.add("msg_ok_lang");
        metadataKeys.add("msg_audiopermission_lang");
        metadataKeys.add("msg_recordpermission_lang");
        metadataKeys.add("msg_entercategory_lang");
        metadataKeys.add("msg_enterphonetic_lang");
        metadataKeys.add("msg_enterword_lang");
        metadataKeys.add("msg_entername_lang");
        metadataKeys.add("msg_permissiondenied_lang");
        metadataKeys.add("msg_processing_lang");
        metadataKeys.add("msg_addphoto_lang");
        metadataKeys.add("msg_takephoto_lang");
        metadataKeys.add("msg_choosefromlibrary_lang");
        metadataKeys.add("msg_loading_lang");
        metadataKeys.add("msg_hangon_lang");
        metadataKeys.add("msg_later_lang");
        metadataKeys.add("msg_trynow_lang");
        metadataKeys.add("msg_internetturnonsubmit_lang");
        metadataKeys.add("msg_cancel_lang");

        // Fetches the localized text for every key at once. The label blocks below read from this
        // map.
        translations = new GuideDatabase(true).getTranslations(metadataKeys);

        // Mode 0 is MODE_PRIVATE. The editor is kept so that sign-in and permission handlers can
        // write to it later.
        prefs = getActivity().getSharedPreferences("myPref", 0);
        prefEditor = prefs.edit();

        // startTime must be set before the file name and audio path below are built, because both
        // include it.
        startTime = System.currentTimeMillis();
        userId = getUserId();
        tracker = new ContributionData();
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // Punjabi selects one bundled font, and Gujarati, Telugu, Malayalam and Tamil share
        // another. Any other language, or no saved choice, keeps the default font.
        baseLang = prefs.getString("base_lang_selected", null);
        if (baseLang != null) {
            if (baseLang.equalsIgnoreCase("punjabi")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bulara_5.ttf");
            } else if (baseLang.equalsIgnoreCase("gujarati") || baseLang.equalsIgnoreCase("telugu")
                    || baseLang.equalsIgnoreCase("malayalam") || baseLang.equalsIgnoreCase("tamil")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shruti.ttf");
            }
        }
        // Each block below resolves one label: the translation when present, otherwise an English
        // default or a string resource.
        if (translations.containsValue(translations.get("msg_ok_lang")) && translations.get("msg_ok_lang") != null) {
            okText = (String) translations.get("msg_ok_lang");
        } else {
            okText = "Ok";
        }
        if (translations.containsValue(translations.get("msg_category_lang")) && translations.get("msg_category_lang") != null) {
            categoryLabel = (String) translations.get("msg_category_lang");
        } else {
            categoryLabel = "Category";
        }
        if (translations.containsValue(translations.get("msg_phonetic_lang"))
                && translations.get("msg_phonetic_lang") != null) {
            phoneticLabel = (String) translations.get("msg_phonetic_lang");
        } else {
            phoneticLabel = "Phonetic";
        }
        if (translations.containsValue(translations.get("msg_audio_lang")) && translations.get("msg_audio_lang") != null) {
            audioLabel = (String) translations.get("msg_audio_lang");
        } else {
            audioLabel = "Audio";
        }
        if (translations.containsValue(translations.get("msg_contribute_lang"))
                && translations.get("msg_contribute_lang") != null) {
            contributeText = (String) translations.get("msg_contribute_lang");
        } else {
            contributeText = getResources().getString(R.string.contribute_button_text);
        }
        if (translations.containsValue(translations.get("msg_audio_lang")) && translations.get("msg_play_lang") != null) {
            playText = (String) translations.get("msg_play_lang");
        } else {
            playText = "Play";
        }
        if (translations.containsValue(translations.get("msg_record_lang")) && translations.get("msg_record_lang") != null) {
            recordText = (String) translations.get("msg_record_lang");
        } else {
            recordText = "Record";
        }
        if (translations.containsValue(translations.get("msg_stop_lang")) && translations.get("msg_stop_lang") != null) {
            stopText = (String) translations.get("msg_stop_lang");
        } else {
            stopText = "Stop";
        }
        if (translations.containsValue(translations.get("msg_audiopermission_lang"))
                && translations.get("msg_audiopermission_lang") != null) {
            audioPermissionText = (String) translations.get("msg_audiopermission_lang");
        } else {
            audioPermissionText = "Audio Permission";
        }
        if (translations.containsValue(translations.get("msg_recordpermission_lang"))
                && translations.get("msg_recordpermission_lang") != null) {
            recordPermissionText = (String) translations.get("msg_recordpermission_lang");
        } else {
            recordPermissionText = "The app needs to access record permission to record audio.";
        }
        if (translations.containsValue(translations.get("msg_entercategory_lang"))
                && translations.get("msg_entercategory_lang") != null) {
            enterCategoryText = (String) translations.get("msg_entercategory_lang");
        } else {
            enterCategoryText = "Enter Category";
        }
        if (translations.containsValue(translations.get("msg_enterphonetic_lang"))
                && translations.get("msg_enterphonetic_lang") != null) {
            enterPhoneticText = (String) translations.get("msg_enterphonetic_lang");
        } else {
            enterPhoneticText = "Enter Phonetic";
        }
        if (translations.containsValue(translations.get("msg_enterword_lang"))
                && translations.get("msg_enterword_lang") != null) {
            enterWordText = (String) translations.get("msg_enterword_lang");
        } else {
            enterWordText = "Enter Word";
        }
        if (translations.containsValue(translations.get("msg_entername_lang"))
                && translations.get("msg_entername_lang") != null) {
            enterNameText = (String) translations.get("msg_entername_lang");
        } else {
            enterNameText = "Enter Name First!";
        }
        if (translations.containsValue(translations.get("msg_permissiondenied_lang"))
                && translations.get("msg_permissiondenied_lang") != null) {
            permissionDeniedText = (String) translations.get("msg_permissiondenied_lang");
        } else {
            permissionDeniedText = "Permission denied, you cannot access device storage.";
        }
        if (translations.containsValue(translations.get("msg_processing_lang"))
                && translations.get("msg_processing_lang") != null) {
            processingText = (String) translations.get("msg_processing_lang");
        } else {
            processingText = "Processing";
        }
        if (translations.containsValue(translations.get("msg_addphoto_lang"))
                && translations.get("msg_addphoto_lang") != null) {
            addPhotoText = (String) translations.get("msg_addphoto_lang");
        } else {
            addPhotoText = "Add Photo!";
        }
        if (translations.containsValue(translations.get("msg_takephoto_lang"))
                && translations.get("msg_takephoto_lang") != null) {
            takePhotoText = (String) translations.get("msg_takephoto_lang");
        } else {
            takePhotoText = "Take Photo";
        }
        if (translations.containsValue(translations.get("msg_choosefromlibrary_lang"))
                && translations.get("msg_choosefromlibrary_lang") != null) {
            chooseLibraryText = (String) translations.get("msg_choosefromlibrary_lang");
        } else {
            chooseLibraryText = "Choose from Library";
        }
        if (translations.containsValue(translations.get("msg_cancel_lang"))
                && translations.get("msg_cancel_lang") != null) {
            cancelText = (String) translations.get("msg_cancel_lang");
        } else {
            cancelText = "Cancel";
        }
        if (translations.containsValue(translations.get("msg_loading_lang"))
                && translations.get("msg_loading_lang") != null) {
            loadingText = (String) translations.get("msg_loading_lang");
        } else {
            loadingText = "Loading Data, please Wait..";
        }
        if (translations.containsValue(translations.get("msg_hangon_lang"))
                && translations.get("msg_hangon_lang") != null) {
            hangOnText = (String) translations.get("msg_hangon_lang");
        } else {
            hangOnText = "Hang On!";
        }
        if (translations.containsValue(translations.get("msg_later_lang"))
                && translations.get("msg_later_lang") != null) {
            laterText = (String) translations.get("msg_later_lang");
        } else {
            laterText = "Later";
        }
        if (translations.containsValue(translations.get("msg_trynow_lang"))
                && translations.get("msg_trynow_lang") != null) {
            tryNowText = (String) translations.get("msg_trynow_lang");
        } else {
            tryNowText = "Try Now";
        }
        if (translations.containsValue(translations.get("msg_internetturnonsubmit_lang"))
                && translations.get("msg_internetturnonsubmit_lang") != null) {
            internetSubmitText = (String) translations.get("msg_internetturnonsubmit_lang");
        } else {
            internetSubmitText = "Turn on your internet to submit it now or it will be sent automatically when you have internet access!";
        }

        contributeImageView = (ImageView) getView().findViewById(R.id.contribute_image);
        recipeNameEdit = (EditText) getView().findViewById(R.id.recipe_name);
        categoryText = (TextView) getView().findViewById(R.id.tv_category);
        phoneticText = (TextView) getView().findViewById(R.id.tv_phonetic);
        audioText = (TextView) getView().findViewById(R.id.tv_audio);

        recordAudioLayout = (LinearLayout) getView().findViewById(R.id.recordAudio);
        recordAudioLayout.setEnabled(true);
        recordAudioLayout.setClickable(true);
        playAudioLayout = (LinearLayout) getView().findViewById(R.id.playAudio);
        recordAudioImage = (ImageView) getView().findViewById(R.id.recordaudioImage);
        recordAudioText = (TextView) getView().findViewById(R.id.recordAudioText);
        playAudioImage = (ImageView) getView().findViewById(R.id.playaudioImage);
        playAudioText = (TextView) getView().findViewById(R.id.playaudioText);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        phoneticEdit = (EditText) getView().findViewById(R.id.phoneticEditText);
        categoryEdit = (AutoCompleteTextView) getView().findViewById(R.id.catEdittext);

        categoryText.setTypeface(typeface);
        categoryText.setText(categoryLabel);
        phoneticText.setTypeface(typeface);
        phoneticText.setText(phoneticLabel);
        audioText.setTypeface(typeface);
        audioText.setText(audioLabel);
        contributeButton.setTypeface(typeface);
        contributeButton.setText(contributeText);
        // Builds the same stem that buildFileName(…, false) returns, for example "abc_0_123".
        fileName = userId + "_" + fileCounter + "_" + startTime;
        audioDirectory = AppConfig.basePath + "contribute/";
        // The path is set now so the play button has a target, although play stays disabled until
        // a recording has been stopped.
        audioFilePath = audioDirectory + "ldAudio" + userId + startTime + ".mpeg";
        // The directory must exist before MediaRecorder can create its output file there.
        new File(audioDirectory).mkdirs();
        recordAudioLayout.setEnabled(true);

        playAudioText.setTypeface(typeface);
        playAudioText.setText(playText);
        playAudioImage.setImageResource(R.drawable.ic_audio_play);
        playAudioLayout.setEnabled(false);

        recordAudioImage.setImageResource(R.drawable.ic_audio_record);
        recordAudioText.setTypeface(typeface);
        recordAudioText.setText(recordText);

        // tableName also becomes the default category of the tracker and is the name passed to
        // showDetailFragment when the screen moves on.
        tableName = getArguments().getString("tableName");

        // The submission date is stored as local time in the format "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = sdf.format(new Date());
        tracker.setTableName(tableName);
        tracker.setDate(currentDateTime);
        tracker.setAppName("Macedonia");
        tracker.setAppId("992");
        // BundleConfig.DEFAULT_FLAG decides whether the place name is stored as the city or as the
        // country.
        if (BundleConfig.DEFAULT_FLAG) {
            tracker.setCity("Macedonia");
        } else {
            tracker.setCountry("Macedonia");
        }
        tracker.setCategory(tableName);

        // With microphone permission, a tap toggles recording. Without it, permission is requested
        // under code 6, and a grant starts the recording from onRequestPermissionsResult.
        recordAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppHelper.hasAudioPermission(getContext())) {
                        toggleAudioRecording(true);
                    } else {
                        ((ContributionActivity) getActivity()).setPermissionType(3);
                        AppHelper.requestAudioPermission(getActivity(), 6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A tap while audio is playing stops and releases the player. Otherwise it creates a new
        // player. When playback ends on its own, the player is no longer playing, so the next tap
        // also creates a new player. The record control and the labels are restored on stop, on
        // completion and when setup fails.
        playAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioFilePath != null && !audioFilePath.equalsIgnoreCase("")) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(audioFilePath);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    recordAudioLayout.setEnabled(true);
                                    playAudioText.setText(playText);
                                    playAudioImage.setImageResource(R.drawable.ic_audio_play);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                        }
                        try {
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText.setText(playText);
                            playAudioImage.setImageResource(R.drawable.ic_audio_play);
                        }
                        mediaPlayer.start();
                        // Recording is disabled for as long as playback runs.
                        recordAudioLayout.setEnabled(false);
                        playAudioText.setText(stopText);
                        playAudioImage.setImageResource(R.drawable.ic_audio_pause);
                    }
                }
            }
        });
        categoryEdit.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
        categoryEdit.setTypeface(typeface);
        categoryEdit.setHint(enterCategoryText);
        recipeNameEdit.setTypeface(typeface);
        recipeNameEdit.setHint(enterWordText);
        phoneticEdit.setTypeface(typeface);
        phoneticEdit.setHint(enterPhoneticText);
        String langCullture = prefs.getString("base_lang_selected", "english");
        // Suggestions are the distinct values of the ld_word_category column for the saved base
        // language, which defaults to "english".
        List labelsList = GuideDatabase.getInstance().getDistinctColumnValues("ld_word_category", langCullture);
        ArrayAdapter<Object> autoCompleteAdapt = new ArrayAdapter<Object>(getActivity(),
                R.layout.one_item_ingredient_add, R.id.text1, labelsList.toArray());
        categoryEdit.setAdapter(autoCompleteAdapt);
        categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, final boolean hasFocus) {
                // The 50 ms post shows or hides the suggestion dropdown after the focus change has
                // been handled, so focusing the box opens the list without typing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            categoryEdit.showDropDown();
                        } else {
                            categoryEdit.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });
        // The button stays disabled and greyed out until the word box holds non-blank text.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        recipeNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is stored, for example "  hello " becomes "hello". It also sets
                // ContributionActivity.exitPromptEnabled, which the activity can read. Clearing
                // the box disables the button but leaves the last name in the tracker.
                if (recipeNameEdit.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.exitPromptEnabled = true;
                    tracker.setName(recipeNameEdit.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.exitPromptEnabled = false;
                }
            }
        });
        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both controls are disabled at once, so a second tap cannot start another
                // submission while sign-in or the save runs. The dialog choices, the offline
                // branch and a cancelled sign-in enable them again.
                contributeButton.setEnabled(false);
                recordAudioLayout.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", 0);
                // A running recording is stopped without a toast. This completes the file and sets
                // audioSaved before submitContribution captures it.
                if (ContributionActivity.isRecording) {
                    toggleAudioRecording(false);
                }
                if (firebaseAuth.getCurrentUser() != null) {
                    submitContribution();
                } else if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
                    showLoginDialog();
                } else {
                    contributeButton.setEnabled(true);
                    recordAudioLayout.setEnabled(true);
                }
            }
        });
        contributeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMediaDialog(true);
            }
        });
        uploadItems = new ArrayList();
        mediaItems = new ArrayList();
    }

    /**
     * Handles three request codes: 224 for the camera, 532 for a gallery photo and 990 for
     * sign-in. Any other code only reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 224) {
            try {
                // A cancelled capture, or one without extras, leaves the current photo as it was.
                if (resultCode == Activity.RESULT_OK && data != null && (data.getExtras() != null)) {
                    String timeStamp = dateFormat.format(new Date());
                    String imageFileName = "IMG_" + timeStamp + "_";
                    File storageDir = getTempDirectory();
                    try {
                        // If the temporary file cannot be created, mediaPath keeps its earlier
                        // value.
                        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                        mediaPath = imageFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bundle extras = data.getExtras();
                    capturedBitmap = (Bitmap) extras.get("data");
                    // The order matters: the bitmap is written to mediaPath first, the preview
                    // then decodes that file, and the scan announces it.
                    compressAndSaveImage(mediaPath);
                    loadPreviewImage();
                    scanMediaFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 532) {
            try {
                // Clearing the thumbnail makes any later compressAndSaveImage call decode from the
                // path instead of reusing an old camera bitmap.
                capturedBitmap = null;
                if (data != null) {
                    if (data.getClipData() == null) {
                        Uri singleImageUri = data.getData();
                        String imagePath = getRealPathFromUri(singleImageUri, getActivity());
                        // A corrupt image is rejected with a toast before the fields are touched,
                        // so the previous selection stays in place.
                        if (AppHelper.isImageCorrupted(getContext(), singleImageUri)) {
                            AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        }
                        mediaPath = imagePath;
                        mediaUri = singleImageUri;
                    } else {
                        // When a multi-select result is returned, only the first item is used. Its
                        // path comes from UriPathUtil, with a DATA column query on the result's
                        // data string as the fallback.
                        Uri imageUri = data.getClipData().getItemAt(0).getUri();
                        Uri selectedUri = Uri.parse(data.getDataString());
                        String imagePath = UriPathUtil.getPath(getContext(), imageUri);
                        if (imagePath == null || imagePath.equalsIgnoreCase("")) {
                            imagePath = getRealPathFromUri(selectedUri, getActivity());
                        }
                        if (AppHelper.isImageCorrupted(getContext(), imageUri)) {
                            AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            return;
                        }
                        mediaPath = imagePath;
                        mediaUri = data.getData();
                    }
                    loadPreviewImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 990) {
            // On success, this caches the user, tells the drawer activity about the login, saves
            // the email and uid in preferences and writes app info and profile in one batch.
            // Firestore commits a batch atomically. The contribution is then submitted without
            // waiting for the commit.
            if (resultCode == Activity.RESULT_OK) {
                IdpResponse.fromResultIntent(data);
                if (firebaseAuth == null) return;
                if (firebaseUser == null) {
                    firebaseUser = firebaseAuth.getCurrentUser();
                }
                if (firebaseUser != null) {
                    userId = getUserId();
                    ((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
                    if (showAddMediaPending) {
                        showAddMediaDialog(true);
                        showAddMediaPending = false;
                    }
                    prefEditor.putString("userEmailId", firebaseUser.getEmail());
                    prefEditor.apply();
                    prefEditor.putString("firebase_user_id", firebaseUser.getUid()).apply();
                    AppInfo appInfo = new AppInfo("992", "Macedonia",
                            "com.seltavik.cg.macedonia", null);
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    WriteBatch writer = db.batch();
                    Map<String, Object> appInfoMap = appInfo.toMap();
                    // The app info goes to user_detail/<uid>/app_collection/992 and the profile to
                    // user_detail/<uid>/profile/login_info.
                    writer.set(db.collection(userDetailPath)
                            .document(firebaseUser.getUid())
                            .collection("app_collection")
                            .document("992"), appInfoMap);
                    UserProfile profile = new UserProfile(
                            firebaseUser.getUid(),
                            firebaseUser.getDisplayName(),
                            firebaseUser.getEmail(),
                            String.valueOf(firebaseUser.getPhotoUrl())
                    );
                    Map<String, Object> profileMap = profile.toMap();
                    writer.set(db.collection(userDetailPath)
                            .document(firebaseUser.getUid())
                            .collection("profile")
                            .document("login_info"), profileMap);

                    try {
                        writer.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // The commit result is kept in preferences as
                                    // is_firebase_login, true on success and false on failure.
                                    prefEditor.putBoolean("is_firebase_login", true).apply();
                                    System.out.println("onActivityResult User Detail saved Data saved ");
                                } else {
                                    prefEditor.putBoolean("is_firebase_login", false).apply();
                                    System.out.println("onActivityResult Data not saved :" + task.getException());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    submitContribution();
                }
            } else {
                // A cancelled or failed sign-in enables the controls again only when the word box
                // still holds text.
                if (recipeNameEdit.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    recordAudioLayout.setEnabled(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contribute_language, container, false);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 6 is the microphone request; a grant starts recording with a toast. On API 29 and
        // later, denials are counted in preferences: the first (count 0 to 1) returns silently,
        // and the second and later ones (count 2 and up) open the settings rationale.
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleAudioRecording(true);
                return;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                int denyCount = prefs.getInt("audio_permission_deny_count", 0);
                denyCount++;
                prefEditor.putInt("audio_permission_deny_count", denyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (denyCount < 2) return;
                showPermissionRationale(false);
            }
        } else if (requestCode == 224) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera(224);
                return;
            } else if (!AppHelper.isROrLater()) {
                return;
            } else {
                int denyCount = prefs.getInt("permission_deny_count", 0);
                denyCount++;
                prefEditor.putInt("permission_deny_count", denyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (denyCount < 2) return;
                showPermissionRationale(true);
            }
        } else if (requestCode == 101) {
            // Code 101 is the storage request. A grant opens the image picker under code 532, even
            // when the dialog had been opened for a video.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent,
                        getString(R.string.select_file_msg)), 532);
                return;
            } else {
                // Before API 29, a denial is ignored without counting it.
                if (Build.VERSION.SDK_INT < 29) return;
                int denyCount = prefs.getInt("permission_deny_count", 0);
                denyCount++;
                prefEditor.putInt("permission_deny_count", denyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if (denyCount < 2) return;
                showPermissionRationale(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a submit callback has set the flag, the first resume reopens the detail view for
        // tableName and clears the flag so it does not repeat.
        if (resumeRefresh) {
            resumeRefresh = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "language_view");
        }
    }

    /**
     * Progress of the phrase save: the photo, and the audio where a recording was finished
     * (audioSaved), upload once the contribution itself is saved.
     */
    class SubmitListener implements ContributionCallback {
        /**
         * Holds the value from the moment of submission and shadows the fragment's field of the
         * same name.
         */
        private final boolean audioSaved;

        SubmitListener(boolean audioSaved) {
            this.audioSaved = audioSaved;
        }

        @Override
        public void onStart() {
            // Callbacks may arrive off the main thread, so every view change is posted to the UI
            // thread.
            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
        }

        @Override
        public void onFailure() {
            // A failed save ends the same way as a submit from the user's view: the submitted
            // toast and the detail view appear after 200 ms. Nothing is uploaded.
            getActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    showSubmittedToast();
                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "language_view");
                }, 200);
                resumeRefresh = true;
            });
        }

        @Override
        public void onComplete() {
            getActivity().runOnUiThread(() -> {
                // Uploads start only when the network check passes. Audio is uploaded only if a
                // recording had been stopped before submitting. The host activity finishes 200 ms
                // later while the uploads continue, and their callbacks then touch only the
                // tracker and the application context.
                if (AppUtils.checkNetworkAndToast(getContext(), false, "")) {
                    uploadPhoto();
                    if (audioSaved) uploadAudio();
                }
                progressBar.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    showSubmittedToast();
                    ((ContributionActivity) getContext()).finish();
                }, 200);
                resumeRefresh = true;
            });
        }
    }
}
