package stubserver;

/** Accounts: register, log in, passwords and phone verification. */
final class AccountApi {
    static void register(StubServer server) {
    }
}
