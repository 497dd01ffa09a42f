/*
 * Holds one promotion entry, made of an integer pid and nine optional strings, and converts it to
 * and from the Thrift wire format. read fills fields by numeric id, and write emits only the
 * fields that are present. A round trip therefore keeps which fields were set. pid's presence is
 * kept in __isset_vector because an int cannot be null, while each string counts as present
 * exactly when it is non-null. equals uses those same presence rules, so an unset field matches
 * only another unset field. Instances are mutable, and nothing in the class synchronizes access.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

public class MarketingPromotionCardOrListReturn implements com.evernote.thrift.TBase<MarketingPromotionCardOrListReturn> {
    /**
     * STRUCT_DESC names the struct for writeStructBegin. Each field descriptor below pairs a name,
     * a wire type and an id. The ids must match the case labels in read, or written fields would
     * be skipped when read back.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("MarketingPromotionCardOrListReturn");
    /**
     * pid is the only field with the I32 type. Every other descriptor uses STRING, and read checks
     * the same type codes before decoding.
     */
    private static final com.evernote.thrift.protocol.TField PID_FIELD_DESC = new com.evernote.thrift.protocol.TField("pid", TType.I32, (short)1);
    private static final com.evernote.thrift.protocol.TField URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("url", TType.STRING, (short)2);
    private static final com.evernote.thrift.protocol.TField DUE_DATE_FIELD_DESC = new com.evernote.thrift.protocol.TField("dueDate", TType.STRING, (short)3);
    private static final com.evernote.thrift.protocol.TField PAGE_BANNER_URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("pageBannerUrl", TType.STRING, (short)4);
    private static final com.evernote.thrift.protocol.TField PAGE_BANNER_X2_URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("pageBannerX2Url", TType.STRING, (short)5);
    private static final com.evernote.thrift.protocol.TField BACK_GROUND_COLOR_FIELD_DESC = new com.evernote.thrift.protocol.TField("backGroundColor", TType.STRING, (short)6);
    private static final com.evernote.thrift.protocol.TField EVENT_LABEL_FIELD_DESC = new com.evernote.thrift.protocol.TField("eventLabel", TType.STRING, (short)7);
    private static final com.evernote.thrift.protocol.TField DARK_MODE_PAGE_BANNER_URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("darkModePageBannerUrl", TType.STRING, (short)8);
    private static final com.evernote.thrift.protocol.TField DARK_MODE_PAGE_BANNER_X2_URL_FIELD_DESC = new com.evernote.thrift.protocol.TField("darkModePageBannerX2Url", TType.STRING, (short)9);
    private static final com.evernote.thrift.protocol.TField DARK_MODEBACK_GROUND_COLOR_FIELD_DESC = new com.evernote.thrift.protocol.TField("darkModebackGroundColor", TType.STRING, (short)10);
    /**
     * The stored int is only meaningful when isSetPid is true. Until setPid or read assigns it, it
     * holds the default 0, and write and equals ignore it.
     */
    private int pid;
    private String url;
    private String dueDate;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String backGroundColor;
    private String eventLabel;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;
    /**
     * The array has one slot, index 0, which records pid's presence. The string fields need no
     * slot because null already marks them absent.
     */
    private boolean[] __isset_vector;

    /**
     * The array starts all false, so a new instance has no field present and write emits an empty
     * struct.
     */
    public MarketingPromotionCardOrListReturn() {
        this.__isset_vector = new boolean[1];
    }

    public int getPid() {
        return this.pid;
    }

    /**
     * Setting the flag here means write emits pid even when its value is 0, which it would not do
     * for an instance left at the default.
     */
    public void setPid(int pid) {
        this.pid = pid;
        this.setPidIsSet(true);
    }

    /**
     * Clearing the flag does not reset the stored number. For example, setPid(5), then
     * setPidIsSet(false), then setPidIsSet(true) brings back getPid() == 5, and write would emit 5
     * again.
     */
    public void setPidIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSetPid() {
        return this.__isset_vector[0];
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Passing null unsets the field. Any non-null string counts as present and is written.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only false has an effect, and it nulls url. Passing true leaves url unchanged, because
     * presence is judged by non-null and there is no flag to set.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }

    }

    /**
     * Presence of every string field is derived from null, with no separate bookkeeping. That is
     * why the string setters never touch __isset_vector.
     */
    public boolean isSetUrl() {
        return this.url != null;
    }

    public String getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Same rule as setUrlIsSet: false clears dueDate and true is a no-op, so an absent dueDate
     * cannot be marked present without a value.
     */
    public void setDueDateIsSet(boolean value) {
        if (!value) {
            this.dueDate = null;
        }

    }

    public boolean isSetDueDate() {
        return this.dueDate != null;
    }

    public String getPageBannerUrl() {
        return this.pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    /**
     * Clearing with false makes write omit field 4 and makes equals treat it as absent.
     */
    public void setPageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerUrl = null;
        }

    }

    public boolean isSetPageBannerUrl() {
        return this.pageBannerUrl != null;
    }

    public String getPageBannerX2Url() {
        return this.pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public void setPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerX2Url = null;
        }

    }

    public boolean isSetPageBannerX2Url() {
        return this.pageBannerX2Url != null;
    }

    public String getBackGroundColor() {
        return this.backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     * As with the other strings, true does not create a value, and a null backGroundColor stays
     * absent.
     */
    public void setBackGroundColorIsSet(boolean value) {
        if (!value) {
            this.backGroundColor = null;
        }

    }

    public boolean isSetBackGroundColor() {
        return this.backGroundColor != null;
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            this.eventLabel = null;
        }

    }

    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    public String getDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    /**
     * Only false acts: it nulls darkModePageBannerUrl so write skips field 8.
     */
    public void setDarkModePageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerUrl = null;
        }

    }

    public boolean isSetDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl != null;
    }

    public String getDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerX2Url = null;
        }

    }

    public boolean isSetDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url != null;
    }

    public String getDarkModebackGroundColor() {
        return this.darkModebackGroundColor;
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    /**
     * The last setter follows the same pattern: false nulls the value, true does nothing.
     */
    public void setDarkModebackGroundColorIsSet(boolean value) {
        if (!value) {
            this.darkModebackGroundColor = null;
        }

    }

    public boolean isSetDarkModebackGroundColor() {
        return this.darkModebackGroundColor != null;
    }

    /**
     * The instanceof test is false for null, so equals(null) returns false before the identity
     * check runs.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MarketingPromotionCardOrListReturn)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            MarketingPromotionCardOrListReturn other = (MarketingPromotionCardOrListReturn)that;
            // pid is compared only when at least one side has it flagged. Two instances with pid
            // unset are equal here even if their stored ints differ, for example after
            // setPidIsSet(false) on one of them.
            boolean this_present_pid = this.isSetPid();
            boolean that_present_pid = other.isSetPid();
            if (this_present_pid || that_present_pid) {
                // Exactly one side present means unequal, whatever the values are.
                if (!this_present_pid || !that_present_pid) {
                    return false;
                }

                if (this.pid != other.pid) {
                    return false;
                }
            }

            boolean this_present_url = this.isSetUrl();
            boolean that_present_url = other.isSetUrl();
            if (this_present_url || that_present_url) {
                if (!this_present_url || !that_present_url) {
                    return false;
                }

                // Both sides are non-null at this point, so the equals call never has a null
                // receiver. The same holds for each string check below.
                if (!this.url.equals(other.url)) {
                    return false;
                }
            }

            boolean this_present_dueDate = this.isSetDueDate();
            boolean that_present_dueDate = other.isSetDueDate();
            if (this_present_dueDate || that_present_dueDate) {
                if (!this_present_dueDate || !that_present_dueDate) {
                    return false;
                }

                if (!this.dueDate.equals(other.dueDate)) {
                    return false;
                }
            }

            boolean this_present_pageBannerUrl = this.isSetPageBannerUrl();
            boolean that_present_pageBannerUrl = other.isSetPageBannerUrl();
            if (this_present_pageBannerUrl || that_present_pageBannerUrl) {
                if (!this_present_pageBannerUrl || !that_present_pageBannerUrl) {
                    return false;
                }

                if (!this.pageBannerUrl.equals(other.pageBannerUrl)) {
                    return false;
                }
            }

            boolean this_present_pageBannerX2Url = this.isSetPageBannerX2Url();
            boolean that_present_pageBannerX2Url = other.isSetPageBannerX2Url();
            if (this_present_pageBannerX2Url || that_present_pageBannerX2Url) {
                if (!this_present_pageBannerX2Url || !that_present_pageBannerX2Url) {
                    return false;
                }

                if (!this.pageBannerX2Url.equals(other.pageBannerX2Url)) {
                    return false;
                }
            }

            boolean this_present_backGroundColor = this.isSetBackGroundColor();
            boolean that_present_backGroundColor = other.isSetBackGroundColor();
            if (this_present_backGroundColor || that_present_backGroundColor) {
                if (!this_present_backGroundColor || !that_present_backGroundColor) {
                    return false;
                }

                if (!this.backGroundColor.equals(other.backGroundColor)) {
                    return false;
                }
            }

            boolean this_present_eventLabel = this.isSetEventLabel();
            boolean that_present_eventLabel = other.isSetEventLabel();
            if (this_present_eventLabel || that_present_eventLabel) {
                if (!this_present_eventLabel || !that_present_eventLabel) {
                    return false;
                }

                if (!this.eventLabel.equals(other.eventLabel)) {
                    return false;
                }
            }

            boolean this_present_darkModePageBannerUrl = this.isSetDarkModePageBannerUrl();
            boolean that_present_darkModePageBannerUrl = other.isSetDarkModePageBannerUrl();
            if (this_present_darkModePageBannerUrl || that_present_darkModePageBannerUrl) {
                if (!this_present_darkModePageBannerUrl || !that_present_darkModePageBannerUrl) {
                    return false;
                }

                if (!this.darkModePageBannerUrl.equals(other.darkModePageBannerUrl)) {
                    return false;
                }
            }

            boolean this_present_darkModePageBannerX2Url = this.isSetDarkModePageBannerX2Url();
            boolean that_present_darkModePageBannerX2Url = other.isSetDarkModePageBannerX2Url();
            if (this_present_darkModePageBannerX2Url || that_present_darkModePageBannerX2Url) {
                if (!this_present_darkModePageBannerX2Url || !that_present_darkModePageBannerX2Url) {
                    return false;
                }

                if (!this.darkModePageBannerX2Url.equals(other.darkModePageBannerX2Url)) {
                    return false;
                }
            }

            boolean this_present_darkModebackGroundColor = this.isSetDarkModebackGroundColor();
            boolean that_present_darkModebackGroundColor = other.isSetDarkModebackGroundColor();
            // The last field returns its result directly instead of falling through. Reaching this
            // point means all earlier fields matched.
            if (!this_present_darkModebackGroundColor && !that_present_darkModebackGroundColor) {
                return true;
            } else if (this_present_darkModebackGroundColor && that_present_darkModebackGroundColor) {
                return this.darkModebackGroundColor.equals(other.darkModebackGroundColor);
            } else {
                return false;
            }
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Fields absent from the input keep whatever values they already had, and __isset_vector is
     * never cleared. Reading into a used instance therefore merges the new data over the old.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        com.evernote.thrift.protocol.TField field = null;
        iprot.readStructBegin();

        while(true) {
            field = iprot.readFieldBegin();
            byte field_type = field.type;
            // Type 0 is STOP, which ends the struct. readStructEnd is called here before
            // returning, so the loop needs no closing call after it.
            if (field_type == 0) {
                iprot.readStructEnd();
                return;
            }

            switch(field.id) {
                case 1:
                    // Type 8 is I32. A pid sent with any other type is skipped, so both the old
                    // value and the old flag stay as they were.
                    if (field_type == 8) {
                        this.pid = iprot.readI32();
                        this.setPidIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 2:
                    // Type 11 is STRING. A mismatched type is skipped and url keeps its prior
                    // value, which is null for a fresh instance.
                    if (field_type == 11) {
                        this.url = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 3:
                    if (field_type == 11) {
                        this.dueDate = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 4:
                    if (field_type == 11) {
                        this.pageBannerUrl = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 5:
                    if (field_type == 11) {
                        this.pageBannerX2Url = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 6:
                    // Fields 6 to 10 follow the same pattern as 2 to 5: a STRING is read into the
                    // matching member, and any other type is skipped.
                    if (field_type == 11) {
                        this.backGroundColor = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 7:
                    if (field_type == 11) {
                        this.eventLabel = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 8:
                    if (field_type == 11) {
                        this.darkModePageBannerUrl = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 9:
                    if (field_type == 11) {
                        this.darkModePageBannerX2Url = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                case 10:
                    if (field_type == 11) {
                        this.darkModebackGroundColor = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
                    }
                    break;
                // Unknown ids are skipped with their whole value, so data carrying extra fields
                // still reads.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field_type);
            }

            // readFieldEnd runs after every field, including skipped and unknown ones, which keeps
            // the protocol's field framing balanced.
            iprot.readFieldEnd();
        }
    }

    /**
     * Fields are written in id order, and absent ones are omitted. A pid set through setPid is
     * written even when it is 0, but the constructor's default 0 is not.
     */
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetPid()) {
            oprot.writeFieldBegin(PID_FIELD_DESC);
            oprot.writeI32(this.pid);
            oprot.writeFieldEnd();
        }

        if (this.isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD_DESC);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }

        if (this.isSetDueDate()) {
            oprot.writeFieldBegin(DUE_DATE_FIELD_DESC);
            oprot.writeString(this.dueDate);
            oprot.writeFieldEnd();
        }

        if (this.isSetPageBannerUrl()) {
            oprot.writeFieldBegin(PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.pageBannerUrl);
            oprot.writeFieldEnd();
        }

        if (this.isSetPageBannerX2Url()) {
            oprot.writeFieldBegin(PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.pageBannerX2Url);
            oprot.writeFieldEnd();
        }

        if (this.isSetBackGroundColor()) {
            oprot.writeFieldBegin(BACK_GROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.backGroundColor);
            oprot.writeFieldEnd();
        }

        if (this.isSetEventLabel()) {
            oprot.writeFieldBegin(EVENT_LABEL_FIELD_DESC);
            oprot.writeString(this.eventLabel);
            oprot.writeFieldEnd();
        }

        if (this.isSetDarkModePageBannerUrl()) {
            oprot.writeFieldBegin(DARK_MODE_PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerUrl);
            oprot.writeFieldEnd();
        }

        if (this.isSetDarkModePageBannerX2Url()) {
            oprot.writeFieldBegin(DARK_MODE_PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerX2Url);
            oprot.writeFieldEnd();
        }

        // The final string field is written under id 10, which matches read's case 10.
        if (this.isSetDarkModebackGroundColor()) {
            oprot.writeFieldBegin(DARK_MODEBACK_GROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.darkModebackGroundColor);
            oprot.writeFieldEnd();
        }

        // The field stop is the marker that read's STOP check waits for. Without it, a reader
        // would keep reading past the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
