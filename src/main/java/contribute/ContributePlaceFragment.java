/*
 * Builds a form for contributing a new place, collects the typed fields, an optional photo and a
 * map location into one ContributionData object, and hands it to
 * SaveContributionToFirebaseService, uploading the photo after the entry is saved.
 * onActivityCreated builds one input row per label and keeps labels and inputViews index-aligned,
 * which lets sendFieldsToStore map each input back to its caption at submit time. Typing a name
 * enables the contribute button. A click submits at once when a Firebase user exists; otherwise a
 * login dialog leads to email or anonymous sign-in, and both end in submitContribution. Camera,
 * gallery, sign-in and location results come back through onActivityResult by request code and set
 * filePath, imageUri and capturedBitmap, which the resize and upload steps later read.
 */
package contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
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

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;
import callback.ByteArrayCallback;
import callback.ContributionCallback;
import callback.UploadCallback;
import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import callback.ContributionListener;
import callback.ContributionListenerImpl;
import model.AppInfo;
import model.ContributionData;
import model.UserProfile;
import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.UriPathUtil;

import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Several handlers cast the host to ContributionActivity, and the sign-in paths also cast it to
 * NavigationDrawerActivity, so the host activity must be of those types.
 */
public class ContributePlaceFragment extends Fragment {
    /**
     * Upper bound in pixels on the width of the photo written by saveResizedImage; the height
     * follows the aspect ratio, so a 1000x800 bitmap is saved as 320x256.
     */
    private final int MAX_PHOTO_DIMENSION = 320;
    private final int invalidIndex = -1;

    private ProgressBar progressBar;
    /**
     * Collects every contributed value. It is filled by the text watchers and suggestion clicks,
     * by sendFieldsToStore, by the location result and by a successful upload, and is passed whole
     * to the save service.
     */
    ContributionData contributionStore;
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    /**
     * Read once when the fragment is constructed, so it is null until a sign-in; getUserId and the
     * sign-in result refresh it.
     */
    FirebaseUser currentUser = firebaseAuth.getCurrentUser();

    private ImageView contributeImage;

    SharedPreferences.Editor prefsEditor;
    /**
     * The "myPref" store holds the review-prompt counter, the permission-denial counter and the
     * login flags written after sign-in.
     */
    private SharedPreferences prefs;
    private String userId;
    private String tableName;
    /**
     * Same value that onMediaOptionSelected passes to requestStoragePermission, so the matching
     * case in onRequestPermissionsResult handles that request.
     */
    private final int storagePermissionCode = 101;
    private LinearLayout otherTextLayout;
    private LinearLayout currentRowLayout;
    /**
     * Row captions in display order; index i here always refers to the input at index i in
     * inputViews.
     */
    private ArrayList labels;
    private String contributionPath;
    private String userDetailPath;
    /**
     * Set once per fragment creation; it is part of every media file name from buildFileName and
     * is passed to the service when the entry is queued.
     */
    private long startTime;
    /**
     * Non-null only after a gallery pick; the camera path sets it to null, which makes uploadMedia
     * upload the file rather than re-encode the URI.
     */
    private Uri imageUri;
    /**
     * Path of the chosen or captured photo; while no photo exists there, submitContribution
     * attaches no image and uploadMedia returns early.
     */
    private String filePath = "";
    private EditText recipeNameInput;
    private Button contributeButton;
    /**
     * Middle part of the media file name userId_fileIndex_startTime built by buildFileName.
     */
    private int fileIndex = 0;
    private ArrayList inputViews;
    /**
     * When true at the end of a successful sign-in, the photo chooser is reopened and the flag is
     * cleared.
     */
    private boolean pendingPhotoPick = false;
    /**
     * Full bitmap from the camera; reset to null for gallery picks. When non-null,
     * saveResizedImage scales this bitmap instead of decoding the file.
     */
    private Bitmap capturedBitmap = null;

    private View selectLocationLayout;
    private TextView latLongText;
    private ArrayList categories = new ArrayList();
    /**
     * Country that filters the city suggestions; starts as "NA" and is updated by the country
     * field's watcher and suggestion clicks.
     */
    private String selectedCountry = "NA";
    /**
     * True once city suggestions were loaded for the current country; any change of country resets
     * it so the next touch on the city field reloads them.
     */
    private boolean cityLookupDone = false;

