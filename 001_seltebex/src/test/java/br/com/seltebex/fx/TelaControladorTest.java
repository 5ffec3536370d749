/*
 * Opens the JavaFX screen through MainFx.abrirTela on a new Stage and drives it from the test
 * thread. naFx queues each node access on the JavaFX thread and waits up to 30 seconds for the
 * result. Buttons that open a modal alert are fired with clicar, which does not wait. fecharAlerta
 * polls the open windows until the alert appears and presses OK. Private controller members are
 * reached by reflection. The toolkit is started once for the class and kept running between
 * windows.
 */
package br.com.seltebex.fx;

import static br.com.seltebex.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.seltebex.atualizador.Atualizador;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Abre a janela sob um display (Xvfb) pelo código de carga do MainFx. O seletor de diretório
 * nativo não é dirigível ali: o teste entrega ao controlador o diretório que ele devolveria e segue
 * o ramo de destino aceito de acaoBotaoDestinoAtualizacao.
 */
class TelaControladorTest {

    private static final String BANCO = "tramitacaoprocesso_janela";
    private static final String BANCO_SCP = "tramitacaoprocesso_janela_scp";

    @TempDir
    Path pasta;

    private Stage stage;

    private static <T> T naFx(final Callable<T> acao) throws Exception {
        // FutureTask carries the result or the exception back. get wraps a failure from the FX
        // thread in ExecutionException and throws TimeoutException after 30 seconds, so a stuck
        // screen fails the test instead of hanging it.
        final FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get(30, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private <T> T no(final String id) throws Exception {
        // The cast is unchecked, so asking for the wrong node type surfaces as a
        // ClassCastException where the caller uses the result.
        return naFx(() -> (T) stage.getScene().lookup("#" + id));
    }

    private static void digitar(final TextField campo, final String texto) throws Exception {
        naFx(() -> { campo.setText(texto); return null; });
    }

    /** Espera o alerta aberto por showAndWait, fecha-o com OK e devolve o seu texto. */
    private String fecharAlerta() throws Exception {
        // 300 attempts with 100 ms pauses give the alert about 30 seconds to appear.
        for (int i = 0; i < 300; i++) {
            final String texto = naFx(() -> {
                for (Window w : Window.getWindows()) {
                    // Any showing window whose scene root is a DialogPane counts as the alert. OK
                    // is fired and the content text is read in the same FX task.
                    if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
                        final DialogPane dialogo = (DialogPane) w.getScene().getRoot();
                        ((Button) dialogo.lookupButton(ButtonType.OK)).fire();
                        return dialogo.getContentText();
                    }
                }
                return null;
            });
            if (texto != null) {
                return texto;
            }
            Thread.sleep(100);
        }
        // fail always throws; the return statement only gives the method its String result type.
        return fail("nenhum alerta");
    }

    /** Aciona o botão sem esperar: o alerta que ele abre prende a thread do JavaFX. */
    private void clicar(final String id) throws Exception {
        // no() already waits on the FX thread, so the button is looked up first and only fire is
        // queued without waiting.
        Platform.runLater(this.<Button>no(id)::fire);
    }

    private static Object invocar(final TelaControlador tela, final String metodo) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared in TelaControlador itself;
        // setAccessible allows calling the private ones.
        final Method m = TelaControlador.class.getDeclaredMethod(metodo);
        m.setAccessible(true);
        return m.invoke(tela);
    }

