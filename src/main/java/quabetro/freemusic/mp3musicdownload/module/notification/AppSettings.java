/*
 * Gson-mapped settings block that pairs a list of Notification entries under "notification" with a
 * Config under "config". Besides plain getters and setters, it edits the list in place: it appends
 * or inserts, counts, clears and removes by position. Each list helper acts on whatever list the
 * field holds at that moment, so a list passed to setNotification is modified directly.
 */
package quabetro.freemusic.mp3musicdownload.module.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    @SerializedName("notification")
    @Expose
    private List<Notification> notification = new ArrayList<Notification>();
    @SerializedName("config")
    @Expose
    private Config config = new Config();

    /**
     * 
     * @return
     *     The notification
     */
    public List<Notification> getNotification() {
        return notification;
    }

    /**
     * 
     * @param notification
     *     The notification
     */
    public void setNotification(List<Notification> notification) {
        this.notification = notification;
    }

    /**
     * 
     * @return
     *     The config
     */
    public Config getConfig() {
        return config;
    }

    /**
     * 
     * @param config
     *     The config
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public void addNotification(Notification notification) {
        this.notification.add(notification);
    }
    /**
     * The index must be from 0 to count() inclusive, or ArrayList throws
     * IndexOutOfBoundsException; entries at and after it shift one place right.
     */
    public void addNotification(Notification notification,int index) {
        this.notification.add(index,notification);
    }

    public int count(){
        return notification.size();
    }
    public void clearNotif(){
        notification.clear();
    }
    /**
     * Removes by position through the int overload of remove, and later entries shift left; the
     * index must be below count().
     */
    public void clearNotifIndex(int index){
        notification.remove(index);
    }


}
