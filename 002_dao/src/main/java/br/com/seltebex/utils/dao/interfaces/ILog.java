package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;

/**
 * Cabeçalho de um log: uma linha por entidade alterada, excluída ou excluída logicamente.
 */
public interface ILog {

    void setIdUsuario(Long idUsuario);

    void setData(Timestamp data);

    void setAcao(TipoDeLog acao);

    void setNomeTabela(String nomeTabela);

    void setValorChavePrimaria(String valorChavePrimaria);
}
