/*
 * Holds one account record of nineteen fields and moves it to and from a Thrift protocol stream.
 * Presence is tracked in two ways: reference fields count as set when non-null, and each of the
 * thirteen primitive fields owns a slot in a boolean vector that the setters, read and the copy
 * constructor keep in step. read fills fields from the stream by field id and then calls validate,
 * and write calls validate before emitting anything, so id, provider and userId must be present on
 * both paths. equals treats a field present on only one side as a difference, using the same
 * presence checks.
 */
package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TType;

/**
 * Implements TBase so the protocol layer can call read and write on it; whether a field is
 * present, not its value, decides what is written, compared and validated.
 */
public class SuperAccount implements TBase<SuperAccount> {

  /**
   * Names the struct for writeStructBegin. The descriptors below pair each wire id with the type
   * that read expects, so changing an id or type here without the matching case in read breaks
   * round-tripping.
   */
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("SuperAccount");
  private static final com.evernote.thrift.protocol.TField ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("id", TType.STRING, (short)1);
  /**
   * provider and status travel as I32; they are turned into values through findByValue on read and
   * back into integers through getValue on write.
   */
  private static final com.evernote.thrift.protocol.TField PROVIDER_FIELD_DESC = new com.evernote.thrift.protocol.TField("provider", TType.I32, (short)2);
  private static final com.evernote.thrift.protocol.TField USER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("userId", TType.I32, (short)3);
  private static final com.evernote.thrift.protocol.TField CREATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("created", TType.I64, (short)4);
  private static final com.evernote.thrift.protocol.TField UPDATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("updated", TType.I64, (short)5);
  private static final com.evernote.thrift.protocol.TField UPLOAD_LIMIT_FIELD_DESC = new com.evernote.thrift.protocol.TField("uploadLimit", TType.I64, (short)6);
  private static final com.evernote.thrift.protocol.TField UPLOAD_LIMIT_END_FIELD_DESC = new com.evernote.thrift.protocol.TField("uploadLimitEnd", TType.I64, (short)7);
  private static final com.evernote.thrift.protocol.TField UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC = new com.evernote.thrift.protocol.TField("uploadLimitNextMonth", TType.I64, (short)8);
  private static final com.evernote.thrift.protocol.TField UPLOADED_FIELD_DESC = new com.evernote.thrift.protocol.TField("uploaded", TType.I64, (short)9);
  private static final com.evernote.thrift.protocol.TField STATUS_FIELD_DESC = new com.evernote.thrift.protocol.TField("status", TType.I32, (short)10);
  private static final com.evernote.thrift.protocol.TField SERVICE_START_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceStart", TType.I64, (short)11);
  private static final com.evernote.thrift.protocol.TField NEXT_PAYMENT_DUE_FIELD_DESC = new com.evernote.thrift.protocol.TField("nextPaymentDue", TType.I64, (short)12);
  private static final com.evernote.thrift.protocol.TField CURRENCY_FIELD_DESC = new com.evernote.thrift.protocol.TField("currency", TType.STRING, (short)13);
  private static final com.evernote.thrift.protocol.TField NOTE_SIZE_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteSizeMax", TType.I64, (short)14);
  private static final com.evernote.thrift.protocol.TField NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC = new com.evernote.thrift.protocol.TField("npdTimeDiffInMillis", TType.I64, (short)15);
  private static final com.evernote.thrift.protocol.TField COMMERCE_SERVICE_FIELD_DESC = new com.evernote.thrift.protocol.TField("commerceService", TType.STRING, (short)16);
  private static final com.evernote.thrift.protocol.TField UNIT_PRICE_FIELD_DESC = new com.evernote.thrift.protocol.TField("unitPrice", TType.I32, (short)17);
  private static final com.evernote.thrift.protocol.TField CHARGED_PRICE_FIELD_DESC = new com.evernote.thrift.protocol.TField("chargedPrice", TType.I32, (short)18);
  private static final com.evernote.thrift.protocol.TField ORDER_NUMBER_FIELD_DESC = new com.evernote.thrift.protocol.TField("orderNumber", TType.STRING, (short)19);

