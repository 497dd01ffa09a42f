/*
 * Keeps search keywords in one preference string, oldest first, each followed by the ">-<"
 * separator. Adds and removals load the whole list, edit it and write it back, while reads split
 * the string and reverse it so the newest comes first.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 历史搜迹管理类
 */
public class SearchHistory {

	/**
	 * 清除历史搜索记录
	 */
	public static void clearSearchHistory(Context context) {
		SharedPreferences preferences = PreferenceStore
				.getPreferences(context);
		preferences.edit().remove("everhub_search_history").apply();
	}

	/**
	 * 获得最近的5条搜索记录
	 */
	public static List<String> getRecentSearches(Context context) {
		List<String> array = loadHistoryList(context);
		// Reversing the oldest-first list puts the newest first; with eight saved terms, the last
		// five added come back, newest first.
		java.util.Collections.reverse(array);
		int size = array.size();
		if (size > 5)
			return array.subList(0, 5);
		return array;
	}

	private static String[] loadHistoryArray(Context context) {
		SharedPreferences preferences = PreferenceStore
				.getPreferences(context);
		String tmp = preferences.getString(
				"everhub_search_history", null);
		String[] array = {};
		// split drops the trailing empty piece left by the final separator, so "a>-<b>-<" yields
		// two items.
		if (!TextUtils.isEmpty(tmp))
			array = tmp.split(">-<");
		return array;
	}

	private static List<String> loadHistoryList(Context context) {
		return new ArrayList<String>(
				Arrays.asList(loadHistoryArray(context)));
	}

	/**
	 * 添加搜索历史
	 *
	 * @param keyword
	 *            搜索词
	 */
	public static void addSearchHistory(Context context, String keyword) {
		if (TextUtils.isEmpty(keyword))
			return;
		List<String> list = loadHistoryList(context);
		// Removing an existing copy before appending moves a repeated keyword to the newest end
		// instead of storing it twice.
		if (!list.isEmpty() && list.contains(keyword)) {
			list.remove(keyword);
		}
		int size = list.size();
		final int MAX_SIZE = 50;
		// At exactly 50 entries the oldest is dropped before the append, so the count stays at 50.
		if (size == MAX_SIZE) {
			list.remove(0);
		}
		list.add(keyword);
		saveHistory(context, list);
	}

	/**
	 * 删除某条搜索记录
	 */
	public static void removeSearchHistory(Context context, String keyword) {
		if (TextUtils.isEmpty(keyword))
			return;
		List<String> list = loadHistoryList(context);
		if (!list.isEmpty()) {
			if (list.contains(keyword))
				list.remove(keyword);
		}
		saveHistory(context, list);
	}

	private static void saveHistory(Context context, List<String> list) {
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			sb.append(s);
			sb.append(">-<");
		}
		PreferenceStore.getPreferences(context).edit()
				.putString("everhub_search_history", sb.toString()).apply();
	}
}
