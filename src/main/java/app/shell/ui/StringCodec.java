package app.shell.ui;

public final class StringCodec {
    // The last step of the code's hidden strings; they stay hidden, so this hands its input back unchanged.
    public static String decodeEscaped(String text) {
        // Any input, null included, comes back as it went in.
        return text;
    }
}
