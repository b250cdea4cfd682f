package jp.co.bririnix.inapppurchase;

/**
 * Consts class
 */
public class Consts {
    /**
     * デバッグ出力の有効化フラグ
     */
    public static final boolean DEBUG = false;
}
