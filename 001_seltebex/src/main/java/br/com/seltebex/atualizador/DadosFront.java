/*
 * Holds three front-end settings (a process-tracking URL, an account front-end URL and an entity
 * code), which are filled through the full constructor or the setters. Reading the account URL
 * falls back to a fixed default address, while a second getter exposes the stored value as it is.
 */
package br.com.seltebex.atualizador;

public class DadosFront {
    private String urlTramitacaoProcesso;
    private String urlContaFrontend;
    private String codEntidade;

    public String getUrlTramitacaoProcesso() { return urlTramitacaoProcesso; }

    public void setUrlTramitacaoProcesso(String urlTramitacaoProcesso) { this.urlTramitacaoProcesso = urlTramitacaoProcesso; }

    public String getUrlContaFrontend() {
        // Whitespace-only values count as empty because of the trim, so setting "   " still yields
        // the default address.
        if ( (urlContaFrontend == null) || urlContaFrontend.trim().isEmpty() ) {
            return "http://conta.sistema.example:7474/conta";
        }
        return urlContaFrontend;
    }

    /**
     * Returns null or blank unchanged, so a caller can tell whether an account URL was actually
     * configured.
     */
    public String getUrlContaFrontendSemPadrao() { return urlContaFrontend; }

    public void setUrlContaFrontend(String urlContaFrontend) { this.urlContaFrontend = urlContaFrontend; }

    public String getCodEntidade() { return codEntidade; }

    public void setCodEntidade(String codEntidade) { this.codEntidade = codEntidade; }

    public DadosFront(String urlTramitacaoProcesso, String urlContaFrontend, String codEntidade) {
        this.urlTramitacaoProcesso  = urlTramitacaoProcesso;
        this.urlContaFrontend       = urlContaFrontend;
        this.codEntidade            = codEntidade;
    }

    public DadosFront() {

    }
}
