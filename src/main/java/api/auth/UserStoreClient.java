/*
 * Turns each Java call into one request and reply exchange with a remote user-store service over
 * two protocol objects. Each public operation calls its send_ method, which writes a CALL message
 * named after the operation, stamped with a new sequence number, then flushes the transport. It
 * then calls its recv_ method, which reads the reply header, rejects a mismatched sequence number,
 * decodes a result holder for that operation, and returns its success value or throws the
 * exception it carries. The seqId counter and the two protocols are the only shared state, so each
 * exchange must finish before the next one starts.
 */
package api.auth;

import java.util.List;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.protocol.TMessageType;

import account3.AccountLimits;
import account3.BusinessUser;
import account3.BusinessUserFilter;
import account2.ServiceLevel;
import account3.SubscriptionInfo;
import account3.User;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

/**
 * User store client: each call writes a request message to the output protocol
 * and reads the matching reply from the input protocol.
 */
public class UserStoreClient implements com.evernote.thrift.TServiceClient {

  /**
   * Source of every reply. A recv_ method normally consumes one whole message here, from
   * readMessageBegin through readMessageEnd. When the sequence check fails, it throws after
   * reading only the header.
   */
  protected com.evernote.thrift.protocol.TProtocol inputProtocol;

  /**
   * Destination of every request. Each send_ method writes one complete message here and flushes
   * the transport, so the bytes have left before the matching recv_ method waits on the input
   * side.
   */
  protected com.evernote.thrift.protocol.TProtocol outputProtocol;

  /**
   * Counter shared by all operations. Each send_ method pre-increments it and stamps the new value
   * on the request, and each recv_ method compares the reply's seqid with the current value. It
   * starts at 0, so the first request carries 1. If two send_ calls happen before their recv_
   * calls, the counter moves past the first request, and that first recv_ then fails with
   * BAD_SEQUENCE_ID.
   */
  protected int seqId;

  /**
   * Keeps both protocol references as given, with no checks. A null argument only shows up as a
   * NullPointerException at the first send_ or recv_ call that uses it.
   */
  public UserStoreClient(com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot) {
    this.inputProtocol = iprot;
    this.outputProtocol = oprot;
  }

  @Override
  public com.evernote.thrift.protocol.TProtocol getOutputProtocol() {
    return this.outputProtocol;
  }

  /**
   * Blocking round trip: the request is written and flushed before the reply is read. The call
   * returns only after the server answers, or after a transport or protocol failure surfaces as a
   * TException.
   */
  public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws com.evernote.thrift.TException {
    send_checkVersion(clientName, edamVersionMajor, edamVersionMinor);
    return recv_checkVersion();
  }

  public void send_checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws com.evernote.thrift.TException {
    // Pre-incrementing here fixes the value the reply must echo. For example, after four earlier
    // calls seqId is 4, this request is stamped 5, and recv_checkVersion accepts only a reply
    // carrying 5. Both shorts go into the argument struct unchanged.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("checkVersion", TMessageType.CALL, ++seqId));
    CheckVersionArgs __args__ = new CheckVersionArgs(clientName, edamVersionMajor, edamVersionMinor);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    // Without the flush, a buffered transport could hold the request while the recv_ side waits
    // for an answer that is never asked for.
    outputProtocol.getTransport().flush();
  }

