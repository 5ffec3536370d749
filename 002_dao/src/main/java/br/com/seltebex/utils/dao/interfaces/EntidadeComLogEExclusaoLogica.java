package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;

/**
 * Entidade com log que é excluída marcando quem a excluiu e quando, sem apagar a linha.
 */
public interface EntidadeComLogEExclusaoLogica extends EntidadeComLog {

    void setIdUsuarioExcluidor(Long idUsuarioExcluidor);

    void setDataExclusao(Timestamp dataExclusao);

    /** Usuário de uma integração que criou a entidade em nome de outro, ou null. */
    Long getIdUsuarioIntegracao();
}
