// Stand-in for the security SDK. It remembers the product id that run() gets and derives each
// certificate value from it and the token; there is no signed build here for the integrity check.
package nmss.app;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa {
	public static final String TAG = "NmssSa";
	private static NmssSa instance;
	private String productId;

	public static synchronized NmssSa getInstObj() {
		if (instance == null) {
			instance = new NmssSa();
		}
		return instance;
	}

	public void run(String pid) {
		productId = pid;
		Log.d(TAG, "run " + pid);
	}

	/** Hex SHA-256 of the product id and the token. */
	public String getCertValue(String token) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((productId + ":" + token).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void detectApkIntgError(boolean showDialog, boolean finish) {
		Log.d(TAG, "detectApkIntgError " + showDialog + " " + finish + ": no signed build to check");
	}
}
