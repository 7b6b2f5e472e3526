/*
 * Binds a list of word entries into RecyclerView rows that show the word, phonetic form,
 * rendering, an image, an audio button and a favourite button. When the user is not premium,
 * entries that are not unlocked show placeholders, and both buttons open an upsell dialog. Audio
 * clicks play a local file through one shared MediaPlayer, gated by the audioPlaying flag; when
 * the file is absent, a download prompt or toast is shown instead. Favourite clicks write to the
 * local GuideDatabase and, when a Firebase user exists, mirror the change to Firestore; guests get
 * a one-time login dialog offering email or anonymous sign-in.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.macedonia.R;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import model.AudioPackage;
import model.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter uses the raw type, so onBindViewHolder casts each holder to ViewHolder. This cast
 * works because onCreateViewHolder is the only place holders are made, and it always returns a
 * ViewHolder.
 */
public class LanguageAdapter extends RecyclerView.Adapter {

  /**
   * This field is overwritten on every bind, so it only ever holds the image name of the row bound
   * most recently.
   */
  private String currentImageName;
  /**
   * One player is shared by all rows, and a new click releases the previous player before creating
   * the next one.
   */
  private MediaPlayer mediaPlayer;
  /**
   * While this is true, audio clicks only show audioPlayingText. It is cleared by the completion
   * and error listeners, by every caught playback failure, and by setAudioPlaying.
   */
  private boolean audioPlaying;
  LayoutInflater inflater;
  /**
   * This is the display name of the "ld_word" category, stored with each local favourite as its
   * category label.
   */
  private String ldWord = "";
  private Activity activity;
  private List items;
  /**
   * The "myPref" store holds the premium flags, downloaded_audio_name, the login-dialog-shown flag
   * and the rating counters read below.
   */
  private SharedPreferences preferences;
  private SharedPreferences.Editor prefsEditor;
  private String language;
  /**
   * These localized UI texts are resolved once in the constructor, from translations or from
   * fallbacks.
   */
  private String cancelText, okText, lockedText, unlockMessage, beProText, watchAdText, missingAudioText, downloadInProgressText,
      audioPlayingText, laterText, alertTitle, signInText, loginRequiredText;
  private ArrayList messageKeys;
  private HashMap messages;
  /**
   * This stays null until bindItem picks a script font. showPremiumDialog reuses whatever value
   * the last bind left here.
   */
  private Typeface typeface = null;
  /**
   * This is computed only in the constructor, so premium preferences that change later take effect
   * only when a new adapter is built.
   */
  private boolean premium;

