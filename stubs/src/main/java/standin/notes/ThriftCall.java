// Stands for the server side of the notes service's thrift calls, which can't be had here: one call read from an
// HTTP body and answered in the program's own binary protocol, with the program's own data classes.
package standin.notes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;

/**
 * One call: its name, its arguments by field id, and its reply (field 0 the value, another field an exception).
 */
final class ThriftCall {

    /** An exception that the service declares, sent in its result field. */
    static final class Fault extends Exception {
        final short field;
        final TBase<?> error;

        Fault(int field, TBase<?> error) {
            this.field = (short) field;
            this.error = error;
        }
    }

    /** The service's not-found exception (result.AuthInfo: identifier, key), in result field 3. */
    static Fault notFound(String identifier, String key) {
        return new Fault(3, struct("NotFoundException", 1, identifier, 2, key));
    }

    /** A struct of the given fields (id, value, id, value ...), for a data class that has no setters. */
    static TBase<Object> struct(String name, Object... fields) {
        return new TBase<Object>() {
            @Override
            public void read(TProtocol iprot) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void write(TProtocol oprot) throws TException {
                oprot.writeStructBegin(new TStruct(name));
                for (int i = 0; i < fields.length; i += 2) {
                    oprot.writeFieldBegin(new TField("", typeOf(fields[i + 1]), ((Integer) fields[i]).shortValue()));
                    ThriftCall.write(oprot, fields[i + 1]);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
            }
        };
    }

    final String name;
    private final int seqid;
    private final TProtocol in;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final TProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, bytes));

    ThriftCall(byte[] request) throws TException {
        in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request), null));
        TMessage message = in.readMessageBegin();
        name = message.name;
        seqid = message.seqid;
    }

    /**
     * The arguments, indexed by field id; struct fields (and lists of structs) are read as the given classes, in the
     * order they come.
     */
    Object[] args(Class<?>... structs) throws Exception {
        Object[] args = new Object[8];
        Iterator<Class<?>> types = Arrays.asList(structs).iterator();
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            Object value = read(field.type, types);
            if (field.id < args.length) {
                args[field.id] = value;
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        return args;
    }

    private Object read(byte type, Iterator<Class<?>> types) throws Exception {
        switch (type) {
            case TType.BOOL: return in.readBool();
            case TType.BYTE: return in.readByte();
            case TType.I16: return in.readI16();
            case TType.I32: return in.readI32();
            case TType.I64: return in.readI64();
            case TType.DOUBLE: return in.readDouble();
            case TType.STRING: return in.readString();
            case TType.STRUCT: {
                TBase<?> struct = (TBase<?>) types.next().getDeclaredConstructor().newInstance();
                struct.read(in);
                return struct;
            }
            case TType.LIST:
            case TType.SET: {
                byte elemType;
                int size;
                if (type == TType.LIST) {
                    TList list = in.readListBegin();
                    elemType = list.elemType;
                    size = list.size;
                } else {
                    TSet set = in.readSetBegin();
                    elemType = set.elemType;
                    size = set.size;
                }
                Class<?> elemClass = elemType == TType.STRUCT ? types.next() : null;
                List<Object> values = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    values.add(read(elemType, elemClass == null ? types : List.<Class<?>>of(elemClass).iterator()));
                }
                return values;
            }
            default:
                TProtocolUtil.skip(in, type);
                return null;
        }
    }

    /** The reply bytes: the value in field 0 (none for a void call). */
    byte[] reply(Object value) throws TException {
        begin((byte) 2);
        if (value != null) {
            writeField((short) 0, value);
        }
        return end();
    }

    byte[] fail(Fault fault) throws TException {
        begin((byte) 2);
        writeField(fault.field, fault.error);
        return end();
    }

    /** An application exception: an unknown call or a failure of the stand-in itself. */
    byte[] error(int type, String message) throws TException {
        bytes.reset(); // a reply that failed half-written is not sent
        out.writeMessageBegin(new TMessage(name, (byte) 3, seqid));
        new TApplicationException(type, message).write(out);
        out.writeMessageEnd();
        return bytes.toByteArray();
    }

    private void begin(byte type) throws TException {
        out.writeMessageBegin(new TMessage(name, type, seqid));
        out.writeStructBegin(new TStruct(name + "_result"));
    }

    private byte[] end() throws TException {
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
        return bytes.toByteArray();
    }

    private void writeField(short id, Object value) throws TException {
        out.writeFieldBegin(new TField("", typeOf(value), id));
        write(out, value);
        out.writeFieldEnd();
    }

    private static byte typeOf(Object value) {
        if (value instanceof Boolean) return TType.BOOL;
        if (value instanceof Short) return TType.I16;
        if (value instanceof Integer) return TType.I32;
        if (value instanceof Long) return TType.I64;
        if (value instanceof String || value instanceof byte[]) return TType.STRING;
        if (value instanceof List) return TType.LIST;
        return TType.STRUCT;
    }

    private static void write(TProtocol out, Object value) throws TException {
        if (value instanceof Boolean) {
            out.writeBool((Boolean) value);
        } else if (value instanceof Short) {
            out.writeI16((Short) value);
        } else if (value instanceof Integer) {
            out.writeI32((Integer) value);
        } else if (value instanceof Long) {
            out.writeI64((Long) value);
        } else if (value instanceof String) {
            out.writeString((String) value);
        } else if (value instanceof byte[]) {
            out.writeBinary((byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeListBegin(new TList(list.isEmpty() ? TType.STRUCT : typeOf(list.get(0)), list.size()));
            for (Object element : list) {
                write(out, element);
            }
            out.writeListEnd();
        } else {
            ((TBase<?>) value).write(out);
        }
    }

    /** The struct as it goes on the wire. */
    static byte[] bytes(TBase<?> struct) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            struct.write(new TBinaryProtocol(new TIOStreamTransport(null, buffer)));
            return buffer.toByteArray();
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A deep copy of a struct, through its own write and read. */
    static <T extends TBase<T>> T copy(T struct) {
        try {
            @SuppressWarnings("unchecked")
            T copy = (T) struct.getClass().getDeclaredConstructor().newInstance();
            copy.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes(struct)), null)));
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
