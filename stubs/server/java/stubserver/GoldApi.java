package stubserver;

/** Gold coins: details, the gold store and exchanges. */
final class GoldApi {
    static void register(StubServer server) {
    }
}
