package callbacks;

/**
 * One call on a service client, made with an argument such as the auth token (see
 * BaseSession.callNoteStore and callUtility).
 */
public interface ClientCall<Client, Argument, Result> {
    Result invoke(Client client, Argument argument) throws Exception;
}
