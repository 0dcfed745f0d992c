/*
 * Small dialog helpers. One builds a dimmed, spinning KProgressHUD that is non-cancellable by
 * default. The other shows a credits list built from the license string array: each entry holds a
 * label and a link separated by "mpdarc", the label is listed, and tapping it opens the link
 * through Utils.gotoLink.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.kaopiz.kprogresshud.KProgressHUD;

import quabetro.freemusic.mp3musicdownload.R;

public class AppUtils {

    public static KProgressHUD getProgressdialog(Context context) {
        return getProgressdialog(context, false);
    }
    public static KProgressHUD getProgressdialog(Context context,boolean isCancelable) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setCancellable(isCancelable);
    }

    public static void credits(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.m_info);
        builder.setTitle(context.getString(R.string.credits));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
        final String []allLinks=context.getResources().getStringArray(R.array.license);
        // Only the text before the first "mpdarc" is shown; the array order is kept, so the tapped
        // position indexes allLinks directly.
        for(String link:allLinks)
            arrayAdapter.add(link.split("mpdarc")[0]);
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Precondition: every entry contains the separator. Otherwise index 1 does not
                // exist and ArrayIndexOutOfBoundsException is thrown on tap.
                Utils.gotoLink(context,allLinks[which].split("mpdarc")[1]);
            }
        });
        builder.show();
    }

}
