/* Stand-in for ResideMenu (com.special.ResideMenu, not served by any registry): a side menu that
 * attaches to an activity by taking the activity's content, on the window's background, into
 * itself. It shows the menu layout it was given behind the content, opens by shrinking the content
 * aside (from the action bar button or a sideways swipe), closes on a tap on the shrunk content,
 * and tells its OnMenuListener of both. The menu's own views (e.g. its list) call the activity back
 * for the item chosen. */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int ANIMATION_MS = 250;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final FrameLayout leftMenuHolder;
    private final FrameLayout rightMenuHolder;
    private final FrameLayout activityHolder;
    private View leftMenuView;
    private View rightMenuView;
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<Integer> disabledSwipeDirections = new ArrayList<>();
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private int openDirection = DIRECTION_LEFT;

    private float downX;
    private float downY;
    private boolean gestureIgnored;
    private boolean gestureTaken;

    /**
     * leftMenuLayout and rightMenuLayout are layout ids inflated as the two menus; -1 for none.
     */
    public ResideMenu(Context context, int leftMenuLayout, int rightMenuLayout) {
        super(context);
        leftMenuHolder = new FrameLayout(context);
        rightMenuHolder = new FrameLayout(context);
        activityHolder = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (leftMenuLayout != -1) {
            leftMenuView = inflater.inflate(leftMenuLayout, leftMenuHolder, false);
            leftMenuHolder.addView(leftMenuView);
        }
        if (rightMenuLayout != -1) {
            rightMenuView = inflater.inflate(rightMenuLayout, rightMenuHolder, false);
            rightMenuHolder.addView(rightMenuView);
        }
        leftMenuHolder.setVisibility(View.GONE);
        rightMenuHolder.setVisibility(View.GONE);
        addView(leftMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rightMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(activityHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setShadowVisible(true);
    }

    /**
     * Moves the activity's window content (action bar included) into this menu and puts the menu
     * in its place, so everything the activity shows is now drawn and touched through the menu.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeViewAt(0);
        activityHolder.addView(content);
        // the content keeps the window's own background; the menu's shows only beside it
        Drawable windowBackground = decor.getBackground();
        if (windowBackground != null && windowBackground.getConstantState() != null) {
            activityHolder.setBackground(windowBackground.getConstantState().newDrawable());
        }
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getLeftMenuView() {
        return leftMenuView;
    }

    public View getRightMenuView() {
        return rightMenuView;
    }

    public void setMenuListener(OnMenuListener listener) {
        this.menuListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        activityHolder.setElevation(visible ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()) : 0f);
    }

    /** The size the content shrinks to while the menu is open, e.g. 0.6 for 60%. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** A swipe in this direction no longer opens the menu of that side. */
    public void setSwipeDirectionDisable(int direction) {
        if (!disabledSwipeDirections.contains(direction)) {
            disabledSwipeDirections.add(direction);
        }
    }

    /** Swipes that start on this view are left to it (e.g. a pager) and don't open the menu. */
    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        if ((direction == DIRECTION_LEFT ? leftMenuView : rightMenuView) == null) {
            return;
        }
        openDirection = direction;
        leftMenuHolder.setVisibility(direction == DIRECTION_LEFT ? View.VISIBLE : View.GONE);
        rightMenuHolder.setVisibility(direction == DIRECTION_RIGHT ? View.VISIBLE : View.GONE);
        int width = getWidth();
        // the pivot lies beyond the opposite edge, so the shrinking content slides aside
        activityHolder.setPivotX(direction == DIRECTION_LEFT ? width * 1.5f : width * -0.5f);
        activityHolder.setPivotY(getHeight() * 0.5f);
        activityHolder.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(ANIMATION_MS).start();
        boolean wasOpened = opened;
        opened = true;
        if (!wasOpened && menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        activityHolder.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).start();
        leftMenuHolder.setVisibility(View.GONE);
        rightMenuHolder.setVisibility(View.GONE);
        boolean wasOpened = opened;
        opened = false;
        if (wasOpened && menuListener != null) {
            menuListener.closeMenu();
        }
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View v : ignoredViews) {
            if (!v.isShown()) {
                continue;
            }
            v.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean onShrunkContent(MotionEvent ev) {
        Rect rect = new Rect();
        activityHolder.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gestureIgnored = onIgnoredView(ev);
                // while open, a gesture on the shrunk content belongs to the menu: it closes it
                gestureTaken = opened && onShrunkContent(ev);
                if (gestureTaken) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureTaken) {
                    return true;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!gestureIgnored && Math.abs(dx) > slop * 3 && Math.abs(dx) > Math.abs(dy) * 2) {
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    if (opened) {
                        if (direction != openDirection) {
                            closeMenu();
                            cancelChildren(ev);
                            gestureTaken = true;
                            return true;
                        }
                    } else if (!disabledSwipeDirections.contains(direction)
                            && (direction == DIRECTION_LEFT ? leftMenuView : rightMenuView) != null) {
                        openMenu(direction);
                        cancelChildren(ev);
                        gestureTaken = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gestureTaken) {
                    gestureTaken = false;
                    if (opened && Math.hypot(ev.getX() - downX, ev.getY() - downY) <= slop) {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (gestureTaken) {
                    gestureTaken = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
