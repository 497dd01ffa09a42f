/*
 * Loads the hot tag list from the active account's service and keeps the parsed result in one
 * shared instance. getHotTags hands back the cached list, and while none is cached it starts
 * loadHotTags. So the first call returns null and the data arrives later through TagListCallback.
 * Each successful response replaces the cached list, and a response that fails to parse clears it,
 * so the next getHotTags call fetches again.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.discoveryinxiang.model.PopTagList;

import callback.ResponseCallback;
import http.HttpClient;
import logging2.TagLogger;

public class HotTagManager {

  protected static final TagLogger LOGGER = TagLogger.forClass(HotTagManager.class);
  private PopTagList tagList;

  public static HotTagManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private HotTagManager() {

  }

  public interface TagListCallback {

    void onTagsLoaded(PopTagList tags);

    void onLoadFailed();
  }

  /**
   * Returns at once; a null result means a request was started and the callback will report its
   * outcome.
   */
  public PopTagList getHotTags(TagListCallback callback) {
    if (tagList == null) {
      loadHotTags(callback);
    }
    return tagList;
  }

  public void loadHotTags(final TagListCallback callback) {
    String baseUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
    HttpClient.getInstance().newRequest()
        .url(baseUrl + "/third/discovery/client/restful/public/tag/hot")
        .addParam("pageSize", "50")
        .addParam("pageNum", "0")
        .execute(new ResponseCallback() {
          @Override
          public void onFailure(int errorCode, String errorMsg) {

            LOGGER.info("everhub_list_data 请求异常：" + errorMsg);
            if (callback != null) {
              callback.onLoadFailed();
            }
          }

          @Override
          public void onSuccess(int errorCode, String responseData) {

            LOGGER.info("everhub_list_data 请求结束：" + responseData);
            try {
              // A malformed body leaves tagList null, which getHotTags treats as not yet loaded.
              tagList = new Gson().fromJson(responseData, PopTagList.class);
            } catch (JsonParseException e) {
              tagList = null;
            }
            if (callback != null) {
              callback.onTagsLoaded(tagList);
            }
          }
        });
  }

  private static class InstanceHolder {

    private static HotTagManager INSTANCE = new HotTagManager();
  }
}
