package stubserver;

/** Community: topics, replies and pictures. */
final class CommunityApi {
    static void register(StubServer server) {
    }
}