    public ContributionListener contributionListener = null;
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    final ArrayList selectedItems = new ArrayList();
    final ArrayList selectedKeys = new ArrayList();
    /**
     * Set after a submission ends so that the next onResume switches the host to the detail view
     * once.
     */
    private boolean refreshOnResume = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onActivityCreated, once getView()
        // returns this hierarchy.
        return inflater.inflate(R.layout.fragment_contribute_place, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All setup happens here because it needs both getView() and the host activity.
        super.onActivityCreated(savedInstanceState);
        contributionListener = new ContributionListenerImpl();
        refreshOnResume = false;
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("Celebrity_Cells");
        categories.add("route");
        contributionPath = "user_contribution";
        userDetailPath = "user_detail";
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // May be null when nobody is signed in; buildFileName fetches it again before naming
        // files.
        userId = getUserId();
        // Fixed for this form, so the name stored at submit and the name used at upload share the
        // same time part.
        startTime = System.currentTimeMillis();
        contributionStore = new ContributionData();
        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        contributeImage.setClickable(true);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        otherTextLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        latLongText = (TextView) getView().findViewById(R.id.textViewmapLatLong);
        selectLocationLayout = (View) getView().findViewById(R.id.selectLocationLayout);
        selectLocationLayout.setVisibility(View.VISIBLE);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        // In secondary builds the table is a fixed default; otherwise the fragment must be created
        // with a "tableName" argument, which also picks the columns and suggestions below.
        tableName = BundleConfig.SECONDARY_FLAG ? AppConfig.defaultTableName : getArguments().getString("tableName");
        // Formatted with an English locale so the stored timestamp uses Western digits whatever
        // the device locale is.
        String strCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en")).format(new Date());
        // In secondary builds the stored table name is a group name picked by the app_name
        // resource: listed app names map to fixed groups, and any other app takes the group from
        // GuideDatabase, with two group names folded into "Art Lovers".
        if (BundleConfig.SECONDARY_FLAG) {
            switch (getResources().getString(R.string.app_name)) {
                case "Farms & Botanical Gardens Guide":
                case "National Parks":
                case "Piers & Boardwalks":
                case "Ferries & Trams":
                    contributionStore.setTableName("Nature Lovers");
                    break;
                case "Breweries & Vineyards":
                case "Lighthouses & Towers Guide":
                case "World Markets":
                    contributionStore.setTableName("Art Lovers");
                    break;
                case "Casino Planet":
                    contributionStore.setTableName("Food & Entertainment");
                    break;
                case "Trade Fairs":
                    contributionStore.setTableName("Carnival Connoisseurs");
                    break;
                default:
                    final GuideDatabase db = new GuideDatabase(true);
                    String value = db.getAppGroupName();
                    if (value.equalsIgnoreCase("Art & Historical Hangouts") || value.equalsIgnoreCase("World Tourism Explorer"))
                        contributionStore.setTableName("Art Lovers");
                    else
                        contributionStore.setTableName(value);
            }
        } else {
            contributionStore.setTableName(tableName);
        }
        contributionStore.setDate(strCurrentDate);
        contributionStore.setAppName("Macedonia");
        contributionStore.setAppId("992");
        // Outside secondary builds the fixed app name fills the city when DEFAULT_FLAG is set and
        // the country otherwise.
        if (!BundleConfig.SECONDARY_FLAG) {
            if (BundleConfig.DEFAULT_FLAG) {
                contributionStore.setCity("Macedonia");
            } else {
                contributionStore.setCountry("Macedonia");
            }
        }
        // Labels are the required labels first, then the other table columns not already present,
        // then " Note". For example, required [Name, Country] and columns [Name, Address] give
        // [Name, Country, Address, " Note"]; the leading space is trimmed in sendFieldsToStore, so
        // the last row maps to "note".
        final ArrayList tableColumns = GuideDatabase.getInstance().getColumnNamesForTable(tableName);
        final ArrayList tableNotNull = GuideDatabase.getInstance().getContributionLabels(tableName);
        labels = new ArrayList();
        for (int i = 0; i < tableNotNull.size(); i++) {
            labels.add((String) tableNotNull.get(i));
        }
        for (int i = 0; i < tableColumns.size(); i++) {
            if (!labels.contains(tableColumns.get(i)))
                labels.add((String) tableColumns.get(i));
        }
        labels.add(" Note");
        inputViews = new ArrayList();
        getResources().getDimension(R.dimen.zodiacIconSize);
        // Each row splits a weight sum of 20 into an empty spacer (1), the caption (8), a colon
        // (2) and the input (8), so the four views take 19 shares and one share stays empty.
        for (int i = 0; i < labels.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            currentRowLayout = new LinearLayout(getActivity());
            currentRowLayout.setLayoutParams(layoutParams);
            currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            currentRowLayout.setGravity(Gravity.CENTER_VERTICAL);
            (i % 2 == 0 ? currentRowLayout : currentRowLayout).setBackgroundResource((i % 2 == 0 ? R.color.contribute_items_bg_white_darkGrey : R.color.lightGrey_darkGrey));
            currentRowLayout.setWeightSum(20);

            // Carries no text; with weight 1 it only indents the caption.
            final TextView tabTextViewDetail = new TextView(getActivity());
            tabTextViewDetail.setGravity(Gravity.CENTER_VERTICAL);
            tabTextViewDetail.setTextSize(16);
            tabTextViewDetail.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            layoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            tabTextViewDetail.setLayoutParams(layoutParams);
            currentRowLayout.addView(tabTextViewDetail);

            final TextView tabTextViewHead = new TextView(getActivity());
            tabTextViewHead.setGravity(Gravity.CENTER_VERTICAL);
            tabTextViewHead.setTextSize(16);
            tabTextViewHead.setText((String) labels.get(i));
            tabTextViewHead.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            layoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 8f);
            tabTextViewHead.setLayoutParams(layoutParams);
            currentRowLayout.addView(tabTextViewHead);

            final TextView tabTextView = new TextView(getActivity());
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setTextSize(16);
            tabTextView.setText(":");
            tabTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
            layoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            tabTextView.setLayoutParams(layoutParams);
            currentRowLayout.addView(tabTextView);

            EditText edtTxtCommon = null;
            // Required labels get an autocomplete box and all other labels a plain EditText.
            // Non-city fields get their suggestions at once; the city field only gets its layout
            // here, and its suggestions wait until the first touch so they can be filtered by the
            // chosen country.
            if (tableNotNull.contains((String) labels.get(i))) {
                final ExtendedAutoCompleteTextView autoCompleteTextView = new ExtendedAutoCompleteTextView(getActivity());
                edtTxtCommon = autoCompleteTextView;

                if (!((String) labels.get(i)).equalsIgnoreCase("city")) {
                    setupAutoComplete(tableName, i, currentRowLayout, autoCompleteTextView);
                } else {
                    edtTxtCommon.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    edtTxtCommon.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
                    layoutParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 8f);
                    edtTxtCommon.setLayoutParams(layoutParams);
                }

                // Captured so the listeners below read the label of their own row, not the loop
                // variable.
                final int rowIndex = i;
                // On a touch of the city field, suggestions are loaded for the current country
                // unless already loaded; returning false lets the normal touch handling (focus,
                // cursor) run as well.
                edtTxtCommon.setOnTouchListener((v, event) -> {
                    if (((String) labels.get(rowIndex)).equalsIgnoreCase("city")) {
                        // Check only if country is selected
                        if (selectedCountry.trim().length() > 0) {
                            if (!cityLookupDone) {
                                setupAutoComplete(tableName, rowIndex, currentRowLayout, autoCompleteTextView);
                            }
                        } else {
                            AppUtils.showToast(getActivity(), "Please select a Country", Toast.LENGTH_SHORT);
                        }
                    }
                    return false;
                });

                // Keeps the store in step with typed text for country, city and category, so a
                // value counts even when no suggestion is picked. Any change to the country clears
                // cityLookupDone, so the next touch on the city field reloads the suggestions for
                // the new country.
                edtTxtCommon.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (((String) labels.get(rowIndex)).equalsIgnoreCase("country")) {
                            if (s.toString() != null && s.toString() != "") {
                                selectedCountry = s.toString();
                                if (s.toString().length() == 0) {
                                    selectedCountry = "NA";
                                }
                            }
                            cityLookupDone = false;
                            System.out.println(" Auto complete : Country : " + selectedCountry + s.toString().length());
                            contributionStore.setCountry(selectedCountry);
                        } else if (((String) labels.get(rowIndex)).equalsIgnoreCase("city")) {
                            // Stays "NA" unless the watcher takes the typed text.
                            String selectedCity = "NA";
                            if (s.toString() != null && s.toString() != "") {
                                selectedCity = s.toString();
                                if (s.toString().length() == 0) {
                                    selectedCity = "NA";
                                }
                            }
                            System.out.println(" Auto complete : City : " + selectedCity);
                            contributionStore.setCity(selectedCity);
                        } else if (((String) labels.get(rowIndex)).equalsIgnoreCase("category")) {
                            // Stays "NA" unless the watcher takes the typed text; tableName is
                            // only used for an empty text.
                            String selectedCategory = "NA";
                            if (s.toString() != null && s.toString() != "") {
                                selectedCategory = s.toString();
                                if (s.toString().length() == 0) {
                                    selectedCategory = tableName;
                                }
                            }
                            System.out.println(" Auto complete : Category : " + selectedCategory);
                            contributionStore.setCategory(selectedCategory);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // A picked suggestion sets the same store fields as the watcher, using the adapter
                // item instead of the raw text; a new country again forces the city suggestions to
                // reload.
                autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
                    if (((String) labels.get(rowIndex)).equalsIgnoreCase("country")) {
                        selectedCountry = (String) parent.getItemAtPosition(position);
                        cityLookupDone = false;
                        System.out.println(" Auto complete : Country : " + selectedCountry);
                        contributionStore.setCountry(selectedCountry);
                    } else if (((String) labels.get(rowIndex)).equalsIgnoreCase("city")) {
                        String selectedCity = (String) parent.getItemAtPosition(position);
                        System.out.println(" Auto complete : City : " + selectedCity);
                        contributionStore.setCity(selectedCity);
                    } else if (((String) labels.get(rowIndex)).equalsIgnoreCase("category")) {
                        String selectedCategory = (String) parent.getItemAtPosition(position);
                        System.out.println(" Auto complete : Category : " + selectedCategory);
                        contributionStore.setCategory(selectedCategory);
                    }
                });
            } else {
                // Plain fields have no listener; their text is read only at submit by
                // sendFieldsToStore.
                edtTxtCommon = new EditText(getActivity());
                edtTxtCommon.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                edtTxtCommon.setHint("Enter " + ((String) labels.get(i)).toLowerCase());
                layoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 8f);
                edtTxtCommon.setLayoutParams(layoutParams);
                edtTxtCommon.setTextSize(16);
            }

            // The row and its input are added in the same iteration, which keeps inputViews
            // aligned with labels.
            currentRowLayout.addView(edtTxtCommon);
            inputViews.add(edtTxtCommon);
            otherTextLayout.addView(currentRowLayout);
        }
        // The button starts disabled; only non-blank text in the name field enables it.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));

        // Handlers are attached only after all rows exist.
        setupViews();
    }

    /**
     * The column name comes from the label, trimmed, with spaces turned into underscores and
     * lowercased: "Also Known As" becomes "also_known_as". For the city with a country set, only
     * distinct cities whose country column equals selectedCountry are offered, and cityLookupDone
     * is set. The adapter copies the list into an array when it is built.
     */
    private void setupAutoComplete(String tableName, int rowIndex, LinearLayout currentRowLayout, ExtendedAutoCompleteTextView edtTxtCommon) {
        edtTxtCommon.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
        edtTxtCommon.setHint("Enter " + ((String) labels.get(rowIndex)).toLowerCase());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 8f);
        edtTxtCommon.setLayoutParams(layoutParams);

        final List autoCompleteItems;
        if (((String) labels.get(rowIndex)).equalsIgnoreCase("city")) {    
            if (selectedCountry.trim().length() > 0) {
                autoCompleteItems = GuideDatabase.getInstance().getFilteredDistinctValues(tableName,
                        ((String) labels.get(rowIndex)).trim().replaceAll(" ", "_").toLowerCase(), "country", selectedCountry);
                cityLookupDone = true;
            } else {
                autoCompleteItems = GuideDatabase.getInstance().getDistinctColumnValues(tableName,
                        ((String) labels.get(rowIndex)).trim().replaceAll(" ", "_").toLowerCase());
            }
        } else {
            autoCompleteItems = GuideDatabase.getInstance().getDistinctColumnValues(tableName,
                    ((String) labels.get(rowIndex)).trim().replaceAll(" ", "_").toLowerCase());
        }
        final ArrayAdapter<Object> adapterLocalityType = new ArrayAdapter<>(this.getActivity(),
                R.layout.one_item_ingredient_add, R.id.text1, autoCompleteItems.toArray());

        edtTxtCommon.setAdapter(adapterLocalityType);
        // Each call replaces the focus listener. The drop-down is opened 50 ms after a focus
        // change and only when the field gained focus, so suggestions show without typing.
        edtTxtCommon.setOnFocusChangeListener((v, hasFocus) -> {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hasFocus == true)
                        edtTxtCommon.showDropDown();

                }
            }, 50);

        });
    }

    /**
     * Wires the photo, submit, name and location handlers; it runs once, after the rows are built.
     */
    private void setupViews() {
        setupImageClick();
        setupContributeClick();
        setupRecipeNameWatcher();
        setupLocationClick();
    }

    private void setupImageClick() {
        contributeImage.setOnClickListener(v -> onImageClick(v));
    }

    /**
     * Every click opens the chooser in photo mode.
     */
    private void onImageClick(View view) {
        System.out.println("Contribute update : image view clicked : version code : " + Build.VERSION.SDK_INT);
        showMediaChooser(true);
    }

    private void setupLocationClick() {
        selectLocationLayout.setOnClickListener(v -> onSelectLocationClick(v));
    }

    /**
     * Does nothing without network. The map activity is started through the host activity with
     * request code 505, the code that onActivityResult treats as a location result.
     */
    private void onSelectLocationClick(View view) {
        if (AppUtils.checkNetworkAndToast(getActivity(), Boolean.valueOf(true), null)) {
            Intent intent = new Intent(getActivity(), ContributePlaceMapLocationActivity.class);
            getActivity().startActivityForResult(intent, 505);
        }
    }

    /**
     * Option labels depend on isPhoto, and onMediaOptionSelected identifies the choice by
     * comparing these same label strings, so both places must use the same resources.
     */
    private void showMediaChooser(final boolean isPhoto) {
        final CharSequence[] items = {
                getString(isPhoto ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto ? R.string.add_photo_msg : R.string.add_video_msg));
        builder.setItems(items, (dialog, item) -> onMediaOptionSelected(items, isPhoto, dialog, item));
        builder.show();

    }

    /**
     * No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra,
     * which case 224 in onActivityResult uses as a fallback.
     */
    private void launchCamera(int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Photos use request codes 224 (camera) and 532 (gallery). Without permission, the host is
     * told the permission type and the permission is requested, so that onRequestPermissionsResult
     * can continue the chosen action when it is granted.
     */
    private void onMediaOptionSelected(CharSequence[] items, boolean isPhoto, DialogInterface dialog, int item) {
        int REQUEST_CAMERA = 224;
        int SELECT_FILE = isPhoto ? 532 : 533;
        if (items[item].equals(getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
            if (AppHelper.hasCameraPermission(getContext())) {
                launchCamera(REQUEST_CAMERA);

            } else {
                ((ContributionActivity) getActivity()).setPermissionType(1);
                // Code 224 matches REQUEST_CAMERA in onRequestPermissionsResult, which starts the
                // camera once the permission is granted.
                AppHelper.requestCameraPermission(getActivity(), REQUEST_CAMERA);
            }
        } else if (items[item].equals(getString(R.string.choose_from_library))) {
            if (AppHelper.hasStoragePermission(getContext())) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(isPhoto ? "image/*" : "video/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)),
                        SELECT_FILE);

            } else {
                ((ContributionActivity) getActivity()).setPermissionType(1);
                // Code 101 equals storagePermissionCode, whose case opens the gallery picker when
                // the permission is granted.
                AppHelper.requestStoragePermission(getActivity(), 101);
            }
        } else if (items[item].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }

    private void setupContributeClick() {
        contributeButton.setOnClickListener(v -> onContributeClick(v));
    }

    /**
     * The button is disabled first so a second tap cannot queue the entry twice; the paths that do
     * not submit (no network, "Later", failed anonymous sign-in) enable it again.
     */
    private void onContributeClick(View view) {
        contributeButton.setEnabled(false);
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        if (firebaseAuth.getCurrentUser() != null) {
            submitContribution();
        } else {
            if (AppUtils.checkNetworkAndToast(getContext(), Boolean.valueOf(true), null)) {
                showLoginDialog();
            } else {
                contributeButton.setEnabled(true);
            }
        }
    }



    /**
     * The name is the one mandatory field: non-blank text enables the button, sets
     * ContributionActivity's exit-prompt flag and stores the trimmed name, while blank text
     * disables the button and clears the flag.
     */
    private void setupRecipeNameWatcher() {
        recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    ContributionActivity.exitPromptEnabled = true;
                    contributionStore.setName(recipeNameInput.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.exitPromptEnabled = false;
                }
            }
        });
    }

    /**
     * Copies the plain fields into the store, sets the contributor name and attaches the image
     * fields when the photo file exists, then queues the store with the save service. The service
     * callbacks switch to the UI thread before they touch any view.
     */
    private void submitContribution() {
        sendFieldsToStore();
        System.out.println("Contribute FireStore : contribute to fireStore");
        if (firebaseAuth.getCurrentUser() != null) {
            contributionStore.setContributorName(AppUtils.getUserDisplayNameOrFallback(getActivity()));
        } else {
            contributionStore.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }
        File file = null;
        try {
            if (filePath != null)
                file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            // The stored image name is the name used for the upload in uploadMedia, without its
            // extension.
            contributionStore.setImageName(buildFileName(true, false));
            contributionStore.setMediaPath(filePath);
        }
        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            Intent i = new Intent(getContext(), SaveContributionToFirebaseService.class);
            // The store object is handed over after all fields are set; the category label passed
            // with it is the title-cased "Places".
            SaveContributionToFirebaseService.enqueue(getActivity(), startTime, AppUtils.toTitleCase("Places"), i, new ContributionCallback() {
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                @Override
                public void onFailure() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "map_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            refreshOnResume = true;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.checkNetworkAndToast(getContext(), Boolean.valueOf(false), "")) {
                                uploadMedia();
                            }
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    // Review prompt, enabled unless
                                    // "aapirator_show_after_contribution" is false. Before the
                                    // first prompt the stored count is 0, so the first successful
                                    // contribution makes it 1, sets the first-time flag, resets
                                    // the count and asks for a review. Afterwards counts 1, 2 and
                                    // 3 are saved, and the fourth contribution asks again and
                                    // saves 0.
                                    if (prefs.getBoolean("aapirator_show_after_contribution", true)) {
                                        int contributeCount = prefs.getInt("appirater_contribute_count", 0);
                                        contributeCount++;
                                        System.out.println("contribute count : " + contributeCount);
                                        if (!prefs.getBoolean("APPIRATOR_CONTRIBUTE_SHOWN_FIRST_TIME", false)) {
                                            if (contributeCount == 1) {
                                                prefsEditor.putInt("appirater_contribute_count", 0).apply();
                                                prefsEditor.putBoolean("APPIRATOR_CONTRIBUTE_SHOWN_FIRST_TIME", true).apply();
                                                prefsEditor.apply();
                                                AppUtils.requestInAppReview(getActivity());
                                            } else if (contributeCount == 4) {
                                                AppUtils.requestInAppReview(getActivity());
                                                prefsEditor.putInt("appirater_contribute_count", 0).apply();
                                            }
                                        } else {
                                            if (contributeCount == 4) {
                                                AppUtils.requestInAppReview(getActivity());
                                                contributeCount = 0;
                                            }
                                            prefsEditor.putInt("appirater_contribute_count", contributeCount).apply();
                                        }
                                    }
                                    ((ContributionActivity) getContext()).finish();
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            refreshOnResume = true;
                        }
                    });
                }

            }, contributionStore);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "map_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Shown after repeated denials; it cannot be cancelled, "Open Settings" leads to this app's
     * settings page and "Cancel" only closes it. The HTML message shows the permission names in
     * bold.
     */
    private void showPermissionDialog(boolean isPhotoDialog) {
        String msg = isPhotoDialog ? "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions" : "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        TextView title = new TextView(getContext());

        title.setText("Permission required");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        dialogBuilder
                .setCancelable(false)
                .setCustomTitle(title)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(
                        "Open Settings",
                        (dialog, id) -> openAppSettings(dialog, id))
                .setNegativeButton(
                        "Cancel",
                        (dialog, id) -> dismissDialog(dialog, id));

        // The buttons and message view exist only after show(); clearing the transformation method
        // keeps the button text in the case it was written in.
        AlertDialog refreshLocationAlert = dialogBuilder.show();
        ((Button) refreshLocationAlert
                .findViewById(android.R.id.button1))
                .setTransformationMethod(null);
        ((Button) refreshLocationAlert
                .findViewById(android.R.id.button2))
                .setTransformationMethod(null);
        TextView myMsg = (TextView) refreshLocationAlert.findViewById(android.R.id.message);
        myMsg.setGravity(Gravity.CENTER);
        refreshLocationAlert.show();
    }

    /**
     * Opens this package's app-details settings page in a new task, where the user can grant the
     * permission by hand.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        dialog.dismiss();
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Decodes the full image behind the content URI, re-encodes it as JPEG at quality 50 and
     * passes the bytes to the callback synchronously. An IOException leaves the bitmap null, which
     * takes the early return below.
     */
    private void uriToBytes(Uri uri, ByteArrayCallback callback) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // If decoding failed, the upload is skipped.
        if (bm == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        callback.onBytesReady(baos.toByteArray());
    }

    /**
     * Returns the cached user's uid and, when none is cached, takes the current FirebaseAuth user
     * and caches it; returns null when nobody is signed in.
     */
    private String getUserId() {
        if (currentUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                currentUser = firebaseAuth.getCurrentUser();
                return currentUser.getUid();
            }
            return null;
        } else {
            return currentUser.getUid();
        }
    }

    /**
     * The first decode reads only the size. The sample factor is the smaller of the integer
     * ratios, so a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10, which the decoder
     * rounds down to a power of two, 8. The preview is finally scaled to 100x100.
     */
    private void loadPreviewImage() {
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        int scaleFactor = 1;
        if ((targetW > 0) || (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
        File imgFile = new File(filePath);
        // The previous image is cleared before the new bitmap is set, and any decode or memory
        // error leaves the old view contents without ending the flow.
        if (imgFile.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the FirebaseUI email-only sign-in screen; its result arrives in onActivityResult
     * under code 990, which submits the contribution on success.
     */
    public void startLoginFlow() {
        List providers = new ArrayList<>();
        providers.add(
                new AuthUI.IdpConfig.EmailBuilder().build());

        try {
            Intent loginIntent = AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTosAndPrivacyPolicyUrls("http://www.vendor.example/terms.php", "http://www.vendor.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme)
                    .build();

            startActivityForResult(loginIntent, 990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites picturePath with a JPEG at quality 95 whose width is at most MAX_PHOTO_DIMENSION,
     * keeping the aspect ratio: a 640x480 source becomes 320x240, while a 200x150 source keeps its
     * size. The camera bitmap is used when present, otherwise the file is decoded, with
     * BitmapUtils as a fallback decoder.
     */
    private void saveResizedImage(String picturePath) {
        if (picturePath == null || picturePath.equalsIgnoreCase("")) {
            return;
        }
        try {
            Bitmap src;
            Bitmap scaled;

            if (capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap temp = null;

                if (!picturePath.equalsIgnoreCase("")) {
                    try {
                        contributeImage.destroyDrawingCache();
                        temp = BitmapFactory.decodeFile(picturePath, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (temp == null) {
                    temp = BitmapUtils.decodeScaledBitmap(picturePath, MAX_PHOTO_DIMENSION, MAX_PHOTO_DIMENSION, BitmapUtils.ScaleType.FIT);
                }
                src = temp;
                int width = src.getWidth() < MAX_PHOTO_DIMENSION ? src.getWidth() : MAX_PHOTO_DIMENSION;
                // Height is scaled by the same ratio as the width; note that scaleBitmap takes the
                // height before the width.
                int height = src.getHeight() * width / src.getWidth();
                scaled = scaleBitmap(src, height, width);
            } else {
                Bitmap temp = capturedBitmap;
                src = BitmapUtils.createScaled(temp, MAX_PHOTO_DIMENSION, MAX_PHOTO_DIMENSION, BitmapUtils.ScaleType.FIT);
                int width = src.getWidth() < MAX_PHOTO_DIMENSION ? src.getWidth() : MAX_PHOTO_DIMENSION;
                int height = src.getHeight() * width / src.getWidth();
                scaled = scaleBitmap(src, height, width);
            }

            // The source bitmap is released once a separate scaled copy exists. The scaled copy is
            // released after it has been written.
            if (scaled != src) {
                src.recycle();
            }
            
            // The parent folder is the path up to and including the last "/", created when missing
            // so the write below can open the file.
            File outDir = new File(picturePath.substring(0, picturePath.lastIndexOf("/") + 1));
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(new File(picturePath));
                if (!scaled.isRecycled()) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scaled != null && !scaled.isRecycled()) {
                scaled.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds userId_fileIndex_startTime, plus ".jpg" or ".mp4" when isExtended is set: user "u1"
     * with startTime 12345 gives "u1_0_12345.jpg". Submit stores the name without an extension and
     * upload uses it with one, so both match as long as the user id does not change in between.
     */
    private String buildFileName(boolean isPhoto, boolean isExtended) {
        userId = getUserId();
        String filename = userId + "_" + fileIndex + "_" + startTime;
        if (isExtended) {
            filename = filename.concat(isPhoto ? ".jpg" : ".mp4");
        }
        return filename;
    }

    /**
     * Scales by a matrix with separate x and y factors, so the aspect ratio is not kept unless the
     * caller keeps it: 640x480 to 320x240 gives 0.5 on both axes. Filtering is off.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int dstHeight, int dstWidth) {
       
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final float xScale = ((float) dstWidth) / width;
        final float yScale = ((float) dstHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
        return scaledBitmap;
    }



    /**
     * Reads the DATA column of the first row returned for the content URI, which gives the file
     * path of a gallery image.
     */
    private String getRealPath(Uri contentURI, Activity activity) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentURI, proj, null,
                null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Folder inside the storage bucket for photos or videos; uploadMedia appends the file name
     * from buildFileName.
     */
    public static String getStoragePath(boolean isPhoto) {
        return "user_contribution/" + (isPhoto ? "user_photo" : "user_video") + "/";
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a successful sign-in the email and uid go into prefs, the app info and profile
            // are written to Firestore in one batch under user_detail/{uid}, and the contribution
            // is submitted. The submission does not wait for the batch, whose result only sets
            // "is_firebase_login".
            case 990:
                if (resultCode == Activity.RESULT_OK) {
                    final IdpResponse response = IdpResponse.fromResultIntent(data);
                    if (response != null) {
                        response.getError();
                    }

                    if (firebaseAuth != null) {
                        if (currentUser == null) {
                            currentUser = firebaseAuth.getCurrentUser();
                        }
                        if (currentUser != null) {
                            userId = getUserId();
                            ((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
                            if (pendingPhotoPick) {
                                showMediaChooser(true);
                                pendingPhotoPick = false;
                            }

                            prefsEditor.putString("userEmailId", currentUser.getEmail());
                            prefsEditor.apply();
                            prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
                            AppInfo appInfo = new AppInfo("992", "Macedonia", "com.seltavik.cg.macedonia", null);
                            FirebaseFirestore firestoreDb = FirebaseFirestore.getInstance();
                            WriteBatch batch = firestoreDb.batch();
                            Map appInfoMap = appInfo.toMap();
                            // The app-info document id is the same app id given to AppInfo above,
                            // so signing in again overwrites the same document.
                            batch.set(firestoreDb.collection(userDetailPath).document(currentUser.getUid()).collection("app_collection").document("992"), appInfoMap);
                            UserProfile userProfile = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl()));
                            Map userProfileMap = userProfile.toMap();
                            batch.set(firestoreDb.collection(userDetailPath).document(currentUser.getUid()).collection("profile").document("login_info"), userProfileMap);
                            try {
                                batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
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
                            submitContribution();
                        }
                    }
                } else {
                    // On a cancelled sign-in the button comes back only if a name is still
                    // entered.
                    if (recipeNameInput.getText().toString().trim().length() > 0) {
                        contributeButton.setEnabled(true);
                    }
                }
                break;
            // Creates a new temporary file in the cache folder and points filePath at it, tries to
            // read a bitmap from that file, and otherwise uses the thumbnail from the "data"
            // extra. saveResizedImage then writes the scaled bitmap into that file before the
            // preview and media scan read it; imageUri is null so the upload sends the file
            // itself.
            case 224:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        timestampFormat.format(new Date());
                        String imageFileName = "IMG_" + System.currentTimeMillis() + "_";
                        File storageDir = getCacheDirectory();
                        File imageFile = null;
                        try {
                            imageFile = File.createTempFile(imageFileName,  	/* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                            filePath = imageFile.getAbsolutePath();
                            imageUri = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            capturedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.fromFile(new File(filePath)));
                        } catch (IOException e) {
                            e.printStackTrace();
                            capturedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.parse(filePath));
                        }

                        if (data != null && data.getExtras() != null) {
                            if (capturedBitmap == null)
                                capturedBitmap = (Bitmap) data.getExtras().get("data");
                        }

                        saveResizedImage(filePath);

                        loadPreviewImage();
                        scanMediaFile();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A gallery pick clears any camera bitmap, resolves a file path from the single result
            // or from the first clip item, and rejects images that AppHelper reports as corrupted.
            // Accepted picks are not resized; imageUri is kept so the upload re-encodes them from
            // the URI.
            case 532:
                try {
                    capturedBitmap = null;
                    if (data != null) {
                        if (data.getClipData() == null) {
                            Uri selectedImageURI = data.getData();
                            String picturePath = getRealPath(selectedImageURI, getActivity());
                            if (AppHelper.isImageCorrupted(getContext(), selectedImageURI)) {
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            } else {
                                filePath = picturePath;
                                imageUri = selectedImageURI;
                                loadPreviewImage();
                            }
                        } else {
                            Uri selectedImageURI = data.getClipData().getItemAt(0).getUri();
                            Uri selectedImageUri = Uri.parse(data.getDataString());
                            String picturePath = UriPathUtil.getPath(getContext(), selectedImageURI);
                            if (picturePath == null || picturePath.equalsIgnoreCase("")) {
                                picturePath = getRealPath(selectedImageUri, getActivity());
                            }
                            if (AppHelper.isImageCorrupted(getContext(), selectedImageURI)) {
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                            } else {
                                filePath = picturePath;
                                imageUri = data.getData();
                                loadPreviewImage();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Back from the storage settings screen, the chooser reopens only on Android 11 and
            // above and only when all-files access was granted; on older versions nothing happens.
            case 101:
                System.out.println("Contribute update : onActivityResult : Fragment : Place");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            showMediaChooser(true);
                        } else {
                            Toast.makeText(getActivity(), "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // The map activity returns the coordinates as text under "result"; they are shown and
            // stored as given.
            case 505:
                if (resultCode == Activity.RESULT_OK) {
                    String latLongReuslt = data.getStringExtra("result");
                    latLongText.setText(latLongReuslt);
                    contributionStore.setLatLng(latLongReuslt);
                }
                break;
        }
    }

    /**
     * Broadcasts the file to the media scanner so the new photo is indexed in the device gallery.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns without uploading when no photo file exists. The target is
     * user_contribution/user_photo/<userId>_<fileIndex>_<startTime>.jpg; a gallery pick is
     * re-encoded from its URI, while a camera photo is uploaded from its file. Success marks the
     * host as submitting and records the image name.
     */
    private void uploadMedia() {
        File file = null;
        try {
            if (filePath != null)
                file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null || (file != null && !file.exists())) {
            return;
        }
        boolean isPhoto = true;
        final String mediaFileName = buildFileName(isPhoto, true);
        final String path = getStoragePath(isPhoto) + mediaFileName;
        if (imageUri != null) {
            uriToBytes(imageUri, new ByteArrayCallback() {
                @Override
                public void onBytesReady(byte[] bytes) {
                    AppUtils.uploadBytes(GlobalApplication.getStorage(), path, bytes, new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            ContributionActivity.isSubmitting = true;
                            contributionStore.setImageName(buildFileName(true, false));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                        }

                        @Override
                        public void onProgress(int progress) {
                        }
                    });
                }


            });
        } else {
            AppUtils.uploadFile(GlobalApplication.getStorage(), isPhoto, path, file, new UploadCallback() {
                @Override
                public void onSuccess() {
                    ContributionActivity.isSubmitting = true;
                    contributionStore.setImageName(buildFileName(true, false));
                }

                @Override
                public void onFailure(Exception e) {
                    AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

    /**
     * Uses the external cache when external storage is mounted, otherwise the internal cache, and
     * creates the folder when missing.
     */
    private File getCacheDirectory() {
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            file = new File(getContext()
                    .getExternalCacheDir().getAbsolutePath());
        } else {
            file = getContext().getCacheDir();
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }

        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Contribute update : fragment : place");
        System.out.println("Contribute update : fragment : place code : " + requestCode);
        System.out.println("Contribute update : fragment : place : result length : " + grantResults.length);
        System.out.println("Contribute update : fragment : place : Premissions : " + grantResults[0]);
        System.out.println("Contribute update : fragment : place : granted code : " + requestCode);
        final int REQUEST_CAMERA = 224;
        switch (requestCode) {
            case storagePermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    int SELECT_FILE = 532;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_msg)), SELECT_FILE);
                } else if (AppHelper.shouldTrackPermissionDenial()) {
                    int count = prefs.getInt("permission_deny_count", 0);
                    count++;
                    prefsEditor.putInt("permission_deny_count", count).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {
                        showPermissionDialog(true);
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera(REQUEST_CAMERA);
                } else if (AppHelper.shouldTrackPermissionDenial()) {
                    int count = prefs.getInt("permission_deny_count", 0);
                    count++;
                    prefsEditor.putInt("permission_deny_count", count).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {
                        showPermissionDialog(true);
                    }
                }
                break;
        }

    }

    /**
     * Shown only while nobody is signed in. The dialog cannot be cancelled, so the user must pick
     * email sign-in, guest sign-in or "Later"; each option closes it and decides whether the
     * button is enabled again.
     */
    private void showLoginDialog() {
        String msg = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            final Dialog loginDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            loginDialog.setContentView(R.layout.dialog_firebase_login);

            final TextView loginTitle = (TextView) loginDialog.findViewById(R.id.login_title);
            loginTitle.setText(R.string.user_login_text);

            TextView dialogText = (TextView) loginDialog.findViewById(R.id.login_msg);
            String shareMessage = null == msg ? getString(R.string.edubank_login_advantage_alert):msg;
            dialogText.setText(shareMessage);

        
            LinearLayout llLoginEmail = (LinearLayout) loginDialog.findViewById(R.id.ll_login_email);
            TextView loginOption = (TextView) loginDialog.findViewById(R.id.login_email);
            loginOption.setText(R.string.sign_in);

            LinearLayout llLoginGuest = (LinearLayout) loginDialog.findViewById(R.id.ll_login_guest);
            TextView guestOption = (TextView) loginDialog.findViewById(R.id.login_guest);
            guestOption.setText(R.string.sign_in_guest_login_text);

            LinearLayout llLater = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
            TextView laterOption = (TextView) loginDialog.findViewById(R.id.login_later);
            laterOption.setText(getString(R.string.later));
            llLoginEmail.setOnClickListener(v -> onLoginEmailClick(loginDialog, v));

            llLoginGuest.setOnClickListener(v -> onLoginGuestClick(loginDialog, v));

            llLater.setOnClickListener(v -> onLoginLaterClick(loginDialog, v));

            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * Without network the button is enabled again and no sign-in starts; the sign-in screen's
     * result is handled in onActivityResult.
     */
    private void onLoginEmailClick(Dialog dialog, View view) {
        if (AppUtils.checkNetworkAndToast(getContext(), Boolean.valueOf(true), null)) {
            startLoginFlow();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Without network the button is enabled again; otherwise an anonymous sign-in starts, and its
     * success submits the contribution.
     */
    private void onLoginGuestClick(Dialog dialog, View view) {
        if (AppUtils.checkNetworkAndToast(getContext(), Boolean.valueOf(true), null)) {
            signInAnonymously();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Enables the button again without submitting, so the user can retry later.
     */
    private void onLoginLaterClick(Dialog dialog, View view) {
        contributeButton.setEnabled(true);
        dialog.dismiss();
    }

    private void signInAnonymously() {
        // The button is enabled again only if the anonymous sign-in fails. On success, the
        // completion listener submits the contribution.
        if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // getUserId picks up the new anonymous user so file names use its
                                // uid; the host is told of the guest login after the submission is
                                // queued.
                                userId = getUserId();
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                                submitContribution();
                                ((NavigationDrawerActivity) getActivity()).onGuestLogin(true, true);
                            } else {
                                System.out.println("--AnonymousLogin failed--: " + task.getException());
                                contributeButton.setEnabled(true);
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "map_view");
        }
    }

    /**
     * Walks inputViews by index into labels and skips blank inputs. The label is trimmed,
     * lowercased and has underscores turned into spaces, so "Phone_Number" becomes "phone number".
     * Single-value fields join lines with ", " ("a\nb" becomes "a, b"), while description and note
     * keep line breaks as a literal backslash-n ("a \n b"). Labels that have no case here, such as
     * country, city and category, reach the store through their listeners instead.
     */
    private void sendFieldsToStore() {
        for (int n = 0; n < inputViews.size(); n++) {
            if (((TextView) inputViews.get(n)).getText() != null && !((TextView) inputViews.get(n)).getText().toString().trim().equalsIgnoreCase("")) {
                String fieldName = ((String) labels.get(n)).trim().toLowerCase().replace("_", " ");
                String fieldContent = ((TextView) inputViews.get(n)).getText().toString().replace("\n", ", ").replace(",,", ",").trim();
                String noteContent = ((TextView) inputViews.get(n)).getText().toString().replace("\n", " \\n ").trim();
                switch (fieldName) {
                    case "address":
                        contributionStore.setAddress(fieldContent);
                        break;
                    case "type":
                        contributionStore.setType(fieldContent);
                        break;
                    case "also known as":
                        contributionStore.setAlsoKnownAs(fieldContent);
                        break;
                    case "description":
                        contributionStore.setDescription(noteContent);
                        break;
                    case "headquarter":  
                        contributionStore.setHeadquarter(fieldContent);
                        break;
                    case "founder":
                        contributionStore.setFounder(fieldContent);
                        break;
                    case "founding year":
                        contributionStore.setFoundingYear(fieldContent);
                        break;
                    case "industry":
                        contributionStore.setIndustry(fieldContent);
                        break;
                    case "when to go": 
                        contributionStore.setWhenToGo(fieldContent);
                        break;
                    case "why to go":
                        contributionStore.setWhyToGo(fieldContent);
                        break;
                    case "how to go":
                        contributionStore.setHowToGo(fieldContent);
                        break;
                    case "wonder flag":
                        contributionStore.setWonderFlag(fieldContent);
                        break;
                    case "website":
                        contributionStore.setWebsite(fieldContent);
                        break;
                    case "email address":
                        contributionStore.setEmailAddress(fieldContent);
                        break;
                    case "phone number":
                        contributionStore.setPhoneNumber(fieldContent);
                        break;
                    case "facebook account":
                        contributionStore.setFacebookAccount(fieldContent);
                        break;
                    case "twitter account":
                        contributionStore.setTwitterAccount(fieldContent);
                        break;
                    case "entry time":
                        contributionStore.setEntryTime(fieldContent);
                        break;
                    case "capacity":
                        contributionStore.setCapacity(fieldContent);
                        break;
                    case "note":
                        contributionStore.setNote(noteContent);
                }
            }
        }
    }

    /**
     * Used on the success, failure and exception paths alike, so the user sees the same message
     * whatever the outcome.
     */
    private void showSubmittedToast() {
        AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

}
