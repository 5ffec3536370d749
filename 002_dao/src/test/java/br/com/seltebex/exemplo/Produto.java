/*
 * Audited entity that also supports logical deletion: besides the inherited audit columns it keeps
 * who deleted it and when, which logical deletion sets and its reversal clears. Its two
 * many-to-one relations to Categoria let tests check that each relation is logged separately by
 * the category id. Its name, quantity and relations are the fields the tests change and expect to
 * find in the field log.
 */
package br.com.seltebex.exemplo;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.sql.Timestamp;

@Entity
@Table(name = "produto")
public class Produto extends EntidadeAuditada implements EntidadeComLogEExclusaoLogica {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String nome;
    private Integer quantidade;
    /**
     * Each relation is its own foreign key column, so changing both produces two log rows.
     */
    @ManyToOne
    private Categoria categoria;
    @ManyToOne
    private Categoria subcategoria;
    /**
     * The tests expect the deleting user after excluirLogicamente and null after the reversal.
     */
    private Long idUsuarioExcluidor;
    /**
     * Set and cleared together with idUsuarioExcluidor; the tests only check that it returns to
     * null.
     */
    private Timestamp dataExclusao;
    /**
     * Only a getter exists, so this class never changes the loaded value.
     */
    private Long idUsuarioIntegracao;

    public Produto() {}

    public Produto(String nome, Integer quantidade, Categoria categoria) {
        this.nome = nome;
        this.quantidade = quantidade;
        this.categoria = categoria;
    }

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

    public Categoria getSubcategoria() {
        return subcategoria;
    }

    public void setSubcategoria(Categoria subcategoria) {
        this.subcategoria = subcategoria;
    }

    public Long getIdUsuarioExcluidor() {
        return idUsuarioExcluidor;
    }

    @Override
    public void setIdUsuarioExcluidor(Long idUsuarioExcluidor) {
        this.idUsuarioExcluidor = idUsuarioExcluidor;
    }

    public Timestamp getDataExclusao() {
        return dataExclusao;
    }

    @Override
    public void setDataExclusao(Timestamp dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    @Override
    public Long getIdUsuarioIntegracao() {
        return idUsuarioIntegracao;
    }
}
