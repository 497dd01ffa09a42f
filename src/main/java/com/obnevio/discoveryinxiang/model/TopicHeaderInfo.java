package com.obnevio.discoveryinxiang.model;

/**
 * The head of a topic or tag list: a cover image address and a description. Either may be empty;
 * the list hides what is missing.
 */
public class TopicHeaderInfo {

  public String url;
  public String desc;

  public TopicHeaderInfo(String url, String desc) {
    this.url = url;
    this.desc = desc;
  }
}
