/*
 * Applies a group list built off the UI thread to the fragment. It stores the list as the
 * fragment's groups and restores any previous selection. On first use it creates the adapter and
 * attaches it to the list view; on later runs it reuses the adapter and notifies it once the
 * groups are expanded.
 */
package com.evernote.ui;

import java.util.List;

class HomeDrawerFragment$PopulateGroupTask$ApplyGroupListTask
	implements Runnable
{

	// Applies the built group list on the UI thread.
	public void run()
	{
		populateTask.fragment.groups = groupItems;
		populateTask.fragment.ensurePromotionItem();
		if (populateTask.fragment.selectedItemType != HomeDrawerFragment.DrawerItemType.UNKNOWN)
		{
			populateTask.fragment.setSelectedListItem2(populateTask.fragment.selectedItemType, populateTask.fragment.selectedChildKey, false);
		}
		boolean flag;
		if (populateTask.fragment.adapter == null)
		{
			flag = true;
		} else
		{
			flag = false;
		}
		// A newly built adapter already reflects the current groups, so only the reused adapter
		// gets a change notification.
		if (flag)
		{
			populateTask.fragment.adapter = populateTask.fragment.createAdapter();
			populateTask.fragment.expandableList.setAdapter(populateTask.fragment.adapter);
		}
		populateTask.fragment.expandGroups(groupItems);
		if (!flag)
		{
			populateTask.fragment.notifyAdapterChanged();
		}
	}

	final List groupItems;
	final HomeDrawerFragment$PopulateGroupTask populateTask;

	HomeDrawerFragment$PopulateGroupTask$ApplyGroupListTask(HomeDrawerFragment$PopulateGroupTask task, List list)
	{
		super();
		populateTask = task;
		groupItems = list;
	}
}
