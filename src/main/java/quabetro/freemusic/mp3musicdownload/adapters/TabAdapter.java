/*
 * Supplies the four tabs of a sliding pager, each with an icon, a title that also serves as the
 * toolbar title, and a fragment. All fragments are created once in the constructor, and getItem
 * returns the same instance for a position every time.
 */
package quabetro.freemusic.mp3musicdownload.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gustavofao.materialtabs.SlidingFragmentPagerAdapter;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.fragments.BListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.DListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.LMListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.MListFragment;

public class TabAdapter extends SlidingFragmentPagerAdapter {

  /**
   * The icon array sets the tab count and sizes the other two arrays, so adding a tab needs an
   * icon, a title and a fragment at the same index.
   */
  private int[] icons = {R.drawable.ic_music, R.drawable.ic_bookmark, R.drawable.ic_folder_lib, R.drawable.ic_my_music};
  private String[] titles = new String[icons.length];
  Fragment[] allFragments = new Fragment[icons.length];

  private Context context;

    public TabAdapter(FragmentManager fm, Context _context) {
        super(fm);
        context = _context;
        titles[0] = context.getString(R.string.action_music);
        allFragments[0] = new MListFragment();
        titles[2] = context.getString(R.string.action_local);
        titles[1] = context.getString(R.string.action_bookmark);
        titles[3] = context.getString(R.string.action_my_music);
        allFragments[2] = new DListFragment();
        allFragments[1] = new BListFragment();
        allFragments[3] = new LMListFragment();
    }

  @Override public Fragment getItem(int position) {
    switch (position){
        case 0:return allFragments[0];
        case 1:return allFragments[1];
        case 2:return allFragments[2];
        case 3:return allFragments[3];
        // A position outside 0 to 3 gets a fresh MListFragment instead of a stored one.
        default:return new MListFragment();
    }
  }

  /**
   * Unlike getItem, an index outside the array throws ArrayIndexOutOfBoundsException.
   */
  public Fragment getFragment(int position){
      return allFragments[position];
  }

  public int getCount() {
    // Both arrays are sized from icons, so this returns 4.
    return icons.length == titles.length ? icons.length : 0;
  }

  @Override
  public CharSequence getPageTitle(int index) {
    return titles[index];
  }

  @Override
  public Drawable getPageDrawable(int index) {
    return context.getResources().getDrawable(icons[index]);
  }

  @Override
  public String getToolbarTitle(int index) {
    return titles[index];
  }
}
