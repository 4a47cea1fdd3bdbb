/*
 * Holds one CSV row as a check flag, an item name and an item content, each with a plain getter
 * and setter. The fields start at 0 and empty strings, so a new item has no null fields.
 */
package jp.eldeza.apli.anylistforyakibuta;

/**
 *   項目クラス（CSVの1行分）
 */
public class Koumoku {
	/** チェック（1ならチェック済み） */
	private int check = 0;

	/** 項目名 */
	private String koumokuMei = "";

	/** 項目内容（読み込み時に内容が無い行はこの初期値のまま） */
	private String koumokuNaiyou = "";

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public String getKoumokuMei() {
		return koumokuMei;
	}

	public void setKoumokuMei(String koumokuMei) {
		this.koumokuMei = koumokuMei;
	}

	public String getKoumokuNaiyou() {
		return koumokuNaiyou;
	}

	public void setKoumokuNaiyou(String koumokuNaiyou) {
		this.koumokuNaiyou = koumokuNaiyou;
	}
} // Koumoku
