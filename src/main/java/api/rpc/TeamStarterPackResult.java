/*
 * Holds a four-field Thrift struct (a boolean, a string and two ints, with field ids 1 to 4) and
 * converts it to and from a protocol stream. Presence is tracked apart from value: the string
 * counts as present when non-null, while the boolean and the ints use slots in a shared flag array
 * that the setters, the read loop and the isSet checks all consult. write emits only present
 * fields and equals compares only present fields, so an unset field's stored value never affects
 * the output or equality.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TeamStarterPackResult implements TBase<TeamStarterPackResult> {
    private static final TStruct structDesc = new TStruct("TeamStarterPackResult");
    private static final TField canPurchaseField = new TField(
            "canPurchaseTeamStarterPack", TType.BOOL, (short) 1);
    private static final TField skuField = new TField("sku", TType.STRING, (short) 2);
    private static final TField seatsField = new TField("seats", TType.I32, (short) 3);
    private static final TField monthsField = new TField("months", TType.I32, (short) 4);
    private boolean canPurchaseTeamStarterPack;
    private String sku;
    private int seats;
    private int months;
    /**
     * Slot 0 is canPurchaseTeamStarterPack, 1 is seats and 2 is months; sku needs no slot because
     * null marks it unset. A primitive cannot be null, so without these flags a real 0 or false
     * could not be told apart from a value that was never set.
     */
    private boolean[] __isset_vector = new boolean[3];

    public TeamStarterPackResult() {
    }

    /**
     * For each field, both unset counts as a match, one set and one unset is a mismatch, and both
     * set compares the values. Example: A after setSeats(5) then setSeatsIsSet(false), and B
     * fresh; seats is unset on both, so the stored 5 is ignored and they can still be equal. The
     * instanceof test runs first and also rejects null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TeamStarterPackResult)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TeamStarterPackResult teamStarterPackResult = (TeamStarterPackResult) obj;
        boolean thisHasCanPurchaseTeamStarterPack = isSetCanPurchaseTeamStarterPack();
        boolean thatHasCanPurchaseTeamStarterPack = teamStarterPackResult.isSetCanPurchaseTeamStarterPack();
        if (thisHasCanPurchaseTeamStarterPack || thatHasCanPurchaseTeamStarterPack) {
            if (thisHasCanPurchaseTeamStarterPack && thatHasCanPurchaseTeamStarterPack) {
                if (this.canPurchaseTeamStarterPack != teamStarterPackResult.canPurchaseTeamStarterPack) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasSku = isSetSku();
        boolean thatHasSku = teamStarterPackResult.isSetSku();
        if (thisHasSku || thatHasSku) {
            if (thisHasSku && thatHasSku) {
                // The check above has already shown that both skus are non-null, so this equals call
                // cannot throw.
                if (!this.sku.equals(teamStarterPackResult.sku)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasSeats = isSetSeats();
        boolean thatHasSeats = teamStarterPackResult.isSetSeats();
        if (thisHasSeats || thatHasSeats) {
            if (thisHasSeats && thatHasSeats) {
                if (this.seats != teamStarterPackResult.seats) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean thisHasMonths = isSetMonths();
        boolean thatHasMonths = teamStarterPackResult.isSetMonths();
        if (thisHasMonths || thatHasMonths) {
            if (thisHasMonths && thatHasMonths) {
                if (this.months != teamStarterPackResult.months) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 when months was never set; isSetMonths tells that apart from a real 0.
     */
    public int getMonths() {
        return this.months;
    }

    public int getSeats() {
        return this.seats;
    }

    public String getSku() {
        return this.sku;
    }

    /**
     * Every instance hashes to 0, which keeps equal objects at equal hashes whichever fields are
     * set.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isCanPurchaseTeamStarterPack() {
        return this.canPurchaseTeamStarterPack;
    }

    public boolean isSetCanPurchaseTeamStarterPack() {
        return this.__isset_vector[0];
    }

    public boolean isSetMonths() {
        return this.__isset_vector[2];
    }

    public boolean isSetSeats() {
        return this.__isset_vector[1];
    }

    public boolean isSetSku() {
        return this.sku != null;
    }

    /**
     * Reads fields until STOP. Each recognised id whose wire type matches is stored and its flag
     * raised; an unknown id, or a known id with the wrong type, is skipped whole through
     * TProtocolUtil.skip. Fields are not reset first, so a reused instance keeps earlier values
     * for fields the new message omits.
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
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.canPurchaseTeamStarterPack = tProtocol.readBool();
                        setCanPurchaseTeamStarterPackIsSet(true);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // No flag is raised here because a non-null string already counts as
                        // present.
                        this.sku = tProtocol.readString();
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.seats = tProtocol.readI32();
                        setSeatsIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.months = tProtocol.readI32();
                        setMonthsIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    public void setCanPurchaseTeamStarterPack(boolean canPurchaseTeamStarterPack) {
        this.canPurchaseTeamStarterPack = canPurchaseTeamStarterPack;
        setCanPurchaseTeamStarterPackIsSet(true);
    }

    public void setCanPurchaseTeamStarterPackIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setMonths(int months) {
        this.months = months;
        setMonthsIsSet(true);
    }

    public void setMonthsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setSeats(int seats) {
        this.seats = seats;
        setSeatsIsSet(true);
    }

    public void setSeatsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Passing null makes the sku unset, since isSetSku only tests for null.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Only false has an effect. True cannot mark the sku present without a value, so presence
     * comes solely from setSku with a non-null string.
     */
    public void setSkuIsSet(boolean value) {
        if (!value) {
            this.sku = null;
        }
    }

    /**
     * Fields go out in ascending id order and only when present, so an unset int is absent from
     * the stream rather than sent as 0. writeFieldStop must come last because the reader's loop
     * ends only on that STOP marker.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(structDesc);
        if (isSetCanPurchaseTeamStarterPack()) {
            tProtocol.writeFieldBegin(canPurchaseField);
            tProtocol.writeBool(this.canPurchaseTeamStarterPack);
            tProtocol.writeFieldEnd();
        }
        if (isSetSku()) {
            tProtocol.writeFieldBegin(skuField);
            tProtocol.writeString(this.sku);
            tProtocol.writeFieldEnd();
        }
        if (isSetSeats()) {
            tProtocol.writeFieldBegin(seatsField);
            tProtocol.writeI32(this.seats);
            tProtocol.writeFieldEnd();
        }
        if (isSetMonths()) {
            tProtocol.writeFieldBegin(monthsField);
            tProtocol.writeI32(this.months);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
