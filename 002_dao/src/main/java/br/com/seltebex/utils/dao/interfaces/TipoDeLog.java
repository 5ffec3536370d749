/*
 * Kinds of action a log header records in its acao column.
 */
package br.com.seltebex.utils.dao.interfaces;

public enum TipoDeLog {
    ALTERACAO,
    EXCLUSAO,
    EXCLUSAO_LOGICA
}
