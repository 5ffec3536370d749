/*
 * Holds the old and new text of one field, as built by the comparison helpers and copied into a
 * field log row.
 */
package br.com.seltebex.dao.log;

public class CampoParaLog {	
	
	private final String valorAntigo;
	private final String valorNovo;
	
	protected CampoParaLog(String oldValue,String newValue) {
		valorAntigo = oldValue;
		valorNovo = newValue;
	}

	public String getValorAntigo() {
		return valorAntigo;
	}

	public String getValorNovo() {
		return valorNovo;
	}
}
