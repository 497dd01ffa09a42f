package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for the sync state of an account: the server time, the full-sync cut-off and the
 * update count are required; the rest are optional. Every field is a scalar, so presence is kept
 * in __isset_vector.
 */
public class SyncState implements TBase<SyncState> {
    private static final TStruct STRUCT_DESC = new TStruct("SyncState");
    /**
     * The second argument is the Thrift wire type and the short is the field id.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    private static final TField FULL_SYNC_BEFORE_FIELD_DESC = new TField("fullSyncBefore", TType.I64, (short) 2);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 3);
    private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 4);
    private static final TField USER_LAST_UPDATED_FIELD_DESC = new TField("userLastUpdated", TType.I64, (short) 5);
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short) 6);
    private static final TField BUSINESS_SUMMARY_UPDATED_FIELD_DESC = new TField("businessSummaryUpdated", TType.I64, (short) 7);
    private static final TField CURRENT_DEVICES_USED_FIELD_DESC = new TField("currentDevicesUsed", TType.I32, (short) 8);
    private static final TField SHOW_CHOICE_SCREEN_FIELD_DESC = new TField("showChoiceScreen", TType.BOOL, (short) 9);
    // presence flags, in field order
    private boolean[] __isset_vector = new boolean[9];
    private long currentTime;
    private long fullSyncBefore;
    private int updateCount;
    private long uploaded;
    private long userLastUpdated;
    private long userMaxMessageEventId;
    private long businessSummaryUpdated;
    private int currentDevicesUsed;
    private boolean showChoiceScreen;

    public SyncState() {
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getFullSyncBefore() {
        return this.fullSyncBefore;
    }

    public void setFullSyncBefore(long fullSyncBefore) {
        this.fullSyncBefore = fullSyncBefore;
        setFullSyncBeforeIsSet(true);
    }

    public boolean isSetFullSyncBefore() {
        return this.__isset_vector[1];
    }

    public void setFullSyncBeforeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[2];
    }

    public void setUpdateCountIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        setUploadedIsSet(true);
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[3];
    }

    public void setUploadedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public long getUserLastUpdated() {
        return this.userLastUpdated;
    }

    public void setUserLastUpdated(long userLastUpdated) {
        this.userLastUpdated = userLastUpdated;
        setUserLastUpdatedIsSet(true);
    }

    public boolean isSetUserLastUpdated() {
        return this.__isset_vector[4];
    }

    public void setUserLastUpdatedIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public long getUserMaxMessageEventId() {
        return this.userMaxMessageEventId;
    }

    public void setUserMaxMessageEventId(long userMaxMessageEventId) {
        this.userMaxMessageEventId = userMaxMessageEventId;
        setUserMaxMessageEventIdIsSet(true);
    }

    public boolean isSetUserMaxMessageEventId() {
        return this.__isset_vector[5];
    }

    public void setUserMaxMessageEventIdIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public long getBusinessSummaryUpdated() {
        return this.businessSummaryUpdated;
    }

    public void setBusinessSummaryUpdated(long businessSummaryUpdated) {
        this.businessSummaryUpdated = businessSummaryUpdated;
        setBusinessSummaryUpdatedIsSet(true);
    }

    public boolean isSetBusinessSummaryUpdated() {
        return this.__isset_vector[6];
    }

    public void setBusinessSummaryUpdatedIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public int getCurrentDevicesUsed() {
        return this.currentDevicesUsed;
    }

    public void setCurrentDevicesUsed(int currentDevicesUsed) {
        this.currentDevicesUsed = currentDevicesUsed;
        setCurrentDevicesUsedIsSet(true);
    }

    public boolean isSetCurrentDevicesUsed() {
        return this.__isset_vector[7];
    }

    public void setCurrentDevicesUsedIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public boolean isShowChoiceScreen() {
        return this.showChoiceScreen;
    }

    public void setShowChoiceScreen(boolean showChoiceScreen) {
        this.showChoiceScreen = showChoiceScreen;
        setShowChoiceScreenIsSet(true);
    }

    public boolean isSetShowChoiceScreen() {
        return this.__isset_vector[8];
    }

    public void setShowChoiceScreenIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    /**
     * Throws TProtocolException when a required field (currentTime, fullSyncBefore, updateCount)
     * is missing.
     */
    public void validate() throws TException {
        if (!isSetCurrentTime()) {
            throw new TProtocolException("Required field 'currentTime' is unset! Struct:" + toString());
        }
        if (!isSetFullSyncBefore()) {
            throw new TProtocolException("Required field 'fullSyncBefore' is unset! Struct:" + toString());
        }
        if (!isSetUpdateCount()) {
            throw new TProtocolException("Required field 'updateCount' is unset! Struct:" + toString());
        }
    }

