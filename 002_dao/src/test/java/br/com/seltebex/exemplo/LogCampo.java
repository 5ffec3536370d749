/*
 * JPA entity implementing ILogCampo: one row per logged field, linked many-to-one to its Log
 * header, with the old and new values as text. Tests read these rows ordered by id and turn each
 * one into a line through toString.
 */
package br.com.seltebex.exemplo;

import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "log_campo")
public class LogCampo implements ILogCampo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * The test JPQL walks this relation as c.log.nomeTabela.
     */
    @ManyToOne
    private Log log;
    private String nomeCampo;
    private String valorAnterior;
    private String valorNovo;

    @Override
    public void setLog(ILog log) {
        // The cast throws ClassCastException for any ILog other than Log.
        this.log = (Log) log;
    }

    @Override
    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }

    @Override
    public void setValorAnterior(String valorAnterior) {
        this.valorAnterior = valorAnterior;
    }

    @Override
    public void setValorNovo(String valorNovo) {
        this.valorNovo = valorNovo;
    }

    /** Ex.: "ALTERACAO PRODUTO 1 quantidade: 3 -> 5". */
    @Override
    public String toString() {
        // A null value prints as "null", e.g. "3 -> null" on deletion.
        return log.getAcao() + " " + log.getNomeTabela() + " " + log.getValorChavePrimaria() + " "
                + nomeCampo + ": " + valorAnterior + " -> " + valorNovo;
    }
}
