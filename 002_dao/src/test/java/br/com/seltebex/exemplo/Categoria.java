/*
 * Minimal audited entity with a database-generated id and a name. Tests create it, find it by id
 * or name, and use it as the target of both Produto relations. The no-argument constructor is for
 * JPA.
 */
package br.com.seltebex.exemplo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "categoria")
public class Categoria extends EntidadeAuditada {

    /**
     * IDENTITY means the id exists only after the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long idCategoria;
    private String nome;

    public Categoria() {}

    public Categoria(String nome) {
        this.nome = nome;
    }

    public Long getIdCategoria() {
        return idCategoria;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
