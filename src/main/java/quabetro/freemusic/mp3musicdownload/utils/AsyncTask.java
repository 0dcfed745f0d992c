package quabetro.freemusic.mp3musicdownload.utils;

public class AsyncTask extends android.os.AsyncTask<Void, Integer, Void> {

    /**
     * All callbacks are optional; with no listener, the task runs and does nothing.
     */
    setOnAsynListener onAsynListener =null;
    public AsyncTask(){

    }
    public AsyncTask(setOnAsynListener onAsynListener){
        this.onAsynListener=onAsynListener;
    }

    public void setListener(setOnAsynListener onAsynListener){
        this.onAsynListener=onAsynListener;
    }

    /**
     * Exposes the protected publishProgress so listener code in doInBackground can report
     * progress.
     */
    public void progressUpdate(int value){
        publishProgress(value);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is forwarded.
        if(onAsynListener!=null)
        onAsynListener.onProgressUpdate(values[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(onAsynListener!=null)
        onAsynListener.doInBackground();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(onAsynListener!=null)
        onAsynListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(onAsynListener!=null)
        onAsynListener.onPostExecute();
    }

    public interface setOnAsynListener{

        void onPostExecute();

        void onPreExecute();

        void doInBackground();

        void onProgressUpdate(int progress);


    }
}
