/*
 * Creates a notification builder for the playback service on channel "channel-1". When a media
 * session is given, the content comes from the session's current metadata; without one it shows
 * the app name and loading text. In both cases swiping the notification away sends a stop
 * media-button intent, and visibility is public. The builder is returned unbuilt and without a
 * small icon.
 */
package quabetro.freemusic.mp3musicdownload.musicservice;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import quabetro.freemusic.mp3musicdownload.R;

public class MediaStyleHelper {
    // Media style helper will get the Description of Current MediaStyle

    public static final String CHANNEL_ID = "channel-1";

    /**
     * Precondition for the session branch: metadata must already be set on the session, because
     * the controller's metadata and its description are used without a null check.
     */
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {

        if (mediaSession != null) {
            MediaControllerCompat controller = mediaSession.getController();
            MediaMetadataCompat mediaMetadata = controller.getMetadata();
            MediaDescriptionCompat description = mediaMetadata.getDescription();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            // The title, text and subtext map to the description's title, subtitle and
            // description, and the large icon to its bitmap; tapping opens the session's activity.
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap())
                    .setContentIntent(controller.getSessionActivity())
                    .setDeleteIntent(
                            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            return builder;
        } else {
            // Used before a session exists: it keeps the same category, delete intent and
            // visibility, but shows placeholder text and sets no content intent or large icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.loading))
                    .setSubText(context.getString(R.string.loading))
                    .setDeleteIntent(
                            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            return builder;
        }

    }

}
