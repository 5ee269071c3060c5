package stubserver;

/** The user tab: menu, profile changes, avatar, address, messages, feedback, sign-in. */
final class UserApi {
    static void register(StubServer server) {
    }
}
