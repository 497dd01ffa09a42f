/*
 * Holds a Thrift struct of up to seven optional fields (a boolean flag, a 64-bit number, two enum
 * values, a set of enum phases and two nested structs) and moves it to and from a TProtocol.
 * Presence is tracked two ways: the two primitives use flags in __isset_vector, while reference
 * members count as set when non-null. read() fills members from whatever fields arrive, write()
 * emits only the set ones, and equals() compares presence before values. Enum members cross the
 * wire as integers through getValue() and findByValue().
 */
package api.rpc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.evernote.thrift.protocol.TType;

/**
 * A new instance has every member unset, since the flags default to false and the references to
 * null, so writing it straight away yields an empty struct.
 */
public class TierSelectionDisplayEligibilityResult implements com.evernote.thrift.TBase<TierSelectionDisplayEligibilityResult> {
    /**
     * Each descriptor below pairs a member's name with the type code and id that write() puts in
     * the field header; read() matches incoming ids against the same numbers in its switch.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("TierSelectionDisplayEligibilityResult");
    private static final com.evernote.thrift.protocol.TField SHOULD_SHOW_TSD_FIELD_DESC = new com.evernote.thrift.protocol.TField("shouldShowTsd", TType.BOOL, (short) 1);
    private static final com.evernote.thrift.protocol.TField TIME_TO_LIVE_FIELD_DESC = new com.evernote.thrift.protocol.TField("timeToLive", TType.I64, (short) 2);
    private static final com.evernote.thrift.protocol.TField TSD_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("tsdType", TType.I32, (short) 3);
    /**
     * Declared as a SET field; write() states I32 as the element type in the set header, because
     * each phase is sent as its integer value.
     */
    private static final com.evernote.thrift.protocol.TField TSD_TIMING_FIELD_DESC = new com.evernote.thrift.protocol.TField("tsdTiming", TType.SET, (short) 4);
    private static final com.evernote.thrift.protocol.TField TSD_VARIATION_FIELD_DESC = new com.evernote.thrift.protocol.TField("tsdVariation", TType.I32, (short) 5);
    private static final com.evernote.thrift.protocol.TField SUBSCRIPTION_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("subscriptionInfo", TType.STRUCT, (short) 6);
    private static final com.evernote.thrift.protocol.TField TEAM_STARTER_PACK_RESULT_FIELD_DESC = new com.evernote.thrift.protocol.TField("teamStarterPackResult", TType.STRUCT, (short) 7);
    /**
     * Because this is a primitive, false can mean either set to false or never set;
     * isSetShouldShowTsd() tells them apart.
     */
    private boolean shouldShowTsd;
    private account3.SubscriptionInfo subscriptionInfo;
    private TeamStarterPackResult teamStarterPackResult;
    private long timeToLive;
    /**
     * Null means unset; an empty set counts as set and is written as a zero-length set.
     */
    private Set<TsdPhase> tsdTiming;
    /**
     * Null means unset. read() can also leave it null when the wire integer has no matching
     * constant, since findByValue() returns null for unknown values.
     */
    private TierSelectionDisplayType tsdType;
    private TierSelectionVariant tsdVariation;

    // index 0: shouldShowTsd, index 1: timeToLive
    private boolean[] __isset_vector = new boolean[2];

    /**
     * The set is created on first use, so adding an element also marks field 4 as set; adding a
     * phase already present leaves the set unchanged.
     */
    public void addToTsdTiming(TsdPhase tsdPhase) {
        if (this.tsdTiming == null) {
            this.tsdTiming = new HashSet<>();
        }
        this.tsdTiming.add(tsdPhase);
    }

