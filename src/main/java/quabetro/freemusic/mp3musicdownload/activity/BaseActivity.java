/*
 * Base class for the app's screens. onCreate builds an AdControllPanel and starts loading
 * interstitial and rewarded video ads, so each subclass that calls super.onCreate gets them. The
 * toolbar's up arrow closes the screen. Two shared dialogs are offered: one confirms leaving the
 * screen, and one queues again a download whose file already exists. Subclasses call
 * setSupportActionBar before showBackButton, because the up arrow is set on the support action
 * bar.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import download.manager.arc.DownloadManager.DownloadBind;
import download.manager.arc.model.FileInfo;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdControllPanel;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;
import quabetro.freemusic.mp3musicdownload.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    public AdControllPanel adControllerPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adControllerPanel = new AdControllPanel(this);
        adControllerPanel.LoadInterstitialAds();
        adControllerPanel.LoadRewardVideoAds();
    }

    /**
     * Needs the support action bar, so it is called after setSupportActionBar.
     */
    public void showBackButton() {
        // With the up arrow shown, its taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a parent activity, and
        // returning true consumes the tap.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void rateUs() {
        Utils.gotoGoogleplayApp(this);
    }

    public void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_power_settings_new_24dp);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.base_exit_msg);
        builder.setPositiveButton(R.string.base_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button finishes the activity; cancel just closes the dialog
                // and leaves the screen open.
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The target file already exists: asks before queuing the same download again.
     */
    public void forceDownload(final FileInfo fileInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_file_download_red_24dp);
        builder.setTitle(fileInfo.getName());
        builder.setMessage(R.string.base_file_exists_msg);
        builder.setPositiveButton(R.string.action_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The same fileInfo is queued again through DownloadBind with the flag
                // MusicConstants.isDownloadAuto returns for this activity; fileInfo is final so
                // the listener can read it.
                DownloadBind.downloadQueeInit(BaseActivity.this, fileInfo, MusicConstants.isDownloadAuto(BaseActivity.this));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
