/*
 * Reads typed values in sequence from a byte array, advancing one cursor by each value's size;
 * ResContent.init drives it to parse a table. When too few bytes remain, a read leaves the cursor
 * where it was and returns a fallback: -999 for int, short, float and double, 0 for byte, false
 * for boolean, and an empty string for strings.
 */
package com.fenmetro.net.rereader;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.MsgConstant;
import com.fenmetro.net.utils.BitConverter;

import java.io.UnsupportedEncodingException;

public class ReaderContent {
	private final byte[] m_aBuff;
	private final int m_nLen;
	private int m_nPos;

	private final static int ERRORPARSE = -999;

	public ReaderContent(byte[] buff) {
		m_aBuff = buff;
		m_nLen = m_aBuff.length;
	}

	public int readInt() {
		if (m_nPos + MsgConstant.INT_SIZE > m_nLen) {
			return ERRORPARSE;
		}

		int result = BitConverter.getInt(m_aBuff, m_nPos);
		m_nPos += MsgConstant.INT_SIZE;

		return result;
	}

	public int readShort() {
		if (m_nPos + MsgConstant.SHORT_SIZE > m_nLen) {
			return ERRORPARSE;
		}

		int result = BitConverter.getShort(m_aBuff, m_nPos);
		m_nPos += MsgConstant.SHORT_SIZE;

		return result;
	}

	public byte readByte() {
		if (m_nPos + 1 > m_nLen) {
			return 0;
		}

		byte result = m_aBuff[m_nPos];
		m_nPos += 1;

		return result;
	}

	public boolean readBoolean() {
		if (m_nPos + 1 > m_nLen)
			return false;

		byte result = m_aBuff[m_nPos];
		m_nPos += 1;

		// Only a byte of exactly 1 counts as true; any other value is false.
		return result == 1;

	}

	public double readDouble() {
		if (m_nPos + MsgConstant.DOUBLE_SIZE > m_nLen) {
			return ERRORPARSE;
		}

		double result = BitConverter.getDouble(m_aBuff, m_nPos);
		m_nPos += MsgConstant.DOUBLE_SIZE;

		return result;
	}

	public float readFloat() {
		if (m_nPos + MsgConstant.FLOAT_SIZE > m_nLen) {
			return ERRORPARSE;
		}

		float result = BitConverter.getFloat(m_aBuff, m_nPos);
		m_nPos += MsgConstant.FLOAT_SIZE;

		return result;
	}

	public String readString() {
		try {
			if (m_nPos + MsgConstant.SHORT_SIZE > m_nLen) {
				return "";
			}

			// A string is a SHORT_SIZE-byte length prefix followed by that many UTF-8 bytes. If
			// the body would run past the end, the cursor stays before the prefix. With a length
			// of 5, the cursor advances SHORT_SIZE + 5.
			int nLen = BitConverter.getShort(m_aBuff, m_nPos);
			if (m_nPos + MsgConstant.SHORT_SIZE + nLen > m_nLen)
				return "";
			m_nPos += MsgConstant.SHORT_SIZE;

			String result = new String(m_aBuff, m_nPos, nLen, "utf-8");
			m_nPos += nLen;

			return result;
		} catch (UnsupportedEncodingException ex) {
			Global.logErrorMessage(ex);
		}

		return "";
	}
}