    /**
     * Two instances are equal when, for each field, both leave it unset or both hold equal values;
     * set on only one side means unequal. For example, one instance with timeToLive set to 0
     * differs from one where it was never set, even though both fields hold 0.
     */
    @Override
    public boolean equals(Object obj) {
        // The type test comes first and also covers a null argument, because instanceof is false
        // for null.
        if (!(obj instanceof TierSelectionDisplayEligibilityResult)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TierSelectionDisplayEligibilityResult tierSelectionDisplayEligibilityResult = (TierSelectionDisplayEligibilityResult) obj;
        boolean thisHasShouldShowTsd = isSetShouldShowTsd();
        boolean thatHasShouldShowTsd = tierSelectionDisplayEligibilityResult.isSetShouldShowTsd();
        // Entered only when at least one side has the field; the inner test then separates
        // both-set from set-on-one-side.
        if (thisHasShouldShowTsd || thatHasShouldShowTsd) {
            if (thisHasShouldShowTsd && thatHasShouldShowTsd) {
                if (this.shouldShowTsd != tierSelectionDisplayEligibilityResult.shouldShowTsd) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasTimeToLive = isSetTimeToLive();
        boolean thatHasTimeToLive = tierSelectionDisplayEligibilityResult.isSetTimeToLive();
        if (thisHasTimeToLive || thatHasTimeToLive) {
            if (thisHasTimeToLive && thatHasTimeToLive) {
                if (this.timeToLive != tierSelectionDisplayEligibilityResult.timeToLive) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasTsdType = isSetTsdType();
        boolean thatHasTsdType = tierSelectionDisplayEligibilityResult.isSetTsdType();
        if (thisHasTsdType || thatHasTsdType) {
            if (thisHasTsdType && thatHasTsdType) {
                // Both sides are non-null here because isSetTsdType() passed on each, and enum
                // equality is identity.
                if (!this.tsdType.equals(tierSelectionDisplayEligibilityResult.tsdType)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasTsdTiming = isSetTsdTiming();
        boolean thatHasTsdTiming = tierSelectionDisplayEligibilityResult.isSetTsdTiming();
        if (thisHasTsdTiming || thatHasTsdTiming) {
            if (thisHasTsdTiming && thatHasTsdTiming) {
                // Set equality ignores iteration order, so two sets holding the same phases match
                // however they were filled.
                if (!this.tsdTiming.equals(tierSelectionDisplayEligibilityResult.tsdTiming)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasTsdVariation = isSetTsdVariation();
        boolean thatHasTsdVariation = tierSelectionDisplayEligibilityResult.isSetTsdVariation();
        if (thisHasTsdVariation || thatHasTsdVariation) {
            if (thisHasTsdVariation && thatHasTsdVariation) {
                if (!this.tsdVariation.equals(tierSelectionDisplayEligibilityResult.tsdVariation)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasSubscriptionInfo = isSetSubscriptionInfo();
        boolean thatHasSubscriptionInfo = tierSelectionDisplayEligibilityResult.isSetSubscriptionInfo();
        if (thisHasSubscriptionInfo || thatHasSubscriptionInfo) {
            if (thisHasSubscriptionInfo && thatHasSubscriptionInfo) {
                if (!this.subscriptionInfo.equals(tierSelectionDisplayEligibilityResult.subscriptionInfo)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasTeamStarterPackResult = isSetTeamStarterPackResult();
        boolean thatHasTeamStarterPackResult = tierSelectionDisplayEligibilityResult.isSetTeamStarterPackResult();
        if (thisHasTeamStarterPackResult || thatHasTeamStarterPackResult) {
            if (thisHasTeamStarterPackResult && thatHasTeamStarterPackResult) {
                if (!this.teamStarterPackResult.equals(tierSelectionDisplayEligibilityResult.teamStarterPackResult)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored reference itself, so changes made through it change this struct as well.
     */
    public account3.SubscriptionInfo getSubscriptionInfo() {
        return this.subscriptionInfo;
    }

    public TeamStarterPackResult getTeamStarterPackResult() {
        return this.teamStarterPackResult;
    }

    public long getTimeToLive() {
        return this.timeToLive;
    }

    /**
     * Returns the live set or null, not a copy; adding to it changes what write() emits.
     */
    public Set<TsdPhase> getTsdTiming() {
        return this.tsdTiming;
    }

    /**
     * May be null both when never set and when read() met an integer with no matching constant.
     */
    public TierSelectionDisplayType getTsdType() {
        return this.tsdType;
    }

    public TierSelectionVariant getTsdVariation() {
        return this.tsdVariation;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Reads slot 0; only setShouldShowTsd(), setShouldShowTsdIsSet() and read() change that slot.
     */
    public boolean isSetShouldShowTsd() {
        return this.__isset_vector[0];
    }

    public boolean isSetSubscriptionInfo() {
        return this.subscriptionInfo != null;
    }

    public boolean isSetTeamStarterPackResult() {
        return this.teamStarterPackResult != null;
    }

    public boolean isSetTimeToLive() {
        return this.__isset_vector[1];
    }

    public boolean isSetTsdTiming() {
        return this.tsdTiming != null;
    }

    public boolean isSetTsdType() {
        return this.tsdType != null;
    }

    public boolean isSetTsdVariation() {
        return this.tsdVariation != null;
    }

    public boolean isShouldShowTsd() {
        return this.shouldShowTsd;
    }

    /**
     * Only members whose fields arrive are overwritten; others keep their prior values, so reading
     * into a reused instance can mix old and new data.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        // Each pass handles one field and the loop returns only when a field's type is 0, so fields
        // may arrive in any order.
        protocol.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            // A known id with a different type code than expected is not stored. It goes to TProtocolUtil.skip
            // exactly like an unknown id, and the member keeps its previous value.
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.BOOL) {
                        this.shouldShowTsd = protocol.readBool();
                        // The flag is raised only after the value was read, so an exception from
                        // readBool() leaves the field marked unset.
                        setShouldShowTsdIsSet(true);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.I64) {
                        this.timeToLive = protocol.readI64();
                        setTimeToLiveIsSet(true);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 3:
                    if (field.type == TType.I32) {
                        // An integer with no constant maps to null here, which leaves tsdType
                        // unset, so write() would then omit field 3.
                        this.tsdType = TierSelectionDisplayType.findByValue(protocol.readI32());
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 4:
                    if (field.type == TType.SET) {
                        // The header gives the element count; exactly that many I32 values are
                        // read, then readSetEnd() closes the set.
                        com.evernote.thrift.protocol.TSet setHeader = protocol.readSetBegin();
                        // A capacity of twice the count keeps the elements under the default 0.75
                        // load factor, so filling never resizes; a header of 5 gives capacity 10.
                        // A count of 0 still produces a non-null, empty set, so the field counts
                        // as set.
                        this.tsdTiming = new HashSet<>(setHeader.size * 2);
                        for (int i = 0; i < setHeader.size; i++) {
                            // Equal values collapse into one element, so the set can end with
                            // fewer members than the header count.
                            this.tsdTiming.add(TsdPhase.findByValue(protocol.readI32()));
                        }
                        protocol.readSetEnd();
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 5:
                    if (field.type == TType.I32) {
                        this.tsdVariation = TierSelectionVariant.findByValue(protocol.readI32());
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 6:
                    if (field.type == TType.STRUCT) {
                        // A fresh object is made for each occurrence, so a repeated field 6
                        // replaces the earlier object instead of merging into it.
                        this.subscriptionInfo = new account3.SubscriptionInfo();
                        this.subscriptionInfo.read(protocol);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 7:
                    if (field.type == TType.STRUCT) {
                        this.teamStarterPackResult = new TeamStarterPackResult();
                        this.teamStarterPackResult.read(protocol);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type);
                    break;
            }
            // Runs after every field, stored or skipped, so the protocol stays in step with the
            // field headers.
            protocol.readFieldEnd();
        }
    }

    /**
     * Stores the value and raises slot 0 together, so an explicit false is written and compared as
     * present.
     */
    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
        setShouldShowTsdIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored boolean but hides it from write() and equals().
     */
    public void setShouldShowTsdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Passing null is the same as unsetting the field, since presence is the non-null test.
     */
    public void setSubscriptionInfo(account3.SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    /**
     * Only false has an effect, nulling the member; true does nothing, because a reference becomes
     * set only by assigning a value.
     */
    public void setSubscriptionInfoIsSet(boolean value) {
        if (!value) {
            this.subscriptionInfo = null;
        }
    }

    public void setTeamStarterPackResult(TeamStarterPackResult teamStarterPackResult) {
        this.teamStarterPackResult = teamStarterPackResult;
    }

    public void setTeamStarterPackResultIsSet(boolean value) {
        if (!value) {
            this.teamStarterPackResult = null;
        }
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        setTimeToLiveIsSet(true);
    }

    /**
     * Clearing slot 1 keeps the old number in timeToLive but hides it from write() and equals().
     */
    public void setTimeToLiveIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Keeps the caller's set by reference, so later changes to that set show up in write() and
     * equals().
     */
    public void setTsdTiming(Set<TsdPhase> tsdTiming) {
        this.tsdTiming = tsdTiming;
    }

    public void setTsdTimingIsSet(boolean value) {
        if (!value) {
            this.tsdTiming = null;
        }
    }

    public void setTsdType(TierSelectionDisplayType tierSelectionDisplayType) {
        this.tsdType = tierSelectionDisplayType;
    }

    public void setTsdTypeIsSet(boolean value) {
        if (!value) {
            this.tsdType = null;
        }
    }

    public void setTsdVariation(TierSelectionVariant tierSelectionVariant) {
        this.tsdVariation = tierSelectionVariant;
    }

    public void setTsdVariationIsSet(boolean value) {
        if (!value) {
            this.tsdVariation = null;
        }
    }

    /**
     * Emits fields in id order 1 to 7, each only when its isSet check passes, then the stop
     * marker; unset fields are left out rather than written with defaults.
     */
    @Override
    public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetShouldShowTsd()) {
            protocol.writeFieldBegin(SHOULD_SHOW_TSD_FIELD_DESC);
            protocol.writeBool(this.shouldShowTsd);
            protocol.writeFieldEnd();
        }
        if (isSetTimeToLive()) {
            protocol.writeFieldBegin(TIME_TO_LIVE_FIELD_DESC);
            protocol.writeI64(this.timeToLive);
            protocol.writeFieldEnd();
        }
        if (isSetTsdType()) {
            protocol.writeFieldBegin(TSD_TYPE_FIELD_DESC);
            // The getValue() integer is what goes on the wire; read() turns it back through
            // findByValue().
            protocol.writeI32(this.tsdType.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetTsdTiming()) {
            protocol.writeFieldBegin(TSD_TIMING_FIELD_DESC);
            // The count in the header is taken before the loop, so it matches the number of values
            // written only if the set is left untouched while iterating.
            protocol.writeSetBegin(new com.evernote.thrift.protocol.TSet(TType.I32, this.tsdTiming.size()));
            // HashSet iteration order is unspecified, so two equal sets may put their values on
            // the wire in different orders; read() collects them into a set and does not depend on
            // that order.
            Iterator<TsdPhase> it = this.tsdTiming.iterator();
            while (it.hasNext()) {
                protocol.writeI32(it.next().getValue());
            }
            protocol.writeSetEnd();
            protocol.writeFieldEnd();
        }
        if (isSetTsdVariation()) {
            protocol.writeFieldBegin(TSD_VARIATION_FIELD_DESC);
            protocol.writeI32(this.tsdVariation.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetSubscriptionInfo()) {
            protocol.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
            this.subscriptionInfo.write(protocol);
            protocol.writeFieldEnd();
        }
        if (isSetTeamStarterPackResult()) {
            protocol.writeFieldBegin(TEAM_STARTER_PACK_RESULT_FIELD_DESC);
            this.teamStarterPackResult.write(protocol);
            protocol.writeFieldEnd();
        }
        // The stop marker is what ends the field loop when the struct is read back.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
