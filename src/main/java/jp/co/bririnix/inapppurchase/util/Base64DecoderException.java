/*
 * Checked exception that signals a Base64 decoding failure; it adds only a no-argument constructor
 * and a message constructor to Exception.
 */
package jp.co.bririnix.inapppurchase.util;

/**
 * Base64Decoder クラスでデコードする際に発生する例外クラス.
 *
 */
public class Base64DecoderException extends Exception {

    /**
     * デフォルトコンストラクタ.
     */
    public Base64DecoderException() {
        super();
    }

    /**
     * エラーメッセージ付きのコンストラクタ.
     * @param s エラーメッセージ
     */
    public Base64DecoderException(String s) {
        super(s);
    }

}
