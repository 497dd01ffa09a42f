/*
 * Holds a Thrift struct of nine optional fields (a guid, three lists of message identifiers,
 * placements and events, a locale, two int versions, a platform enum and a UI language) and moves
 * it to and from a TProtocol stream. A reference field counts as set when it is non-null. The two
 * int fields keep their set state in a two-slot boolean array, so equals, compareTo, toString, the
 * copy constructor and write all ask the isSet methods rather than the raw values. read() fills
 * fields by wire id, and write() emits only set fields in id order and ends with a stop marker. A
 * static block builds and registers an unmodifiable metadata map, and the nested enum maps wire
 * ids and names to fields.
 */
package app.analytics;

import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldBase;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import thrift.metadata.EnumMetaData;
import thrift.metadata.FieldMetaData;
import thrift.metadata.ListMetaData;
import thrift.metadata.StructMetaData;
import thrift.metadata.TypeMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

public class MessageRequest implements TFieldBase<MessageRequest, MessageRequest.MessageRequestField>, Cloneable, Comparable<MessageRequest> {
  /**
   * Struct descriptor handed to writeStructBegin; it carries only the struct name.
   */
  private static final TStruct STRUCT_DESC = new TStruct("MessageRequest");
  /**
   * The second argument is the Thrift wire type and the third the
   * field id. Both must agree with the cases in read() and with the ids in MessageRequestField.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  private static final TField KNOWN_MESSAGES_FIELD_DESC = new TField("knownMessages", TType.LIST, (short)2);
  private static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", TType.LIST, (short)3);
  private static final TField EVENTS_FIELD_DESC = new TField("events", TType.LIST, (short)4);
  private static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short)5);
  /**
   * Ids 6 and 7 are the only fields whose presence lives in __isset_vector; id 8 is also sent as
   * I32 but carries an enum value.
   */
  private static final TField COMM_ENGINE_JS_VERSION_FIELD_DESC = new TField("commEngineJsVersion", TType.I32, (short)6);
  private static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", TType.I32, (short)7);
  private static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", TType.I32, (short)8);
  private static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", TType.STRING, (short)9);

  /**
   * Null means unset; read(), clear(), setGuid(null) and unsetGuid() move the field between the
   * two states.
   */
  private String guid;
  /**
   * The three list fields stay null until they are assigned, read or grown by an addTo method; an
   * empty non-null list still counts as set and is written as a zero-length list.
   */
  private List<InAppMessageIdentifier> knownMessages;
  private List<Placement> supportedPlacements;
  private List<Event> events;
  private String locale;
  /**
   * Zero is both the default and a legal value, so presence is tracked by slot 0 of
   * __isset_vector, not by the number.
   */
  private int commEngineJsVersion;
  private int nativeClientVersion;
  /**
   * Held as the enum; write() sends getValue() and read() maps the number back through
   * Platform.findByValue.
   */
  private Platform clientType;
  private String uiLanguage;
  /**
   * Slot 0 tracks commEngineJsVersion and slot 1 tracks nativeClientVersion; the copy constructor
   * copies the array whole, using the source's length.
   */
  private boolean[] __isset_vector = new boolean[2];
  /**
   * Filled once in the static block and wrapped as unmodifiable, so callers can read it but not
   * change it.
   */
  public static final Map<MessageRequestField, FieldMetaData> metaDataMap;

  /**
   * Leaves every field unset: the references are null and both isset slots are false.
   */
  public MessageRequest()
  {
  }

  /**
   * Creates the list on first use, so the first add also makes events count as set; a list stored
   * by setEvents is appended to directly, and the caller who passed it sees the change.
   */
  public void addToEvents(Event elem)
  {
    if (this.events == null) {
      this.events = new ArrayList();
    }
    this.events.add(elem);
  }

  /**
   * Same lazy creation as addToEvents; the first call makes knownMessages count as set.
   */
  public void addToKnownMessages(InAppMessageIdentifier elem) {
    if (this.knownMessages == null) {
      this.knownMessages = new ArrayList();
    }
    this.knownMessages.add(elem);
  }

  /**
   * Same lazy creation; each added Placement is later written as its i32 value.
   */
  public void addToSupportedPlacements(Placement elem) {
    if (this.supportedPlacements == null) {
      this.supportedPlacements = new ArrayList();
    }
    this.supportedPlacements.add(elem);
  }

