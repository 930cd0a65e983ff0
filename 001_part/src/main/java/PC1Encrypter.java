/**
 * Stream cipher keyed by a string: for each byte, assemble folds the current key byte pairs
 * through code into a 16-bit value, and both of its halves are XORed with the byte. The key bytes
 * are then XORed with the plain byte, so each keystream value depends on everything processed
 * before it. This state persists across calls on one instance until endEncryption or endDecryption
 * restores it from the key. Decryption must therefore replay the same byte sequence from the same
 * starting state. The array-returning methods swallow errors from the ranged versions.
 */
public class PC1Encrypter
{
	private int ax, bx, cx, dx, si, tmp, x1a2, res, i, inter, cfc, cfd, compte;
	private int x1a0[], c;
	private byte cle[];
	private String key;

	public PC1Encrypter(String ke) throws NullPointerException
	{
		// Keys shorter than two characters are rejected, and an odd length loses its last
		// character so the bytes split into pairs, e.g. a five-character key keeps four.
		if (ke == null || ke.length() <= 1)
			throw new NullPointerException(
					"La clave debe tener mas de un caracter");
		if ((ke.length() % 2) != 0)
			ke = ke.substring(0, ke.length() - 1);
		key = ke;
		si = 0;
		x1a2 = 0;
		i = 0;
		cle = ke.getBytes();
		// One slot per key byte pair, used by assemble and code as working state for each byte.
		x1a0 = new int[cle.length / 2];
	}

	public byte[] encrypt(byte[] clear) throws NullPointerException
	{
		if (key == null)
			throw new NullPointerException("key == null");
		if (clear == null)
			throw new NullPointerException("data == null");
		// Exceptions from the ranged call are swallowed, so empty input returns an empty array and
		// a failure returns the zero-filled result.
		byte[] result = new byte[clear.length];
		try
		{
			encrypt(clear, result, 0, clear.length);
		} catch (Exception e)
		{
		}
		return result;
	}

	public void encrypt(byte[] clear, byte[] result) throws NullPointerException,
			DifferentArraysLengthException
	{
		if (clear == null)
			throw new NullPointerException("data == null");
		encrypt(clear, result, 0, clear.length);
	}

	public void encrypt(byte[] clear, byte[] result, int off, int len)
			throws NullPointerException, IndexOutOfBoundsException,
			DifferentArraysLengthException
	{
		if (key == null)
			throw new NullPointerException("key == null");
		if (clear == null)
			throw new NullPointerException("data == null");
		if (result == null)
			throw new NullPointerException("encryptedData == null");
		if (clear.length != result.length)
			throw new DifferentArraysLengthException(
					"data.length != encryptedData.length");
		if (off < 0 || len <= 0 || (off + len > clear.length))
			throw new IndexOutOfBoundsException(
					"off < 0 || len <= 0 || (off + len > data.length)");
		for (int noct = off; noct < (off + len); noct++)
		{
			// The keystream for this byte comes from assemble, which depends on the key bytes as
			// changed by every earlier byte.
			c = byteToInt(clear[noct]);
			assemble();
			cfc = inter >> 8;
			cfd = inter & 0xff;
			// The plain byte is folded into the key only after its keystream is made, so it
			// affects the next byte's keystream.
			for (compte = 0; compte < cle.length; compte++)
				cle[compte] = (byte) (cle[compte] ^ c);
			// XOR with both halves of the 16-bit value, e.g. inter 0x1234 uses 0x12 and 0x34.
			c = c ^ cfc ^ cfd;
			result[noct] = (byte) c;
		}
	}

	public static int byteToInt(byte b)
	{
		// Maps a signed byte to 0..255, e.g. -1 becomes 255.
		if (b >= 0)
			return b;
		else
			return (b + 256);
	}

	/**
	 * Restores the starting state from the key so that a new message can begin.
	 */
	public void endEncryption()
	{
		clean();
	}

