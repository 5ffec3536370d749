/*
 * Drives the interactive console end to end through MainConsole.main, then inspects the WARs and
 * the database. System.in is replaced by scripted answers and System.out is captured. One test
 * updates the front-end and back-end with the bundled WARs. The other hides the bundled WARs and
 * supplies a new front-end WAR by path. System.in, System.out and java.io.tmpdir are JVM-wide, so
 * restaurar puts them back after each test.
 */
package br.com.seltebex.console;

import static br.com.seltebex.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleControladorTest {

    private static final String BANCO = "tramitacaoprocesso_console";
    private static final String BANCO_SCP = "tramitacaoprocesso_console_scp";

    @TempDir
    Path pasta;

    /**
     * These are captured when JUnit creates the test instance, before the test body changes them.
     */
    private final InputStream entradaOriginal = System.in;
    private final PrintStream saidaOriginal = System.out;
    private final String temporarioOriginal = System.getProperty("java.io.tmpdir");

    @AfterEach
    void restaurar() {
        System.setIn(entradaOriginal);
        System.setOut(saidaOriginal);
        System.setProperty("java.io.tmpdir", temporarioOriginal);
    }

    /** Roda o console pelo menu principal, como o MainConsole, respondendo cada pergunta com uma linha. */
    private String console(final String... respostas) {
        // The answers are joined with newlines plus a final one, so each prompt consumes exactly
        // one answer line.
        System.setIn(new ByteArrayInputStream((String.join("\n", respostas) + "\n").getBytes(StandardCharsets.UTF_8)));
        final ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true, StandardCharsets.UTF_8));
        MainConsole.main(new String[0]);
        // Output is switched back before returning, so nothing the test prints afterwards lands in
        // the captured text.
        System.setOut(saidaOriginal);
        return saida.toString(StandardCharsets.UTF_8);
    }

    @Test
    void configuraEAtualizaFrontEBackComOsWarsEmbutidos() throws Exception {
        apagarBanco(BANCO);
        apagarBanco(BANCO_SCP);
        // The SCP database is created ahead with a VERSAO55 table. BANCO is dropped and left
        // absent, so the later query on it shows the update produced it.
        sql("postgres", "CREATE DATABASE " + BANCO_SCP);
        sql(BANCO_SCP, "CREATE TABLE VERSAO55 (VERSAOSISTEMA VARCHAR(20))");
        final File webapps = webapps(pasta, configFront("77"),
                configBack(SERVIDOR + "postgres", SERVIDOR + BANCO_SCP));

        // Each string answers one prompt in order, and the final 0 leaves the menu. The webapps
        // path is given once and the database fields are filled before the back-end update runs.
        final String tela = console("3", "1", webapps.getPath(), "4", "3",
                "5", "1", SERVIDOR + BANCO, "2", "nova", "3", "postgres", "4", "1", "6", "nova2", "7", "postgres", "11", "0");

        // With bundled WARs present, the option for the new front-end path is shown as locked.
        assertTrue(tela.contains("1 - Caminho do novo front-end (bloqueado)"), tela);
        assertTrue(tela.contains("Atualização do front-end foi concluída."), tela);
        assertTrue(tela.contains("Atualização do back-end foi concluída."), tela);
        assertEquals("0.000", consultar(BANCO, "SELECT NUMEROVERSAOBANCO FROM VERSAO_TRAMITACAO_PROCESSO"));

        final File front = new File(webapps, "tramitacaoProcesso.war");
        // The sorted entry lists must match, so the old index.html-only WAR was replaced by the
        // bundled one.
        assertEquals(entradasEmbutidas("tramitacaoProcesso.war"), entradas(front));
        assertTrue(lerEntrada(front, "assets/config/config.json").contains("  \"codEntidade\": \"77\",\n"));
        final File back = new File(webapps, "tramitacaoProcessoBackend.war");
        assertEquals(entradasEmbutidas("tramitacaoProcessoBackend.war"), entradas(back));
        final List<String> linhas = List.of(lerEntrada(back, "WEB-INF/classes/config.properties").split("\n"));
        // The new URL and passwords typed in the console reach config.properties, while
        // pgDumpCaminho is kept from the deployed file.
        assertTrue(linhas.containsAll(List.of("bdUrl=" + SERVIDOR + BANCO, "bdUrl2=" + SERVIDOR + BANCO_SCP,
                "bdSenha=nova", "bdTipo=POSTGRESQL", "bdSenha2=nova2", "bdTipo2=POSTGRESQL", "pgDumpCaminho=/usr/bin/pg_dump")), linhas.toString());
    }

    @Test
    void semWarsEmbutidosOsNovosWarsSaoEscolhidosPeloCaminho() throws Exception {
        final File webapps = webapps(pasta, configFront("77"), configBack(SERVIDOR + "postgres", null));
        final File novo = criarWar(pasta.resolve("tramitacaoProcesso.war").toFile(),
                "index.html", "novo", "assets/config/config.json", configFront("1"));
        // java.io.tmpdir points to an empty folder, so the test can check afterwards that nothing
        // was extracted there.
        final File temporario = pasta.resolve("tmp").toFile();
        temporario.mkdir();
        System.setProperty("java.io.tmpdir", temporario.getPath());
        // The one-element array lets the lambda hand the screen text out, since a lambda cannot
        // assign a local variable.
        final String[] tela = new String[1];

        // The first path names a missing file, which must produce "Arquivo não encontrado". The
        // next answer is the folder holding the new tramitacaoProcesso.war.
        semWarsEmbutidos(() -> tela[0] = console("1", "1", pasta.resolve("nao-existe").toString(),
                pasta.toString(), "3", "1", webapps.getPath(), "4", "3", "0"));

        // Without bundled WARs, the option has padding spaces instead of the (bloqueado) marker.
        assertTrue(tela[0].contains("1 - Caminho do novo front-end    "), tela[0]);
        assertTrue(tela[0].contains("Arquivo não encontrado"), tela[0]);
        assertTrue(tela[0].contains("Atualização do front-end foi concluída."), tela[0]);
        assertEquals(0, temporario.list().length, "nenhum WAR vazio extraído");
        final File front = new File(webapps, "tramitacaoProcesso.war");
        // index.html now comes from the supplied WAR, while codEntidade stays 77 from the deployed
        // config rather than 1 from the new WAR's own config.
        assertEquals("novo", lerEntrada(front, "index.html"));
        assertTrue(lerEntrada(front, "assets/config/config.json").contains("  \"codEntidade\": \"77\",\n"));
    }
}
