package jp.co.bririnix.ea;

/* Ea uuid 保存用 json データ構造  */
public class SystemSaveInfo {
	public String uuid = "";
}
