package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

/**
 * Binary wire format. Integers are big-endian two's complement, a bool is one byte (1 or 0), a
 * double is its IEEE 754 bits as an i64, strings are UTF-8 and binaries raw, each preceded by an
 * i32 length. A field header is the type byte and the i16 id, and a struct ends with a STOP byte.
 * List and set headers are the element type byte and an i32 count; a map header is the key and
 * value type bytes and an i32 count. A message header is written as the i32 VERSION_1 | type, the
 * name and the i32 sequence id; the older header (the name, a type byte and the sequence id) is
 * still accepted on read.
 */
public class TBinaryProtocol extends TProtocol {

    protected static final int VERSION_MASK = 0xffff0000;
    protected static final int VERSION_1 = 0x80010000;

    private final byte[] buffer = new byte[8];

    public TBinaryProtocol(TTransport trans) {
        super(trans);
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        writeI32(VERSION_1 | message.type);
        writeString(message.name);
        writeI32(message.seqid);
    }

    @Override
    public void writeMessageEnd() {
    }

    @Override
    public void writeStructBegin(TStruct struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elemType);
        writeI32(set.size);
    }

    @Override
    public void writeSetEnd() {
    }

    @Override
    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws TException {
        buffer[0] = b;
        trans_.write(buffer, 0, 1);
    }

    @Override
    public void writeI16(short i16) throws TException {
        buffer[0] = (byte) (0xff & (i16 >> 8));
        buffer[1] = (byte) (0xff & i16);
        trans_.write(buffer, 0, 2);
    }

    @Override
    public void writeI32(int i32) throws TException {
        buffer[0] = (byte) (0xff & (i32 >> 24));
        buffer[1] = (byte) (0xff & (i32 >> 16));
        buffer[2] = (byte) (0xff & (i32 >> 8));
        buffer[3] = (byte) (0xff & i32);
        trans_.write(buffer, 0, 4);
    }

    @Override
    public void writeI64(long i64) throws TException {
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (0xff & (i64 >> (56 - 8 * i)));
        }
        trans_.write(buffer, 0, 8);
    }

    @Override
    public void writeDouble(double dub) throws TException {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        byte[] dat = str.getBytes(StandardCharsets.UTF_8);
        writeI32(dat.length);
        trans_.write(dat, 0, dat.length);
    }

    @Override
    public void writeBinary(byte[] bin) throws TException {
        writeI32(bin.length);
        trans_.write(bin, 0, bin.length);
    }

    /**
     * Accepts a header of version 1, or the older header without a version.
     */
    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            int version = size & VERSION_MASK;
            if (version != VERSION_1) {
                throw new TProtocolException("Bad version in readMessageBegin");
            }
            return new TMessage(readString(), (byte) (size & 0x000000ff), readI32());
        }
        return new TMessage(readStringBody(size), readByte(), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TStruct readStructBegin() {
        return new TStruct();
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        return new TMap(keyType, valueType, readSize());
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, readSize());
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, readSize());
    }

    @Override
    public void readSetEnd() {
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buffer, 0, 1);
        return buffer[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buffer, 0, 2);
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buffer, 0, 4);
        return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16)
                | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buffer, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return readStringBody(readSize());
    }

    @Override
    public byte[] readBinary() throws TException {
        int size = readSize();
        byte[] buf = new byte[size];
        trans_.readAll(buf, 0, size);
        return buf;
    }

    private String readStringBody(int size) throws TException {
        byte[] buf = new byte[size];
        trans_.readAll(buf, 0, size);
        return new String(buf, StandardCharsets.UTF_8);
    }

    /**
     * Reads an i32 length or count and rejects a negative one.
     */
    private int readSize() throws TException {
        int size = readI32();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        return size;
    }
}
