/*
 * JavaFX controller for a screen that collects a new front-end WAR, a new back-end WAR and a
 * Tomcat-style "webapps" destination, then applies an update to that destination. A single
 * Atualizador instance holds the shared state: the chosen files, the destination and the backup
 * settings. Picking a WAR or a destination first calls limparCampos, which resets the destination
 * and the form, and then calls liberarTab, which enables the controls the current selection
 * allows. An accepted destination triggers lerConfig, which fills the form from the WARs already
 * deployed there. The two update buttons check that their fields are filled and then hand the work
 * to Atualizador, plus ConexaoUtil for the databases on the back-end side.
 */
package br.com.seltebex.fx;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.atualizador.DadosBack;
import br.com.seltebex.atualizador.DadosFront;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * 
 * Classe controladora da tela da aplicação
 */
public class TelaControlador {
	
	@FXML
	private Tab tabNovo;
	
	@FXML
	private Tab tabConfFront;
	
	@FXML
	private Tab tabConfBack;
	
	@FXML
	private Label labelFrontNovo;
	
	@FXML
	private Label labelBackNovo;
	
	@FXML
	private Label labelDestinoAtuazacao;
	
	@FXML
	private Button buttonFrontNovo;
	
	@FXML
	private Button buttonBackNovo;
	
	@FXML
	private Button buttonDestinoAtualizacao;
	
	@FXML
	private TextField textUrlTramitacaoProcesso;
	
	@FXML
	private TextField textUrlContaFrontend;
	
	@FXML
	private Button buttonAtualizarFront;
	
	@FXML
	private ProgressBar progressBarFront;
	
	@FXML
	private TextField textBdUrl;
	
	@FXML
	private TextField textBdUsuario;
	
	@FXML
	private TextField textBdSenha;
	
	@FXML 
    private ComboBox<String> cmbBdTipo;
	
	@FXML
	private TextField textBdUrlScp;
	
	@FXML
	private TextField textBdUsuarioScp;
	
	@FXML
	private TextField textBdSenhaScp;
	
	@FXML 
    private ComboBox<String> cmbBdTipoScp;
	
	@FXML
	private TextField textUrlBackendConta;
	
	@FXML
	private TextField textUrlFrontendConta;
	
	@FXML
	private TextField textCodEntidade;
	
	@FXML
	private Button buttonAtualizarBack;
	
	@FXML
	private ProgressBar progressBarBack;

	/**
	 * Owner window for the file and directory dialogs; it is supplied from outside through
	 * setPrimaryStage.
	 */
	private Stage primaryStage;
	
	/**
	 * Created in initialize and shared by every handler; its new front/back WARs and destination
	 * drive liberarTab, lerConfig and both update actions.
	 */
	private Atualizador atualizador;
	
	/**
	 * 
	 * @return Retorna o stage
	 */
	public Stage getPrimaryStage() {
		return primaryStage;
	}

	/**
	 * 
	 * @param primaryStage set stage
	 */
	public void setPrimaryStage(Stage primaryStage) {
		this.primaryStage = primaryStage;
	}

	/**
	 * 
	 * Mentod responsavel por inicializar a aplicação e setar os valores defaults
	 */
	@FXML
	private void initialize() {
        
		// A WAR found by carregarArquivosAtualizacao is shown under its fixed name and its chooser
		// button is disabled, so that preloaded file cannot be replaced from this screen.
		atualizador = new Atualizador();
		
		atualizador.carregarArquivosAtualizacao();
		
		if (atualizador.getFrontNovo() != null) {
			labelFrontNovo.setText("tramitacaoProcesso.war");
			buttonFrontNovo.setDisable(true);
		}
		
		if (atualizador.getBackNovo() != null) {
			labelBackNovo.setText("tramitacaoProcessoBackend.war");
			buttonBackNovo.setDisable(true);
		}
		
		// Database types offered for the main connection; the SCP connection below offers a
		// different pair.
		cmbBdTipo.getItems().addAll(
		        "POSTGRESQL",
		        "ORACLE"
		);
		
		cmbBdTipoScp.getItems().addAll(
		        "FIREBIRD",
		        "ORACLE"
		);
		
	}
	
