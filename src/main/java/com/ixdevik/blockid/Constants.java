/*
 * Holds the MongoDB database name, a hex prefix, and the minimum and maximum token amounts for
 * update and login.
 */
package com.ixdevik.blockid;

import java.math.BigDecimal;

public interface Constants {
	String DB_NAME = "biddb";
	public String HEX_PREFIX = "0x";
	/**
	 * new BigDecimal(double) keeps the double's exact binary value, so each bound is a long
	 * fraction close to the written decimal.
	 */
	public static final BigDecimal MIN_TOKEN_FOR_UPDATE = new BigDecimal(0.000299999);
	public static final BigDecimal MAX_TOKEN_FOR_UPDATE = new BigDecimal(0.002999999);
	public static final BigDecimal MIN_TOKEN_FOR_LOGIN = new BigDecimal(0.000199999);
	public static final BigDecimal MAX_TOKEN_FOR_LOGIN = new BigDecimal(0.001999999);
}
