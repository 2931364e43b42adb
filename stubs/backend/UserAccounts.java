// Stand-in for the backend's user accounts: kept in memory by the backend stand-in.
package backend;

final class UserAccounts {
    private UserAccounts() {
    }

    static void register(BackendServer server) {
    }
}
