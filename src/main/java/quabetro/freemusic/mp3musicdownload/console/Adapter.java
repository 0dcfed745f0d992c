/*
 * A list adapter driven entirely by an AdapterListener, which supplies the row count and layout
 * and binds each row; the adapter only inflates or reuses row views. With no listener the count is
 * zero.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Adapter extends BaseAdapter {

	Context context;
	AdapterListener mAdapterListener;

	private final LayoutInflater mInflater;

	public Adapter(Context _context, AdapterListener listener) {
		super();
		context = _context;
		mInflater = LayoutInflater.from(context);
		mAdapterListener = listener;
	}

	@Override
	public int getCount() {
		if(mAdapterListener!=null)
		return mAdapterListener.getItemCount();
		else return 0;
	}

	/**
	 * The position itself serves as both the item and its id.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		// Recycled rows arrive with old content, so onGetView must overwrite everything it sets.
		// Rows are inflated without a parent, so the root's layout params are dropped.
		if (convertView == null) {
			convertView = mInflater
					.inflate(mAdapterListener.getLayout(), null);
			holder = new ViewHolder();

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mAdapterListener!=null) {
			mAdapterListener.onGetView(convertView, position);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView icon;
	}

	public static interface AdapterListener {
		int getItemCount();
		int getLayout();
		void onGetView(View convertView, int position);
	}
}
