package br.com.seltebex.utils;

/**
 * Erro de regra de negócio, levantado pelo método de uma entidade, com a mensagem da causa.
 */
public class ExcecaoDeNegocio extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExcecaoDeNegocio(Throwable causa) {
        super(causa.getMessage(), causa);
    }
}
