/*
 * Carries nine optional URL strings and converts them to and from Thrift's struct encoding, using
 * field ids 1 to 9. A field counts as present only when its string is non-null, and equals, write
 * and the isSet methods all build on that rule. read assigns each string whose id and wire type
 * match and skips everything else. write emits the non-null strings in id order and then a stop
 * marker. The member fields are declared in a different order from their ids, so the descriptors,
 * not the declaration order, fix the wire layout.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserUrls implements TBase<UserUrls> {
  private static final TStruct structDesc = new TStruct("UserUrls");
  /**
   * Each descriptor pairs a field name with its id and the STRING type; write uses these ids, and
   * read's switch cases must use the same ones.
   */
  private static final TField noteStoreUrlField = new TField("noteStoreUrl", TType.STRING, (short) 1);
  private static final TField webApiUrlPrefixField = new TField("webApiUrlPrefix", TType.STRING, (short) 2);
  private static final TField userStoreUrlField = new TField("userStoreUrl", TType.STRING, (short) 3);
  private static final TField utilityUrlField = new TField("utilityUrl", TType.STRING, (short) 4);
  private static final TField messageStoreUrlField = new TField("messageStoreUrl", TType.STRING, (short) 5);
  private static final TField userWebSocketUrlField = new TField("userWebSocketUrl", TType.STRING, (short) 6);
  private static final TField communicationEngineUrlField = new TField("communicationEngineUrl", TType.STRING, (short) 7);
  private static final TField workspaceDashboardUrlField = new TField("workspaceDashboardUrl", TType.STRING, (short) 8);
  private static final TField workspaceDirectoryUrlField = new TField("workspaceDirectoryUrl", TType.STRING, (short) 9);
  /**
   * Declared out of id order; any member left null is absent from the encoded struct and compares
   * as unset in equals.
   */
  private String communicationEngineUrl;
  private String noteStoreUrl;
  private String userStoreUrl;
  private String userWebSocketUrl;
  private String workspaceDashboardUrl;
  private String workspaceDirectoryUrl;
  private String utilityUrl;
  private String messageStoreUrl;
  private String webApiUrlPrefix;

  /**
   * For each of the nine fields in id order, both sides must be unset or both must hold equal
   * strings; one side set and the other null is unequal. A null or non-UserUrls argument returns
   * false before the identity check.
   */
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof UserUrls)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    UserUrls other = (UserUrls) object;
    boolean thisSet = isSetNoteStoreUrl();
    boolean otherSet = other.isSetNoteStoreUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      // String equality is exact and case-sensitive, so URLs that differ only in letter case or a
      // trailing slash are unequal.
      if (!noteStoreUrl.equals(other.noteStoreUrl)) {
        return false;
      }
    }
    thisSet = isSetWebApiUrlPrefix();
    otherSet = other.isSetWebApiUrlPrefix();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!webApiUrlPrefix.equals(other.webApiUrlPrefix)) {
        return false;
      }
    }
    thisSet = isSetUserStoreUrl();
    otherSet = other.isSetUserStoreUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!userStoreUrl.equals(other.userStoreUrl)) {
        return false;
      }
    }
    thisSet = isSetUtilityUrl();
    otherSet = other.isSetUtilityUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!utilityUrl.equals(other.utilityUrl)) {
        return false;
      }
    }
    thisSet = isSetMessageStoreUrl();
    otherSet = other.isSetMessageStoreUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!messageStoreUrl.equals(other.messageStoreUrl)) {
        return false;
      }
    }
    thisSet = isSetUserWebSocketUrl();
    otherSet = other.isSetUserWebSocketUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!userWebSocketUrl.equals(other.userWebSocketUrl)) {
        return false;
      }
    }
    thisSet = isSetCommunicationEngineUrl();
    otherSet = other.isSetCommunicationEngineUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!communicationEngineUrl.equals(other.communicationEngineUrl)) {
        return false;
      }
    }
    thisSet = isSetWorkspaceDashboardUrl();
    otherSet = other.isSetWorkspaceDashboardUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!workspaceDashboardUrl.equals(other.workspaceDashboardUrl)) {
        return false;
      }
    }
    thisSet = isSetWorkspaceDirectoryUrl();
    otherSet = other.isSetWorkspaceDirectoryUrl();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!workspaceDirectoryUrl.equals(other.workspaceDirectoryUrl)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Each getter returns null for a field that was never set or was cleared; the matching isSet
   * method reports the same condition as a boolean.
   */
  public String getCommunicationEngineUrl() {
    return communicationEngineUrl;
  }

  public String getMessageStoreUrl() {
    return messageStoreUrl;
  }

  public String getNoteStoreUrl() {
    return noteStoreUrl;
  }

  public String getUserStoreUrl() {
    return userStoreUrl;
  }

  public String getUserWebSocketUrl() {
    return userWebSocketUrl;
  }

  public String getUtilityUrl() {
    return utilityUrl;
  }

  public String getWebApiUrlPrefix() {
    return webApiUrlPrefix;
  }

  public String getWorkspaceDashboardUrl() {
    return workspaceDashboardUrl;
  }

  public String getWorkspaceDirectoryUrl() {
    return workspaceDirectoryUrl;
  }

  /**
   * All instances share one hash, which stays consistent with equals because equal objects get
   * equal hashes.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Presence comes from non-null alone, so an empty string still counts as set and is written.
   */
  public boolean isSetCommunicationEngineUrl() {
    return communicationEngineUrl != null;
  }

  public boolean isSetMessageStoreUrl() {
    return messageStoreUrl != null;
  }

  public boolean isSetNoteStoreUrl() {
    return noteStoreUrl != null;
  }

  public boolean isSetUserStoreUrl() {
    return userStoreUrl != null;
  }

  public boolean isSetUserWebSocketUrl() {
    return userWebSocketUrl != null;
  }

  public boolean isSetUtilityUrl() {
    return utilityUrl != null;
  }

  public boolean isSetWebApiUrlPrefix() {
    return webApiUrlPrefix != null;
  }

  public boolean isSetWorkspaceDashboardUrl() {
    return workspaceDashboardUrl != null;
  }

  public boolean isSetWorkspaceDirectoryUrl() {
    return workspaceDirectoryUrl != null;
  }

  /**
   * Loops until a field of stop type 0. For ids 1 to 9 a value is taken only when its wire type is
   * 11 (string); otherwise it is skipped.
   */
  @Override
  public void read(TProtocol protocol)
          throws TException {
    // Nothing is reset first, so fields absent from the input keep their previous values, and a
    // repeated id overwrites the earlier string.
    protocol.readStructBegin();
    for (; ; ) {
      TField field = protocol.readFieldBegin();
      byte i = field.type;
      if (i == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (field.id) {
        case 1:
          // An id that matches but arrives with another type is skipped, leaving noteStoreUrl at
          // its prior value; the same holds for every case below.
          if (i == 11) {
            noteStoreUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 2:
          if (i == 11) {
            webApiUrlPrefix = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 3:
          if (i == 11) {
            userStoreUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 4:
          if (i == 11) {
            utilityUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 5:
          if (i == 11) {
            messageStoreUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 6:
          if (i == 11) {
            userWebSocketUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 7:
          if (i == 11) {
            communicationEngineUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 8:
          if (i == 11) {
            workspaceDashboardUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 9:
          if (i == 11) {
            workspaceDirectoryUrl = protocol.readString();
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        // Unknown ids are skipped rather than rejected, so input carrying extra fields still
        // decodes.
        default:
          TProtocolUtil.skip(protocol, i);
      }
      // readFieldEnd runs after every field, whether it was stored or skipped, keeping the reader
      // positioned at the next field header.
      protocol.readFieldEnd();
    }
  }

  /**
   * Setters store the given reference directly; passing null has the same effect as the matching
   * IsSet(false) call.
   */
  public void setCommunicationEngineUrl(String communicationEngineUrl) {
    this.communicationEngineUrl = communicationEngineUrl;
  }

  /**
   * Passing false clears the field; passing true leaves it unchanged, because a field becomes set
   * only by assigning a non-null string.
   */
  public void setCommunicationEngineUrlIsSet(boolean value) {
    if (!value) {
      communicationEngineUrl = null;
    }
  }

  public void setMessageStoreUrl(String messageStoreUrl) {
    this.messageStoreUrl = messageStoreUrl;
  }

  public void setMessageStoreUrlIsSet(boolean value) {
    if (!value) {
      messageStoreUrl = null;
    }
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value) {
      noteStoreUrl = null;
    }
  }

  public void setUserStoreUrl(String userStoreUrl) {
    this.userStoreUrl = userStoreUrl;
  }

  public void setUserStoreUrlIsSet(boolean value) {
    if (!value) {
      userStoreUrl = null;
    }
  }

  public void setUserWebSocketUrl(String userWebSocketUrl) {
    this.userWebSocketUrl = userWebSocketUrl;
  }

  public void setUserWebSocketUrlIsSet(boolean value) {
    if (!value) {
      userWebSocketUrl = null;
    }
  }

  public void setUtilityUrl(String utilityUrl) {
    this.utilityUrl = utilityUrl;
  }

  public void setUtilityUrlIsSet(boolean value) {
    if (!value) {
      utilityUrl = null;
    }
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value) {
      webApiUrlPrefix = null;
    }
  }

  public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
    this.workspaceDashboardUrl = workspaceDashboardUrl;
  }

  public void setWorkspaceDashboardUrlIsSet(boolean value) {
    if (!value) {
      workspaceDashboardUrl = null;
    }
  }

  public void setWorkspaceDirectoryUrl(String workspaceDirectoryUrl) {
    this.workspaceDirectoryUrl = workspaceDirectoryUrl;
  }

  public void setWorkspaceDirectoryUrlIsSet(boolean value) {
    if (!value) {
      workspaceDirectoryUrl = null;
    }
  }

  /**
   * Emits only set fields, in id order 1 to 9, each framed by writeFieldBegin and writeFieldEnd.
   * An instance with nothing set encodes as just the struct begin, stop marker and struct end.
   */
  @Override
  public void write(TProtocol protocol)
          throws TException {
    protocol.writeStructBegin(structDesc);
    // Example: with only noteStoreUrl and userStoreUrl set, the output carries fields 1 and 3 and
    // then the stop marker.
    if (isSetNoteStoreUrl()) {
      protocol.writeFieldBegin(noteStoreUrlField);
      protocol.writeString(noteStoreUrl);
      protocol.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      protocol.writeFieldBegin(webApiUrlPrefixField);
      protocol.writeString(webApiUrlPrefix);
      protocol.writeFieldEnd();
    }
    if (isSetUserStoreUrl()) {
      protocol.writeFieldBegin(userStoreUrlField);
      protocol.writeString(userStoreUrl);
      protocol.writeFieldEnd();
    }
    if (isSetUtilityUrl()) {
      protocol.writeFieldBegin(utilityUrlField);
      protocol.writeString(utilityUrl);
      protocol.writeFieldEnd();
    }
    if (isSetMessageStoreUrl()) {
      protocol.writeFieldBegin(messageStoreUrlField);
      protocol.writeString(messageStoreUrl);
      protocol.writeFieldEnd();
    }
    if (isSetUserWebSocketUrl()) {
      protocol.writeFieldBegin(userWebSocketUrlField);
      protocol.writeString(userWebSocketUrl);
      protocol.writeFieldEnd();
    }
    if (isSetCommunicationEngineUrl()) {
      protocol.writeFieldBegin(communicationEngineUrlField);
      protocol.writeString(communicationEngineUrl);
      protocol.writeFieldEnd();
    }
    if (isSetWorkspaceDashboardUrl()) {
      protocol.writeFieldBegin(workspaceDashboardUrlField);
      protocol.writeString(workspaceDashboardUrl);
      protocol.writeFieldEnd();
    }
    if (isSetWorkspaceDirectoryUrl()) {
      protocol.writeFieldBegin(workspaceDirectoryUrlField);
      protocol.writeString(workspaceDirectoryUrl);
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends read's loop, so it must follow the last field.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
