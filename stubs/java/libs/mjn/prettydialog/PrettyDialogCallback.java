// Stand-in for the mjn PrettyDialog library: a button's callback.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {

    void onClick();
}
