/*
 * Shows the words of one category, or of the saved favorites, in a single-column RecyclerView with
 * localized column headings. onCreate reads the category and table from the intent extras and the
 * base language from the "myPref" preferences. From these it picks a script typeface and a toolbar
 * title, loads translated UI strings from GuideDatabase with resource or English fallbacks, and
 * wires the header and download clicks before finally calling setupWordList. setupWordList uses a
 * stored timestamp and two premium flags to decide whether words are unlocked and whether the
 * rewarded-video prompt shows, then builds the adapter and offers the audio pack download at most
 * once. onPause silences adapter audio, and onStart and onStop open and close an analytics
 * session.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LanguageAdapter;

import com.seltavik.cg.macedonia.R;

import model.CategoryItem2;

import app.content.AppUtils;
import app.content.GuideDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Several members used below are inherited from NavigationDrawerActivity, among them prefsEditor,
 * isCategoryView, flyerEnabled, factInterval and setupToolbar. prefsEditor gets its value in
 * onCreate, before setupWordList writes through it.
 */
public class LanguagesDetailViewActivity extends NavigationDrawerActivity {

    private Toolbar toolbar;

    /**
     * Raw list returned by GuideDatabase and passed directly to LanguageAdapter. It holds either
     * the category's words or the favorite set's words, depending on isFromFavorites.
     */
    private List wordItems;
    private LanguageAdapter wordAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private String categoryName;
    private String tableName;
    private Bundle extras;
    private SharedPreferences sp;
    private TextView imageLabel, wordLabel, renderingLabel, phoneticLabel, audioLabel,rewardedText;
    private Button rewardedButton;
    private ImageView downloadAudioButton, factImage;
    private RecyclerView wordsRecyclerView;
    /**
     * Read from the "fromfavorites" extra in onCreate; it decides the toolbar title, which
     * database query fills the list, and whether the rewarded prompt can appear.
     */
    private boolean isFromFavorites;
    /**
     * isVideoUnlocked starts false and is only ever set to true, in setupWordList. isPremiumAd is
     * read from preferences in onCreate and stops the fact counter from advancing.
     */
    private boolean isVideoUnlocked, isPremiumAd = false;
    private int pendingCount = 0;
    private RelativeLayout rewardedLayout, factLayout;

    private Typeface customTypeface;
    private String translatedCategory;
    private String baseLanguage;

    private ProgressDialog progressDialog3;
    private boolean isAudioReady=false;

    /**
     * Fourteen keys are added in onCreate and sent to getTranslations in a single call. messageMap
     * is replaced by that call's result before any lookup.
     */
    private ArrayList messageKeys = new ArrayList();
    private HashMap messageMap = new HashMap();
    /**
     * Localized strings filled once in onCreate and read later by the label texts, the download
     * button handler and the delayed audio-pack dialog.
     */
    private String audioPackMessage,audioDownloadMessage,videoPendingText,videoErrorText,imageText,wordText,renderingText,phoneticText,audioText,watchVideoText,audioDownloadAgainMessage;
    private String downloadText, noText,laterText;

    /**
     * Grows the button from its current measured size by 15 px in width and 5 px in height. With a
     * repeat count of 3, the 1600 ms animation plays four times, 6400 ms in all. Width and height
     * are read at call time, so the sizes only make sense once the button has been laid out, as
     * when onActivityResult calls this method.
     */
    private void animateRewardButton() {
        Animation a = new ResizeAnimation(
                rewardedButton,
                rewardedButton.getWidth(),
                rewardedButton.getHeight(),
                rewardedButton.getWidth() + 15,
                rewardedButton.getHeight() + 5);

        a.setDuration(1600);
        a.setRepeatCount(3);
        rewardedButton.startAnimation(a);
    }

