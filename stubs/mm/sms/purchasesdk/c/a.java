/*
 * Stand-in for the SMS purchase SDK's stage log (mm.sms.purchasesdk.c.a), which no registry
 * serves: TaskThread sets the stage (1 init, 2 authentication) and b() logs it.
 */
package mm.sms.purchasesdk.c;

import mm.sms.purchasesdk.f.d;

public class a {
	public static int n;

	public static void b() {
		d.c("Stage", "stage " + n);
	}
}
