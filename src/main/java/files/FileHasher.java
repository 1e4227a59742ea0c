package files;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHasher {
    // The MD5 digest of the file's bytes, in hex.
    public static String hash(File file) throws IOException, NoSuchAlgorithmException {
        // Reads the whole file into memory at once.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // Signum 1 keeps the number positive; %032x pads leading zeros to all 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