    @BeforeAll
    static void iniciarJavaFx() {
        // Platform.startup may run only once per JVM. setImplicitExit(false) keeps the toolkit
        // alive after a test closes its stage, so the next test's runLater still runs.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    @Test
    void semWarsEmbutidosOsSeletoresDosNovosWarsFicamLivres() throws Exception {
        naFx(() -> {
            // The window is built while semWarsEmbutidos has swapped the FX thread's context
            // loader, so the controller finds no bundled WAR.
            semWarsEmbutidos(() -> MainFx.abrirTela(stage = new Stage()));
            return null;
        });
        final Button buttonFrontNovo = no("buttonFrontNovo");
        final Button buttonDestino = no("buttonDestinoAtualizacao");
        // Without bundled WARs, the new-front-end selector stays enabled while the destination
        // button is disabled.
        assertFalse(naFx(buttonFrontNovo::isDisabled));
        assertTrue(naFx(buttonDestino::isDisabled));
        naFx(() -> { stage.close(); return null; });
    }

    @Test
    void escolheDestinoEAtualizaFrontEBack() throws Exception {
        apagarBanco(BANCO);
        apagarBanco(BANCO_SCP);
        sql("postgres", "CREATE DATABASE " + BANCO_SCP);
        sql(BANCO_SCP, "CREATE TABLE VERSAO55 (VERSAOSISTEMA VARCHAR(20))");
        final File webapps = webapps(pasta, configFront("77"), configBack(SERVIDOR + "postgres", SERVIDOR + BANCO_SCP));
        // The timestamps of the deployed WARs are set so that lerConfig raises the front-end
        // version alert checked below.
        assertTrue(new File(webapps, "tramitacaoProcessoBackend.war").setLastModified(0));
        assertTrue(new File(webapps, "tramitacaoProcesso.war").setLastModified(System.currentTimeMillis() + 60_000));

        final TelaControlador tela = naFx(() -> MainFx.abrirTela(stage = new Stage()));
        final TabPane abas = naFx(() -> (TabPane) stage.getScene().getRoot());
        final Label labelFrontNovo = no("labelFrontNovo");
        final Button buttonBackNovo = no("buttonBackNovo");
        assertEquals("Atualizador Tramitação de Processos", naFx(stage::getTitle));
        // With bundled WARs, the label shows the bundled file name and the new back-end selector
        // is locked. The second and third tabs stay disabled until a destination is read.
        assertEquals("tramitacaoProcesso.war", naFx(labelFrontNovo::getText));
        assertTrue(naFx(buttonBackNovo::isDisabled));
        assertTrue(naFx(() -> abas.getTabs().get(1).isDisabled() && abas.getTabs().get(2).isDisabled()));

        // O que acaoBotaoDestinoAtualizacao faz com um diretório webapps devolvido pelo seletor.
        final Field campo = TelaControlador.class.getDeclaredField("atualizador");
        // atualizador is private, so reflection sets the destination the directory chooser would
        // have returned.
        campo.setAccessible(true);
        naFx(() -> invocar(tela, "limparCampos"));
        ((Atualizador) campo.get(tela)).setDestinoAtualizacao(webapps);
        // lerConfig opens a modal alert that blocks the FX thread, so it is queued without waiting
        // and the alert is closed from the test thread.
        Platform.runLater(() -> assertDoesNotThrow(() -> invocar(tela, "lerConfig")));
        assertTrue(fecharAlerta().contains("front-end pode ser de versão igual ou inferior"));
        // liberarTab is called again after the config is read, and this time both tabs become
        // enabled.
        naFx(() -> { tela.liberarTab(); return null; });

        final TextField codEntidade = no("textCodEntidade");
        final TextField bdUrl = no("textBdUrl");
        final ComboBox<?> bdTipoScp = no("cmbBdTipoScp");
        assertFalse(naFx(() -> abas.getTabs().get(1).isDisabled() || abas.getTabs().get(2).isDisabled()));
        assertEquals("77", naFx(codEntidade::getText));
        assertEquals(SERVIDOR + "postgres", naFx(bdUrl::getText));
        // The SCP type in the combo comes from bdTipo2 of the deployed properties.
        assertEquals("POSTGRESQL", naFx(bdTipoScp::getValue));

        // An emptied codEntidade makes the front update show the required-fields alert; refilling
        // it with 55 lets the update finish.
        digitar(codEntidade, "");
        clicar("buttonAtualizarFront");
        assertEquals("Todos os campos são obrigatórios.", fecharAlerta());
        digitar(codEntidade, "55");
        clicar("buttonAtualizarFront");
        assertEquals("Atualização do front-end foi concluida com sucesso.", fecharAlerta());
        final File front = new File(webapps, "tramitacaoProcesso.war");
        assertEquals(entradasEmbutidas("tramitacaoProcesso.war"), entradas(front));
        assertTrue(lerEntrada(front, "assets/config/config.json").contains("  \"codEntidade\": \"55\",\n"));

        // bdUrl is edited on screen to point at the dropped test database, which is then queried
        // to confirm that the back update versioned it.
        digitar(bdUrl, SERVIDOR + BANCO);
        clicar("buttonAtualizarBack");
        assertEquals("Atualização do back-end foi concluida com sucesso.", fecharAlerta());
        assertEquals("0.000", consultar(BANCO, "SELECT NUMEROVERSAOBANCO FROM VERSAO_TRAMITACAO_PROCESSO"));
        final String config = lerEntrada(new File(webapps, "tramitacaoProcessoBackend.war"), "WEB-INF/classes/config.properties");
        // bdUrl comes from the edited field, and bdTipo2 is written as POSTGRESQL from the combo.
        assertTrue(config.contains("bdUrl=" + SERVIDOR + BANCO + "\n") && config.contains("bdTipo2=POSTGRESQL\n"), config);
    }
}
