/*
 * Recognizes horizontal swipes for a host ViewGroup and reports them to a GestureListener as
 * drags, flings, cancelled swipes or clicks. The host calls shouldIntercept from
 * onInterceptTouchEvent to decide whether a mostly horizontal move past the touch slop should be
 * taken from the children. It calls handleTouchEvent from onTouchEvent to follow the drag and
 * classify how it ends. Both methods share the active pointer id, last and down positions, the
 * dragging and ignore flags and one VelocityTracker, so a gesture begun in one continues in the
 * other. X is tracked in screen coordinates via getRawX, while Y stays local to the view.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.evernote.R;
import com.evernote.ui.helper.AppHelper;

import gesture.GestureListener;

public class GestureTouchHandler {

    private Context context;
    private View view;
    private int activePointerId = INVALID_POINTER;
    /**
     * lastX and downX hold screen X values; lastY holds a Y in the host view's coordinates.
     */
    private float lastX = 0;
    private float lastY = 0;
    private VelocityTracker velocityTracker;

    boolean edgeOnly = false;
    boolean edgeFromRight = false;
    /**
     * Package-visible so the host layouts can read it when choosing between this handler and
     * default touch handling.
     */
    boolean interceptEnabled = false;
    boolean clickEnabled = false;
    private float downX;

    private static final int INVALID_POINTER = -1;
    /**
     * dragging marks a gesture this handler owns. ignoreGesture marks one judged vertical or
     * outside the edge range, so its later moves are left to children until the next down.
     */
    private boolean dragging, ignoreGesture;

    private GestureListener listener = null;

    private int maxFlingVelocity, minFlingVelocity, touchSlop, minFlingDistance;

    public GestureTouchHandler(final Context context, final View view) {
        this.context = context;
        this.view = view;
        configure(context);
    }

    private void configure(Context context) {
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        // Minimum travel for a fling is 25 density-independent pixels, e.g. 50 px at density 2.
        minFlingDistance = (int) (25 * AppHelper.getDisplayDensity());
    }

    private void finishSwipe(float distance, int velocity) {
        if (null != listener) listener.onFling(distance, velocity);
        reset();
    }

    private void cancelSwipe(float distance, int velocity) {
        if (null != listener) listener.onCancelSwipe(distance, velocity);
        reset();
    }

    /**
     * Clears the gesture flags and releases the velocity tracker. The pointer id and positions are
     * left for the next down to overwrite.
     */
    private void reset() {
        dragging = false;
        ignoreGesture = false;
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public boolean shouldIntercept(MotionEvent ev) {
        // In click mode every event is taken from the children, regardless of the other settings.
        if (clickEnabled) {
            return true;
        }
        if (!interceptEnabled) {
            // With interception off, the gesture state is cleared so a later enable starts from
            // scratch.
            dragging = ignoreGesture = false;
            activePointerId = INVALID_POINTER;
            lastX = lastY = 0;
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // An up or cancel ends the gesture here without intercepting, so children still receive
        // it.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = ignoreGesture = false;
            activePointerId = INVALID_POINTER;
            lastX = lastY = 0;
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }

        // Once a gesture is classified, later events are answered without recomputing: owned drags
        // stay intercepted, ignored ones never are.
        if (action != MotionEvent.ACTION_DOWN) {
            if (dragging) {
                return true;
            } else if (ignoreGesture) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = ev.getRawX();
                lastY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                dragging = false;
                ignoreGesture = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) break;

                final int x = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (x == -1) {
                    return false;
                }

                final float currentX = ev.getRawX();
                final float dX = currentX - lastX;
                final float adX = Math.abs(dX);
                final float currentY = MotionEventCompat.getY(ev, x);
                final float adY = Math.abs(currentY - lastY);

                // A child under the touch that can scroll in the drag direction wins. The
                // reference points move to the current position, so the slop is measured again
                // from here.
                if (canChildScroll(view, false, (int) dX, (int) MotionEventCompat.getX(ev, x), (int) currentY)) {
                    lastX = currentX;
                    downX = currentX;
                    lastY = currentY;
                    return false;
                }

                // A move counts only once horizontal travel exceeds the slop and also beats
                // vertical travel. With slop 16, dx 20 and dy 5 starts a drag, while dx 10 and dy
                // 30 marks the gesture ignored.
                if (adX > touchSlop && adX > adY) {
                    if (adX > 0) {
                        if (edgeOnly) {
                            // If the edge range were 40 px on a 1080 px wide screen, a left-edge
                            // gesture is taken only when it went down at raw X 40 or less. A
                            // right-edge gesture is taken only when it went down at 1040 or more.
                            int someThreshold = (int) context.getResources().getDimension(R.dimen.vpg_max_edge_touch_range);
                            if (edgeFromRight) {
                                someThreshold = context.getResources().getDisplayMetrics().widthPixels - someThreshold;
                            }
                            // Only gestures that start within the edge range are taken over
                            if (edgeOnly && (edgeFromRight ? downX < someThreshold : downX > someThreshold)) {
                                ignoreGesture = true;
                            } else {
                                dragging = true;
                                // lastX restarts where the drag was recognized, so the first
                                // reported drag delta excludes the slop distance.
                                lastX = ev.getRawX();
                            }
                        } else {
                            dragging = true;
                            lastX = ev.getRawX();
                        }
                    }
                } else if (adY > touchSlop) {
                    ignoreGesture = true;
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                onPointerUp(ev);
                break;
            }
        }
        // Movement is recorded here only until dragging starts; after that, handleTouchEvent feeds
        // the tracker itself.
        if (!dragging) {
            if (null == velocityTracker) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }
        return dragging;
    }

    public boolean handleTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            Log.d("ENGestureGenerator", "onTouchEvent()::returning false getEdgeFlags is not set");
            return false;
        }
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Same down bookkeeping as in shouldIntercept, for touches that reach the layout
                // directly.
                downX = lastX = ev.getRawX();
                lastY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // A drag can still be recognized here with the same slop rule, but without the
                // edge-range and child-scroll checks.
                if (!dragging) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex == -1) {
                        return false;
                    }

                    final float x = ev.getRawX();
                    final float dX = Math.abs(x - lastX);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float dY = Math.abs(y - lastY);

                    if (dX > touchSlop && dX > dY) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex == -1) {
                        return false;
                    }
                    final float currentX = ev.getRawX();
                    // Each move reports only the change since the previous move, so a listener
                    // must add up the deltas to get the total offset.
                    final float dX = currentX - lastX;
                    lastX = currentX;

                    if (dX == 0) {
                        break;
                    }
                    notifyDrag(dX);
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                // The new pointer becomes the active one. lastX takes the event's raw X, which
                // getRawX gives for the pointer at index 0.
                final int index = MotionEventCompat.getActionIndex(ev);
                lastX = ev.getRawX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                onPointerUp(ev);

                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (index != -1) {
                    // getRawX minus getX is the host's screen offset, so adding it turns the
                    // active pointer's local X into screen X. For example, offset 100 and local 30
                    // give 130.
                    lastX = MotionEventCompat.getX(ev, index) + ev.getRawX() - ev.getX();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at the system maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int pointerIdLocal = activePointerId;
                    float xVelocity = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerIdLocal);
                    int initialVelocity = (int) xVelocity;

                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex == -1) {
                        return false;
                    }

                    // Total travel is measured from downX rather than lastX, so the fling check
                    // sees the whole swipe.
                    int dX = (int) (ev.getRawX() - downX);
                    int absXVelocity = Math.abs(initialVelocity);
                    // Both limits must be exceeded. With a 50 px minimum distance, a 120 px swipe
                    // above the minimum velocity flings, while a 40 px swipe at any speed is
                    // reported as cancelled.
                    if ((Math.abs(dX) > minFlingDistance) && (absXVelocity > minFlingVelocity)) {
                        finishSwipe(dX, absXVelocity);
                    } else {
                        cancelSwipe(dX, absXVelocity);
                    }
                    activePointerId = INVALID_POINTER;
                } else if (action == MotionEvent.ACTION_UP && clickEnabled) {
                    if (null != listener) listener.onClick();
                }
                break;
            }
        }
        return true;
    }

    /**
     * When the active pointer lifts, the other of the first two pointers takes over and lastX is
     * rebased to its screen X. The velocity history is cleared because it belonged to the lifted
     * finger.
     */
    private void onPointerUp(final MotionEvent ev) {
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            lastX = MotionEventCompat.getX(ev, newPointerIndex) + ev.getRawX() - ev.getX();
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void notifyDrag(float deltaX) {
        if (null != listener) listener.onDrag(deltaX);
    }

    // Returns whether a descendant under (x, y) can scroll horizontally by dx
    protected boolean canChildScroll(View view, boolean checkV, int dx, int x, int y) {
        // Children are tested from last to first, so the topmost drawn child is checked first.
        // Coordinates are shifted into each child's space, including the parent's scroll offset.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();
            final int childCount = group.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() &&
                    y + scrollY >= child.getTop() && y + scrollY < child.getBottom() &&
                    canChildScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // The starting view itself is never checked, because checkV is false there. A descendant
        // qualifies when it can scroll against the finger: dx 12 to the right asks
        // canScrollHorizontally(-12), whether it can scroll toward its left side.
        return checkV && ViewCompat.canScrollHorizontally(view, -dx);
    }

    public void setEdgeOnlyTouchMode(boolean edgeOnly, boolean edgeFromRight) {
        this.edgeOnly = edgeOnly;
        this.edgeFromRight = edgeFromRight;
    }

    public void setClickEnabled(boolean enable) {
        this.clickEnabled = enable;
    }

    public void setInterceptEnabled(boolean enable) {
        this.interceptEnabled = enable;
    }

    public void setListener(final GestureListener listener) {
        this.listener = listener;
    }
}
