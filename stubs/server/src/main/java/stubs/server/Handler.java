/* Part of the server stand-in: the answer to one REST call. */
package stubs.server;

public interface Handler {
    Reply handle(Request request) throws Exception;
}
