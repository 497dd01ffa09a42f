package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of related content (a news article or a profile) shown next to a note.
 */
public class RelatedContent implements TBase<RelatedContent> {
  private static final TStruct STRUCT_DESC = new TStruct("RelatedContent");
  /**
   * Type codes used here: 8 I32, 10 I64, 11 STRING, 12 STRUCT, 15 LIST. read() checks incoming
   * fields against these same codes.
   */
  private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short) 1);
  private static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 2);
  private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 3);
  private static final TField DATE_FIELD_DESC = new TField("date", TType.I64, (short) 4);
  private static final TField TEASER_FIELD_DESC = new TField("teaser", TType.STRING, (short) 5);
  private static final TField THUMBNAILS_FIELD_DESC = new TField("thumbnails", TType.LIST, (short) 6);
  private static final TField CONTENT_TYPE_FIELD_DESC = new TField("contentType", TType.I32, (short) 7);
  private static final TField ACCESS_TYPE_FIELD_DESC = new TField("accessType", TType.I32, (short) 8);
  private static final TField VISIBLE_URL_FIELD_DESC = new TField("visibleUrl", TType.STRING, (short) 9);
  private static final TField CLIP_URL_FIELD_DESC = new TField("clipUrl", TType.STRING, (short) 10);
  private static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 11);
  private static final TField AUTHORS_FIELD_DESC = new TField("authors", TType.LIST, (short) 12);
  private static final TField SOURCE_NAME_FIELD_DESC = new TField("sourceName", TType.STRING, (short) 13);
  private static final TField SOURCE_FAVICON_URL_FIELD_DESC = new TField("sourceFaviconUrl", TType.STRING, (short) 14);
  private String sourceId;
  private String url;
  private String title;
  private long date;
  private String teaser;
  private List<RelatedContentImage> thumbnails;
  private RelatedContentType contentType;
  private RefreshTracker accessType;
  private String visibleUrl;
  private String clipUrl;
  private Contact contact;
  private List<String> authors;
  private String sourceName;
  private String sourceFaviconUrl;
  /**
   * One flag per primitive field, in declaration order: 0 date.
   */
  private boolean[] __isset_vector = new boolean[1];

  public RelatedContent() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public RelatedContent(RelatedContent other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetSourceId()) {
      this.sourceId = other.sourceId;
    }
    if (other.isSetUrl()) {
      this.url = other.url;
    }
    if (other.isSetTitle()) {
      this.title = other.title;
    }
    this.date = other.date;
    if (other.isSetTeaser()) {
      this.teaser = other.teaser;
    }
    if (other.isSetThumbnails()) {
      List<RelatedContentImage> __this__thumbnails = new ArrayList<RelatedContentImage>();
      for (RelatedContentImage other_element : other.thumbnails) {
        __this__thumbnails.add(new RelatedContentImage(other_element));
      }
      this.thumbnails = __this__thumbnails;
    }
    if (other.isSetContentType()) {
      this.contentType = other.contentType;
    }
    if (other.isSetAccessType()) {
      this.accessType = other.accessType;
    }
    if (other.isSetVisibleUrl()) {
      this.visibleUrl = other.visibleUrl;
    }
    if (other.isSetClipUrl()) {
      this.clipUrl = other.clipUrl;
    }
    if (other.isSetContact()) {
      this.contact = new Contact(other.contact);
    }
    if (other.isSetAuthors()) {
      this.authors = new ArrayList<String>(other.authors);
    }
    if (other.isSetSourceName()) {
      this.sourceName = other.sourceName;
    }
    if (other.isSetSourceFaviconUrl()) {
      this.sourceFaviconUrl = other.sourceFaviconUrl;
    }
  }

  public boolean isSetSourceId() {
    return this.sourceId != null;
  }

  public String getSourceId() {
    return this.sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setSourceIdIsSet(boolean set) {
    if (!set) {
      this.sourceId = null;
    }
  }

  public boolean isSetUrl() {
    return this.url != null;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUrlIsSet(boolean set) {
    if (!set) {
      this.url = null;
    }
  }

  public boolean isSetTitle() {
    return this.title != null;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleIsSet(boolean set) {
    if (!set) {
      this.title = null;
    }
  }

  public boolean isSetDate() {
    return this.__isset_vector[0];
  }

  public long getDate() {
    return this.date;
  }

  public void setDate(long date) {
    this.date = date;
    setDateIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setDateIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetTeaser() {
    return this.teaser != null;
  }

  public String getTeaser() {
    return this.teaser;
  }

  public void setTeaser(String teaser) {
    this.teaser = teaser;
  }

  public void setTeaserIsSet(boolean set) {
    if (!set) {
      this.teaser = null;
    }
  }

  public boolean isSetThumbnails() {
    return this.thumbnails != null;
  }

  public List<RelatedContentImage> getThumbnails() {
    return this.thumbnails;
  }

  public void setThumbnails(List<RelatedContentImage> thumbnails) {
    this.thumbnails = thumbnails;
  }

  public void setThumbnailsIsSet(boolean set) {
    if (!set) {
      this.thumbnails = null;
    }
  }

  public int getThumbnailsSize() {
    return (this.thumbnails == null) ? 0 : this.thumbnails.size();
  }

  /**
   * Creates the collection on first use, so adding an element to an unset field makes it set.
   */
  public void addToThumbnails(RelatedContentImage elem) {
    if (this.thumbnails == null) {
      this.thumbnails = new ArrayList<RelatedContentImage>();
    }
    this.thumbnails.add(elem);
  }

  public boolean isSetContentType() {
    return this.contentType != null;
  }

  public RelatedContentType getContentType() {
    return this.contentType;
  }

  public void setContentType(RelatedContentType contentType) {
    this.contentType = contentType;
  }

  public void setContentTypeIsSet(boolean set) {
    if (!set) {
      this.contentType = null;
    }
  }

  public boolean isSetAccessType() {
    return this.accessType != null;
  }

  public RefreshTracker getAccessType() {
    return this.accessType;
  }

  public void setAccessType(RefreshTracker accessType) {
    this.accessType = accessType;
  }

  public void setAccessTypeIsSet(boolean set) {
    if (!set) {
      this.accessType = null;
    }
  }

  public boolean isSetVisibleUrl() {
    return this.visibleUrl != null;
  }

  public String getVisibleUrl() {
    return this.visibleUrl;
  }

  public void setVisibleUrl(String visibleUrl) {
    this.visibleUrl = visibleUrl;
  }

  public void setVisibleUrlIsSet(boolean set) {
    if (!set) {
      this.visibleUrl = null;
    }
  }

  public boolean isSetClipUrl() {
    return this.clipUrl != null;
  }

  public String getClipUrl() {
    return this.clipUrl;
  }

  public void setClipUrl(String clipUrl) {
    this.clipUrl = clipUrl;
  }

  public void setClipUrlIsSet(boolean set) {
    if (!set) {
      this.clipUrl = null;
    }
  }

  public boolean isSetContact() {
    return this.contact != null;
  }

  public Contact getContact() {
    return this.contact;
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  public void setContactIsSet(boolean set) {
    if (!set) {
      this.contact = null;
    }
  }

  public boolean isSetAuthors() {
    return this.authors != null;
  }

  public List<String> getAuthors() {
    return this.authors;
  }

  public void setAuthors(List<String> authors) {
    this.authors = authors;
  }

  public void setAuthorsIsSet(boolean set) {
    if (!set) {
      this.authors = null;
    }
  }

  public int getAuthorsSize() {
    return (this.authors == null) ? 0 : this.authors.size();
  }

  /**
   * Creates the collection on first use, so adding an element to an unset field makes it set.
   */
  public void addToAuthors(String elem) {
    if (this.authors == null) {
      this.authors = new ArrayList<String>();
    }
    this.authors.add(elem);
  }

  public boolean isSetSourceName() {
    return this.sourceName != null;
  }

  public String getSourceName() {
    return this.sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public void setSourceNameIsSet(boolean set) {
    if (!set) {
      this.sourceName = null;
    }
  }

  public boolean isSetSourceFaviconUrl() {
    return this.sourceFaviconUrl != null;
  }

  public String getSourceFaviconUrl() {
    return this.sourceFaviconUrl;
  }

  public void setSourceFaviconUrl(String sourceFaviconUrl) {
    this.sourceFaviconUrl = sourceFaviconUrl;
  }

  public void setSourceFaviconUrlIsSet(boolean set) {
    if (!set) {
      this.sourceFaviconUrl = null;
    }
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // Type 0 is the STOP marker written by writeFieldStop(), so it ends the struct.
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // If a known id arrives with an unexpected type, its payload is skipped. The field then
          // stays as it was rather than failing the read.
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sourceId = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.url = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.title = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.date = iprot.readI64();
          setDateIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.teaser = iprot.readString();
          break;
        case 6:
          if (schemeField.type != TType.LIST) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TList _list = iprot.readListBegin();
            this.thumbnails = new ArrayList<RelatedContentImage>(_list.size);
            for (int _i = 0; _i < _list.size; ++_i) {
              RelatedContentImage _elem;
              _elem = new RelatedContentImage();
              _elem.read(iprot);
              this.thumbnails.add(_elem);
            }
            iprot.readListEnd();
          }
          break;
        case 7:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.contentType = RelatedContentType.findByValue(iprot.readI32());
          break;
        case 8:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.accessType = RefreshTracker.findByValue(iprot.readI32());
          break;
        case 9:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.visibleUrl = iprot.readString();
          break;
        case 10:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.clipUrl = iprot.readString();
          break;
        case 11:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.contact = new Contact();
          this.contact.read(iprot);
          break;
        case 12:
          if (schemeField.type != TType.LIST) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TList _list = iprot.readListBegin();
            this.authors = new ArrayList<String>(_list.size);
            for (int _i = 0; _i < _list.size; ++_i) {
              String _elem;
              _elem = iprot.readString();
              this.authors.add(_elem);
            }
            iprot.readListEnd();
          }
          break;
        case 13:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sourceName = iprot.readString();
          break;
        case 14:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sourceFaviconUrl = iprot.readString();
          break;
        default:
          // Unknown ids are skipped so that input carrying newer fields can still be read.
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetSourceId()) {
      oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
      oprot.writeString(this.sourceId);
      oprot.writeFieldEnd();
    }
    if (isSetUrl()) {
      oprot.writeFieldBegin(URL_FIELD_DESC);
      oprot.writeString(this.url);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(TITLE_FIELD_DESC);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetDate()) {
      oprot.writeFieldBegin(DATE_FIELD_DESC);
      oprot.writeI64(this.date);
      oprot.writeFieldEnd();
    }
    if (isSetTeaser()) {
      oprot.writeFieldBegin(TEASER_FIELD_DESC);
      oprot.writeString(this.teaser);
      oprot.writeFieldEnd();
    }
    if (isSetThumbnails()) {
      oprot.writeFieldBegin(THUMBNAILS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.thumbnails.size()));
      for (RelatedContentImage _iter : this.thumbnails) {
        _iter.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetContentType()) {
      oprot.writeFieldBegin(CONTENT_TYPE_FIELD_DESC);
      oprot.writeI32(this.contentType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetAccessType()) {
      oprot.writeFieldBegin(ACCESS_TYPE_FIELD_DESC);
      oprot.writeI32(this.accessType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetVisibleUrl()) {
      oprot.writeFieldBegin(VISIBLE_URL_FIELD_DESC);
      oprot.writeString(this.visibleUrl);
      oprot.writeFieldEnd();
    }
    if (isSetClipUrl()) {
      oprot.writeFieldBegin(CLIP_URL_FIELD_DESC);
      oprot.writeString(this.clipUrl);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(CONTACT_FIELD_DESC);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAuthors()) {
      oprot.writeFieldBegin(AUTHORS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, this.authors.size()));
      for (String _iter : this.authors) {
        oprot.writeString(_iter);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetSourceName()) {
      oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
      oprot.writeString(this.sourceName);
      oprot.writeFieldEnd();
    }
    if (isSetSourceFaviconUrl()) {
      oprot.writeFieldBegin(SOURCE_FAVICON_URL_FIELD_DESC);
      oprot.writeString(this.sourceFaviconUrl);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof RelatedContent)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    RelatedContent other = (RelatedContent) that;
    boolean thisHasSourceId = isSetSourceId();
    boolean thatHasSourceId = other.isSetSourceId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasSourceId || thatHasSourceId) {
      if (!thisHasSourceId || !thatHasSourceId || !this.sourceId.equals(other.sourceId)) {
        return false;
      }
    }
    boolean thisHasUrl = isSetUrl();
    boolean thatHasUrl = other.isSetUrl();
    if (thisHasUrl || thatHasUrl) {
      if (!thisHasUrl || !thatHasUrl || !this.url.equals(other.url)) {
        return false;
      }
    }
    boolean thisHasTitle = isSetTitle();
    boolean thatHasTitle = other.isSetTitle();
    if (thisHasTitle || thatHasTitle) {
      if (!thisHasTitle || !thatHasTitle || !this.title.equals(other.title)) {
        return false;
      }
    }
    boolean thisHasDate = isSetDate();
    boolean thatHasDate = other.isSetDate();
    if (thisHasDate || thatHasDate) {
      if (!thisHasDate || !thatHasDate || this.date != other.date) {
        return false;
      }
    }
    boolean thisHasTeaser = isSetTeaser();
    boolean thatHasTeaser = other.isSetTeaser();
    if (thisHasTeaser || thatHasTeaser) {
      if (!thisHasTeaser || !thatHasTeaser || !this.teaser.equals(other.teaser)) {
        return false;
      }
    }
    boolean thisHasThumbnails = isSetThumbnails();
    boolean thatHasThumbnails = other.isSetThumbnails();
    if (thisHasThumbnails || thatHasThumbnails) {
      if (!thisHasThumbnails || !thatHasThumbnails || !this.thumbnails.equals(other.thumbnails)) {
        return false;
      }
    }
    boolean thisHasContentType = isSetContentType();
    boolean thatHasContentType = other.isSetContentType();
    if (thisHasContentType || thatHasContentType) {
      if (!thisHasContentType || !thatHasContentType || this.contentType != other.contentType) {
        return false;
      }
    }
    boolean thisHasAccessType = isSetAccessType();
    boolean thatHasAccessType = other.isSetAccessType();
    if (thisHasAccessType || thatHasAccessType) {
      if (!thisHasAccessType || !thatHasAccessType || this.accessType != other.accessType) {
        return false;
      }
    }
    boolean thisHasVisibleUrl = isSetVisibleUrl();
    boolean thatHasVisibleUrl = other.isSetVisibleUrl();
    if (thisHasVisibleUrl || thatHasVisibleUrl) {
      if (!thisHasVisibleUrl || !thatHasVisibleUrl || !this.visibleUrl.equals(other.visibleUrl)) {
        return false;
      }
    }
    boolean thisHasClipUrl = isSetClipUrl();
    boolean thatHasClipUrl = other.isSetClipUrl();
    if (thisHasClipUrl || thatHasClipUrl) {
      if (!thisHasClipUrl || !thatHasClipUrl || !this.clipUrl.equals(other.clipUrl)) {
        return false;
      }
    }
    boolean thisHasContact = isSetContact();
    boolean thatHasContact = other.isSetContact();
    if (thisHasContact || thatHasContact) {
      if (!thisHasContact || !thatHasContact || !this.contact.equals(other.contact)) {
        return false;
      }
    }
    boolean thisHasAuthors = isSetAuthors();
    boolean thatHasAuthors = other.isSetAuthors();
    if (thisHasAuthors || thatHasAuthors) {
      if (!thisHasAuthors || !thatHasAuthors || !this.authors.equals(other.authors)) {
        return false;
      }
    }
    boolean thisHasSourceName = isSetSourceName();
    boolean thatHasSourceName = other.isSetSourceName();
    if (thisHasSourceName || thatHasSourceName) {
      if (!thisHasSourceName || !thatHasSourceName || !this.sourceName.equals(other.sourceName)) {
        return false;
      }
    }
    boolean thisHasSourceFaviconUrl = isSetSourceFaviconUrl();
    boolean thatHasSourceFaviconUrl = other.isSetSourceFaviconUrl();
    if (thisHasSourceFaviconUrl || thatHasSourceFaviconUrl) {
      if (!thisHasSourceFaviconUrl || !thatHasSourceFaviconUrl || !this.sourceFaviconUrl.equals(other.sourceFaviconUrl)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