  /**
   * There is one slot per primitive field, since a primitive cannot be null: 0 userId, 1 created,
   * 2 updated, 3 uploadLimit, 4 uploadLimitEnd, 5 uploadLimitNextMonth, 6 uploaded, 7
   * serviceStart, 8 nextPaymentDue, 9 noteSizeMax, 10 npdTimeDiffInMillis, 11 unitPrice, 12
   * chargedPrice. A new primitive field needs a new slot and a larger array.
   */
  private boolean[] __isset_vector = new boolean[13];
  /**
   * Reference fields have no slot: null means unset, so assigning null through a setter also
   * unsets the field.
   */
  private String id;
  private Provider provider;
  /**
   * userId is one of the three required fields. Its presence is slot 0, not its value, so a userId
   * of 0 that was set explicitly still passes validate.
   */
  private int userId;
  private long created;
  private long updated;
  private long uploadLimit;
  private long uploadLimitEnd;
  private long uploadLimitNextMonth;
  private long uploaded;
  private AccountStatus status;
  private long serviceStart;
  private long nextPaymentDue;
  private String currency;
  private long noteSizeMax;
  private long npdTimeDiffInMillis;
  private String commerceService;
  private int unitPrice;
  private int chargedPrice;
  private String orderNumber;

  /**
   * Leaves every field unset, with references null, primitives 0 and all slots false, so validate
   * throws until id, provider and userId are supplied.
   */
  public SuperAccount() {
  }