	/**
	 * 
	 * Define qual o war do front que vai atualizar
	 */
	@FXML
	private void acaoBotaoFrontNovo() {
		// The filter pattern is an exact file name rather than a wildcard, so only a file named
		// tramitacaoProcesso.war matches it.
		FileChooser fileChooser = new FileChooser();
         
        //Set extension filter for war files
		FileChooser.ExtensionFilter extFilterFront = 
                new FileChooser.ExtensionFilter("Tramitação de processos front-end", "tramitacaoProcesso.war");
        fileChooser.getExtensionFilters().add(extFilterFront);
        
        // Clearing first drops any earlier destination and form values, so changing the WAR forces
        // the destination to be chosen again and its config to be reread.
        limparCampos();
         
        //Show open file dialog
        atualizador.setFrontNovo(fileChooser.showOpenDialog(primaryStage));
        if (atualizador.getFrontNovo() != null) {
        	labelFrontNovo.setText(atualizador.getFrontNovo().getAbsolutePath());
        } else {
        	labelFrontNovo.setText("");
        }
        // Recomputes the enabled state now that the front WAR and destination may have changed.
        liberarTab();
	}
		
	/**
	 * 
	 * Define qual o war do back que vai atualizar
	 */
	@FXML
	private void acaoBotaoBackNovo() {
        FileChooser fileChooserBack = new FileChooser();
         
        //Set extension filter for war files
        FileChooser.ExtensionFilter extFilterBack 
                = new FileChooser.ExtensionFilter("Tramitação de processos back-end", "tramitacaoProcessoBackend.war");
        fileChooserBack.getExtensionFilters().add(extFilterBack);
         
        // Same reset as for the front WAR, so any destination chosen earlier must be picked again.
        limparCampos();
        atualizador.setBackNovo(fileChooserBack.showOpenDialog(primaryStage));
        if (atualizador.getBackNovo() != null) {
        	labelBackNovo.setText(atualizador.getBackNovo().getAbsolutePath());
        } else {
        	labelBackNovo.setText("");
        }
        liberarTab();
	}
	
	/**
	 * 
	 * Define o destino da atualização dos war 
	 */
	@FXML
	private void acaoBotaoDestinoAtualizacao() {
		DirectoryChooser chooser = new DirectoryChooser();
       
        limparCampos();
        atualizador.setDestinoAtualizacao(chooser.showDialog(primaryStage));
        // The destination is accepted only when the dialog returned a folder, the front label does
        // not begin with its path, and the path string ends in "webapps". Example:
        // /opt/tomcat/webapps with the front label /home/u/tramitacaoProcesso.war is accepted and
        // lerConfig runs.
        if (atualizador.getDestinoAtualizacao() != null 
        		&& !labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath())
        		&& atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps")) {
        	labelDestinoAtuazacao.setText(atualizador.getDestinoAtualizacao().getAbsolutePath());
        	lerConfig();
        } else if(atualizador.getDestinoAtualizacao() == null || (!labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath()) && atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps"))) {
        	labelDestinoAtuazacao.setText("");
        } else {
        	if (labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath())) {
        		erroMesmoArquivo();
        	}
        	
