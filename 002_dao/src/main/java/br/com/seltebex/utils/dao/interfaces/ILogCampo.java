package br.com.seltebex.utils.dao.interfaces;

/**
 * Um campo alterado de um log, com o valor anterior e o novo em texto.
 */
public interface ILogCampo {

    void setLog(ILog log);

    void setNomeCampo(String nomeCampo);

    void setValorAnterior(String valorAnterior);

    void setValorNovo(String valorNovo);
}
