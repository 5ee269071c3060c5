package stubserver;

/** The points module (points.example): tasks, points, binding and cash. */
final class PointsApi {
    static void register(StubServer server) {
    }
}
