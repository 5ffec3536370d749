/*
 * Holds the database connection settings read from a Properties object and maps a database type to
 * its Hibernate dialect and JDBC driver class. The constructor copies nine keys once, and the
 * getters return them as read, null where a key is missing. The dialect and driver methods look
 * the type up in a fixed table of three types at each call. They throw when the type is absent or
 * unknown, so an unset second database fails only when its dialect or driver is requested.
 */
package br.com.seltebex.utils.configuracao;

import java.util.Map;
import java.util.Properties;

/**
 * Valores de conexão do config.properties: o banco principal (bd*) e o segundo banco (bd*2).
 * Dialeto e driver do Hibernate saem do tipo, um dos que o atualizador grava.
 */
public class ConfiguracaoDTO {

    /**
     * Index 0 of each array is the dialect class name and index 1 the driver class name.
     */
    private static final Map<String, String[]> DIALETO_E_DRIVER = Map.of(
            "POSTGRESQL", new String[] {"org.hibernate.dialect.PostgreSQLDialect", "org.postgresql.Driver"},
            "ORACLE", new String[] {"org.hibernate.dialect.OracleDialect", "oracle.jdbc.driver.OracleDriver"},
            "FIREBIRD", new String[] {"org.hibernate.community.dialect.FirebirdDialect", "org.firebirdsql.jdbc.FBDriver"});

    private final String bdUrl;
    private final String bdUsuario;
    private final String bdSenha;
    private final String bdTipo;
    private final String bdUrl2;
    private final String bdUsuario2;
    private final String bdSenha2;
    private final String bdTipo2;
    /**
     * Kept as text; no conversion to a number happens here.
     */
    private final String poolConexao;

    public ConfiguracaoDTO(Properties propriedades) {
        bdUrl = propriedades.getProperty("bdUrl");
        bdUsuario = propriedades.getProperty("bdUsuario");
        bdSenha = propriedades.getProperty("bdSenha");
        bdTipo = propriedades.getProperty("bdTipo");
        bdUrl2 = propriedades.getProperty("bdUrl2");
        bdUsuario2 = propriedades.getProperty("bdUsuario2");
        bdSenha2 = propriedades.getProperty("bdSenha2");
        bdTipo2 = propriedades.getProperty("bdTipo2");
        poolConexao = propriedades.getProperty("poolConexao");
    }

    public String getBdUrl() {
        return bdUrl;
    }

    public String getBdUsuario() {
        return bdUsuario;
    }

    public String getBdSenha() {
        return bdSenha;
    }

    public String getBdUrl2() {
        return bdUrl2;
    }

    public String getBdUsuario2() {
        return bdUsuario2;
    }

    public String getBdSenha2() {
        return bdSenha2;
    }

    /** Null quando a chave não existe no arquivo. */
    public String getPoolConexao() {
        return poolConexao;
    }

    /**
     * The type is resolved at each call rather than in the constructor, so a DTO with an
     * unsupported bdTipo can still be built and its other values read.
     */
    public String hibernateDialect() {
        return dialetoEDriver(bdTipo)[0];
    }

    public String hibernateDriver() {
        return dialetoEDriver(bdTipo)[1];
    }

    public String hibernateDialect2() {
        return dialetoEDriver(bdTipo2)[0];
    }

    public String hibernateDriver2() {
        return dialetoEDriver(bdTipo2)[1];
    }

    private static String[] dialetoEDriver(String tipo) {
        // The type is trimmed but case must match: " POSTGRESQL " resolves, "postgresql" throws.
        // An empty bdTipo2, as written for an absent second database, also throws.
        final String[] par = tipo == null ? null : DIALETO_E_DRIVER.get(tipo.trim());
        if (par == null) {
            throw new IllegalArgumentException("Tipo de banco de dados não suportado: " + tipo);
        }
        return par;
    }
}