    private void setupWordList() {

        long time = System.currentTimeMillis();
        GuideDatabase db = new GuideDatabase(true);
        // The stored value for this table is parsed as epoch milliseconds below. A null result
        // means no unlock was recorded, and the list stays locked.
        String date = db.getAddedDate(tableName);
        System.out.println("Current time video: " + time + ":" + date);
        // Words stay unlocked for an hour after the stored time
        if (date != null) {
            long dateMilliseconds = Long.parseLong(date);
            // Worked example: a stored value of 1000000 keeps the words unlocked while the current
            // time is at most 4600000, and that boundary itself still counts as unlocked.
            if (time <= (dateMilliseconds + (3600000))) {

                isVideoUnlocked = true;

            }
        }

        // The rewarded prompt appears only for a category list (not favorites), with no active
        // unlock and neither premium flag set. The layout, the button and the text are always
        // toggled together.
        if (!isFromFavorites && !isVideoUnlocked && !sp.getBoolean("is_premium_all", false) && !sp.getBoolean("is_premium_language",false)) {
            rewardedLayout.setVisibility(View.VISIBLE);
            rewardedButton.setVisibility(View.VISIBLE);
            rewardedText.setVisibility(View.VISIBLE);
        } else {
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        }
        // Tapping the text performs a click on the button, so both run whatever listener the
        // button carries.
        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedButton.performClick();
            }
        });
        GuideDatabase db2 = new GuideDatabase(true);
        // Favorite ids for this table are gathered in both branches. The favorites view sends them
        // as a text list, and the category view sends the Integer list itself.
        ArrayList<CategoryItem2> categoryItems = db2.getFavoritesByTable(tableName);
        int size = categoryItems.size();
        ArrayList<Integer> idS = new ArrayList<>();
        for (int c = 0; c < size; c++) {
            idS.add(categoryItems.get(c).getId());
        }
        // List.toString gives "[3, 7]", and replacing each bracket with a space yields " 3, 7 ", a
        // comma-separated id list. With no favorites, the result is two spaces.
        String ids = idS.toString().replace('[', ' ').replace(']', ' ');
        if (isFromFavorites) {
            isCategoryView = false;
            wordItems = GuideDatabase.getInstance().getWordsBySetIds(baseLanguage, ids);
        } else {
            isCategoryView = true;
            wordItems = GuideDatabase.getInstance().getWordsForCategory(categoryName, baseLanguage, idS);
        }

        // A span count of 1 makes the grid a single column of rows.
        layoutManager = new GridLayoutManager(this, 1);
        wordsRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the unlock state as it stands at this moment, along with the
        // category and base language.
        wordAdapter = new LanguageAdapter(LanguagesDetailViewActivity.this, wordItems, categoryName, baseLanguage, isVideoUnlocked);
        wordsRecyclerView.setAdapter(wordAdapter);

        // This counter and the downloaded flag together limit the audio-pack prompt to one
        // showing. At count 0 it shows and the count is stored as 1, and after that showCount<1
        // fails.
        int showCount = sp.getInt("audio_pack_download_count", 0);

        if (!sp.getBoolean("audio_pack_downloaded", false) && showCount<1) {

            // The dialog is posted 200 ms later on the current thread's looper, but the counter is
            // written straight away. The count therefore goes up even if the activity finishes
            // before the dialog appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showDownloadConfirmDialog(LanguagesDetailViewActivity.this, "MACEDONIAN", audioPackMessage, downloadText, laterText);
                }
            }, 200);

            prefsEditor.putInt("audio_pack_download_count", showCount + 1).apply();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 990 ends a login flow: an OK result goes on to onEduReviewLogin, and any other
        // result clears loginInProgress. Request 750 replays the button animation whatever the
        // result code.
        switch (requestCode) {
            case 990:
                if (resultCode == RESULT_OK) {
                    onEduReviewLogin(true, true);
                } else {
                    loginInProgress = false;
                }
                break;

            case 750:
                animateRewardButton();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_detail_activity);
        drawerToggleEnabled = false;

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        // The toolbar's navigation button acts as back rather than opening a drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupBannerAd();

        // Preferences must be loaded here, before baseLanguage and isPremiumAd are read and before
        // setupWordList writes through prefsEditor.
        sp = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = sp.edit();
        isPremiumAd = sp.getBoolean("is_premium_ad", false);



        extras = getIntent().getExtras();
        isCategoryView = true;
        flyerEnabled = false;
        // catName chooses the category shown and its title. table_name chooses the table whose
        // unlock time and favorites setupWordList reads.
        categoryName = extras.getString("catName");
        tableName = extras.getString("table_name");

        // "english" is the default when no base language was chosen. It matches none of the script
        // checks below, so no custom typeface is loaded.
        baseLanguage = sp.getString("base_lang_selected", "english");

        // Custom fonts load only on API 22 and below. Punjabi gets one font file, and Gujarati,
        // Telugu, Malayalam and Tamil share another. For any other language or a newer API,
        // customTypeface stays null, and that null is what the six labels receive later.
        if (baseLanguage.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            customTypeface = Typeface.createFromAsset(getAssets(), "fonts/bulara_5.ttf");

        } else if (baseLanguage.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            customTypeface = Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");

        }

        // May return null when the category has no translation for this base language. The title
        // then falls back to categoryName in title case.
        translatedCategory = GuideDatabase.getInstance().getTranslatedCategory(baseLanguage, categoryName);

        activityExtras = extras;
        isFromFavorites = activityExtras.getBoolean("fromfavorites", false);
        String word;

        // Favorites always get a fixed title. Otherwise the translated name is used, title-cased
        // except for the listed scripts, or the raw category name in title case.
        if (isFromFavorites) {
            word= "Wordnest";
        }else {
            if (translatedCategory != null) {
                word = translatedCategory;

                // Scripts of these languages are shown as they are, without title case
                if (!baseLanguage.equalsIgnoreCase("punjabi") && !baseLanguage.equalsIgnoreCase("gujarati") && !baseLanguage.equalsIgnoreCase("telugu") && !baseLanguage.equalsIgnoreCase("malayalam")
                       && !baseLanguage.equalsIgnoreCase("tamil") && !baseLanguage.equalsIgnoreCase("arabic"))
                    word = AppUtils.toTitleCase(word);

            } else {
                word = AppUtils.toTitleCase(categoryName);
            }
        }

        setToolbarTitle(word);

        wordsRecyclerView = (RecyclerView) findViewById(R.id.lstView_Detail);
        wordsRecyclerView.setHasFixedSize(true);

        imageLabel = (TextView) findViewById(R.id.txtImage);
        wordLabel = (TextView) findViewById(R.id.txtWord);
        renderingLabel = (TextView) findViewById(R.id.txtRendering);
        phoneticLabel = (TextView) findViewById(R.id.txtPhonetic);
        audioLabel = (TextView) findViewById(R.id.txtAudio);

        downloadAudioButton = (ImageView) findViewById(R.id.download_audio);
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog3 = new ProgressDialog(LanguagesDetailViewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);

        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);

        // The order of these keys does not matter, since each result is read back by key from
        // messageMap.
        messageKeys.add("msg_download_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_no_lang");
        messageKeys.add("msg_audiodownload_lang");
        messageKeys.add("msg_audiodownloadagain_lang");
        messageKeys.add("msg_audiopack_lang");
        messageKeys.add("msg_videoonitsway_lang");
        messageKeys.add("msg_videonotloaded_lang");
        messageKeys.add("msg_image_lang");
        messageKeys.add("msg_word_lang");
        messageKeys.add("msg_rendering_lang");
        messageKeys.add("msg_phonetic_lang");
        messageKeys.add("msg_audio_lang");
        messageKeys.add("msg_watchvideounlock_lang");

        GuideDatabase db=new GuideDatabase(true);
        messageMap=db.getTranslations(messageKeys);
        // Each string uses the translation only when its key maps to a non-null value. Otherwise
        // it falls back to a string resource for the later, download and no buttons, and to an
        // English literal for the rest.
        laterText=(messageMap.containsValue(messageMap.get("msg_later_lang")) && messageMap.get("msg_later_lang")!=null)?(String)messageMap.get("msg_later_lang"):getResources().getString(R.string.later);
        downloadText=(messageMap.containsValue(messageMap.get("msg_download_lang")) && messageMap.get("msg_download_lang")!=null)?(String)messageMap.get("msg_download_lang"):getResources().getString(R.string.download);
        noText=(messageMap.containsValue(messageMap.get("msg_no_lang")) && messageMap.get("msg_no_lang")!=null)?(String)messageMap.get("msg_no_lang"):getResources().getString(R.string.no);
        audioDownloadMessage=(messageMap.containsValue(messageMap.get("msg_audiodownload_lang")) && messageMap.get("msg_audiodownload_lang")!=null)?(String)messageMap.get("msg_audiodownload_lang"):"Download the audio pack for a refined experience!";
        audioDownloadAgainMessage=(messageMap.containsValue(messageMap.get("msg_audiodownloadagain_lang")) && messageMap.get("msg_audiodownloadagain_lang")!=null)?(String)messageMap.get("msg_audiodownloadagain_lang"):"You have already downloaded the audio! Would you like to download again?";
        audioPackMessage=(messageMap.containsValue(messageMap.get("msg_audiopack_lang")) && messageMap.get("msg_audiopack_lang")!=null)?(String)messageMap.get("msg_audiopack_lang"):"You have already downloaded the audio! Would you like to download again?";
        videoPendingText=( messageMap.containsValue(messageMap.get("msg_videoonitsway_lang")) && messageMap.get("msg_videoonitsway_lang")!=null)?(String)messageMap.get("msg_videoonitsway_lang"):"Video on it's way.";
        videoErrorText=( messageMap.containsValue(messageMap.get("msg_videonotloaded_lang")) && messageMap.get("msg_videonotloaded_lang")!=null)?(String)messageMap.get("msg_videonotloaded_lang"):"Ow! Video not loaded. Try again later.";
        imageText=( messageMap.containsValue(messageMap.get("msg_image_lang")) && messageMap.get("msg_image_lang")!=null)?(String)messageMap.get("msg_image_lang"):"Image";
        wordText=( messageMap.containsValue(messageMap.get("msg_word_lang")) && messageMap.get("msg_word_lang")!=null)?(String)messageMap.get("msg_word_lang"):"Word";
        renderingText=( messageMap.containsValue(messageMap.get("msg_rendering_lang")) && messageMap.get("msg_rendering_lang")!=null)?(String)messageMap.get("msg_rendering_lang"):"Rendering";
        phoneticText=( messageMap.containsValue(messageMap.get("msg_phonetic_lang")) && messageMap.get("msg_phonetic_lang")!=null)?(String)messageMap.get("msg_phonetic_lang"):"Phonetic";
        audioText=( messageMap.containsValue(messageMap.get("msg_audio_lang")) && messageMap.get("msg_audio_lang")!=null)?(String)messageMap.get("msg_audio_lang"):"Audio";
        watchVideoText=(messageMap.containsValue(messageMap.get("msg_watchvideounlock_lang")) && messageMap.get("msg_watchvideounlock_lang")!=null)?(String)messageMap.get("msg_watchvideounlock_lang"):"Watch video to unlock all words for an hour!";

        // The same typeface, possibly null, goes to all five headings and the rewarded text, so
        // they stay visually consistent.
        imageLabel.setTypeface(customTypeface);
        wordLabel.setTypeface(customTypeface);
        renderingLabel.setTypeface(customTypeface);
        phoneticLabel.setTypeface(customTypeface);
        audioLabel.setTypeface(customTypeface);
        rewardedText.setTypeface(customTypeface);

        imageLabel.setText(imageText);
        wordLabel.setText(wordText);
        renderingLabel.setText(renderingText);
        phoneticLabel.setText(phoneticText);
        audioLabel.setText(audioText);
        rewardedText.setText(watchVideoText);

        // Both branches set 11 under exactly the conditions that loaded a custom font, so the
        // smaller rewarded text goes with those scripts on API 22 and below.
        if (baseLanguage.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            rewardedText.setTextSize(11);
        } else if (baseLanguage.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || baseLanguage.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            rewardedText.setTextSize(11);
        }

        // Each visit counts up until the counter reaches factInterval. Once it is reached, or when the
        // premium-ad flag is set, the count no longer changes.
        if (!isPremiumAd && sp.getInt("sp_app_fact_counter", 0) < factInterval) {
            System.out.println("Fact interval below");

            prefsEditor.putInt("sp_app_fact_counter", sp.getInt("sp_app_fact_counter", 0) + 1).apply();
        }

        // The wording is chosen from the audio_pack_downloaded flag at tap time. Before a download
        // it pairs the download message with Download and Later. Afterwards it uses the
        // download-again message with Download and No.
        downloadAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioMessage, positiveText, negativeText;
                if (!sp.getBoolean("audio_pack_downloaded", false)) {
                    audioMessage = audioDownloadMessage;
                    positiveText = downloadText;
                    negativeText = laterText;
                } else {
                    audioMessage = audioDownloadAgainMessage;
                    positiveText = downloadText;
                    negativeText = noText;
                }
                AppUtils.showDownloadConfirmDialog(LanguagesDetailViewActivity.this, "MACEDONIAN", audioMessage, positiveText, negativeText);
            }
        });


        // The other three headings forward their clicks here, so every heading except Image shows
        // the same base-language to Macedonian toast.
        wordLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.showToast(LanguagesDetailViewActivity.this, AppUtils.toTitleCase(baseLanguage) + " --> " + AppUtils.toTitleCase("MACEDONIAN"), Toast.LENGTH_SHORT);

            }
        });

        renderingLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });

        phoneticLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });

        audioLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });

        // This must run last: it needs the views found above, sp and prefsEditor, and the
        // downloadText, laterText and audioPackMessage strings that its delayed dialog shows.
        setupWordList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // wordAdapter is created in setupWordList during onCreate, so it is set before onPause can
        // run.
        wordAdapter.setAudioPlaying(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics errors are caught and printed so they cannot break the lifecycle callback.
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logSelectContent("Language Detail Page", categoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The screen view is logged before the session ends, and super.onStop is called only
            // after both calls, failed or not.
            AppUtils.getInstance(this).logScreenView("Language Detail Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
