/*
 * Settings screen that binds the contactus layout, restores each control's state from the "myPref"
 * shared preferences and only then wires listeners, so restoring switch states does not run the
 * change handlers. One Editor, created once in initPreferences, serves all writes here, and the
 * account-delete callbacks reach it through the package-visible field. The notification switch,
 * time picker, permission result and onResume keep the same keys in step
 * (show_term_of_the_day_notification, select_time, wod_set_am_pm) and reschedule through
 * NotificationScheduler after each change. Account actions lead either to sign-out or to the
 * three-stage delete chain started in performAccountDeletion.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.binding.SettingsBase;
import app.config.BundleConfig;
import app.content.AppUtils;
import app.util.AppHelper;
import app.util.FirebaseUserUtils;

import com.seltavik.cg.macedonia.R;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;

import notification.NotificationScheduler;

public class SettingsContactUsActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Last AM/PM suffix computed in onTimeSet; null until a time is picked.
     */
    private String amPm = null;
    /**
     * Set when the notification permission was requested; onResume keeps checking until the
     * permission is present, which also covers a grant made later in system settings.
     */
    private boolean awaitingNotificationPermission;
    /**
     * Single editor shared by every write on this screen and by AccountDeleteCallback; created
     * once in initPreferences.
     */
    SharedPreferences.Editor editor;
    protected int backStackCount;
    private SettingsBase binding;

    private SharedPreferences preferences;

    private void styleNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        // -2 is DialogInterface.BUTTON_NEGATIVE, the delete button. Buttons exist only once the
        // dialog is shown, which is why this runs from the show listener.
        dialog.getButton(-2).setTextColor(ContextCompat.getColor(this, R.color.holo_red_light));
    }

    private void openDisclaimer(View view) {
        Intent i = new Intent(this, ExternalPagesActivity.class);
        // In night mode the dark variant of the asset page is loaded.
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String url = isDarkMode ? "file:///android_asset/disclaimer_dark.html" : "file:///android_asset/disclaimer.html";
        // ExternalPagesActivity receives the page through the url and title extras.
        i.putExtra("url", url);
        i.putExtra("title", "Disclaimer");
        startActivity(i);
    }

    /**
     * Same night-mode choice as openDisclaimer, for the FAQ asset pages.
     */
    private void openFaq(View view) {
        Intent i = new Intent(this, ExternalPagesActivity.class);
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String url = isDarkMode ? "file:///android_asset/faq_dark.html" : "file:///android_asset/faq.html";
        i.putExtra("url", url);
        i.putExtra("title", "FAQ");
        startActivity(i);
    }

    private void performFlyerToggle(View view) {
        // Clicking the row toggles the switch, which fires its change listener and stores the
        // value.
        binding.flyerSwitch.performClick();
    }

    private void openPremium(View view) {
        startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
    }

    private void performTermOfDayToggle(View view) {
        binding.notificationSwitch.performClick();
    }

    /**
     * Stores the picked 24-hour time and a 12-hour display form. Examples: 0:15 becomes 12:15 AM,
     * 9:05 becomes 09:05 AM, 12:30 stays 12:30 PM, 18:05 becomes 06:05 PM.
     */
    private void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMin) {
        editor.putBoolean("time_seted", true);
        editor.putInt("wod_set_time_in_hours", selectedHour);
        editor.putInt("wod_set_time_in_min", selectedMin);
        int displayHour = selectedHour;
        if (selectedHour > 12) {
            displayHour = selectedHour - 12;
            amPm = "PM";
        } else if (selectedHour == 0) {
            displayHour = selectedHour + 12;
            amPm = "AM";
        } else if (selectedHour != 12) {
            amPm = "AM";
            displayHour = selectedHour;
        } else {
            amPm = "PM";
            displayHour = selectedHour;
        }
        System.out.println(amPm);
        // apply updates the in-memory preferences at once, so the getString below already returns
        // this suffix.
        editor.putString("wod_set_am_pm", amPm).apply();
        // select_time holds only the zero-padded 12-hour text; updateTimeText appends the suffix
        // when showing it.
        editor.putString("select_time", String.format("%02d:%02d", displayHour, selectedMin)).apply();
        editor.putBoolean("wod_call_for_first_time", true).apply();
        editor.apply();
        String time = String.format("%02d:%02d", displayHour, selectedMin) + " " + preferences.getString("wod_set_am_pm", "AM");
        binding.notificationTime.setText(time);
        // Reschedules so the new time takes effect right away.
        new NotificationScheduler(this).updateSchedule();

    }

    private void showTimePicker(View view) {
        Calendar calendar = Calendar.getInstance();

        // The picker opens at the current time in 12-hour mode (last argument false); nothing is
        // stored unless a time is confirmed.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                (timePicker, selectedHour, selectedMin) -> {
                    onTimeSet(timePicker, selectedHour, selectedMin);
                },
                hour,
                minute,
                false
        );
        timePickerDialog.show();
    }

    private void openPrivacyPolicy(View view) {
        // When offline the page is not opened and checkNetworkAndToast shows the message instead.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
            // Toolbar and secondary toolbar both use title_bg, with the page title shown.
            customTabsIntent.setToolbarColor(ContextCompat.getColor(this, R.color.title_bg)).setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_bg)).setShowTitle(true);
            CustomTabsIntent customTabs = customTabsIntent.build();
            customTabs.launchUrl(this, Uri.parse("http://www.company.example/privacy.php"));
        } else {
            AppUtils.checkNetworkAndToast(this, Boolean.TRUE, null);
        }
    }

    private void onFlyerChanged(CompoundButton buttonView, boolean isChecked) {
        // stop_flyer stores the raw checked state; applySettingsState treats a missing value as
        // true.
        editor.putBoolean("stop_flyer", isChecked);
        editor.apply();
    }

    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // Turning off hides the time row, clears the flag and lets NotificationScheduler update
        // the schedule with it off.
        if (!isChecked) {
            AppUtils.showToast(this, getResources().getString(R.string.all_your_notification_might_be_turned_off), Toast.LENGTH_SHORT);
            binding.notificationTime.setVisibility(View.GONE);
            editor.putBoolean("show_term_of_the_day_notification", false).apply();
            NotificationScheduler s = new NotificationScheduler(this);
            s.updateSchedule();
        } else {
            // With permission, the time row comes back with the stored time and the schedule is
            // rebuilt with the flag on.
            if (AppHelper.hasNotificationPermission(this)) {
                binding.notificationTime.setVisibility(View.VISIBLE);
                editor.putBoolean("wod_call_for_first_time", true).apply();
                editor.putBoolean("show_term_of_the_day_notification", true).apply();
                editor.apply();
                updateTimeText();
                NotificationScheduler s = new NotificationScheduler(this);
                s.updateSchedule();
                awaitingNotificationPermission = false;
            } else {
                // Request permission
                AppHelper.requestNotificationPermission(this, 1029);
                // The switch is reset until the result arrives; since setChecked(false) changes
                // its state, the listener runs again and the off branch also stores the flag as
                // false. The awaiting flag lets onRequestPermissionsResult or onResume turn it
                // back on.
                awaitingNotificationPermission = true;
                binding.notificationTime.setVisibility(View.GONE);
                binding.notificationSwitch.setChecked(false);
            }
        }
    }

    private void openTerms(View view) {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
            customTabsIntent.setToolbarColor(ContextCompat.getColor(this, R.color.title_bg)).setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_bg)).setShowTitle(true);
            CustomTabsIntent customTabs = customTabsIntent.build();
            customTabs.launchUrl(this, Uri.parse("http://www.company.example/terms.php"));
        } else {
            AppUtils.checkNetworkAndToast(this, Boolean.TRUE, null);
        }
    }

    private void setupAccountClick() {
        binding.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown. An anonymous user gets the guest dialog instead
                // of the sign-out dialog.
                if (AppUtils.isNetworkConnected(SettingsContactUsActivity.this)) {
                    if (currentUser != null && currentUser.isAnonymous()) {
                        showGuestDialog();
                    } else {
                        showSignOutDialog();
                    }
                } else {
                    AppUtils.showToast(SettingsContactUsActivity.this, SettingsContactUsActivity.this.getResources().getString(R.string.checknetwork), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void setupTermOfDayRow() {
        binding.notificationRow.setOnClickListener(v ->
                performTermOfDayToggle(v)
        );
    }

    private void setupTimePickerClick() {
        binding.notificationTime.setOnClickListener(v ->
                showTimePicker(v)
        );
    }

    private void applySettingsState() {
        // The banner ad is set up only when is_premium_ad is unset or false.
        if (!preferences.getBoolean("is_premium_ad", false)) {
            setupBannerAd();
        }

        setToolbarTitle("Settings");
        // Each build flag hides its own group of rows: SECONDARY_FLAG the flyer row, DEFAULT_FLAG
        // the FAQ row.
        if (BundleConfig.SECONDARY_FLAG) {
            binding.flyerLayout.setVisibility(View.GONE);
            binding.flyerSwitch.setVisibility(View.GONE);
            binding.flyerDivider.setVisibility(View.GONE);
        }


        if (BundleConfig.DEFAULT_FLAG) {
            binding.faqButton.setVisibility(View.GONE);
            // A missing faqDivider is tolerated: the exception is printed and the rest of the
            // setup goes on.
            try {
                binding.faqDivider.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // The switch follows the stored flag. Before Android 13 no runtime permission exists, so
        // the flag alone decides; from Android 13 on, the permission is needed as well.
        boolean hasNotification = preferences.getBoolean("show_term_of_the_day_notification", false) && (!AppHelper.isTiramisuOrLater() || AppHelper.hasNotificationPermission(this));
        // The time row is shown with the stored time only when the switch starts checked.
        if (hasNotification) {
            binding.notificationSwitch.setChecked(true);
            binding.notificationTime.setVisibility(View.VISIBLE);
            updateTimeText();
        } else {
            binding.notificationSwitch.setChecked(false);
            binding.notificationTime.setVisibility(View.GONE);
        }


        // The animatepremium_btn intent extra makes the premium button play the fade animation.
        if (getIntent().getBooleanExtra("animatepremium_btn", false)) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fade_out);
            binding.premiumButton.setAnimation(shakeAnimation);
        }


        // Either premium flag hides the premium button and its divider.
        if (preferences.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_ad", false)) {
            binding.premiumButton.setVisibility(View.GONE);
            binding.premiumDivider.setVisibility(View.GONE);
        }

        // A missing stop_flyer value counts as true, so the switch starts checked.
        if (preferences.getBoolean("stop_flyer", true)) {
            binding.flyerSwitch.setChecked(true);
        } else {
            binding.flyerSwitch.setChecked(false);
        }


        // Anonymous users do not see the account section.
        if (FirebaseUserUtils.isAnonymousUser()) {
            binding.accountLayout.setVisibility(View.GONE);
        } else {
            binding.accountLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are attached last, after every switch has its restored state, so the
        // setChecked calls above neither write preferences nor reschedule.
        setupViews();
    }

    private void initPreferences() {
        // Clears four inherited flags before the layout is bound.
        unusedToggle = false;
        flyerEnabled = false;
        showDrawerMenu = false;
        drawerToggleEnabled = false;
        // context is used by the night-mode checks in openDisclaimer and openFaq.
        context = this;
        // The preferences and editor are created once per instance and reused by every later read
        // and write.
        if (preferences == null) {
            preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }

    }

    private void setupPrivacyClick() {
        binding.privacyButton.setOnClickListener(v -> openPrivacyPolicy(v));
    }

    private void setupFlyerListener() {
        binding.flyerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFlyerChanged(buttonView, isChecked));
    }

    private void setupNotificationListener() {
        binding.notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));
    }

    private void setupTermsClick() {
        binding.termsButton.setOnClickListener(v -> openTerms(v));
    }

    private void setupDeleteAccountClick() {
        binding.deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAccountDialog();
            }
        });
    }

    private void showDeleteAccountDialog() {
        // Each button dismisses this dialog first; logout and delete then go on to their own
        // flows, while cancel does nothing more.
        Dialog deletAccountDialog = new Dialog(this);
        deletAccountDialog.setContentView(R.layout.dialog_user_delete_account);

        // Get the Logout button, Delete account button and the cancel button
        TextView logoutButton = (TextView) deletAccountDialog.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(v ->
                onLogoutClicked(deletAccountDialog, v));
        TextView deleteAccountButton = (TextView) deletAccountDialog.findViewById(R.id.btn_delete_account);
        deleteAccountButton.setOnClickListener(v -> onDeleteAccountClicked(deletAccountDialog, v));

        TextView cancelButton = (TextView) deletAccountDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(deletAccountDialog, v));

        deletAccountDialog.show();
    }

    private void setupToolbarBack() {
        binding.toolbar.setNavigationOnClickListener(
                v -> onToolbarBackClicked(v)
        );
    }

    private void updateTimeText() {
        // Before any time is picked, select_time and the suffix fall back to their defaults,
        // giving "7:00 AM"; after a pick the stored text is used as is, e.g. "06:05 PM".
        String setTime = preferences.getBoolean("time_seted", false)
                ? preferences.getString("select_time", "7") + " "
                : preferences.getString("select_time", "7") + ":00 ";
        String text = setTime + preferences.getString("wod_set_am_pm", "AM");
        binding.notificationTime.setText(text);
    }

    /**
     * Wires every click and change listener; called at the end of applySettingsState.
     */
    private void setupViews() {
        setupToolbarBack();
        setupPremiumClick();
        setupNotificationListener();
        setupFlyerListener();
        setupFlyerRow();
        setupTermOfDayRow();
        setupTimePickerClick();
        setupFaqClick();
        setupPrivacyClick();
        setupTermsClick();
        setupDisclaimerClick();
        setupDeleteAccountClick();
        setupAccountClick();
    }

    private void confirmDeleteAccount() {
        // Anonymous users only see a toast. Others need a network connection, checked by
        // checkNetworkAndToast, before the confirm dialog appears.
        if (FirebaseUserUtils.isAnonymousUser()) {
            AppUtils.showToast(this, getResources().getString(R.string.user_account_delete_guest_message), Toast.LENGTH_SHORT);
        } else if (AppUtils.checkNetworkAndToast(this, Boolean.TRUE, "")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Positive signs out, neutral cancels, negative starts the deletion; the negative
            // button is colored red when the dialog is shown.
            builder.setTitle(R.string.user_account_delete_title)
                    .setMessage(R.string.user_account_delete_msg)
                    .setPositiveButton(R.string.sign_out, (dialog, id) -> {
                        onSignOutConfirmed(dialog, id);
                    })
                    .setNeutralButton(R.string.cancel_camel_case, (dialog, id) -> {
                        onNeutralClicked(dialog, id);
                    })
                    .setNegativeButton(R.string.user_account_delete_button_text, (dialog, id) -> {
                        performAccountDeletion(dialog, id);
                    });

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> {
                styleNegativeButton(dialog, dialogInterface);
            });
            dialog.show();
        }
    }

    private void setupDisclaimerClick() {
        binding.disclaimerButton.setOnClickListener(v -> openDisclaimer(v));
    }

    private void setupFaqClick() {
        binding.faqButton.setOnClickListener(v -> openFaq(v));
    }

    private void setupFlyerRow() {
        binding.flyerRow.setOnClickListener(v -> performFlyerToggle(v));
    }

    private void setupPremiumClick() {
        binding.premiumButton.setOnClickListener(v -> openPremium(v));
    }

    private void bindLayout() {
        // The binding for contactus_layout is held as a SettingsBase and used for all view access.
        binding = (SettingsBase) androidx.databinding.DataBindingUtil.setContentView(this, R.layout.contactus_layout);
        setupToolbar(true, binding.toolbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A screenWidth of 600 or more uses the scale-close transition; a missing value (0) keeps
        // the default.
        int width = preferences.getInt("screenWidth", 0);
        if (width >= 600) {
            overridePendingTransition(0, R.anim.dialog_close_scale);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry transition, the counterpart of the close animation in onBackPressed.
        overridePendingTransition(R.anim.dialog_open_scale, R.anim.disappear);
        // Order matters: preferences and editor must exist before the layout is bound and the
        // state applied, and applySettingsState needs the binding.
        initPreferences();
        bindLayout();
        applySettingsState();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home pops one fragment entry if there is one and consumes the event while backStackCount
        // is below 1; otherwise, with backStackCount at 0, it finishes the activity. Other cases
        // return false.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().popBackStackImmediate() && backStackCount < 1) {
            return true;
        }

        if (item.getItemId() == android.R.id.home && backStackCount == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1029 matches the request code passed in onNotificationToggled.
        if (requestCode == 1029) { // your notification permission request code
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                binding.notificationSwitch.setChecked(true);
                if (AppHelper.hasNotificationPermission(this)) {
                    binding.notificationTime.setVisibility(View.VISIBLE);
                    editor.putBoolean("wod_call_for_first_time", true).apply();
                    editor.putBoolean("show_term_of_the_day_notification", true).apply();
                    editor.apply();
                    updateTimeText();
                    NotificationScheduler s = new NotificationScheduler(this);
                    s.updateSchedule();
                    awaitingNotificationPermission = false;
                }
            } else {
                // From Android 11 on, a dialog pointing to system settings is shown, tracked under
                // the notification_permission_deny_count key.
                if (AppHelper.isROrLater()) {
                    AppHelper.showPermissionDeniedDialog(this, "notification_permission_deny_count", R.string.notification_permission_from_setting_msg);
                }
                binding.notificationSwitch.setChecked(false);
                // The flag is stored as off; awaitingNotificationPermission stays set, so onResume
                // can still pick up a later grant.
                editor.putBoolean("wod_call_for_first_time", true).apply();
                editor.putBoolean("show_term_of_the_day_notification", false).apply();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after a permission request or a return from system settings; only the pending state
        // is acted on.
        if (awaitingNotificationPermission) {
            if (AppHelper.hasNotificationPermission(this)) {
                binding.notificationTime.setVisibility(View.VISIBLE);
                editor.putBoolean("wod_call_for_first_time", true).apply();
                editor.putBoolean("show_term_of_the_day_notification", true).apply();
                editor.apply();
                binding.notificationSwitch.setChecked(true);
                updateTimeText();
                NotificationScheduler s = new NotificationScheduler(this);
                s.updateSchedule();
                awaitingNotificationPermission = false;
            }else {
                // Without the permission the switch stays off and the request stays pending.
                binding.notificationSwitch.setChecked(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        {
            // Starts the analytics session and logs the page; any exception is printed so the
            // screen still starts.
            try {
                AppUtils.getInstance(SettingsContactUsActivity.this).startSession(getApplicationContext());
                AppUtils.getInstance(SettingsContactUsActivity.this).logEvent("Settings Page");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // Ends the analytics session before super.onStop; failures are printed and ignored.
        try {
            AppUtils.getInstance(SettingsContactUsActivity.this).logAction("Settings Page");
            AppUtils.getInstance(SettingsContactUsActivity.this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private void onLogoutClicked(Dialog dialog , View v){
        dialog.dismiss();
        // Same guest or sign-out choice as the logout button in setupAccountClick.
        if (AppUtils.isNetworkConnected(SettingsContactUsActivity.this)) {
            if (currentUser != null && currentUser.isAnonymous()) {
                showGuestDialog();
            } else {
                showSignOutDialog();
            }
        } else {
            AppUtils.showToast(SettingsContactUsActivity.this, getResources().getString(R.string.checknetwork), Toast.LENGTH_SHORT);
        }
    }

    private void onDeleteAccountClicked(Dialog dialog ,View v) {
        dialog.dismiss();
        confirmDeleteAccount();
    }
    private static void onCancelClicked(Dialog dialog ,View v) {
        dialog.dismiss();
    }

    private void onToolbarBackClicked(View v) {
        onBackPressed();
    }

    private void onSignOutConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        signOut();
    }

    private static void onNeutralClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void performAccountDeletion(DialogInterface dialogInterface, int id) {
        // The progress dialog cannot be cancelled; it is passed down the callback chain, and each
        // final outcome dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(SettingsContactUsActivity.this);
        progressDialog.setMessage(getString(R.string.user_account_delete_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Check if signed in
        FirebaseUser firebaseUser = FirebaseUserUtils.getCurrentUser();
        if (firebaseUser != null) {
            // For a user without an email, getDisplayName is called before the account is marked.
            if (firebaseUser.getEmail() == null) {
                FirebaseUserUtils.getDisplayName(SettingsContactUsActivity.this);
            }

            // Stage one marks the account with false; AccountDeleteCallback continues with the
            // auth deletion.
            FirebaseUserUtils.markAccountDeleted(false, new AccountDeleteCallback(this, progressDialog));
        } else {
            // No signed-in user: show the failure toast and close the progress dialog.
            AppUtils.showToast(this, getResources().getString(R.string.download_unsuccessful_msg), Toast.LENGTH_SHORT);
            progressDialog.dismiss();
        }
    }

}
