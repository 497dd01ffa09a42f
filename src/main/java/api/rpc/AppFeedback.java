/*
 * Serializes and deserializes a Thrift feedback record that holds seven optional byte or boolean
 * fields and an optional nested SupportTicket. Primitive fields cannot be null, so their presence
 * is kept in a boolean array. The ticket counts as present whenever its reference is non-null.
 * read fills fields from a protocol stream and marks them present. write emits only present
 * fields, in id order, followed by a stop marker. equals compares presence first and values
 * second, and the value setters always mark their field present.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
public class AppFeedback implements TBase<AppFeedback> {
    /**
     * Struct name passed to writeStructBegin; the reader never checks it.
     */
    private static final TStruct STRUCT_DESC = new TStruct("AppFeedback");
    /**
     * Each descriptor pairs a wire name, a wire type and a field id, and each id must match its
     * case in read's switch or that field will be skipped when read back.
     */
    private static final TField RATING_FIELD_DESC = new TField("rating", TType.BYTE, (short) 1);
    private static final TField FEEDBACK_FIELD_DESC = new TField("feedback", TType.STRUCT, (short) 2);
    private static final TField REQUEST_FOLLOWUP_FIELD_DESC = new TField("requestFollowup", TType.BOOL, (short) 3);
    private static final TField RATING_PERFORMANCE_FIELD_DESC = new TField("ratingPerformance", TType.BYTE, (short) 4);
    private static final TField RATING_FEATURES_FIELD_DESC = new TField("ratingFeatures", TType.BYTE, (short) 5);
    private static final TField RATING_STABILITY_FIELD_DESC = new TField("ratingStability", TType.BYTE, (short) 6);
    private static final TField RATING_EASE_OF_USE_FIELD_DESC = new TField("ratingEaseOfUse", TType.BYTE, (short) 7);
    private static final TField RATING_TRANSLATION_FIELD_DESC = new TField("ratingTranslation", TType.BYTE, (short) 8);
    /**
     * Null means absent; this field has no slot in the presence array.
     */
    private SupportTicket feedback;
    private byte rating;
    private byte ratingEaseOfUse;
    private byte ratingFeatures;
    private byte ratingPerformance;
    private byte ratingStability;
    private byte ratingTranslation;
    private boolean requestFollowup;
    /**
     * Presence slots: 0 rating, 1 requestFollowup, 2 ratingPerformance, 3 ratingFeatures, 4
     * ratingStability, 5 ratingEaseOfUse, 6 ratingTranslation. The getters, setters, read, write
     * and equals must all use the same index for each field.
     */
    private boolean[] __isset_vector = new boolean[7];

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, before the cast below can run.
        if (!(obj instanceof AppFeedback)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AppFeedback appFeedback = (AppFeedback) obj;
        boolean thisHasRating = isSetRating();
        boolean thatHasRating = appFeedback.isSetRating();
        // Fails unless both are unset, or both are set with equal values. With this.rating set to
        // 3 and the other unset, the left side is true and the inner test is false, so it returns
        // false. Values behind unset flags are never compared.
        if ((thisHasRating || thatHasRating) && !(thisHasRating && thatHasRating && this.rating == appFeedback.rating)) {
            return false;
        }
        boolean thisHasFeedback = isSetFeedback();
        boolean thatHasFeedback = appFeedback.isSetFeedback();
        // Both tickets are known to be non-null here, so the comparison is left to
        // SupportTicket.equals.
        if ((thisHasFeedback || thatHasFeedback) && !(thisHasFeedback && thatHasFeedback && this.feedback.equals(appFeedback.feedback))) {
            return false;
        }
        boolean thisHasRequestFollowup = isSetRequestFollowup();
        boolean thatHasRequestFollowup = appFeedback.isSetRequestFollowup();
        if ((thisHasRequestFollowup || thatHasRequestFollowup) && !(thisHasRequestFollowup && thatHasRequestFollowup && this.requestFollowup == appFeedback.requestFollowup)) {
            return false;
        }
        boolean thisHasRatingPerformance = isSetRatingPerformance();
        boolean thatHasRatingPerformance = appFeedback.isSetRatingPerformance();
        if ((thisHasRatingPerformance || thatHasRatingPerformance) && !(thisHasRatingPerformance && thatHasRatingPerformance && this.ratingPerformance == appFeedback.ratingPerformance)) {
            return false;
        }
        boolean thisHasRatingFeatures = isSetRatingFeatures();
        boolean thatHasRatingFeatures = appFeedback.isSetRatingFeatures();
        if ((thisHasRatingFeatures || thatHasRatingFeatures) && !(thisHasRatingFeatures && thatHasRatingFeatures && this.ratingFeatures == appFeedback.ratingFeatures)) {
            return false;
        }
        boolean thisHasRatingStability = isSetRatingStability();
        boolean thatHasRatingStability = appFeedback.isSetRatingStability();
        if ((thisHasRatingStability || thatHasRatingStability) && !(thisHasRatingStability && thatHasRatingStability && this.ratingStability == appFeedback.ratingStability)) {
            return false;
        }
        boolean thisHasRatingEaseOfUse = isSetRatingEaseOfUse();
        boolean thatHasRatingEaseOfUse = appFeedback.isSetRatingEaseOfUse();
        if ((thisHasRatingEaseOfUse || thatHasRatingEaseOfUse) && !(thisHasRatingEaseOfUse && thatHasRatingEaseOfUse && this.ratingEaseOfUse == appFeedback.ratingEaseOfUse)) {
            return false;
        }
        boolean thisHasRatingTranslation = isSetRatingTranslation();
        boolean thatHasRatingTranslation = appFeedback.isSetRatingTranslation();
        // The last field decides the result directly: both unset, or both set and equal, means
        // equal.
        if (!thisHasRatingTranslation && !thatHasRatingTranslation) {
            return true;
        }
        if (thisHasRatingTranslation && thatHasRatingTranslation && this.ratingTranslation == appFeedback.ratingTranslation) {
            return true;
        }
        return false;
    }

    public SupportTicket getFeedback() {
        return this.feedback;
    }

    /**
     * Returns the stored byte even when the field is unset, which is 0 unless a value was set
     * earlier and then cleared.
     */
    public byte getRating() {
        return this.rating;
    }

    public byte getRatingEaseOfUse() {
        return this.ratingEaseOfUse;
    }

    public byte getRatingFeatures() {
        return this.ratingFeatures;
    }

    public byte getRatingPerformance() {
        return this.ratingPerformance;
    }

    public byte getRatingStability() {
        return this.ratingStability;
    }

    public byte getRatingTranslation() {
        return this.ratingTranslation;
    }

    public boolean isRequestFollowup() {
        return this.requestFollowup;
    }

    /**
     * Presence is read from the reference itself rather than from the flag array.
     */
    public boolean isSetFeedback() {
        return this.feedback != null;
    }

    public boolean isSetRating() {
        return this.__isset_vector[0];
    }

    public boolean isSetRatingEaseOfUse() {
        return this.__isset_vector[5];
    }

    public boolean isSetRatingFeatures() {
        return this.__isset_vector[3];
    }

    public boolean isSetRatingPerformance() {
        return this.__isset_vector[2];
    }

    public boolean isSetRatingStability() {
        return this.__isset_vector[4];
    }

    public boolean isSetRatingTranslation() {
        return this.__isset_vector[6];
    }

    public boolean isSetRequestFollowup() {
        return this.__isset_vector[1];
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            // A STOP field ends the struct; any other type is one field to handle.
            if (readFieldBegin.type != TType.STOP) {
                // An unknown id or a wrong wire type is skipped, so the stream stays aligned on
                // the next field and newer or mismatched fields are ignored.
                switch (readFieldBegin.id) {
                    case 1:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.rating = tProtocol.readByte();
                            setRatingIsSet(true);
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            // A new ticket replaces any earlier one, and it becomes present
                            // through its non-null reference, so no flag call is needed.
                            this.feedback = new SupportTicket();
                            this.feedback.read(tProtocol);
                            break;
                        }
                    case 3:
                        if (readFieldBegin.type != TType.BOOL) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.requestFollowup = tProtocol.readBool();
                            setRequestFollowupIsSet(true);
                            break;
                        }
                    case 4:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.ratingPerformance = tProtocol.readByte();
                            setRatingPerformanceIsSet(true);
                            break;
                        }
                    case 5:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.ratingFeatures = tProtocol.readByte();
                            setRatingFeaturesIsSet(true);
                            break;
                        }
                    case 6:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.ratingStability = tProtocol.readByte();
                            setRatingStabilityIsSet(true);
                            break;
                        }
                    case 7:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.ratingEaseOfUse = tProtocol.readByte();
                            setRatingEaseOfUseIsSet(true);
                            break;
                        }
                    case 8:
                        if (readFieldBegin.type != TType.BYTE) {
                            TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                            break;
                        } else {
                            this.ratingTranslation = tProtocol.readByte();
                            setRatingTranslationIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                }
                // Runs after every field, including skipped ones, so the begin and end calls stay
                // paired.
                tProtocol.readFieldEnd();
            } else {
                tProtocol.readStructEnd();
                return;
            }
        }
    }

    public void setFeedback(SupportTicket supportTicket) {
        this.feedback = supportTicket;
    }

    /**
     * Passing true has no effect, and passing false drops the ticket.
     */
    public void setFeedbackIsSet(boolean value) {
        if (!value) {
            this.feedback = null;
        }
    }

    /**
     * Each value setter also marks its field present, so write will emit it.
     */
    public void setRating(byte rating) {
        this.rating = rating;
        setRatingIsSet(true);
    }

    public void setRatingEaseOfUse(byte ratingEaseOfUse) {
        this.ratingEaseOfUse = ratingEaseOfUse;
        setRatingEaseOfUseIsSet(true);
    }

    /**
     * Clears or sets only the flag. After clearing, the getter still returns the old byte, but
     * write and equals treat the field as absent.
     */
    public void setRatingEaseOfUseIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setRatingFeatures(byte ratingFeatures) {
        this.ratingFeatures = ratingFeatures;
        setRatingFeaturesIsSet(true);
    }

    public void setRatingFeaturesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setRatingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRatingPerformance(byte ratingPerformance) {
        this.ratingPerformance = ratingPerformance;
        setRatingPerformanceIsSet(true);
    }

    public void setRatingPerformanceIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setRatingStability(byte ratingStability) {
        this.ratingStability = ratingStability;
        setRatingStabilityIsSet(true);
    }

    public void setRatingStabilityIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setRatingTranslation(byte ratingTranslation) {
        this.ratingTranslation = ratingTranslation;
        setRatingTranslationIsSet(true);
    }

    public void setRatingTranslationIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setRequestFollowup(boolean requestFollowup) {
        this.requestFollowup = requestFollowup;
        setRequestFollowupIsSet(true);
    }

    public void setRequestFollowupIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol tProtocol) throws TException {
        // Fields are emitted in id order 1 to 8. Unset fields are left out entirely rather than
        // written as defaults.
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetRating()) {
            tProtocol.writeFieldBegin(RATING_FIELD_DESC);
            tProtocol.writeByte(this.rating);
            tProtocol.writeFieldEnd();
        }
        if (isSetFeedback()) {
            tProtocol.writeFieldBegin(FEEDBACK_FIELD_DESC);
            this.feedback.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetRequestFollowup()) {
            tProtocol.writeFieldBegin(REQUEST_FOLLOWUP_FIELD_DESC);
            tProtocol.writeBool(this.requestFollowup);
            tProtocol.writeFieldEnd();
        }
        if (isSetRatingPerformance()) {
            tProtocol.writeFieldBegin(RATING_PERFORMANCE_FIELD_DESC);
            tProtocol.writeByte(this.ratingPerformance);
            tProtocol.writeFieldEnd();
        }
        if (isSetRatingFeatures()) {
            tProtocol.writeFieldBegin(RATING_FEATURES_FIELD_DESC);
            tProtocol.writeByte(this.ratingFeatures);
            tProtocol.writeFieldEnd();
        }
        if (isSetRatingStability()) {
            tProtocol.writeFieldBegin(RATING_STABILITY_FIELD_DESC);
            tProtocol.writeByte(this.ratingStability);
            tProtocol.writeFieldEnd();
        }
        if (isSetRatingEaseOfUse()) {
            tProtocol.writeFieldBegin(RATING_EASE_OF_USE_FIELD_DESC);
            tProtocol.writeByte(this.ratingEaseOfUse);
            tProtocol.writeFieldEnd();
        }
        if (isSetRatingTranslation()) {
            tProtocol.writeFieldBegin(RATING_TRANSLATION_FIELD_DESC);
            tProtocol.writeByte(this.ratingTranslation);
            tProtocol.writeFieldEnd();
        }
        // The stop marker is what ends the reading loop in read on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    @Override
    public int hashCode() {
        // Every instance returns the same value, so any two objects that equals accepts always
        // share a hash.
        return 0;
    }
}
