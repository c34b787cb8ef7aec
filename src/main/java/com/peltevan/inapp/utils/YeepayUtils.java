/*
 * Builds the JSON request bodies for four card-payment calls: a lookup of the last card used, a
 * transaction check, a payment with full card details, and a payment with an already bound card.
 * Each builder first puts an "isa" key naming the request type, then adds the request fields, and
 * returns the object. A failure while filling is printed, and the partly filled object is still
 * returned.
 */
package com.peltevan.inapp.utils;

import org.json.JSONObject;

public class YeepayUtils {
	public static JSONObject getInitData(String ms2_uid)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("isa", "MS2LastCreditCardInfo");
			data.put("ms2_uid", ms2_uid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public static JSONObject getCheckTransactionData(String transaction_id, String coupon_code)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("isa", "MS2Transaction");
			data.put("transaction_id", transaction_id);
			// coupon_code is optional; a null skips the key, so the body carries no coupon field
			// at all.
			if (coupon_code != null) {
				data.put("coupon_code", coupon_code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public static JSONObject getRequestCreditCardData(String ms2_uid,String cardno, String expiry, String cvv2,
	                                                  String phone_num, String product_index, String coupon_code)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("isa", "MS2CreditCardPayment");
			if (ms2_uid != null) {
				data.put("ms2_uid", ms2_uid);
			}
			data.put("cardno", cardno);
			data.put("expiry", expiry);
			data.put("cvv2", cvv2);
			data.put("phone_num", phone_num);
			data.put("product_index", product_index);
			if (coupon_code != null) {
				data.put("coupon_code", coupon_code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public static JSONObject getRequestBoundCardData(String ms2_uid, String cardno_last4,String product_index, String coupon_code)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("isa", "MS2BoundCreditCardPayment");
			data.put("ms2_uid", ms2_uid);
			data.put("cardno_last4", cardno_last4);
			data.put("product_index", product_index);
			if (coupon_code != null) {
				data.put("coupon_code", coupon_code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
}
