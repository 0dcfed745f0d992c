/*
 * Shows the saved notifications in a list and, on a tap, opens a store page or a web link.
 * onCreate sets up the toolbar and the feedback button, then calls showNotifications. The
 * clear-all menu item calls clearNotif on the settings object from Notifications.getInstance() and
 * then calls showNotifications again. Each call builds a new adapter over the list read at that
 * moment, so a change made elsewhere only shows after showNotifications runs again.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import quabetro.MyApp;
import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.adapters.MPDAdapter;
import quabetro.freemusic.mp3musicdownload.module.notification.Notification;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.utils.Utils;
import quabetro.freemusic.mp3musicdownload.utils.ViewCastUtils;

public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackButton();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendFeedBack(NotificationActivity.this);
            }
        });

        // This must come after setContentView, because showNotifications looks up list_noti and
        // the empty view in the inflated layout.
        showNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            Notifications.getInstance().getAppSettings().clearNotif();
            // The old adapter still holds the list it read earlier, so the screen only changes
            // because this builds a new adapter over a fresh read.
            showNotifications();
        }
        // Every item, clear-all included, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showNotifications() {
        // Row drawing and tap handling both index into this one captured list, so a tapped
        // position always matches the row that was shown.
        final List<Notification> data = Notifications.getInstance().getAppSettings().getNotification();
        final ListView listView = findViewById(R.id.list_noti);
        // The listener gives the adapter the row layout, the row count taken from data, and fills
        // each row in onGetView.
        MPDAdapter adapter = new MPDAdapter(this, new MPDAdapter.AdapterListener() {

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            @Override
            public void onGetView(final View convertView, int position) {
                // The placeholder icon gets the padding before the load starts, and onResourceReady
                // clears it once the real image arrives, even at once from the memory cache.
                ViewCastUtils.getimageView(convertView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                Glide.with(NotificationActivity.this).load(data.get(position).getImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load shows the error icon, which is the same small icon
                                // as the placeholder, so it keeps the padding. Returning false
                                // lets Glide still draw the error drawable.
                                ViewCastUtils.getimageView(convertView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A real image fills the view without padding. Returning false
                                // leaves Glide to set the drawable into the target as usual.
                                ViewCastUtils.getimageView(convertView, R.id.image_preview).setPadding(0, 0, 0, 0);
                                return false;
                            }
                        }).apply(new RequestOptions().placeholder(R.drawable.ic_notifications_24dp).error(R.drawable.ic_notifications_24dp))
                        .into(ViewCastUtils.getimageView(convertView, R.id.image_preview));
                ((TextView) convertView.findViewById(R.id.file_name)).setText(data.get(position).getTitle());
                ((TextView) convertView.findViewById(R.id.file_name)).setTextColor(getResources().getColor(R.color.colorAccent));
                ((TextView) convertView.findViewById(R.id.file_name)).setTextSize(14);
                ((TextView) convertView.findViewById(R.id.duration)).setTextSize(8);
                ((TextView) convertView.findViewById(R.id.duration)).setMaxLines(3);
                ((TextView) convertView.findViewById(R.id.item_user)).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.duration)).setText(data.get(position).getDescription());

                // The arrow marks rows whose link passes checkURL or is the literal "update".
                // INVISIBLE rather than GONE keeps the space it takes, so text widths match across
                // rows.
                if (Utils.checkURL(data.get(position).getLink()) || data.get(position).getLink().equals("update")) {
                    convertView.findViewById(R.id.image_next).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.image_next).setVisibility(View.INVISIBLE);
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type, not the link, picks the action. "update" opens the store with no link
                // argument, and "gp" passes the link to the store call. Any other type opens the
                // link only if it passes checkURL; otherwise the tap does nothing.
                if (data.get(position).getType().equals("update")) {
                    Utils.gotoGoogleplayApp(NotificationActivity.this);
                } else if (data.get(position).getType().equals("gp")) {
                    Utils.gotoGoogleplayApp(NotificationActivity.this, data.get(position).getLink());
                } else {
                    if (Utils.checkURL(data.get(position).getLink())) {
                        Utils.gotoLink(NotificationActivity.this, data.get(position).getLink());
                    }
                }
            }
        });

        // The empty view is attached only when the list read here is empty. After clear-all
        // empties the list, the rebuild reaches this branch and the placeholder shows.
        if (data.size() == 0) {
            listView.setEmptyView(findViewById(R.id.empty_list_n));
        }
    }

}
