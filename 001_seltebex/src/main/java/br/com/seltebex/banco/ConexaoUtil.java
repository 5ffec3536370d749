/*
 * Opens JDBC connections for PostgreSQL, Oracle or Firebird and uses them to read a version value.
 * When PostgreSQL or Oracle reports that the database does not exist, it creates the database and
 * its version tables. Each public method gets its own connection from pegarNovaConexaoJdbc, which
 * loads the driver for the given type and turns auto-commit off. processarAtualizacaoBanco checks
 * the failure message and only then calls criarBanco. criarBanco connects without the database
 * name, issues CREATE DATABASE, reconnects to the new database and runs a batch that creates and
 * seeds the tables.
 */
package br.com.seltebex.banco;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

public class ConexaoUtil {

    private static final String ORACLE = "ORACLE";
    private static final String POSTGRESQL = "POSTGRESQL";
    private static final String FIREBIRD = "FIREBIRD";

    /**
     * bdTipo must match one of these names exactly, case included, because every comparison below
     * uses equals.
     */
    public static final List<String> BD_TIPOS_SUPORTADOS = List.of(POSTGRESQL, ORACLE, FIREBIRD);

    private static final String ORG_POSTGRESQL_DRIVER = "org.postgresql.Driver";
    private static final String ORG_ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    private static final String ORG_FIREBIRD_DRIVER = "org.firebirdsql.jdbc.FBDriver";

