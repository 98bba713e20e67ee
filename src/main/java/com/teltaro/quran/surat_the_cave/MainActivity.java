/*
 * Runs the main screen of an audio player: it builds a track list from string-array resources and
 * plays the chosen track from a raw resource through one MediaPlayer. A Runnable that reposts
 * itself every 200 ms keeps the seek bar and the elapsed or remaining time text in step. Row taps,
 * player buttons, the seek bar and a shake all act on shared state: the static current item, the
 * static playlist flag and speed state, and the player field, which stopPlayback sets to null and
 * preparePlayer recreates. In playlist mode the completion listener advances to the next index
 * stored in preferences. When ads are enabled in config, a banner, an interstitial and a remotely
 * loaded list of other apps are each set up only if their unit or URL value is non-empty.
 */
package com.teltaro.quran.surat_the_cave;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.seismic.ShakeDetector;
import com.teltaro.quran.surat_the_cave.adapters.AppAdapter;
import com.teltaro.quran.surat_the_cave.adapters.AudioAdapter;
import com.teltaro.quran.surat_the_cave.application.StarterApplication;
import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.helpers.ItemTouchCallback;
import com.teltaro.quran.surat_the_cave.models.AppItem;
import com.teltaro.quran.surat_the_cave.models.AudioItem;
import com.teltaro.quran.surat_the_cave.utils.Preferences;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, both adapters, the seek bar and the shake detector, so
 * every callback reads and writes the same fields below.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, AudioAdapter.OnAudioClickListener,
        AppAdapter.OnAppClickListener, SeekBar.OnSeekBarChangeListener, ShakeDetector.Listener {

    /**
     * Static, so the flag outlives this instance. While it is true, the completion listener plays
     * the next track, the repeat button is hidden and the touch helper is detached from the list.
     */
    public static boolean playlistMode;
    /**
     * Public and static, and read here by index. That index is what prefs stores as the last
     * audio.
     */
    public static ArrayList<AudioItem> audios = new ArrayList<>();

    /**
     * The item whose file is loaded in the player. It is null before the first play and after a
     * track completes, and stopPlayback tests it before releasing the player.
     */
    private static AudioItem currentAudio;
    /**
     * A static list filled by loadRemoteApps. Because it survives the activity, a later onCreate
     * that finds it non-empty skips the network request and only refreshes the panel's visibility.
     */
    private static ArrayList<AppItem> apps = new ArrayList<>();
    // 1007 = slow, 1008 = normal, 1009 = fast
    private static int speedState;

    /**
     * May be null if the system has no vibrator service; vibrate() checks for that.
     */
    private Vibrator vibrator;
    private Preferences prefs;
    private NumberFormat timeFormat;
    /**
     * Created at field initialisation, then released and set to null by stopPlayback before each
     * new track. preparePlayer only builds a new player when this is null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Holds the most recently posted progress tick. stopPlayback removes only this one from the
     * handler.
     */
    private Runnable progressRunnable;
    /**
     * Bound to the looper of the thread that constructs the activity, so progress ticks run on
     * that thread and can touch views.
     */
    private Handler handler = new Handler();
    private Typeface typeface;
    private AdView adView;
    private ShakeDetector shakeDetector;

    private RelativeLayout appsContainer;
    private LinearLayout playerContainer;
    private CardView playerCard;
    private RecyclerView appsRecycler;
    private SeekBar seekBar;
    private TextView titleText, progressText, durationText;
    private RecyclerView audiosRecycler;
    private ImageButton playlistButton, appsButton;
    private FloatingActionButton fab;
    private AppAdapter appAdapter;
    private AudioAdapter audioAdapter;
    private LinearLayoutManager audioLayoutManager;
    private InterstitialAd interstitialAd;
    private Button repeatButton, stopButton, fastButton, slowButton, pauseButton;
    private ItemTouchHelper.Callback touchCallback;
    private ItemTouchHelper touchHelper;

    static {
        // Runs once per class load, so speed starts at normal. stopPlayback resets it to the same
        // value each time a track is stopped.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        speedState = 1008;
    }

    /**
     * Called from onCreate only when ads are enabled. It adds a banner when a banner unit is set
     * and wires the other-apps list when a list URL is set. With no URL, both the apps button and
     * the panel are hidden.
     */
    private void setupAdsAndApps() {

        // An empty unit id skips the banner entirely and leaves adView null, which onPause,
        // onResume and onDestroy check.
        if (!AppConfig.bannerAdUnit.equals("")) {

            final RelativeLayout adContainer = findViewById(R.id.containerAds);
            adView = new AdView(this);
            adView.setAdUnitId(AppConfig.bannerAdUnit);
            adView.setAdSize(AdSize.BANNER);
            adContainer.addView(adView);

            AdRequest adRequest;
            // When the user is in the EEA or the location is unknown and the user chose
            // non-personalized ads, the request carries the npa extra so only non-personalized ads
            // are served. Every other case sends a plain request.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() &&
                    ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);

            // The container keeps its layout visibility until one of these callbacks fires: it is
            // shown when an ad loads or opens and hidden when a load fails.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        // A non-empty cached list only has its button and panel refreshed from the show-apps
        // preference. An empty list starts the network load, which applies the same visibility
        // rules when it finishes.
        if (!AppConfig.appsJsonUrl.equals("")) {

            appsRecycler.setHasFixedSize(true);
            appAdapter = new AppAdapter(apps, this);
            appsRecycler.setAdapter(appAdapter);
            appAdapter.setOnItemClickListener(this);

            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            appsRecycler.setLayoutManager(linearLayoutManager);

            if (apps.size() > 0) {

                if (apps.size() > 0) {
                    appsButton.setVisibility(View.VISIBLE);
                    if (prefs.isShowOtherApps()) {
                        appsButton.setImageResource(R.drawable.ic_apps_big_selected);
                        appsContainer.setVisibility(View.VISIBLE);
                        appAdapter.notifyDataSetChanged();
                    } else {
                        appsButton.setImageResource(R.drawable.ic_apps_big);
                        appsContainer.setVisibility(View.GONE);
                    }
                } else {
                    appsContainer.setVisibility(View.GONE);
                }
            } else {
                loadRemoteApps();
            }
        } else {
            appsButton.setVisibility(View.GONE);
            appsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Counts play taps in prefs, so the count carries across launches. The ad shows on every
     * seventh tap, for example at counts 7, 14 and 21, and only if an interstitial has finished
     * loading by then.
     */
    private void showInterstitialEvery7() {

        prefs.setTotalItemClickInMain(prefs.getTotalItemClickInMain() + 1);
        if ((prefs.getTotalItemClickInMain() % 7) == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
        }
    }

    /**
     * Does nothing when no item is current. Otherwise it clears the item's looping flag, sets the
     * button back to its playing label, resets the speed state, hides the player card and releases
     * the player.
     */
    private void stopPlayback() {

        if (currentAudio != null) {
            currentAudio.setLooping(false);
            setPlayIcon(true);
            speedState = 1008;

            // Setting the field to null is what lets preparePlayer build a fresh player on the
            // next play.
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                playerCard.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Removes the pending tick so the loop does not keep polling after the player is gone.
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * This clears the playing and looping flags on every row, not only the current one, and resets
     * the title.
     */
    private void resetPlayerUi() {

        // Runs first while currentAudio is still set, because stopPlayback skips the release when
        // it is null.
        stopPlayback();
        if (currentAudio != null) {
            currentAudio.setPlaying(false);
        }

        titleText.setText(getString(R.string.label_main));

        for (int i = 0; i < audios.size(); i++) {
            audios.get(i).setLooping(false);
            audios.get(i).setPlaying(false);
        }
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches a JSON array of app entries through the shared request queue, appends the entries
     * that pass the filters to the static list, then shows or hides the apps button and panel.
     * Volley delivers both callbacks on the main thread, so they can touch views directly.
     */
    private void loadRemoteApps() {

        // The network country code from the telephony service. When it is empty, no country filter
        // is applied.
        final String countryIso =
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(AppConfig.appsJsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            for (int i = 0; i < response.length(); i++) {

                                // Each element must be an object with all five string keys. A
                                // missing key throws JSONException, which ends the loop and hides
                                // the panel, but entries already added stay in the list.
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                AppItem appItem = new AppItem();
                                appItem.setTitle(jsonObject.getString("title"));
                                appItem.setDescription(jsonObject.getString("description"));
                                appItem.setImageUrl(jsonObject.getString("image"));
                                appItem.setPackageName(jsonObject.getString("package"));
                                appItem.setDenyCountry(jsonObject.getString("deny_country"));

                                // Skips any entry with an empty title, description, package or
                                // image, and the entry whose package is this app's own.
                                if (!appItem.getTitle().equals("") &&
                                        !appItem.getDescription().equals("") &&
                                        !appItem.getPackageName().equals("") && !appItem.getImageUrl().equals("") &&
                                        !getApplicationContext().getPackageName().equalsIgnoreCase(appItem.getPackageName())) {
                                    // Keeps the entry unless both the country code and the deny
                                    // list are non-empty and the deny list contains the code as a
                                    // substring. For example, a deny list "us,gb" with country
                                    // "gb" drops the entry, while an empty deny list keeps it.
                                    if (countryIso == null || countryIso.equalsIgnoreCase("") ||
                                            appItem.getDenyCountry() == null || appItem.getDenyCountry().equalsIgnoreCase("") ||
                                            !appItem.getDenyCountry().contains(countryIso)) {

                                        apps.add(appItem);
                                    }
                                }
                            }

                            // Shows the button when at least one entry survived. The panel follows
                            // the saved preference, and the button icon marks whether the panel is
                            // open.
                            if (apps.size() > 0) {

                                appsButton.setVisibility(View.VISIBLE);
                                if (prefs.isShowOtherApps()) {
                                    appsButton.setImageResource(R.drawable.ic_apps_big_selected);
                                    appsContainer.setVisibility(View.VISIBLE);
                                    appAdapter.notifyDataSetChanged();
                                } else {
                                    appsButton.setImageResource(R.drawable.ic_apps_big);
                                    appsContainer.setVisibility(View.GONE);
                                }
                            } else {
                                appsContainer.setVisibility(View.GONE);
                                appsButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appsContainer.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse error reported by the queue only hides the panel; the apps
                // button keeps whatever visibility it had.
                appsContainer.setVisibility(View.GONE);
            }
        });

        // Add JsonArrayRequest to the RequestQueue
        StarterApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Gives a 5 ms pulse on taps when the vibrate preference is on and a vibrator exists.
     */
    private void vibrate() {

        if (prefs.isVibrateMode() && vibrator != null) {
            vibrator.vibrate(5);
        }
    }

    /**
     * Scales only the alpha channel and keeps RGB. For example, an opaque alpha of 255 with factor
     * 0.6 gives round(153.0) = 153.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Whole hours in a millisecond count. For example, 3,723,000 ms (1 h 2 min 3 s) gives 1.
     */
    private int hoursPart(long millis) {
        long hours = millis / (60 * 60 * 1000);
        return (int) hours;
    }

    /**
     * Builds one item per entry in the files array, with order numbers starting at 1. Each of the
     * other three arrays is used only when its length equals the files array's length, so a
     * mismatch drops that whole array rather than pairing entries wrongly.
     */
    private ArrayList<AudioItem> loadAudios(Context context) {

        ArrayList<AudioItem> audiosArray = new ArrayList<>();

        String[] files = getResources().getStringArray(R.array.audios_files);
        String[] titles = getResources().getStringArray(R.array.audios_titles);
        String[] images = getResources().getStringArray(R.array.audios_images);
        String[] authors = getResources().getStringArray(R.array.audios_authors);

        for (int i = 0; i < files.length; i++) {

            AudioItem audioItem = new AudioItem();
            // Each item is given its 1-based position through both notifyOrderChanged and
            // setOrder, so the third file gets 3.
            audioItem.notifyOrderChanged(i + 1);
            audioItem.setFileName(files[i]);
            audioItem.setOrder(i + 1);

            // A blank, null or length-mismatched title falls back to the default label followed by
            // the 1-based number, for example the label plus 3 for the third file.
            if (files.length == titles.length && titles[i] != null && !titles[i].equals(""))
                audioItem.setTitle(titles[i]);
            else
                audioItem.setTitle(String.format("%s %s", context.getString(R.string.title_audio_if_null), (i + 1)));

            // There is no else branch, so the image path stays unset when the entry is missing or
            // the lengths differ.
            if (files.length == images.length && images[i] != null && !images[i].equals(""))
                audioItem.setImagePath(images[i]);

            // Under the same length rule, a missing author entry leaves the author unset.
            if (files.length == authors.length && authors[i] != null && !authors[i].equals(""))
                audioItem.setAuthor(authors[i]);

            audiosArray.add(audioItem);
        }

        return audiosArray;
    }

    /**
     * true shows the Pause label and icon, which is the state while playback runs; false shows
     * Play.
     */
    private void setPlayIcon(boolean isPlay) {

        if (isPlay) {
            pauseButton.setText(R.string.pause);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pause_small, 0, 0);
        } else {
            pauseButton.setText(R.string.play);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_arrow_small, 0, 0);
        }
    }

    /**
     * Minutes left after whole hours are removed. For example, 3,723,000 ms gives 62 - 1 * 60 = 2.
     */
    private int minutesPart(long millis) {
        long hours = millis / (60 * 60 * 1000);
        long minutes = millis / (60 * 1000) - hours * 60;
        return (int) minutes;
    }

    /**
     * Returns false for a null name and when the package manager cannot find the package; any
     * found package returns true.
     */
    private boolean isPackageInstalled(String packageName) {
        if (packageName != null) {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * Seconds left after hours and minutes are removed. For example, 3,723,000 ms gives 3723 -
     * 3600 - 120 = 3.
     */
    private int secondsPart(long millis) {
        long hours = millis / (60 * 60 * 1000);
        long minutes = millis / (60 * 1000) - hours * 60;
        long seconds = millis / 1000 - hours * 3600 - minutes * 60;
        return (int) seconds;
    }

    /**
     * Inflates the custom toast layout, puts the message in its text view and shows it centred for
     * the long duration.
     */
    private void showToast(String message) {

        @SuppressLint("InflateParams")
        View layout = getLayoutInflater().inflate(R.layout.toast_custom, findViewById(R.id.customToast));
        TextView textView = layout.findViewById(R.id.tvToast);
        textView.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Acts only when the player is null, that is after stopPlayback. It loads currentAudio's raw
     * file, starts it at normal speed, sets the seek bar range and duration text, attaches the
     * listeners and starts the progress loop. currentAudio must be non-null when this is called.
     */
    private void preparePlayer() {

        if (mediaPlayer == null) {

            seekBar.setEnabled(true);
            mediaPlayer = new MediaPlayer();
            try {

                // The resource is looked up by name as "raw/<fileName>", so the file name must
                // name a raw resource. If the name is not found, the exception is reported in the
                // toast below.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().
                        getIdentifier("raw/" + currentAudio.getFileName(), null, getPackageName()));

                // The descriptor points into the packaged file, so its start offset and length
                // must be passed with it to read only this resource.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // A synchronous prepare returns once the local file is ready, so getDuration is
                // valid on the next lines.
                mediaPlayer.prepare();
                afd.close();

                playerCard.setVisibility(View.VISIBLE);

                // Seek bar units are milliseconds, the same units as getCurrentPosition and
                // seekTo.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();

                // A new track starts at normal speed, so both speed buttons go back to the
                // unselected colour; stopPlayback has already reset speedState to match.
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.0f));
                }

                // Under one hour the text is minutes and seconds with two digits each, so 125,000
                // ms shows as 02:05. From 3,600,000 ms up, hours are added, so 3,723,000 ms shows
                // as 01:02:03.
                if (mediaPlayer.getDuration() < 3600000) {
                    durationText.setText(String.format("%s:%s",
                            timeFormat.format(minutesPart(mediaPlayer.getDuration())),
                            timeFormat.format(secondsPart(mediaPlayer.getDuration()))));
                } else {
                    durationText.setText(String.format("%s:%s:%s",
                            timeFormat.format(hoursPart(mediaPlayer.getDuration())),
                            timeFormat.format(minutesPart(mediaPlayer.getDuration())),
                            timeFormat.format(secondsPart(mediaPlayer.getDuration()))));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {

                // Other failures, such as a resource name that resolves to nothing or a read
                // error, are shown as a plain toast with the exception message. The listeners
                // below are attached either way.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int progress) {

                    // Forwards the value the player reports for buffering to the seek bar's
                    // secondary bar.
                    seekBar.setSecondaryProgress(progress);
                }
            });

            // Does not fire while the player is looping. It resets the UI for the finished item
            // and clears currentAudio. In playlist mode it then advances the stored index by one
            // and plays that item, until the end of the list is reached.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    seekBar.setProgress(0);
                    playerCard.setVisibility(View.GONE);

                    currentAudio.setPlaying(false);
                    audioAdapter.notifyDataSetChanged();
                    titleText.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                    currentAudio = null;

                    // With a stored index of 4 in a 6-item list, 5 < 6, so item 5 plays. When the
                    // stored index is 5, the check fails and playback simply ends.
                    if (playlistMode && (prefs.getLastAudio() + 1) < audios.size()) {

                        currentAudio = audios.get(prefs.getLastAudio() + 1);
                        if (currentAudio != null) {
                            prefs.setLastAudio(prefs.getLastAudio() + 1);
                            // currentAudio is already the next item here, so this call releases
                            // the finished player and sets it to null, which lets preparePlayer
                            // build a new one.
                            stopPlayback();

                            repeatButton.setVisibility(View.VISIBLE);

                            currentAudio.setPlaying(true);
                            titleText.setText(currentAudio.getTitle());
                            preparePlayer();

                            if (currentAudio.isLooping()) {
                                repeatButton.setBackgroundColor(ContextCompat.
                                        getColor(MainActivity.this, R.color.player_btn_selected_bg));
                            } else {
                                repeatButton.setBackgroundColor(ContextCompat.
                                        getColor(MainActivity.this, R.color.player_btn_bg));
                            }

                            if (playlistMode) {
                                repeatButton.setVisibility(View.GONE);
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);
                            } else {
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
                            }

                            // Clears the playing flag on every other row so only the new track
                            // shows as playing, then scrolls the list so that row is in view.
                            for (int i = 0; i < audios.size(); i++) {
                                if (i != prefs.getLastAudio()) {
                                    audios.get(i).setPlaying(false);
                                }
                            }

                            audioAdapter.notifyDataSetChanged();
                            audioLayoutManager.scrollToPosition(prefs.getLastAudio());
                        }
                    }
                }
            });

            updateProgress();
        }
    }

    /**
     * Starts a tick only while the player is playing. Each tick first calls this method again to
     * schedule the next one, so the loop ends by itself once the player is paused, stopped or
     * null.
     */
    private void updateProgress() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();

                    if (currentAudio != null) {

                        if (mediaPlayer != null) {

                            // Writes only while more than 999 ms remain, so nothing is stored in
                            // the last second. For example, at 59,500 of 60,000 ms neither the
                            // position nor the text changes.
                            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() &&
                                    (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) > 999) {
                                // Stored on the item so the pause button can seek back to it when
                                // playback resumes.
                                currentAudio.setLastPosition(mediaPlayer.getCurrentPosition());

                                // Countdown mode shows the remaining time, for example 60,000 -
                                // 15,000 = 45,000 ms as 00:45. Otherwise the elapsed time is
                                // shown, 00:15.
                                if (prefs.isCountdownOnMode()) {
                                    if (mediaPlayer.getDuration() < 3600000) {
                                        progressText.setText(String.format("%s:%s",
                                                timeFormat.format(minutesPart(mediaPlayer.getDuration() -
                                                        mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(secondsPart(mediaPlayer.getDuration() -
                                                        mediaPlayer.getCurrentPosition()))));
                                    } else {
                                        progressText.setText(String.format("%s:%s:%s",
                                                timeFormat.format(hoursPart(mediaPlayer.getDuration() -
                                                        mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(minutesPart(mediaPlayer.getDuration() -
                                                        mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(secondsPart(mediaPlayer.getDuration() -
                                                        mediaPlayer.getCurrentPosition()))));
                                    }
                                } else {
                                    if (mediaPlayer.getDuration() < 3600000) {
                                        progressText.setText(String.format("%s:%s",
                                                timeFormat.format(minutesPart(mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(secondsPart(mediaPlayer.getCurrentPosition()))));
                                    } else {
                                        progressText.setText(String.format("%s:%s:%s",
                                                timeFormat.format(hoursPart(mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(minutesPart(mediaPlayer.getCurrentPosition())),
                                                timeFormat.format(secondsPart(mediaPlayer.getCurrentPosition()))));
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // Moves the seek bar on each scheduled call, which comes every 200 ms while playing.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 200);
        }
    }

    /**
     * Handles the play control of a row. It always stops the current player first. A row whose
     * playing flag was already set is then only marked stopped, so tapping a playing row acts as
     * stop; any other row starts playing. Afterwards looping is cleared on every row.
     */
    @Override
    public void onAudioClick(int position, View view) {

        // A null entry at the position is ignored.
        if (audios.get(position) != null) {

            switch (view.getId()) {
                case R.id.ibPlay:

                    // Every play tap counts toward the interstitial, including taps that stop a
                    // track.
                    showInterstitialEvery7();
                    vibrate();
                    currentAudio = audios.get(position);
                    // The stored index is where playlist mode advances from when this track
                    // completes.
                    prefs.setLastAudio(position);
                    stopPlayback();

                    if (currentAudio.isPlaying()) {

                        currentAudio.setPlaying(false);
                        titleText.setText(getString(R.string.label_main));
                        repeatButton.setVisibility(View.GONE);
                    } else {

                        repeatButton.setVisibility(View.VISIBLE);

                        currentAudio.setPlaying(true);
                        titleText.setText(currentAudio.getTitle());
                        preparePlayer();

                        if (currentAudio.isLooping()) {
                            repeatButton.setBackgroundColor(ContextCompat.
                                    getColor(this, R.color.player_btn_selected_bg));
                        } else {
                            repeatButton.setBackgroundColor(ContextCompat.
                                    getColor(this, R.color.player_btn_bg));
                        }

                        if (playlistMode) {
                            repeatButton.setVisibility(View.GONE);
                            playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);
                        } else {
                            playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
                        }
                    }

                    // Clears the playing flag on all rows except the tapped one, which keeps the
                    // state set just above.
                    for (int i = 0; i < audios.size(); i++) {
                        audios.get(i).setLooping(false);
                        if (i != position) {
                            audios.get(i).setPlaying(false);
                        }
                    }

                    audioAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Opens a confirm dialog for a listed app. If the app is not installed, the dialog is an
     * install prompt with the description highlighted; otherwise it is a run prompt. Confirm
     * launches the app or opens its store page.
     */
    @Override
    public void onItemClick(int position, View view) {

        vibrate();
        final AppItem appItem = apps.get(position);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);

        TextView mDialogMessage = dialog.findViewById(R.id.tvConfirm);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

        if (!isPackageInstalled(appItem.getPackageName())) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            ForegroundColorSpan foregroundSpan;
            if (appItem.getDescription() != null && !appItem.getDescription().equals("")) {
                String descriptionText = appItem.getDescription();
                // Adds a period when the description does not already end with one; the empty
                // check above ensures there is a last character to test.
                if (!descriptionText.substring(descriptionText.length() - 1).equalsIgnoreCase(".")) {
                    descriptionText += ".";
                }
                spannableStringBuilder.append(descriptionText);
                foregroundSpan = new ForegroundColorSpan
                        (ContextCompat.getColor(this, R.color.dialog_accent_color));
                // The accent span covers only the description text just appended at the end of the
                // builder.
                spannableStringBuilder.setSpan(foregroundSpan, spannableStringBuilder.length() - descriptionText.length(), spannableStringBuilder.length(), 0);

                spannableStringBuilder.append(String.format("\n%s", getString(R.string.install_app_message)));
                foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
            } else {
                spannableStringBuilder.append(getString(R.string.install_app_message));
                foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
            }

            // The install message is always the tail of the builder, so its span is measured back
            // from the end by the message's length.
            spannableStringBuilder.setSpan(foregroundSpan, spannableStringBuilder.length() -
                    getString(R.string.install_app_message).length(), spannableStringBuilder.length(), 0);
            mDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mDialogMessage.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        } else {
            mDialogMessage.setText(getString(R.string.run_app_message));
        }

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrate();
                dialog.dismiss();
                // Checks again whether the app is installed when Confirm is tapped, rather than
                // reusing the result shown in the dialog text.
                if (isPackageInstalled(appItem.getPackageName())) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appItem.getPackageName());
                    startActivity(launchIntent);
                } else {
                    // The market scheme opens a store app. If no activity handles it, the catch
                    // opens the same package on the web store page.
                    String url = "market://details?id=" + appItem.getPackageName();
                    Intent intentOpenRate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intentOpenRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    try {
                        startActivity(intentOpenRate);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        appItem.getPackageName())));
                    }
                }
            }
        });

        // The dialog is built either way but shown only if the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A shake stops playback and clears every row's state, the same as the stop button.
     */
    @Override
    public void hearShake() {
        resetPlayerUi();
    }

    /**
     * Pressing back in playlist mode only leaves playlist mode, reattaches the touch helper to the
     * list and resets the player. Otherwise the player is stopped, the splash activity is started
     * and this activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (playlistMode) {

            touchHelper.attachToRecyclerView(audiosRecycler);

            playlistMode = false;
            repeatButton.setVisibility(View.VISIBLE);

            playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
            showToast(getResources().getString(R.string.playlist_off));

            resetPlayerUi();

        } else {

            stopPlayback();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Dispatches on the clicked view by comparing it to each stored view.
     */
    @Override
    public void onClick(View v) {

        if (v == playlistButton) {

            vibrate();

            if (playlistMode) {
                touchHelper.attachToRecyclerView(audiosRecycler);

                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);

                playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
                showToast(getResources().getString(R.string.playlist_off));
            } else {
                // Entering playlist mode detaches the touch helper, turns looping off on both the
                // item and the player, and hides the repeat button.
                touchHelper.attachToRecyclerView(null);

                playlistMode = true;
                repeatButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.player_btn_bg));
                repeatButton.setVisibility(View.GONE);

                if (mediaPlayer != null && currentAudio != null) {
                    currentAudio.setLooping(false);
                    mediaPlayer.setLooping(false);
                }

                playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);
                showToast(getResources().getString(R.string.playlist_on));
            }

            // Both directions end with a full reset, so toggling playlist mode always stops the
            // current track.
            resetPlayerUi();
        } else if (v == appsButton) {

            // The preference and the panel visibility are flipped together, so the choice is kept
            // for the next launch.
            if (prefs.isShowOtherApps()) {
                appsContainer.setVisibility(View.GONE);
                prefs.setShowOtherApps(false);
                appsButton.setImageResource(R.drawable.ic_apps_big);
            } else {
                appsContainer.setVisibility(View.VISIBLE);
                prefs.setShowOtherApps(true);
                appsButton.setImageResource(R.drawable.ic_apps_big_selected);
            }
        } else if (v == seekBar) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        } else if (v == repeatButton) {

            vibrate();
            // The looping flag mirrors setLooping on the player. While it is set, the track repeats
            // and the completion listener does not fire.
            if (currentAudio.isLooping()) {

                currentAudio.setLooping(false);
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                mediaPlayer.setLooping(false);
                showToast(getResources().getString(R.string.repeat_off));
            } else {
                currentAudio.setLooping(true);
                showToast(getResources().getString(R.string.repeat_on));

                currentAudio.setLooping(true);
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                mediaPlayer.setLooping(true);
            }

            // Refreshes the rows so the list reflects the item's new looping flag.
            audioAdapter.notifyDataSetChanged();
        } else if (v == stopButton) {

            vibrate();
            resetPlayerUi();
        } else if (v == slowButton) {

            // Tapping slow switches between 0.75x and normal, and from fast it goes straight to
            // slow. Speed changes need setPlaybackParams, which exists from API 23; onCreate hides
            // these buttons below that level.
            vibrate();
            seekBar.setEnabled(true);
            setPlayIcon(true);

            // 1007 means slow is already selected, so a second tap returns to 1008 and 1.0x.
            if (speedState == 1007) {

                speedState = 1008;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.0f));
                    }
                }

            } else {

                speedState = 1007;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));

                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(0.75f));
                    }
                }
            }

            // Calls updateProgress so the tick loop runs if the player is now playing; the button
            // was already set to its playing state above.
            updateProgress();
        } else if (v == fastButton) {

            vibrate();
            seekBar.setEnabled(true);
            setPlayIcon(true);

            // Works like the slow branch: 1009 is fast at 1.25x, and a second tap returns to
            // normal.
            if (speedState == 1009) {

                speedState = 1008;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.0f));
                    }
                }
            } else {

                speedState = 1009;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.25f));
                    }
                }
            }

            updateProgress();
        } else if (v == pauseButton) {

            vibrate();
            // Does nothing before a track is loaded or after it completes, when currentAudio is
            // null.
            if (mediaPlayer != null && currentAudio != null) {

                if (mediaPlayer.isPlaying()) {
                    // The seek bar is disabled while paused, so dragging cannot move the position
                    // until playback resumes.
                    seekBar.setEnabled(false);
                    mediaPlayer.pause();
                    setPlayIcon(false);
                } else {
                    seekBar.setEnabled(true);
                    // The item's last position is written by the progress runnable. Resuming seeks
                    // there.
                    mediaPlayer.seekTo(currentAudio.getLastPosition());
                    mediaPlayer.start();
                    setPlayIcon(true);
                    updateProgress();
                }
            }
        } else if (v == fab) {

            // Builds a rating prompt from the vote message with the app name inserted. The
            // characters of the name are coloured with the accent colour and every other character
            // with the normal dialog colour.
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_vote);

            TextView mDialogMessage = dialog.findViewById(R.id.tvContent);
            Button btnExit = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

            mDialogMessage.setTypeface(typeface);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            ForegroundColorSpan foregroundSpan;

            String strAll = String.format(getString(R.string.vote_message), getString(R.string.app_name));
            int startIndex = strAll.indexOf(getString(R.string.app_name));
            // The end index is inclusive. For example, a 5-character name found at index 10 spans
            // indices 10 to 14.
            int endIndex = (startIndex + getString(R.string.app_name).length()) - 1;
            char[] chars = strAll.toCharArray();

            // Appends one character at a time and spans just that character, so each span covers
            // the range from length - 1 to length.
            for (int i = 0; i < chars.length; i++) {
                spannableStringBuilder.append(chars[i]);
                if (i >= startIndex && i <= endIndex) {
                    foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color));
                } else {
                    foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
                }

                spannableStringBuilder.setSpan(foregroundSpan, spannableStringBuilder.length() - 1,
                        spannableStringBuilder.length(), 0);
            }

            mDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mDialogMessage.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vibrate();
                    // Opens this app's own store page, and falls back to the web store page when
                    // no app handles the market scheme.
                    String url = "market://details?id=" + getPackageName();
                    Intent intentOpenRate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intentOpenRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }

                    try {
                        startActivity(intentOpenRate);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName())));
                    }

                    dialog.dismiss();
                }
            });

            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * The order of steps matters here: prefs must exist before colours and flags are read, and the
     * views must be bound before setupAdsAndApps touches the apps panel. The audio list is rebuilt
     * from resources on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = new Preferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Bold.ttf");

        // Keeps the screen on while this window is visible, but only when the preference is set.
        if (prefs.isScreenOnMode())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The stored colour string is passed to Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(prefs.getAppColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(prefs.getAppColor()));
        }

        // Uses two-digit, ungrouped English digits, so 5 formats as 05 whatever the device locale
        // is.
        timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
        timeFormat.setMinimumIntegerDigits(2);
        timeFormat.setGroupingUsed(false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        appsContainer = findViewById(R.id.containerApps);
        appsRecycler = findViewById(R.id.rvApps);

        playerCard = findViewById(R.id.containerPlayerParent);
        playerContainer = findViewById(R.id.containerPlayer);
        seekBar = findViewById(R.id.sbTime);
        titleText = findViewById(R.id.tvTitle);
        progressText = findViewById(R.id.tvProgress);
        durationText = findViewById(R.id.tvDuration);
        audiosRecycler = findViewById(R.id.rvAudios);
        playlistButton = findViewById(R.id.ibPlaylist);
        appsButton = findViewById(R.id.ibApps);
        fab = findViewById(R.id.fab);

        repeatButton = findViewById(R.id.btnRepeat);
        stopButton = findViewById(R.id.btnStop);
        fastButton = findViewById(R.id.btnSpeedFast);
        slowButton = findViewById(R.id.btnSpeedSlow);
        pauseButton = findViewById(R.id.btnPause);

        titleText.setTypeface(typeface);
        // The player background gets 60% and the fab 90% of the stored colour's alpha.
        playerContainer.setBackgroundColor(adjustAlpha(Color.parseColor(prefs.getAppColor()), 0.6f));
        fab.setBackgroundTintList(ColorStateList.valueOf(
                adjustAlpha(Color.parseColor(prefs.getAppColor()), 0.9f)));

        playlistButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        fab.setOnClickListener(this);

        repeatButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // Speed changes need setPlaybackParams, which exists from API 23, so the speed buttons are
        // hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fastButton.setVisibility(View.GONE);
            slowButton.setVisibility(View.GONE);
        }

        playerCard.setVisibility(View.GONE);
        titleText.setText(getString(R.string.label_main));

        setSupportActionBar(toolbar);

        // Replaces the static list on each creation, which drops the playing and looping flags an
        // earlier instance had set.
        audios = loadAudios(this);

        audiosRecycler.setHasFixedSize(true);
        audioAdapter = new AudioAdapter(this);
        audiosRecycler.setAdapter(audioAdapter);
        audioAdapter.setListener(this);

        audioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        audiosRecycler.setLayoutManager(audioLayoutManager);

        // The touch helper drives drag or swipe through the adapter. Playlist mode detaches it,
        // and leaving playlist mode attaches it again.
        touchCallback = new ItemTouchCallback(audioAdapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(audiosRecycler);

        seekBar.setOnSeekBarChangeListener(this);

        // With ads disabled, setupAdsAndApps is skipped as well, so neither the banner nor the
        // apps list is set up.
        if (AppConfig.adsEnabled) {

            if (!AppConfig.interstitialAdUnit.equals("")) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AppConfig.interstitialAdUnit);

                AdRequest adRequest;
                if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown() &&
                        ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                } else {
                    adRequest = new AdRequest.Builder().build();
                }

                // After each close, a new ad is loaded with the same consent choice, so another
                // one can be ready for the next seventh tap.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown() &&
                                ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");

                            interstitialAd.loadAd(new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build());

                        } else {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }
                });

                interstitialAd.loadAd(adRequest);
            }

            setupAdsAndApps();
        }

        if (prefs.isShakeOnMode()) {
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shakeDetector = new ShakeDetector(this);
            // Shake detection is registered only when the shake preference is on. This activity is
            // the ShakeDetector listener until it is destroyed.
            shakeDetector.start(mSensorManager);
        }
    }

    @Override
    public void onDestroy() {

        // stopPlayback releases the player only when currentAudio is set, so a player that it
        // leaves is released here.
        stopPlayback();
        if (mediaPlayer != null) mediaPlayer.release();
        // Stopping the detector unregisters its sensor listener; the field is null when the shake
        // preference was off.
        if (shakeDetector != null) shakeDetector.stop();
        // The banner exists only if setupAdsAndApps created it.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Pauses only the banner; nothing here pauses the audio player.
     */
    @Override
    protected void onPause() {

        if (adView != null) adView.pause();
        super.onPause();
    }

    /**
     * Progress changes are not acted on here, including those that updateProgress sets; seeking
     * happens when a drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Applies the dragged position, in milliseconds, but only while the player is playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