  /**
   * Returns the struct to its freshly built state; the int fields are zeroed as well as unflagged,
   * so the getters give 0 and write() omits them.
   */
  public void clear() {
    this.guid = null;
    this.knownMessages = null;
    this.supportedPlacements = null;
    this.events = null;
    this.locale = null;
    setCommEngineJsVersionIsSet(false);
    this.commEngineJsVersion = 0;
    setNativeClientVersionIsSet(false);
    this.nativeClientVersion = 0;
    this.clientType = null;
    this.uiLanguage = null;
  }

  /**
   * Delegates to the copy constructor, so the element structs in knownMessages and events are
   * rebuilt, while strings and enums are shared.
   */
  public MessageRequest deepCopy()
  {
    return new MessageRequest(this);
  }

  /**
   * Compares field by field in id order. For each field, both unset passes, one set and one unset
   * fails, and both set compares the values. Example: two requests that both lack a guid and both
   * have locale "en" pass those two checks and go on to knownMessages.
   */
  @Override
  public boolean equals(Object that) {
    // Also rejects null, because instanceof is false for null; this happens before the identity
    // shortcut.
    if (!(that instanceof MessageRequest))
      return false;
    if (this == that)
      return true;
    MessageRequest that1 = (MessageRequest) that;

    // The presence checks come first, so the value comparison below runs only when both guids are
    // non-null.
    boolean this_present_guid = isSetGuid();
    boolean that_present_guid = that1.isSetGuid();
    if ((this_present_guid) || (that_present_guid)) {
      if ((!this_present_guid) || (!that_present_guid)) {
        return false;
      }
      if (!this.guid.equals(that1.guid)) {
        return false;
      }
    }

    boolean this_present_knownMessages = isSetKnownMessages();
    boolean that_present_knownMessages = that1.isSetKnownMessages();
    if ((this_present_knownMessages) || (that_present_knownMessages)) {
      if ((!this_present_knownMessages) || (!that_present_knownMessages)) {
        return false;
      }
      if (!this.knownMessages.equals(that1.knownMessages)) {
        return false;
      }
    }

    boolean this_present_supportedPlacements = isSetSupportedPlacements();
    boolean that_present_supportedPlacements = that1.isSetSupportedPlacements();
    if ((this_present_supportedPlacements) || (that_present_supportedPlacements)) {
      if ((!this_present_supportedPlacements) || (!that_present_supportedPlacements)) {
        return false;
      }
      if (!this.supportedPlacements.equals(that1.supportedPlacements)) {
        return false;
      }
    }

    boolean this_present_events = isSetEvents();
    boolean that_present_events = that1.isSetEvents();
    if ((this_present_events) || (that_present_events)) {
      if ((!this_present_events) || (!that_present_events)) {
        return false;
      }
      if (!this.events.equals(that1.events)) {
        return false;
      }
    }

    boolean this_present_locale = isSetLocale();
    boolean that_present_locale = that1.isSetLocale();
    if ((this_present_locale) || (that_present_locale)) {
      if ((!this_present_locale) || (!that_present_locale)) {
        return false;
      }
      if (!this.locale.equals(that1.locale)) {
        return false;
      }
    }

    // The int fields compare flags first, so a set value of 0 differs from an unset field that
    // also holds 0, and two unset fields match whatever numbers they store.
    boolean this_present_commEngineJsVersion = isSetCommEngineJsVersion();
    boolean that_present_commEngineJsVersion = that1.isSetCommEngineJsVersion();
    if ((this_present_commEngineJsVersion) || (that_present_commEngineJsVersion)) {
      if ((!this_present_commEngineJsVersion) || (!that_present_commEngineJsVersion)) {
        return false;
      }
      if (this.commEngineJsVersion != that1.commEngineJsVersion) {
        return false;
      }
    }

    boolean this_present_nativeClientVersion = isSetNativeClientVersion();
    boolean that_present_nativeClientVersion = that1.isSetNativeClientVersion();
    if ((this_present_nativeClientVersion) || (that_present_nativeClientVersion)) {
      if ((!this_present_nativeClientVersion) || (!that_present_nativeClientVersion)) {
        return false;
      }
      if (this.nativeClientVersion != that1.nativeClientVersion) {
        return false;
      }
    }

    boolean this_present_clientType = isSetClientType();
    boolean that_present_clientType = that1.isSetClientType();
    if ((this_present_clientType) || (that_present_clientType)) {
      if ((!this_present_clientType) || (!that_present_clientType)) {
        return false;
      }
      if (!this.clientType.equals(that1.clientType)) {
        return false;
      }
    }

    boolean this_present_uiLanguage = isSetUiLanguage();
    boolean that_present_uiLanguage = that1.isSetUiLanguage();
    if ((this_present_uiLanguage) || (that_present_uiLanguage)) {
      if ((!this_present_uiLanguage) || (!that_present_uiLanguage)) {
        return false;
      }
      if (!this.uiLanguage.equals(that1.uiLanguage)) {
        return false;
      }
    }

    return true;
  }

