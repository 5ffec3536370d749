/*
 * Entity whose identity is an ItemPedidoPk value rather than a generated number, plus one quantity
 * column. The caller must build the key before inserting, as the test does with (41, 3).
 */
package br.com.seltebex.exemplo;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/** Entidade de chave composta: o log guarda as partes da chave unidas por "|". */
@Entity
@Table(name = "item_pedido")
public class ItemPedido extends EntidadeAuditada {

    /**
     * Nothing generates this key; only the constructor assigns it.
     */
    @EmbeddedId
    private ItemPedidoPk pk;
    private Integer quantidade;

    public ItemPedido() {}

    public ItemPedido(ItemPedidoPk pk, Integer quantidade) {
        this.pk = pk;
        this.quantidade = quantidade;
    }

    public ItemPedidoPk getPk() {
        return pk;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }
}
