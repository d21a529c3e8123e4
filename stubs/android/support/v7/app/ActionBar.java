// Stand-in for the support library's ActionBar: hands each call on to the platform's
// android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Concrete here and built around a platform bar, while the support library's ActionBar is an
 * abstract class.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** The platform bar this one hands on to. */
    android.app.ActionBar platformBar() {
        return bar;
    }

    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
        bar.setHideOnContentScrollEnabled(hideOnContentScroll);
    }

    public void setBackgroundDrawable(Drawable d) {
        bar.setBackgroundDrawable(d);
    }

    public void setHomeAsUpIndicator(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }

    public void setLogo(int resId) {
        bar.setLogo(resId);
    }

    public void setLogo(Drawable logo) {
        bar.setLogo(logo);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    public int getHeight() {
        return bar.getHeight();
    }
}
