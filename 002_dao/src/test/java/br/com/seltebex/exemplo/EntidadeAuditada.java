/*
 * Holds the four audit columns that the example entities inherit; the tests expect Conexao to fill
 * them on insert and update. As a mapped superclass it adds these columns to each subclass table
 * instead of getting a table of its own.
 */
package br.com.seltebex.exemplo;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;

import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;

/** Campos de log simples que a Conexao preenche em cada entidade do exemplo. */
@MappedSuperclass
public abstract class EntidadeAuditada implements EntidadeComLog {

    /**
     * The tests expect the inserting user here, even from inserirSemLogAtualizacao.
     */
    private Long idUsuarioCriador;
    private Timestamp dataCriacao;
    private Long idUsuarioAtualizador;
    /**
     * The tests expect this to be filled on insert, not only on later updates.
     */
    private Timestamp dataAtualizacao;

    @Override
    public Long getIdUsuarioCriador() {
        return idUsuarioCriador;
    }

    @Override
    public void setIdUsuarioCriador(Long idUsuarioCriador) {
        this.idUsuarioCriador = idUsuarioCriador;
    }

    @Override
    public Timestamp getDataCriacao() {
        return dataCriacao;
    }

    @Override
    public void setDataCriacao(Timestamp dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Long getIdUsuarioAtualizador() {
        return idUsuarioAtualizador;
    }

    @Override
    public void setIdUsuarioAtualizador(Long idUsuarioAtualizador) {
        this.idUsuarioAtualizador = idUsuarioAtualizador;
    }

    public Timestamp getDataAtualizacao() {
        return dataAtualizacao;
    }

    @Override
    public void setDataAtualizacao(Timestamp dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }
}
