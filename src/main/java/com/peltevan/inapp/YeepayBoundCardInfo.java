/*
 * Last four card digits and bank name, cached for bound-card payments.
 */
package com.peltevan.inapp;

public class YeepayBoundCardInfo
{
    public String cardno_last4;
    public String bank_name;
}
