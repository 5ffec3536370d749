/*
 * Accumulates query text in a StringBuilder and named parameters in a map, both changed in place
 * by the chaining methods, for Conexao to trim, run and bind.
 */
package br.com.seltebex.dao;

import java.util.HashMap;
import java.util.Map;

public class ConsultaComParametros {

    private StringBuilder consulta;
    private Map<String, Object> parametros;

    public ConsultaComParametros() {
        consulta = new StringBuilder();
        parametros = new HashMap<String, Object>();
    }

    /**
     * Keeps the given builder and map without copying them; Conexao tolerates a null map, but a
     * null builder makes concatenar throw NullPointerException.
     */
    public ConsultaComParametros(StringBuilder consulta, Map<String, Object> parametros) {
        this.consulta = consulta;
        this.parametros = parametros;
    }

    public Map<String, Object> getParametros() {
        return parametros;
    }

    public StringBuilder getConsulta() {
        return consulta;
    }

    public void setConsulta(StringBuilder consulta) {
        this.consulta = consulta;
    }

    public ConsultaComParametros adicionarParametro(String chave, Object parametro) {
        parametros.put(chave, parametro);
        return this;
    }

    /**
     * Fragments are joined with no separator, so each one must carry its own spaces.
     */
    public ConsultaComParametros concatenar(String trechoConsulta) {
        consulta.append(trechoConsulta);
        return this;
    }

    public ConsultaComParametros concatenar(StringBuilder trechoConsulta) {
        consulta.append(trechoConsulta);
        return this;
    }

    public ConsultaComParametros concatenar(Number trechoConsulta) {
        consulta.append(trechoConsulta);
        return this;
    }

    /**
     * Appends the other query's text and copies its parameters; a key already present is
     * overwritten by the other query's value.
     */
    public ConsultaComParametros concatenar(ConsultaComParametros trechoConsulta) {
        if (trechoConsulta.getConsulta() != null)
            consulta.append(trechoConsulta.getConsulta());
        if (trechoConsulta.getParametros() != null) {
            for (String chave : trechoConsulta.getParametros().keySet()) {
                adicionarParametro(chave, trechoConsulta.getParametros().get(chave));
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "Consulta( " + this.consulta.toString() + " )\nParametros " + this.parametros;
    }

}
