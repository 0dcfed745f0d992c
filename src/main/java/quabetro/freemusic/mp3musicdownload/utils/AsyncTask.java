/*
 * Android AsyncTask subclass that forwards each lifecycle step to an optional OnAsyncListener.
 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on the worker
 * thread. Work inside the listener's doInBackground reports progress by calling progressUpdate,
 * which publishes the value so that onProgressUpdate hands it to the listener on the UI thread.
 * With no listener, every step does nothing.
 */
package quabetro.freemusic.mp3musicdownload.utils;

public class AsyncTask extends android.os.AsyncTask<Void, Integer, Void> {

    OnAsyncListener onAsyncListener =null;
    public AsyncTask(){

    }
    public AsyncTask(OnAsyncListener onAsyncListener){
        this.onAsyncListener=onAsyncListener;
    }

    public void setListener(OnAsyncListener onAsyncListener){
        this.onAsyncListener=onAsyncListener;
    }

    public void progressUpdate(int value){
        publishProgress(value);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, which matches progressUpdate publishing exactly one
        // value per call.
        if(onAsyncListener!=null)
        onAsyncListener.onProgressUpdate(values[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(onAsyncListener!=null)
        onAsyncListener.doInBackground();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(onAsyncListener!=null)
        onAsyncListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(onAsyncListener!=null)
        onAsyncListener.onPostExecute();
    }

    public interface OnAsyncListener{

        void onPostExecute();

        void onPreExecute();

        void doInBackground();

        void onProgressUpdate(int progress);


    }
}
