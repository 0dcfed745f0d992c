// Stand-in for the maker's download module screen: lists the queued downloads and their state.
package download.manager.arc.DownloadManager.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import download.manager.arc.DownloadManager.DownloadBind;

/** Tapping a waiting or failed download starts it. */
public class AppListActivity extends Activity {

    private static final String[] STATES = {"waiting", "downloading", "done", "failed"};

    private ArrayAdapter<DownloadBind.Item> adapter;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Downloads");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<DownloadBind.Item>(this, android.R.layout.simple_list_item_2, android.R.id.text1, DownloadBind.getQueue()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DownloadBind.Item item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.fileInfo.getName() + "." + item.fileInfo.extension);
                ((TextView) view.findViewById(android.R.id.text2)).setText(STATES[item.state]);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadBind.Item item = adapter.getItem(position);
                if (item.state == DownloadBind.WAITING || item.state == DownloadBind.FAILED) {
                    DownloadBind.start(AppListActivity.this, item);
                }
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadBind.setOnChange(refresh);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DownloadBind.setOnChange(null);
    }
}