    /**
     * Obtém uma nova conexao JDBC.
     * */
    public Connection pegarNovaConexaoJdbc(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
        Connection conexao = null;
        Properties connectionProps = new Properties();
        connectionProps.put("user", usuarioBd);
        connectionProps.put("password", senhaBd);
        // A null or unrecognised bdTipo skips both the driver loading and the charSet property,
        // leaving DriverManager to match the URL against drivers already registered.
        if (POSTGRESQL.equals(bdTipo)) {
            connectionProps.put("charSet", StandardCharsets.UTF_8.name());
            try {
                Class.forName(ORG_POSTGRESQL_DRIVER);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Classe: " + ORG_POSTGRESQL_DRIVER + " não encontrada");
            }
        } else if (ORACLE.equals(bdTipo)) {
            connectionProps.put("charSet", StandardCharsets.UTF_8.name());
            try {
                Class.forName(ORG_ORACLE_DRIVER);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Classe: " + ORG_ORACLE_DRIVER + " não encontrada");
            }
        } else if (FIREBIRD.equals(bdTipo)) {
            // Firebird gets ISO-8859-1 as charSet, while PostgreSQL and Oracle get UTF-8.
            connectionProps.put("charSet", StandardCharsets.ISO_8859_1.name());
            try {
                Class.forName(ORG_FIREBIRD_DRIVER);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Classe: " + ORG_FIREBIRD_DRIVER + " não encontrada");
            }
        }
        try {
            conexao = DriverManager.getConnection(urlBd, connectionProps);
            // Every returned connection has auto-commit off, so callers must commit or, as
            // criarBanco does, switch it back on.
            conexao.setAutoCommit(false);
            return conexao;
        } catch (SQLException e) {
            // Only the SQL message is kept, and processarAtualizacaoBanco relies on that text to
            // detect a missing database.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Consulta a versão do banco e, se o banco de dados não existir, providencia a criação.
     * */
    public void processarAtualizacaoBanco(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
        // obtem a última mudança feita
        StringBuilder sql = new StringBuilder("SELECT NUMEROVERSAOBANCO " +
                "FROM VERSAO_TRAMITACAO_PROCESSO WHERE IDVERSAO = 1 ");
        try (Connection conexao = pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
            try (PreparedStatement prep = conexao.prepareStatement(sql.toString())) {
                ResultSet res = prep.executeQuery();
                // Only the row with IDVERSAO 1 is queried; if it is absent the method simply
                // returns.
                if (res.next()) {
                    // lê a versão atual do banco
                    res.getString("NUMEROVERSAOBANCO");
                }
            } catch (SQLException e) {
                // Wrapping with the SQLException as cause makes the message the cause's toString,
                // which still contains the original text checked below.
                throw new RuntimeException(e);
            }
        } catch (RuntimeException re) {
            // se for um erro com o banco de dados não existir providencia a criação
            // para o caso de conexao postgres e oracle
            if (!(re.getMessage().contains("database") && re.getMessage().contains("does not exist"))) {
                throw re;
            }
            criarBanco(usuarioBd, senhaBd, urlBd, bdTipo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the same connect-and-read probe against VERSAO55 but has no creation fallback, so every
     * failure reaches the caller as a RuntimeException.
     */
    public void processarAtualizacaoBancoScp(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
        // obtem a última mudança feita
        StringBuilder sql = new StringBuilder("SELECT VERSAOSISTEMA " +
                "FROM VERSAO55 ");
        try (Connection conexao = pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
            try (PreparedStatement prep = conexao.prepareStatement(sql.toString())) {
                ResultSet res = prep.executeQuery();
                if (res.next()) {
                    // lê a versão atual do sistema
                    res.getString("VERSAOSISTEMA");
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Se o banco de dados não existe ele será criado com as tabelas necessárias.
     * */
    private void criarBanco(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
        // The URL is split to isolate the database name, on '/' for PostgreSQL and ':' for Oracle.
        // Firebird and any other type leave base null, so nothing is created.
        String[] base = null;
        // posiciona no banco master onde será realizada a criação do banco de dados real
        // para o caso Postgres
        if (bdTipo.equals(POSTGRESQL)) {
            base = urlBd.split("/");
        } else if (bdTipo.equals(ORACLE)) {
            base = urlBd.split(":");
        }

        // Creation proceeds only when that last segment starts with tramitacaoprocesso; a URL
        // naming any other database is left untouched.
        if ((base != null) && (base[base.length - 1].startsWith("tramitacaoprocesso"))) {
            urlBd = urlBd.replace(base[base.length - 1], "");
            try (Connection conexao = pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
                try (Statement stmt = conexao.createStatement()) {
                    // The connection arrives with auto-commit off, and PostgreSQL rejects CREATE
                    // DATABASE inside a transaction block, so auto-commit is switched on first.
                    conexao.setAutoCommit(true);
                    stmt.executeUpdate("CREATE DATABASE " + base[base.length - 1]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // agora começa a definição das tabelas
            try (Connection conexao = pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd + base[base.length - 1], bdTipo)) {
                // With auto-commit on, each batched statement takes effect without an explicit
                // commit.
                conexao.setAutoCommit(true);
                try (Statement stmt = conexao.createStatement()) {
                    // tabela de versao
                    StringBuilder sql = new StringBuilder();
                    sql.append(" CREATE TABLE VERSAO_TRAMITACAO_PROCESSO ");
                    sql.append(" ( ");
                    sql.append(" IDVERSAO INTEGER NOT NULL, ");
                    sql.append(" NUMEROVERSAOBANCO NUMERIC(6,3) NOT NULL, ");
                    sql.append(" CONSTRAINT PK_VERSAO_TRAMITACAO_PROCESSO PRIMARY KEY (IDVERSAO) ");
                    sql.append(" ) ");
                    stmt.addBatch(sql.toString() + " ");
                    // inicializacao da tabela
                    sql = new StringBuilder();
                    // Seeds the row IDVERSAO 1 with version 0.0, which is the row
                    // processarAtualizacaoBanco reads.
                    sql.append(" INSERT INTO VERSAO_TRAMITACAO_PROCESSO VALUES (1, 0.0) ");
                    stmt.addBatch(sql.toString() + " ");
                    // tabela que armazenará o histórico de atualizações
                    sql = new StringBuilder();
                    sql.append(" CREATE TABLE VERSAO_HISTORICO ");
                    sql.append(" ( ");
                    sql.append(" IDVERSAOHISTORICO VARCHAR(36) NOT NULL, ");
                    sql.append(" NUMEROVERSAOBANCO NUMERIC(6,3) NOT NULL, ");
                    sql.append(" QUANDO TIMESTAMP NOT NULL, ");
                    sql.append(" CONSTRAINT PK_VERSAO_HISTORICO PRIMARY KEY (IDVERSAOHISTORICO) ");
                    sql.append(" ) ");
                    // The batch runs the statements in the order they were added, so the insert
                    // comes after the table it fills.
                    stmt.addBatch(sql.toString() + " ");

                    // executa os batch para montar as tabelas iniciais
                    stmt.executeBatch();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
