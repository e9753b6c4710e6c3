/*
 * Shows the sound-pack archive screen. It picks one of three layouts, sizes the header texts and
 * keeps an update badge in step with the remote count reported by the shared catalog. In onCreate
 * the activity registers itself as the catalog's change listener, and through checkForUpdates it
 * hands the catalog a Handler whose messages refresh the badge. onChanged refreshes the badge and
 * rebuilds the archive panel. Tapping the top bar opens the update dialog only when online, and
 * the imprint button opens a sized, undimmed dialog.
 */
package com.valdatia.soundplayer.archiv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.b.SoundPackManager;
import com.valdatia.soundplayer.views.ArchivPanel;

import dialog.UpdateDialog;

public class IconArchiv extends Activity implements SoundPackManager.OnChangeListener {

    /**
     * updateBadge disables the top bar whenever the remote count is zero, so clicks only arrive
     * while updates are shown. When offline, a toast replaces the dialog.
     */
    private void onTopBarClick(View v) {
        SPAPP.clickFeedback();
        if (!SPAPP.isOnline()) {
            Toast.makeText(this, R.string.toast_kein_netz, Toast.LENGTH_SHORT).show();
        } else {
            showUpdateDialog();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBadge() {
        // The remote count switches between two opposite states. With updates, the header text,
        // download icon and badge show, the top stripe hides and the bar becomes clickable. With
        // none, the reverse applies.
        int u = SPAPP.getCatalog().getRemoteCount();

        if (u > 0) {
            findViewById(R.id.header_text).setVisibility(View.VISIBLE);
            findViewById(R.id.dl).setVisibility(View.VISIBLE);
            findViewById(R.id.streifenOben).setVisibility(View.INVISIBLE);
            TextView tv = findViewById(R.id.update_text);
            tv.setVisibility(View.VISIBLE);

            findViewById(R.id.topleiste).setEnabled(true);

            // Small counts get a plus sign and larger ones are shown bare: 3 becomes "+3", while
            // 12 becomes "12".
            if (u <= 9) {
                tv.setText("+" + u);
            } else {
                tv.setText(String.valueOf(u));
            }
        } else {
            findViewById(R.id.header_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.dl).setVisibility(View.INVISIBLE);
            findViewById(R.id.streifenOben).setVisibility(View.VISIBLE);
            findViewById(R.id.update_text).setVisibility(View.INVISIBLE);

            findViewById(R.id.topleiste).setEnabled(false);
        }
    }

    @Override
    public void onChanged() {
        // The catalog calls this on change, so both the badge and the panel's grid are rebuilt
        // from its current state.
        updateBadge();
        ((ArchivPanel) findViewById(R.id.archivPanel)).addItem();
    }

    void showUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(this);

        // The dialog fills the screen height, and dimAmount 0 leaves the activity behind it
        // undimmed.
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().dimAmount = 0;
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back starts the home screen instead of calling super, so this activity is not finished
        // and only moves behind the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutVariant = SPAPP.getLayoutVariant();
        int layoutResources;

        // Variants 0 and 1 have their own layouts; any other value falls back to the third.
        switch (layoutVariant) {
            case 0:
                layoutResources = R.layout.activity_icon_archiv1;
                break;
            case 1:
                layoutResources = R.layout.activity_icon_archiv2;
                break;
            default:
                layoutResources = R.layout.activity_icon_archiv3;
        }

        setContentView(layoutResources);

        findViewById(R.id.topleiste).setOnClickListener(this::onTopBarClick);

        TextView update = findViewById(R.id.header_text);
        update.setTypeface(SPAPP.typeface);

        TextView updatebadge = findViewById(R.id.update_text);

        // Both header texts share one scale factor: 0.03 in variant 0 and 0.04 in every other
        // variant.
        if (layoutVariant == 0) {
            SPAPP.scaleText(update, 0.03f);
            SPAPP.scaleText(updatebadge, 0.03f);
        } else {
            SPAPP.scaleText(update, 0.04f);
            SPAPP.scaleText(updatebadge, 0.04f);
        }

        //Button Impressum
        findViewById(R.id.impressumbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SPAPP.clickFeedback();

                final Dialog dialog = new Dialog(IconArchiv.this, R.style.Dialog) {
                    @Override
                    public void show() {

                        //Navigationsleiste ausblenden
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                        // Set the dialog to not focusable.
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                        // super.show must stay between setting and clearing the flag, so the
                        // window is added while non-focusable and the navigation bar hidden above
                        // stays hidden.
                        super.show();

                        // Make the dialog focusable again.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                };
                dialog.setContentView(R.layout.impressum);

                SPAPP.scaleText(dialog.findViewById(R.id.dialogtitel), 0.06f);

                TextView tv = dialog.findViewById(R.id.dialogtext);
                SPAPP.scaleText(tv, 0.025f);
                // Tapping the text closes the dialog.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The longer screen side makes the width independent of orientation. On a
                // 1920x1080 screen the dialog becomes 0.8 * 1920 = 1536 px wide.
                float breite = (float) Math.max(size.x, size.y);

                dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().getAttributes().width = (int) (0.8f * breite);
                dialog.getWindow().getAttributes().dimAmount = 0;
                dialog.show();
            }
        });


        // This call is forced, so the handler is installed and the timestamp reset on every
        // create, whatever the last check time. The change listener is set afterwards.
        checkForUpdates(true);
        SPAPP.getCatalog().setListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is removed only when finishing. A merely paused activity still receives
        // onChanged.
        if (isFinishing())
            SPAPP.getCatalog().clearListener(this);
    }

    /**
     * force skips the age check. Otherwise the handler is reinstalled only when the stored
     * "updtime" is more than 12 hours (43200 s) old. A missing key reads as 0, so the first
     * unforced call always passes.
     */
    private void checkForUpdates(boolean force) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long oldTime = sp.getLong("updtime", 0);
        long nowTime = System.currentTimeMillis();

        long delta = (nowTime - oldTime) / 1000;

        if (force || (delta > 3600 * 12)) {

            // The new time is stored before the handler is installed, so unforced calls within the
            // next 12 hours do nothing.
            sp.edit().putLong("updtime", nowTime).apply();

            // This is created on the UI thread, so the Handler uses that thread's looper and
            // updateBadge touches views safely from it. The message content is ignored.
            SPAPP.getCatalog().setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    updateBadge();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is unforced, so a resume refreshes only after 12 hours. Immersive mode is
        // reapplied on every resume.
        checkForUpdates(false);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

}
