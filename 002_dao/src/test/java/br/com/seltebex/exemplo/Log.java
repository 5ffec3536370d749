/*
 * JPA entity implementing ILog: one header row per logged operation, holding the user, time,
 * action, table name and key as text. LogCampo rows point to it. The logging code fills it through
 * the ILog setters once Exemplo registers this class. The getters serve LogCampo.toString and JPQL
 * that filters on these columns.
 */
package br.com.seltebex.exemplo;

import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.TipoDeLog;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

@Entity
@Table(name = "log")
public class Log implements ILog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long idUsuario;
    private Timestamp data;
    /**
     * Stored as the constant's name, e.g. "ALTERACAO", so reordering TipoDeLog does not change the
     * meaning of stored rows.
     */
    @Enumerated(EnumType.STRING)
    private TipoDeLog acao;
    /**
     * Tests expect upper-case table names such as "PRODUTO" and "ITEM_PEDIDO".
     */
    private String nomeTabela;
    /**
     * Text, so one column fits any key type; composite keys arrive joined, e.g. "41|3", and tests
     * query with String.valueOf(id).
     */
    private String valorChavePrimaria;

    @Override
    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    @Override
    public void setData(Timestamp data) {
        this.data = data;
    }

    public TipoDeLog getAcao() {
        return acao;
    }

    @Override
    public void setAcao(TipoDeLog acao) {
        this.acao = acao;
    }

    public String getNomeTabela() {
        return nomeTabela;
    }

    @Override
    public void setNomeTabela(String nomeTabela) {
        this.nomeTabela = nomeTabela;
    }

    public String getValorChavePrimaria() {
        return valorChavePrimaria;
    }

    @Override
    public void setValorChavePrimaria(String valorChavePrimaria) {
        this.valorChavePrimaria = valorChavePrimaria;
    }
}
