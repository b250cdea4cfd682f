package jp.co.bririnix.common.util.codec;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 文字列のデコードクラス
 */
public class Base64Decoder {

	/**
	 * @param data Base64 文字列
	 * @return デコードしたバイト列
	 * @throws IOException Base64 として不正な文字列の場合
	 */
	public static byte[] decode(String data) throws IOException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
