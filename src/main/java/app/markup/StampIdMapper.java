/*
 * Maps a stamp's name, by exact string match, to one of five stamp-tool resource ids, returning 0
 * for a null stamp or any name not listed.
 */
package app.markup;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomStamp;

public class StampIdMapper {
  public int getStampToolId(DaltetroDomStamp stamp) {
    if (stamp == null) {
      return 0;
    }

    if (stamp.getStampName().equals("com.evernote.daltetro.question")) {
      return R.id.stamp_tool_dot_question;
    }

    if (stamp.getStampName().equals("com.evernote.daltetro.rejected")) {
      return R.id.stamp_tool_dot_x;
    }

    if (stamp.getStampName().equals("com.evernote.daltetro.approved")) {
      return R.id.stamp_tool_dot_check;
    }

    if (stamp.getStampName().equals("com.evernote.daltetro.exclaim")) {
      return R.id.stamp_tool_dot_notice;
    }

    if (stamp.getStampName().equals("com.evernote.daltetro.perfect")) {
      return R.id.stamp_tool_dot_heart;
    }

    return 0;
  }
}
