// Stand-in for the Facebook SDK's FriendPickerFragment. There is no network: the picker offers the
// friends in `friends` (what the service would answer) as a checkable list under a Done button; a
// null list stands for no session, and loading then reports an error.
package com.facebook.widget;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

    /** The friends the service would answer with; null: no session. */
    public static List<GraphUser> friends;

    private final List<GraphUser> offered = new ArrayList<GraphUser>();
    private ArrayAdapter<GraphUser> adapter;
    private ListView list;

    /** The platform's, when it restores the picker with its arguments. */
    public FriendPickerFragment() {
    }

    public FriendPickerFragment(Bundle args) {
        setArguments(args);
    }

    /** Every field is always there, so nothing needs asking for. */
    public void setExtraFields(Collection<String> fields) {
    }

    public void loadData(boolean forceReload) {
        if (friends == null) {
            if (onErrorListener != null) {
                onErrorListener.onError(this, new FacebookException("No open session"));
            }
            return;
        }
        offered.clear();
        offered.addAll(friends);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<GraphUser> getSelection() {
        List<GraphUser> selection = new ArrayList<GraphUser>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < offered.size(); i++) {
            if (checked.get(i)) {
                selection.add(offered.get(i));
            }
        }
        return selection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean multiSelect = getArguments() == null
                || getArguments().getBoolean("com.facebook.widget.FriendPickerFragment.MultiSelect", true);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(inflater.getContext());
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDoneButtonClickedListener != null) {
                    onDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
                }
            }
        });
        list = new ListView(inflater.getContext());
        list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<GraphUser>(inflater.getContext(),
                multiSelect ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice, offered);
        list.setAdapter(adapter);
        layout.addView(done);
        layout.addView(list);
        return layout;
    }
}