  /**
   * The constructor resolves the premium state first, then loads all dialog and toast texts, so
   * rows bind without further lookups.
   */
  public LanguageAdapter(Activity activity, List items, String screenTitle, String language, boolean all_languages_premium) {
    messageKeys = new ArrayList();
    messages = new HashMap();
    this.activity = activity;
    this.items = items;
    ldWord = GuideDatabase.getInstance().getCategoryNameToShow("ld_word");
    this.language = language;
    // If getLayoutInflater throws, the error is printed and construction continues.
    try {
      inflater = this.activity.getLayoutInflater();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Mode 0 is Context.MODE_PRIVATE.
    preferences = this.activity.getSharedPreferences("myPref", 0);
    prefsEditor = preferences.edit();

    // Any one of the three sources grants premium. Nothing in this class sets it back to false.
    if(all_languages_premium || preferences.getBoolean("is_premium_all", false) || preferences.getBoolean("is_premium_language", false)){
      premium = true;
    }

    // All keys are collected first so that the translations come back in one batched
    // getTranslations call.
    messageKeys.add("msg_cancel_lang");
    messageKeys.add("msg_ok_lang");
    messageKeys.add("msg_locked_lang");
    messageKeys.add("msg_watchvideounlockbepro_lang");
    messageKeys.add("msg_bepro_lang");
    messageKeys.add("msg_watchvideoad_lang");
    messageKeys.add("msg_missingaudio_lang");
    messageKeys.add("msg_downloadprogress_lang");
    messageKeys.add("msg_audioplaying_lang");
    messageKeys.add("msg_signin_lang");
    messageKeys.add("msg_loginrequired_lang");
    messageKeys.add("msg_later_lang");
    messageKeys.add("msg_alert_lang");

    // The returned map replaces the empty map made above. Each block below takes the translation
    // when its key maps to a non-null value; otherwise it uses a string resource or an English
    // literal. For example, a map holding msg_ok_lang mapped to null leaves okText as R.string.ok.
    messages = new GuideDatabase(true).getTranslations(messageKeys);
    // containsValue(get(k)) is true whenever get returns a non-null value, so each of these
    // choices rests on that value being non-null.
    if (messages.containsValue(messages.get("msg_cancel_lang")) && messages.get("msg_cancel_lang") != null) {
      cancelText = (String) messages.get("msg_cancel_lang");
    } else {
      cancelText = activity.getResources().getString(R.string.cancel_title_caps);
    }
    if (messages.containsValue(messages.get("msg_ok_lang")) && messages.get("msg_ok_lang") != null) {
      okText = (String) messages.get("msg_ok_lang");
    } else {
      okText = activity.getResources().getString(R.string.ok);
    }

    if (messages.containsValue(messages.get("msg_locked_lang")) && messages.get("msg_locked_lang") != null) {
      lockedText = (String) messages.get("msg_locked_lang");
    } else {
      lockedText = "Locked";
    }

    if (messages.containsValue(messages.get("msg_watchvideounlockbepro_lang")) && messages.get("msg_watchvideounlockbepro_lang") != null) {
      unlockMessage = (String) messages.get("msg_watchvideounlockbepro_lang");
    } else {
      unlockMessage = "Either Watch Video to unlock all words for an hour or go BePro!";
    }
    if (messages.containsValue(messages.get("msg_bepro_lang")) && messages.get("msg_bepro_lang") != null) {
      beProText = (String) messages.get("msg_bepro_lang");
    } else {
      beProText = "BePro";
    }
    if (messages.containsValue(messages.get("msg_watchvideoad_lang")) && messages.get("msg_watchvideoad_lang") != null) {
      watchAdText = (String) messages.get("msg_watchvideoad_lang");
    } else {
      watchAdText = "Watch video Ad";
    }
    if (messages.containsValue(messages.get("msg_missingaudio_lang")) && messages.get("msg_missingaudio_lang") != null) {
      missingAudioText = (String) messages.get("msg_missingaudio_lang");
    } else {
      missingAudioText = "Audio file missing. Please download.";
    }
    if (messages.containsValue(messages.get("msg_downloadprogress_lang")) && messages.get("msg_downloadprogress_lang") != null) {
      downloadInProgressText = (String) messages.get("msg_downloadprogress_lang");
    } else {
      downloadInProgressText = "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
    }
    if (messages.containsValue(messages.get("msg_audioplaying_lang")) && messages.get("msg_audioplaying_lang") != null) {
      audioPlayingText = (String) messages.get("msg_audioplaying_lang");
    } else {
      audioPlayingText = "Audio is playing, please stop that first.";
    }
    if (messages.containsValue(messages.get("msg_signin_lang")) && messages.get("msg_signin_lang") != null) {
      signInText = (String) messages.get("msg_signin_lang");
    } else {
      signInText = activity.getResources().getString(R.string.login);
    }
    if (messages.containsValue(messages.get("msg_loginrequired_lang")) && messages.get("msg_loginrequired_lang") != null) {
      loginRequiredText = (String) messages.get("msg_loginrequired_lang");
    } else {
      loginRequiredText = "Login is required so that you don't lose your Reviews & Edubank even after switching to another device!";
    }
    if (messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null) {
      laterText = (String) messages.get("msg_later_lang");
    } else {
      laterText = activity.getResources().getString(R.string.later);
    }
    if (messages.containsValue(messages.get("msg_alert_lang")) && messages.get("msg_alert_lang") != null) {
      alertTitle = (String) messages.get("msg_alert_lang");
    } else {
      alertTitle = activity.getResources().getString(R.string.alert);
    }
  }

  /**
   * The dialog shows lockedText as a bold custom title and unlockMessage as its body. BePro starts
   * PremiumActivity with request code 750, so the result reaches the host activity's
   * onActivityResult. The second button only closes the dialog.
   */
  private void showPremiumDialog() {
    TextView myMsg = new TextView(activity);
    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    myMsg.setText(lockedText);
    myMsg.setTextSize(20);
    myMsg.setTypeface(typeface, Typeface.BOLD);

    // show() builds the dialog's views, which is why the button and message lookups below return
    // views only after this call.
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setCustomTitle(myMsg)
        .setMessage(unlockMessage)
        .setPositiveButton(beProText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            Intent intent = new Intent(activity, PremiumActivity.class);
            activity.startActivityForResult(intent, 750);
          }
        })
        .setNegativeButton(watchAdText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
          }
        })
        .show();

    // android.R.id.button1 and button2 are the positive and negative buttons. Clearing the
    // transformation method stops the default all-caps styling, so translated labels keep their
    // case.
    Button btnPositive = dialog.findViewById(android.R.id.button1);
    Button btnNegative = dialog.findViewById(android.R.id.button2);
    btnPositive.setTransformationMethod(null);
    btnNegative.setTransformationMethod(null);
    dialog.show();
    // Fonts are applied through the window after showing, because these views exist only once the
    // dialog is on screen.
    TextView positiveBtn = (TextView) dialog.getWindow().findViewById(android.R.id.button1);
    positiveBtn.setTypeface(typeface);
    TextView neutralBtn = (TextView) dialog.getWindow().findViewById(android.R.id.button2);
    neutralBtn.setTypeface(typeface);
    TextView alertMsg = (TextView) dialog.getWindow().findViewById(android.R.id.message);
    alertMsg.setTypeface(typeface);
  }

  /**
   * Punjabi gets bulara_5.ttf, and Gujarati, Telugu, Malayalam or Tamil get shruti.ttf; the match
   * ignores case, so "TAMIL" also selects shruti.ttf. For any other language, typeface keeps its
   * previous value, which is null unless set earlier. The font is loaded from assets again on
   * every bind.
   */
  public void bindItem(ViewHolder row, final int position) {
    if (language.equalsIgnoreCase("punjabi")) {
      typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
    } else if (language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") || language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")) {
      typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
    }
    row.word.setTypeface(typeface);
    row.word.setText(((AudioPackage) items.get(position)).getWord());
    // A row is locked only when the user is not premium and the entry is not unlocked. Both
    // branches reset the text, gravity, icons and listeners, so a recycled row never keeps the
    // previous row's state.
    if(!premium && !((AudioPackage) items.get(position)).isUnlocked()) {
      row.phonetic.setText("...");
      row.phonetic.setGravity(Gravity.CENTER);

      row.rendering.setText("...");
      row.rendering.setGravity(Gravity.CENTER);

      // A locked row opens the upsell dialog from both buttons instead of playing or saving.
      row.audioButton.setImageResource(R.drawable.entity_locked);
      row.audioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showPremiumDialog();
        }
      });

      row.favButton.setImageResource(R.drawable.edubank_grsy);
      row.favButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
         showPremiumDialog();
        }
      });
    } else {
      // In unlocked rows, the phonetic and rendering texts take the script font; in locked rows
      // they show "..." in the view's existing font.
      row.phonetic.setTypeface(typeface);
      row.phonetic.setText(((AudioPackage) items.get(position)).getPhonetic());
      row.phonetic.setGravity(Gravity.CENTER_VERTICAL);

      row.audioButton.setImageResource(R.drawable.ic_audio);
      // The listener captures the audio file name at bind time, so a later rebind of this view
      // replaces it with a new listener.
      row.audioButton.setOnClickListener(new AudioClickListener(row.audioButton, position, ((AudioPackage) items.get(position)).getAudioFile()));

      row.rendering.setTypeface(typeface);
      row.rendering.setText(((AudioPackage) items.get(position)).getRendering());
      row.rendering.setGravity(Gravity.CENTER_VERTICAL);

      row.favButton.setOnClickListener(new FavouriteClickListener(row.favButton, position));
      // When called from onBindViewHolder, this already runs on the UI thread, so runOnUiThread
      // runs the icon update at once.
      try {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (((AudioPackage) items.get(position)).isFavourite()) {
              row.favButton.setImageResource(R.drawable.edubank_red);
            } else {
              row.favButton.setImageResource(R.drawable.edubank_grsy);
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The image is loaded for locked and unlocked rows alike. The catch retries once, and an
    // exception from that second call propagates out of bindItem.
    currentImageName = "";
    currentImageName = ((AudioPackage) items.get(position)).getImageName();
    try {
      loadWordImage(row.wordImage, currentImageName);
    } catch (Exception e) {
      e.printStackTrace();
      loadWordImage(row.wordImage, currentImageName);
    }
  }

  /**
   * Caches the child views of language_row_layout so that binding does not repeat findViewById
   * calls.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView word;
    TextView phonetic;
    TextView rendering;
    ImageView audioButton;
    ImageView wordImage;
    ImageView favButton;

    public ViewHolder(View view) {
      super(view);
      word = view.findViewById(R.id.tv_Word);
      phonetic = view.findViewById(R.id.tv_Phonetic);
      rendering = view.findViewById(R.id.tv_Rendering);
      audioButton = view.findViewById(R.id.audio);
      wordImage = view.findViewById(R.id.wordImage);
      favButton = view.findViewById(R.id.iv_fav_btn);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflating with attachToRoot false takes layout params from the parent and leaves attaching
    // the row to RecyclerView.
    View itemView = inflater.inflate(R.layout.language_row_layout, parent, false);
    return new ViewHolder(itemView);
  }

  /**
   * Lets outside code set the flag that AudioClickListener checks before starting playback.
   */
  public void setAudioPlaying(boolean bool) {
    audioPlaying = bool;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
    ViewHolder holder = (ViewHolder) mHolder;
    bindItem(holder, position);
  }

  /**
   * Each row gets its own listener, which holds that row's icon so it can switch between the
   * playing and idle images.
   */
  private class AudioClickListener implements View.OnClickListener {
    private ImageView imageView;
    private String audioFile;

    private AudioClickListener(ImageView image, int position, String audio) {
      imageView = image;
      audioFile = audio;
    }

    @Override
    public void onClick(View view) {
      if (!audioPlaying) {
        try {
          // The file is expected at AppConfig.storagePath + "audios/" + the entry's file name.
          File file = new File(AppConfig.storagePath + "audios/" + audioFile);
          if (file.exists()) {
            Uri audio = Uri.fromFile(file);
            // The previous player is released before a new one is created, so only one player
            // holds media resources at a time.
            if (mediaPlayer != null) {
              mediaPlayer.release();
              mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(activity, audio);
            // On completion, the flag and this row's icon are reset and the shared player field is
            // released.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mediaplayer) {
                audioPlaying = false;
                imageView.setImageResource(R.drawable.ic_audio);
                mediaPlayer.release();
              }
            });

            // Returning false from onError makes MediaPlayer call the completion listener as well.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
              @Override
              public boolean onError(MediaPlayer mediaplayer, int i, int i1) {
                audioPlaying = false;
                imageView.setImageResource(R.drawable.ic_audio);
                mediaplayer.release();
                System.out.println("MediaPlayer -error: " + file.toString());
                return false;
              }
            });

            mediaPlayer.start();
            // The flag is set only if the player reports playing right after start. The icon
            // switches to the playing image in either case.
            if (mediaPlayer.isPlaying()) {
              audioPlaying = true;
            }
            imageView.setImageResource(R.drawable.ic_audio_playing);
          } else {
            // When no download or extraction is running, the code checks the stored
            // downloaded_audio_name. If it equals MACEDONIAN (case ignored), only a "not
            // available" toast is shown. Otherwise a download prompt for that pack appears, using
            // missingAudioText and the cancel and ok labels.
            if (!AppUtils.isDownloadInProgress(activity) && !AppUtils.isExtracting(activity)) {
              String languagePreference = preferences.getString("downloaded_audio_name", "");
              if (languagePreference.equalsIgnoreCase("MACEDONIAN")) {
                AppUtils.showToast(activity, activity.getString(R.string.msg_audio_not_available), Toast.LENGTH_LONG);
              } else {
                AppUtils.showDownloadPrompt(activity, "MACEDONIAN", missingAudioText, cancelText, okText);
                audioPlaying = false;
                imageView.setImageResource(R.drawable.ic_audio);
              }
            } else {
              AppUtils.showToast(activity, downloadInProgressText, Toast.LENGTH_SHORT);
            }
          }
        } catch (IllegalArgumentException e) {
          audioPlaying = false;
          imageView.setImageResource(R.drawable.ic_audio);
          e.printStackTrace();
        } catch (SecurityException e) {
          audioPlaying = false;
          imageView.setImageResource(R.drawable.ic_audio);
          e.printStackTrace();
        } catch (IllegalStateException e) {
          audioPlaying = false;
          imageView.setImageResource(R.drawable.ic_audio);
          e.printStackTrace();
        } catch (Exception e) {
          audioPlaying = false;
          imageView.setImageResource(R.drawable.ic_audio);
          e.printStackTrace();
        }
      } else {
        // While the flag is set, a click checks the player; if it has stopped, the flag is cleared
        // so the next click can play. The toast is still shown for this click.
        try {
          if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
              audioPlaying = false;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        AppUtils.showToastMessage(activity, audioPlayingText);
      }
    }
  }

  /**
   * The Firebase user is captured when the listener is created at bind time. entityNameForFirebase
   * names the document under user_contribution that holds every user's favourites.
   */
  private class FavouriteClickListener implements View.OnClickListener {
    private ImageView heartIcon;
    private int position;
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = mAuth.getCurrentUser();
    FirebaseFirestore mFirestoreRef;
    private String entityNameForFirebase;

    private FavouriteClickListener(ImageView icon, int position) {
      heartIcon = icon;
      this.position = position;
      // This repeats the field initializer's call for the case where it returned null.
      if (currentUser == null) {
        currentUser = mAuth.getCurrentUser();
      }
      entityNameForFirebase = "language";
    }

    @Override
    public void onClick(View view) {
      // The remove path deletes locally first and clears the entry's flag, then deletes remotely
      // only when someone is signed in. The grey icon and the snackbar appear at once, whatever
      // the remote result.
      if (((AudioPackage) items.get(position)).isFavourite()) {  // item favorite, so remove it
        new GuideDatabase(true).deleteFavorite(((AudioPackage) items.get(position)).getId(), "ld_word");
        ((AudioPackage) items.get(position)).setFavourite(false);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
          removeFavourite();
        }
        heartIcon.setImageResource(R.drawable.edubank_grsy);
        Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
      } else { // add item as a favorite
        // When signed in, addFavourite writes both locally and to Firestore. When signed out, only
        // the local write happens below, after the login dialog is offered.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
          addFavourite();
        } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
          // The preference flag limits this login dialog to one showing per preference store, even
          // if the user picks Later.
          if(!preferences.getBoolean("edubank_firebase_login_dialog_shown",false)) {
            showLoginDialog(null, true, null, null, true, true);
            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
          }
          new GuideDatabase(true).addEntityToFavorites(((AudioPackage) items.get(position)).getId(), ((AudioPackage) items.get(position)).getRendering(),
              "NoImage", "ld_word", ldWord, "language_view", 0);
        }
        ((AudioPackage) items.get(position)).setFavourite(true);
        heartIcon.setImageResource(R.drawable.edubank_red);
        Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();

        // The rating counter grows by one per add. Once it reaches 6 and at least 86,400,000 ms
        // (one day) have passed since appirater_launch_date, the stored value goes back to 0. With
        // the default launch date of 0, the sixth add stores 0; with a launch date one hour ago,
        // it stores 6 and keeps climbing.
        int appirater_fav_count = preferences.getInt("appirater_fav_count", 0);
        long appirater_launch_date = preferences.getLong("appirater_launch_date", 0);
        appirater_fav_count++;
        prefsEditor.putInt("appirater_fav_count", appirater_fav_count);
        // reset the counter after 6 favourites once a day has passed since the launch date
        if (appirater_fav_count >= 6 && System.currentTimeMillis() >= appirater_launch_date + 86400000L) {
          prefsEditor.putInt("appirater_fav_count", 0);
        }
        // One apply writes both putInt calls, and the later reset overrides the increment.
        prefsEditor.apply();
      }
    }

    /**
     * The local favourite is written first. The Firestore copy goes to
     * user_contribution/language/user_collection/{uid}/favourite_collection/{docName}, and only a
     * successful write marks the local row as synced.
     */
    private void addFavourite() {
      new GuideDatabase(true).addEntityToFavorites(((AudioPackage) items.get(position)).getId(), ((AudioPackage) items.get(position)).getRendering(),
          "NoImage", "ld_word", ldWord, "language_view", 0);
      String userId = getUserId(mAuth, currentUser);
      if (userId != null) {
        if (mFirestoreRef == null) {
          mFirestoreRef = FirebaseFirestore.getInstance();
        }
        // The document name joins the category and the entry id; an id of 42 gives "ld_word_42",
        // which removeFavourite rebuilds the same way.
        String docName = "ld_word".toLowerCase() + "_" + ((AudioPackage) items.get(position)).getId();
        // The stored map holds the id, the lowercased rendering, the category, "NoImage" and two
        // fixed strings.
        Map<String, Object> user_profile = new UserProfile(((AudioPackage) items.get(position)).getId(), ((AudioPackage) items.get(position)).getRendering().toLowerCase(),
            "ld_word".toLowerCase(), "NoImage", "992", "Macedonia").toMap();
        mFirestoreRef.collection("user_contribution").document(entityNameForFirebase).collection("user_collection").document(userId).collection("favourite_collection")
            .document(docName).set(user_profile)
            .addOnCompleteListener(activity, new OnCompleteListener() {
              @Override
              public void onComplete(Task task) {
                if (task.isSuccessful()) {
                  heartIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_red));
                  new GuideDatabase(true).markFavoriteSynced(((AudioPackage) items.get(position)).getId(), "ld_word");
                  Log.d("Firestore", "Added in edubank");
                }
              }
            })
            .addOnFailureListener(activity, new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.w("FireStore", "Error adding in eduBank", e);
              }
            });
      }
    }

    /**
     * Uses the same document path as addFavourite. Nothing happens when no user id can be
     * resolved, and no local sync state is changed.
     */
    private void removeFavourite() {
      String userId = getUserId(mAuth, currentUser);
      if (userId != null) {
        if (mFirestoreRef == null) {
          mFirestoreRef = FirebaseFirestore.getInstance();
        }
        String docName = "ld_word".toLowerCase() + "_" + ((AudioPackage) items.get(position)).getId();
        mFirestoreRef.collection("user_contribution").document(entityNameForFirebase)
            .collection("user_collection").document(userId).collection("favourite_collection")
            .document(docName).delete()
            .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
              @Override
              public void onSuccess(Void aVoid) {
                heartIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_grsy));
                Log.d("Firestore", "DocumentSnapshot successfully deleted!");
              }
            })
            .addOnFailureListener(activity, new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.w("Firestore", "Error deleting document", e);
              }
            });
      }
    }
  }

  /**
   * Prefers the passed user and falls back to the auth instance's current user. Returns null when
   * nobody is signed in.
   */
  private String getUserId(FirebaseAuth mAuth, FirebaseUser currentUser) {
    String userId = null;
    if (currentUser == null) {
      if (mAuth.getCurrentUser() != null) {
        userId = mAuth.getCurrentUser().getUid();
      }
    } else {
      userId = currentUser.getUid();
    }
    return userId;
  }

  /**
   * Opens the Firebase UI email sign-in only if the network check passes. Request code 990 routes
   * the result to the host activity, and build or start failures are printed.
   */
  private void launchLoginUi(Intent intent, boolean ldView, boolean isPremium) {
    if (AppUtils.checkNetworkAndToast(this.activity, true, null)) {
      final List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build());
      try {
        Intent intentSignIn = AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .setTosAndPrivacyPolicyUrls("http://www.appvendor.example/terms.php", "http://www.appvendor.example/privacy.php")
            .setLogo(R.drawable.logo)
            .setTheme(R.style.AppTheme)
            .build();
        this.activity.startActivityForResult(intentSignIn, 990);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Acts only while nobody is signed in. When ldView is true, it shows a custom dialog with email,
   * guest and later options; otherwise it goes straight to the sign-in screen. A null msg or
   * laterLabel falls back to a string resource.
   */
  private void showLoginDialog(Intent intent, boolean ldView, String msg, String laterLabel, boolean shouldGotoFavorites, boolean isPremium) {
    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
      if (ldView) {
        Dialog dialog = new Dialog(new ContextThemeWrapper(this.activity, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);

        TextView loginTitle = dialog.findViewById(R.id.login_title);
        loginTitle.setText(R.string.user_login_text);

        TextView loginMsg = dialog.findViewById(R.id.login_msg);
        if (msg == null) {
          msg = this.activity.getResources().getString(R.string.edubank_login_advantage_alert);
        }
        loginMsg.setText(msg);

        LinearLayout lLayEmailLogin = dialog.findViewById(R.id.ll_login_email);
        TextView tvEmailLogin = dialog.findViewById(R.id.login_email);
        tvEmailLogin.setText(R.string.sign_in);

        LinearLayout lLayEmailLoginGuest = dialog.findViewById(R.id.ll_login_guest);
        TextView tvEmailLoginGuest = dialog.findViewById(R.id.login_guest);
        tvEmailLoginGuest.setText(R.string.sign_in_guest_login_text);

        LinearLayout lLayLater = dialog.findViewById(R.id.ll_later);
        TextView tvLater = dialog.findViewById(R.id.login_later);
        if(laterLabel==null){
          laterLabel = this.activity.getResources().getString(R.string.later);
        }
        tvLater.setText(laterLabel);

        // shouldGotoFavorites is passed into the handlers' ldView parameter.
        lLayEmailLogin.setOnClickListener(view -> onEmailLoginClick(intent, shouldGotoFavorites, isPremium, dialog, view));
        lLayEmailLoginGuest.setOnClickListener(view -> onGuestLoginClick(intent, shouldGotoFavorites, isPremium, dialog, view));
        lLayLater.setOnClickListener(view -> onLaterClick(dialog, view));

        // Making the dialog non-cancelable stops back-button and outside-touch dismissal, so one
        // of the three options must be chosen.
        dialog.setCancelable(false);
        dialog.show();
      } else {
        launchLoginUi(null,shouldGotoFavorites, isPremium);
      }
    }
  }

  private void onEmailLoginClick(Intent intent, boolean ldView, boolean isPremium, Dialog dialog, View view) {
    launchLoginUi(intent, ldView, isPremium);
    dialog.dismiss();
  }

  private void onGuestLoginClick(Intent intent, boolean ldView, boolean isPremium, Dialog dialog, View view) {
    signInAnonymously(intent, ldView, isPremium);
    dialog.dismiss();
  }

  private static void onLaterClick(Dialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Signs in anonymously after a network check. On success it logs the uid and calls
   * onGuestLogin(true, true) on the host, which must be a NavigationDrawerActivity for the cast to
   * work. A failed task is ignored.
   */
  private void signInAnonymously(Intent intent, boolean ldView, boolean isPremium) {
    if (AppUtils.checkNetworkAndToast(this.activity, true, null)) {
      FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this.activity, new OnCompleteListener() {
        @Override
        public void onComplete(Task task) {
          if (task.isSuccessful()) {
            String Uid = ((AuthResult) task.getResult()).getUser().getUid();
            System.out.println("AnonymousLogin succeded-- Uid: " + Uid);
            ((NavigationDrawerActivity)activity).onGuestLogin(true, true);
          }
        }
      });
    }
  }

  /**
   * Builds the path as storagePath + the imageSaveLocationPart resource + imageName, then hands
   * loading to the host activity, which must be a NavigationDrawerActivity.
   */
  private void loadWordImage(ImageView imageView, String imageName) {
    String imageFile = AppConfig.storagePath + activity.getString(R.string.imageSaveLocationPart) + imageName;
    ((NavigationDrawerActivity) activity).loadContributionImage(activity, imageView, imageName, imageFile, true);
  }
}
