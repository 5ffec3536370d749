/*
 * Holds the backend database and account settings that Atualizador reads from and writes back to
 * config.properties. The main and secondary database URLs and the two account URLs each have two
 * getters: the plain one returns a fixed default when the field is null or blank, and the
 * SemPadrao one returns the raw field. User, password and type getters return the raw value, null
 * included.
 */
package br.com.seltebex.atualizador;

public class DadosBack {
    
    /**
     * The plain fields hold the main connection; the Scp fields hold the secondary set, stored
     * under the 2-suffixed keys in the properties file.
     */
    private String bdUrl;
    private String bdUrlScp;
    private String bdUsuario;
    private String bdUsuarioScp;
    private String bdSenha;
    private String bdSenhaScp;
    private String bdTipo;
    private String bdTipoScp;
    private String urlBackendConta;
    private String urlFrontendConta;
    
    public String getBdUrl() {
        // Blank counts as missing, so a value of only spaces trims to empty and also yields the
        // default.
        if (bdUrl == null || bdUrl.trim().isEmpty()) {
            return "jdbc:postgresql://localhost:5432/tramitacaoprocesso";
        }
        return bdUrl;
    }

    /**
     * Mesmo que getBdUrl(), só que se o valor for nulo não surgirá a
     * jdbc:... acima
     **/
    public String getBdUrlSemPadrao() {
        return this.bdUrl;
    }
    
    
    public void setBdUrl(String bdUrl) {
        this.bdUrl = bdUrl;
    }
    
    public String getBdUsuario() {
        return bdUsuario;
    }
    
    public void setBdUsuario(String bdUsuario) {
        this.bdUsuario = bdUsuario;
    }
    
    public String getBdSenha() {
        return bdSenha;
    }
    
    public void setBdSenha(String bdSenha) {
        this.bdSenha = bdSenha;
    }
    
    public String getBdTipo() {
        return bdTipo;
    }
    
    public void setBdTipo(String bdTipo) {
        this.bdTipo = bdTipo;
    }
    
    public String getUrlBackendConta() {
        // Atualizador writes this getter's result to urlBackendConta, so a null or blank value
        // becomes the default in the rewritten file; urlFrontendConta works the same way.
        if (urlBackendConta == null || urlBackendConta.trim().isEmpty()) {
            return "http://conta.fornecedor.example:7474";
        }
        return urlBackendConta;
    }

    public String getUrlBackendContaSemPadrao() {
        return this.urlBackendConta;
    }
    
    
    public void setUrlBackendConta(String urlBackendConta) {
        this.urlBackendConta = urlBackendConta;
    }
    
    public String getUrlFrontendConta() {
        if (urlFrontendConta == null || urlFrontendConta.trim().isEmpty()) {
            return "http://conta.fornecedor.example:7474/conta";
        }
        return urlFrontendConta;
    }

    public String getUrlFrontendContaSemPadrao() {
        return this.urlFrontendConta;
    }

    public void setUrlFrontendConta(String urlFrontendConta) {
        this.urlFrontendConta = urlFrontendConta;
    }
    
    /**
     * Parameters alternate main and secondary value for each database setting, followed by the two
     * account URLs; values are stored unchanged, with no defaults applied.
     */
    public DadosBack(String bdUrl, String bdUrlScp, String bdUsuario, String bdUsuarioScp, 
            String bdSenha, String bdSenhaScp, String bdTipo, String bdTipoScp,
            String urlBackendConta, String urlFrontendConta) {
        super();
        this.bdUrl = bdUrl;
        this.bdUrlScp = bdUrlScp;
        this.bdUsuario = bdUsuario;
        this.bdUsuarioScp = bdUsuarioScp;
        this.bdSenha = bdSenha;
        this.bdSenhaScp = bdSenhaScp;
        this.bdTipo = bdTipo;
        this.bdTipoScp = bdTipoScp;
        this.urlBackendConta = urlBackendConta;
        this.urlFrontendConta = urlFrontendConta;
    }

    /**
     * Leaves every field null; lerConfigBack fills the fields afterwards through the setters.
     */
    public DadosBack() {
        super();
    }

    public String getBdTipoScp() {
        return bdTipoScp;
    }

    public void setBdTipoScp(String bdTipoScp) {
        this.bdTipoScp = bdTipoScp;
    }

    /**
     * Atualizador writes bdUrl2 from getBdUrlScpSemPadrao, not from this getter, so this default
     * does not reach the rewritten file there.
     */
    public String getBdUrlScp() {
        if (bdUrlScp == null || bdUrlScp.trim().isEmpty()) {
            return "jdbc:postgresql://localhost:5432/tramitacaoprocesso";
        }
        return bdUrlScp;
    }

    /**
     * Mesmo que getBdUrlScp(), só que se o valor for nulo não surgirá a
     * jdbc:... acima
     **/
    public String getBdUrlScpSemPadrao() {
        return this.bdUrlScp;
    }

    public void setBdUrlScp(String bdUrlScp) {
        this.bdUrlScp = bdUrlScp;
    }

    public String getBdUsuarioScp() {
        return bdUsuarioScp;
    }

    public void setBdUsuarioScp(String bdUsuarioScp) {
        this.bdUsuarioScp = bdUsuarioScp;
    }

    public String getBdSenhaScp() {
        return bdSenhaScp;
    }

    public void setBdSenhaScp(String bdSenhaScp) {
        this.bdSenhaScp = bdSenhaScp;
    }

}
