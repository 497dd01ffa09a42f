package com.evernote.thrift.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import account3.AccountLimits;
import account3.Resource2;
import account3.ResourceAttributes;
import api.auth.UserUrls;
import msg.rpc.RenameThreadClient;
import result.AccountLimitsException;
import result.ErrorCode;

public class TBinaryProtocolTest {

    private static TProtocol writer(ByteArrayOutputStream out) {
        return new TBinaryProtocol(new TIOStreamTransport(null, out));
    }

    private static TProtocol reader(byte[] bytes) {
        return new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null));
    }

    @Test
    public void structReadsBackEqual() throws Exception {
        AccountLimits limits = new AccountLimits();
        limits.setNoteResourceCountMax(100);
        limits.setMindMapCountMax(1L << 40);
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl("https://host/shard/s1/notestore");
        urls.setCommunicationEngineUrl("");
        Resource2 audio = new Resource2();
        audio.setMime("audio/amr");
        audio.setDuration((short) 90);
        audio.setAttributes(new ResourceAttributes());
        audio.getAttributes().setRecoType("unknown");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        limits.write(writer(out));
        urls.write(writer(out));
        audio.write(writer(out));

        TProtocol in = reader(out.toByteArray());
        AccountLimits limitsRead = new AccountLimits();
        limitsRead.read(in);
        UserUrls urlsRead = new UserUrls();
        urlsRead.read(in);
        Resource2 audioRead = new Resource2();
        audioRead.read(in);
        assertEquals(limits, limitsRead);
        assertEquals(urls, urlsRead);
        assertEquals(audio, audioRead);
        assertEquals(90, audioRead.getDuration());
        assertEquals("unknown", audioRead.getAttributes().getRecoType());
        assertFalse(urlsRead.isSetUserStoreUrl());
    }

    @Test
    public void userExceptionInReplyIsThrownWithItsCode() throws Exception {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        TProtocol server = writer(reply);
        server.writeMessageBegin(new TMessage("renameMessageThread", TMessageType.REPLY, 1));
        server.writeStructBegin(new TStruct("renameMessageThread_result"));
        server.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
        new AccountLimitsException(ErrorCode.PERMISSION_DENIED, "MessageThread.name").write(server);
        server.writeFieldEnd();
        server.writeFieldStop();
        server.writeStructEnd();
        server.writeMessageEnd();

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        RenameThreadClient client = new RenameThreadClient(reader(reply.toByteArray()), writer(request));
        try {
            client.renameMessageThread("token", 42L, "new name");
            fail("expected the user exception from the reply");
        } catch (AccountLimitsException e) {
            assertEquals(ErrorCode.PERMISSION_DENIED, e.getErrorCode());
            assertEquals("MessageThread.name", e.getParameter());
        }

        TMessage sent = reader(request.toByteArray()).readMessageBegin();
        assertEquals("renameMessageThread", sent.name);
        assertEquals(TMessageType.CALL, sent.type);
        assertEquals(1, sent.seqid);
    }
}