  @Override
  public boolean equals(final Object o) {
    // The type test comes first, so a null argument yields false and an object of another class is
    // never equal.
    if (!(o instanceof SuperAccount)) return false;
    if (this == o) return true;
    SuperAccount that = (SuperAccount) o;

    // Each block below follows one pattern: if either side has the field, both must have it and
    // the values must match; if neither has it, the stored values are ignored. For example, two
    // accounts are still equal when one has called setCreatedIsSet(false) and so keeps an old
    // created value that the other lacks.
    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id)) return false;
      if (!this.id.equals(that.id)) return false;
    }

    boolean this_present_provider = this.isSetProvider();
    boolean that_present_provider = that.isSetProvider();
    if (this_present_provider || that_present_provider) {
      if (!(this_present_provider && that_present_provider)) return false;
      if (!this.provider.equals(that.provider)) return false;
    }

    // userId is compared by value alone, without checking slot 0, so an unset userId of 0 matches
    // a set userId of 0.
    if (this.userId != that.userId) return false;

    boolean this_present_created = this.isSetCreated();
    boolean that_present_created = that.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created)) return false;
      if (this.created != that.created) return false;
    }

    boolean this_present_updated = this.isSetUpdated();
    boolean that_present_updated = that.isSetUpdated();
    if (this_present_updated || that_present_updated) {
      if (!(this_present_updated && that_present_updated)) return false;
      if (this.updated != that.updated) return false;
    }

    boolean this_present_uploadLimit = this.isSetUploadLimit();
    boolean that_present_uploadLimit = that.isSetUploadLimit();
    if (this_present_uploadLimit || that_present_uploadLimit) {
      if (!(this_present_uploadLimit && that_present_uploadLimit)) return false;
      if (this.uploadLimit != that.uploadLimit) return false;
    }

    boolean this_present_uploadLimitEnd = this.isSetUploadLimitEnd();
    boolean that_present_uploadLimitEnd = that.isSetUploadLimitEnd();
    if (this_present_uploadLimitEnd || that_present_uploadLimitEnd) {
      if (!(this_present_uploadLimitEnd && that_present_uploadLimitEnd)) return false;
      if (this.uploadLimitEnd != that.uploadLimitEnd) return false;
    }

    boolean this_present_uploadLimitNextMonth = this.isSetUploadLimitNextMonth();
    boolean that_present_uploadLimitNextMonth = that.isSetUploadLimitNextMonth();
    if (this_present_uploadLimitNextMonth || that_present_uploadLimitNextMonth) {
      if (!(this_present_uploadLimitNextMonth && that_present_uploadLimitNextMonth)) return false;
      if (this.uploadLimitNextMonth != that.uploadLimitNextMonth) return false;
    }

    boolean this_present_uploaded = this.isSetUploaded();
    boolean that_present_uploaded = that.isSetUploaded();
    if (this_present_uploaded || that_present_uploaded) {
      if (!(this_present_uploaded && that_present_uploaded)) return false;
      if (this.uploaded != that.uploaded) return false;
    }

    boolean this_present_status = this.isSetStatus();
    boolean that_present_status = that.isSetStatus();
    if (this_present_status || that_present_status) {
      if (!(this_present_status && that_present_status)) return false;
      if (!this.status.equals(that.status)) return false;
    }

    boolean this_present_serviceStart = this.isSetServiceStart();
    boolean that_present_serviceStart = that.isSetServiceStart();
    if (this_present_serviceStart || that_present_serviceStart) {
      if (!(this_present_serviceStart && that_present_serviceStart)) return false;
      if (this.serviceStart != that.serviceStart) return false;
    }

    boolean this_present_nextPaymentDue = this.isSetNextPaymentDue();
    boolean that_present_nextPaymentDue = that.isSetNextPaymentDue();
    if (this_present_nextPaymentDue || that_present_nextPaymentDue) {
      if (!(this_present_nextPaymentDue && that_present_nextPaymentDue)) return false;
      if (this.nextPaymentDue != that.nextPaymentDue) return false;
    }

    boolean this_present_currency = this.isSetCurrency();
    boolean that_present_currency = that.isSetCurrency();
    if (this_present_currency || that_present_currency) {
      if (!(this_present_currency && that_present_currency)) return false;
      if (!this.currency.equals(that.currency)) return false;
    }

    boolean this_present_noteSizeMax = this.isSetNoteSizeMax();
    boolean that_present_noteSizeMax = that.isSetNoteSizeMax();
    if (this_present_noteSizeMax || that_present_noteSizeMax) {
      if (!(this_present_noteSizeMax && that_present_noteSizeMax)) return false;
      if (this.noteSizeMax != that.noteSizeMax) return false;
    }

    boolean this_present_npdTimeDiffInMillis = this.isSetNpdTimeDiffInMillis();
    boolean that_present_npdTimeDiffInMillis = that.isSetNpdTimeDiffInMillis();
    if (this_present_npdTimeDiffInMillis || that_present_npdTimeDiffInMillis) {
      if (!(this_present_npdTimeDiffInMillis && that_present_npdTimeDiffInMillis)) return false;
      if (this.npdTimeDiffInMillis != that.npdTimeDiffInMillis) return false;
    }

    boolean this_present_commerceService = this.isSetCommerceService();
    boolean that_present_commerceService = that.isSetCommerceService();
    if (this_present_commerceService || that_present_commerceService) {
      if (!(this_present_commerceService && that_present_commerceService)) return false;
      if (!this.commerceService.equals(that.commerceService)) return false;
    }

    boolean this_present_unitPrice = this.isSetUnitPrice();
    boolean that_present_unitPrice = that.isSetUnitPrice();
    if (this_present_unitPrice || that_present_unitPrice) {
      if (!(this_present_unitPrice && that_present_unitPrice)) return false;
      if (this.unitPrice != that.unitPrice) return false;
    }

    boolean this_present_chargedPrice = this.isSetChargedPrice();
    boolean that_present_chargedPrice = that.isSetChargedPrice();
    if (this_present_chargedPrice || that_present_chargedPrice) {
      if (!(this_present_chargedPrice && that_present_chargedPrice)) return false;
      if (this.chargedPrice != that.chargedPrice) return false;
    }

    boolean this_present_orderNumber = this.isSetOrderNumber();
    boolean that_present_orderNumber = that.isSetOrderNumber();
    if (this_present_orderNumber || that_present_orderNumber) {
      if (!(this_present_orderNumber && that_present_orderNumber)) return false;
      if (!this.orderNumber.equals(that.orderNumber)) return false;
    }

    // Reached only when every field has agreed under the rules above.
    return true;
  }


  /**
   * The primitive getters return the stored value even when the field is unset, which is 0 on a
   * fresh object. Callers that need to tell 0 from absent must ask the matching isSet method.
   */
  public int getChargedPrice() {
    return this.chargedPrice;
  }

  public String getCommerceService() {
    return this.commerceService;
  }

  public long getCreated() {
    return this.created;
  }

  public String getCurrency() {
    return this.currency;
  }

  /**
   * Returns null when unset. For reference fields an explicit null and a value that was never set
   * are the same state.
   */
  public String getId() {
    return this.id;
  }

  public long getNextPaymentDue() {
    return this.nextPaymentDue;
  }

  public long getNoteSizeMax() {
    return this.noteSizeMax;
  }

  public long getNpdTimeDiffInMillis() {
    return this.npdTimeDiffInMillis;
  }

  public String getOrderNumber() {
    return this.orderNumber;
  }

  public Provider getProvider() {
    return this.provider;
  }

  public long getServiceStart() {
    return this.serviceStart;
  }

  public AccountStatus getStatus() {
    return this.status;
  }

  public int getUnitPrice() {
    return this.unitPrice;
  }

  public long getUpdated() {
    return this.updated;
  }

  public long getUploadLimit() {
    return this.uploadLimit;
  }

  public long getUploadLimitEnd() {
    return this.uploadLimitEnd;
  }

  public long getUploadLimitNextMonth() {
    return this.uploadLimitNextMonth;
  }

  public long getUploaded() {
    return this.uploaded;
  }

  public int getUserId() {
    return this.userId;
  }

  /**
   * Primitive presence checks read their slot in the vector, and reference checks test for null.
   * The two kinds differ in how they can be cleared; see the IsSet setters.
   */
  public boolean isSetChargedPrice() {
    return this.__isset_vector[12];
  }

  public boolean isSetCommerceService() {
    return this.commerceService != null;
  }

  public boolean isSetCreated() {
    return this.__isset_vector[1];
  }

  public boolean isSetCurrency() {
    return this.currency != null;
  }

  public boolean isSetId() {
    return this.id != null;
  }

  public boolean isSetNextPaymentDue() {
    return this.__isset_vector[8];
  }

  public boolean isSetNoteSizeMax() {
    return this.__isset_vector[9];
  }

  public boolean isSetNpdTimeDiffInMillis() {
    return this.__isset_vector[10];
  }

  public boolean isSetOrderNumber() {
    return this.orderNumber != null;
  }

  public boolean isSetProvider() {
    return this.provider != null;
  }

  public boolean isSetServiceStart() {
    return this.__isset_vector[7];
  }

  public boolean isSetStatus() {
    return this.status != null;
  }

  public boolean isSetUnitPrice() {
    return this.__isset_vector[11];
  }

  public boolean isSetUpdated() {
    return this.__isset_vector[2];
  }

  public boolean isSetUploadLimit() {
    return this.__isset_vector[3];
  }

  public boolean isSetUploadLimitEnd() {
    return this.__isset_vector[4];
  }

  public boolean isSetUploadLimitNextMonth() {
    return this.__isset_vector[5];
  }

  public boolean isSetUploaded() {
    return this.__isset_vector[6];
  }

  public boolean isSetUserId() {
    return this.__isset_vector[0];
  }

  @Override
  public void read(final com.evernote.thrift.protocol.TProtocol iprot) throws TException {
    com.evernote.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      // Dispatch is on the numeric id, not the name, and the ids match the descriptors used by
      // write.
      switch (field.id) {
        case 1: // ID
          // If a field with id 1 arrives with a non-string type, it is skipped and id stays as it
          // was. On a fresh object that means null, and validate will then throw.
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else {
            // Skipping consumes the value of the unexpected type, so the next readFieldBegin
            // starts at a field boundary; without it the stream would be read out of step.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PROVIDER
          if (field.type == TType.I32) {
            // The integer is mapped through Provider.findByValue and stored as returned. validate
            // after the loop then requires the stored provider to be non-null.
            this.provider = Provider.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // USER_ID
          if (field.type == TType.I32) {
            this.userId = iprot.readI32();
            // Marking slot 0 is what lets validate accept userId; assigning the field alone would
            // leave it counted as unset.
            setUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CREATED
          if (field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // UPDATED
          if (field.type == TType.I64) {
            this.updated = iprot.readI64();
            setUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // UPLOAD_LIMIT
          if (field.type == TType.I64) {
            this.uploadLimit = iprot.readI64();
            setUploadLimitIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // UPLOAD_LIMIT_END
          if (field.type == TType.I64) {
            this.uploadLimitEnd = iprot.readI64();
            setUploadLimitEndIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // UPLOAD_LIMIT_NEXT_MONTH
          if (field.type == TType.I64) {
            this.uploadLimitNextMonth = iprot.readI64();
            setUploadLimitNextMonthIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // UPLOADED
          if (field.type == TType.I64) {
            this.uploaded = iprot.readI64();
            setUploadedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // STATUS
          if (field.type == TType.I32) {
            // The result of findByValue is stored as it is. status is optional, so if that result
            // is null the field simply stays unset.
            this.status = AccountStatus.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // SERVICE_START
          if (field.type == TType.I64) {
            this.serviceStart = iprot.readI64();
            setServiceStartIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // NEXT_PAYMENT_DUE
          if (field.type == TType.I64) {
            this.nextPaymentDue = iprot.readI64();
            setNextPaymentDueIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // CURRENCY
          if (field.type == TType.STRING) {
            this.currency = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // NOTE_SIZE_MAX
          if (field.type == TType.I64) {
            this.noteSizeMax = iprot.readI64();
            setNoteSizeMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // NPD_TIME_DIFF_IN_MILLIS
          if (field.type == TType.I64) {
            this.npdTimeDiffInMillis = iprot.readI64();
            setNpdTimeDiffInMillisIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // COMMERCE_SERVICE
          if (field.type == TType.STRING) {
            this.commerceService = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // UNIT_PRICE
          if (field.type == TType.I32) {
            this.unitPrice = iprot.readI32();
            setUnitPriceIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18: // CHARGED_PRICE
          if (field.type == TType.I32) {
            this.chargedPrice = iprot.readI32();
            setChargedPriceIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 19: // ORDER_NUMBER
          if (field.type == TType.STRING) {
            this.orderNumber = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // An id outside 1 to 19 is skipped, whatever its type.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      // Called after every field, skipped ones included, so the begin and end calls stay paired.
      iprot.readFieldEnd();
    }
    // Required fields are checked only after the whole struct has been consumed. A stream lacking
    // id, provider or userId therefore throws TProtocolException, and the partly filled object is
    // left in place.
    iprot.readStructEnd();

    // check for required fields
    validate();
  }

  /**
   * Assigning through a primitive setter also marks its slot. Writing the field directly would
   * leave isSet false, and write would then omit it.
   */
  public void setChargedPrice(int chargedPrice) {
    this.chargedPrice = chargedPrice;
    setChargedPriceIsSet(true);
  }

  public void setChargedPriceIsSet(boolean __value) {
    this.__isset_vector[12] = __value;
  }

  public void setCommerceService(String commerceService) {
    this.commerceService = commerceService;
  }

  /**
   * Only false has an effect, and it nulls the field. Passing true does nothing, so a reference
   * field becomes set only by assigning a non-null value.
   */
  public void setCommerceServiceIsSet(boolean __value) {
    if (!__value) {
      this.commerceService = null;
    }
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  /**
   * Clearing a primitive slot leaves the stored value in place: getCreated still returns it, but
   * write omits it and equals ignores it.
   */
  public void setCreatedIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setCurrencyIsSet(boolean __value) {
    if (!__value) {
      this.currency = null;
    }
  }

  /**
   * Passing null unsets id, because there is no separate flag to update.
   */
  public void setId(String id) {
    this.id = id;
  }

  public void setIdIsSet(boolean __value) {
    if (!__value) {
      this.id = null;
    }
  }

  public void setNextPaymentDue(long nextPaymentDue) {
    this.nextPaymentDue = nextPaymentDue;
    setNextPaymentDueIsSet(true);
  }

  public void setNextPaymentDueIsSet(boolean __value) {
    this.__isset_vector[8] = __value;
  }

  public void setNoteSizeMax(long noteSizeMax) {
    this.noteSizeMax = noteSizeMax;
    setNoteSizeMaxIsSet(true);
  }

  public void setNoteSizeMaxIsSet(boolean __value) {
    this.__isset_vector[9] = __value;
  }

  public void setNpdTimeDiffInMillis(long npdTimeDiffInMillis) {
    this.npdTimeDiffInMillis = npdTimeDiffInMillis;
    setNpdTimeDiffInMillisIsSet(true);
  }

  public void setNpdTimeDiffInMillisIsSet(boolean __value) {
    this.__isset_vector[10] = __value;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public void setOrderNumberIsSet(boolean __value) {
    if (!__value) {
      this.orderNumber = null;
    }
  }

  public void setProvider(Provider provider) {
    this.provider = provider;
  }

  public void setProviderIsSet(boolean __value) {
    if (!__value) {
      this.provider = null;
    }
  }

  public void setServiceStart(long serviceStart) {
    this.serviceStart = serviceStart;
    setServiceStartIsSet(true);
  }

  public void setServiceStartIsSet(boolean __value) {
    this.__isset_vector[7] = __value;
  }

  public void setStatus(AccountStatus status) {
    this.status = status;
  }

  public void setStatusIsSet(boolean __value) {
    if (!__value) {
      this.status = null;
    }
  }

  public void setUnitPrice(int unitPrice) {
    this.unitPrice = unitPrice;
    setUnitPriceIsSet(true);
  }

  public void setUnitPriceIsSet(boolean __value) {
    this.__isset_vector[11] = __value;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public void setUpdatedIsSet(boolean __value) {
    this.__isset_vector[2] = __value;
  }

  public void setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    setUploadLimitIsSet(true);
  }

  public void setUploadLimitEnd(long uploadLimitEnd) {
    this.uploadLimitEnd = uploadLimitEnd;
    setUploadLimitEndIsSet(true);
  }

  public void setUploadLimitEndIsSet(boolean __value) {
    this.__isset_vector[4] = __value;
  }

  public void setUploadLimitIsSet(boolean __value) {
    this.__isset_vector[3] = __value;
  }

  public void setUploadLimitNextMonth(long uploadLimitNextMonth) {
    this.uploadLimitNextMonth = uploadLimitNextMonth;
    setUploadLimitNextMonthIsSet(true);
  }

  public void setUploadLimitNextMonthIsSet(boolean __value) {
    this.__isset_vector[5] = __value;
  }

  public void setUploaded(long uploaded) {
    this.uploaded = uploaded;
    setUploadedIsSet(true);
  }

  public void setUploadedIsSet(boolean __value) {
    this.__isset_vector[6] = __value;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public void setUserIdIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  /**
   * Checks the three required fields in the order id, provider, userId and throws on the first one
   * missing. The exception message includes the object's toString text.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetId()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'id' is unset! Struct:" + toString());
    }
    if (!isSetProvider()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'provider' is unset! Struct:" + toString());
    }
    if (!isSetUserId()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'userId' is unset! Struct:" + toString());
    }
  }

  @Override
  public void write(final com.evernote.thrift.protocol.TProtocol oprot) throws TException {
    // Validation runs before anything is written, so a struct lacking a required field throws
    // without emitting partial output.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Fields go out in ascending id order. References are written when non-null, and primitives
    // when their slot is set.
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (this.provider != null) {
      oprot.writeFieldBegin(PROVIDER_FIELD_DESC);
      oprot.writeI32(this.provider.getValue());
      oprot.writeFieldEnd();
    }
    // userId is written without a presence test, because validate above has already required slot
    // 0 to be set.
    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
    oprot.writeI32(this.userId);
    oprot.writeFieldEnd();
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(UPDATED_FIELD_DESC);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimit()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
      oprot.writeI64(this.uploadLimit);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimitEnd()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_END_FIELD_DESC);
      oprot.writeI64(this.uploadLimitEnd);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimitNextMonth()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC);
      oprot.writeI64(this.uploadLimitNextMonth);
      oprot.writeFieldEnd();
    }
    if (isSetUploaded()) {
      oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
      oprot.writeI64(this.uploaded);
      oprot.writeFieldEnd();
    }
    // For reference fields the inner isSet test is the same null check, so the field is written
    // exactly when it is non-null.
    if (this.status != null) {
      if (isSetStatus()) {
        oprot.writeFieldBegin(STATUS_FIELD_DESC);
        oprot.writeI32(this.status.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (isSetServiceStart()) {
      oprot.writeFieldBegin(SERVICE_START_FIELD_DESC);
      oprot.writeI64(this.serviceStart);
      oprot.writeFieldEnd();
    }
    if (isSetNextPaymentDue()) {
      oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
      oprot.writeI64(this.nextPaymentDue);
      oprot.writeFieldEnd();
    }
    if (this.currency != null) {
      if (isSetCurrency()) {
        oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
        oprot.writeString(this.currency);
        oprot.writeFieldEnd();
      }
    }
    if (isSetNoteSizeMax()) {
      oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
      oprot.writeI64(this.noteSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetNpdTimeDiffInMillis()) {
      oprot.writeFieldBegin(NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC);
      oprot.writeI64(this.npdTimeDiffInMillis);
      oprot.writeFieldEnd();
    }
    if (this.commerceService != null) {
      if (isSetCommerceService()) {
        oprot.writeFieldBegin(COMMERCE_SERVICE_FIELD_DESC);
        oprot.writeString(this.commerceService);
        oprot.writeFieldEnd();
      }
    }
    if (isSetUnitPrice()) {
      oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
      oprot.writeI32(this.unitPrice);
      oprot.writeFieldEnd();
    }
    if (isSetChargedPrice()) {
      oprot.writeFieldBegin(CHARGED_PRICE_FIELD_DESC);
      oprot.writeI32(this.chargedPrice);
      oprot.writeFieldEnd();
    }
    if (this.orderNumber != null) {
      if (isSetOrderNumber()) {
        oprot.writeFieldBegin(ORDER_NUMBER_FIELD_DESC);
        oprot.writeString(this.orderNumber);
        oprot.writeFieldEnd();
      }
    }
    // The stop marker ends the field list, and it is the marker that read's loop breaks on.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Sets the three fields that validate requires. userId needs its slot marked explicitly because
   * assigning a primitive does not mark it, while id and provider count as set only if the
   * arguments are non-null.
   */
  public SuperAccount(
      final String id,
      final Provider provider,
      final int userId) {
    // Runs the no-argument constructor first; its body is empty, so only the field initialisers
    // take effect.
    this();
    this.id = id;
    this.provider = provider;
    this.userId = userId;
    setUserIdIsSet(true);
  }

  /**
   * Builds a shallow copy: the presence vector is copied slot by slot, primitives are copied by
   * value, and reference fields point to the same objects as in other. Copying the vector keeps
   * each primitive's presence matching the source even though the values are copied
   * unconditionally.
   */
  public SuperAccount(final SuperAccount other) {
    // Copies other's array length, 13, which equals this array's length since both come from the
    // same initialiser.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // The guards on reference fields skip only null values, so this field ends up null in that
    // case either way.
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetProvider()) {
      this.provider = other.provider;
    }
    this.userId = other.userId;
    this.created = other.created;
    this.updated = other.updated;
    this.uploadLimit = other.uploadLimit;
    this.uploadLimitEnd = other.uploadLimitEnd;
    this.uploadLimitNextMonth = other.uploadLimitNextMonth;
    this.uploaded = other.uploaded;
    if (other.isSetStatus()) {
      this.status = other.status;
    }
    this.serviceStart = other.serviceStart;
    this.nextPaymentDue = other.nextPaymentDue;
    if (other.isSetCurrency()) {
      this.currency = other.currency;
    }
    this.noteSizeMax = other.noteSizeMax;
    this.npdTimeDiffInMillis = other.npdTimeDiffInMillis;
    if (other.isSetCommerceService()) {
      this.commerceService = other.commerceService;
    }
    this.unitPrice = other.unitPrice;
    this.chargedPrice = other.chargedPrice;
    if (other.isSetOrderNumber()) {
      this.orderNumber = other.orderNumber;
    }
  }

    /**
     * Returns the same value for every instance, so objects that are equal under equals always
     * share a hash code. Hash-based collections then separate entries by equals alone.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
