/*
 * Stand-in for the SMS purchase SDK's request record (mm.sms.purchasesdk), which no registry
 * serves: what one init or order carries through TaskThread and back.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public class QueryInfo {
	public final String paycode;
	/** Set once authentication has passed and the order itself has been sent */
	public boolean ordering;
	/** Paycode and TradeID of a paid order */
	public final HashMap<String, String> result = new HashMap<String, String>();

	public QueryInfo(String paycode) {
		this.paycode = paycode;
	}
}
