/*
 * Makes a floating action button draggable by handling its own touch events. A down records where
 * the finger is on screen and how far that point is from the view's position. Each move places the
 * view at the finger plus that offset, clamped to the parent's size less the layout margins. An up
 * that stayed within the touch slop on both axes from the down point is treated as a click.
 * setCoordinatorLayout has to be called before the first move, because the move step reads its
 * margins.
 */
package quabetro.freemusic.mp3musicdownload.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A floating button the user can drag within its parent; a touch that does not move past the
 * touch slop is a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Only the margins are read; they are the minimum gap kept between the dragged button and each
     * edge of the parent.
     */
    private CoordinatorLayout.LayoutParams coordinatorLayout;
    /**
     * Screen coordinates of the down event; the up step compares against these to tell a tap from
     * a drag.
     */
    private float downRawX, downRawY;
    /**
     * View position minus finger position at the down event; adding it to later finger positions
     * keeps the grabbed point under the finger, e.g. view x 100 and down raw x 130 give -30, so a
     * move to raw x 200 puts the view at 170.
     */
    private float dX, dY;
    private int touchSlop;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Scaled for the screen density, so a tap tolerates the same physical jitter on every
        // device.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnTouchListener(this);
    }

    /**
     * The button's own layout params; their margins keep it off the parent's edges while dragged.
     */
    public void setCoordinatorLayout(CoordinatorLayout.LayoutParams coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Consuming the down is what makes the view receive the following move and up
                // events.
                return true;

            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                float newX = motionEvent.getRawX() + dX;
                newX = Math.max(coordinatorLayout.leftMargin, newX);
                // Upper bound is parent width minus view width minus the right margin, e.g. 1080 -
                // 168 - 16 = 896.
                newX = Math.min(parent.getWidth() - view.getWidth() - coordinatorLayout.rightMargin, newX);
                float newY = motionEvent.getRawY() + dY;
                newY = Math.max(coordinatorLayout.topMargin, newY);
                newY = Math.min(parent.getHeight() - view.getHeight() - coordinatorLayout.bottomMargin, newY);
                view.setX(newX);
                view.setY(newY);
                return true;

            case MotionEvent.ACTION_UP:
                // Measured from the down point, not from the last move, so a drag that ends where
                // it began still counts as a click.
                if (Math.abs(motionEvent.getRawX() - downRawX) < touchSlop
                        && Math.abs(motionEvent.getRawY() - downRawY) < touchSlop) {
                    return performClick();
                }
                return true;

            default:
                // Other actions, such as a cancel, are left unconsumed.
                return false;
        }
    }
}
