/*
 * Tests that PC1Encrypter's whole-array, two-array and ranged forms round-trip under one key. They
 * also check that endEncryption and endDecryption restart from the key, and cover the errors for
 * mismatched lengths, bad ranges and a one-character key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class PC1EncrypterTest {

  private final byte[] clear = "Estimated delay: 5400.0\n".getBytes();

  @Test
  public void theThreeFormsRoundTripAndEndStartsAgainFromTheKey() throws Exception {
    PC1Encrypter pc1 = new PC1Encrypter("Massive");
    byte[] crypted = pc1.encrypt(clear);
    assertFalse(Arrays.equals(clear, crypted));
    pc1.endEncryption();
    byte[] again = new byte[clear.length];
    pc1.encrypt(clear, again);
    // Equal output is expected only because endEncryption restarted the state from the key.
    assertArrayEquals(crypted, again);

    PC1Encrypter back = new PC1Encrypter("Massive");
    assertArrayEquals(clear, back.decrypt(crypted));
    back.endDecryption();
    byte[] result = new byte[clear.length];
    back.decrypt(crypted, result);
    assertArrayEquals(clear, result);
    back.endDecryption();
    result = new byte[clear.length];
    // Only the first 9 bytes are decrypted, into the same positions of result.
    back.decrypt(crypted, result, 0, 9);
    assertEquals("Estimated", new String(result, 0, 9));
  }

  @Test
  public void errorsOnDifferentLengthsBadRangesAndAOneCharacterKey() {
    PC1Encrypter pc1 = new PC1Encrypter("Massive");
    assertThrows(DifferentArraysLengthException.class, () -> pc1.encrypt(clear, new byte[3]));
    assertThrows(DifferentArraysLengthException.class, () -> pc1.decrypt(clear, new byte[3]));
    // Offset 20 plus 9 bytes runs past the 24-byte array.
    assertThrows(IndexOutOfBoundsException.class, () -> pc1.encrypt(clear, new byte[clear.length], 20, 9));
    assertThrows(NullPointerException.class, () -> new PC1Encrypter("M"));
  }
}
