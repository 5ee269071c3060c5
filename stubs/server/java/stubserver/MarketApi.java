package stubserver;

/** Market: all catalogs, goods details, favourites and browsing history. */
final class MarketApi {
    static void register(StubServer server) {
    }
}
