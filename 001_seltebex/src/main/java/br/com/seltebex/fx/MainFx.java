package br.com.seltebex.fx;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Inicia a tela JavaFX. A classe não estende Application para poder ser iniciada pelo class path
 * do jar; quem estende é a classe interna Aplicacao.
 */
public class MainFx {

    public static void main(final String[] args) {
        Application.launch(Aplicacao.class, args);
    }

    /**
     * Carrega a tela, entrega o stage ao controlador, libera as abas e exibe a janela.
     */
    static TelaControlador abrirTela(final Stage primaryStage) throws IOException {
        final FXMLLoader loader = new FXMLLoader(MainFx.class.getResource("Tela.fxml"));
        final Parent raiz = loader.load();
        final TelaControlador controlador = loader.getController();
        controlador.setPrimaryStage(primaryStage);
        controlador.liberarTab();
        primaryStage.setTitle("Atualizador Tramitação de Processos");
        primaryStage.setScene(new Scene(raiz));
        primaryStage.show();
        return controlador;
    }

    public static class Aplicacao extends Application {

        @Override
        public void start(final Stage primaryStage) throws IOException {
            abrirTela(primaryStage);
        }
    }
}
