// Stand-in for the Facebook SDK's PickerFragment: a support Fragment holding the error and done
// listeners.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

/**
 * Only holds the listeners; the SDK's PickerFragment is abstract and loads its own list.
 */
public class PickerFragment<T> extends Fragment {

    public interface OnErrorListener {
        void onError(PickerFragment<?> fragment, FacebookException error);
    }

    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    OnErrorListener onErrorListener;
    OnDoneButtonClickedListener onDoneButtonClickedListener;

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
        onDoneButtonClickedListener = listener;
    }
}
