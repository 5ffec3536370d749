/*
 * Shared fixtures for the integration tests. configFront and configBack produce the deployed
 * config text, and webapps and criarWar write it into the two WAR zip files. lerEntrada and
 * entradas read entries back so tests can compare an updated WAR with the WAR bundled as a class
 * path resource. sql, apagarBanco and consultar talk to the PostgreSQL server at SERVIDOR as user
 * postgres with an empty password. semWarsEmbutidos swaps the thread's context class loader so the
 * code under test sees no bundled WAR, and restores it afterwards.
 */
package br.com.seltebex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Pastas webapps com WARs implantados e acesso ao PostgreSQL de 127.0.0.1:5432 para os testes.
 */
public final class AmbienteTeste {

    public static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";

    private AmbienteTeste() {}

    public static String configFront(final String codEntidade) {
        // codEntidade is inserted verbatim with two-space indentation and a trailing comma, so
        // tests can match the exact substring such as '  "codEntidade": "77",' followed by a
        // newline; versao is fixed at 0.9.
        return "{\n  \"urlBackSistema\": \"http://srv.local:8080/tramitacaoProcessoBackend\",\n"
                + "  \"urlContaFrontend\": \"http://conta.local:7474/conta\",\n"
                + "  \"codEntidade\": \"" + codEntidade + "\",\n  \"versao\": \"0.9\"\n}\n";
    }

    /** Configuração implantada do back-end; o banco do SCP fica vazio quando bdUrl2 é nulo. */
    public static String configBack(final String bdUrl, final String bdUrl2) {
        // When bdUrl2 is null, the second-database keys are written with empty values and bdSenha2
        // as the literal text null. Otherwise they point to bdUrl2 with user postgres. The
        // remaining keys are fixed so tests can check that an update carries them over.
        return "bdUrl=" + bdUrl + "\nbdUsuario=postgres\nbdSenha=segredo\nbdTipo=POSTGRESQL\n"
                + (bdUrl2 == null ? "bdUrl2=\nbdUsuario2=\nbdSenha2=null\nbdTipo2=\n"
                        : "bdUrl2=" + bdUrl2 + "\nbdUsuario2=postgres\nbdSenha2=outra\nbdTipo2=POSTGRESQL\n")
                + "urlBackendConta=http://conta.local:7474\nurlFrontendConta=http://conta.local:7474/conta\n"
                + "pgDumpCaminho=/usr/bin/pg_dump\nlocalBkpBanco=/var/bkp\ndiaSemanaFazerBkp=2\npoolConexao=15\n";
    }

    /** Cria pasta/webapps com os dois WARs implantados, cada um com um index.html da versão antiga. */
    public static File webapps(final Path pasta, final String configFront, final String configBack) throws IOException {
        final File webapps = pasta.resolve("webapps").toFile();
        // The mkdirs result is ignored, so a folder left by an earlier call is reused.
        webapps.mkdirs();
        // Each deployed WAR holds only index.html with content antigo plus its config entry, so
        // any other entry found after an update shows that the WAR was replaced.
        criarWar(new File(webapps, "tramitacaoProcesso.war"), "index.html", "antigo",
                "assets/config/config.json", configFront);
        criarWar(new File(webapps, "tramitacaoProcessoBackend.war"), "index.html", "antigo",
                "WEB-INF/classes/config.properties", configBack);
        return webapps;
    }

    /** Grava um WAR com pares de nome e conteúdo de entrada. */
    public static File criarWar(final File war, final String... nomesEConteudos) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
            // Arguments are read in pairs, name then content; an odd count makes i + 1 run past
            // the array and throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nomesEConteudos.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nomesEConteudos[i]));
                zip.write(nomesEConteudos[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return war;
    }

    public static String lerEntrada(final File war, final String nome) throws IOException {
        try (ZipFile zip = new ZipFile(war)) {
            final ZipEntry entrada = zip.getEntry(nome);
            // Returns null when the entry is absent, which lets a test tell a missing entry from
            // an empty one.
            return entrada == null ? null : new String(zip.getInputStream(entrada).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Nomes das entradas de arquivo do WAR, em ordem. */
    public static List<String> entradas(final InputStream war) throws IOException {
        final List<String> nomes = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(war)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Directory entries are skipped and the names are sorted, so two WARs compare
                // equal when they hold the same files, whatever their zip order or folder entries.
                if (!e.isDirectory()) {
                    nomes.add(e.getName());
                }
            }
        }
        Collections.sort(nomes);
        return nomes;
    }

    public static List<String> entradasEmbutidas(final String war) throws IOException {
        // The bundled WAR is looked up on this class's own loader, not the context loader, so
        // semWarsEmbutidos does not hide it from the comparison.
        return entradas(AmbienteTeste.class.getClassLoader().getResourceAsStream(war));
    }

    public static List<String> entradas(final File war) throws IOException {
        return entradas(war.toURI().toURL().openStream());
    }

    /** Executa comandos com auto-commit no banco informado. */
    public static void sql(final String banco, final String... comandos) throws SQLException {
        // Each call opens its own connection in JDBC's default auto-commit mode, which CREATE
        // DATABASE and DROP DATABASE need because PostgreSQL refuses them inside a transaction
        // block.
        try (Connection c = DriverManager.getConnection(SERVIDOR + banco, "postgres", "");
                Statement st = c.createStatement()) {
            for (String comando : comandos) {
                st.execute(comando);
            }
        }
    }

    public static void apagarBanco(final String banco) throws SQLException {
        // Issued from the postgres database because a database cannot be dropped by a session
        // connected to it. WITH (FORCE) ends the other sessions still open on it.
        sql("postgres", "DROP DATABASE IF EXISTS " + banco + " WITH (FORCE)");
    }

    /** Primeira coluna da primeira linha, ou null. */
    public static String consultar(final String banco, final String consulta) throws SQLException {
        try (Connection c = DriverManager.getConnection(SERVIDOR + banco, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(consulta)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Roda a ação com um class loader de contexto que não enxerga os WARs embutidos. */
    public static void semWarsEmbutidos(final Acao acao) throws Exception {
        final Thread atual = Thread.currentThread();
        final ClassLoader original = atual.getContextClassLoader();
        // Only getResource is overridden. ClassLoader's default getResourceAsStream goes through
        // getResource, so both lookups miss any name ending in .war.
        atual.setContextClassLoader(new ClassLoader(original) {
            @Override
            public URL getResource(final String nome) {
                return nome.endsWith(".war") ? null : super.getResource(nome);
            }
        });
        // The finally block restores the original loader even when the action throws, so later
        // work on this thread sees the bundled WARs again.
        try {
            acao.executar();
        } finally {
            atual.setContextClassLoader(original);
        }
    }

    public interface Acao {
        void executar() throws Exception;
    }
}
