/*
 * Carries four activity counts as i32 fields 1 to 4 plus an optional nested TeamStarterPackRequest
 * as struct field 5, and converts them to and from a Thrift protocol stream. The ints keep
 * presence flags in a four-slot array shared by the setters, read, equals and write, while the
 * nested struct counts as present when non-null. Each setter raises its field's flag along with
 * storing the value, and the read loop does the same for each field it accepts. Only present
 * fields are written or compared.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TierSelectionDisplayEligibilityRequest implements TBase<TierSelectionDisplayEligibilityRequest> {
    private static final TStruct structDesc = new TStruct("TierSelectionDisplayEligibilityRequest");
    private static final TField numSessionsLast7DaysField = new TField("numSessionsLast7Days", TType.I32, (short) 1);
    private static final TField numSessionsLast30DaysField = new TField("numSessionsLast30Days", TType.I32, (short) 2);
    private static final TField numDaysActiveLast7DaysField = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
    private static final TField numDaysActiveLast30DaysField = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);
    private static final TField teamStarterPackRequestField = new TField("teamStarterPackRequest", TType.STRUCT, (short) 5);
    private int numSessionsLast7Days;
    private int numSessionsLast30Days;
    private int numDaysActiveLast7Days;
    private int numDaysActiveLast30Days;
    private TeamStarterPackRequest teamStarterPackRequest;
    /**
     * Slot 0 is numSessionsLast7Days, 1 is numSessionsLast30Days, 2 is numDaysActiveLast7Days and
     * 3 is numDaysActiveLast30Days; the struct field uses null instead. An int whose flag was
     * never raised counts as absent even though it holds 0.
     */
    private boolean[] __isset_vector = new boolean[4];

    /**
     * Checks the five fields in id order and returns false at the first difference. For each int,
     * both unset skips the field, exactly one set is a mismatch, and both set compares the values.
     * For example, A with numSessionsLast7Days set to 0 and B with it unset are unequal even
     * though both store 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TierSelectionDisplayEligibilityRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TierSelectionDisplayEligibilityRequest tierSelectionDisplayEligibilityRequest = (TierSelectionDisplayEligibilityRequest) obj;
        boolean thisHasNumSessionsLast7Days = isSetNumSessionsLast7Days();
        boolean thatHasNumSessionsLast7Days = tierSelectionDisplayEligibilityRequest.isSetNumSessionsLast7Days();
        if (thisHasNumSessionsLast7Days || thatHasNumSessionsLast7Days) {
            if (!thisHasNumSessionsLast7Days || !thatHasNumSessionsLast7Days) {
                return false;
            }
            if (this.numSessionsLast7Days != tierSelectionDisplayEligibilityRequest.numSessionsLast7Days) {
                return false;
            }
        }
        boolean thisHasNumSessionsLast30Days = isSetNumSessionsLast30Days();
        boolean thatHasNumSessionsLast30Days = tierSelectionDisplayEligibilityRequest.isSetNumSessionsLast30Days();
        if (thisHasNumSessionsLast30Days || thatHasNumSessionsLast30Days) {
            if (!thisHasNumSessionsLast30Days || !thatHasNumSessionsLast30Days) {
                return false;
            }
            if (this.numSessionsLast30Days != tierSelectionDisplayEligibilityRequest.numSessionsLast30Days) {
                return false;
            }
        }
        boolean thisHasNumDaysActiveLast7Days = isSetNumDaysActiveLast7Days();
        boolean thatHasNumDaysActiveLast7Days = tierSelectionDisplayEligibilityRequest.isSetNumDaysActiveLast7Days();
        if (thisHasNumDaysActiveLast7Days || thatHasNumDaysActiveLast7Days) {
            if (!thisHasNumDaysActiveLast7Days || !thatHasNumDaysActiveLast7Days) {
                return false;
            }
            if (this.numDaysActiveLast7Days != tierSelectionDisplayEligibilityRequest.numDaysActiveLast7Days) {
                return false;
            }
        }
        boolean thisHasNumDaysActiveLast30Days = isSetNumDaysActiveLast30Days();
        boolean thatHasNumDaysActiveLast30Days = tierSelectionDisplayEligibilityRequest.isSetNumDaysActiveLast30Days();
        if (thisHasNumDaysActiveLast30Days || thatHasNumDaysActiveLast30Days) {
            if (!thisHasNumDaysActiveLast30Days || !thatHasNumDaysActiveLast30Days) {
                return false;
            }
            if (this.numDaysActiveLast30Days != tierSelectionDisplayEligibilityRequest.numDaysActiveLast30Days) {
                return false;
            }
        }
        boolean thisHasTeamStarterPackRequest = isSetTeamStarterPackRequest();
        boolean thatHasTeamStarterPackRequest = tierSelectionDisplayEligibilityRequest.isSetTeamStarterPackRequest();
        // The nested request's own equals is called only when both sides are non-null, so the call
        // never has a null receiver.
        if (thisHasTeamStarterPackRequest || thatHasTeamStarterPackRequest) {
            if (thisHasTeamStarterPackRequest && thatHasTeamStarterPackRequest) {
                if (!this.teamStarterPackRequest.equals(tierSelectionDisplayEligibilityRequest.teamStarterPackRequest)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 both for a real count of 0 and for a field never set; isSetNumDaysActiveLast30Days
     * tells them apart, and the other three getters follow the same pattern.
     */
    public int getNumDaysActiveLast30Days() {
        return this.numDaysActiveLast30Days;
    }

    public int getNumDaysActiveLast7Days() {
        return this.numDaysActiveLast7Days;
    }

    public int getNumSessionsLast30Days() {
        return this.numSessionsLast30Days;
    }

    public int getNumSessionsLast7Days() {
        return this.numSessionsLast7Days;
    }

    /**
     * Returns null when the nested request is absent. The held object itself is returned, so
     * changes made through it change this instance.
     */
    public TeamStarterPackRequest getTeamStarterPackRequest() {
        return this.teamStarterPackRequest;
    }

    /**
     * The constant 0 is consistent with equals for any pair, since equal instances always get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetNumDaysActiveLast30Days() {
        return this.__isset_vector[3];
    }

    public boolean isSetNumDaysActiveLast7Days() {
        return this.__isset_vector[2];
    }

    public boolean isSetNumSessionsLast30Days() {
        return this.__isset_vector[1];
    }

    public boolean isSetNumSessionsLast7Days() {
        return this.__isset_vector[0];
    }

    public boolean isSetTeamStarterPackRequest() {
        return this.teamStarterPackRequest != null;
    }

    /**
     * Reads fields until STOP. Ids 1 to 4 are accepted only with wire type I32, and each raises
     * its flag; id 5 must be a STRUCT. Anything else, including a known id with the wrong type, is
     * skipped so the stream stays aligned. A field repeated in the message overwrites the earlier
     * value, and fields the message omits keep whatever this instance already held.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // a field of type 0 (STOP) ends the struct
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.numSessionsLast7Days = tProtocol.readI32();
                        setNumSessionsLast7DaysIsSet(true);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.numSessionsLast30Days = tProtocol.readI32();
                        setNumSessionsLast30DaysIsSet(true);
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.numDaysActiveLast7Days = tProtocol.readI32();
                        setNumDaysActiveLast7DaysIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.numDaysActiveLast30Days = tProtocol.readI32();
                        setNumDaysActiveLast30DaysIsSet(true);
                        break;
                    }
                case (short) 5:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // A new object is built for every id-5 field instead of reusing the one
                        // held, so nothing from a previously held request is merged in.
                        this.teamStarterPackRequest = new TeamStarterPackRequest();
                        this.teamStarterPackRequest.read(tProtocol);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            // Runs after every field, whether accepted or skipped, to close it before the next
            // readFieldBegin.
            tProtocol.readFieldEnd();
        }
    }

    /**
     * Storing the value and raising the flag together means write will now send this field even
     * when the value is 0.
     */
    public void setNumDaysActiveLast30Days(int numDaysActiveLast30Days) {
        this.numDaysActiveLast30Days = numDaysActiveLast30Days;
        setNumDaysActiveLast30DaysIsSet(true);
    }

    /**
     * Passing false hides the field from write and equals but leaves the stored int, so the getter
     * still returns the old number.
     */
    public void setNumDaysActiveLast30DaysIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setNumDaysActiveLast7Days(int numDaysActiveLast7Days) {
        this.numDaysActiveLast7Days = numDaysActiveLast7Days;
        setNumDaysActiveLast7DaysIsSet(true);
    }

    public void setNumDaysActiveLast7DaysIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setNumSessionsLast30Days(int numSessionsLast30Days) {
        this.numSessionsLast30Days = numSessionsLast30Days;
        setNumSessionsLast30DaysIsSet(true);
    }

    public void setNumSessionsLast30DaysIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setNumSessionsLast7Days(int numSessionsLast7Days) {
        this.numSessionsLast7Days = numSessionsLast7Days;
        setNumSessionsLast7DaysIsSet(true);
    }

    public void setNumSessionsLast7DaysIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Passing null here has the same effect as clearing the field.
     */
    public void setTeamStarterPackRequest(TeamStarterPackRequest teamStarterPackRequest) {
        this.teamStarterPackRequest = teamStarterPackRequest;
    }

    /**
     * Only false acts, by nulling the field. True changes nothing, because presence comes from
     * holding a non-null object.
     */
    public void setTeamStarterPackRequestIsSet(boolean value) {
        if (!value) {
            this.teamStarterPackRequest = null;
        }
    }

    /**
     * Emits the present fields in id order 1 to 5 and always ends with writeFieldStop and
     * writeStructEnd; the stop marker is what the matching read loop waits for. Example: with only
     * numSessionsLast30Days set to 12 and a non-null request, the stream holds field 2 (I32 12),
     * then field 5 (the nested struct), then STOP.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(structDesc);
        if (isSetNumSessionsLast7Days()) {
            tProtocol.writeFieldBegin(numSessionsLast7DaysField);
            tProtocol.writeI32(this.numSessionsLast7Days);
            tProtocol.writeFieldEnd();
        }
        if (isSetNumSessionsLast30Days()) {
            tProtocol.writeFieldBegin(numSessionsLast30DaysField);
            tProtocol.writeI32(this.numSessionsLast30Days);
            tProtocol.writeFieldEnd();
        }
        if (isSetNumDaysActiveLast7Days()) {
            tProtocol.writeFieldBegin(numDaysActiveLast7DaysField);
            tProtocol.writeI32(this.numDaysActiveLast7Days);
            tProtocol.writeFieldEnd();
        }
        if (isSetNumDaysActiveLast30Days()) {
            tProtocol.writeFieldBegin(numDaysActiveLast30DaysField);
            tProtocol.writeI32(this.numDaysActiveLast30Days);
            tProtocol.writeFieldEnd();
        }
        if (isSetTeamStarterPackRequest()) {
            tProtocol.writeFieldBegin(teamStarterPackRequestField);
            // The nested object writes its own body between this header and writeFieldEnd.
            this.teamStarterPackRequest.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
