/*
 * Holds app-wide constants: the server host and the URLs built on it, intent extra keys and a log
 * tag. ARBomulActivity appends an image id to IMG_URL, and BaseActivity.startWebActivity writes
 * its extras under EXTRA_URL and EXTRA_IS_ROOT.
 */
package fcm.nossdaq.com;

public class Const {

	public static String TAG = "arhunt";
	public static final boolean SHOW_LOG=false;

	public static final String HOST = "https://arhunt.example/";

	public static final String IMG_URL = HOST+"uploads/";
	public static final String TOKEN_REG_ULR = HOST+"api/api_token_reg_new.php";

	public static final String WEB_URL = HOST;

	public static String EXTRA_URL = "ex.url";
	public static String EXTRA_IS_ROOT = "ex.root";
	public static final String PARAM_URL   = "url";

	public static String KUBUN_IMG = "m1";

	public static final String EXTRA_MODE = "extra.mode";
	public static final String EXTRA_ID1  = "extra.id1";
	public static final String EXTRA_ID2  = "extra.id2";
	public static final String EXTRA_ID3  = "extra.id3";
	public static final String EXTRA_ID4  = "extra.id4";
	public static final String DEVICE_ID  = "";

	public static final String FB_TOKEN   = "token";
}
