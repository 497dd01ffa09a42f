package listener;

/**
 * Told when the number of unread messages changes; -1 when it is unknown.
 */
public interface UnreadCountListener {

    void onUnreadCountChanged(int count);
}
