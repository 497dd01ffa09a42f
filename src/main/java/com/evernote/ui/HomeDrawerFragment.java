package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.help.Tutorial;
import com.evernote.ui.phone.DrawerNoteListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.TagLogger;

/**
 * The navigation drawer: groups of places (notes, promotions, settings) in an expandable list.
 * The groups are built on a worker thread (PopulateGroupTask) and applied on the main thread.
 */
public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHost {

    static final TagLogger LOG = TagLogger.forClass(HomeDrawerFragment.class);

    /** The first of this fragment's dialog ids; the tutorial dialog is the next one. */
    private static final int DIALOG_ID = 3675;
    private static final int DIALOG_TUTORIAL_DONE = DIALOG_ID + 1;

    public enum DrawerItemType {
        UNKNOWN, NOTES, PROMOTIONS, SETTINGS
    }

    /**
     * One group row of the drawer and the child rows under it.
     */
    public static class DrawerGroup {
        public final DrawerItemType type;
        public final String title;
        public final List<DrawerChild> children;

        public DrawerGroup(DrawerItemType type, String title, List<DrawerChild> children) {
            this.type = type;
            this.title = title;
            this.children = children;
        }
    }

    /**
     * A child row: key tells it apart from its siblings.
     */
    public static class DrawerChild {
        public final String key;
        public final String title;

        public DrawerChild(String key, String title) {
            this.key = key;
            this.title = title;
        }
    }

    List<DrawerGroup> groups;
    boolean initDone;
    DrawerItemType selectedItemType = DrawerItemType.UNKNOWN;
    String selectedChildKey;
    DrawerAdapter adapter;
    ExpandableListView expandableList;
    private View maskView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.drawer_frag_layout, container, false);
        expandableList = view.findViewById(R.id.list);
        maskView = view.findViewById(R.id.drawer_overlay);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                DrawerGroup group = groups.get(groupPosition);
                if (!group.children.isEmpty()) {
                    return false;
                }
                onItemClicked(group.type, null);
                return true;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                DrawerGroup group = groups.get(groupPosition);
                onItemClicked(group.type, group.children.get(childPosition).key);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateGroupList(false);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        populateGroupList(false);
        return false;
    }

    /**
     * Builds the groups on a worker thread; expand opens every group once they are applied.
     */
    void populateGroupList(boolean expand) {
        new Thread(new HomeDrawerFragment$PopulateGroupTask(this, expand)).start();
    }

    /**
     * The groups of the drawer. Runs on a worker thread.
     */
    List<DrawerGroup> buildGroups() {
        Context context = mActivity != null ? mActivity : getContext();
        List<DrawerGroup> result = new ArrayList<>();
        result.add(new DrawerGroup(DrawerItemType.NOTES, context.getString(R.string.notes), Collections.<DrawerChild>emptyList()));
        result.add(new DrawerGroup(DrawerItemType.SETTINGS, context.getString(R.string.settings), Collections.<DrawerChild>emptyList()));
        return result;
    }

    /**
     * Adds the promotions row once the marketing info has been loaded (initDone).
     */
    void ensurePromotionItem() {
        if (groups == null || !initDone || mActivity == null) {
            return;
        }
        for (DrawerGroup group : groups) {
            if (group.type == DrawerItemType.PROMOTIONS) {
                return;
            }
        }
        groups.add(groups.size() - 1, new DrawerGroup(DrawerItemType.PROMOTIONS,
                mActivity.getString(R.string.promotions), Collections.<DrawerChild>emptyList()));
    }

    void setSelectedListItem2(DrawerItemType type, String childKey, boolean notify) {
        selectedItemType = type;
        selectedChildKey = childKey;
        if (notify) {
            notifyAdapterChanged();
        }
    }

    DrawerAdapter createAdapter() {
        return new DrawerAdapter();
    }

    void expandGroups(List<DrawerGroup> list) {
        if (list == null || expandableList == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).children.isEmpty()) {
                expandableList.expandGroup(i);
            }
        }
    }

    void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onItemClicked(DrawerItemType type, String childKey) {
        if (mActivity == null) {
            return;
        }
        setSelectedListItem2(type, childKey, true);
        Intent intent;
        switch (type) {
            case NOTES:
                intent = new Intent(mActivity, DrawerNoteListActivity.class);
                intent.putExtra("FILTER_BY", 0);
                break;
            case PROMOTIONS:
                intent = new Intent(mActivity, PromotionListActivity.class);
                break;
            case SETTINGS:
                intent = new Intent(mActivity, EvernotePreferenceActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        if (mActivity instanceof DrawerAbstractActivity) {
            ((DrawerAbstractActivity) mActivity).closeDrawer();
        }
    }

    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle extras) {
        switch (id) {
            case DOCUMENT_SAVED:
            case ACCESS_ANYWHERE:
            case USE_EVERNOTE:
            case CHECKLIST_STEP_4_SUCCESS_DIALOG:
                Tutorial.TutorialStep step = new HomeDrawerFragment$TutorialStepCallback(this, id, null, null, id, DIALOG_TUTORIAL_DONE);
                mLoadedTutorialSteps.put(id, step);
                return step;
            default:
                return null;
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        if (maskView != null) {
            maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getDialogId() {
        return DIALOG_ID;
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id != DIALOG_TUTORIAL_DONE) {
            return super.buildDialog(id);
        }
        return new AlertDialog.Builder(mActivity)
                .setMessage(R.string.tutorial_step_done)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public String getGAName() {
        return "HomeDrawerFragment";
    }

    /**
     * Group rows and child rows as plain text rows; the selected row is shown activated.
     */
    class DrawerAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public DrawerGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public DrawerChild getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
            DrawerGroup group = getGroup(groupPosition);
            view.setText(group.title);
            view.setActivated(group.type == selectedItemType && selectedChildKey == null);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            DrawerChild child = getChild(groupPosition, childPosition);
            view.setText(child.title);
            view.setActivated(getGroup(groupPosition).type == selectedItemType && child.key.equals(selectedChildKey));
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
