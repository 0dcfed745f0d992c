// Stand-in for the maker's promotion module sync class; only its listener type is used.
package arcAppManager;

public class HttpSyncAppManager {

    public interface onHttpSyncNotifyListener {

        void onPreConnection();

        void onPostConnection(Object object, boolean isUpdated);

        void onDoInBackground(boolean check);
    }
}
