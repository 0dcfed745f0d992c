/*
 * Runs a permission request as a short-lived activity and reports the outcome to its caller
 * through the activity result. On creation it reads two string arrays from the launching intent
 * and asks the system only for the permissions not yet granted. It then finishes with RESULT_OK or
 * RESULT_CANCELED, depending on whether the major permissions ended up granted. Below API 23 no
 * runtime request is made, and the result is always RESULT_OK.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionDialogActivity extends Activity {

    public static final String TAG_PERMISSION = "permission_needed";
    public static final String TAG_MAJOR_PERMISSION = "permission_major";
    public static final int TAG_REQUEST_CODE = 1122;
    /**
     * Matches the system callback in onRequestPermissionsResult and is separate from
     * TAG_REQUEST_CODE.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * These are empty defaults; on API 23 and up both are overwritten by the intent extras before
     * use.
     */
    String[] mPermissions = new String[0], mMajorPermissions = new String[0];

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissionDialog();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startWithPermissions();
            return;
        }
        // Both extras must be present, since each array is iterated directly here or in
        // onRequestPermissionsResult.
        this.mPermissions = getIntent().getStringArrayExtra(TAG_PERMISSION);
        this.mMajorPermissions = getIntent().getStringArrayExtra(TAG_MAJOR_PERMISSION);
        ArrayList<String> permissionsList = new ArrayList<>();
        // Only ungranted permissions are requested, so with three asked and one already held, the
        // dialog lists two.
        for (String p : mPermissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(p);
            }
        }

        // If nothing is missing, no dialog is shown and the activity finishes at once with
        // RESULT_OK.
        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            startWithPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                for (int i = 0; i < grantResults.length; i++) {
                    // A denial cancels only when some major permission is still ungranted. Minor
                    // denials still lead to RESULT_OK.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Checks the live grant state of each major permission rather than the
                        // result array, so a major permission held before the dialog still counts
                        // as granted.
                        for (String p : this.mMajorPermissions) {
                            if (checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                                return;
                            }
                        }
                    }
                }
                startWithPermissions();
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Start with permissions.
     */
    public void startWithPermissions() {
        // The launching activity reads this result; finishing here closes the activity on every
        // success path.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
