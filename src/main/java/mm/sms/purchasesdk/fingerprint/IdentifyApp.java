/*
 * Java front end for native routines in two libraries that load when the class is first used.
 * Wrappers such as init, decryptPapaya, saveSMS and generateTransactionID replace null string
 * arguments with empty strings. They then call the matching native method whose name ends in MMB2
 * and return its result unchanged. getLastError returns the int that getLastErrorMMB2 gives back.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {
	static {
		// The libraries load in a static initializer. If either one is missing, the first use of
		// IdentifyApp throws UnsatisfiedLinkError and the class stays unusable after that.
		System.loadLibrary("smsiap");
		System.loadLibrary("mockshell");
	}

	 /**
	  * Returns the native boolean as it is; only a null certificate is replaced, and context and
	  * version pass through unchanged.
	  */
	 public static boolean init(Object context, String certificate, int version) {
		 if (certificate == null) certificate = "";
		 return initMMB2(context, certificate, version);
	 }
	
	public static int getLastError() {
		return getLastErrorMMB2();
	}
	
	 public static String md5(byte[] bytes) {
		new String(bytes);
		// The byte array goes to native code unchanged; no null substitution is done for it.
		return md5MMB2(bytes);
	}
	
	public static String decryptPapaya(String papaya) {
		if (papaya == null) papaya = "";
		return decryptPapayaMMB2(papaya);
	}
	
	public static String saveSMS(String sms1, String sms2, String sms3,
			String sms4, String sms5) {
		if (sms1 == null) sms1 = "";
		if (sms2 == null) sms2 = "";
		if (sms3 == null) sms3 = "";
		if (sms4 == null) sms4 = "";
		if (sms5 == null) sms5 = "";
		// All five SMS arguments are normalized the same way, so calling with only sms1 set sends
		// four empty strings.
		return saveSMSMMB2(sms1, sms2, sms3, sms4, sms5);
	}
	
	public static String generateTransactionID(String payCode, String appName,
			String storeId, String seqId, String cpId, String linkId, String appId) {
		 if (payCode == null) payCode = "";
		 if (appName == null) appName = "";
		 if (storeId == null) storeId = "";
		 if (seqId == null) seqId = "";
		 if (cpId == null) cpId = "";
		 if (linkId == null) linkId = "";
		 if (appId == null) appId = "";
		// The seven identifiers are passed in declaration order; a null anywhere becomes "" and
		// does not stop the call.
		return generateTransactionIDMMB2(payCode, appName,
				storeId, seqId, cpId, linkId, appId);
	}
	
	public static String SMSOrderContent(String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5, String paramString6,
			String paramString7, String paramString8, String paramString9, String paramString10) {
		if (paramString1 == null) paramString1 = "";
		if (paramString2 == null) paramString2 = "";
		if (paramString3 == null) paramString3 = "";
		if (paramString4 == null) paramString4 = "";
		if (paramString5 == null) paramString5 = "";
		if (paramString6 == null) paramString6 = "";
		if (paramString7 == null) paramString7 = "";
		if (paramString8 == null) paramString8 = "";
		if (paramString9 == null) paramString9 = "";
		return SMSOrderContentMMB2(paramString1, paramString2,
				paramString3, paramString4, paramString5, paramString6, paramString7, 
				paramString8, paramString9, paramString10);
	}
	
	/**
	 * These natives are public, so calling one directly skips the null-to-empty conversion done by
	 * the wrappers above.
	 */
	public static native String SMSOrderContentMMB2(String paramString1,
			String paramString2, String paramString3, String paramString4, String paramString5,
			String paramString6, String paramString7, String paramString8, String paramString9, String paramString10);
	public static native String decryptPapayaMMB2(String papaya);
	public static native String generateTransactionIDMMB2(String payCode, String appName,
			String storeId, String seqId, String cpId, String linkId, String appId);
	public static native int    getLastErrorMMB2();
	public static native boolean initMMB2(Object context, String certificate, int version);  
	public static native String md5MMB2(byte[] bytes);
	public static native String saveSMSMMB2(String sms1, String sms2, String sms3,
			String sms4, String sms5);
}
