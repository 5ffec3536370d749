package br.com.seltebex.utils.dao.interfaces;

/**
 * Usuário da operação, gravado nas entidades com log e em cada log.
 */
public interface UsuarioLogado {

    Long getIdUsuario();
}
