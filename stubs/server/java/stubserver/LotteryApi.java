package stubserver;

/** Lottery: items and periods, cart, orders, payment, balance, winners and shows. */
final class LotteryApi {
    static void register(StubServer server) {
    }
}
