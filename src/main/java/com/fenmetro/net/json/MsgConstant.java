/*
 * Byte widths of primitive values; JsonMessage uses INT_SIZE for its frame length prefix.
 */
package com.fenmetro.net.json;

public interface MsgConstant {

	public final static int DOUBLE_SIZE=8;
	
	public final static int LONG_SIZE=8;
	
	public final static int FLOAT_SIZE=4;
	
	public final static int INT_SIZE=4;
	
	public final static int SHORT_SIZE=2;
}
