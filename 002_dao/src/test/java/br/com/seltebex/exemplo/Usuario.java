package br.com.seltebex.exemplo;

import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

/** O usuário logado que o back-end entrega à Conexao. */
public class Usuario implements UsuarioLogado {

    private final Long idUsuario;

    public Usuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    @Override
    public Long getIdUsuario() {
        return idUsuario;
    }
}
