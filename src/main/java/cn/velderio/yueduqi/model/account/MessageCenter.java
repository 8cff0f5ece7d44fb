package cn.velderio.yueduqi.model.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.velderio.yueduqi.model.post.CommentInfo;
import cn.velderio.yueduqi.model.post.ContentText;
import cn.velderio.yueduqi.model.post.task.CommentCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter {
  private List listeners = new ArrayList();
  private int unreadReplies = 0;
  int totalReplies = 0;
  long replyMinTime = 0L;
  private RepliedMessagesLoader replyLoader;
  private int unreadMessages = 0;
  int totalMessages = 0;
  long messageMinTime = 0L;
  private MessagesLoader messageLoader;
  private List replies = new ArrayList();
  private List messages = new ArrayList();

  void parseReplies(JSONObject data) {
    if (data.has("messages")) {
      if (data.has("min_t")) {
        this.replyMinTime = data.optLong("min_t", 0L);
      }

      JSONArray replies = data.optJSONArray("messages");
      try {
        for (int i = 0; i < replies.length(); ++i) {
          CommentInfo info = new CommentInfo(replies.getJSONObject(i));
          this.replies.add(info);
        }
      } catch (JSONException e) {}
    }
  }

  void parseMessages(JSONObject data) {
    if (data.has("messages")) {
      if (data.has("min_t")) {
        this.messageMinTime = data.optLong("min_t", 0L);
      }

      JSONArray messages = data.optJSONArray("messages");
      if (messages != null) {
        try {
          for (int i = 0; i < messages.length(); ++i) {
            ContentText msg = new ContentText(messages.getJSONObject(i));
            this.messages.add(msg);
          }
        } catch (JSONException e) {}
      }
    }
  }

  public void addListener(MessageListener listener) {
    this.listeners.add(listener);
  }

  public void loadReplies(CommentCallback callback) {
    if (this.replyLoader != null) {
      this.replyLoader.request.cancelRequest();
    }
    this.replyLoader = new RepliedMessagesLoader(this, callback);
    this.replyLoader.requestReplies();
  }

  /** The unread counts the re-auth reply carries; badge listeners redraw. */
  void setUnread(int replies, int messages) {
    this.unreadReplies = replies;
    this.unreadMessages = messages;
    notifyListeners(true, null);
  }

  public void notifyListeners(boolean success, String error) {
    Iterator it = new ArrayList(this.listeners).iterator();
    while (it.hasNext()) {
      MessageListener listener = (MessageListener)it.next();
      listener.onMessageResult(success, error);
    }
  }

  public boolean hasMoreReplies() {
    return this.totalReplies > this.replies.size();
  }

  public void removeListener(MessageListener listener) {
    this.listeners.remove(listener);
  }

  public void loadMessages(CommentCallback callback) {
    if (this.messageLoader != null) {
      this.messageLoader.request.cancelRequest();
    }
    this.messageLoader = new MessagesLoader(this, callback);
    this.messageLoader.requestMessages();
  }

  public boolean hasMoreMessages() {
    return this.totalMessages > this.messages.size();
  }

  public List getReplies() {
    return this.replies;
  }

  public List getMessages() {
    return this.messages;
  }

  public void clearReplies() {
    this.unreadReplies = 0;
    this.replyMinTime = 0L;
    this.replies.clear();
  }

  public void clearMessages() {
    this.unreadMessages = 0;
    this.totalMessages = 0;
    this.messageMinTime = 0L;
    this.messages.clear();
  }

  public String getTotalBadge() {
    int total = this.unreadReplies + this.unreadMessages;
    if (total >= 100) {
      return "99+";
    }
    if (total == 0) {
      return null;
    }
    return String.valueOf(total);
  }

  public String getReplyBadge() {
    if (this.unreadReplies >= 100) {
      return "99+";
    }
    if (this.unreadReplies == 0) {
      return null;
    }
    return String.valueOf(this.unreadReplies);
  }

  public String getMessageBadge() {
    if (this.unreadMessages >= 100) {
      return "99+";
    }
    if (this.unreadMessages == 0) {
      return null;
    }
    return String.valueOf(this.unreadMessages);
  }
}
