/*
 * Holds four optional values, an AuthErrorCode status, a set of BusinessInviteInfo entries, a
 * BusinessUserType and a LoginIdentityInfo, and converts them to and from Thrift's field-tagged
 * struct encoding. A field counts as present only when it is non-null, and the isSet methods,
 * equals, read and write all rely on that rule. read fills fields by matching id and wire type and
 * skips anything else. write emits the non-null fields in id order 1 to 4 and then a stop marker.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoginInfo
        implements TBase<LoginInfo> {
  private static final TStruct structDesc = new TStruct("LoginInfo");
  /**
   * Each descriptor pairs a field id from 1 to 4 with its Thrift type; read's switch checks the
   * same ids and types when decoding.
   */
  private static final TField loginStatusField = new TField("loginStatus", TType.I32, (short) 1);
  private static final TField pendingInvitesField = new TField("pendingInvites", TType.SET, (short) 2);
  private static final TField businessUserTypeField = new TField("businessUserType", TType.I32, (short) 3);
  private static final TField identityInfoField = new TField("identityInfo", TType.STRUCT, (short) 4);
  private AuthErrorCode loginStatus;
  private Set<BusinessInviteInfo> pendingInvites;
  private BusinessUserType businessUserType;
  private LoginIdentityInfo identityInfo;

  public LoginInfo() {
  }

  public LoginInfo(AuthErrorCode loginStatus, Set<BusinessInviteInfo> pendingInvites, BusinessUserType businessUserType) {
    this();
    this.loginStatus = loginStatus;
    this.pendingInvites = pendingInvites;
    this.businessUserType = businessUserType;
  }

  /**
   * Creates the set on the first add, so a null field becomes a one-element HashSet; an invite
   * equal to one already held is not added twice.
   */
  public void addToPendingInvites(BusinessInviteInfo invite) {
    if (pendingInvites == null) {
      pendingInvites = new HashSet<>();
    }
    pendingInvites.add(invite);
  }

  /**
   * Two instances are equal when, for each field, both are unset or both are set and equal. A null
   * or non-LoginInfo argument returns false before the identity shortcut.
   */
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof LoginInfo)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    LoginInfo other = (LoginInfo) object;
    boolean thisSet = isSetLoginStatus();
    boolean otherSet = other.isSetLoginStatus();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!loginStatus.equals(other.loginStatus)) {
        return false;
      }
    }
    thisSet = isSetPendingInvites();
    otherSet = other.isSetPendingInvites();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!pendingInvites.equals(other.pendingInvites)) {
        return false;
      }
    }
    thisSet = isSetBusinessUserType();
    otherSet = other.isSetBusinessUserType();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!businessUserType.equals(other.businessUserType)) {
        return false;
      }
    }
    thisSet = isSetIdentityInfo();
    otherSet = other.isSetIdentityInfo();
    if (thisSet || otherSet) {
      if (!thisSet || !otherSet) {
        return false;
      }
      if (!identityInfo.equals(other.identityInfo)) {
        return false;
      }
    }
    return true;
  }

  public BusinessUserType getBusinessUserType() {
    return businessUserType;
  }

  public LoginIdentityInfo getIdentityInfo() {
    return identityInfo;
  }

  public AuthErrorCode getLoginStatus() {
    return loginStatus;
  }

  /**
   * Returns the stored set itself, not a copy, so changes made through it alter this object and
   * what write sends.
   */
  public Set<BusinessInviteInfo> getPendingInvites() {
    return pendingInvites;
  }

  /**
   * Every instance returns the same hash, which keeps hashCode consistent with equals whatever the
   * field values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public boolean isSetBusinessUserType() {
    return businessUserType != null;
  }

  public boolean isSetIdentityInfo() {
    return identityInfo != null;
  }

  public boolean isSetLoginStatus() {
    return loginStatus != null;
  }

  public boolean isSetPendingInvites() {
    return pendingInvites != null;
  }

  /**
   * Reads fields until the stop type 0 appears. Each case accepts its field only with the expected
   * wire type (8 for the two enums, 14 for the set, 12 for the struct) and otherwise skips the
   * value, so unknown ids or mismatched types leave the member as it was.
   */
  @Override
  public void read(TProtocol protocol)
          throws TException {
    // Nothing is reset first, so fields missing from the input keep whatever value they had before
    // read was called.
    protocol.readStructBegin();
    while (true) {
      TField field = protocol.readFieldBegin();
      byte i = field.type;
      if (i == 0) {
        protocol.readStructEnd();
        return;
      }
      switch (field.id) {
        case 3:
          if (i == 8) {
            // Stores whatever findByValue returns for the raw integer; if that is null, the field
            // reads as unset.
            businessUserType = BusinessUserType.findByValue(protocol.readI32());
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 2:
          if (i == 14) {
            TSet set = protocol.readSetBegin();
            // Any previous set is replaced, not merged, and capacity is twice the declared count.
            // Entries that compare equal collapse, so the final size can be smaller than set.size,
            // and a declared size of 0 yields an empty but non-null set.
            pendingInvites = new HashSet<>(set.size * 2);
            for (int j = 0; ; j++) {
              if (j >= set.size) {
                protocol.readSetEnd();
                break;
              }
              BusinessInviteInfo invite = new BusinessInviteInfo();
              invite.read(protocol);
              pendingInvites.add(invite);
            }
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 1:
          if (i == 8) {
            loginStatus = AuthErrorCode.findByValue(protocol.readI32());
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        case 4:
          if (i == 12) {
            identityInfo = new LoginIdentityInfo();
            identityInfo.read(protocol);
          } else {
            TProtocolUtil.skip(protocol, i);
          }
          break;
        default:
          TProtocolUtil.skip(protocol, i);
      }
      protocol.readFieldEnd();
    }
  }

  public void setBusinessUserType(BusinessUserType businessUserType) {
    this.businessUserType = businessUserType;
  }

  /**
   * Passing false clears the field; passing true does nothing, because presence comes only from
   * the field being non-null.
   */
  public void setBusinessUserTypeIsSet(boolean value) {
    if (!value) {
      businessUserType = null;
    }
  }

  public void setIdentityInfo(LoginIdentityInfo identityInfo) {
    this.identityInfo = identityInfo;
  }

  public void setIdentityInfoIsSet(boolean value) {
    if (!value) {
      identityInfo = null;
    }
  }

  public void setLoginStatus(AuthErrorCode loginStatus) {
    this.loginStatus = loginStatus;
  }

  public void setLoginStatusIsSet(boolean value) {
    if (!value) {
      loginStatus = null;
    }
  }

  public void setPendingInvites(Set<BusinessInviteInfo> pendingInvites) {
    this.pendingInvites = pendingInvites;
  }

  public void setPendingInvitesIsSet(boolean value) {
    if (!value) {
      pendingInvites = null;
    }
  }

  /**
   * Writes fields in id order 1 to 4, each only when non-null. The set header announces
   * pendingInvites.size() struct elements, and the iterator then writes exactly that many.
   */
  @Override
  public void write(TProtocol protocol)
          throws TException {
    protocol.writeStructBegin(structDesc);
    if (loginStatus != null) {
      protocol.writeFieldBegin(loginStatusField);
      protocol.writeI32(loginStatus.getValue());
      protocol.writeFieldEnd();
    }
    if (pendingInvites != null) {
      protocol.writeFieldBegin(pendingInvitesField);
      protocol.writeSetBegin(new TSet(TType.STRUCT, pendingInvites.size()));
      Iterator<BusinessInviteInfo> iterator = pendingInvites.iterator();
      while (iterator.hasNext()) {
        iterator.next().write(protocol);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
    }
    if (businessUserType != null) {
      protocol.writeFieldBegin(businessUserTypeField);
      protocol.writeI32(businessUserType.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetIdentityInfo()) {
      protocol.writeFieldBegin(identityInfoField);
      identityInfo.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