	public byte[] decrypt(byte[] crypted) throws NullPointerException
	{
		if (key == null)
			throw new NullPointerException("key == null");
		if (crypted == null)
			throw new NullPointerException("encryptedData == null");
		byte[] result = new byte[crypted.length];
		try
		{
			decrypt(crypted, result, 0, crypted.length);
		} catch (Exception e)
		{
		}
		return result;
	}

	public void decrypt(byte[] cypher, byte[] result) throws NullPointerException,
			DifferentArraysLengthException
	{
		if (key == null)
			throw new NullPointerException("key == null");
		if (result == null)
			throw new NullPointerException("data == null");
		decrypt(cypher, result, 0, cypher.length);
	}

	public void decrypt(byte[] cypher, byte[] result, int off, int len)
			throws NullPointerException, IndexOutOfBoundsException,
			DifferentArraysLengthException
	{
		if (key == null)
			throw new NullPointerException("key == null");
		if (result == null)
			throw new NullPointerException("data == null");
		if (cypher == null)
			throw new NullPointerException("encryptedData == null");
		if (result.length != cypher.length)
			throw new DifferentArraysLengthException(
					"data.length != encryptedData.length");
		if (off < 0 || len <= 0 || (off + len > cypher.length))
			throw new IndexOutOfBoundsException(
					"off < 0 || len <= 0 || (off + len > data.length)");
		for (int noct = off; noct < (off + len); noct++)
		{
			c = byteToInt(cypher[noct]);
			assemble();
			cfc = inter >> 8;
			cfd = inter & 0xff;
			// Reverses the XOR first, then folds the recovered plain byte into the key, mirroring
			// the order in encrypt.
			c = c ^ cfc ^ cfd;
			for (compte = 0; compte < cle.length; compte++)
				cle[compte] = (byte) (cle[compte] ^ c);
			result[noct] = (byte) c;
		}
	}

	public void endDecryption()
	{
		clean();
	}

	/**
	 * Updates slot i and x1a2 with 16-bit masked arithmetic, leaves their XOR in res, and advances
	 * the field i.
	 */
	private void code()
	{
		dx = x1a2 + i;
		ax = x1a0[i];
		cx = 0x015a;
		bx = 0x4e35;
		tmp = ax;
		ax = si;
		si = tmp;
		tmp = ax;
		ax = dx;
		dx = tmp;
		if (ax != 0)
			ax = ax * bx;
		tmp = ax;
		ax = cx;
		cx = tmp;
		if (ax != 0)
		{
			ax = ax * si;
			ax &= 0xFFFF;
			cx = ax + cx;
			cx &= 0xFFFF;
		}
		tmp = ax;
		ax = si;
		si = tmp;
		ax = ax * bx;
		ax &= 0xFFFF;
		dx = cx + dx;
		dx &= 0xFFFF;
		ax++;
		x1a2 = dx;
		x1a0[i] = ax;
		res = ax ^ dx;
		i++;
	}

	/**
	 * Builds each slot from a key byte pair chained by XOR with the slot before it, runs code on
	 * it, and XORs all results into inter. The loop's own i shadows the field, and code advances
	 * the field in step. The field is reset to 0 at the end so that the next byte starts at slot
	 * 0.
	 */
	private void assemble()
	{
		x1a0[0] = byteToInt(cle[0]) * 256 + byteToInt(cle[1]);
		code();
		inter = res;
		for (int i = 1; i < x1a0.length; i++)
		{
			x1a0[i] = x1a0[i - 1] ^ (byteToInt(cle[2 * i]) * 256 + byteToInt(cle[2 * i + 1]));
			code();
			inter = inter ^ res;
		}
		this.i = 0;
	}

	private void clean()
	{
		si = 0;
		x1a2 = 0;
		i = 0;
		cle = key.getBytes();
		x1a0 = new int[cle.length / 2];
		ax = 0;
		bx = 0;
		cx = 0;
		dx = 0;
		x1a2 = 0;
		res = 0;
		inter = 0;
		cfc = 0;
		cfd = 0;
		compte = 0;
	}
}
