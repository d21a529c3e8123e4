// Stand-in for the support library's DrawerLayout: a plain layout that shows its content children
// full size and keeps each drawer child (layout gravity LEFT or RIGHT) off-screen at its side until
// the drawer is opened. There is no swiping and no animation.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {

    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private boolean leftOpen;
    private boolean rightOpen;
    private Drawable leftShadow;
    private Drawable rightShadow;

    public DrawerLayout(Context context) {
        super(context);
    }

    /**
     * Only sets the flag and lays out again at once; the library's DrawerLayout slides the drawer
     * in and throws when no drawer child has that gravity.
     */
    public void openDrawer(int gravity) {
        setOpen(gravity, true);
    }

    public void closeDrawer(int gravity) {
        setOpen(gravity, false);
    }

    /**
     * Only absolute LEFT and RIGHT match here; the library also resolves START and END against the
     * layout direction.
     */
    public boolean isDrawerOpen(int gravity) {
        if (gravity == Gravity.LEFT) {
            return leftOpen;
        }
        return gravity == Gravity.RIGHT && rightOpen;
    }

    /** LOCK_MODE_LOCKED_CLOSED closes both drawers. */
    public void setDrawerLockMode(int lockMode) {
        // Other modes are ignored here, while the library opens the drawers for
        // LOCK_MODE_LOCKED_OPEN.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawer(Gravity.LEFT);
            closeDrawer(Gravity.RIGHT);
        }
    }

    /** The shadow is drawn beside the open drawer of the given side, over the content. */
    public void setDrawerShadow(int resId, int gravity) {
        Drawable shadow = getContext().getDrawable(resId);
        if (gravity == Gravity.LEFT) {
            leftShadow = shadow;
        } else if (gravity == Gravity.RIGHT) {
            rightShadow = shadow;
        }
        invalidate();
    }

    private void setOpen(int gravity, boolean open) {
        if (gravity == Gravity.LEFT) {
            leftOpen = open;
        } else if (gravity == Gravity.RIGHT) {
            rightOpen = open;
        }
        requestLayout();
        invalidate();
    }

    /** LEFT or RIGHT for a drawer child, 0 for a content child. */
    private static int drawerGravity(View child) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return 0;
        }
        int g = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        return g == Gravity.LEFT || g == Gravity.RIGHT ? g : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any measure mode is taken as exact here; the library throws unless the DrawerLayout is
        // measured with EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == 0) {
                child.measure(exactWidth, exactHeight);
            } else {
                measureChildWithMargins(child, exactWidth, 0, exactHeight, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = drawerGravity(child);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (gravity == 0) {
                child.layout(0, 0, w, h);
            } else {
                int top = ((LayoutParams) child.getLayoutParams()).topMargin;
                int left;
                if (gravity == Gravity.LEFT) {
                    left = leftOpen ? 0 : -w;
                } else {
                    left = rightOpen ? width - w : width;
                }
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = drawerGravity(child);
            if (gravity == Gravity.LEFT && leftOpen && leftShadow != null) {
                leftShadow.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + leftShadow.getIntrinsicWidth(), child.getBottom());
                leftShadow.draw(canvas);
            } else if (gravity == Gravity.RIGHT && rightOpen && rightShadow != null) {
                rightShadow.setBounds(child.getLeft() - rightShadow.getIntrinsicWidth(), child.getTop(),
                        child.getLeft(), child.getBottom());
                rightShadow.draw(canvas);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout params whose gravity (LEFT or RIGHT) marks a drawer child. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