  /**
   * The result is a primitive boolean, so presence is tested with isSetSuccess rather than null. A
   * false answer is a real result, and only an unset flag leads to MISSING_RESULT. No user
   * exceptions are declared for this operation, so success is the only field checked.
   */
  public boolean recv_checkVersion() throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    // message type 3: the server replied with an application exception
    if (__mh__.type == TMessageType.EXCEPTION) {
      // The application exception is decoded and thrown before any sequence check, so it is
      // reported whatever seqid it carries. Calling readMessageEnd first leaves the input at a
      // message boundary.
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    // On a mismatch the method throws straight after the header, before the result body is
    // decoded.
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "checkVersion failed: out of sequence response");
    }
    // The holder's read method fills whichever fields the reply contains. readMessageEnd is called
    // before any branch below returns or throws, so the input always ends this message first.
    CheckVersionResult __result__ = new CheckVersionResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.isSetSuccess()) {
      return __result__.success;
    }
    // Reached only when the decoded reply never set the success flag.
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "checkVersion failed: unknown result");
  }

  /**
   * Sends the whole parameter object as one argument struct and returns the decoded
   * AuthTokenResult. A failure reported by the server arrives as AccountLimitsException or
   * UserInfo.
   */
  public AuthTokenResult authenticateLongSessionV2(AuthenticationParameters authParams) throws AccountLimitsException, UserInfo, com.evernote.thrift.TException {
    send_authenticateLongSessionV2(authParams);
    return recv_authenticateLongSessionV2();
  }

  public void send_authenticateLongSessionV2(AuthenticationParameters authParams) throws com.evernote.thrift.TException {
    // Same header layout as every operation: the operation name, the CALL type and the freshly
    // incremented seqId.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateLongSessionV2", TMessageType.CALL, ++seqId));
    AuthenticateLongSessionV2Args __args__ = new AuthenticateLongSessionV2Args(authParams);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * This result holder names its AccountLimitsException field userException. It is checked before
   * userInfo, so when both are set the caller sees the account-limits error.
   */
  public AuthTokenResult recv_authenticateLongSessionV2() throws AccountLimitsException, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateLongSessionV2 failed: out of sequence response");
    }
    AuthenticateLongSessionV2Result __result__ = new AuthenticateLongSessionV2Result();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // The checks run in a fixed order: success, then userException, then userInfo. If a reply carried
    // more than one, the first set field wins.
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.userException != null) {
      throw __result__.userException;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    // Reached when all three fields decoded as null, for example a reply whose result struct was
    // empty.
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "authenticateLongSessionV2 failed: unknown result");
  }

  /**
   * Sends the given token string as the single argument and returns the decoded AuthTokenResult,
   * or throws AuthInfo or UserInfo.
   */
  public AuthTokenResult authenticateToBusiness(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_authenticateToBusiness(authenticationToken);
    return recv_authenticateToBusiness();
  }

  public void send_authenticateToBusiness(String authenticationToken) throws com.evernote.thrift.TException {
    // The literal operation name in this header must match the name used in the error texts of
    // recv_authenticateToBusiness and the name the server dispatches on.
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateToBusiness", TMessageType.CALL, ++seqId));
    AuthenticateToBusinessArgs __args__ = new AuthenticateToBusinessArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Precedence is success, then authInfo, then userInfo. Most of the remaining recv_ methods
   * repeat this AuthInfo-before-UserInfo order.
   */
  public AuthTokenResult recv_authenticateToBusiness() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateToBusiness failed: out of sequence response");
    }
    AuthenticateToBusinessResult __result__ = new AuthenticateToBusinessResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToBusiness failed: unknown result");
  }

  /**
   * Returns a token as a plain String. Any of three declared user exceptions may be thrown
   * instead.
   */
  public String createSessionAuthenticationToken(String authenticationToken) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_createSessionAuthenticationToken(authenticationToken);
    return recv_createSessionAuthenticationToken();
  }

  public void send_createSessionAuthenticationToken(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createSessionAuthenticationToken", TMessageType.CALL, ++seqId));
    CreateSessionTokenArgs __args__ = new CreateSessionTokenArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Checks four fields in turn: success, authInfo, userInfo and accountLimitsException. The String
   * success is tested for null, so an empty string still counts as a result and is returned.
   */
  public String recv_createSessionAuthenticationToken() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createSessionAuthenticationToken failed: out of sequence response");
    }
    CreateSessionTokenResult __result__ = new CreateSessionTokenResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    // Success wins over every exception field, so a reply that sets both a token and an error
    // still returns the token.
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "createSessionAuthenticationToken failed: unknown result");
  }

  /**
   * A void operation: success is shown only by every exception field in the reply being absent.
   */
  public void revokeLongSession(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_revokeLongSession(authenticationToken);
    recv_revokeLongSession();
  }

  public void send_revokeLongSession(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("revokeLongSession", TMessageType.CALL, ++seqId));
    RevokeLongSessionArgs __args__ = new RevokeLongSessionArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * The result holder has no success field to test. When authInfo and userInfo are both null the
   * method returns normally, so an empty reply counts as success rather than MISSING_RESULT.
   */
  public void recv_revokeLongSession() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "revokeLongSession failed: out of sequence response");
    }
    RevokeLongSessionResult __result__ = new RevokeLongSessionResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    // Normal completion. This void operation has no MISSING_RESULT path.
    return;
  }

  /**
   * The token, one-time code, device identifier and device description go into one argument struct
   * in that order, and the result is an AuthTokenResult.
   */
  public AuthTokenResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws AccountLimitsException, UserInfo, com.evernote.thrift.TException {
    send_completeTwoFactorAuthentication(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription);
    return recv_completeTwoFactorAuthentication();
  }

  public void send_completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("completeTwoFactorAuthentication", TMessageType.CALL, ++seqId));
    CompleteTwoFactorAuthArgs __args__ = new CompleteTwoFactorAuthArgs(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Uses the same userException-then-userInfo precedence as recv_authenticateLongSessionV2, with
   * an AccountLimitsException stored in the field named userException.
   */
  public AuthTokenResult recv_completeTwoFactorAuthentication() throws AccountLimitsException, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "completeTwoFactorAuthentication failed: out of sequence response");
    }
    CompleteTwoFactorAuthResult __result__ = new CompleteTwoFactorAuthResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.userException != null) {
      throw __result__.userException;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    // Reached only when success and both exception fields are null.
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "completeTwoFactorAuthentication failed: unknown result");
  }

  /**
   * Sends a username instead of an authentication token and returns an AuthStruct, or one of three
   * declared user exceptions.
   */
  public AuthStruct getPublicUserInfo(String username) throws AccountLimitsException, UserInfo, AuthInfo, com.evernote.thrift.TException {
    send_getPublicUserInfo(username);
    return recv_getPublicUserInfo();
  }

  public void send_getPublicUserInfo(String username) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getPublicUserInfo", TMessageType.CALL, ++seqId));
    GetPublicUserInfoArgs __args__ = new GetPublicUserInfoArgs(username);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Exception precedence here is accountLimitsException, then userInfo, then authInfo, unlike the
   * AuthInfo-first order of most other operations. A reply carrying several exceptions therefore
   * surfaces a different one than elsewhere.
   */
  public AuthStruct recv_getPublicUserInfo() throws AccountLimitsException, UserInfo, AuthInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPublicUserInfo failed: out of sequence response");
    }
    GetPublicUserInfoResult __result__ = new GetPublicUserInfoResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getPublicUserInfo failed: unknown result");
  }

  /**
   * Declares only TException. Any failure is either a transport or protocol error, or an
   * application exception read from an EXCEPTION reply.
   */
  public BootstrapInfo getBootstrapInfo(String locale) throws com.evernote.thrift.TException {
    send_getBootstrapInfo(locale);
    return recv_getBootstrapInfo();
  }

  public void send_getBootstrapInfo(String locale) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getBootstrapInfo", TMessageType.CALL, ++seqId));
    // The locale string is the only argument. No authentication token goes with this request.
    GetBootstrapInfoArgs __args__ = new GetBootstrapInfoArgs(locale);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  public BootstrapInfo recv_getBootstrapInfo() throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getBootstrapInfo failed: out of sequence response");
    }
    // The reply is decoded into ResultHolder, whose value field is named result rather than
    // success. recv_getYXBootstrapInfo uses the same holder class.
    ResultHolder __result__ = new ResultHolder();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.result != null) {
      return __result__.result;
    }
    // Any reply whose holder field stays null becomes MISSING_RESULT, since there are no exception
    // fields to check.
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getBootstrapInfo failed: unknown result");
  }

  /**
   * Wraps the request object in GetLoginInfoArgs and returns the decoded LoginInfo.
   */
  public LoginInfo getLoginInfo(GetLoginInfoRequest getLoginInfoRequest) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getLoginInfo(getLoginInfoRequest);
    return recv_getLoginInfo();
  }

  public void send_getLoginInfo(GetLoginInfoRequest getLoginInfoRequest) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getLoginInfo", TMessageType.CALL, ++seqId));
    GetLoginInfoArgs __args__ = new GetLoginInfoArgs(getLoginInfoRequest);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Standard precedence: success, then authInfo, then userInfo. Each exception is thrown only
   * after readMessageEnd has completed.
   */
  public LoginInfo recv_getLoginInfo() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLoginInfo failed: out of sequence response");
    }
    GetLoginInfoResult __result__ = new GetLoginInfoResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getLoginInfo failed: unknown result");
  }

  /**
   * Same shape as getBootstrapInfo, but sends the string named auth in place of a locale. It also
   * declares only TException.
   */
  public BootstrapInfo getYXBootstrapInfo(String auth) throws com.evernote.thrift.TException {
    send_getYXBootstrapInfo(auth);
    return recv_getYXBootstrapInfo();
  }

  public void send_getYXBootstrapInfo(String auth) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getYXBootstrapInfo", TMessageType.CALL, ++seqId));
    GetYXBootstrapInfoArgs __args__ = new GetYXBootstrapInfoArgs(auth);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Shares ResultHolder with recv_getBootstrapInfo, so a null result field maps to MISSING_RESULT
   * in the same way.
   */
  public BootstrapInfo recv_getYXBootstrapInfo() throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getYXBootstrapInfo failed: out of sequence response");
    }
    ResultHolder __result__ = new ResultHolder();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.result != null) {
      return __result__.result;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getYXBootstrapInfo failed: unknown result");
  }

  /**
   * Returns the User record decoded from the reply for the given token.
   */
  public User getUser(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getUser(authenticationToken);
    return recv_getUser();
  }

  public void send_getUser(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUser", TMessageType.CALL, ++seqId));
    GetUserArgs __args__ = new GetUserArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Both user exceptions are checked only after success, so a reply that sets both the User and
   * authInfo returns the User.
   */
  public User recv_getUser() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUser failed: out of sequence response");
    }
    GetUserResult __result__ = new GetUserResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getUser failed: unknown result");
  }

  /**
   * Token-only request whose reply decodes into UserUrls.
   */
  public UserUrls getUserUrls(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getUserUrls(authenticationToken);
    return recv_getUserUrls();
  }

  public void send_getUserUrls(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUserUrls", TMessageType.CALL, ++seqId));
    GetUserUrlsArgs __args__ = new GetUserUrlsArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Same three-step outcome as recv_getUser: return a non-null success, else throw authInfo, else
   * throw userInfo, else report MISSING_RESULT.
   */
  public UserUrls recv_getUserUrls() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserUrls failed: out of sequence response");
    }
    GetUserUrlsResult __result__ = new GetUserUrlsResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getUserUrls failed: unknown result");
  }

  /**
   * Sends the current token and returns an AuthTokenResult, the same type produced by the
   * long-session, business and two-factor calls.
   */
  public AuthTokenResult refreshAuthentication(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_refreshAuthentication(authenticationToken);
    return recv_refreshAuthentication();
  }

  public void send_refreshAuthentication(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("refreshAuthentication", TMessageType.CALL, ++seqId));
    RefreshAuthArgs __args__ = new RefreshAuthArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * A null success falls through to the exception checks. With nothing set at all, the caller gets
   * MISSING_RESULT rather than a null AuthTokenResult.
   */
  public AuthTokenResult recv_refreshAuthentication() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshAuthentication failed: out of sequence response");
    }
    RefreshAuthResult __result__ = new RefreshAuthResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "refreshAuthentication failed: unknown result");
  }

  /**
   * The second void operation. Its reply may carry one of three exceptions instead of a value.
   */
  public void unregisterForSyncPushNotifications(String authenticationToken) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_unregisterForSyncPushNotifications(authenticationToken);
    recv_unregisterForSyncPushNotifications();
  }

  public void send_unregisterForSyncPushNotifications(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("unregisterForSyncPushNotifications", TMessageType.CALL, ++seqId));
    UnregisterForSyncPushNotificationsArgs __args__ = new UnregisterForSyncPushNotificationsArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Checks authInfo, then userInfo, then accountLimitsException, and returns normally when none of
   * the three is set.
   */
  public void recv_unregisterForSyncPushNotifications() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "unregisterForSyncPushNotifications failed: out of sequence response");
    }
    UnregisterForSyncPushNotificationsResult __result__ = new UnregisterForSyncPushNotificationsResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    return;
  }

  /**
   * Turns a token into an AuthTokenResult. The reply can be a success or one of three exceptions.
   */
  public AuthTokenResult buildAuthenticationResultByAuthToken(String authenticationToken) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_buildAuthenticationResultByAuthToken(authenticationToken);
    return recv_buildAuthenticationResultByAuthToken();
  }

  public void send_buildAuthenticationResultByAuthToken(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("buildAuthenticationResultByAuthToken", TMessageType.CALL, ++seqId));
    BuildAuthenticationResultByAuthTokenArgs __args__ = new BuildAuthenticationResultByAuthTokenArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Precedence is success, authInfo, userInfo, then accountLimitsException, the same four-way
   * order as recv_createSessionAuthenticationToken.
   */
  public AuthTokenResult recv_buildAuthenticationResultByAuthToken() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "buildAuthenticationResultByAuthToken failed: out of sequence response");
    }
    BuildAuthenticationResultByAuthTokenResult __result__ = new BuildAuthenticationResultByAuthTokenResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "buildAuthenticationResultByAuthToken failed: unknown result");
  }

  /**
   * The send_ and recv_ halves are declared before the getAccountLimits wrapper, which has no
   * effect on behaviour. The ServiceLevel value is the only argument, and no authentication token
   * is sent.
   */
  public void send_getAccountLimits(ServiceLevel serviceLevel) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getAccountLimits", TMessageType.CALL, ++seqId));
    GetAccountLimitsArgs __args__ = new GetAccountLimitsArgs(serviceLevel);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Only one user exception, AuthInfo, can come back for this operation, so the checks are
   * success, then authInfo.
   */
  public AccountLimits recv_getAccountLimits() throws AuthInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAccountLimits failed: out of sequence response");
    }
    GetAccountLimitsResult __result__ = new GetAccountLimitsResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getAccountLimits failed: unknown result");
  }

  /**
   * Declares AuthInfo but not UserInfo, matching the single exception field its recv_ method
   * checks.
   */
  public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws AuthInfo, com.evernote.thrift.TException {
    send_getAccountLimits(serviceLevel);
    return recv_getAccountLimits();
  }

  /**
   * Token-based lookup that returns the decoded SubscriptionInfo.
   */
  public SubscriptionInfo getSubscriptionInfo(String authenticationToken) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getSubscriptionInfo(authenticationToken);
    return recv_getSubscriptionInfo();
  }

  public void send_getSubscriptionInfo(String authenticationToken) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getSubscriptionInfo", TMessageType.CALL, ++seqId));
    GetSubscriptionInfoArgs __args__ = new GetSubscriptionInfoArgs(authenticationToken);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * A null success, authInfo and userInfo together lead to MISSING_RESULT. Otherwise the first
   * non-null of the three decides the outcome.
   */
  public SubscriptionInfo recv_getSubscriptionInfo() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSubscriptionInfo failed: out of sequence response");
    }
    GetSubscriptionInfoResult __result__ = new GetSubscriptionInfoResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getSubscriptionInfo failed: unknown result");
  }

  /**
   * Sends the token together with the one-time password parameter object. The boolean answer is
   * tested with isSetSuccess, as in checkVersion.
   */
  public boolean verifyOnetimePassword(String authenticationToken, OneTimePasswordParam otpParam) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_verifyOnetimePassword(authenticationToken, otpParam);
    return recv_verifyOnetimePassword();
  }

  public void send_verifyOnetimePassword(String authenticationToken, OneTimePasswordParam otpParam) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("verifyOnetimePassword", TMessageType.CALL, ++seqId));
    VerifyOnetimePasswordArgs __args__ = new VerifyOnetimePasswordArgs(authenticationToken, otpParam);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Because success is primitive, true and false both return here. The three exception checks run
   * only when the success flag is unset.
   */
  public boolean recv_verifyOnetimePassword() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyOnetimePassword failed: out of sequence response");
    }
    VerifyOnetimePasswordResult __result__ = new VerifyOnetimePasswordResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.isSetSuccess()) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "verifyOnetimePassword failed: unknown result");
  }

  /**
   * Sends the token and the ExpungeUserParam object in one argument struct and returns the
   * server's boolean answer.
   */
  public boolean expungeUser(String authenticationToken, ExpungeUserParam para) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_expungeUser(authenticationToken, para);
    return recv_expungeUser();
  }

  public void send_expungeUser(String authenticationToken, ExpungeUserParam para) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("expungeUser", TMessageType.CALL, ++seqId));
    ExpungeUserArgs __args__ = new ExpungeUserArgs(authenticationToken, para);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * As in recv_verifyOnetimePassword, a set flag returns even when false. Precedence after that is
   * authInfo, userInfo, then accountLimitsException.
   */
  public boolean recv_expungeUser() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeUser failed: out of sequence response");
    }
    ExpungeUserResult __result__ = new ExpungeUserResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.isSetSuccess()) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "expungeUser failed: unknown result");
  }

  /**
   * Unbinds the named third-party platform from the account. The server's boolean answer is
   * returned as-is; false is a normal answer, not an error.
   */
  public boolean unbindThirdParty(String authenticationToken, String platform) throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    send_unbindThirdParty(authenticationToken, platform);
    return recv_unbindThirdParty();
  }

  public void send_unbindThirdParty(String authenticationToken, String platform) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("unbindThirdParty", TMessageType.CALL, ++seqId));
    UnbindThirdPartyArgs __args__ = new UnbindThirdPartyArgs(authenticationToken, platform);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Follows the same isSetSuccess-first pattern as recv_expungeUser, with the same three exception
   * fields in the same order.
   */
  public boolean recv_unbindThirdParty() throws AuthInfo, UserInfo, AccountLimitsException, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "unbindThirdParty failed: out of sequence response");
    }
    UnbindThirdPartyResult __result__ = new UnbindThirdPartyResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.isSetSuccess()) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    if (__result__.accountLimitsException != null) {
      throw __result__.accountLimitsException;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "unbindThirdParty failed: unknown result");
  }

  /**
   * Sends the token and the filter. The list returned is the decoded success field itself.
   */
  public List<BusinessUser> listBusinessUsers(String authenticationToken, BusinessUserFilter userFilter) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_listBusinessUsers(authenticationToken, userFilter);
    return recv_listBusinessUsers();
  }

  public void send_listBusinessUsers(String authenticationToken, BusinessUserFilter userFilter) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("listBusinessUsers", TMessageType.CALL, ++seqId));
    ListBusinessUsersArgs __args__ = new ListBusinessUsersArgs(authenticationToken, userFilter);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * An empty list is a non-null success and is returned as-is. Only a null list falls through to
   * the exception checks and then to MISSING_RESULT.
   */
  public List<BusinessUser> recv_listBusinessUsers() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "listBusinessUsers failed: out of sequence response");
    }
    ListBusinessUsersResult __result__ = new ListBusinessUsersResult();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "listBusinessUsers failed: unknown result");
  }

  /**
   * Wraps the list request in GetMarketingPromotionActivityListV2Args and returns a list of
   * MarketingPromotionCardOrListReturn entries.
   */
  public List<MarketingPromotionCardOrListReturn> getMarketingPromotionActivityListV2(MarketingPromotionListRequest request) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getMarketingPromotionActivityListV2(request);
    return recv_getMarketingPromotionActivityListV2();
  }

  public void send_getMarketingPromotionActivityListV2(MarketingPromotionListRequest request) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingPromotionActivityListV2", TMessageType.CALL, ++seqId));
    GetMarketingPromotionActivityListV2Args __args__ = new GetMarketingPromotionActivityListV2Args(request);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  public List<MarketingPromotionCardOrListReturn> recv_getMarketingPromotionActivityListV2() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityListV2 failed: out of sequence response");
    }
    // The reply is decoded with GetMarketingPromotionCardV4Result, the same result class that
    // recv_getMarketingPromotionCardV4 uses, so both operations yield the same element type and
    // exception fields.
    GetMarketingPromotionCardV4Result __result__ = new GetMarketingPromotionCardV4Result();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityListV2 failed: unknown result");
  }

  /**
   * Wraps the card request in GetMarketingPromotionCardArgs and returns the same list type as the
   * activity-list call.
   */
  public List<MarketingPromotionCardOrListReturn> getMarketingPromotionCardV4(MarketingPromotionCardRequest request) throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    send_getMarketingPromotionCardV4(request);
    return recv_getMarketingPromotionCardV4();
  }

  public void send_getMarketingPromotionCardV4(MarketingPromotionCardRequest request) throws com.evernote.thrift.TException {
    outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingPromotionCardV4", TMessageType.CALL, ++seqId));
    GetMarketingPromotionCardArgs __args__ = new GetMarketingPromotionCardArgs(request);
    __args__.write(outputProtocol);
    outputProtocol.writeMessageEnd();
    outputProtocol.getTransport().flush();
  }

  /**
   * Standard precedence: a non-null list is returned, otherwise authInfo, then userInfo, then
   * MISSING_RESULT.
   */
  public List<MarketingPromotionCardOrListReturn> recv_getMarketingPromotionCardV4() throws AuthInfo, UserInfo, com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TMessage __mh__ = inputProtocol.readMessageBegin();
    if (__mh__.type == TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException __ex__ = com.evernote.thrift.TApplicationException.read(inputProtocol);
      inputProtocol.readMessageEnd();
      throw __ex__;
    }
    if (__mh__.seqid != seqId) {
      throw new com.evernote.thrift.TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionCardV4 failed: out of sequence response");
    }
    GetMarketingPromotionCardV4Result __result__ = new GetMarketingPromotionCardV4Result();
    __result__.read(inputProtocol);
    inputProtocol.readMessageEnd();
    if (__result__.success != null) {
      return __result__.success;
    }
    if (__result__.authInfo != null) {
      throw __result__.authInfo;
    }
    if (__result__.userInfo != null) {
      throw __result__.userInfo;
    }
    // Reached when the decoded holder has no list and no exception. This ends the exchange with
    // the same MISSING_RESULT code that every value-returning operation uses.
    throw new com.evernote.thrift.TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionCardV4 failed: unknown result");
  }

}
