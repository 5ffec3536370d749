package br.com.seltebex.console;

/**
 * Inicia o atualizador no console interativo, pelo menu principal.
 */
public class MainConsole {

    public static void main(final String[] args) {
        new ConsoleControlador().abaEscolhaArquivos("");
    }
}
