package stubserver;

/**
 * The stub server's endpoints for one area of the app; see StubServer.
 */
class LocalEndpoints {
	static void register(StubServer server) {
	}
}
