/*
 * Builds the drawer groups and refreshes marketing info, then posts an ApplyGroupListTask to the
 * fragment's handler to apply the result.
 */
package com.evernote.ui;

import java.util.List;

import promotion.PromotionUtils;

class HomeDrawerFragment$PopulateGroupTask
	implements Runnable
{

	public void run()
	{
		List<HomeDrawerFragment.DrawerGroup> list;
		try
		{
			list = fragment.buildGroups();
		}
		catch (Exception exception)
		{
			// A failed build is logged and a null list is still passed on, so the apply step runs
			// either way.
			HomeDrawerFragment.LOG.info("populateGroupList()", exception);
			list = null;
		}
		// initDone is reset first so it stays false if the refresh throws.
		fragment.initDone = false;
		try
		{
			fragment.initDone = PromotionUtils.refreshAndSaveMarketingInfo(fragment.getAccount());
		}
		catch (Exception exception1)
		{
			exception1.printStackTrace();
		}
		fragment.mHandler.post(new HomeDrawerFragment$PopulateGroupTask$ApplyGroupListTask(this, list));
	}

	final boolean expand;
	final HomeDrawerFragment fragment;

	HomeDrawerFragment$PopulateGroupTask(HomeDrawerFragment homedrawerfragment, boolean flag)
	{
		super();
		fragment = homedrawerfragment;
		expand = flag;
	}
}
