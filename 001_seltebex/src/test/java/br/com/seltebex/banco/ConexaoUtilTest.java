/*
 * Checks how ConexaoUtil fails on databases it cannot update. One case is a PostgreSQL database
 * without the version table; the others are Firebird and Oracle URLs on port 1. The assertions
 * look at the driver's own error text. The tests need the local PostgreSQL used by AmbienteTeste.
 */
package br.com.seltebex.banco;

import static br.com.seltebex.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConexaoUtilTest {

    private static final String BANCO = "tramitacaoprocesso_sem_tabela";

    @Test
    void bancoExistenteSemATabelaDeVersaoMantemOErroENadaCria() throws Exception {
        // Dropping and recreating leaves an empty database, so the version table is surely absent.
        apagarBanco(BANCO);
        sql("postgres", "CREATE DATABASE " + BANCO);

        final RuntimeException erro = assertThrows(RuntimeException.class, () -> new ConexaoUtil()
                .processarAtualizacaoBanco("postgres", "x", SERVIDOR + BANCO, "POSTGRESQL"));

        assertTrue(erro.getMessage().contains("\"versao_tramitacao_processo\" does not exist"), erro.getMessage());
        // to_regclass returns null for a missing relation, which shows the failed update created
        // no versao_historico.
        assertNull(consultar(BANCO, "SELECT to_regclass('versao_historico')"));
        assertThrows(RuntimeException.class, () -> new ConexaoUtil()
                .processarAtualizacaoBancoScp("postgres", "x", SERVIDOR + BANCO, "POSTGRESQL"));
    }

    @Test
    void osBancosDoScpFalhamComAMensagemDoProprioDriver() {
        final RuntimeException firebird = assertThrows(RuntimeException.class, () -> new ConexaoUtil()
                .processarAtualizacaoBancoScp("SYSDBA", "x", "jdbc:firebirdsql://127.0.0.1:1/scp.fdb", "FIREBIRD"));
        final RuntimeException oracle = assertThrows(RuntimeException.class, () -> new ConexaoUtil()
                .processarAtualizacaoBancoScp("scp", "x", "jdbc:oracle:thin:@127.0.0.1:1:scp", "ORACLE"));

        // The messages must come straight from the driver: the Firebird one has no "Classe:"
        // prefix, and the Oracle one starts with an ORA- code.
        assertFalse(firebird.getMessage().startsWith("Classe:"), firebird.getMessage());
        assertTrue(oracle.getMessage().startsWith("ORA-"), oracle.getMessage());
    }
}
