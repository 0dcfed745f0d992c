/*
 * Edits the tags of a local file. The ID3v2 tag of the file at the path in the "music" BookMarks
 * is read through TagFile, and its title, artist and album fill three edit fields. Save writes the
 * fields back into the same tag object, saves the file, reports the result and asks Scanner to
 * rescan the path before finishing. If no tag can be read, a message is shown and the activity
 * finishes before any layout is set.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mpatric.mp3agic.ID3v2;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.tagEdit.TagFile;
import quabetro.freemusic.mp3musicdownload.utils.Scanner;

/**
 * Edits the title, artist and album of the local file in the "music" extra.
 */
public class TagEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: without it music is null and reading music.path throws.
        final BookMarks music = (BookMarks) getIntent().getSerializableExtra("music");
        final TagFile tagFile = new TagFile(music.path);
        final ID3v2 tag = tagFile.getTags();
        // Checked before setContentView, so an unreadable file closes the screen without ever
        // showing the form.
        if (tag == null) {
            Toast.makeText(this, getString(R.string.tag_unreadable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_tag_edit);
        setTitle(R.string.edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        showBackButton();

        final EditText title = findViewById(R.id.tag_title);
        final EditText artist = findViewById(R.id.tag_artist);
        final EditText album = findViewById(R.id.tag_album);
        ((TextView) findViewById(R.id.tag_path)).setText(music.path);
        title.setText(tag.getTitle());
        artist.setText(tag.getArtist());
        album.setText(tag.getAlbum());

        findViewById(R.id.tag_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the ID3v2 object read in onCreate in place, then hands it back to
                // tagFile.
                tag.setTitle(title.getText().toString());
                tag.setArtist(artist.getText().toString());
                tag.setAlbum(album.getText().toString());
                tagFile.setTags(tag);
                // save returns whether writing worked, and the toast picks tag_saved or
                // tag_save_failed from that.
                boolean saved = tagFile.save();
                Toast.makeText(TagEditActivity.this, getString(saved ? R.string.tag_saved : R.string.tag_save_failed), Toast.LENGTH_SHORT).show();
                // The path is rescanned whether or not saving worked; null passes no completion
                // listener.
                new Scanner(TagEditActivity.this, new String[]{music.path}, null);
                finish();
            }
        });
    }
}
