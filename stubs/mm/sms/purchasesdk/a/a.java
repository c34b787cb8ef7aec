/*
 * Stand-in for the SMS purchase SDK's authentication state (mm.sms.purchasesdk.a.a), which no
 * registry serves: the app that authenticated.
 */
package mm.sms.purchasesdk.a;

public class a {
	public String appId;
}
