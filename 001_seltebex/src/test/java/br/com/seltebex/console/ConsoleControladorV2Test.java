/*
 * Exercises ConsoleControladorV2, which takes the webapps path as an argument and returns an exit
 * code instead of asking questions. executar builds a fresh controller for each call, with its own
 * Atualizador and ConexaoUtil and a PrintStream over the shared buffer. The buffer is reset first,
 * so saida() shows only the latest run. The first test runs a full update and checks which
 * deployed values survive into the bundled WARs. The second walks through each refusal in turn,
 * rewriting the WARs between steps.
 */
package br.com.seltebex.console;

import static br.com.seltebex.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleControladorV2Test {

    private static final String BANCO = "tramitacaoprocesso_headless";

    @TempDir
    Path pasta;

    private final ByteArrayOutputStream saida = new ByteArrayOutputStream();

    private int executar(final String... args) {
        saida.reset();
        return new ConsoleControladorV2(new Atualizador(), new ConexaoUtil(),
                new PrintStream(saida, true, StandardCharsets.UTF_8)).executar(args);
    }

    private String saida() {
        return saida.toString(StandardCharsets.UTF_8);
    }

    @Test
    void atualizaBancoEOsDoisWarsMantendoAConfiguracaoImplantada() throws Exception {
        apagarBanco(BANCO);
        final File webapps = webapps(pasta, configFront("77"), configBack(SERVIDOR + BANCO, null));

        // The captured output is the assertion message, so an unexpected code shows the reason
        // printed by the controller.
        assertEquals(ConsoleControladorV2.SUCESSO, executar(webapps.getPath()), saida());

        assertEquals("0.000", consultar(BANCO, "SELECT NUMEROVERSAOBANCO FROM VERSAO_TRAMITACAO_PROCESSO WHERE IDVERSAO = 1"));
        // The database was dropped beforehand, so a first update leaves the version row at 0.000
        // and the history table empty.
        assertEquals("0", consultar(BANCO, "SELECT COUNT(*) FROM VERSAO_HISTORICO"));

        final File back = new File(webapps, "tramitacaoProcessoBackend.war");
        assertEquals(entradasEmbutidas("tramitacaoProcessoBackend.war"), entradas(back));
        final List<String> linhas = List.of(lerEntrada(back, "WEB-INF/classes/config.properties").split("\n"));
        // bdSenha2 comes out empty, while configBack deployed it as the text null; every other
        // deployed key is carried over unchanged.
        assertTrue(linhas.containsAll(List.of("bdUrl=" + SERVIDOR + BANCO, "bdUsuario=postgres", "bdSenha=segredo",
                "bdTipo=POSTGRESQL", "bdUrl2=", "bdUsuario2=", "bdSenha2=", "bdTipo2=",
                "urlBackendConta=http://conta.local:7474", "urlFrontendConta=http://conta.local:7474/conta",
                "pgDumpCaminho=/usr/bin/pg_dump", "localBkpBanco=/var/bkp", "diaSemanaFazerBkp=2", "poolConexao=15")),
                linhas.toString());
        assertFalse(linhas.stream().anyMatch(l -> l.startsWith("baseUnicoCliente")), "chave não implantada não é criada");

        final File front = new File(webapps, "tramitacaoProcesso.war");
        assertEquals(entradasEmbutidas("tramitacaoProcesso.war"), entradas(front));
        final String json = lerEntrada(front, "assets/config/config.json");
        assertTrue(json.contains("  \"urlBackSistema\": \"http://srv.local:8080/tramitacaoProcessoBackend\",\n"), json);
        // versao changes from the deployed 0.9 to the bundled 1.0.0, while the deployed
        // codEntidade 77 is kept.
        assertTrue(json.contains("  \"codEntidade\": \"77\",\n  \"versao\": \"1.0.0\""), json);

        final String temporario = System.getProperty("java.io.tmpdir");
        // After a successful run, no copy of either WAR may remain in java.io.tmpdir.
        assertFalse(new File(temporario, "tramitacaoProcesso.war").exists());
        assertFalse(new File(temporario, "tramitacaoProcessoBackend.war").exists());
    }

    @Test
    void cadaRecusaDevolveOSeuCodigoSemAlterarOsWars() throws Exception {
        // No argument, a blank one, and a folder not named webapps all return ERRO_ARGUMENTOS.
        assertEquals(ConsoleControladorV2.ERRO_ARGUMENTOS, executar());
        assertEquals(ConsoleControladorV2.ERRO_ARGUMENTOS, executar(" "));
        assertEquals(ConsoleControladorV2.ERRO_ARGUMENTOS, executar(pasta.toString()));
        assertTrue(saida().contains("não se chama 'webapps'"), saida());

        // An empty codEntidade is reported as absent. The bdUrl without the jdbc: prefix is listed
        // as invalid in the next step, once codEntidade is present but malformed.
        final File webapps = webapps(pasta, configFront(""), configBack("postgresql://sem-jdbc", null));
        // The original back-end bytes are kept so they can be planted later as a -old.war file.
        final byte[] backAntes = Files.readAllBytes(webapps.toPath().resolve("tramitacaoProcessoBackend.war"));
        assertEquals(ConsoleControladorV2.ERRO_CONFIGURACAO, executar(webapps.getPath()));
        assertTrue(saida().contains("Campos ausentes: codEntidade."), saida());

        // The front WAR is rewritten with only its config entry, now holding codEntidade #77.
        criarWar(new File(webapps, "tramitacaoProcesso.war"), "assets/config/config.json", configFront("#77"));
        assertEquals(ConsoleControladorV2.ERRO_CONFIGURACAO, executar(webapps.getPath()));
        assertTrue(saida().contains("Campos inválidos: codEntidade, bdUrl."), saida());

        criarWar(new File(webapps, "tramitacaoProcesso.war"), "assets/config/config.json", configFront("77"));
        criarWar(new File(webapps, "tramitacaoProcessoBackend.war"), "WEB-INF/classes/config.properties",
                configBack(SERVIDOR + "postgres", null).replace("bdUsuario=postgres", "bdUsuario=usuario_segredo"));
        assertEquals(ConsoleControladorV2.ERRO_BANCO, executar(webapps.getPath()));
        // The driver message is kept, but the user name is masked after its first characters.
        // "segredo", which is also the deployed password, must appear nowhere in the output.
        assertTrue(saida().contains("role \"usuario_***\" does not exist"), saida());
        assertFalse(saida().contains("segredo"), saida());

        // A tramitacaoProcessoBackend-old.war already in the folder stops the run with
        // ERRO_ARQUIVOS. The front WAR must stay byte for byte as it was.
        Files.write(webapps.toPath().resolve("tramitacaoProcessoBackend-old.war"), backAntes);
        final byte[] frontAntes = Files.readAllBytes(webapps.toPath().resolve("tramitacaoProcesso.war"));
        assertEquals(ConsoleControladorV2.ERRO_ARQUIVOS, executar(webapps.getPath()));
        assertTrue(saida().contains("Nenhum arquivo foi alterado"), saida());
        assertArrayEquals(frontAntes, Files.readAllBytes(webapps.toPath().resolve("tramitacaoProcesso.war")));

        // Removing the front WAR and the -old copy leaves a missing WAR as the problem, reported
        // together with the folder path.
        assertTrue(new File(webapps, "tramitacaoProcesso.war").delete());
        Files.delete(webapps.toPath().resolve("tramitacaoProcessoBackend-old.war"));
        assertEquals(ConsoleControladorV2.ERRO_CONFIGURACAO, executar(webapps.getPath()));
        assertTrue(saida().contains("WAR não encontrado em '" + webapps + "': tramitacaoProcesso.war."), saida());

        // With the bundled WARs hidden, the run also ends with ERRO_CONFIGURACAO but prints its
        // own message.
        semWarsEmbutidos(() -> assertEquals(ConsoleControladorV2.ERRO_CONFIGURACAO, executar(webapps.getPath())));
        assertTrue(saida().contains("O jar não contém os WARs embutidos"), saida());
    }
}