        	if(!atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps")) {
        		erroDestinoInvalido();
    		}
    		// Nulling the destination keeps both config tabs disabled once liberarTab runs.
    		atualizador.setDestinoAtualizacao(null);
        	labelDestinoAtuazacao.setText("");
        }
        liberarTab();
	}
	
	/**
	 * 
	 * Metotodo executado quando é acionado o botão de atualizar o front 
	 */
	@FXML
	private void acaoBotaoAtualizarFront() {
	    buttonAtualizarFront.setDisable(true);
		// All three front fields must be non-blank after trim; the account URL field is disabled
		// but is prefilled by limparCampos or lerConfig.
		if (textUrlTramitacaoProcesso.getText() != null && !textUrlTramitacaoProcesso.getText().trim().isEmpty() && 
				textUrlContaFrontend.getText() != null && !textUrlContaFrontend.getText().trim().isEmpty() &&
				textCodEntidade.getText() != null && !textCodEntidade.getText().trim().isEmpty()) {
				
			// Progress marks the two steps: 0.33 before the WAR step, 0.66 before the config step,
			// 1 when done.
			progressBarFront.setProgress(0);
			progressBarFront.setProgress(0.33);
			
			atualizador.atualizarWarFrontDestino();
			
			progressBarFront.setProgress(0.66);
			
			// DadosFront is built from the raw, untrimmed field text after the WAR step has run.
			DadosFront dadosFront = new DadosFront(textUrlTramitacaoProcesso.getText(), textUrlContaFrontend.getText(), textCodEntidade.getText());
			atualizador.atualizarConfigWarFront(dadosFront);
			
			progressBarFront.setProgress(1);
			
			atualizacaoFrontConcluida();
		} else {
			erroCampos();
		}
		buttonAtualizarFront.setDisable(false);
	}
	
	/**
	 * 
	 * Metotodo executado quando é acionado o botão de atualizar o back
	 */
	@FXML
	private void acaoBotaoAtualizarBack() {
	    buttonAtualizarBack.setDisable(true);
		// Ten values are required. The combos count as empty when their value is "", which is what
		// limparCampos sets.
		if (cmbBdTipo.getValue() != null && !cmbBdTipo.getValue().isEmpty() &&
				textBdUrl.getText() != null && !textBdUrl.getText().trim().isEmpty() &&
				textBdUsuario.getText() != null && !textBdUsuario.getText().trim().isEmpty() &&
				textBdSenha.getText() != null && !textBdSenha.getText().trim().isEmpty() &&
				cmbBdTipoScp.getValue() != null && !cmbBdTipoScp.getValue().isEmpty() &&
				textBdUrlScp.getText() != null && !textBdUrlScp.getText().trim().isEmpty() &&
				textBdUsuarioScp.getText() != null && !textBdUsuarioScp.getText().trim().isEmpty() &&
				textBdSenhaScp.getText() != null && !textBdSenhaScp.getText().trim().isEmpty() &&
				textUrlBackendConta.getText() != null && !textUrlBackendConta.getText().trim().isEmpty() &&
				textUrlFrontendConta.getText() != null && !textUrlFrontendConta.getText().trim().isEmpty()) {
			
			try {
				// Both database steps run before any WAR work, each on its own ConexaoUtil; if
				// either throws, the WAR and config steps are skipped.
				new ConexaoUtil().processarAtualizacaoBanco(textBdUsuario.getText(), textBdSenha.getText(), textBdUrl.getText(), cmbBdTipo.getValue());
				new ConexaoUtil().processarAtualizacaoBancoScp(textBdUsuarioScp.getText(), textBdSenhaScp.getText(), textBdUrlScp.getText(), cmbBdTipoScp.getValue());
				
				progressBarBack.setProgress(0);
				progressBarBack.setProgress(0.33);
				
				atualizador.atualizarWarBackDestino();
				
				progressBarBack.setProgress(0.66);
				
				// Arguments are passed as main/SCP pairs: URLs, users, passwords, types, then the
				// back-end and front-end account URLs.
				DadosBack dadosBack = new DadosBack(textBdUrl.getText(), textBdUrlScp.getText(),
						textBdUsuario.getText(), textBdUsuarioScp.getText(),
						textBdSenha.getText(), textBdSenhaScp.getText(),
						cmbBdTipo.getValue(), cmbBdTipoScp.getValue(),
						textUrlBackendConta.getText(), textUrlFrontendConta.getText());
				atualizador.atualizarConfigWarBack(dadosBack);
				
				progressBarBack.setProgress(1);
				
				atualizacaoBackConcluida();	
			} catch (Exception e) {
				Alert alert = new Alert(AlertType.ERROR);
		        alert.setTitle("Erro na atualização"); 
		        alert.setHeaderText("Erro");
		        alert.setContentText(e.getMessage());
		        alert.showAndWait();
			}
			
		} else {
			erroCampos();
		}
		buttonAtualizarBack.setDisable(false);
	}
	
	/**
	 * 
	 * Metodo utilizado para exibir um alerta de erro para campos obrigatorios
	 */
	private void erroCampos() {
		// Shared by both update handlers whenever a required field is blank.
		Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualização"); 
        alert.setHeaderText("Campos obrigatórios");
        alert.setContentText("Todos os campos são obrigatórios.");
        alert.showAndWait();
	}
	
	/**
	 * 
	 * Metodo responsavel por limpar os campos setados 
	 */
	private void limparCampos() {
		// Resetting the destination means the config tabs stay disabled until a destination is
		// chosen again.
		atualizador.setDestinoAtualizacao(null);
		labelDestinoAtuazacao.setText("");
		
		textUrlTramitacaoProcesso.setText("");
		// The account URLs are reset to fixed defaults and disabled, so the user can only change
		// them through lerConfig. textCodEntidade and the combos' disabled state are not reset
		// here.
		textUrlContaFrontend.setText("http://app.servidor.example:7474/conta");
		textUrlContaFrontend.setDisable(true);
		
		textBdUrl.setText("");
		textBdUrlScp.setText("");
		textBdUsuario.setText("");
		textBdUsuarioScp.setText("");
		textBdSenha.setText("");
		textBdSenhaScp.setText("");
		// The empty string, not null, is set, which the back-end validation treats as "not
		// selected".
		cmbBdTipo.setValue("");
		cmbBdTipoScp.setValue("");
		
		textUrlBackendConta.setText("http://app.servidor.example:7474");
		textUrlBackendConta.setDisable(true);
		textUrlFrontendConta.setText("http://app.servidor.example:7474/conta");
		textUrlFrontendConta.setDisable(true);
		
		// Clears the backup settings held by Atualizador together with the form.
		atualizador.setPgDumpCaminho(null);
		atualizador.setLocalBkpBanco(null);
		atualizador.setBaseUnicoCliente(null);
		atualizador.setDiaSemanaFazerBkp(null);
		
		progressBarBack.setProgress(0);
		progressBarFront.setProgress(0);
	}
	
	/**
	 * 
	 * Mentodo responsavel por exibir um alerta de erro quando o destino contem o war do front da nova versão 
	 */
	private void erroMesmoArquivo() {
		// Used when the front label already lies under the chosen destination path.
		Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualização"); 
        alert.setHeaderText("Mesmo arquivo selecionado");
        alert.setContentText("O destino da atualização não pode ser o mesmo que contem os arquivos da aba \"Nova versão\".");
        alert.showAndWait();
	}
	
	/**
	 * 
	 * Metodo que exibe um alerta de erro para quando um destino de atualização não é valido
	 */
	private void erroDestinoInvalido() {
		// Used when the chosen path does not end in "webapps".
		Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualização"); 
        alert.setHeaderText("Destino invalido");
        alert.setContentText("O destino da atualização não é um destino valido, para ser aceito, "
        		+ "o destino tem que ser dentro do webapps.");
        alert.showAndWait();
	}
	
	/**
	 * 
	 * Metodo responsavel por habilitar determinadas tab de forma logica
	 */
	public void liberarTab() {
		// The destination button is enabled only when at least one new WAR is chosen; with none,
		// any destination is dropped as well.
		if (atualizador.getFrontNovo() == null && atualizador.getBackNovo() == null) {
			buttonDestinoAtualizacao.setDisable(true);
			atualizador.setDestinoAtualizacao(null);
		} else {
			buttonDestinoAtualizacao.setDisable(false);
		}
		
		// Each config tab needs both its own new WAR and a destination. For example, a front WAR
		// and a destination without a back WAR enable the front tab only.
		if (atualizador.getFrontNovo() == null || atualizador.getDestinoAtualizacao() == null) {
			tabConfFront.setDisable(true);
		} else {
			tabConfFront.setDisable(false);
		}
		
		if (atualizador.getBackNovo() == null || atualizador.getDestinoAtualizacao() == null) {
			tabConfBack.setDisable(true);
		} else {
			tabConfBack.setDisable(false);
		}
	}
	
	/**
	 * 
	 * Metodo responsavel por ler as configuração do war do destino de atualização e trazer para as tabs de atualização para alterar ou não
	 */
	private void lerConfig() {
		// Reads the currently deployed WARs under their fixed names inside the destination. Each
		// date warning is shown before that file's config is read into the fields.
		if (atualizador.getDestinoAtualizacao() != null) {
			
			File frontAtual = new File(atualizador.getDestinoAtualizacao(), "tramitacaoProcesso.war");
			
			avisoArquivoDataIgualOuInferiorFront(frontAtual);
			
			DadosFront dadosFront = atualizador.lerConfigFront(frontAtual);
			
			textUrlTramitacaoProcesso.setText(dadosFront.getUrlTramitacaoProcesso());
			textUrlContaFrontend.setText(dadosFront.getUrlContaFrontend());
			textCodEntidade.setText(dadosFront.getCodEntidade());
			
			File backAtual = new File(atualizador.getDestinoAtualizacao(), "tramitacaoProcessoBackend.war");
		
			avisoArquivoDataIgualOuInferiorBack(backAtual);
		    			
			DadosBack dadosBack = atualizador.lerConfigBack(backAtual);
			
			textBdSenha.setText(dadosBack.getBdSenha());
			textBdSenhaScp.setText(dadosBack.getBdSenhaScp());
			cmbBdTipo.setValue(dadosBack.getBdTipo());
			cmbBdTipoScp.setValue(dadosBack.getBdTipoScp());
			
			// A database type read from the deployed WAR locks its combo so the existing type is
			// kept; an empty or null type leaves the combo editable.
			if (dadosBack.getBdTipo() != null && !dadosBack.getBdTipo().isEmpty()) {
				cmbBdTipo.setDisable(true);
			} else {
				cmbBdTipo.setDisable(false);
			}
			
			if (dadosBack.getBdTipoScp() != null && !dadosBack.getBdTipoScp().isEmpty()) {
				cmbBdTipoScp.setDisable(true);
			} else {
				cmbBdTipoScp.setDisable(false);
			}
			
			textBdUrl.setText(dadosBack.getBdUrl());
			textBdUrlScp.setText(dadosBack.getBdUrlScp());
			textBdUsuario.setText(dadosBack.getBdUsuario());
			textBdUsuarioScp.setText(dadosBack.getBdUsuarioScp());
			
			textUrlBackendConta.setText(dadosBack.getUrlBackendConta());
			textUrlFrontendConta.setText(dadosBack.getUrlFrontendConta());
		}
	}
	
	/**
	 * 
	 * Metodo responsavel por emitir alerta de possivel uma atualização para uma versão do war igual ou inferior ao atual em relação ao war do front
	 * 
	 * @param frontAtual
	 */
	private void avisoArquivoDataIgualOuInferiorFront(File frontAtual) {
		// The check runs only when a deployed front WAR exists and a new one was chosen. It
		// compares last-modified times: a deployed time of 200 against a new time of 100 gives
		// compareTo >= 0 and a warning, while a new time of 300 gives none.
		if (frontAtual.exists() && atualizador.getFrontNovo() != null) {
			BasicFileAttributes atributosAtual = null;
			// The File is turned into a Path through its absolute URI so that its attributes can
			// be read with NIO.
			Path pathAtual = Paths.get(frontAtual.getAbsoluteFile().toURI());
			BasicFileAttributes atributosNovo = null;
			Path pathNovo = Paths.get(atualizador.getFrontNovo().getAbsoluteFile().toURI());
			try {
				atributosAtual= Files.getFileAttributeView(pathAtual, BasicFileAttributeView.class).readAttributes();
				atributosNovo= Files.getFileAttributeView(pathNovo, BasicFileAttributeView.class).readAttributes();
			} catch (IOException e) {
				// Without both times there is nothing to compare, so no warning is shown.
				e.printStackTrace();
				return;
			}
			
			FileTime lastModifiedTimeAtual = atributosAtual.lastModifiedTime();
			FileTime lastModifiedTimeNovo = atributosNovo.lastModifiedTime();
			// Equal times also warn, since an identical time gives no evidence that the new file
			// is newer.
			if (lastModifiedTimeAtual.compareTo(lastModifiedTimeNovo) >= 0) {
				Alert alert = new Alert(AlertType.WARNING);
		        alert.setTitle("Aviso na atualização"); 
		        alert.setHeaderText("Arquivo selecionado");
		        alert.setContentText("O arquivo da atualização do front-end pode ser "
		        		+ "de versão igual ou inferior ao arquivo atual.");
		        alert.showAndWait();
			}
		}
	}

	/**
	 * 
	 * Metodo responsavel por emitir alerta de possivel uma atualização para uma versão do war igual ou inferior ao atual em relação ao war do back
	 * 
	 * @param backAtual
	 */
	private void avisoArquivoDataIgualOuInferiorBack(File backAtual) {
		// Same modification-time rule as the front check, applied to
		// tramitacaoProcessoBackend.war.
		if (backAtual.exists() && atualizador.getBackNovo() != null) {
			BasicFileAttributes atributosAtual = null;
			Path pathAtual = Paths.get(backAtual.getAbsoluteFile().toURI());
			BasicFileAttributes atributosNovo = null;
			Path pathNovo = Paths.get(atualizador.getBackNovo().getAbsoluteFile().toURI());
			try {
				atributosAtual= Files.getFileAttributeView(pathAtual, BasicFileAttributeView.class).readAttributes();
				atributosNovo= Files.getFileAttributeView(pathNovo, BasicFileAttributeView.class).readAttributes();
			} catch (IOException e) {
				// If either file's attributes cannot be read, the comparison is abandoned and no
				// warning is shown.
				e.printStackTrace();
				return;
			}
			
			FileTime lastModifiedTimeAtual = atributosAtual.lastModifiedTime();
			FileTime lastModifiedTimeNovo = atributosNovo.lastModifiedTime();
			if (lastModifiedTimeAtual.compareTo(lastModifiedTimeNovo) >= 0) {
				Alert alert = new Alert(AlertType.WARNING);
		        alert.setTitle("Aviso na atualização"); 
		        alert.setHeaderText("Arquivo selecionado");
		        alert.setContentText("O arquivo da atualização do back-end pode ser "
		        		+ "de versão igual ou inferior ao arquivo atual.");
		        alert.showAndWait();
			}
		}
	}
	
	/**
	 * 
	 * Metodo repsonsavel por emitir alerta quando a atualização do front foi concluida.
	 */
	private void atualizacaoFrontConcluida() {
		// Reached only after both front steps have returned.
		Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle("Atualização do front-end"); 
        alert.setHeaderText("Atualização concluida");
        alert.setContentText("Atualização do front-end foi concluida com sucesso.");
        alert.showAndWait();
	}
	
	/**
	 * 
	 * Metodo repsonsavel por emitir alerta quando a atualização do back foi concluida.
	 */
	private void atualizacaoBackConcluida() {
		// Reached only after both database steps and both WAR steps have returned without
		// throwing.
		Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle("Atualização do back-end"); 
        alert.setHeaderText("Atualização concluida");
        alert.setContentText("Atualização do back-end foi concluida com sucesso.");
        alert.showAndWait();
	}
}
