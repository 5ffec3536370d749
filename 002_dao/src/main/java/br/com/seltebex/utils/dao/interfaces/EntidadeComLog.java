package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;

/**
 * Entidade cujas alterações a Conexao registra no log, com o criador e o último atualizador.
 */
public interface EntidadeComLog {

    Long getIdUsuarioCriador();

    void setIdUsuarioCriador(Long idUsuarioCriador);

    Timestamp getDataCriacao();

    void setDataCriacao(Timestamp dataCriacao);

    void setIdUsuarioAtualizador(Long idUsuarioAtualizador);

    void setDataAtualizacao(Timestamp dataAtualizacao);
}