    @Override
    public void read(TProtocol iproto) throws TException {
        iproto.readStructBegin();
        while (true) {
            TField field = iproto.readFieldBegin();
            // The stop marker ends the struct; the required fields are checked only then.
            if (field.type == TType.STOP) {
                iproto.readStructEnd();
                validate();
                return;
            }
            // A field whose wire type does not match is skipped, as is an unknown id.
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.currentTime = iproto.readI64();
                        setCurrentTimeIsSet(true);
                    }
                    break;
                case (short) 2:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.fullSyncBefore = iproto.readI64();
                        setFullSyncBeforeIsSet(true);
                    }
                    break;
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.updateCount = iproto.readI32();
                        setUpdateCountIsSet(true);
                    }
                    break;
                case (short) 4:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.uploaded = iproto.readI64();
                        setUploadedIsSet(true);
                    }
                    break;
                case (short) 5:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.userLastUpdated = iproto.readI64();
                        setUserLastUpdatedIsSet(true);
                    }
                    break;
                case (short) 6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.userMaxMessageEventId = iproto.readI64();
                        setUserMaxMessageEventIdIsSet(true);
                    }
                    break;
                case (short) 7:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.businessSummaryUpdated = iproto.readI64();
                        setBusinessSummaryUpdatedIsSet(true);
                    }
                    break;
                case (short) 8:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.currentDevicesUsed = iproto.readI32();
                        setCurrentDevicesUsedIsSet(true);
                    }
                    break;
                case (short) 9:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iproto, field.type);
                    } else {
                        this.showChoiceScreen = iproto.readBool();
                        setShowChoiceScreenIsSet(true);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iproto, field.type);
                    break;
            }
            iproto.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetCurrentTime()) {
            oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            oprot.writeI64(this.currentTime);
            oprot.writeFieldEnd();
        }
        if (isSetFullSyncBefore()) {
            oprot.writeFieldBegin(FULL_SYNC_BEFORE_FIELD_DESC);
            oprot.writeI64(this.fullSyncBefore);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateCount()) {
            oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            oprot.writeI32(this.updateCount);
            oprot.writeFieldEnd();
        }
        if (isSetUploaded()) {
            oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
            oprot.writeI64(this.uploaded);
            oprot.writeFieldEnd();
        }
        if (isSetUserLastUpdated()) {
            oprot.writeFieldBegin(USER_LAST_UPDATED_FIELD_DESC);
            oprot.writeI64(this.userLastUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetUserMaxMessageEventId()) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxMessageEventId);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessSummaryUpdated()) {
            oprot.writeFieldBegin(BUSINESS_SUMMARY_UPDATED_FIELD_DESC);
            oprot.writeI64(this.businessSummaryUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetCurrentDevicesUsed()) {
            oprot.writeFieldBegin(CURRENT_DEVICES_USED_FIELD_DESC);
            oprot.writeI32(this.currentDevicesUsed);
            oprot.writeFieldEnd();
        }
        if (isSetShowChoiceScreen()) {
            oprot.writeFieldBegin(SHOW_CHOICE_SCREEN_FIELD_DESC);
            oprot.writeBool(this.showChoiceScreen);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SyncState(");
        sb.append("currentTime:").append(this.currentTime);
        sb.append(", fullSyncBefore:").append(this.fullSyncBefore);
        sb.append(", updateCount:").append(this.updateCount);
        if (isSetUploaded()) {
            sb.append(", uploaded:").append(this.uploaded);
        }
        if (isSetUserLastUpdated()) {
            sb.append(", userLastUpdated:").append(this.userLastUpdated);
        }
        if (isSetUserMaxMessageEventId()) {
            sb.append(", userMaxMessageEventId:").append(this.userMaxMessageEventId);
        }
        if (isSetBusinessSummaryUpdated()) {
            sb.append(", businessSummaryUpdated:").append(this.businessSummaryUpdated);
        }
        if (isSetCurrentDevicesUsed()) {
            sb.append(", currentDevicesUsed:").append(this.currentDevicesUsed);
        }
        if (isSetShowChoiceScreen()) {
            sb.append(", showChoiceScreen:").append(this.showChoiceScreen);
        }
        sb.append(")");
        return sb.toString();
    }
}
