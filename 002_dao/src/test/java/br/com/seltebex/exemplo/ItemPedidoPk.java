/*
 * Two-part embedded key of ItemPedido. JPA compares keys by value, so equals and hashCode both use
 * pedido and item. Embedded ids must be Serializable.
 */
package br.com.seltebex.exemplo;

import jakarta.persistence.Embeddable;

import java.io.Serializable;
import java.util.Objects;

@Embeddable
public class ItemPedidoPk implements Serializable {

    private Long pedido;
    private Integer item;

    public ItemPedidoPk() {}

    public ItemPedidoPk(Long pedido, Integer item) {
        this.pedido = pedido;
        this.item = item;
    }

    public Long getPedido() {
        return pedido;
    }

    public Integer getItem() {
        return item;
    }

    @Override
    public boolean equals(Object outro) {
        // Null parts compare equal to null parts through Objects.equals.
        return outro instanceof ItemPedidoPk && Objects.equals(pedido, ((ItemPedidoPk) outro).pedido)
                && Objects.equals(item, ((ItemPedidoPk) outro).item);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys hash alike.
        return Objects.hash(pedido, item);
    }
}
