package jar;

public final class R {
    private R() {
    }
}