  public Platform getClientType() {
    return this.clientType;
  }

  public int getCommEngineJsVersion() {
    return this.commEngineJsVersion;
  }

  public List<Event> getEvents() {
    return this.events;
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public Iterator<Event> getEventsIterator() {
    return this.events == null ? null : this.events.iterator();
  }

  /**
   * Reports 0 both for an unset list and for an empty one, so the size alone cannot show presence.
   */
  public int getEventsSize() {
    return this.events == null ? 0 : this.events.size();
  }

  public String getGuid() {
    return this.guid;
  }

  public List<InAppMessageIdentifier> getKnownMessages() {
    return this.knownMessages;
  }

  public Iterator<InAppMessageIdentifier> getKnownMessagesIterator() {
    return this.knownMessages == null ? null : this.knownMessages.iterator();
  }

  public int getKnownMessagesSize() {
    return this.knownMessages == null ? 0 : this.knownMessages.size();
  }

  public String getLocale() {
    return this.locale;
  }

  public int getNativeClientVersion() {
    return this.nativeClientVersion;
  }

  public List<Placement> getSupportedPlacements() {
    return this.supportedPlacements;
  }

  public Iterator<Placement> getSupportedPlacementsIterator() {
    return this.supportedPlacements == null ? null : this.supportedPlacements.iterator();
  }

  public int getSupportedPlacementsSize() {
    return this.supportedPlacements == null ? 0 : this.supportedPlacements.size();
  }

  public String getUiLanguage() {
    return this.uiLanguage;
  }

  /**
   * Returns the same value for every instance, so any two objects that equals() matches also share
   * a hash code.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }

  public boolean isSetClientType() {
    return this.clientType != null;
  }

  /**
   * Reads the flag rather than the value, because 0 is both the default and a legal value.
   */
  public boolean isSetCommEngineJsVersion() {
    return this.__isset_vector[0];
  }

  public boolean isSetEvents() {
    return this.events != null;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public boolean isSetKnownMessages() {
    return this.knownMessages != null;
  }

  public boolean isSetLocale() {
    return this.locale != null;
  }

  public boolean isSetNativeClientVersion() {
    return this.__isset_vector[1];
  }

  public boolean isSetSupportedPlacements() {
    return this.supportedPlacements != null;
  }

  public boolean isSetUiLanguage() {
    return this.uiLanguage != null;
  }

  /**
   * Reads fields until the stop marker and assigns each recognized field in whatever order it
   * arrives. Fields absent from the stream keep whatever values the object already held, and a
   * field repeated in the stream ends with its last value.
   */
  @Override
  public void read(TProtocol iprot)
          throws TException {
    TField field = null;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      // a field type of 0 marks the end of the struct
      if (field.type == TType.STOP) break;
      // field.id is matched against the ids 1 to 9 given in the descriptors, and field.type against
      // each descriptor's type byte. A known id with the wrong type, or an unknown id, goes to
      // TProtocolUtil.skip and assigns nothing.
      switch (field.id)
      {
      case 1:
        if (field.type == TType.STRING) {
          this.guid = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.LIST) {
          TList _list0 = iprot.readListBegin();
          // A fresh list replaces any earlier one and is presized from the count in the list
          // header; each element then reads itself as a nested struct.
          this.knownMessages = new ArrayList(_list0.size);
          for (int i = 0; i < _list0.size; i++)
          {
            InAppMessageIdentifier _elem1 = new InAppMessageIdentifier();
            _elem1.read(iprot);
            this.knownMessages.add(_elem1);
          }
          iprot.readListEnd();
        } else {
          // A list field sent with another wire type is skipped whole, leaving knownMessages as it
          // was.
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.LIST) {
          TList _list0 = iprot.readListBegin();
          this.supportedPlacements = new ArrayList(_list0.size);
          for (int i = 0; i < _list0.size; i++)
          {
            // Each element arrives as an i32 and is mapped through Placement.findByValue; what
            // that returns for an unknown number depends on Placement.
            Placement _elem1 = Placement.findByValue(iprot.readI32());
            this.supportedPlacements.add(_elem1);
          }
          iprot.readListEnd();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == TType.LIST) {
          TList _list0 = iprot.readListBegin();
          this.events = new ArrayList(_list0.size);
          for (int i = 0; i < _list0.size; i++)
          {
            Event _elem1 = new Event();
            _elem1.read(iprot);
            this.events.add(_elem1);
          }
          iprot.readListEnd();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == TType.STRING) {
          this.locale = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == TType.I32) {
          this.commEngineJsVersion = iprot.readI32();
          // Marks presence explicitly; assigning the int alone would leave the flag false, and
          // write() would then drop the value.
          setCommEngineJsVersionIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == TType.I32) {
          this.nativeClientVersion = iprot.readI32();
          setNativeClientVersionIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == TType.I32) {
          // Stored through Platform.findByValue; if that yields null, clientType stays unset.
          this.clientType = Platform.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 9:
        if (field.type == TType.STRING) {
          this.uiLanguage = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        // Ids beyond 1 to 9 are skipped by wire type, so the stream stays aligned for the next
        // field.
        TProtocolUtil.skip(iprot, field.type);
      }

      // Every field, skipped ones included, is closed before the next readFieldBegin.
      iprot.readFieldEnd();
    }

    iprot.readStructEnd();
  }

  public void setClientType(Platform clientType) {
    this.clientType = clientType;
  }

  /**
   * Passing true does nothing, because presence here is just non-null; only false clears the
   * value.
   */
  public void setClientTypeIsSet(boolean value) {
    if (!value)
      this.clientType = null;
  }

  /**
   * Sets the flag along with the value, so even 0 is then written and counted by equals.
   */
  public void setCommEngineJsVersion(int commEngineJsVersion) {
    this.commEngineJsVersion = commEngineJsVersion;
    setCommEngineJsVersionIsSet(true);
  }

  public void setCommEngineJsVersionIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  /**
   * Stores the reference without copying; a null argument has the same effect as unsetEvents().
   */
  public void setEvents(List<Event> events) {
    this.events = events;
  }

  public void setEventsIsSet(boolean value) {
    if (!value)
      this.events = null;
  }

  /**
   * A null argument leaves guid unset.
   */
  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  public void setGuidIsSet(boolean value) {
    if (!value)
      this.guid = null;
  }

  public void setKnownMessages(List<InAppMessageIdentifier> knownMessages) {
    this.knownMessages = knownMessages;
  }

  public void setKnownMessagesIsSet(boolean value) {
    if (!value)
      this.knownMessages = null;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setLocaleIsSet(boolean value) {
    if (!value)
      this.locale = null;
  }

  public void setNativeClientVersion(int nativeClientVersion) {
    this.nativeClientVersion = nativeClientVersion;
    setNativeClientVersionIsSet(true);
  }

  /**
   * Changes only the flag; the stored number stays, so setting the flag back to true brings the
   * old value back.
   */
  public void setNativeClientVersionIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public void setSupportedPlacements(List<Placement> supportedPlacements) {
    this.supportedPlacements = supportedPlacements;
  }

  public void setSupportedPlacementsIsSet(boolean value) {
    if (!value)
      this.supportedPlacements = null;
  }

  public void setUiLanguage(String uiLanguage) {
    this.uiLanguage = uiLanguage;
  }

  public void setUiLanguageIsSet(boolean value) {
    if (!value)
      this.uiLanguage = null;
  }

  /**
   * Lists only set fields, in id order; first tracks whether a ", " separator is due. Example:
   * with only locale "en" and nativeClientVersion 3 set, the result is MessageRequest(locale:en,
   * nativeClientVersion:3).
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("MessageRequest(");
    boolean first = true;

    if (isSetGuid()) {
      sb.append("guid:");
      if (this.guid == null)
        sb.append("null");
      else {
        sb.append(this.guid);
      }
      first = false;
    }
    if (isSetKnownMessages()) {
      if (!first) sb.append(", ");
      sb.append("knownMessages:");
      if (this.knownMessages == null)
        sb.append("null");
      else {
        sb.append(this.knownMessages);
      }
      first = false;
    }
    if (isSetSupportedPlacements()) {
      if (!first) sb.append(", ");
      sb.append("supportedPlacements:");
      if (this.supportedPlacements == null)
        sb.append("null");
      else {
        sb.append(this.supportedPlacements);
      }
      first = false;
    }
    if (isSetEvents()) {
      if (!first) sb.append(", ");
      sb.append("events:");
      if (this.events == null)
        sb.append("null");
      else {
        sb.append(this.events);
      }
      first = false;
    }
    if (isSetLocale()) {
      if (!first) sb.append(", ");
      sb.append("locale:");
      if (this.locale == null)
        sb.append("null");
      else {
        sb.append(this.locale);
      }
      first = false;
    }
    if (isSetCommEngineJsVersion()) {
      if (!first) sb.append(", ");
      sb.append("commEngineJsVersion:");
      sb.append(this.commEngineJsVersion);
      first = false;
    }
    if (isSetNativeClientVersion()) {
      if (!first) sb.append(", ");
      sb.append("nativeClientVersion:");
      sb.append(this.nativeClientVersion);
      first = false;
    }
    if (isSetClientType()) {
      if (!first) sb.append(", ");
      sb.append("clientType:");
      if (this.clientType == null)
        sb.append("null");
      else {
        sb.append(this.clientType);
      }
      first = false;
    }
    if (isSetUiLanguage()) {
      if (!first) sb.append(", ");
      sb.append("uiLanguage:");
      if (this.uiLanguage == null)
        sb.append("null");
      else {
        sb.append(this.uiLanguage);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void unsetClientType()
  {
    this.clientType = null;
  }

  /**
   * Clears only the flag; getCommEngineJsVersion() still returns the old number, but write(),
   * equals, compareTo and toString treat the field as absent.
   */
  public void unsetCommEngineJsVersion()
  {
    this.__isset_vector[0] = false;
  }

  public void unsetEvents()
  {
    this.events = null;
  }

  public void unsetGuid()
  {
    this.guid = null;
  }

  public void unsetKnownMessages()
  {
    this.knownMessages = null;
  }

  public void unsetLocale()
  {
    this.locale = null;
  }

  public void unsetNativeClientVersion()
  {
    this.__isset_vector[1] = false;
  }

  public void unsetSupportedPlacements()
  {
    this.supportedPlacements = null;
  }

  public void unsetUiLanguage()
  {
    this.uiLanguage = null;
  }

  /**
   * Writes set fields in ascending id order, each framed by writeFieldBegin and writeFieldEnd,
   * then the stop field and struct end that read() expects. Each list carries a header with its
   * element type and size ahead of the elements.
   */
  @Override
  public void write(TProtocol oprot) throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.guid != null) {
      // Presence for reference fields is non-null, so this inner check agrees with the outer one.
      if (isSetGuid()) {
        oprot.writeFieldBegin(GUID_FIELD_DESC);
        oprot.writeString(this.guid);
        oprot.writeFieldEnd();
      }
    }if (this.knownMessages != null) {
      if (isSetKnownMessages()) {
        oprot.writeFieldBegin(KNOWN_MESSAGES_FIELD_DESC);
        // The header declares STRUCT elements, matching read(), which reads each element as a
        // nested struct.
        oprot.writeListBegin(new TList(TType.STRUCT, this.knownMessages.size()));
        for (InAppMessageIdentifier _iter2 : this.knownMessages)
        {
          _iter2.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
    }if (this.supportedPlacements != null) {
      if (isSetSupportedPlacements()) {
        oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
        // Placements go out as i32 enum values, the form that read() maps back through
        // findByValue.
        oprot.writeListBegin(new TList(TType.I32, this.supportedPlacements.size()));
        for (Placement _iter3 : this.supportedPlacements)
        {
          oprot.writeI32(_iter3.getValue());
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
    }if (this.events != null) {
      if (isSetEvents()) {
        oprot.writeFieldBegin(EVENTS_FIELD_DESC);
        oprot.writeListBegin(new TList(TType.STRUCT, this.events.size()));
        for (Event _iter4 : this.events)
        {
          _iter4.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
    }if (this.locale != null) {
      if (isSetLocale()) {
        oprot.writeFieldBegin(LOCALE_FIELD_DESC);
        oprot.writeString(this.locale);
        oprot.writeFieldEnd();
      }
    }if (isSetCommEngineJsVersion()) {
      oprot.writeFieldBegin(COMM_ENGINE_JS_VERSION_FIELD_DESC);
      oprot.writeI32(this.commEngineJsVersion);
      oprot.writeFieldEnd();
    }
    if (isSetNativeClientVersion()) {
      oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
      oprot.writeI32(this.nativeClientVersion);
      oprot.writeFieldEnd();
    }
    if (this.clientType != null) {
      if (isSetClientType()) {
        oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
        oprot.writeI32(this.clientType.getValue());
        oprot.writeFieldEnd();
      }
    }if (this.uiLanguage != null) {
      if (isSetUiLanguage()) {
        oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
        oprot.writeString(this.uiLanguage);
        oprot.writeFieldEnd();
      }
    }
    // The stop field ends the struct; read() loops until it sees one.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }


  /**
   * Copies the flags first, then each set field. Lists get new ArrayLists in which each
   * InAppMessageIdentifier and Event is rebuilt through its own copy constructor, while
   * placements, strings and the platform are shared as references. Unset lists stay null, so the
   * copy's presence matches the source.
   */
  public MessageRequest(MessageRequest other)  {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetKnownMessages()) {
      // The new list is not presized; its order follows the source list's iteration order.
      List __this__knownMessages = new ArrayList();
      for (InAppMessageIdentifier other_element : other.knownMessages)
      {
        __this__knownMessages.add(new InAppMessageIdentifier(other_element));
      }
      this.knownMessages = __this__knownMessages;
    }
    if (other.isSetSupportedPlacements()) {
      List __this__supportedPlacements = new ArrayList();
      for (Placement other_element : other.supportedPlacements)
      {
        __this__supportedPlacements.add(other_element);
      }
      this.supportedPlacements = __this__supportedPlacements;
    }
    if (other.isSetEvents()) {
      List __this__events = new ArrayList();
      for (Event other_element : other.events)
      {
        __this__events.add(new Event(other_element));
      }
      this.events = __this__events;
    }
    if (other.isSetLocale()) {
      this.locale = other.locale;
    }
    // Copied whether or not it is flagged, so the raw number survives too; the flags copied above
    // decide presence.
    this.commEngineJsVersion = other.commEngineJsVersion;
    this.nativeClientVersion = other.nativeClientVersion;
    if (other.isSetClientType()) {
      this.clientType = other.clientType;
    }
    if (other.isSetUiLanguage())
      this.uiLanguage = other.uiLanguage;
  }

  /**
   * Returns null for an id outside 1 to 9, through findByThriftId.
   */
  @Override
  public MessageRequestField fieldForId(int fieldId)
  {
    return MessageRequestField.findByThriftId(fieldId);
  }

  /**
   * Boxes the two ints and returns their stored number even when unset; an unset reference field
   * comes back as null.
   */
  @Override
  public Object getFieldValue(MessageRequestField field) {
    switch (field) {
    case GUID:
      return getGuid();
    case KNOWN_MESSAGES:
      return getKnownMessages();
    case SUPPORTED_PLACEMENTS:
      return getSupportedPlacements();
    case EVENTS:
      return getEvents();
    case LOCALE:
      return getLocale();
    case COMM_ENGINE_JS_VERSION:
      return new Integer(getCommEngineJsVersion());
    case NATIVE_CLIENT_VERSION:
      return new Integer(getNativeClientVersion());
    case CLIENT_TYPE:
      return getClientType();
    case UI_LANGUAGE:
      return getUiLanguage();
    }
    // Reached only by a constant without a case above; a null field throws NullPointerException at
    // the switch instead.
    throw new IllegalStateException();
  }

  @Override
  public boolean isSet(MessageRequestField field) {
    // Unlike getFieldValue, this rejects null explicitly with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case GUID:
      return isSetGuid();
    case KNOWN_MESSAGES:
      return isSetKnownMessages();
    case SUPPORTED_PLACEMENTS:
      return isSetSupportedPlacements();
    case EVENTS:
      return isSetEvents();
    case LOCALE:
      return isSetLocale();
    case COMM_ENGINE_JS_VERSION:
      return isSetCommEngineJsVersion();
    case NATIVE_CLIENT_VERSION:
      return isSetNativeClientVersion();
    case CLIENT_TYPE:
      return isSetClientType();
    case UI_LANGUAGE:
      return isSetUiLanguage();
    }
    throw new IllegalStateException();
  }

  /**
   * Null unsets the field. Otherwise the value is cast to the field's type, so a wrong type throws
   * ClassCastException, and an Integer is unboxed into the int setters, which also set the flag.
   * Lists are stored without checking or copying.
   */
  @Override
  public void setFieldValue(MessageRequestField field, Object value) {
    switch (field) {
    case GUID:
      if (value == null) {
        unsetGuid();
      } else {
        setGuid((String) value);
      }
      break;
    case KNOWN_MESSAGES:
      if (value == null) {
        unsetKnownMessages();
      } else {
        setKnownMessages((List) value);
      }
      break;
    case SUPPORTED_PLACEMENTS:
      if (value == null) {
        unsetSupportedPlacements();
      } else {
        setSupportedPlacements((List) value);
      }
      break;
    case EVENTS:
      if (value == null) {
        unsetEvents();
      } else {
        setEvents((List) value);
      }
      break;
    case LOCALE:
      if (value == null) {
        unsetLocale();
      } else {
        setLocale((String) value);
      }
      break;
    case COMM_ENGINE_JS_VERSION:
      if (value == null) {
        unsetCommEngineJsVersion();
      } else {
        setCommEngineJsVersion((Integer) value);
      }
      break;
    case NATIVE_CLIENT_VERSION:
      if (value == null) {
        unsetNativeClientVersion();
      } else {
        setNativeClientVersion((Integer) value);
      }
      break;
    case CLIENT_TYPE:
      if (value == null) {
        unsetClientType();
      } else {
        setClientType((Platform) value);
      }
      break;
    case UI_LANGUAGE:
      if (value == null) {
        unsetUiLanguage();
      } else {
        setUiLanguage((String) value);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Orders field by field in id order: first by presence, where unset sorts before set because
   * false is less than true, then by value through TBaseHelper.compareTo when both sides are set.
   * Example: a request without a guid sorts before one with any guid, whatever the later fields
   * hold.
   */
  @Override
  public int compareTo(MessageRequest other)
  {
    // Objects of different classes are ordered by class name before any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetGuid()).compareTo(Boolean.valueOf(other.isSetGuid()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Only this side's flag is checked, because the presence comparison above has already shown
    // that both sides agree.
    if (isSetGuid()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.guid, other.guid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKnownMessages()).compareTo(Boolean.valueOf(other.isSetKnownMessages()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKnownMessages()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.knownMessages, other.knownMessages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSupportedPlacements()).compareTo(Boolean.valueOf(other.isSetSupportedPlacements()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSupportedPlacements()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEvents()).compareTo(Boolean.valueOf(other.isSetEvents()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEvents()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.events, other.events);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLocale()).compareTo(Boolean.valueOf(other.isSetLocale()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLocale()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.locale, other.locale);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCommEngineJsVersion()).compareTo(Boolean.valueOf(other.isSetCommEngineJsVersion()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCommEngineJsVersion()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.commEngineJsVersion, other.commEngineJsVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNativeClientVersion()).compareTo(Boolean.valueOf(other.isSetNativeClientVersion()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNativeClientVersion()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientType()).compareTo(Boolean.valueOf(other.isSetClientType()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientType()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.clientType, other.clientType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(Boolean.valueOf(other.isSetUiLanguage()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUiLanguage()) {
      lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.uiLanguage, other.uiLanguage);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Builds the per-field metadata in an EnumMap keyed by the field enum, freezes it as
   * unmodifiable, and registers it with FieldMetaData under this class.
   */
  static
  {
    Map tmpMap = new EnumMap(MessageRequestField.class);
    // Each entry names the field as its descriptor does and describes its type; the list entries
    // also describe the element type, matching the types read() and write() use.
    tmpMap.put(MessageRequestField.GUID, new FieldMetaData("guid", (byte)2, new TypeMetaData(TType.STRING, "MessageRequestGuid")));
    tmpMap.put(MessageRequestField.KNOWN_MESSAGES, new FieldMetaData("knownMessages", (byte)2, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, InAppMessageIdentifier.class))));
    tmpMap.put(MessageRequestField.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte)2, new ListMetaData(TType.LIST, new EnumMetaData((byte)16, app.analytics.Placement.class))));
    tmpMap.put(MessageRequestField.EVENTS, new FieldMetaData("events", (byte)2, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, Event.class))));
    tmpMap.put(MessageRequestField.LOCALE, new FieldMetaData("locale", (byte)2, new TypeMetaData(TType.STRING)));
    tmpMap.put(MessageRequestField.COMM_ENGINE_JS_VERSION, new FieldMetaData("commEngineJsVersion", (byte)2, new TypeMetaData(TType.I32)));
    tmpMap.put(MessageRequestField.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte)2, new TypeMetaData(TType.I32)));
    tmpMap.put(MessageRequestField.CLIENT_TYPE, new FieldMetaData("clientType", (byte)2, new EnumMetaData((byte)16, app.analytics.Platform.class)));
    tmpMap.put(MessageRequestField.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte)2, new TypeMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);

    FieldMetaData.addStructMetaDataMap(MessageRequest.class, metaDataMap);
  }

  /**
   * findByThriftId uses a fixed switch, so adding a constant also needs a case there, a descriptor
   * and a read() case.
   */
  public static enum MessageRequestField implements com.evernote.thrift.TFieldIdEnum {
    GUID((short)1, "guid"), KNOWN_MESSAGES((short)2, "knownMessages"), SUPPORTED_PLACEMENTS((short)3, "supportedPlacements"), EVENTS((short)4, "events"), LOCALE((short)5, "locale"), COMM_ENGINE_JS_VERSION((short)6, "commEngineJsVersion"), NATIVE_CLIENT_VERSION((short)7, "nativeClientVersion"), CLIENT_TYPE((short)8, "clientType"), UI_LANGUAGE((short)9, "uiLanguage");

    /**
     * Filled by the enum's static block; findByName returns null for an unknown name.
     */
    private static final Map<String, MessageRequestField> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    public static MessageRequestField findByName(String name)
    {
      return (MessageRequestField)byName.get(name);
    }

    /**
     * Returns null for any id without a case, including 0 and negative ids.
     */
    public static MessageRequestField findByThriftId(int fieldId)
    {
      switch (fieldId) {
        case 1:
          return GUID;
        case 2:
          return KNOWN_MESSAGES;
        case 3:
          return SUPPORTED_PLACEMENTS;
        case 4:
          return EVENTS;
        case 5:
          return LOCALE;
        case 6:
          return COMM_ENGINE_JS_VERSION;
        case 7:
          return NATIVE_CLIENT_VERSION;
        case 8:
          return CLIENT_TYPE;
        case 9:
          return UI_LANGUAGE;
      }
      return null;
    }

    /**
     * Wraps findByThriftId and throws IllegalArgumentException naming the id instead of returning
     * null. Example: id 10 gives the message "Field 10 doesn't exist!".
     */
    public static MessageRequestField findByThriftIdOrThrow(int fieldId)
    {
      MessageRequestField fields = findByThriftId(fieldId);
      if (fields == null)
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Returns the id as a short, the same width as the descriptor ids.
     */
    public short getThriftFieldId()
    {
      return this._thriftId;
    }

    public String getFieldName()
    {
      return this._fieldName;
    }

    static {
      // Enum static initializers run after every constant is built, so each constant's name is
      // registered here.
      Iterator it = EnumSet.allOf(MessageRequestField.class).iterator(); while (it.hasNext()) { MessageRequestField field = (MessageRequestField)it.next();
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Ids are stored as short, while findByThriftId takes an int.
     */
    private MessageRequestField(short thriftId, String fieldName)
    {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }
  }
}
